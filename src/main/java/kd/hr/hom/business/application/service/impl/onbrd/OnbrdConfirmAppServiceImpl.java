/*
 * Application service behind the onboarding confirmation (check-in confirm) pages: loads the bills
 * the pages show, opens the confirm page for one bill, and runs the onboarding bill's submiteffect
 * server operation (named in operations/hom_personwaitonbrd.json and operations/hom_onbrdinfo.json).
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hom.business.application.service.hbp.IHrCertCommonAppService;
import kd.hr.hom.business.application.service.rule.IOnbrdCommonValidator;
import kd.hr.hom.business.application.service.rule.IOnbrdConfirmValidatorService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.HomCommonWrapper;

/**
 * @description: 确认入职应用服务
 */
public class OnbrdConfirmAppServiceImpl {

    /**
     * 确认入职页面展示的字段
     */
    private static final String SHOW_FIELDS = "id,ba_em_name,candidatenumber,ba_em_empnumber,b_effectivedate,"
            + "validuntil,enrollstatus,checkinstatus,ba_po_adminorg,ba_po_position,onbrdtcity,"
            + "picturefield,candidate,certificatetype,certificatenumber";

    /**
     * @return 确认入职页面展示的入职单，顺序同入库顺序；找不到的不返回
     */
    public DynamicObject[] getOnbrdBillsForShowPage(Long[] onbrdIds) {
        // The domain service loads only the display fields for the given ids; an id that matches
        // no bill adds no element, so the array can be shorter than onbrdIds.
        return IOnbrdBillDomainService.getInstance().findOnbrdBills(SHOW_FIELDS,
                new QFilter[]{new QFilter("id", "in", onbrdIds)});
    }

    /**
     * 以弹窗打开单人确认入职页面 hom_onbrdconfirmsingle，传入入职单 id 与操作标识，以及页面展示的入职单字段
     * （候选人只传编号，证件类型传 id，入职生效日期为 yyyy-MM-dd 文本）
     */
    public void showOnBrdConfirmPageWithOneData(IFormView view, DynamicObject onbrdBill, CloseCallBack closeCallBack,
            String operateKey) {
        // The page opens modal, and the close callback set further down is how the caller learns
        // the user has finished with it.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hom_onbrdconfirmsingle");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The bill's primary key is passed under two keys, onbrdid and id, and both carry the same
        // value.
        parameter.setCustomParam("onbrdid", onbrdBill.getPkValue());
        parameter.setCustomParam("operatekey", operateKey);
        parameter.setCustomParam("id", onbrdBill.getPkValue());
        parameter.setCustomParam("picturefield", onbrdBill.getString("picturefield"));
        parameter.setCustomParam("ba_em_name", onbrdBill.getString("ba_em_name"));
        // candidate is a reference object, but the page only gets its number, wrapped in a
        // one-entry map under key "number"; a bill without a candidate passes null.
        DynamicObject candidate = onbrdBill.getDynamicObject("candidate");
        parameter.setCustomParam("candidate", candidate == null ? null
                : Collections.singletonMap("number", candidate.getString("number")));
        parameter.setCustomParam("ba_em_empnumber", onbrdBill.getString("ba_em_empnumber"));
        // Only the certificate type's primary key is passed, or null when the bill has none.
        DynamicObject certificateType = onbrdBill.getDynamicObject("certificatetype");
        parameter.setCustomParam("certificatetype", certificateType == null ? null : certificateType.getPkValue());
        parameter.setCustomParam("certificatenumber", onbrdBill.getString("certificatenumber"));
        // The effective date goes as yyyy-MM-dd text rather than as a Date object.
        parameter.setCustomParam("b_effectivedate", HRDateTimeUtils.format(onbrdBill.getDate("b_effectivedate"), "yyyy-MM-dd"));
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 确认入职结果页：全部成功 hom_result_success，全部失败 hom_result_fail，否则 hom_result；
     * 各行结果（姓名、是否成功、原因）可导出
     */
    public FormShowParameter showOnBrdResultPage(int successCount, String successOperation, int failCount,
            String failOperation, java.util.List<java.util.Map<String, Object>> resultRows) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // failCount is tested first, so zero failures always gives the success page, even when
        // successCount is also zero. For example, 3 and 0 gives hom_result_success, 0 and 2 gives
        // hom_result_fail, and 3 and 2 gives hom_result.
        parameter.setFormId(failCount == 0 ? "hom_result_success" : successCount == 0 ? "hom_result_fail" : "hom_result");
        parameter.setCustomParam("successperson", String.valueOf(successCount));
        parameter.setCustomParam("successoperation", successOperation);
        parameter.setCustomParam("failperson", String.valueOf(failCount));
        parameter.setCustomParam("failoperation", failOperation);
        // The three heads bind the columns to the keys ba_em_name, isSuccess and failReason, so
        // each map in resultRows must use these keys for its values to be exported.
        java.util.List<kd.hr.hbp.business.servicehelper.HRExportHeadObject> heads = new java.util.ArrayList<>(3);
        heads.add(new kd.hr.hbp.business.servicehelper.HRExportHeadObject("ba_em_name",
                kd.bos.dataentity.resource.ResManager.loadKDString("姓名", "OnbrdConfirmAppServiceImpl_0", "hr-hom-business")));
        heads.add(new kd.hr.hbp.business.servicehelper.HRExportHeadObject("isSuccess",
                kd.bos.dataentity.resource.ResManager.loadKDString("是否成功", "OnbrdConfirmAppServiceImpl_1", "hr-hom-business")));
        heads.add(new kd.hr.hbp.business.servicehelper.HRExportHeadObject("failReason",
                kd.bos.dataentity.resource.ResManager.loadKDString("原因", "OnbrdConfirmAppServiceImpl_2", "hr-hom-business")));
        parameter.setCustomParam("headdatalist", heads);
        parameter.setCustomParam("exportdatalist", resultRows);
        // The export file is named after the success operation text.
        parameter.setCustomParam("excelname", successOperation);
        return parameter;
    }

