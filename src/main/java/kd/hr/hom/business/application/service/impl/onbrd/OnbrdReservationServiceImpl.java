/*
 * Saves and cancels a new hire's reservation on the onboarding bill (hom_onbrdinfo fields
 * preeneffectdate, preenonbrdtcity and preenrollstatus). A bill already checked in keeps its
 * reservation.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.onbrd.IOnbrdReservationService;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;
import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;

/**
 * @description: 入职预约服务实现
 */
public class OnbrdReservationServiceImpl implements IOnbrdReservationService {

    /**
     * One static helper on hom_onbrdinfo is shared by every method, both for reading bills and for
     * writing them back.
     */
    private static final HRBaseServiceHelper ONBRD_HELPER = new HRBaseServiceHelper("hom_onbrdinfo");

    @Override
    public boolean doReservation(IFormView view, Long onbrdId, Date preEffectDate, DynamicObject preOnbrdCity) {
        // Null means the bill is missing or already checked in, and the user has already seen the
        // error; the method then returns false and writes nothing.
        DynamicObject onbrdBill = findChangeableBill(view, onbrdId);
        if (onbrdBill == null) {
            return false;
        }
        onbrdBill.set("preeneffectdate", preEffectDate);
        onbrdBill.set("preenonbrdtcity", preOnbrdCity);
        // A new reservation always resets the status to waiting for confirmation, even when the
        // bill already had one.
        onbrdBill.set("preenrollstatus", PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION.getValue());
        // The object written back is the one loaded with only the fields selected in
        // findChangeableBill.
        ONBRD_HELPER.update(new DynamicObject[]{onbrdBill});
        return true;
    }

    @Override
    public boolean cancelReservation(IFormView view, Long onbrdId) {
        DynamicObject onbrdBill = findChangeableBill(view, onbrdId);
        if (onbrdBill == null) {
            return false;
        }
        // Cancelling clears both reserved values and returns the status to waiting for
        // reservation.
        onbrdBill.set("preeneffectdate", null);
        onbrdBill.set("preenonbrdtcity", null);
        onbrdBill.set("preenrollstatus", PreEnrollStatusEnum.WAIT_RESERVATION.getValue());
        ONBRD_HELPER.update(new DynamicObject[]{onbrdBill});
        return true;
    }

    /**
     * @return the bill, or null (with an error shown) when it is missing or already checked in
     */
    private DynamicObject findChangeableBill(IFormView view, Long onbrdId) {
        DynamicObject onbrdBill = ONBRD_HELPER.queryOriginalOne("id,preeneffectdate,preenonbrdtcity,preenrollstatus,checkinstatus", onbrdId);
        if (onbrdBill == null) {
            view.showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。", "OnbrdReservationServiceImpl_0", "hr-hom-business"));
            return null;
        }
        // The stored status is compared as a string with the value of HAS_CHECKIN.
        if (HRStringUtils.equals(CheckinStatusEnum.HAS_CHECKIN.getValue(), onbrdBill.getString("checkinstatus"))) {
            view.showErrorNotification(ResManager.loadKDString("已报到，不能修改预约。", "OnbrdReservationServiceImpl_1", "hr-hom-business"));
            return null;
        }
        return onbrdBill;
    }

    @Override
    public boolean validHandlers(Long onbrdId) {
        // The answer is true when the bill, its preins or the handlers on preins is missing or
        // empty. Otherwise it is true only when the current user is one of the handlers.
        DynamicObject onbrdBill = ONBRD_HELPER.queryOriginalOne("id,preins", onbrdId);
        DynamicObject preIns = onbrdBill == null ? null : onbrdBill.getDynamicObject("preins");
        if (preIns == null || preIns.getDynamicObjectCollection("handlers").isEmpty()) {
            return true;
        }
        // A bill exists for this filter only when its id matches and the current user's id appears
        // among the preins handlers.
        return ONBRD_HELPER.isExists(new QFilter("id", "=", onbrdId).and("preins.handlers.fbasedataid", "=",
                RequestContext.get().getCurrUserId()));
    }
}
