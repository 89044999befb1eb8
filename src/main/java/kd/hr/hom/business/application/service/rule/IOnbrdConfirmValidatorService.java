/*
 * Checks behind onboarding confirmation (check-in confirm) of onboarding bills.
 */
package kd.hr.hom.business.application.service.rule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.application.service.impl.rule.OnbrdConfirmValidatorService;

/**
 * @description: 确认入职校验服务
 */
public interface IOnbrdConfirmValidatorService {

    static IOnbrdConfirmValidatorService getInstance() {
        return new OnbrdConfirmValidatorService();
    }

    /**
     * 许可证书校验：本次确认的人数是否在许可之内；不在时在 view 上提示
     *
     * @return whether the operation may go on
     */
    boolean checkCertCountForOnbrdConfirm(IFormView view, int count, String operateKey);

    /**
     * @return 入职单不能确认入职的原因（多条以换行分隔），可以确认时为空串
     */
    String checkOnbrdBillInfo(DynamicObject onbrdBill);

    /**
     * @return 确认入职校验要读的入职单（按 id），找不到的不返回
     */
    DynamicObject[] getOnbrdBillForCheckValid(java.util.Collection<Long> onbrdBillIds);

    /**
     * 把确认页面上填写的入职生效日期和工号带到要校验的入职单上（页面上为空的不带）
     */
    void takeConfirmPageInfoToTargetObject(DynamicObject pageInfo, DynamicObject onbrdBill);

    /**
     * @return bill id -> the reason its basic check fails (audited, basic data, validity); bills that pass are left out
     */
    java.util.Map<Long, String> batchCheckIfInvalid(DynamicObject[] onbrdBills);

    /**
     * @return bill id -> whether its organisation allows an effective date after today
     */
    java.util.Map<Long, Boolean> getFutureEffectConfigMap(DynamicObject[] onbrdBills);

    /**
     * {@link #checkOnbrdBillInfo(DynamicObject)} with the batch results of
     * {@link #batchCheckIfInvalid(DynamicObject[])} and {@link #getFutureEffectConfigMap(DynamicObject[])}
     */
    String checkOnbrdBillInfo(DynamicObject onbrdBill, java.util.Map<Long, String> invalidResultMap,
        java.util.Map<Long, Boolean> futureEffectConfigMap);

    /**
     * @param field 组织类字段（ba_po_adminorg、ba_po_job）
     * @return bill id -> whether the referenced record is out of effect on the bill's effective date
     *         (its bsed later or its bsled earlier); bills without the field or the date are left out
     */
    java.util.Map<Long, Boolean> batchCheckIfInvalidByBeffectivedate(DynamicObject[] onbrdBills, String field);
}
