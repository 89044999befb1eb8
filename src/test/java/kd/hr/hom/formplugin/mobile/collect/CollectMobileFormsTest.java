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

    @Test
    public void bankCardUploadRunsOcrAndAiInTheCallbackAndRemoveDropsTheAiTip() {
        String r = Scenarios.run("collectbankcardmobileeditplugin");
        assertTrue(r, r.contains("> open\ncontrol tipsflex visible=true\n"));
        assertTrue(r, r.contains("client callback bankcard_ocr\nocr hcf_canbankcard OPM-BankCard src/test/resources/ocr/bankcard_ai.json\n"
                + "message success: 银行卡内容识别成功。\nvalue bankcardnum = 6222020088889999\n"));
        assertTrue(r, r.contains("control htmlap content=<p>● 【card.jpg】如下信息：“Bank name“缺失或不符合规范。</p>\n> remove"));
        assertTrue(r, r.contains("> remove attachmentpanel\ncontrol aitips visible=false\n"));
        String off = Scenarios.run("collectbankcardmobileeditplugin_off");
        assertTrue(off, off.contains("control ocrtip visible=false\n> upload attachmentpanel\n= model {}"));
    }

    @Test
    public void priorWorkUploadFillsTheFormInTheCallbackAndDatesBoundEachOther() {
        String r = Scenarios.run("collectcanpreworkmobileedit");
        assertTrue(r, r.contains("control operationap visible=true\ncontrol enddate minDate=2020-01-01\n"
                + "control startdate maxDate=2999-12-31\ncontrol tipsflex visible=true\n"));
        assertTrue(r, r.contains("value unitname = Beta Corp\nvalue position = Analyst\nvalue startdate = 2020-05-01\n"
                + "control enddate minDate=2020-05-01\nvalue enddate = 2024-01-31\ncontrol startdate maxDate=2024-01-31\n"));
        assertTrue(r, r.contains("blurred.json\nmessage tip: The image is too blurred to read\n"));
        assertTrue(r, r.contains("control htmlap content=<p>● 【blurred.jpg】不是有效的证件类型。</p>\n> remove attachmentpanelap\n"
                + "control aitips visible=false\n"));
        assertTrue(r, r.contains("value startdate = null\ncontrol enddate minDate=1900-01-01\n"));
        String off = Scenarios.run("collectcanpreworkmobileedit_off");
        assertTrue(off, off.contains("control operationap visible=false\n"));
        assertTrue(off, off.contains("control ocrtip visible=false\n> upload attachmentpanelap\n= model {}"));
    }

    @Test
    public void educationDegreeUploadIsRecognisedInTheCallbackAndRowsFollowTheCountry() {
        String r = Scenarios.run("educationexpmobileeditplugin");
        assertTrue(r, r.contains("value certtype[2] = 1040\nupdate expcert\ncontrol tipsflex visible=true\ncontrol gradutiondate minDate=2015-09-02\n"));
        assertTrue(r, r.contains("client callback edu_ocr_degree\nocr hcf_caneduexp OPM-CertificateOfDegree src/test/resources/ocr/degree.json\n"));
        assertTrue(r, r.contains("message tip: The image is too blurred to read\nvalue certnumber[1] = 1012342019001234\n"
                + "value education = 31\nvalue major = Computer Science\nvalue degree = 32\nvalue graduateschool = 41\n"));
        assertTrue(r, r.contains("option save {onbrdid=3000000001}\n"));
        assertTrue(r, r.contains("value certtype[0] = 1050\nrow expcert + 1\nvalue certtype[1] = 1030\n"));
        String off = Scenarios.run("educationexpmobileeditplugin_off");
        assertTrue(off, off.contains("control bar_save visible=false\ncontrol ocrtip visible=false\ncontrol admissiondate maxDate=2019-06-29\n"));
        assertFalse(off, off.contains("callback"));
    }
}
