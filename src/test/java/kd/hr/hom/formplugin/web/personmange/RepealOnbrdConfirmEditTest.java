/*
 * Checks the withdrawal form. The reason picker is filtered by type, and confirm locks the bill,
 * rolls it back through the service, saves the withdrawal fields with status 2, releases the lock,
 * reports success, refreshes, notifies the list and closes. If another user holds the lock, a tip
 * stops it before any rollback.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class RepealOnbrdConfirmEditTest {
    @Test
    public void confirmLocksRollsBackWithdrawsAndReleases() {
        String r = Scenarios.run("repealonbrdconfirmedit");
        // Reasons are filtered on breakuptype 11, which offers 21 and 22.
        assertTrue(r, r.contains("f7 repealreason filters [breakuptype = 11]\nf7 repealreason offers hom_breakupreason [21, 22]\n"));
        // The bill id is passed as an option before the lock record is saved.
        assertTrue(r, r.contains("option confirm {onbrdBillId=1001}\noperation confirm ok\nstore save hom_datamutex "));
        // The rollback comes before the bill save, and the lock is deleted after both.
        assertTrue(r, r.contains("service rollback hom_onbrdbilltpl [1001] ok\n"
                + "store save hom_onbrdinfo 1001 {enrollstatus=2, repealtype=11, repealreason=21, repealremarks=Entered twice}\nstore delete hom_datamutex "));
        // After success, the list refreshes, the waiting-list page is notified and the form
        // closes.
        assertTrue(r, r.contains("message success: 操作成功\noperation refresh ok\nsend hom_personhasonbrd\nclose hom_repealonbrdconfirm\n"));
    }

    @Test
    public void recordLockedByAnotherUserStopsWithdrawal() {
        String r = Scenarios.run("repealonbrdconfirmedit_locked");
        assertTrue(r, r.contains("message tip: Ann正在被其他操作处理，暂不能入职撤回，请稍后再试。\n= model"));
        assertFalse(r, r.contains("service rollback"));
    }
}
