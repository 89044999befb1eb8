package kd.hr.hom.formplugin.mobile.collect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class CollectMobileFormsTest {
    @Test
    public void perBaseInfoPassesOnbrdIdToSaveOnly() {
        String r = Scenarios.run("collectperbaseinfomobileplugin");
        assertTrue(r, r.contains("> operation donothing_back\noperation donothing_back ok\n"));
        assertTrue(r, r.contains("> operation save\noption save {onbrdid=1002}\n"));
    }

    @Test
    public void workCardPhotoViewShowsPictureOrNoDataPanel() {
        String r = Scenarios.run("collectworkcardphotomobileedit");
        assertTrue(r, r.contains("control picturefieldap visible=true\ncontrol nodataap visible=false\n"));
        String none = Scenarios.run("collectworkcardphotomobileedit_nophoto");
        assertTrue(none, none.contains("control picturefieldap visible=false\ncontrol nodataap visible=true\n"));
    }

    @Test
    public void languageAbilityCertificatePickerFollowsTheLanguage() {
        String r = Scenarios.run("collectcanlgabilitymobileeditplugin");
        assertTrue(r, r.contains("control operationap visible=true\n"));
        assertTrue(r, r.contains("f7 languagecert offers hbss_languagecert [2]\n"));
        assertTrue(r, r.contains("f7 languagecert offers hbss_languagecert [1, 3]\n"));
        assertTrue(r, r.contains("control languagecert enable=false\nvalue languagecert = null\n> beforeF7Select languagecert\nf7 languagecert cancelled\n"));
    }

    @Test
    public void blockNoDataOpensTheRealFormFromTheParentOrHidesTheAddArea() {
        String r = Scenarios.run("collectblocknodatamobileplugin");
        assertFalse(r, r.contains("operationap"));
        assertTrue(r, r.contains("form hom_canlgabilitymob Floating {canedit=true, embedform_refformid=hom_canlgabilitymob, onbrdid=1001, active=}\nsend hom_collectdetailmob\n"));
        String view = Scenarios.run("collectblocknodatamobileplugin_view");
        assertTrue(view, view.contains("control operationap visible=false\n"));
    }
}
