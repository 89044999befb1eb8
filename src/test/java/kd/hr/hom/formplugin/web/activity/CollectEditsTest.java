/*
 * Runs the pre-onboarding collection edit pages through Scenarios.run and checks their transcripts
 * for values that were set, control changes, F7 filters, OCR calls and saves. Expected strings
 * joined with newlines fix the order of consecutive transcript lines. Suffixed keys such as
 * _ended, _noconfig, _off and _blurred run a different setup beside the base key in the same test.
 */
package kd.hr.hom.formplugin.web.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

/** The collection pages of pre-onboarding data collection, run through the host. */
public class CollectEditsTest {
    /**
     * The onbrdid option is added to save, while the submit goes straight to the store with no
     * option line.
     */
    @Test
    public void contactInfoPassesOnbrdIdToSaveOnly() {
        String r = Scenarios.run("collectcontactinfoedit");
        assertTrue(r, r.contains("> operation submit\nstore save"));
        assertTrue(r, r.contains("> operation save\noption save {onbrdid=1001}\n"));
    }

    @Test
    public void languageCertNeedsLanguageAndIsFilteredByIt() {
        String r = Scenarios.run("collectcanlgabilityedit");
        // The language certificate stays disabled, and its F7 is cancelled until a language is
        // chosen.
        assertTrue(r, r.contains("control languagecert enable=false\n> beforeF7Select languagecert\nf7 languagecert cancelled\n"));
        // Choosing a language enables the certificate and clears its value, and the later F7
        // offers only ids 11 and 12.
        assertTrue(r, r.contains("control languagecert enable=true\nvalue languagecert = null\n"));
        assertTrue(r, r.contains("f7 languagecert offers hbss_languagecert [11, 12]\n"));
    }

    @Test
    public void acceptPanelShowsForHandlerAndLinkOpensFormByStatus() {
        // The link opens hom_acceptmanagepass for the handler, while in the ended variant the
        // panel is hidden and the click opens no form.
        String r = Scenarios.run("collectactivityacceptplugin");
        assertTrue(r, r.contains("control acceptflex visible=true\n> click hyperlink\nform hom_acceptmanagepass MainNewTabPage {} pk=501 caption=资料验收-Ann\n"));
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
        // Copying joins the original tips with newline escapes, each followed by a separator, and
        // with no config the copy leaves remark null.
        assertTrue(r, r.contains("value remark = Name differs\\nBirthday differs\\nExpired\\nSchool differs\\n\n"));
        String none = Scenarios.run("collectaicertshowtipsedit_noconfig");
        assertTrue(none, none.contains("> open\n> click copybutton\nvalue remark = null\n"));
    }

    @Test
    public void preWorkUploadFillsFromOcrAndListsAiProblemsUntilRemoved() {
        String r = Scenarios.run("collectcanpreworkedit");
        // An OCR start date also becomes the minimum of the end date.
        assertTrue(r, r.contains("value startdate = 2019-03-01\ncontrol enddate minDate=2019-03-01\n"));
        assertTrue(r, r.contains("control tipscount text=(2)\n"));
        assertTrue(r, r.contains("<p>● 【a.png】不是有效的证件类型。</p><p>● 【b.png】如下信息：“ID number、seal“缺失或不符合规范。</p>\n"));
        // Removing one attachment drops the count from 2 to 1 and shows the tip controls again.
        assertTrue(r, r.contains("> remove attachmentpanelap\ncontrol aitips visible=true\ncontrol tipscount visible=true\ncontrol tipscount text=(1)\n"));
        assertTrue(r, r.contains("quitreason=Personal reasons}"));
        String off = Scenarios.run("collectcanpreworkedit_off");
        assertTrue(off, off.contains("control ocrtip visible=false\n"));
        // With the _off variant the OCR tip is hidden, and an upload changes nothing before the
        // model dump.
        assertTrue(off, off.contains("control startdate maxDate=2022-02-02\n> upload attachmentpanelap\n= model"));
    }

    @Test
    public void bankCardOcrFillsEmptyNumberOnlyAndAiTipsFollowUploads() {
        String r = Scenarios.run("collectbankcardedit");
        // OCR fills the card number only when it is empty, and a blurred image only shows the
        // recognizer's tip, without a value write or AI output.
        assertTrue(r, r.contains("message success: 银行卡内容识别成功。\nvalue bankcardnum = 6222020012345678\n"));
        assertTrue(r, r.contains("control htmlap content=<p>● 【front.png】不是有效的证件类型。</p>\n> remove attachmentpanel\ncontrol aitips visible=false\n"));
        String kept = Scenarios.run("collectbankcardedit_blurred");
        assertTrue(kept, kept.contains("message tip: The image is too blurred to read\n"));
        assertFalse(kept, kept.contains("value bankcardnum"));
        assertFalse(kept, kept.contains("ai "));
    }

    @Test
    public void certificateTypeDrivesFieldsAndMustInputAndIdCardFillsFromOcrAndNumber() {
        String r = Scenarios.run("collectcertificateedit");
        // The certificate type F7 is limited to ids 1010 and 1020 as the page opens.
        assertTrue(r, r.contains("> open\ncontrol credentialstype qfilter=id in [1010, 1020]\n"));
        assertTrue(r, r.contains("control numberap visible=true\ncontrol percardnameap visible=true\ncontrol issuedateap visible=true\n"));
        assertTrue(r, r.contains("control number mustInput=true\ncontrol percardname mustInput=true\ncontrol issuedate mustInput=true\n"));
        assertTrue(r, r.contains("value percardname = Li An\n"));
        // The OCR call names the entity, the service key and the image source that was read.
        assertTrue(r, r.contains("ocr hcf_cancre OPM-IdCardBack src/test/resources/ocr/idcard_front.json\n"));
        assertTrue(r, r.contains("value gender = 1\nvalue folk = 31\n"));
        // Clearing the ID number also clears the gender and birthday, and a full number then sets
        // both again, so 110105199204150022 gives the birthday 1992-04-15 and gender 2.
        assertTrue(r, r.contains("value number =  \nvalue gender = null\nvalue birthday = null\n"));
        assertTrue(r, r.contains("value number = 110105199204150022\nvalue gender = 2\nvalue birthday = 1992-04-15\n"));
        assertTrue(r, r.contains("control countrycodeap visible=true\ncontrol descriptionap visible=true\n"));
        // After the type changes, only number stays required and nationality is cleared before
        // saving.
        assertTrue(r, r.contains("control number mustInput=true\ncontrol percardname mustInput=false\ncontrol issuedate mustInput=false\nvalue nationality = null\n> operation save"));
    }
}
