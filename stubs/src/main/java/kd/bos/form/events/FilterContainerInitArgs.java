// Stand-in for the platform's event when a list's filter panel is built.
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerInitArgs extends EventObject {
    private final java.util.List<kd.bos.filter.FilterColumn> commonFilterColumns = new java.util.ArrayList<>();

    public FilterContainerInitArgs(Object source) {
        super(source);
    }

    /** The common filter column of this field, or null. */
    public kd.bos.filter.FilterColumn getFilterColumn(String fieldName) {
        for (kd.bos.filter.FilterColumn column : commonFilterColumns) {
            if (column.getFieldName().equals(fieldName)) {
                return column;
            }
        }
        return null;
    }

    /** The list's common (quick) filter columns. */
    public java.util.List<kd.bos.filter.FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
