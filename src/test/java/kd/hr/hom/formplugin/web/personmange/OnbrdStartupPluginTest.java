/*
 * Checks starting onboarding from the waiting-to-start list. A confirm dialog opens for the
 * selected bills, and its close callback starts only bills that are waiting to start, reports the
 * others and refreshes. A save variant passes issave true, and with nothing selected an error is
 * shown and an empty close does nothing.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdStartupPluginTest {
    @Test
    public void startupConfirmsThenStartsOnlyBillsWaitingToStart() {
        String r = Scenarios.run("onbrdstartup");
        // Both selected ids go to the dialog with issave false.
        assertTrue(r, r.contains("form hom_onbrdstartupconfirm Modal {onbrdids=[1001, 1002], issave=false}\n"));
        // Starting a bill writes enrollstatus 2 and a start time.
        assertTrue(r, r.contains("> closedCallBack startupClose\nstore save hom_onbrdinfo 1001 {enrollstatus=2, starttime="));
        // A bill that is not waiting to start is reported, then the list refreshes.
        assertTrue(r, r.contains("message error: Bob不是待发起状态，不能启动入职。\nrefresh hom_personwaitstart\n"));
        // The startupflow option issave=true reaches the dialog as issave true.
        assertTrue(r, r.contains("option startupflow {issave=true}\noperation startupflow ok\nform hom_onbrdstartupconfirm Modal {onbrdids=[1001, 1002], issave=true}\n"));
        // Yes forwards only the first selected bill, which has started by now
        assertTrue(r, r.contains("> confirmCallBack startupClose\nmessage error: Ann不是待发起状态，不能启动入职。\n"));
        // The custom delete also refreshes the list.
        assertTrue(r, r.contains("operation delete_custom ok\nrefresh hom_personwaitstart\n"));
    }

    @Test
    public void noSelectionShowsErrorAndEmptyCloseDoesNothing() {
        String r = Scenarios.run("onbrdstartup_none");
        assertTrue(r, r.contains("message error: 请选择需要启动入职流程的人员。\n> closedCallBack startupClose\n= model"));
    }
}
