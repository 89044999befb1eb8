/*
 * Drives the quick-search form opened by HomGridPlugin: it reads the field names and text passed
 * in "searchlist" and "searchtext", shows the matching onboarding records in a list embedded in
 * flexpanelap, and toggles labelap by whether any record matches. Pressing enter in the form's own
 * search box reruns the same path with the new text.
 */
package kd.hr.hom.formplugin.web.worktable;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdWorkTableServiceImpl;
import kd.hr.hom.business.application.service.onbrd.IOnbrdWorkTableService;

/**
 * @Description: 入职工作台快速搜索插件
 */

public final class QuickSearchPlugin extends HRDynamicFormBasePlugin implements SearchEnterListener {

    private static final IOnbrdWorkTableService workTableService = new OnbrdWorkTableServiceImpl();
    private static final String SEARCH_AP = "searchap";

    @Override
    public void registerListener(EventObject eventObject) {
        Search search = this.getControl(SEARCH_AP);
        search.addEnterListener(this);
    }

    @Override
    public void search(SearchEnterEvent event) {
        String text = event.getText();
        List<String> nameList = event.getFieldNames();
        showList(text, nameList);
    }

    private void showList(String text, List<String> nameList) {
        String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
        // Uses the same app-id rule as HomGridPlugin. The first flag passed to getAllSearchFilter
        // here is true, unlike the workbench search.
        final String sourceAppId = HRStringUtils.isNotEmpty(checkRightAppId)
            ? AppMetadataCache.getAppInfo(checkRightAppId).getId() : "1WXB5G9/BL46";
        QFilter qFilter =
            workTableService.getAllSearchFilter(nameList, text, true, false, sourceAppId);
        if (qFilter == null) {
            // A null filter becomes an always-false condition, so the list shows no rows rather
            // than every row.
            qFilter = QFilter.of("1!=1");
        }
        loadOnbrdPersonList("flexpanelap", qFilter);
        setLabelShow(qFilter);
    }

    private void setLabelShow(QFilter qFilter) {
        // Runs the same filter again as a direct query. labelap is shown only when at least one
        // record matches, so zero hits hide it.
        DynamicObject[] dynamicObjects = workTableService.getDynamicObjects(qFilter);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"labelap"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[] {"labelap"});
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        List<String> nameList = this.getView().getFormShowParameter().getCustomParam("searchlist");
        String text = this.getView().getFormShowParameter().getCustomParam("searchtext");
        Search searchField = this.getView().getControl(SEARCH_AP);
        // Puts the incoming text into the search box so the user sees what produced the list, then
        // loads the results immediately on open.
        searchField.setSearchKey(text);
        showList(text, nameList);
    }

    private void loadOnbrdPersonList(String tabLabelName, QFilter filter) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(filter);
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("hom_wbwaitonblist");
        listShowParameter.getOpenStyle().setTargetKey(tabLabelName);
        // The list form is shown inside the container named by tabLabelName instead of in a new
        // page, and each search replaces it.
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.setStatus(OperationStatus.EDIT);
        listShowParameter.setListFilterParameter(new ListFilterParameter(filters, (String) null));
        this.getView().showForm(listShowParameter);
        IFormView listView = this.getView().getView(listShowParameter.getPageId());
        // sendFormAction is called only when the embedded list view can be found by its page id.
        if (null != listView) {
            this.getView().sendFormAction(listView);
        }
    }
}
