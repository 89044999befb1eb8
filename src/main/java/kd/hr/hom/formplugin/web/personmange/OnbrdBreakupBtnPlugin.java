/*
 * Handles the terminate-onboarding button on the onboarding bill form. After the "breakup"
 * operation, and only when the page cache flag "is_lock" is "true", it opens the break-up page
 * with a close callback. When that page returns "btn_confirm", the success message either goes
 * back to the parent as data or is shown on a refreshed parent, and then this form closes.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdBreakupAppServiceImpl;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

/**
 * 入职办理单-终止入职 按钮
 */
public final class OnbrdBreakupBtnPlugin extends HRDataBaseEdit {

    private static final String BREAKUP = "breakup";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        args.getSource();
        // The flag must be exactly "true". A missing flag or any other value means no page opens
        // after any operation.
        String isLock = this.getPageCache().get("is_lock");
        if (!HRStringUtils.equals("true", isLock)) {
            return;
        }
        // 获取操作
        AbstractOperate operate = (AbstractOperate)args.getSource();
        // 获取operate的key值
        String opKey = operate.getOperateKey();
        // 获取入职办理单id
        Long onbrdId =
                HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        if (BREAKUP.equals(opKey)) {
            this.showOnbrdBreakupPage(onbrdId);
        }
    }

    /**
     * 打开入职终止页面
     * 
     * @param onbrdId 入职办理单id
     */
    private void showOnbrdBreakupPage(Long onbrdId) {
        // The action id "hom_onbrdbreakup" is the one that closedCallBack checks before reacting.
        CloseCallBack closeCallBack = new CloseCallBack(this, "hom_onbrdbreakup");
        OnbrdBreakupAppServiceImpl onbrdBreakupAppService = new OnbrdBreakupAppServiceImpl();
        onbrdBreakupAppService.showOnbrdBreakupPage(this.getView(), new Long[] {onbrdId}, closeCallBack);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The returned data is cast to Map<String,String>. A page closed without data returns null
        // and nothing happens.
        Map<String, String> result = (Map<String, String>)closedCallBackEvent.getReturnData();
        if (Objects.isNull(result)) {
            return;
        }
        String opKey = result.get("breakup_opkey");

        // Both the callback id and the "btn_confirm" key must match. Any other close leaves this
        // form open.
        if ("hom_onbrdbreakup".equals(actionId)
                && "btn_confirm".equals(opKey)) {
            // 终止入职成功
            String msg = ResManager.loadKDString("终止入职成功", "OnbrdBreakupBtnPlugin_1", "hr-hom-formplugin",
                    new Object[0]);
            boolean showParameterAppIdIsHstc = SSCCommonUtil.showParameterAppIdIsHstc(this.getView());
            // In the SSC case, the flag and the message are returned as data and the parent
            // decides how to show them.
            if (showParameterAppIdIsHstc) {
                Map<String, Object> resultMap = new HashMap<>(4);
                resultMap.put("isSuccess", true);
                resultMap.put("msg", msg);
                this.getView().returnDataToParent(resultMap);
            } else {
                // Otherwise the parent shows the message and refreshes, and sendFormAction pushes
                // both to its page.
                IFormView parentView = this.getView().getParentViewNoPlugin();
                parentView.showSuccessNotification(msg);
                parentView.invokeOperation("refresh");
                this.getView().sendFormAction(parentView);
            }

            // The form closes in both branches, but only after a confirmed break-up.
            this.getView().close();
        }
    }
}
