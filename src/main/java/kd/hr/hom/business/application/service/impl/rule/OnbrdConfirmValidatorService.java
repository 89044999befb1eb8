/*
 * Checks whether an onboarding bill may be confirmed (checked in): it must be audited, hold the
 * person's basic data, and, when asked, still be within its validity date. The first failed rule
 * gives the message.
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.service.hbp.IHrCertCommonAppService;
import kd.hr.hom.business.application.service.rule.IOnbrdConfirmValidatorService;

/**
 * @description: 确认入职校验服务
 */
public class OnbrdConfirmValidatorService implements IOnbrdConfirmValidatorService {

    private static final Log LOG = LogFactory.getLog(OnbrdConfirmValidatorService.class);

    /**
     * 已审核
     */
    private static final String BILLSTATUS_AUDITED = "C";

    /**
     * Basic data an onboarding bill must hold before it is confirmed, with the names shown to the
     * user in the current user's language.
     */
    private static Map<String, String> loadRequiredFields() {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("ba_em_name", ResManager.loadKDString("姓名", "OnbrdConfirmValidatorService_0", "hr-hom-business"));
        fields.put("certificatetype", ResManager.loadKDString("证件类型", "OnbrdConfirmValidatorService_1", "hr-hom-business"));
        fields.put("certificatenumber", ResManager.loadKDString("证件号码", "OnbrdConfirmValidatorService_2", "hr-hom-business"));
        fields.put("phone", ResManager.loadKDString("手机号码", "OnbrdConfirmValidatorService_3", "hr-hom-business"));
        fields.put("ba_po_adminorg", ResManager.loadKDString("行政组织", "OnbrdConfirmValidatorService_4", "hr-hom-business"));
        fields.put("ba_po_position", ResManager.loadKDString("岗位", "OnbrdConfirmValidatorService_5", "hr-hom-business"));
        return fields;
    }

    /**
     * @param onbrdBill     the bill with billstatus, validuntil and the required fields loaded
     * @param operateKey    the operation being checked, for the log
     * @param checkValidity whether a validity date already past fails the check
     * @return the reason the bill may not be confirmed, or empty when it may
     */
    public Optional<String> baseCheckIfIsEligible(DynamicObject onbrdBill, String operateKey, boolean checkValidity) {
        if (!HRStringUtils.equals(BILLSTATUS_AUDITED, onbrdBill.getString("billstatus"))) {
            return Optional.of(ResManager.loadKDString("入职单未审核，不能确认入职。", "OnbrdConfirmValidatorService_6", "hr-hom-business"));
        }
        List<String> missing = new ArrayList<>();
        loadRequiredFields().forEach((field, name) -> {
            if (HRObjectUtils.isEmpty(onbrdBill.get(field))) {
                missing.add(name);
            }
        });
        if (!missing.isEmpty()) {
            LOG.info("baseCheckIfIsEligible {} missing {}", operateKey, missing);
            return Optional.of(String.format(ResManager.loadKDString("以下信息未填写：%s。", "OnbrdConfirmValidatorService_7", "hr-hom-business"),
                    String.join("、", missing)));
        }
        Date validUntil = onbrdBill.getDate("validuntil");
        if (checkValidity && validUntil != null && HRDateTimeUtils.dayAfter(new Date(), validUntil)) {
            return Optional.of(ResManager.loadKDString("入职单已过有效期，不能确认入职。", "OnbrdConfirmValidatorService_8", "hr-hom-business"));
        }
        return Optional.empty();
    }

    /**
     * Runs the licence-certificate check for the persons about to be confirmed. A forbidden result
     * shows the certificate notice and fails; a result asking for a message shows the notice and
     * passes.
     *
     * @param view       the view that shows the notice
     * @param count      the number of persons
     * @param operateKey the operation being checked, for the log
     * @return whether the operation may go on
     */
    @Override
    public boolean checkCertCountForOnbrdConfirm(IFormView view, int count, String operateKey) {
        Map<String, String> result = IHrCertCommonAppService.getInstance().validate(count);
        String infoType = result.get("infoType");
        LOG.info("checkCertCountForOnbrdConfirm {} count {} infoType {}", operateKey, count, infoType);
        if (HRStringUtils.equals(HRCertNoticeTypeEnum.FORBIDDEN.getName(), infoType)) {
            view.showForm(HRCertCommonHelper.getFormShowParameter(infoType, null, result.get("message")));
            return false;
        }
        if (HRStringUtils.equals(Boolean.TRUE.toString(), result.get("showMessage"))) {
            view.showForm(HRCertCommonHelper.getFormShowParameter(infoType, null, result.get("message")));
        }
        return true;
    }

