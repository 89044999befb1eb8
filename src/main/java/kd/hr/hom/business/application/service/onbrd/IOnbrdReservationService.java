/*
 * Application service for a new hire's own onboarding reservation: booking an expected entry date
 * and check-in place, which then waits for HR to confirm, and cancelling it.
 */
package kd.hr.hom.business.application.service.onbrd;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdReservationServiceImpl;

/**
 * @description: 入职预约服务
 */
public interface IOnbrdReservationService {

    static IOnbrdReservationService getInstance() {
        return new OnbrdReservationServiceImpl();
    }

    /**
     * Records the expected entry date and place on the bill and sets it waiting for HR's
     * confirmation.
     *
     * @return whether the reservation was saved; when not, the view shows why
     */
    boolean doReservation(IFormView view, Long onbrdId, Date preEffectDate, DynamicObject preOnbrdCity);

    /**
     * Clears the expected entry date and place and sets the bill back to waiting for a reservation.
     *
     * @return whether the reservation was cancelled; when not, the view shows why
     */
    boolean cancelReservation(IFormView view, Long onbrdId);

    /**
     * @return whether the current user is still a handler of the bill's reservation task
     *         (preins.handlers); a bill whose task names no handlers passes
     */
    boolean validHandlers(Long onbrdId);
}
