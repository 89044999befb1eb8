/*
 * Shows the current user's activity work list inside a tabbed form, loading a separate list page
 * into one container panel per tab. registerListener hooks the tab control so that tabSelected can
 * map each tab key to a list form id, a status value and a target panel, then hand these to
 * loadList. afterBindData makes the first load: with no taskstatus parameter it fills the all tab,
 * and with the processing value it activates that tab. getQFilter narrows every list to rows whose
 * activity instance lists the current user among its handlers, and outside the all tab it also
 * requires a status match.
 */
package kd.hr.hom.formplugin.web.activity.handle;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;

/**
 * @Description 活动办理列表插件
 */

public final class ActivityListPlugin extends HRDataBaseList implements TabSelectListener {
    /**
     * Tab keys of the tabap control. tabSelected switches on these values, so they must match the
     * keys defined on the form.
     */
    static final String ACTIVE_ALL = "activeall";
    static final String PROCESSING = "processing";
    static final String COMPLETED = "completed";
    static final String TERMINATED = "terminated";
    /**
     * Keys of the container panels that each tab's list page is loaded into. They are passed to
     * loadList as the open style target.
     */
    static final String FLEXPANELAP_ALL = "flexpanelapall";
    static final String FLEXPANELAP_PROCESSING = "flexpanelapprocessing";
    static final String FLEXPANELAP_COMPLETED = "flexpanelapcompleted";
    static final String FLEXPANELAP_TERMINATED = "flexpanelapterminated";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The form must contain a Tab control keyed tabap. Registering on it is what makes
        // tabSelected fire.
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        // Tab keys not listed here fall through to default and load nothing. The all tab passes
        // the literal status all and a filter with no status condition. The other tabs pass the
        // enum value both as the custom status parameter and into the status filter.
        switch (tabKey) {
            case ACTIVE_ALL:
                loadList("hom_activeall_layout", "all", FLEXPANELAP_ALL,
                        this.getQFilter(null, true));
                break;
            case PROCESSING:
                loadList("hom_activehandling_l", ActivityStatusEnum.PROCESSING.getValue(), FLEXPANELAP_PROCESSING,
                        this.getQFilter(ActivityStatusEnum.PROCESSING.getValue(), false));
                break;
            case COMPLETED:
                loadList("hom_activecompleted_l", ActivityStatusEnum.COMPLETED.getValue(), FLEXPANELAP_COMPLETED,
                        this.getQFilter(ActivityStatusEnum.COMPLETED.getValue(), false));
                break;
            case TERMINATED:
                loadList("hom_activeterminated_l", ActivityStatusEnum.TERMINATED.getValue(), FLEXPANELAP_TERMINATED,
                        this.getQFilter(ActivityStatusEnum.TERMINATED.getValue(), false));
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // taskstatus is read from the parameters this form was opened with. A value that is
        // neither null nor the processing value makes this method load no list at all.
        Object status = getView().getFormShowParameter().getCustomParams().get("taskstatus");
        if (status == null) {
            loadList("hom_activeall_layout", "all", FLEXPANELAP_ALL, getQFilter(null, true));
        } else if (ActivityStatusEnum.PROCESSING.getValue().equals(status.toString())) {
            Tab tab = this.getView().getControl("tabap");
            // Only the tab is activated in this branch. loadList is not called here.
            tab.activeTab(PROCESSING);
        }
    }

    /**
     * Builds the list filter: the current user's id must appear in the multi-valued handlers field
     * of the linked activity instance. When isall is false, the instance taskstatus must also
     * equal status. For example, getQFilter("x", false) yields handlers equals userId AND
     * taskstatus equals x. With isall true the status is ignored, which is why callers pass null
     * there.
     */
    private QFilter getQFilter(String status, boolean isall) {
        Long userId = RequestContext.get().getCurrUserId();
        QFilter handler = new QFilter("activityins.handlers.fbasedataid", QCP.equals, userId);
        if (!isall) {
            handler = handler.and(new QFilter("activityins.taskstatus", QCP.equals, status));
        }
        return handler;
    }

    /**
     * Opens sourceFormId as a list embedded in the panel tabLabelName, carrying status as a custom
     * parameter together with the given filter. Each call shows a new list page in that panel.
     */
    private void loadList(String sourceFormId, String status, String tabLabelName, QFilter qFilter) {
        ListShowParameter listShowParameter = new ListShowParameter();
        // 主页面ID
        listShowParameter.setBillFormId(sourceFormId);
        listShowParameter.getOpenStyle().setTargetKey(tabLabelName);
        // ShowType中定义弹出页面的类型 此处InContainer指的是加载到容器中
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.getQFilters().add(qFilter);

        // 模型是否包含taskswitch字段
        DynamicProperty taskSwitchProp = EntityMetadataCache.getDataEntityType("hrcs_activityins").getProperty("taskswitch");
        // 包含taskswitch字段时，过滤掉taskswitch为3的记录
        if (!HRObjectUtils.isEmpty(taskSwitchProp)) {
            listFilterParameter.getQFilters().add(new QFilter("activityins.taskswitch", QCP.not_equals, ActivityinsTaskSwitchEnum.STR_THREE.getValue()));
        }
        // The status parameter tells the opened list page which tab it serves. The all tab sends
        // the literal all.
        listShowParameter.setCustomParam("status", status);
        listShowParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(listShowParameter);
        // The embedded list is looked up by its page id after showForm. When it is found, its
        // pending actions are sent with this view's response. A null result skips that step.
        IFormView listView = this.getView().getView(listShowParameter.getPageId());
        if (null != listView) {
            this.getView().sendFormAction(listView);
        }
    }
}
