/*
 * Reads onboarding bills (hom_onbrdinfo) through the HR entity service helper.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * @description: 入职单领域服务实现
 */
public class OnbrdBillDomainServiceImpl implements IOnbrdBillDomainService {

    /**
     * One helper for hom_onbrdinfo, shared by every method here.
     */
    private static final HRBaseServiceHelper ONBRD_HELPER = new HRBaseServiceHelper("hom_onbrdinfo");

    @Override
    public DynamicObject findOnbrdBill(String properties, QFilter[] filters) {
        return ONBRD_HELPER.queryOne(properties, filters);
    }

    @Override
    public boolean isCanOperate(Long onbrdId) {
        // Loads only enrollstatus by primary key; a bill that is not found gives false.
        DynamicObject bill = ONBRD_HELPER.queryOriginalOne("enrollstatus", onbrdId);
        if (bill == null) {
            return false;
        }
        String status = bill.getString("enrollstatus");
        // True for onboarded or broken-up bills, the same pair that isEnrolled and
        // generateViewForEnrollStatus test.
        return OnbrdStatusEnum.HAS_ONBRD.toString().equals(status) || OnbrdStatusEnum.BREAK_UP.toString().equals(status);
    }

    @Override
    public DynamicObject findOnbrdBillById(String properties, Long id) {
        return ONBRD_HELPER.queryOriginalOne(properties, id);
    }

    @Override
    public DynamicObject[] findOnbrdBills(String properties, QFilter[] filters) {
        return ONBRD_HELPER.query(properties, filters);
    }

    @Override
    public void saveOnbrdBillInfo(DynamicObject onbrdBill) {
        // Wraps the single bill in an array and takes the same update path as saveOnbrdBillInfos.
        ONBRD_HELPER.update(new DynamicObject[]{onbrdBill});
    }

    @Override
    public void saveOnbrdBillInfos(DynamicObject[] onbrdBills) {
        ONBRD_HELPER.update(onbrdBills);
    }

    @Override
    public boolean isEnrolled(Long onbrdId) {
        // A null id gives false without a query. Otherwise it delegates with a one-element array.
        return onbrdId != null && isEnrolled(new Object[]{onbrdId});
    }

    @Override
    public boolean isEnrolled(Object[] onbrdIds) {
        // True if at least one of the given bills is onboarded or broken up, not only when all of
        // them are.
        return ONBRD_HELPER.isExists(new QFilter("id", "in", onbrdIds).and("enrollstatus", "in",
                new String[]{OnbrdStatusEnum.HAS_ONBRD.toString(), OnbrdStatusEnum.BREAK_UP.toString()}));
    }

    @Override
    public int getCount(QFilter[] filters) {
        // Counts by loading the id of every matching bill and taking the array length.
        return ONBRD_HELPER.query("id", filters).length;
    }

    @Override
    public void setWaitCheckin(DynamicObject[] onbrdBills) {
        for (DynamicObject bill : onbrdBills) {
            // Only sets the status on the objects and saves nothing. Callers must save afterwards,
            // as reservationConfirm does with saveOnbrdBillInfos.
            bill.set("checkinstatus", CheckinStatusEnum.WAIT_CHECKIN.getValue());
        }
    }

    @Override
    public void generateViewForEnrollStatus(Long onbrdId, IFormView view, String[] keys) {
        DynamicObject bill = findOnbrdBillById("enrollstatus", onbrdId);
        if (bill == null) {
            return;
        }
        String status = bill.getString("enrollstatus");
        // Disables the given controls when the bill is onboarded or broken up. A bill not found,
        // or any other status, leaves the view unchanged.
        if (OnbrdStatusEnum.HAS_ONBRD.toString().equals(status) || OnbrdStatusEnum.BREAK_UP.toString().equals(status)) {
            view.setEnable(Boolean.FALSE, keys);
        }
    }

    @Override
    public java.util.Optional<String> validateCertNum(long billId, String certTypeId, String certNumber) {
        // A conflict is another bill with a different id, the same certificate type and number,
        // and a status of waiting to start or waiting to onboard.
        QFilter filter = new QFilter("certificatetype.id", "=", certTypeId).and("certificatenumber", "=", certNumber)
                .and("enrollstatus", "in", new String[]{OnbrdStatusEnum.WAIT_START.getValue(), OnbrdStatusEnum.WAIT_ONBRD.getValue()})
                .and("id", "!=", billId);
        DynamicObject other = findOnbrdBill("id,billno", new QFilter[]{filter});
        // Empty when there is no conflict; otherwise the message names the conflicting bill's
        // number.
        return other == null ? java.util.Optional.empty() : java.util.Optional.of(String.format(
                kd.bos.dataentity.resource.ResManager.loadKDString("该证件号码已存在在途入职单（单据编号：%s）。",
                        "OnbrdBillDomainServiceImpl_0", "hr-hom-business"), other.getString("billno")));
    }

    @Override
    public DynamicObject[] queryOriginalArray(String properties, QFilter[] filters) {
        return findOnbrdBills(properties, filters);
    }

    @Override
    public kd.hr.hom.common.entity.DataDiv<Object> validateImportCadreInfo(boolean isCadre, com.alibaba.fastjson.JSONObject cadreType,
            String appDispatchNum) {
        kd.hr.hom.common.entity.DataDiv<Object> result = new kd.hr.hom.common.entity.DataDiv<>();
        // A dispatch number of only whitespace counts as missing.
        boolean hasDispatchNum = appDispatchNum != null && !appDispatchNum.trim().isEmpty();
        // A cadre needs both the type and the dispatch number, and each one missing adds its own
        // message. A non-cadre gets a single message if either is filled. For example, a cadre
        // with neither gets two messages.
        if (isCadre && cadreType == null) {
            result.getErrMsgs().add(kd.bos.dataentity.resource.ResManager.loadKDString("干部类型不能为空;", "OnbrdBillDomainServiceImpl_1", "hr-hom-business"));
        }
        if (isCadre && !hasDispatchNum) {
            result.getErrMsgs().add(kd.bos.dataentity.resource.ResManager.loadKDString("任免文号不能为空;", "OnbrdBillDomainServiceImpl_2", "hr-hom-business"));
        }
        if (!isCadre && (cadreType != null || hasDispatchNum)) {
            result.getErrMsgs().add(kd.bos.dataentity.resource.ResManager.loadKDString("非干部不能填写干部类型和任免文号;", "OnbrdBillDomainServiceImpl_3", "hr-hom-business"));
        }
        return result;
    }

    @Override
    public DynamicObject[] loadOnbrdBills(QFilter[] filters) {
        // Loads full objects by filter, unlike the field-limited queries above.
        return ONBRD_HELPER.loadDynamicObjectArray(filters);
    }
}
