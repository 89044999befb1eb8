package kd.hr.hom.business.application.service.impl.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Calendar;
import java.util.Optional;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class OnbrdConfirmValidatorServiceTest {
    private static DynamicObject bill(String billStatus, int validDays) {
        DynamicObject bill = new DynamicObject(new DynamicObjectType("hom_onbrdinfo"));
        bill.set("billstatus", billStatus);
        for (String field : new String[]{"ba_em_name", "certificatetype", "certificatenumber", "phone", "ba_po_adminorg", "ba_po_position"}) {
            bill.set(field, "x");
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, validDays);
        bill.set("validuntil", day.getTime());
        return bill;
    }

    @Test
    public void eligibilityNeedsAuditAndValidity() {
        OnbrdConfirmValidatorService service = new OnbrdConfirmValidatorService();
        assertFalse(service.baseCheckIfIsEligible(bill("C", 0), "checkin", true).isPresent());
        assertEquals(Optional.of("入职单未审核，不能确认入职。"), service.baseCheckIfIsEligible(bill("B", 5), "checkin", true));
        assertEquals(Optional.of("入职单已过有效期，不能确认入职。"), service.baseCheckIfIsEligible(bill("C", -1), "checkin", true));
        assertFalse(service.baseCheckIfIsEligible(bill("C", -1), "checkin", false).isPresent());
    }
}
