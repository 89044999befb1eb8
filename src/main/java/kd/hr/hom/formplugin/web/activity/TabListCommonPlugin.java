/*
 * Shows a tabbed list page in which each tab embeds a sub-list filtered by status. beforeBindData
 * decides which tab starts active. Tab selection passes the tab key to clickTabPage, which derives
 * the target list form, status field and status value from that key. It then opens the filtered
 * list inside the container the key names.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * tab页列表
 *
 */
public final class TabListCommonPlugin extends HRDataBaseList implements TabSelectListener {

    private static final String TAB_AP = "tabap";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tab = (Tab)this.getView().getControl(TAB_AP);
        tab.addTabSelectListener(this);
    }


    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        clickTabPage(tabKey);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        String key = (String)getView().getFormShowParameter().getCustomParam("type");
        Tab tab = (Tab)this.getView().getControl(TAB_AP);
        if (HRStringUtils.isEmpty(key)) {
            // Without a type parameter the second tab item (index 1) starts active; with any type,
            // the collect-status 10 tab does.
            tab.activeTab(tab.getItems().get(1).getKey());
        }else{
            tab.activeTab("sub_collectstatus_10");
        }
    }

    private void clickTabPage(String tabKey) {
        // A tab key needs three underscore-separated parts, e.g. "sub_collectstatus_10" gives
        // suffix sub, status field collectstatus and value 10. A key with fewer parts fails here.
        String[] str = tabKey.split("_");
        String suffix = str[0];
        String statusKey = str[1];
        String statusValue = str[2];
        String formId = this.getView().getFormShowParameter().getFormId();
        // The current list form id is reused with "list" replaced by the suffix, e.g.
        // hom_collectmanagelist becomes hom_collectmanagesub.
        String targetFormId = formId.replace("list", suffix);
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(targetFormId);
        // The tab key doubles as the container key, so each list renders inside its own tab page.
        listShowParameter.getOpenStyle().setTargetKey(tabKey);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        List<QFilter> listFilters = listFilterParameter.getQFilters();
        // An "all" value adds no status filters. Term tabs show only broken-up onboardings; other
        // tabs filter on the status value and exclude broken-up records.
        if (!"all".equals(statusValue)) {
            if ("term".equals(suffix)) {
                QFilter errorStatusFilter =
                    new QFilter("onboard.enrollstatus", "=", OnbrdStatusEnum.BREAK_UP.toString());
                listFilters.add(errorStatusFilter);
            } else {
                // Only on the collect manage list does status 10 also exclude records that are
                // already onboarded.
                if("10".equals(statusValue) && formId.equals("hom_collectmanagelist")) {
                	listFilters.add(new QFilter("onboard.enrollstatus", "!=", OnbrdStatusEnum.HAS_ONBRD.getValue()));
                }
                QFilter statusFilter = new QFilter(statusKey, "=", statusValue);
                listFilters.add(statusFilter);
                QFilter errorStatusFilter =
                    new QFilter("onboard.enrollstatus", "!=", OnbrdStatusEnum.BREAK_UP.toString());
                listFilters.add(errorStatusFilter);
            }
        }
        // 活动实例存在 taskswitch 字段时，按列表类型排除对应的任务
        String dyTypeName = this.getView().getModel().getDataEntity().getDynamicObjectType().getName();
        DynamicProperty taskSwitchProp = EntityMetadataCache.getDataEntityType("hrcs_activityins").getProperty("taskswitch");
        // Taskswitch filters are added only when the activity instance entity defines that field,
        // and only for the approve and manage list types.
        if (!HRObjectUtils.isEmpty(taskSwitchProp)) {
            if ("hom_collectapprovelist".equals(dyTypeName)) {
                listFilters.add(new QFilter("approveins.taskswitch", "!=", ActivityinsTaskSwitchEnum.STR_THREE.getValue()));
            }
            if ("hom_collectmanagelist".equals(dyTypeName)) {
                listFilters.add(new QFilter("collectins.taskswitch", "!=", ActivityinsTaskSwitchEnum.STR_THREE.getValue()));
            }
        }
        // This filter is always added, so rows whose status field is empty never appear, even on
        // an "all" tab.
        QFilter errorStatusFilter = new QFilter(statusKey, "!=", "");
        listFilters.add(errorStatusFilter);
        listShowParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(listShowParameter);
    }
}
