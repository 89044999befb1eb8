package kd.hr.hom.formplugin.web.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

/** The collection pages of pre-onboarding data collection, run through the host. */
public class CollectEditsTest {
    @Test
    public void contactInfoPassesOnbrdIdToSaveOnly() {
        String r = Scenarios.run("collectcontactinfoedit");
        assertTrue(r, r.contains("> operation submit\nstore save"));
        assertTrue(r, r.contains("> operation save\noption save {onbrdid=1001}\n"));
    }

    @Test
    public void languageCertNeedsLanguageAndIsFilteredByIt() {
        String r = Scenarios.run("collectcanlgabilityedit");
        assertTrue(r, r.contains("control languagecert enable=false\n> beforeF7Select languagecert\nf7 languagecert cancelled\n"));
        assertTrue(r, r.contains("control languagecert enable=true\nvalue languagecert = null\n"));
        assertTrue(r, r.contains("f7 languagecert offers hbss_languagecert [11, 12]\n"));
    }

    @Test
    public void acceptPanelShowsForHandlerAndLinkOpensFormByStatus() {
        String r = Scenarios.run("collectactivityacceptplugin");
        assertTrue(r, r.contains("control acceptflex visible=true\n> click hyperlink\nform hom_acceptmanagepass MainNewTabPage {} pk=501\n"));
        String ended = Scenarios.run("collectactivityacceptplugin_ended");
        assertTrue(ended, ended.contains("control acceptflex visible=false\n> click hyperlink\n= model"));
        assertFalse(ended, ended.contains("form "));
    }

    @Test
    public void aiTipsAddUpGroupEntriesUntilTheFirstGapAndCopyOriginals() {
        String r = Scenarios.run("collectaicertshowtipsedit");
        assertTrue(r, r.contains("control htmlap_cre content=<p>Name differs</p><p>Expired</p>\n"));
        assertFalse(r, r.contains("never read"));
        assertTrue(r, r.contains("control tipscount text=(6)\n"));
        assertTrue(r, r.contains("value remark = Name differs\\nBirthday differs\\nExpired\\nSchool differs\\n\n"));
        String none = Scenarios.run("collectaicertshowtipsedit_noconfig");
        assertTrue(none, none.contains("> open\n> click copybutton\nvalue remark = null\n"));
    }
}
