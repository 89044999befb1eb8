/*
 * Runs the collect task twice: the first run texts each submitted collect of an open bill and
 * marks it sendtext=1, and the second run sends nothing, so no collect is texted twice. Number
 * 13800000003 is never texted.
 */
package kd.hr.hom.formplugin.web.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class CollectManageTaskTest {
    @Test
    public void noticesOnlyUntextedSubmittedCollectsOfOpenBillsOnce() {
        String r = Scenarios.run("collectmanagetask");
        assertTrue(r, r.contains("> method execute\nsms 13800000001: 您提交的入职资料已收到，请于2026-12-20按时报到。\n"
                + "sms 13800000002: 您提交的入职资料已收到，请于2026-12-21按时报到。\n"
                + "store save hom_collect 11 {sendtext=1}\nstore save hom_collect 12 {sendtext=1}\n> method execute\n= model"));
        assertFalse(r, r.contains("13800000003"));
    }
}
