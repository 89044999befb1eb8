/*
 * Application service that checks a proposed entry date of onboarding bills against the quit date
 * of the employee each bill belongs to: a person cannot re-enter on or before the day they left.
 */
package kd.hr.hom.business.application.service.onbrd;

import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.application.service.impl.onbrd.ValidEntryDateServiceImpl;

/**
 * @description: 入职日期校验服务
 */
public interface IValidEntryDateService {

    static IValidEntryDateService getInstance() {
        return new ValidEntryDateServiceImpl();
    }

    /**
     * @param onbrdBills  bills with b_effectivedate and bb_em_tid (whose quitdate is the last quit
     *                    date), and ba_em_name
     * @param prefixName  whether each message starts with the person's name
     * @return employee id (bb_em_tid.id) -> the message for the bills whose entry date is not after
     *         the quit date; bills that pass have no entry
     */
    Map<Long, Optional<String>> validEntryDateOfQuitDate(DynamicObject[] onbrdBills, boolean prefixName);

    /**
     * Checks the entry date of the bill open in the view against its employee's quit date, and shows
     * the message as a tip when the date is not after it.
     */
    void validEntryDateByPropertyChanged(IFormView view);
}
