// Stand-in for the platform's selected list rows.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    /** The rows of distinct bills (entry rows of one bill count once), the same row objects. */
    public ListSelectedRowCollection getBillListSelectedRowCollection() {
        ListSelectedRowCollection bills = new ListSelectedRowCollection();
        java.util.Set<Object> seen = new java.util.HashSet<>();
        for (ListSelectedRow row : this) {
            if (seen.add(row.getPrimaryKeyValue())) {
                bills.add(row);
            }
        }
        return bills;
    }

    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }
}
