/*
 * Check-in of onboarding bills (hom_onbrdinfo): resets the reservation of persons who did not
 * check in.
 */
package kd.hr.hom.business.domain.service.impl.checkin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.checkin.IOnbrdCheckinDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * @description: 入职报到领域服务实现
 */
public class OnbrdCheckinDomainServiceImpl implements IOnbrdCheckinDomainService {

    /**
     * For every bill the filter matches, clears the reserved entry date and city, sets it back to
     * waiting for reservation and counts one more missed check-in (e.g. nocheckintimes 2 becomes
     * 3), then saves all the bills together.
     */
    @Override
    public void overdueCheckin(QFilter filter) {
        IOnbrdBillDomainService service = IOnbrdBillDomainService.getInstance();
        DynamicObject[] bills = service.findOnbrdBills("id,preeneffectdate,preenonbrdtcity,preenrollstatus,nocheckintimes",
                new QFilter[]{filter});
        for (DynamicObject bill : bills) {
            bill.set("preeneffectdate", null);
            bill.set("preenonbrdtcity", null);
            bill.set("preenrollstatus", PreEnrollStatusEnum.WAIT_RESERVATION.getValue());
            bill.set("nocheckintimes", bill.getInt("nocheckintimes") + 1);
        }
        service.saveOnbrdBillInfos(bills);
    }
}
