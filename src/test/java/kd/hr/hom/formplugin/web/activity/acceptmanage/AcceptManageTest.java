/*
 * Runs the material-acceptance pages through Scenarios.run: the acceptance page, its embedded
 * per-item detail and the acceptance list. Tests check that items are built from the collect
 * config, that passing saves the marks and status, completes the task and notifies the candidate,
 * and that enrolled, ended or empty cases change nothing. Expected strings joined with newlines
 * fix the order of consecutive transcript lines.
 */
package kd.hr.hom.formplugin.web.activity.acceptmanage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class AcceptManageTest {
    /**
     * When items marked as not passed exist, the pass must be confirmed before anything is saved,
     * and the results are then shown again when the page is reopened.
     */
    @Test
    public void acceptPageBuildsItemsFromConfigAndConfirmedPassSavesAllMarksAndClosesTask() {
        String r = Scenarios.run("acceptmanageactivity");
        assertTrue(r, r.contains("form hom_onbrdactivityhead InContainer:personhead {activitystatusdesc=验收中, statusNumber=2, "));
        assertTrue(r, r.contains("\"fieldRecheckStand\":\"Clear face\",\"fieldType\":1,\"index\":0"));
        assertTrue(r, r.contains("acceptentity={\"collectId\":900,\"eduId\":102,\"entityKey\":\"diplomapanel\""));
        // Education record 103 gets no item and no imgPanel3 panel.
        assertFalse(r, r.contains("\"eduId\":103") || r.contains("imgPanel3"));
        // The confirmation only appears after btn_pass has run ok.
        assertTrue(r, r.contains("operation btn_pass ok\nconfirm pass: 检测到有标记不合格的资料，请确认验收通过？\n"));
        assertTrue(r, r.contains("fieldKey=12, ispass=1, educertid=101"));
        // The acceptance saves acceptstatus 20 on record 601, then messages success, refreshes the
        // list, closes the page and completes detail 501, in exactly this order.
        assertTrue(r, r.contains("store save hom_collect 601 {acceptstatus=20, acceptmodifier=7"));
        assertTrue(r, r.contains("message success: 操作成功。\noperation refresh ok\nsend hom_acceptmanagelist\nclose hom_acceptmanageing\n"
                + "store save hom_collaborationdetail 501 {activityins.taskstatus=3"));
        assertTrue(r, r.contains("sms 13800000001: 【资料验收通过通知】Ann"));
        // reopened, the page shows the saved marks (the detail saved its field key as "fieldKey", read as "fieldkey")
        assertTrue(r, r.contains("acceptentity={\"acceptId\":1000002,\"collectId\":900,\"eduId\":101,"));
    }

    @Test
    public void acceptPageOfEnrolledEndedOrEmptyCaseChangesNothing() {
        String enrolled = Scenarios.run("acceptmanageactivity_enrolled");
        // For an enrolled candidate both buttons are hidden as the page opens, and unpass is
        // cancelled.
        assertTrue(enrolled, enrolled.contains("> open\ncontrol btn_pass visible=false\ncontrol btn_unpass visible=false\n"));
        assertTrue(enrolled, enrolled.contains("InContainer:imgPanel0 {candidateid=56, onboardid=1002, config=null, collectconfighisid=901, "
                + "acceptentity={\"acceptId\":1,"));
        assertTrue(enrolled, enrolled.contains("operation btn_unpass cancelled\n"));
        String ended = Scenarios.run("acceptmanageactivity_ended");
        assertTrue(ended, ended.contains("> open\nmessage error: 已终止的单据无法查看详情。\n"));
        assertFalse(ended, ended.contains("form "));
        String nothing = Scenarios.run("acceptmanageactivity_nothing");
        // When there is nothing to accept, the content panels are hidden and an empty page is
        // embedded instead.
        assertTrue(nothing, nothing.contains("message tip: 该待入职人员没有需要验收的资料。\ncontrol contentflexpanelap visible=false\n"
                + "control flexpanelap5 visible=false\nform hom_acceptnullpage InContainer:infogroup {}\n"));
    }

    @Test
    public void detailShowsImageItemAndKeepsParentInformedOfThePassChoice() {
        String r = Scenarios.run("acceptmanagedetail");
        // A missing standard falls back to a prompt text, and the radio group and image are filled
        // from the item.
        assertTrue(r, r.contains("control imglabel text=Photo\ncontrol imgrecheckstand text=请填写验收标准。\nvalue imgradiogroup = 1\n"
                + "value imageap = pic/ann.png\n"));
        // The pass choice is cached under acceptentity plus the item index, with ispass kept as
        // the string 0.
        assertTrue(r, r.contains("cache {acceptentity0={\"collectId\":900,\"eduId\":1001"));
        assertTrue(r, r.contains("\"index\":0,\"ispass\":\"0\",\"onbrdId\":1001"));
    }

    @Test
    public void detailAttachmentItemListsPanelEntityAttachmentsAndMissingImageIsBlank() {
        String r = Scenarios.run("acceptmanagedetail_attach");
        // For an attachment item the image panels are hidden, the standard is prefixed, and all
        // attachments of the panel entity are listed.
        assertTrue(r, r.contains("control flexpanelap8 visible=false\ncontrol flexpanelap81 visible=false\n"));
        assertTrue(r, r.contains("control attachrecheckstand text=验收标准：Clear copy\ncontrol flexpanelap1 visible=false\n"));
        assertTrue(r, r.contains("control attachap attachments=[diploma.pdf, degree.pdf]\n"));
        String none = Scenarios.run("acceptmanagedetail_noimg");
        // With no image, the image value is set to an empty string.
        assertTrue(none, none.contains("value imageap = \n"));
    }

    @Test
    public void listPassSavesStatusClosesTaskNotifiesAndLinksOpenByStatus() {
        String r = Scenarios.run("acceptmanagelistlink");
        // The list has no filters and sorts by acceptStatus ascending, then by modify time
        // descending.
        assertTrue(r, r.contains("list filters [] order acceptStatus asc,acceptmodifytime desc\nlist row {id=601, onboard=1001, acceptstatus=10, "
                + "templateresult=1}\nlist row {id=604, onboard=1004, acceptstatus=10, templateresult=0}\n"));
        // The enroll status filter defaults to 2.
        assertTrue(r, r.contains("list row {id=603, onboard=1003, acceptstatus=40}\nfilter onboard.enrollstatus default=2\n"));
        // Passing from the list saves record 602 and completes detail 501 after the refresh.
        assertTrue(r, r.contains("store save hom_collect 602 {acceptstatus=20, acceptmodifier=7"));
        assertTrue(r, r.contains("message success: 操作成功。\noperation refresh ok\nstore save hom_collaborationdetail 501 "
                + "{activityins.taskstatus=3"));
        assertTrue(r, r.contains("sms 13800000002: 【资料验收通过通知】Bob"));
        // the passed record opens its acceptance page, where pass and save are hidden; a terminated one opens nothing
        assertTrue(r, r.contains("form hom_acceptmanagepass MainNewTabPage {} pk=601 caption=资料验收-Ann\n> open hom_acceptmanagepass\n"
                + "control btn_pass visible=false\ncontrol btn_save visible=false\n"));
        assertTrue(r, r.contains("> hyperLinkClick billno\nmessage tip: 已终止的单据无法查看详情。\n"));
        // A record whose templateresult is 0 opens the template-match failure dialog instead of
        // its acceptance page.
        assertTrue(r, r.contains("form hom_collectmatchtemplate Modal {onboardId=1004, id=604} caption=匹配失败提示\n"));
        assertTrue(r, r.contains("operation close ok\nclose hom_acceptmanagelist\n"));
    }

    @Test
    public void listRefusesBatchWithTerminatedRecord() {
        String r = Scenarios.run("acceptmanagelistlink_refused");
        // A batch that contains an enrolled or terminated record is refused as a whole, and
        // nothing is saved.
        assertTrue(r, r.contains("message error: 不能对入职状态为“已入职”“入职终止”的数据进行操作，请检查。\n"));
        assertFalse(r, r.contains("store save"));
    }
}
