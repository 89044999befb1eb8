/*
 * Runs a scenario per person information form and checks its transcript. The forms covered are the
 * skip tip, base and contact info saves that pass onbrdid, language certificates tied to the
 * language, bank card, leaving proof, diploma and ID card OCR filling fields, date bounds in prior
 * work, card and attached lists reacting to enrolment, quick filter presets, and education
 * certificate rows set by country. Variant scenarios turn OCR off, open a read-only view or supply
 * no data, and the asserts check both what must appear and what must not.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class PersonInfoFormsTest {
    @Test
    public void routineSkipTipShowsTheCallersText() {
        String r = Scenarios.run("routineskiptipplugin");
        // The caller's text is shown as given, quotes included.
        assertTrue(r, r.contains("control htmltip text=Node \"collect\" skipped: no collect activity configured\n"));
    }

    @Test
    public void personBaseInfoPassesOnbrdIdToSaveOnly() {
        String r = Scenarios.run("personbaseinfoplugin");
        // Only the save operation gets the onbrdid option; refresh runs without it.
        assertTrue(r, r.contains("> operation save\noption save {onbrdid=1001}\n"));
        assertTrue(r, r.contains("> operation refresh\noperation refresh ok\n"));
    }

    @Test
    public void languageSkillCertificateFollowsTheLanguage() {
        String r = Scenarios.run("languageskilledit");
        // On open the certificate field is disabled, and its picker is cancelled while no language
        // is chosen.
        assertTrue(r, r.contains("> open\ncontrol languagecert enable=false\n> beforeF7Select languagecert\nf7 languagecert cancelled\n"));
        // Choosing a language enables the certificate field and clears its old value.
        assertTrue(r, r.contains("control languagecert enable=true\nvalue languagecert = null\n"));
        // The picker offers only certificates 1 and 3.
        assertTrue(r, r.contains("f7 languagecert offers hbss_languagecert [1, 3]\n"));
        // Cancel closes the form.
        assertTrue(r, r.contains("> confirmCallBack cancel\nclose hom_languageskill\n"));
    }

    @Test
    public void contactInfoSaveRefreshesParentHeadOnlyOnSuccess() {
        String r = Scenarios.run("contactinfoplugin");
        assertTrue(r, r.contains("option save {onbrdid=1001}\n"));
        // After a successful save the parent head is loaded into its container with the bill id.
        assertTrue(r, r.contains("operation save ok\nform hom_onbrddetailhead InContainer:persononbrdhead {id=1001, billno=}\n"));
        String failed = Scenarios.run("contactinfoplugin_fail");
        // A failed save leaves the head untouched.
        assertFalse(failed, failed.contains("form hom_onbrddetailhead"));
    }

    @Test
    public void bankCardOcrFillsTheNumberOnceAndReportsFailures() {
        String r = Scenarios.run("bankcardedit");
        // On open the candidate is set to 2001.
        assertTrue(r, r.contains("> open\nvalue candidate = 2001\n"));
        // A blurred image gives only its tip, and no number is set.
        assertTrue(r, r.contains("blurred.json\nmessage tip: The image is too blurred to read\n"));
        // A readable card shows success, then sets the number.
        assertTrue(r, r.contains("bankcard.json\nmessage success: 银行卡内容识别成功。\nvalue bankcardnum = 6222020012345678\n"));
        // A second upload of the same card shows success but sets nothing, so the number is filled
        // once.
        assertTrue(r, r.contains("bankcard.json\nmessage success: 银行卡内容识别成功。\n> upload"));
        // A response without a card number gives the failure tip.
        assertTrue(r, r.contains("missing.json\nmessage tip: OCR识别银行卡号失败。\n"));
        String off = Scenarios.run("bankcardedit_off");
        // With OCR off, the tip is hidden and an upload changes nothing.
        assertTrue(off, off.contains("control ocrtip visible=false\n> upload attachmentpanel\n= model"));
    }

    @Test
    public void priorWorkDatesBoundEachOtherAndOcrFillsTheEntry() {
        String r = Scenarios.run("canpreworkinfoedit");
        // On open the end date's minimum and the start date's maximum are set; 2999-12-31 is the
        // start maximum when there is no end date.
        assertTrue(r, r.contains("> open\ncontrol enddate minDate=2018-01-01\ncontrol startdate maxDate=2999-12-31\n> upload"));
        // Each date set moves the other's bound: start 2019-03-01 becomes the end minimum, and end
        // 2023-06-30 becomes the start maximum.
        assertTrue(r, r.contains("message success: 离职证明内容识别成功。\nvalue unitname = Acme Ltd\nvalue position = Engineer\n"
                + "value startdate = 2019-03-01\ncontrol enddate minDate=2019-03-01\nvalue enddate = 2023-06-30\n"
                + "control startdate maxDate=2023-06-30\nvalue quitreason = Personal reasons\n"));
        // Clearing the end date puts the start maximum back to 2999-12-31.
        assertTrue(r, r.contains("value enddate = null\ncontrol startdate maxDate=2999-12-31\n> confirmCallBack cancel\n= model"));
        String view = Scenarios.run("canpreworkinfoedit_view");
        // The view scenario bounds the start date by its stored end date and hides the OCR tip.
        assertTrue(view, view.contains("control startdate maxDate=2020-12-31\ncontrol ocrtip visible=false\n"));
    }

    @Test
    public void cardListShowsThePassedEnrollFlagAndHidesTheToolbarWhenEnrolled() {
        String r = Scenarios.run("personinfocardbaselist");
        // Each row shows the passed enrolment flag.
        assertTrue(r, r.contains("list cell 1 isenroll = true\n"));
        assertTrue(r, r.contains("list cell 2 isenroll = true\n"));
        // When enrolled, the toolbar is hidden.
        assertTrue(r, r.contains("control toolbarap visible=false\n"));
        String none = Scenarios.run("personinfocardbaselist_none");
        assertTrue(none, none.contains("list cell 1 isenroll = false\n"));
        // When not enrolled, the toolbar is never touched.
        assertFalse(none, none.contains("toolbarap"));
    }

    @Test
    public void attachedListHidesEditActionsWhenEnrolledAndViewOtherwise() {
        String r = Scenarios.run("personinfoattachedlist");
        // Enrolled rows keep only view, with modify and delete hidden.
        assertTrue(r, r.contains("list cell 2 operatecol = [view, modify(hidden), delete(hidden)]\n"));
        assertTrue(r, r.contains("control toolbarap visible=false\n"));
        String edit = Scenarios.run("personinfoattachedlist_edit");
        // In the editable case view is hidden and modify and delete are shown.
        assertTrue(edit, edit.contains("list cell 1 operatecol = [view(hidden), modify, delete]\n"));
        assertFalse(edit, edit.contains("toolbarap"));
    }

    @Test
    public void filterPresetsFollowTheType() {
        String r = Scenarios.run("qfiltersetplugin");
        // Preset check-in status 1, admin orgs 10 and 20 and effective date 13, with the other two
        // set to null.
        assertTrue(r, r.contains("filter checkinstatus default=1\nfilter preenrollstatus default=null\n"
                + "filter ba_po_adminorg.name defaults=[10, 20]\nfilter org.name default=null\nfilter b_effectivedate default=13\n"));
        String calendar = Scenarios.run("qfiltersetplugin_calendar");
        // The calendar type sets both ends of the date range to the same day.
        assertTrue(calendar, calendar.contains("filter b_effectivedate defaults=[2026-12-20, 2026-12-20]\n"));
        // The calendar scenario writes no check-in or admin org preset.
        assertFalse(calendar, calendar.contains("checkinstatus") || calendar.contains("ba_po_adminorg.name"));
        String none = Scenarios.run("qfiltersetplugin_none");
        // With no type, no preset is written.
        assertFalse(none, none.contains("filter "));
    }

    @Test
    public void educationRowsFollowTheCountryAndDiplomaOcrFillsTheForm() {
        String r = Scenarios.run("educationexpeditplugin");
        // Each certificate type goes into its row before the next row is added: 1010, 1020, then
        // 1040.
        assertTrue(r, r.contains("value certtype[0] = 1010\nrow expcert + 1\nvalue certtype[1] = 1020\nrow expcert + 2\nvalue certtype[2] = 1040\n"));
        // The upload stamps user and time on the row before the OCR call.
        assertTrue(r, r.contains("value uploaduser[0] = 7\nvalue uploadtime[0] = 2026-12-01\nocr hcf_caneduexp OPM-Diploma"));
        // The OCR callback fills the row's certificate number first, then the header fields.
        assertTrue(r, r.contains("client callback OPM-Diploma\nvalue certnumber[0] = 101234201905001234\nvalue admissiondate = 2015-09-01\n"));
        assertTrue(r, r.contains("value major = Software Engineering\nvalue education = 31\nvalue graduateschool = 41\n"));
        // The candidate is set before save passes onbrdid.
        assertTrue(r, r.contains("value candidate = 2001\noption save {onbrdid=1001}\n"));
        // Another country gives rows 1050 and 1030.
        assertTrue(r, r.contains("value certtype[0] = 1050\nrow expcert + 1\nvalue certtype[1] = 1030\n"));
    }

    @Test
    public void educationWithoutCountryShowsRowPanelsAndSkipsOcrWhenOff() {
        String r = Scenarios.run("educationexpeditplugin_plain");
        // Without a country, the OCR labels are hidden and both row panels are shown.
        assertTrue(r, r.contains("control ocrtip visible=false\ncontrol labelapocr visible=false\n"
                + "control panelap1040 visible=true\ncontrol panelap1020 visible=true\n"));
        // The second row's upload time is stamped before the row is deleted.
        assertTrue(r, r.contains("value uploadtime[1] = 2026-12-01\n> deleteRow"));
        // OCR is never called.
        assertFalse(r, r.contains("\nocr "));
    }

    @Test
    public void certificateLayoutFollowsTheTypeAndIdCardOcrFillsTheFields() {
        String r = Scenarios.run("certificateedit");
        // Showing the chosen type's panel fills name and gender from the existing data.
        assertTrue(r, r.contains("control selectblankpanel visible=true\nvalue percardname = Ann Lee\nvalue gender = 2\n"));
        // The ID card panel is shown, and the expiration date gets a hover tip.
        assertTrue(r, r.contains("control idcardpanel visible=true\ncontrol expirationdate tips=text/hover: "));
        // Front-side OCR fills name, gender, ethnicity, birthday, address and number.
        assertTrue(r, r.contains("message success: 证件信息识别成功。\nvalue percardname = 李安\nvalue gender = 1\nvalue folk = 61\n"
                + "value birthday = 1990-03-07\nvalue idcardaddress = 北京市朝阳区建国路1号\nvalue number = 110105199003071234\n"));
        // No fixed term clears the expiration date and hides it.
        assertTrue(r, r.contains("value isnofixedterm = true\nvalue expirationdate = null\ncontrol expirationdate visible=false\n"));
        // On save, both image fields hold the uploaded file paths.
        assertTrue(r, r.contains("> operation save\nvalue faceimage = src/test/resources/ocr/idcard_front.json\n"
                + "value reverseimage = src/test/resources/ocr/idcard_back.json\n"));
        // Another type hides the back-side panel and relabels the front.
        assertTrue(r, r.contains("control reverseap visible=false\ncontrol facelabel text=驾驶证主页\n"));
    }

    @Test
    public void idNumberGivesGenderAndBirthdayAndBlankClearsThem() {
        String r = Scenarios.run("certificateedit_number");
        // In this 18-character number, digits 7 to 14 give the birthday 1990-03-07, and the 17th
        // digit, 3, is odd, which gives gender 1.
        assertTrue(r, r.contains("value number = 11010519900307123X\nvalue gender = 1\nvalue birthday = 1990-03-07\n"));
        // A five-digit number is entered and a property change follows.
        assertTrue(r, r.contains("value number = 12345\n> propertyChanged"));
        // After that, gender and birthday are cleared.
        assertTrue(r, r.contains("value gender = null\nvalue birthday = null\n"));
        // The OCR tip is hidden in this scenario.
        assertTrue(r, r.contains("control ocrtip visible=false\n"));
        // OCR is never called.
        assertFalse(r, r.contains("\nocr "));
    }
}
