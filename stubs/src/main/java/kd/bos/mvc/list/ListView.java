// Stand-in for the platform's list view: a form view that lists a bill form's records, with selected and focused rows;
// open() runs the list's filter and data provider hooks and reports the rows it shows.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import host.Report;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;

    public ListView(ListShowParameter parameter, AbstractFormDataModel model) {
        super(parameter, model);
    }

    public void select(Object pk) {
        selectedRows.add(new ListSelectedRow(pk));
        if (focusRowPkId == null) {
            focusRowPkId = pk;
        }
    }

    public void setFocusRowPkId(Object pk) {
        focusRowPkId = pk;
    }

    @Override
    public String getBillFormId() {
        ListShowParameter parameter = (ListShowParameter) getFormShowParameter();
        return parameter.getBillFormId() == null ? parameter.getFormId() : parameter.getBillFormId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusRowPkId == null ? null : new ListSelectedRow(focusRowPkId);
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    @Override
    public void refresh() {
        Report.line("refresh " + getFormId());
    }

    /** The list part of opening: setFilter, beforeCreateListDataProvider and the provider's first page, filterContainerInit. */
    public void loadList() {
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getQFilters());
        SetFilterEvent setFilter = new SetFilterEvent(this, filters,
                ((ListShowParameter) getFormShowParameter()).getListFilterParameter().getOrderBy());
        BeforeCreateListDataProviderArgs before = new BeforeCreateListDataProviderArgs(this);
        FilterContainerInitArgs filterInit = new FilterContainerInitArgs(this);
        for (AbstractFormPlugin plugin : getPlugins()) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).setFilter(setFilter);
            }
        }
        for (AbstractFormPlugin plugin : getPlugins()) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforeCreateListDataProvider(before);
            }
        }
        ListDataProvider provider = before.getListDataProvider() == null ? new ListDataProvider() : before.getListDataProvider();
        List<QFilter> all = new ArrayList<>(setFilter.getQFilters());
        all.addAll(setFilter.getCustomQFilters());
        Report.line("list filters " + all + (setFilter.getOrderBy() == null ? "" : " order " + setFilter.getOrderBy()));
        provider.setQuery(getBillFormId(), all, setFilter.getOrderBy());
        for (DynamicObject row : provider.getData(0, 100)) {
            Report.line("list row " + Report.show(row.values()));
        }
        for (AbstractFormPlugin plugin : getPlugins()) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).filterContainerInit(filterInit);
            }
        }
    }
}
