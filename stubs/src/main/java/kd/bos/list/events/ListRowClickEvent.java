// Stand-in for the platform's list row click event: the rows selected in the list when the row was clicked.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ListRowClickEvent extends EventObject {
    private final ListSelectedRowCollection rows;

    public ListRowClickEvent(Object source, ListSelectedRowCollection rows) {
        super(source);
        this.rows = rows;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return rows;
    }
}
