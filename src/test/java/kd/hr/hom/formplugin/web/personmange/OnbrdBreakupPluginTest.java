/*
 * Checks the list's breakup action: the selected bills go to the breakup dialog and the list
 * refreshes after the dialog closes. A bill that is already onboarded or ended blocks the dialog
 * with a tip naming the person.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdBreakupPluginTest {
    @Test
    public void breakupOpensDialogForSelectionAndRefreshesOnlyWhenItReturnsData() {
        String r = Scenarios.run("onbrdbreakup");
        // Both selected ids are passed to the dialog in selection order.
        assertTrue(r, r.contains("form hom_onbrdbreakup Modal {breakup_onbrd_person_ids=[1001, 1002]}\n"));
        // The refresh follows the second of two close callbacks, the one that brings data back.
        assertTrue(r, r.contains("> closedCallBack hom_onbrdbreakup\n> closedCallBack hom_onbrdbreakup\nrefresh hom_personwaitonbrd\n"));
    }

    @Test
    public void endedBillBlocksTheDialog() {
        String r = Scenarios.run("onbrdbreakup_ended");
        assertTrue(r, r.contains("message tip: Cy已入职或已终止入职，不能终止入职。"));
        assertFalse(r, r.contains("form hom_onbrdbreakup"));
    }
}
