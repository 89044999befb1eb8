/*
 * Confirms and cancels the reservations of onboarding bills that wait for HR's confirmation. A
 * confirmed reservation becomes the bill's entry date and city, the bill waits for check-in and
 * the appointment task is completed; a cancelled one is cleared and the bill waits for a new
 * reservation.
 */
package kd.hr.hom.business.domain.service.impl.reservation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * @description: 预约入职确认服务
 */
public final class ReservationService {

    private static final String FIELDS = "id,preenrollstatus,preeneffectdate,preenonbrdtcity,b_effectivedate,onbrdtcity,checkinstatus";

    private ReservationService() {
    }

    /**
     * 确认预约：预约日期、地点成为入职日期、入职地点，状态改为已预约、待报到，并完成入职预约任务
     */
    public static void reservationConfirm(List<Long> onbrdIds) {
        IOnbrdBillDomainService service = IOnbrdBillDomainService.getInstance();
        DynamicObject[] bills = service.findOnbrdBills(FIELDS, new QFilter[]{new QFilter("id", "in", onbrdIds)});
        for (DynamicObject bill : bills) {
            bill.set("b_effectivedate", bill.get("preeneffectdate"));
            bill.set("onbrdtcity", bill.get("preenonbrdtcity"));
            bill.set("preenrollstatus", PreEnrollStatusEnum.HAS_RESERVATION.getValue());
        }
        service.setWaitCheckin(bills);
        service.saveOnbrdBillInfos(bills);
        IActivityDomainService.getInstance().batchConsentTask(onbrdIds, ActivityNumberEnum.APPOINTMENT);
    }

    /**
     * 取消预约：清空预约入职日期和入职地点，状态改为待预约
     */
    public static void reservationCancel(List<Long> onbrdIds) {
        IOnbrdBillDomainService service = IOnbrdBillDomainService.getInstance();
        DynamicObject[] bills = service.findOnbrdBills(FIELDS, new QFilter[]{new QFilter("id", "in", onbrdIds)});
        for (DynamicObject bill : bills) {
            bill.set("preeneffectdate", null);
            bill.set("preenonbrdtcity", null);
            bill.set("preenrollstatus", PreEnrollStatusEnum.WAIT_RESERVATION.getValue());
        }
        service.saveOnbrdBillInfos(bills);
    }
}