    /**
     * The reasons a bill may not be confirmed: the base check (audited, basic data, validity), then an
     * effective date after today where the bill's organisation does not allow future onboarding.
     */
    @Override
    public String checkOnbrdBillInfo(DynamicObject onbrdBill) {
        DynamicObject[] bills = new DynamicObject[]{onbrdBill};
        return checkOnbrdBillInfo(onbrdBill, batchCheckIfInvalid(bills), getFutureEffectConfigMap(bills));
    }

    @Override
    public Map<Long, String> batchCheckIfInvalid(DynamicObject[] onbrdBills) {
        Map<Long, String> invalid = new LinkedHashMap<>();
        for (DynamicObject bill : onbrdBills) {
            baseCheckIfIsEligible(bill, "confirm", true).ifPresent(reason -> invalid.put(bill.getLong("id"), reason));
        }
        return invalid;
    }

    @Override
    public Map<Long, Boolean> getFutureEffectConfigMap(DynamicObject[] onbrdBills) {
        Map<Long, Boolean> config = new LinkedHashMap<>();
        for (DynamicObject bill : onbrdBills) {
            long orgId = bill.getLong("org");
            config.put(bill.getLong("id"), orgId != 0L && IHomToCvpAppService.getInstance().enableFutureEffect(orgId));
        }
        return config;
    }

    /**
     * The reasons a bill may not be confirmed: its basic check, then an effective date after today
     * where the bill's organisation does not allow future onboarding.
     */
    @Override
    public String checkOnbrdBillInfo(DynamicObject onbrdBill, Map<Long, String> invalidResultMap,
            Map<Long, Boolean> futureEffectConfigMap) {
        List<String> reasons = new ArrayList<>();
        long id = onbrdBill.getLong("id");
        if (invalidResultMap.get(id) != null) {
            reasons.add(invalidResultMap.get(id));
        }
        Date effectDate = onbrdBill.getDate("b_effectivedate");
        if (effectDate != null && HRDateTimeUtils.dayAfter(HRDateTimeUtils.truncateDate(effectDate), HRDateTimeUtils.truncateDate(new Date()))
                && !Boolean.TRUE.equals(futureEffectConfigMap.get(id))) {
            reasons.add(ResManager.loadKDString("入职生效日期晚于今天，所属组织不允许未来日期入职。", "OnbrdConfirmValidatorService_9", "hr-hom-business"));
        }
        return String.join("\n", reasons);
    }

    @Override
    public Map<Long, Boolean> batchCheckIfInvalidByBeffectivedate(DynamicObject[] onbrdBills, String field) {
        Map<Long, Boolean> invalid = new LinkedHashMap<>();
        for (DynamicObject bill : onbrdBills) {
            DynamicObject ref = bill.getDynamicObject(field);
            Date effectDate = bill.getDate("b_effectivedate");
            if (ref == null || effectDate == null) {
                continue;
            }
            Date start = ref.getDate("bsed");
            Date end = ref.getDate("bsled");
            invalid.put(bill.getLong("id"), start != null && HRDateTimeUtils.dayBefore(effectDate, start)
                    || end != null && HRDateTimeUtils.dayAfter(effectDate, end));
        }
        return invalid;
    }

    @Override
    public DynamicObject[] getOnbrdBillForCheckValid(java.util.Collection<Long> onbrdBillIds) {
        return kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService.getInstance().findOnbrdBills(
            "id,billno,billstatus,validuntil,b_effectivedate,ba_em_empnumber,org," + String.join(",", loadRequiredFields().keySet()),
            new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("id", "in", onbrdBillIds)});
    }

    @Override
    public void takeConfirmPageInfoToTargetObject(DynamicObject pageInfo, DynamicObject onbrdBill) {
        for (String field : new String[]{"b_effectivedate", "ba_em_empnumber"}) {
            if (!HRObjectUtils.isEmpty(pageInfo.get(field))) {
                onbrdBill.set(field, pageInfo.get(field));
            }
        }
    }
}
