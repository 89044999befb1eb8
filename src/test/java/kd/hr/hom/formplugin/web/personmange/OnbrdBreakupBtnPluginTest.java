/*
 * Checks the breakup button in two scenarios. With a lock, the bill is locked before breakup opens
 * the dialog with the selected id; on the dialog's close callback the form shows success,
 * refreshes, notifies the list and closes. In the shared service centre case the same callback
 * returns a success map instead of the message.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdBreakupBtnPluginTest {
    @Test
    public void lockedBillOpensBreakupAndConfirmTellsParentAndCloses() {
        String r = Scenarios.run("onbrdbreakupbtn");
        // The lock operation comes before breakup, and the dialog receives the single bill id as a
        // list.
        assertTrue(r, r.contains("operation donothing_lock ok\n> operation breakup\noperation breakup ok\nform hom_onbrdbreakup Modal {breakup_onbrd_person_ids=[1001]}\n"));
        assertTrue(r, r.contains("> closedCallBack hom_onbrdbreakup\n> closedCallBack hom_onbrdbreakup\nmessage success: 终止入职成功\n"
                + "operation refresh ok\nsend hom_onbrdbilllist\nclose hom_persononbrdhandlebody\n"));
    }

    @Test
    public void withoutLockNoDialogAndSharedServiceCentreGetsDataBack() {
        String r = Scenarios.run("onbrdbreakupbtn_hstc");
        assertTrue(r, r.contains("operation breakup ok\n> closedCallBack"));
        // Two close callbacks appear, and the returned map follows only the second, before the
        // handling page closes.
        assertTrue(r, r.contains("> closedCallBack hom_onbrdbreakup\n> closedCallBack hom_onbrdbreakup\nreturn {msg=终止入职成功, isSuccess=true}\nclose hom_persononbrdhandlebody\n"));
    }
}
