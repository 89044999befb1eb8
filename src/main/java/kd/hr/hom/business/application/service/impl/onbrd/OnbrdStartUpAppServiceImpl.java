/*
 * Starts the onboarding process of onboarding bills (hom_onbrdinfo). The start-up confirm page
 * (hom_onbrdstartupconfirm) shows the chosen bills first; the ids it returns are then started:
 * each bill waiting to start moves to waiting for onboarding and records its start time.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * @description: 启动入职应用服务实现
 */
public class OnbrdStartUpAppServiceImpl {

    /**
     * 打开启动入职确认页面，关闭时回调 closeCallBack
     */
    public void showStartupConfirmPage(Set<Long> onbrdIds, IFormView view, CloseCallBack closeCallBack) {
        // The id set is copied into a list for the page's custom parameter.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hom_onbrdstartupconfirm");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("onbrdids", new ArrayList<>(onbrdIds));
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 同上，并把触发操作的 issave 选项带给确认页面
     */
    public void showStartupConfirmPage(Set<Long> onbrdIds, IFormView view, CloseCallBack closeCallBack,
        AbstractOperate operate) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hom_onbrdstartupconfirm");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("onbrdids", new ArrayList<>(onbrdIds));
        // The operation's issave option is passed to the page as text, defaulting to "false" when
        // the option is absent.
        parameter.setCustomParam("issave", operate.getOption().getVariableValue("issave", "false"));
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 启动确认页面返回的入职单：待发起的转为待入职并记下启动时间，其余的记为失败；结果提示在页面上，列表随后刷新。
     */
    public OperationResult closedCallBack(IFormView view, List<Long> onbrdIds) {
        // A fresh result, not tied to a running operation, that gathers the started ids and one
        // error per bill that is refused.
        OperationResult result = new OperationResult();
        IOnbrdBillDomainService billService = IOnbrdBillDomainService.getInstance();
        // Ids that match no bill are reported neither as started nor as failed.
        DynamicObject[] bills = billService.findOnbrdBills("id,ba_em_name,enrollstatus,starttime",
            new QFilter[]{new QFilter("id", "in", onbrdIds)});
        List<DynamicObject> started = new ArrayList<>();
        // One timestamp is shared by every bill started in this call.
        Date now = new Date();
        // Only bills waiting to start are changed. For example, with 3 ids where 2 wait to start
        // and 1 already waits for onboarding, 2 bills get the same starttime and 1 error names
        // that person.
        for (DynamicObject bill : bills) {
            if (OnbrdStatusEnum.WAIT_START.toString().equals(bill.getString("enrollstatus"))) {
                bill.set("enrollstatus", OnbrdStatusEnum.WAIT_ONBRD.toString());
                bill.set("starttime", now);
                started.add(bill);
                result.getSuccessPkIds().add(bill.getPkValue());
            } else {
                result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(String.format(ResManager.loadKDString(
                    "%s不是待发起状态，不能启动入职。", "OnbrdStartUpAppServiceImpl_0", "hr-hom-business"),
                    bill.getString("ba_em_name")), bill.getPkValue()));
            }
        }
        // Only the started bills are saved; the call is made even when none was started.
        billService.saveOnbrdBillInfos(started.toArray(new DynamicObject[0]));
        // One refused bill makes the whole result unsuccessful, although the started bills have
        // already been saved.
        result.setSuccess(result.getAllErrorOrValidateInfo().isEmpty());
        if (result.isSuccess()) {
            view.showSuccessNotification(ResManager.loadKDString("启动入职成功。", "OnbrdStartUpAppServiceImpl_1",
                "hr-hom-business"));
        } else {
            // The first error's text becomes both the result message and the notification the user
            // sees.
            result.setMessage(result.getAllErrorOrValidateInfo().get(0).getMessage());
            view.showErrorNotification(result.getMessage());
        }
        // Only a list view is refreshed; any other view keeps showing its old data.
        if (view instanceof IListView) {
            ((IListView) view).refresh();
        }
        return result;
    }

    /**
     * 启动入职前请用户确认；确认（是）后由插件按回调标识 callBackId 再次执行操作
     */
    public void startUpShowConfirm(AbstractFormPlugin plugin, String callBackId) {
        // The dialog offers Yes and No; the plugin's confirm callback receives callBackId and
        // decides whether to run the operation again.
        plugin.getView().showConfirm(ResManager.loadKDString("确认启动入职流程吗？", "OnbrdStartUpAppServiceImpl_2",
            "hr-hom-business"), MessageBoxOptions.YesNo, new ConfirmCallBackListener(callBackId, plugin));
    }
}
