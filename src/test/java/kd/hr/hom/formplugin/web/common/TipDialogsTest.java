/*
 * Checks the forbid, risk and re-entry tip dialogs and the tip-closing panels by their logs. The
 * checks cover how tips are numbered and joined, which outer forms close and are sent an update on
 * cancel or close, and what ignore or confirm returns to the caller.
 */
package kd.hr.hom.formplugin.web.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class TipDialogsTest {
    @Test
    public void forbidTipsNumberCachedTipsAndCancelClosesTheListAboveTheBill() {
        String r = Scenarios.run("forbidtips");
        // Several tips are numbered 1、, 2、 and each ends in two escaped newlines. A single tip is
        // not numbered, and no tips give an empty text.
        assertTrue(r, r.contains("control tipslabelap text=1、Left within 6 months\\n\\n2、On the blacklist\\n\\n\n"));
        // Cancelling onboarding closes the bill list above the bill and sends it an update before
        // the tip dialog closes itself.
        assertTrue(r, r.contains("operation cancelonbrd ok\nclose hom_onbrdbilllist\nsend hom_onbrdbilllist\nclose hom_againforbidtip\n"));
    }

    @Test
    public void forbidTipsEnterWayDecidesWhetherOuterFormCloses() {
        String failed = Scenarios.run("forbidtips_fail");
        assertTrue(failed, failed.contains("control tipslabelap text=On the blacklist\\n\\n\n"));
        // On close, the fail entry closes only the tip, while the plain entry also closes
        // hom_persononbrdhandlebody and sends it an update.
        assertTrue(failed, failed.contains("> close\nclose hom_againforbidtip\n"));
        String plain = Scenarios.run("forbidtips_plain");
        assertTrue(plain, plain.contains("control tipslabelap text=\n"));
        assertTrue(plain, plain.contains("> close\nclose hom_persononbrdhandlebody\nsend hom_persononbrdhandlebody\n"));
    }

    @Test
    public void riskTipsIgnoreReturnsEnterWayAndLeavesOuterFormsOpen() {
        String r = Scenarios.run("risktips");
        // Ignoring returns enter way 2 and closes only the tip; nothing follows but the model
        // dump.
        assertTrue(r, r.contains("operation ignoreandcontinue ok\nreturn 2\nclose hom_againrisktip\n= model"));
        String cancel = Scenarios.run("risktips_cancel");
        assertTrue(cancel, cancel.contains("operation cancelonbrd ok\nclose hom_onbrdbilllist\nsend hom_onbrdbilllist\n"));
    }

    @Test
    public void forbidTipsV2NumbersParamTipsAndClosesOpener() {
        String r = Scenarios.run("forbidtipsv2");
        assertTrue(r, r.contains("control tipslabelap text=1、Left within 6 months\\n\\n2、On the blacklist\\n\\n\n"));
        assertTrue(r, r.contains("> close\nclose hom_onbrdinfo\nsend hom_onbrdinfo\nclose hom_againforbidtipv2\n"));
    }

    @Test
    public void riskTipsV2ConfirmReturnsTrueAndKeepsOpener() {
        String r = Scenarios.run("risktipsv2");
        assertTrue(r, r.contains("control tipslabelap text=Salary dispute\\n\\n\n"));
        // Confirming returns true and closes the tip but leaves hom_onbrdinfo open. Closing the
        // dialog instead closes the opener and sends it an update.
        assertTrue(r, r.contains("return true\nclose hom_againrisktipv2\n"));
        assertFalse(r, r.contains("close hom_onbrdinfo"));
        String closed = Scenarios.run("risktipsv2_close");
        assertTrue(closed, closed.contains("control tipslabelap text=\n"));
        assertTrue(closed, closed.contains("> close\nclose hom_onbrdinfo\nsend hom_onbrdinfo\n"));
    }

    @Test
    public void reentryTipsHeadingFollowsTipsType() {
        String r = Scenarios.run("reentrytips");
        // The heading follows the tips type. A risk heading lists numbered tips ending in 。, while
        // a blocking heading leaves the tips label unset.
        assertTrue(r, r.contains("control namelabelap text=该人员存在再入职用工风险，风险项如下：\n"));
        assertTrue(r, r.contains("control tipslabelap text=1、Left within 6 months。\\n\\n2、Salary dispute。\\n\\n\n"));
        String blocked = Scenarios.run("reentrytips_blocked");
        assertTrue(blocked, blocked.contains("control namelabelap text=该人员不满足再入职条件，无法办理入职，原因如下：\n"));
        assertFalse(blocked, blocked.contains("tipslabelap"));
    }

    @Test
    public void tipCloseHidesPanelsAndLabelsOpenTheResult() {
        String r = Scenarios.run("tipclose");
        // Both panels start hidden.
        assertTrue(r, r.contains("> open\ncontrol tipflexpanelap visible=false\ncontrol warnflexpanelap visible=false\n"));
        // Closing the warning hides its panel. The error and rule-warning labels open
        // hom_reentrytips as a modal, and other clicks do nothing.
        assertTrue(r, r.contains("> click warncloseap\ncontrol warnflexpanelap visible=false\n> click errorlabelap\nform hom_reentrytips Modal {} caption=再入职校验结果\n"
                + "> open hom_reentrytips\ncontrol namelabelap text=该人员存在再入职用工风险，风险项如下：\ncontrol tipslabelap text=1、Left within 6 months。\\n\\n\n"));
        assertTrue(r, r.contains("> click rulewarninglabelap\nform hom_reentrytips Modal {} caption=再入职校验结果\n> open hom_reentrytips\n"));
        assertTrue(r, r.contains("> click otherap\n= model"));
    }
}
