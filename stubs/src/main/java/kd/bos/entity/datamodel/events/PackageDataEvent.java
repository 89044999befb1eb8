// Stand-in for the platform's event when a list cell's value is packed for display: the column (its source), the row and the shown value.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private final String colKey;
    private final DynamicObject rowData;
    private Object formatValue;

    public PackageDataEvent(Object column, String colKey, DynamicObject rowData, Object formatValue) {
        super(column);
        this.colKey = colKey;
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    public String getColKey() {
        return colKey;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }
}
