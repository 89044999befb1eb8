// Stand-in for the platform's bill list control: row-click listeners and the cell styles set on its grid (recorded).
package kd.bos.list;

import java.util.List;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;
import kd.bos.list.events.ListRowClickListener;

public class BillList extends Control {
    public void addListRowClickListener(ListRowClickListener listener) {
        listen("listRowClick", listener);
    }

    /** The filters the list queries with; reported as {@code filter=[...]}. */
    public void setQueryFilterParameter(kd.bos.entity.filter.FilterParameter parameter) {
        record("filter", parameter.getQFilters());
    }

    /** The entity the list shows: the list view's bill form. */
    public kd.bos.entity.MainEntityType getEntityType() {
        return kd.bos.entity.EntityMetadataCache.getDataEntityType(((IListView) view).getBillFormId());
    }

    public void setCellStyle(List<CellStyle> styles) {
        record("cellStyle", styles);
    }
}
