/*
 * Checks the entry date of onboarding bills against the last quit date of their employee
 * (bb_em_tid.quitdate): the entry date must fall on a later day.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hom.business.application.service.onbrd.IValidEntryDateService;

/**
 * @description: 入职日期校验服务实现
 */
public class ValidEntryDateServiceImpl implements IValidEntryDateService {

    @Override
    public Map<Long, Optional<String>> validEntryDateOfQuitDate(DynamicObject[] onbrdBills, boolean prefixName) {
        // The map is keyed by the employee id (bb_em_tid.id), not the bill id, and only failing
        // bills get an entry. Two failing bills of the same employee keep only the later message.
        Map<Long, Optional<String>> result = new HashMap<>(onbrdBills.length);
        for (DynamicObject bill : onbrdBills) {
            Date quitDate = bill.getDate("bb_em_tid.quitdate");
            Date entryDate = bill.getDate("b_effectivedate");
            // A missing date skips the check. The entry date must fall on a later day than the
            // quit date, so a bill whose entry day equals the quit day fails.
            if (quitDate == null || entryDate == null || HRDateTimeUtils.dayAfter(entryDate, quitDate)) {
                continue;
            }
            // The message shows the quit date as yyyy-MM-dd; with prefixName it is preceded by the
            // person's name and a full-width colon.
            String message = String.format(ResManager.loadKDString("入职日期须晚于离职日期（%s）。",
                    "ValidEntryDateServiceImpl_0", "hr-hom-business"), HRDateTimeUtils.format(quitDate, "yyyy-MM-dd"));
            result.put(bill.getLong("bb_em_tid.id"),
                    Optional.of(prefixName ? bill.getString("ba_em_name") + "：" + message : message));
        }
        return result;
    }

    @Override
    public void validEntryDateByPropertyChanged(IFormView view) {
        // The bill being edited on the form is checked, and any failure is shown only as a tip
        // notification.
        DynamicObject bill = view.getModel().getDataEntity();
        validEntryDateOfQuitDate(new DynamicObject[]{bill}, false).values()
                .forEach(message -> message.ifPresent(view::showTipNotification));
    }
}
