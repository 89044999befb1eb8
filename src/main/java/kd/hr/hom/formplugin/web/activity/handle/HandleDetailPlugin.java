/*
 * Form plugin for the detail page where one onboarding activity is handled. preOpenForm captions
 * the page with the activity name and person name of the opened collaboration record.
 * afterBindData loads the activity detail and lets init hide or disable controls based on the
 * activity instance. It then tries to take the transfer edit lock, and if the lock cannot be taken
 * the page falls back to view mode. afterDoOperation closes the page after a successful consent or
 * transfer, either returning a result to an SSC caller or refreshing the parent list, and it
 * redraws the view after a successful save.
 */
package kd.hr.hom.formplugin.web.activity.handle;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.application.service.common.CommonService;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

/**
 * @Description 活动办理-办理界面-办理详情界面插件
 **/

public final class HandleDetailPlugin extends HRDynamicFormBasePlugin {
    private static final Log  LOG              = LogFactory.getLog(HandleDetailPlugin.class);
    /**
     * Control keys used with setVisible and setEnable. They must match the keys of the controls on
     * the form.
     */
    private static final String TASKPANELAP    = "taskpanelap";
    private static final String REMARKS        = "remarks";
    /**
     * Shown as the remark when a finished task has none, so the read-only field is not blank.
     */
    private static final String REMARKS_STRING = "_";
    private static final String TRANSFER       = "transfer";
    private static final String CONSENT        = "consent";
    private static final String TITLE_APANEL   = "titleapanel";
    static final String ATTACHMENT_PANEL = "attachmentpanel";


    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // The cast means this form must be opened with a BillShowParameter whose pkId names a
        // collaboration record.
        Long pkId = HRJSONUtils.getLongValOfCustomParam(((BillShowParameter) formShowParameter).getPkId());
        DynamicObject onbrdDyObj = ICooperationManageService.getInstance().queryCooperationById("id,onbrdid,activity.name", pkId);
        // When no record is found, the caption stays as configured. Otherwise the format joins the
        // two values with a dash: activity A and person P give the caption A-P.
        if (onbrdDyObj != null) {
            formShowParameter.setCaption(MessageFormat.format(
                    ResManager.loadKDString("{0}-{1}", "ActivityCommonInfoServiceImpl_7", "hr-hom-business"),
                    onbrdDyObj.getString("activity.name"),
                    onbrdDyObj.getString("onbrdid.ba_em_name")));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long entryId = IActivityCommonInfoService.getInstance().getActivityId(getView());
        DynamicObject activityDetail = IActivityCommonInfoService.getInstance().getActivityDetail(entryId);
        // If init reports missing data, the lock is never requested, so nothing is held for a
        // broken record.
        if (!init(activityDetail)) {
            return;
        }
        //获取编辑锁
        boolean locked = CommonService.tryRequireLockWithOnbrdBill(entryId, "transfer", "KEY_DATAMUTEX_ACTIVITY", getView(), "hom_activebase");
        LOG.info("HandleDetailPlugin_afterBindData_flag:{}",locked);
        // A false result means the lock on this activity id for the transfer operation could not
        // be taken. The page then becomes read-only: it is set to view status, transfer and
        // consent are hidden, and the attachment, base and task panels are disabled.
        if (!locked) {
            // 加载查看态
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().setVisible(Boolean.FALSE, TRANSFER, CONSENT);
            this.getView().setEnable(Boolean.FALSE, ATTACHMENT_PANEL, "basepanelap", TASKPANELAP);
        }
    }

    /**
     * Applies control rules taken from the activity detail. It shows an error and returns false
     * when the detail or its activity instance is missing, and callers must stop on false.
     */
    private boolean init(DynamicObject activityDetail) {
        // SSC调用时隐藏抬头面板
        if (SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
            this.getView().setVisible(Boolean.FALSE, TITLE_APANEL, "flexpanelap2");
        }
        if (Objects.isNull(activityDetail)) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据库中找不到对应记录。", "HandleDetailPlugin_0", "hr-hom-formplugin", new Object[0]));
            return false;
        }
        DynamicObject activityIns = activityDetail.getDynamicObject("activityins");
        if (Objects.isNull(activityIns)) {
            this.getView().showErrorNotification(ResManager.loadKDString("未找到对应的活动实例记录。", "HandleDetailPlugin_1", "hr-hom-formplugin", new Object[0]));
            return false;
        }
        // taskswitch为3时不显示转办按钮
        if (activityIns.containsProperty("taskswitch") && ActivityinsTaskSwitchEnum.STR_THREE.getValue().equals(activityIns.getString("taskswitch"))) {
            this.getView().setVisible(Boolean.FALSE, TRANSFER);
        }

        String taskStatus = activityIns.getString("taskstatus");
        // The raw status is stored in this page's cache under taskstatus, even when it is null.
        this.getView().getPageCache().put("taskstatus", taskStatus);
        // Only processing and rejected tasks stay editable. For any other status, such as
        // completed or terminated, the remark is filled in read-only, the task panel is disabled
        // and consent and transfer are hidden.
        if (!Arrays.asList(ActivityStatusEnum.PROCESSING.getValue(), ActivityStatusEnum.REJECTED.getValue()).contains(taskStatus)) {
            String remark = activityDetail.getString(REMARKS);
            if (HRStringUtils.isEmpty(remark)) {
                remark = REMARKS_STRING;
            }
            this.getView().getModel().setValue(REMARKS, remark);
            this.getView().setEnable(Boolean.FALSE, TASKPANELAP);
            this.getView().setVisible(Boolean.FALSE, CONSENT, TRANSFER);
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        // Each branch requires a non-empty, successful OperationResult, so a failed operation
        // leaves the page open.
        if (CONSENT.equals(operateKey) && !HRObjectUtils.isEmpty(opResult) && opResult.isSuccess()) {
            // 将结果通过returnData参数返回给调用页面
            if (SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
                // SSC调用的
                Map<String, Object> result = new HashMap<String, Object>();
                // An SSC caller gets a map with opkey consent and success true as return data. The
                // page then closes without refreshing any parent.
                result.put("opkey", "consent");
                result.put("success", "true");
                this.getView().returnDataToParent(result);
                this.getView().close();
                return;
            }
            // Otherwise the parent is notified and refreshed before this page closes.
            refreshView();
            // 关闭handle页面
            this.getView().close();
        }
        // A successful transfer closes the page without refreshing the parent.
        if (TRANSFER.equals(operateKey) && !HRObjectUtils.isEmpty(opResult) && opResult.isSuccess()) {
            this.getView().close();
        }
        if ("save".equals(operateKey) && !HRObjectUtils.isEmpty(opResult) && opResult.isSuccess()) {
            // updateView redraws the controls from the model after a successful save.
            this.getView().updateView();
        }
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    /**
     * Does nothing when there is no parent view. Otherwise it shows the success tip on the parent,
     * runs the parent's refresh operation and sends the parent's queued actions, because they were
     * issued from this child.
     */
    private void refreshView() {
        if (this.getView().getParentView() != null) {
            String tips = ResManager.loadKDString("操作成功。", "HandleDetailPlugin_3",
                    "hr-hom-formplugin", new Object[]{});
            this.getView().getParentView().showSuccessNotification(tips);
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

}
