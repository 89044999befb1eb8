/*
 * Ends onboarding (breakup) and withdraws completed onboarding (repeal) of onboarding bills. The
 * breakup dialog (hom_onbrdbreakup) opens for bills still in progress; its confirm operation
 * (confirmBreakup, named in operations/hom_onbrdbreakup.json) marks each bill broken up with the
 * chosen type and reason and reports the outcome in the operation's custom data; the list that
 * opened the dialog then shows a result page.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.application.service.onbrd.IOnbrdBreakupAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * @description: 终止入职应用服务实现
 */
public class OnbrdBreakupAppServiceImpl implements IOnbrdBreakupAppService {

    /**
     * Shared by the breakup and repeal queries. It includes the name used in messages and
     * enrollstatus, which isEnded reads.
     */
    private static final String BILL_FIELDS = "id,ba_em_name,enrollstatus,breakuptype,breakupreason,breakupdate,"
        + "repealtype,repealreason,repealremarks";

    /**
     * 打开终止入职页面：未选人员或所选人员已入职、已终止时提示并不打开。
     */
    public void showOnbrdBreakupPage(IFormView view, Long[] onbrdIds, CloseCallBack closeCallBack) {
        // An empty selection only shows a tip, and no dialog opens.
        if (onbrdIds.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要终止入职的人员。", "OnbrdBreakupAppServiceImpl_0",
                "hr-hom-business"));
            return;
        }
        // Collects the names of selected bills that are already onboarded or already broken up.
        // Several names are joined with "、" in one tip, and any such bill blocks the whole dialog.
        List<String> ended = Arrays.stream(queryOnbrdBillsForBreakup(Arrays.asList((Object[]) onbrdIds)))
            .filter(OnbrdBreakupAppServiceImpl::isEnded).map(bill -> bill.getString("ba_em_name"))
            .collect(Collectors.toList());
        if (!ended.isEmpty()) {
            view.showTipNotification(String.format(ResManager.loadKDString("%s已入职或已终止入职，不能终止入职。",
                "OnbrdBreakupAppServiceImpl_1", "hr-hom-business"), String.join("、", ended)));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hom_onbrdbreakup");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("breakup_onbrd_person_ids", new ArrayList<>(Arrays.asList(onbrdIds)));
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 终止入职操作（hom_onbrdbreakup 的 confirm）：选项 breakUpOnbrdBillIds 中仍在办理的入职单置为已终止，
     * 记下终止类型、原因和日期；自定义数据 result 为是否全部终止成功，并回传 breakUpOnbrdBillIds。
     */
    public void confirmBreakup(DynamicObject form, OperateOption option, OperationResult result) {
        // Both the breakup type and the breakup reason are required. Without them the operation
        // fails with a message and no bill is read or saved.
        if (form.getDynamicObject("breakuptype") == null || form.getDynamicObject("breakupreason") == null) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("请填写终止类型和终止原因。", "OnbrdBreakupAppServiceImpl_2",
                "hr-hom-business"));
            return;
        }
        // The ids arrive as a JSON array string. A missing option gives "[]", so nothing is saved
        // and result becomes "false".
        String idsJson = option.getVariableValue("breakUpOnbrdBillIds", "[]");
        List<Object> ids = (List<Object>) SerializationUtils.fromJsonString(idsJson, List.class);
        DynamicObject[] bills = queryOnbrdBillsForBreakup(ids);
        List<DynamicObject> toEnd = new ArrayList<>();
        Date now = new Date();
        for (DynamicObject bill : bills) {
            // Ended bills are skipped. The status is checked again here because the dialog's own
            // check ran when it opened.
            if (!isEnded(bill)) {
                bill.set("enrollstatus", OnbrdStatusEnum.BREAK_UP.toString());
                bill.set("breakuptype", form.getDynamicObject("breakuptype"));
                bill.set("breakupreason", form.getDynamicObject("breakupreason"));
                // All bills in one confirm share the same breakup timestamp.
                bill.set("breakupdate", now);
                toEnd.add(bill);
            }
        }
        IOnbrdBillDomainService.getInstance().saveOnbrdBillInfos(toEnd.toArray(new DynamicObject[0]));
        Map<String, String> customData = new HashMap<>(2);
        // The value is "true" only when ids is not empty and every id was ended now. For example,
        // with 3 ids where one bill is already onboarded, 2 are ended and result is "false". Ids
        // that match no bill also count against it.
        customData.put("result", String.valueOf(!ids.isEmpty() && toEnd.size() == ids.size()));
        // The original JSON is passed back unchanged, so the receiver sees every requested id and
        // not just the ended ones.
        customData.put("breakUpOnbrdBillIds", idsJson);
        result.setCustomData(customData);
        // Only the bills ended by this call are reported as successful pks.
        result.getSuccessPkIds().addAll(toEnd.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    @Override
    public DynamicObject[] queryOnbrdBillsForBreakup(List<Object> onbrdBillIds) {
        return IOnbrdBillDomainService.getInstance().findOnbrdBills(BILL_FIELDS,
            new QFilter[]{new QFilter("id", "in", onbrdBillIds)});
    }

    @Override
    public void showPageBreakupResult(List<DynamicObject> allBills, List<DynamicObject> successBills,
        AbstractFormPlugin plugin) {
        // Opens on the parent view when there is one, otherwise on the plugin's own view.
        IFormView view = plugin.getView().getParentView() == null ? plugin.getView() : plugin.getView().getParentView();
        int success = successBills.size();
        int fail = allBills.size() - success;
        String operation = ResManager.loadKDString("终止入职", "OnbrdBreakupAppServiceImpl_3", "hr-hom-business");
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Example: 5 bills with 3 successes gives fail 2, so hom_result opens with both counts.
        // All successes gives hom_result_success with the success params only, and no successes
        // gives hom_result_fail with the fail params only.
        parameter.setFormId(fail == 0 ? "hom_result_success" : success == 0 ? "hom_result_fail" : "hom_result");
        if (success > 0) {
            parameter.setCustomParam("successperson", String.valueOf(success));
            parameter.setCustomParam("successoperation", operation);
        }
        if (fail > 0) {
            parameter.setCustomParam("failperson", String.valueOf(fail));
            parameter.setCustomParam("failoperation", operation);
        }
        view.showForm(parameter);
    }

    @Override
    public void doSomethingsWithRepeal(List<Long> onbrdBillIds, DynamicObject repealType, DynamicObject repealReason,
        String repealRemarks) {
        // Only bills currently HAS_ONBRD are loaded. Other ids are skipped without any message,
        // and the matched bills go back to WAIT_ONBRD with the repeal details.
        DynamicObject[] bills = IOnbrdBillDomainService.getInstance().findOnbrdBills(BILL_FIELDS,
            new QFilter[]{new QFilter("id", "in", onbrdBillIds),
                new QFilter("enrollstatus", "=", OnbrdStatusEnum.HAS_ONBRD.toString())});
        for (DynamicObject bill : bills) {
            bill.set("enrollstatus", OnbrdStatusEnum.WAIT_ONBRD.toString());
            bill.set("repealtype", repealType);
            bill.set("repealreason", repealReason);
            bill.set("repealremarks", repealRemarks);
        }
        IOnbrdBillDomainService.getInstance().saveOnbrdBillInfos(bills);
    }

    /**
     * A bill counts as ended when it is HAS_ONBRD or BREAK_UP. Both the dialog check and
     * confirmBreakup rely on this.
     */
    private static boolean isEnded(DynamicObject bill) {
        String status = bill.getString("enrollstatus");
        return OnbrdStatusEnum.HAS_ONBRD.toString().equals(status) || OnbrdStatusEnum.BREAK_UP.toString().equals(status);
    }

    @Override
    public FormShowParameter onbrdBreakupShowParamPage(Long[] onbrdIds, CloseCallBack closeCallBack) {
        // Builds the same dialog parameter as showOnbrdBreakupPage without its selection and
        // status checks, and returns it instead of showing it.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hom_onbrdbreakup");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("breakup_onbrd_person_ids", new ArrayList<>(Arrays.asList(onbrdIds)));
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }
}
