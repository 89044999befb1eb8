/*
 * Edit form that shows an onboarding person's details for one activity. After data binding it
 * looks up the activity entry id from the view, loads the activity detail, copies the onboarding
 * record's enrollstatus into the model, and embeds the hom_onbrdactivityhead form in the
 * onbrdcheckinhead container. The embedded form receives the onboarding id, activity id, localized
 * status label and status number. The dirty flag is cleared after binding and before closing, and
 * closing releases the activity lock through CommonService using the list plugin's transfer key.
 */
package kd.hr.hom.formplugin.web.activity;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.common.CommonService;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.impl.activity.ActivityNum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;

/**
 * @Description 活动-入职个人信息界面
 */
public final class ActivityBaseOnbInfoPlugin extends HRDataBaseEdit implements UploadListener {

    /**
     * Maps each status value to its localized label; a status not in the map gives a null label in
     * the embedded header.
     */
    public Map<String, String> STATUSNAME_MAP = new ConcurrentHashMap<>(new ImmutableMap.Builder<String, String>()
            .put(ActivityStatusEnum.TOASSIGN.getValue(), ResManager.loadKDString("待分配", "ActivityNum_0", "hr-hom-business", new Object[0]))
            .put(ActivityStatusEnum.PROCESSING.getValue(), ResManager.loadKDString("处理中", "ActivityNum_1", "hr-hom-business", new Object[0]))
            .put(ActivityStatusEnum.COMPLETED.getValue(), ResManager.loadKDString("已完成", "ActivityNum_2", "hr-hom-business", new Object[0]))
            .put(ActivityStatusEnum.REJECTED.getValue(), ResManager.loadKDString("已驳回", "ActivityNum_3", "hr-hom-business", new Object[0]))
            .put(ActivityStatusEnum.TERMINATED.getValue(), ResManager.loadKDString("已终止", "ActivityNum_4", "hr-hom-business", new Object[0]))
            .build());


    /**
     * Empty override with no super call, so nothing runs on new data; loading happens in
     * afterBindData instead.
     */
    @Override
    public void afterCreateNewData(EventObject e) { }

    /**
     * 初始化数据
     */
    private void initData() {
        Long entryId = IActivityCommonInfoService.getInstance().getActivityId(getView());
        DynamicObject dynamicObject = IActivityCommonInfoService.getInstance().getActivityDetail(entryId);
        // Assumes the activity detail carries an onboarding reference; its enrollstatus and id
        // feed the model and the embedded header.
        DynamicObject onboard = dynamicObject.getDynamicObject("onbrdid");
        String ondStatus = onboard.getString("enrollstatus");
        Long onboardId = onboard.getLong("id");
        getView().getModel().setValue("enrollstatus", ondStatus);
        showPersonHeadView(onboardId, dynamicObject);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initData();
        // Cleared after initData because setValue marks the model as changed.
        this.getView().getModel().setDataChanged(false);
    }

    /**
     * 显示头像视图
     */
    private void showPersonHeadView(Long onbrdId, DynamicObject activityInfo) {

        FormShowParameter formShowParameter = new FormShowParameter();

        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("onbrdcheckinhead");
        formShowParameter.setCustomParam("id", onbrdId);
        String activityStatus = activityInfo.getString("activityins.taskstatus");
        Long activityId = activityInfo.getLong("activity.id");
        formShowParameter.setCustomParam("activity.id", activityId);
        // Both the label and the status number are looked up by the activity instance's task
        // status.
        formShowParameter.setCustomParam("activitystatusdesc", activityStatus == null ? null : STATUSNAME_MAP.get(activityStatus));
        formShowParameter.setCustomParam("statusNumber", ActivityNum.STATUS_NUMBER_MAP.get(activityStatus));

        formShowParameter.setFormId("hom_onbrdactivityhead");
        formShowParameter.setSendToClient(true);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 关闭之前
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // The flag is cleared first so closing raises no unsaved-changes prompt, then the lock for
        // this activity is released.
        this.getView().getModel().setDataChanged(false);
        Long id = IActivityCommonInfoService.getInstance().getActivityId(getView());
        CommonService.releaseLockWithOnbrdBill(id,
                "KEY_DATAMUTEX_ACTIVITY", "hom_activebase", ActivityBaseListPlugin.TRANSFER, getView());
    }

}
