package kd.hr.hom.formplugin.web.personmange.personinfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class PersonInfoFormsTest {
    @Test
    public void routineSkipTipShowsTheCallersTextOrNull() {
        String r = Scenarios.run("routineskiptipplugin");
        assertTrue(r, r.contains("control htmltip text=Node \"collect\" skipped: no collect activity configured\n"));
        String none = Scenarios.run("routineskiptipplugin_none");
        assertTrue(none, none.contains("control htmltip text=null\n"));
    }

    @Test
    public void personBaseInfoPassesOnbrdIdToSaveOnly() {
        String r = Scenarios.run("personbaseinfoplugin");
        assertTrue(r, r.contains("> operation save\noption save {onbrdid=1001}\n"));
        assertTrue(r, r.contains("> operation refresh\noperation refresh ok\n"));
    }

    @Test
    public void languageSkillCertificateFollowsTheLanguage() {
        String r = Scenarios.run("languageskilledit");
        assertTrue(r, r.contains("> open\ncontrol languagecert enable=false\n> beforeF7Select languagecert\nf7 languagecert cancelled\n"));
        assertTrue(r, r.contains("control languagecert enable=true\nvalue languagecert = null\n"));
        assertTrue(r, r.contains("f7 languagecert offers hbss_languagecert [1, 3]\n"));
        assertTrue(r, r.contains("> confirmCallBack cancel\nclose hom_languageskill\n"));
    }

    @Test
    public void contactInfoSaveRefreshesParentHeadOnlyOnSuccess() {
        String r = Scenarios.run("contactinfoplugin");
        assertTrue(r, r.contains("option save {onbrdid=1001}\n"));
        assertTrue(r, r.contains("operation save ok\nform hom_onbrddetailhead InContainer:persononbrdhead {id=1001, billno=}\n"));
        String failed = Scenarios.run("contactinfoplugin_fail");
        assertFalse(failed, failed.contains("form hom_onbrddetailhead"));
    }
}
