/*
 * Runs the mobile activity-handling scenarios and checks exact fragments of each text log, with
 * the log itself as the failure message. An open task fills the person card labels, shows a status
 * tag and a caption that joins task and person name, and deletes its hom_datamutex record when it
 * closes after consent. A completed or locked task hides labels and the toolbar, switches to VIEW
 * and never writes to the store. A missing record ends in an error message.
 */
package kd.hr.hom.formplugin.web.activity.mob;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class HandleDetailMobPluginTest {
    @Test
    public void mobileHandleFillsCardLocksAndReleasesOnClose() {
        String r = Scenarios.run("handledetailmob");
        assertTrue(r, r.contains("control name_lab text=Ann\ncontrol empnumber_lab text=C001\ncontrol company_lab text=ACME\n"
                + "control adminorg_lab text=Sales\ncontrol pos_lab text=Clerk\n"));
        assertTrue(r, r.contains("\"name\":\"处理中\",\"fc\":\"#FF991C\""));
        assertTrue(r, r.contains("caption Prepare laptop-Ann\n"));
        // Consent, lock deletion and close sit in one substring, so their order is checked as
        // well: the lock record goes before the form closes.
        assertTrue(r, r.contains("operation consent ok\nstore delete hom_datamutex 1000001\nclose hom_mobactivehandle\n"));
    }

    @Test
    public void mobileHandleCompletedOrLockedIsViewOnlyAndMissingRecordIsReported() {
        String r = Scenarios.run("handledetailmob_done");
        assertTrue(r, r.contains("control pos_lab visible=false\ncontrol shulab visible=false\nstatus VIEW\ncontrol mtoolbarap visible=false\n"));
        assertTrue(r, r.contains("\"name\":\"已完成\",\"fc\":\"#1BA854\""));
        assertTrue(r, r.contains("value remarks = Handed over\n"));
        assertFalse(r, r.contains("store"));
        String missing = Scenarios.run("handledetailmob_missing");
        assertTrue(missing, missing.contains("message error: 数据库中找不到对应记录。\n"));
    }
}
