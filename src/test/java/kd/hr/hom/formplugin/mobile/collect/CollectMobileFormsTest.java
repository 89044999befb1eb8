/*
 * Scenario tests for the mobile information-collection forms. Each test runs one or two named
 * scenarios and checks that the report holds exact multi-line sequences, so the order of the
 * printed control, value, message, form and operation lines matters as well as their presence.
 * Variants such as _off, _nophoto, _view, _noconfig and _missing run the same form under a changed
 * setup and assert the contrasting result. The AI tip lines follow the texts built by
 * CertAgentRecognitionUtils.handleAiCertTipsInfo.
 */
package kd.hr.hom.formplugin.mobile.collect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class CollectMobileFormsTest {
    /**
     * The back operation must be followed directly by its ok line, with no option line, while save
     * carries onbrdid=1002.
     */
    @Test
    public void perBaseInfoPassesOnbrdIdToSaveOnly() {
        String r = Scenarios.run("collectperbaseinfomobileplugin");
        assertTrue(r, r.contains("> operation donothing_back\noperation donothing_back ok\n"));
        assertTrue(r, r.contains("> operation save\noption save {onbrdid=1002}\n"));
    }

    /**
     * The picture panel and the no-data panel toggle as a pair: with a photo the picture shows and
     * nodataap hides; _nophoto expects the reverse.
     */
    @Test
    public void workCardPhotoViewShowsPictureOrNoDataPanel() {
        String r = Scenarios.run("collectworkcardphotomobileedit");
        assertTrue(r, r.contains("control picturefieldap visible=true\ncontrol nodataap visible=false\n"));
        String none = Scenarios.run("collectworkcardphotomobileedit_nophoto");
        assertTrue(none, none.contains("control picturefieldap visible=false\ncontrol nodataap visible=true\n"));
    }

    /**
     * The certificate picker narrows to different ids per chosen language ([2], then [1, 3]).
     */
    @Test
    public void languageAbilityCertificatePickerFollowsTheLanguage() {
        String r = Scenarios.run("collectcanlgabilitymobileeditplugin");
        assertTrue(r, r.contains("control operationap visible=true\n"));
        assertTrue(r, r.contains("f7 languagecert offers hbss_languagecert [2]\n"));
        assertTrue(r, r.contains("f7 languagecert offers hbss_languagecert [1, 3]\n"));
        // After the certificate field is disabled and emptied, a later picker open on it must be
        // cancelled.
        assertTrue(r, r.contains("control languagecert enable=false\nvalue languagecert = null\n> beforeF7Select languagecert\nf7 languagecert cancelled\n"));
    }

    /**
     * Without the view variant operationap must not appear in the report at all; adding opens the
     * real form as a floating dialog with the listed params.
     */
    @Test
    public void blockNoDataOpensTheRealFormFromTheParentOrHidesTheAddArea() {
        String r = Scenarios.run("collectblocknodatamobileplugin");
        assertFalse(r, r.contains("operationap"));
        assertTrue(r, r.contains("form hom_canlgabilitymob Floating {canedit=true, embedform_refformid=hom_canlgabilitymob, onbrdid=1001, active=}\nsend hom_collectdetailmob\n"));
        String view = Scenarios.run("collectblocknodatamobileplugin_view");
        assertTrue(view, view.contains("control operationap visible=false\n"));
    }

    /**
     * Covers OCR and AI on one bank-card upload, then removal of that upload.
     */
    @Test
    public void bankCardUploadRunsOcrAndAiInTheCallbackAndRemoveDropsTheAiTip() {
        String r = Scenarios.run("collectbankcardmobileeditplugin");
        assertTrue(r, r.contains("> open\ncontrol tipsflex visible=true\n"));
        assertTrue(r, r.contains("client callback bankcard_ocr\nocr hcf_canbankcard OPM-BankCard src/test/resources/ocr/bankcard_ai.json\n"
                + "message success: 银行卡内容识别成功。\nvalue bankcardnum = 6222020088889999\n"));
        // With card.jpg and the field name "Bank name", the tip is one paragraph; escapeHtml
        // leaves it unchanged because none of & < > " ' occur in it.
        assertTrue(r, r.contains("control htmlap content=<p>● 【card.jpg】如下信息：“Bank name“缺失或不符合规范。</p>\n> remove"));
        // Removing the upload leaves no tip, matching the branch of handleAiCertTipsInfo that
        // hides aitips when its tip list is empty.
        assertTrue(r, r.contains("> remove attachmentpanel\ncontrol aitips visible=false\n"));
        String off = Scenarios.run("collectbankcardmobileeditplugin_off");
        // With recognition off, ocrtip is hidden and an upload leaves the model empty.
        assertTrue(off, off.contains("control ocrtip visible=false\n> upload attachmentpanel\n= model {}"));
    }

    @Test
    public void priorWorkUploadFillsTheFormInTheCallbackAndDatesBoundEachOther() {
        String r = Scenarios.run("collectcanpreworkmobileedit");
        assertTrue(r, r.contains("control operationap visible=true\ncontrol enddate minDate=2020-01-01\n"
                + "control startdate maxDate=2999-12-31\ncontrol tipsflex visible=true\n"));
        // Setting startdate 2020-05-01 raises enddate's minDate to it, and setting enddate
        // 2024-01-31 lowers startdate's maxDate, so each date bounds the other.
        assertTrue(r, r.contains("value unitname = Beta Corp\nvalue position = Analyst\nvalue startdate = 2020-05-01\n"
                + "control enddate minDate=2020-05-01\nvalue enddate = 2024-01-31\ncontrol startdate maxDate=2024-01-31\n"));
        assertTrue(r, r.contains("blurred.json\nmessage tip: The image is too blurred to read\n"));
        // This tip is the branch where the recognised certificate type differs from the expected
        // one.
        assertTrue(r, r.contains("control htmlap content=<p>● 【blurred.jpg】不是有效的证件类型。</p>\n> remove attachmentpanelap\n"
                + "control aitips visible=false\n"));
        // Clearing startdate puts enddate's minDate back to 1900-01-01.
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
        // A blur warning from the recognition does not stop filling: the certificate number goes
        // to row 1 and the degree fields follow.
        assertTrue(r, r.contains("message tip: The image is too blurred to read\nvalue certnumber[1] = 1012342019001234\n"
                + "value education = 31\nvalue major = Computer Science\nvalue degree = 32\nvalue graduateschool = 41\n"));
        assertTrue(r, r.contains("option save {onbrdid=3000000001}\n"));
        // Rows follow the country: row 0 gets type 1050, a row is added, and the new row 1 gets
        // 1030.
        assertTrue(r, r.contains("value certtype[0] = 1050\nrow expcert + 1\nvalue certtype[1] = 1030\n"));
        String off = Scenarios.run("educationexpmobileeditplugin_off");
        assertTrue(off, off.contains("control bar_save visible=false\ncontrol ocrtip visible=false\ncontrol admissiondate maxDate=2019-06-29\n"));
        // With recognition off no callback line may appear at all.
        assertFalse(off, off.contains("callback"));
    }

    @Test
    public void certificateTypesComeFromTheSchemeAndFieldsAndRequiredFlagsFollowTheType() {
        String r = Scenarios.run("collectcertificatemobileeditplugin");
        assertTrue(r, r.contains("control credentialstype qfilter=id in [1010, 1110]\n"));
        assertTrue(r, r.contains("control birthday visible=true\ncontrol number visible=true\ncontrol percardname visible=true\n"));
        assertTrue(r, r.contains("control idfrontimage visible=true\ncontrol idbackimage visible=true\ncontrol idfrontimage mustInput=true\n"));
        assertTrue(r, r.contains("client callback cert_ocr_front\nocr hcf_cancre OPM-IdCardBack src/test/resources/ocr/idcard_front.json\n"
                + "message success: 证件信息识别成功。\nvalue percardname = 李安\n"));
        // Changing the type to 1110 empties number, name and description before the new type's
        // fields are shown.
        assertTrue(r, r.contains("value credentialstype = 1110\nvalue number = null\nvalue percardname = null\nvalue description = null\n"));
        assertTrue(r, r.contains("control number visible=true\ncontrol percardname visible=true\ncontrol description visible=true\n"));
        // the picture fields are field edits: the configured required image is marked, the captions set
        assertTrue(r, r.contains("control certificatepanel visible=true\ncontrol faceimage mustInput=true\ncontrol reverseimage mustInput=true\n"
                + "control reverseap visible=false\ncontrol faceimage text=驾驶证主页\ncontrol faceimage metadata={\"caption\":{\"zh_CN\":\"驾驶证主页\"}}\n"));
    }

    @Test
    public void certificateImageGoesToAiWhenOcrIsOffAndClearingDropsItsTip() {
        String r = Scenarios.run("collectcertificatemobileeditplugin_ai");
        // With OCR off the image goes to the AI agent only; the last check, on "\nocr ", requires
        // that no report line starts with ocr.
        assertTrue(r, r.contains("client callback cert_ocr_front\nai idCardPortrait src/test/resources/ocr/idcard_front.json\n"));
        // The name idcard_front.json is the text after the last '/' of the image URL, as
        // dealAIDetectInfoByImage derives it.
        assertTrue(r, r.contains("control htmlap content=<p>● 【idcard_front.json】不是有效的证件类型。</p>\n"));
        // Emptying the image field drops its cached result, so the tips area is hidden again.
        assertTrue(r, r.contains("value idfrontimage = \ncontrol aitips visible=false\n"));
        assertFalse(r, r.contains("\nocr "));
    }

    @Test
    public void detailPageNamesConfiguredTabsHidesOthersAndHandsGroupsToEmbeddedForms() {
        String r = Scenarios.run("collectdetailmobileplugin");
        // Configured groups rename their tabs through metadata; an unconfigured group hides both
        // its embedded form and its tab.
        assertTrue(r, r.contains("control tab_baseinfo metadata={\"text\":{\"zh_CN\":\"Personal details\"}}\n"
                + "control tab_bankcard metadata={\"text\":{\"zh_CN\":\"Salary card\"}}\n"
                + "control hom_caneduexp_c visible=false\ncontrol tab_edu visible=false\n"
                + "form hom_navigationbar InContainer:flexpanelap {onbrdid=1001}\n"));
        assertTrue(r, r.contains("SOURCE=WF}\n"));
        assertTrue(r, r.contains("control tabap activeTab=tab_bankcard\n"));
        assertTrue(r, r.contains("approveLog={\"infoGroupEntryEntityList\":[{\"dataId\":7000,\"infoGroup\":11,"
                + "\"infoGroupFieldSubEntryEntityList\":[],\"infoGroupName\":\"Personal details\"}]}"));
        assertTrue(r, r.contains("fieldConfig=[bankcardnum@embed_bankcard, bankname@embed_bankcard]"));
        assertTrue(r, r.contains("form hom_caneduexp_c InContainer:embed_edu {entity=hom_caneduexp_c,"));
        // The bank-card group's data must not be handed to the education embed.
        assertFalse(r, r.contains("groupname=Salary card, groupid=12, embedkey=embed_edu"));
        String none = Scenarios.run("collectdetailmobileplugin_noconfig");
        assertTrue(none, none.contains("control tab_baseinfo visible=false\n"));
        // Without configuration the activetab callback comes before beforeShowEmbedForm, and the
        // bank-card embed is cancelled.
        assertTrue(none, none.contains("client callback activetab\n> beforeShowEmbedForm"));
        assertTrue(none, none.contains("embed embed_bankcard cancelled\n"));
    }

    @Test
    public void activityPageListsGroupsInTabOrderOpensThemAndSubmits() {
        String r = Scenarios.run("collectactivitymobileplugin");
        // The group-status record is saved with groups in tab order, 12 before 11, each with an
        // empty status.
        assertTrue(r, r.contains("store save hom_collectgroupstatus 1000001 {collectactivity=5001, infogroupentry=[{infogroup=12, infogroupstatus=}, "
                + "{infogroup=11, infogroupstatus=}], id=1000001}\n"));
        assertTrue(r, r.contains("\"name\":\"待提交\""));
        assertTrue(r, r.contains("control mtoolbarap visible=true\n"));
        assertTrue(r, r.contains("form hom_perbaseinfomob Floating {activityid=5001, candidate=2001, onbrdid=3000000003, "));
        assertTrue(r, r.contains("viewStatus=EDIT} pk=3000000003\n"));
        assertTrue(r, r.contains("pagekey=embed_bankcard, viewStatus=EDIT, FormOperate_SkipAllOpCheckRight=true} pk=5001\n"));
        // Submitting sets collectstatus 30 and then marks every group with status 1 in the same
        // record.
        assertTrue(r, r.contains("value collectstatus = 30\nstore save hom_collectgroupstatus 1000001 {infogroupentry=[{infogroup=12, infogroupstatus=1}, "
                + "{infogroup=11, infogroupstatus=1}]}\n"));
        // After the success message the list closes, is refreshed, the mobile home is notified and
        // the phone form closes, in that order.
        assertTrue(r, r.contains("message success: 信息提交成功\noperation close ok\nclose hom_collectlistmob\nsend hom_collectlistmob\n"
                + "operation refresh ok\nsend hom_mobilehome\noperation close ok\nclose hom_collectphone\n"));
        assertTrue(r, r.contains("infogroupentity=[{infogroupname=Personal details, groupid=11, infogrouptitle=Name as on your ID card"));
    }

    @Test
    public void activitySubmitStopsOnEmptyRequiredFieldAndExpiredLinkOpensGroupsReadOnly() {
        String r = Scenarios.run("collectactivitymobileplugin_missing");
        assertTrue(r, r.contains("control mtoolbarap visible=false\n"));
        assertTrue(r, r.contains("viewStatus=VIEW"));
        assertTrue(r, r.contains("confirm : 以下信息组内存在必填信息为空，请补充：Personal details\nclick submit cancelled\n"));
        // Because confirmation is cancelled, collectstatus is never written.
        assertFalse(r, r.contains("value collectstatus"));
    }
}
