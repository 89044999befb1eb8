/*
 * Domain service of the check-in of onboarding bills.
 */
package kd.hr.hom.business.domain.service.checkin;

import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.impl.checkin.OnbrdCheckinDomainServiceImpl;

/**
 * @description: 入职报到领域服务
 */
public interface IOnbrdCheckinDomainService {

    static IOnbrdCheckinDomainService getInstance() {
        return new OnbrdCheckinDomainServiceImpl();
    }

    /**
     * Confirms that the persons of the onboarding bills did not check in: their reservation (date
     * and city) is cleared, the reservation status goes back to waiting for a reservation, and the
     * count of missed check-ins (nocheckintimes) goes up by one.
     *
     * @param filter the onboarding bills (hom_onbrdinfo)
     */
    void overdueCheckin(QFilter filter);
}
