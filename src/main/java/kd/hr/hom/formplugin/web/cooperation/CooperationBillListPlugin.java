/*
 * Hosts a tab control whose tabs each embed a separate collaboration list form: all, processing,
 * done and terminated. Selecting a tab shows its list form in the matching container, filtered on
 * activityins.taskstatus for every tab except "all". When opened without a "type" custom parameter
 * the all list loads directly; with one, the "all" tab is activated instead. The "type" value and
 * the admin org ids cached on the grandparent view are forwarded to the child list, the type only
 * once per page.
 */
package kd.hr.hom.formplugin.web.cooperation;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdWorkTableServiceImpl;
import kd.hr.hom.business.application.service.onbrd.IOnbrdWorkTableService;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;

/**
 *
 *协作信息主页面插件
 */

public final class CooperationBillListPlugin  extends HRDataBaseList implements TabSelectListener {

    private static final String ACTIVITYINS_TASKSTATUS = "activityins.taskstatus";
    /**
     * One service instance is shared by every plugin instance; it is used only to read the admin
     * org id map.
     */
    private static final IOnbrdWorkTableService workTableService = new OnbrdWorkTableServiceImpl();


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
    }


    @Override
    public void afterBindData(EventObject e) {
       super.afterBindData(e);
        // 父参数：页签（待处理，处理中，已完成，已终止）
       String key = (String) this.getView().getFormShowParameter().getCustomParam("type");
       // 加载全部页签
        if(HRStringUtils.isEmpty(key)){
            loadAllCooperationList();
            return;
        }
        Tab tab = (Tab) this.getView().getControl("tabap");
        // With a type present the "all" tab is activated rather than loaded here.
        tab.activeTab("all");
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
       String tabKey =  tabSelectEvent.getTabKey();
        // Unknown tab keys load nothing.
        switch (tabKey) {
            case "all":
                // 全部页签
                loadAllCooperationList();
                break;
            case "processing":
                // 处理中
                loadAllProcessingList();
                break;
            case "done":
                // 已完成
                loadAllDoneList();
                break;
            case "breakup":
                // 已终止
                loadAllBreakUpList();
                break;
            default:
                break;
        }

    }

    private void loadAllCooperationList() {
        // The all list passes the literal "all" as its status and no filter, so records of every
        // task status are listed.
        loadCooperationManageList("hom_collaborationall_lay", "alllist", "all", null);
    }

   private void loadAllProcessingList(){
        // Each status tab passes the same enum value both as the status parameter and as an
        // equality filter on the task status.
        loadCooperationManageList("hom_collaborationing_lay", "processinglist", ActivityStatusEnum.PROCESSING.getValue(), new QFilter(ACTIVITYINS_TASKSTATUS, "=",ActivityStatusEnum.PROCESSING.getValue()));
    }

    private void loadAllDoneList(){
        loadCooperationManageList("hom_collaborationdone_lay", "donelist", ActivityStatusEnum.COMPLETED.getValue(), new QFilter(ACTIVITYINS_TASKSTATUS, "=",ActivityStatusEnum.COMPLETED.getValue()));
    }

    private void loadAllBreakUpList(){
        loadCooperationManageList("hom_collaborationstop_lay", "breakuplist", ActivityStatusEnum.TERMINATED.getValue(), new QFilter(ACTIVITYINS_TASKSTATUS, "=",ActivityStatusEnum.TERMINATED.getValue()));
    }


    /**
     * 协作信息列表加载
     * @param sourceFormId 协作信息列表bill
     * @param tabLabelName 页签标识
     * @param activeStatus 状态
     * @param qFilter 页签过滤条件
     */
    private void loadCooperationManageList(String sourceFormId,String tabLabelName,String activeStatus,QFilter qFilter){
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(sourceFormId);// 表单标识
        listShowParameter.getOpenStyle().setTargetKey(tabLabelName);// 页签容器标识
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.setCustomParam("status", activeStatus);
        // The same "type" parameter checked in afterBindData decides whether org ids and the type
        // are forwarded.
        String key = (String) this.getView().getFormShowParameter().getCustomParam("type");
        // 传递行政组织ids
        if (!ObjectUtils.isEmpty(getView().getParentView())
                && !HRStringUtils.isEmpty(key)) {
            // The org ids are read from the page cache of the parent's parent view, so this path
            // expects the form to be nested two levels deep.
            HRPageCache pageCache = new HRPageCache(this.getView().getParentView().getParentView());
            Map<String, Object> map = getStringObjectMap(pageCache);
            listShowParameter.setCustomParam("adminorgids", map.get("adminorgids"));
        }
        // 首次加载时传递页签类型
        String workTableInit = this.getView().getPageCache().get("is_init");
        // The is_init flag makes only the first list shown after opening receive the type; later
        // tab switches on the same page do not.
        if(!HRStringUtils.isEmpty(key) && workTableInit==null){
            listShowParameter.setCustomParam("type", key);
            this.getView().getPageCache().put("is_init","is_init");
        }
        // 按页签状态过滤
        if (!Objects.isNull(qFilter)) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            // 添加页签条件过滤
            listFilterParameter.getQFilters().add(qFilter);
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
        getView().showForm(listShowParameter);
        // After showForm the child view is looked up by the parameter's page id; when found, a
        // form action is sent so the child refreshes.
        IFormView listView = this.getView().getView(listShowParameter.getPageId());
        if (null != listView) {
            // 发送通知，刷新子页面
            getView().sendFormAction(listView);
        }
    }

    private Map<String, Object> getStringObjectMap(HRPageCache pageCache) {
        return workTableService.getStringObjectMap(pageCache);
    }
}