    /**
     * 确认入职操作（submiteffect）：逐单校验能否确认入职（审核、基本信息、有效期、未来日期，工号是否被其他入职单或员工占用，
     * 工号与编码规则是否一致），不通过的原因按入职单主键记入操作结果（工号与编码规则不一致为警告，选项 ignorewarn 时不计）；
     * 选项 onlyvalidate 时到此为止，否则再做许可证书校验，不通过则拒绝。
     */
    public void submitEffect(DynamicObject bill, OperateOption option, OperationResult result) {
        // The primary key ties every message added below to this bill.
        Long pk = bill.getLong("id");
        // The result may already hold messages for earlier bills, so this count is taken first;
        // the check further down then stops only on messages added for this bill.
        int before = result.getAllErrorOrValidateInfo().size();
        // All failed basic checks come back as one string, and an empty string means they passed,
        // so they add a single error entry at most.
        String reasons = IOnbrdConfirmValidatorService.getInstance().checkOnbrdBillInfo(bill);
        if (!reasons.isEmpty()) {
            addError(result, new OperateErrorInfo(reasons, pk));
        }
        // The two validators work on lists of wrappers, so the bill goes in as a one-element list.
        // They report by filling the wrapper's error and warning lists, which are read afterwards.
        HomCommonWrapper row = new HomCommonWrapper(bill, bill, 0, null, null);
        IOnbrdCommonValidator validator = IOnbrdCommonValidator.getInstance();
        validator.judgeEmployeenoIfDuplicate(Collections.singletonList(row));
        validator.validNumber(Collections.singletonList(row));
        // Each error message becomes its own error entry keyed to this bill.
        row.getErrorMsgs().forEach(msg -> addError(result, new OperateErrorInfo(msg, pk)));
        // The option defaults to "false", and only the exact text "true" suppresses the warnings.
        if (!"true".equals(option.getVariableValue("ignorewarn", "false"))) {
            // Warnings carry the Warning level but still pass through addError, so they also set
            // success to false and count toward the stop check below.
            row.getWarningMsgs().forEach(msg -> addError(result, new OperateErrorInfo(msg, pk, ErrorLevel.Warning)));
        }
        // Any message added for this bill, a warning included, stops here. So the certificate
        // check runs only for a bill that passed every check above and only when onlyvalidate is
        // not "true".
        if (result.getAllErrorOrValidateInfo().size() > before || "true".equals(option.getVariableValue("onlyvalidate", "false"))) {
            return;
        }
        // The certificate service is called with argument 1; its map is read for the infoType and
        // message keys.
        Map<String, String> cert = IHrCertCommonAppService.getInstance().validate(1);
        // Only the FORBIDDEN notice type rejects the bill; any other infoType lets it through
        // without a message.
        if (HRCertNoticeTypeEnum.FORBIDDEN.getName().equals(cert.get("infoType"))) {
            addError(result, new OperateErrorInfo(cert.get("message"), pk));
        }
    }

    /**
     * All error and warning entries go through here, so every message also marks the whole
     * operation as failed.
     */
    private static void addError(OperationResult result, OperateErrorInfo info) {
        result.getAllErrorOrValidateInfo().add(info);
        result.setSuccess(false);
        // The result message keeps the text of the first entry added; later entries do not
        // overwrite it.
        if (result.getMessage() == null) {
            result.setMessage(info.getMessage());
        }
    }
}
