/*
 * Controls the detail page of a collaboration activity, mainly its transfer flow. After binding,
 * initTaskPlane puts the page in view status and hides the transfer control when the activity
 * instance is finished or flagged by taskswitch. It caches the task status and disables
 * attachments. A successful "transfer_for_other" operation opens the hom_activitytransfer dialog
 * with the "transfer_callback" action. When the dialog closes, closedCallBack releases the mutex,
 * saves the picked people and, only on confirmation, applies the transfer, unlocks the onboarding
 * bill and refreshes the page.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.common.CommonService;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;

public final class ActivityManagePlugin extends HRDataBaseEdit implements UploadListener {

    private static final String TRANSFER = "transfer";

    /**
     * Loads the activity instance through the collaboration entry of the current view; the page is
     * always switched to VIEW status here regardless of how it was opened.
     */
    private void initTaskPlane() {
        // 设置任务泳道
        Long entryId = IActivityCommonInfoService.getInstance().getActivityId(this.getView());
        this.getView().setStatus(OperationStatus.VIEW);
        DynamicObject onbrdDyObj = ICooperationManageService.getInstance().queryCooperationById("id,onbrdid,activityins", entryId);
        DynamicObject activityIns = onbrdDyObj.getDynamicObject("activityins");
        String taskStatus = activityIns.getString("taskstatus");
        boolean  activityIsCompleted =  ActivityStatusEnum.COMPLETED.getValue().equals(taskStatus);
        boolean  activityIsTerminated =  ActivityStatusEnum.TERMINATED.getValue().equals(taskStatus);
        // containsProperty guards against instances whose entity has no taskswitch field, treating
        // them as not matching STR_THREE.
        boolean  activityIsSscTask = activityIns.containsProperty("taskswitch")
                && ActivityinsTaskSwitchEnum.STR_THREE.getValue().equals(activityIns.getString("taskswitch"));
        // Transfer stays visible only while the task is neither completed, terminated nor marked
        // with taskswitch STR_THREE.
        this.getView().setVisible(!activityIsCompleted && !activityIsSscTask&& !activityIsTerminated, TRANSFER);
        this.getView().getPageCache().put("taskstatus", taskStatus);
        this.getView().setEnable(Boolean.FALSE, "attachmentpanel");
    }

    private void release(String dataId, String entityName, String operKey) {
        IHomDataMutexService.getInstance().release(dataId, entityName, operKey);
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // An empty result is accepted as well as a successful one, so the dialog also opens when
        // no operation result was produced.
        if ("transfer_for_other".equals(operateKey) && (HRObjectUtils.isEmpty(operationResult) || operationResult.isSuccess())) {
            IActivityCommonInfoService.getInstance().showTransfer(this.getView(), this, "transfer_callback",
                    "hom_activitytransfer");

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Long entryId = IActivityCommonInfoService.getInstance().getActivityId(this.getView());
        Map<String, Object> resultMap;
        // The transfer mutex on the collaboration detail is released for every closed child form,
        // before the action id is checked.
        release(String.valueOf(entryId), "hom_collaborationdetail", TRANSFER);
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "transfer_callback")
                && closedCallBackEvent.getReturnData() != null) {
            resultMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
            HRPageCache parentCache = new HRPageCache(this.getView());
            List<Long> userIds = resultMap.get("cachepersonid") != null ? (List<Long>) resultMap.get("cachepersonid")
                    : new ArrayList<>();
            // The people chosen in the dialog are cached under "personid" even when the dialog was
            // cancelled, defaulting to an empty list.
            parentCache.put("personid", userIds);
            resultMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // Only an "operation" value of "determine" applies the transfer; a missing or other
            // value stops after the cache update.
            if (Objects.isNull(resultMap.get("operation")) || !"determine".equals((String) resultMap.get("operation"))) {
                return;
            }
            DynamicObject dynamicObject = IActivityCommonInfoService.getInstance().getActivityDetail(entryId);
            // Stamps the current user and time on the activity detail and saves it before the
            // transfer itself is handled.
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", new Date());
            IActivityCommonInfoService.getInstance().updateDataOne(dynamicObject);
            IActivityCommonInfoService.getInstance().handleTransfer(this.getView(), resultMap);
            // Releases the onboarding bill lock taken for the transfer, then refreshes the page
            // and pushes the form action to the client.
            CommonService.releaseLockWithOnbrdBill(entryId, "KEY_DATAMUTEX_ACTIVITY", "hom_activebase", TRANSFER, this.getView());
            IFormView iFormView = this.getView();
            iFormView.invokeOperation("refresh");
            iFormView.sendFormAction(iFormView);
        }
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.initTaskPlane();
    }
}
