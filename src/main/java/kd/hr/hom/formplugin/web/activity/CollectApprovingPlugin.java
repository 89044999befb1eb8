/*
 * Drives the onboarding information audit form. The approvepass, approvereject and approvefail
 * buttons run donothing operations, and afterDoOperation sends each successful one to its own
 * handler. Passing may first ask for confirmation when rows were marked for rejection; the confirm
 * callback caches a flag and runs the operation again so that the second run skips the check.
 * Reject and fail open further forms built by strategy services. The fail form's returned remark
 * is processed in closedCallBack, which logs it, marks the collect record as failed, sends a
 * message and consents the audit task. When SSCCommonUtil reports the hstc app id, results go back
 * to the parent as a map and the form closes itself; otherwise the parent view is refreshed.
 */
package kd.hr.hom.formplugin.web.activity;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.business.application.service.utils.HomAppConfigUtil;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.collect.ICollectApproveLogService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

/**
 * 入职信息审核界面插件
 */
public final class CollectApprovingPlugin extends HRCoreBaseBillEdit {

    /**
     * Operation keys run by the buttons. afterDoOperation maps each one to its handler, and the
     * pass key is run again after the user confirms.
     */
    private static final String OP_DONOTHING_APPROVEPASS = "donothing_approvepass";
    private static final String OP_DONOTHING_APPROVEREJECT = "donothing_approvereject";
    private static final String OP_DONOTHING_APPROVEFAIL = "donothing_approvefail";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The keys are registered for both click and item-click events. Here only bar_close is
        // handled, in beforeItemClick; the others reach their handlers through their operations.
        this.addClickListeners("approvepass", "approvereject", "approvefail", "bar_close");
        this.addItemClickListeners("approvepass", "approvereject", "approvefail", "bar_close");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Sets the custom parameter approve to "1" on every open, before data is bound.
        this.getView().getFormShowParameter().setCustomParam("approve", "1");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //看下是否开了AI审核
        long orgId = getModel().getDataEntity().getLong("org.id");
        // flexaitips is shown only when the homaiaudit app parameter for the record's org reads as
        // true. Appending "" turns a null value into "null", which parseBoolean treats as false.
        boolean isOpenAiAudit = Boolean.parseBoolean(HomAppConfigUtil.getAppParam(
                "1XL6VIDTDRXN", Long.valueOf(orgId), "homaiaudit") + "");
        if (isOpenAiAudit) {
            this.getView().setVisible(true, "flexaitips");
        }
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("bar_close".equals(itemKey)) {
            // Clears the changed flag before the close item runs, so the audit form is not treated
            // as modified when it closes.
            getModel().setDataChanged(false);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only the confirm raised by beforeDoOperation for approvepass arrives here. On yes,
        // approvepass_yes is cached before the operation runs again, so the second run skips the
        // confirm. On cancel nothing happens and the first run stays cancelled.
        if ("approvepass".equals(messageBoxClosedEvent.getCallBackId())) {
            if ("yes".equalsIgnoreCase(messageBoxClosedEvent.getResultValue())) {
                getView().getPageCache().put("approvepass_yes", "true");
                this.getView().invokeOperation(OP_DONOTHING_APPROVEPASS);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String opKey = operate.getOperateKey();
        //判断下提交是否在流程中
        Long onboardId = getModel().getDataEntity().getLong("onboard.id");
        // Runs for every operation. When isCanOperate returns true for the onboard bill, an error
        // is shown and the operation is cancelled, whichever button was pressed.
        boolean isEnroll = IOnbrdBillDomainService.getInstance().isCanOperate(onboardId);
        if (isEnroll) {
            this.getView().showErrorNotification(ResManager.loadKDString("该待入职人员入职流程已结束，请核对入职状态。",
                    "CollectActivityPlugin_0", "hr-hom-formplugin", new Object[0]));
            args.setCancel(true);
        }
        //审核界面判断下如果都是空,就干脆自动提交了,少单击一次
        if (OP_DONOTHING_APPROVEPASS.equals(opKey)) {
            String pass = Boolean.TRUE.toString();
            if (!pass.equals(getView().getPageCache().get("approvepass_yes"))) {
                String approveStr = getView().getPageCache().get("approveList");
                if (HRStringUtils.isNotEmpty(approveStr)) {
                    String desc = ResManager.loadKDString("检测到有标记需要驳回的信息，请确认审核通过？", "CollectApprovingPlugin_1", "hr-hom-formplugin", new Object[0]);
                    this.getView().showConfirm(desc, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("approvepass"));
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Reset after every operation, even a failed one, so the form never counts as having
        // unsaved changes.
        getModel().setDataChanged(false);
        // Handlers run only when there is a result and it reports success.
        if (HRObjectUtils.isEmpty(args.getOperationResult()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        Map<String, Runnable> map = Maps.newHashMapWithExpectedSize(3);
        map.put(OP_DONOTHING_APPROVEPASS, this::approvePass);
        map.put(OP_DONOTHING_APPROVEREJECT, this::approveReject);
        map.put(OP_DONOTHING_APPROVEFAIL, this::approveFail);
        // An operation key that is not mapped falls through to an empty runnable, so other
        // operations trigger nothing here.
        map.getOrDefault(args.getOperateKey(), () -> {
        }).run();
    }

    /**
     * 审核通过
     */
    private void approvePass() {
        String desc = ResManager.loadKDString("操作成功", "CollectApprovingPlugin_2", "hr-hom-formplugin", new Object[0]);
        this.getView().showSuccessNotification(desc);

        // For the hstc app id, the parent receives opkey donothing_approvepass with success
        // "true", and this form closes without refreshing the parent.
        if (SSCCommonUtil.showParameterAppIdIsHstc(this.getView())) {
            Map<String, Object> result = new HashMap<>();
            result.put("opkey", OP_DONOTHING_APPROVEPASS);
            result.put("success", Boolean.TRUE.toString());
            this.getView().returnDataToParent(result);
            this.getView().close();
            return;
        }
        //关闭当前审请单
        this.getView().invokeOperation("close");
        IFormView parentView = this.getView().getParentView();
        if (null != parentView) {
            parentView.invokeOperation("refresh");
            this.getView().sendFormAction(parentView);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // A form closed without return data changes nothing.
        if (null == closedCallBackEvent.getReturnData()) {
            return;
        }
        // Only the approvefail action is handled. Its return data is a DynamicObject carrying the
        // remark the user entered.
        if ("approvefail".equals(closedCallBackEvent.getActionId())) {
            DynamicObject returnData = (DynamicObject) closedCallBackEvent.getReturnData();
            final String remark = returnData.getString("remark");
            ICollectApproveLogService service = ServiceFactory.getService(ICollectApproveLogService.class);
            // The order is: write the fail log with the remark, reload the collect record by this
            // form's id, and save it with FAIL status, the current user and the current time. The
            // message is then built from that updated object, and batchConsentTask runs for the
            // INFOAUDIT activity of its onboard bill.
            service.approveFailCollectLog(getModel().getDataEntity().getLong("id"), remark);

            DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", getModel().getDataEntity().getLong("id"));
            dynamicObject.set("approvestatus", CollectApproveStatusEnum.FAIL.getStatus());
            dynamicObject.set("approvemodifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("approvemodifytime", new Date());
            HomCommonRepository.updateDynamicObject("hom_collect", dynamicObject);

            ISendMessageService messageService = ServiceFactory.getService(ISendMessageService.class);
            messageService.sendMessageNew(dynamicObject, RuleEngineSceneNumberEnum.COLLECT_APPROVE_FAIL);

            IActivityDomainService.getInstance().batchConsentTask(Collections.singletonList(dynamicObject.getLong("onboard.id")),
                    ActivityNumberEnum.INFOAUDIT);

            // Same return path as approvePass, except that here the parent is refreshed before
            // this form closes.
            getModel().setDataChanged(false);
            if (SSCCommonUtil.showParameterAppIdIsHstc(this.getView())) {
                Map<String, Object> result = new HashMap<>();
                result.put("opkey", OP_DONOTHING_APPROVEFAIL);
                result.put("success", Boolean.TRUE.toString());
                this.getView().returnDataToParent(result);
                this.getView().close();
                return;
            }
            IFormView parentView = this.getView().getParentView();
            if (null != parentView) {
                parentView.invokeOperation("refresh");
                this.getView().sendFormAction(parentView);
            }
            this.getView().invokeOperation("close");
        }
    }

    /**
     * 审核驳回
     */
    private void approveReject() {
        // The strategy is looked up by name, and this view's page id is passed in the params. No
        // close callback for this form is handled in this plugin.
        IBuildShowFormStrategyService service = (IBuildShowFormStrategyService) ServiceFactory.getService("BuildApproveRejectFormStrategy");
        Map<String, Object> params = new HashMap<>(2);
        params.put("pageId", this.getView().getPageId());
        FormShowParameter formShowParameter = service.buildFormShowParameter(
                this.getModel().getDataEntity().getLong("id"),
                params);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 不通过
     */
    private void approveFail() {
        // The fail form gets no extra params. Its height is 620px when the page cache has
        // have_ai_tips set to "1", and 360px otherwise.
        IBuildShowFormStrategyService service = (IBuildShowFormStrategyService) ServiceFactory.getService("BuildApproveFailFormStrategy");
        FormShowParameter formShowParameter = service.buildFormShowParameter(
                this.getModel().getDataEntity().getLong("id"), null);
        StyleCss cssValue = new StyleCss();
        //看下有没有AI提示信息
        if(HRStringUtils.equals(getView().getPageCache().get("have_ai_tips"),"1")){
            cssValue.setHeight("620px");
        }else{
            cssValue.setHeight("360px");
        }
        formShowParameter.getOpenStyle().setInlineStyleCss(cssValue);
        this.getView().showForm(formShowParameter);
    }

}
