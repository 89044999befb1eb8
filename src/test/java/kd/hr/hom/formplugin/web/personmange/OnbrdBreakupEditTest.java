/*
 * Exercises the breakup edit form. The tip label counts the selected people, the reason picker is
 * filtered by type, and confirm saves only bills still in progress, then opens the failure
 * summary, returns the op key, refreshes, notifies the list and closes. A second scenario clears
 * the type and confirms with nothing filled in.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdBreakupEditTest {
    @Test
    public void confirmEndsBillsStillInProgressAndReportsToTheList() {
        String r = Scenarios.run("onbrdbreakupedit");
        // With two bills selected, the tip names a count of 2.
        assertTrue(r, r.contains("control label_tips text=终止入职后，所选入职人员（2人）"));
        // The reason picker filters on breakuptype 11 and leaves out id 21, so only 22 is offered.
        assertTrue(r, r.contains("f7 breakupreason filters [breakuptype = 11, id != 21]\nf7 breakupreason offers hom_breakupreason [22]\n"));
        // Bill 1001 is saved with enrollstatus 4 and the chosen type, reason and date.
        assertTrue(r, r.contains("option confirm {breakUpOnbrdBillIds=[1001,1002]}\nstore save hom_onbrdinfo 1001 {enrollstatus=4, breakuptype=11, breakupreason=21, breakupdate="));
        assertFalse(r, r.contains("store save hom_onbrdinfo 1002"));
        // one of two bills was already onboarded, so the operation's result is not "true"
        assertTrue(r, r.contains("form hom_result_fail Modal {failperson=2, failoperation=终止入职}\nreturn {breakup_opkey=btn_confirm}\noperation refresh ok\nsend hom_onbrdbilllist\nclose hom_onbrdbreakup\n"));
    }

    @Test
    public void clearingTypeLocksReasonAndConfirmWithoutTypeFails() {
        String r = Scenarios.run("onbrdbreakupedit_notype");
        // In this scenario the tip label is never written.
        assertFalse(r, r.contains("label_tips"));
        // Clearing the type also clears the reason and then disables the reason field, in that
        // order.
        assertTrue(r, r.contains("value breakuptype = null\nvalue breakupreason = null\ncontrol breakupreason enable=false\n"));
        // Confirm fails with a prompt to fill in both type and reason.
        assertTrue(r, r.contains("operation confirm failed: 请填写终止类型和终止原因。\n= model"));
    }
}
