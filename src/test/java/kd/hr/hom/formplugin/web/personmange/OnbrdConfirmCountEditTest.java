/*
 * Tests the confirm count form. It shows the total, hides the close panel when someone can go on,
 * exports a CSV, and on confirm returns the total with the fitting ids before closing. The second
 * scenario has nobody who fits and lacks the permission.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdConfirmCountEditTest {
    @Test
    public void countsExportAndConfirmReturnFitIds() {
        String r = Scenarios.run("onbrdconfirmcountedit");
        assertTrue(r, r.contains("control allperson text=3\ncontrol flexpanel_needclose visible=false\n"));
        // The download path changes from run to run, so only the prefix and the file name ending
        // are checked.
        assertTrue(r, r.contains("client download file:") && r.contains("confirmcheck.csv\n"));
        // Of three people, ids 1001 and 1002 are returned as fitting.
        assertTrue(r, r.contains("return {allperson=3, fitIds=[1001, 1002]}\nclose hom_onbrdconfirmcount\n"));
    }

    @Test
    public void noFitPersonShowsClosePanelAndMissingPermissionBlocksConfirm() {
        String r = Scenarios.run("onbrdconfirmcountedit_noperm");
        assertTrue(r, r.contains("control flexpanel_candonext visible=false\ncontrol flexpanel_needclose visible=true\n"));
        // The error text is not pinned here; the next assert checks that nothing is returned.
        assertTrue(r, r.contains("> click btn_confirm\nmessage error: "));
        assertFalse(r, r.contains("return "));
    }
}
