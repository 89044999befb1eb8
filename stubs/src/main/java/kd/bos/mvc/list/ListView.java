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
    private QFilter mainOrgQFilter;
    private final List<String> filterColumns = new ArrayList<>();

    public ListView(ListShowParameter parameter, AbstractFormDataModel model) {
        super(parameter, model);
    }

    public void select(Object pk) {
        selectedRows.add(new ListSelectedRow(pk));
        if (focusRowPkId == null) {
            focusRowPkId = pk;
        }
    }

    /** The main orgs the user chose in the filter panel (a filter on org), or none. */
    public void setMainOrgs(List<Object> orgIds) {
        mainOrgQFilter = orgIds == null ? null : new QFilter("org", "in", orgIds);
    }

    /**
     * Each shown cell's value goes through the plug-ins' packageData; the cell is reported as it ends up. The columns are
     * the list form's metadata ("columns"): a field key, or {"key", "operations": [...]} for an operation column.
     */
    private void packageRow(DynamicObject row) {
        com.alibaba.fastjson.JSONArray columns = host.Metadata.of(getFormId()).getJSONArray("columns");
        for (Object column : columns == null ? new ArrayList<>() : columns) {
            Object source = column;
            String key = String.valueOf(column);
            Object value;
            if (column instanceof java.util.Map) {
                key = String.valueOf(((java.util.Map<?, ?>) column).get("key"));
                source = new kd.bos.list.column.ListOperationColumnDesc(key);
                List<kd.bos.form.operatecol.OperationColItem> items = new ArrayList<>();
                for (Object op : (List<?>) ((java.util.Map<?, ?>) column).get("operations")) {
                    kd.bos.form.operatecol.OperationColItem item = new kd.bos.form.operatecol.OperationColItem();
                    item.setOperationKey(String.valueOf(op));
                    items.add(item);
                }
                value = items;
            } else {
                value = row.get(key);
            }
            kd.bos.entity.datamodel.events.PackageDataEvent e = new kd.bos.entity.datamodel.events.PackageDataEvent(source, key, row, value);
            for (AbstractFormPlugin plugin : getPlugins()) {
                if (plugin instanceof AbstractListPlugin) {
                    ((AbstractListPlugin) plugin).packageData(e);
                }
            }
            Report.line("list cell " + row.getPkValue() + " " + key + " = " + Report.show(e.getFormatValue()));
        }
    }

    /** The fields of the list's common filter columns. */
    public List<String> getFilterColumns() {
        return filterColumns;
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

    /** The standard bill operations (submit, unsubmit, audit, unaudit, delete) run on the selected rows of the bill. */
    @Override
    protected boolean runOnSelection(String key, kd.bos.dataentity.OperateOption option,
            kd.bos.entity.operate.result.OperationResult result) {
        if (!java.util.Arrays.asList("submit", "unsubmit", "audit", "unaudit", "delete").contains(key)
                || selectedRows.isEmpty()) {
            return false;
        }
        kd.bos.entity.operate.result.OperationResult done = new kd.bos.service.operation.OperationServiceImpl()
                .localInvokeOperation(key, getBillFormId(), selectedRows.getPrimaryKeyValues(), option);
        result.getSuccessPkIds().addAll(done.getSuccessPkIds());
        result.getAllErrorOrValidateInfo().addAll(done.getAllErrorOrValidateInfo());
        result.setSuccess(done.isSuccess());
        result.setMessage(done.getMessage());
        return true;
    }

    @Override
    public void refresh() {
        Report.line("refresh " + getFormId());
    }

    /** The list part of opening: setFilter, beforeCreateListDataProvider and the provider's first page, filterContainerInit. */
    public void loadList() {
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getQFilters());
        // as on the platform, the event comes from the list control (billlistap)
        SetFilterEvent setFilter = new SetFilterEvent(control("billlistap", kd.bos.list.BillList.class), filters,
                ((ListShowParameter) getFormShowParameter()).getListFilterParameter().getOrderBy());
        BeforeCreateListDataProviderArgs before = new BeforeCreateListDataProviderArgs(this);
        FilterContainerInitArgs filterInit = new FilterContainerInitArgs(this);
        setFilter.setMainOrgQFilter(mainOrgQFilter);
        for (String field : filterColumns) {
            // a path through a base-data field ("activity.name") is a base-data filter column
            filterInit.getCommonFilterColumns().add(field.contains(".") ? new kd.bos.filter.CommonBaseDataFilterColumn(field)
                    : new kd.bos.filter.CommonFilterColumn(field));
        }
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
        if (setFilter.getMainOrgQFilter() != null) {
            // the main-org filter as the plug-ins left it narrows the rows too
            all.add(setFilter.getMainOrgQFilter());
        }
        Report.line("list filters " + all + (setFilter.getOrderBy() == null ? "" : " order " + setFilter.getOrderBy()));
        provider.setQuery(getBillFormId(), all, setFilter.getOrderBy());
        for (DynamicObject row : provider.getData(0, 100)) {
            java.util.Map<String, Object> values = row.values();
            values.remove("fseq"); // the row's place is the list's, not a field of the record
            Report.line("list row " + Report.show(values));
            packageRow(row);
        }
        for (AbstractFormPlugin plugin : getPlugins()) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).filterContainerInit(filterInit);
            }
        }
    }
}
