/*
 * Exercises the audit side of pre-onboarding information collection by running named scenarios
 * through Scenarios.run and searching the text transcript each run returns. Every test runs one
 * base scenario key and sometimes suffixed keys such as _fail, _ended or _empty, then asserts
 * substrings or an ending of the transcript. Many expected strings join several lines with
 * newlines, so they check the order of consecutive transcript lines as well as their content. Each
 * assertion passes the transcript as its message, so a failed check prints the whole run.
 */
package kd.hr.hom.formplugin.web.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

/** The information audit forms, run through the host. */
public class CollectAuditTest {
    /**
     * The pass operation on the audit page must be confirmed when rows are marked, and rejecting
     * opens a modal reject form that carries those marked rows.
     */
    @Test
    public void approvingPassAsksWhenRowsAreMarkedAndRejectOpensDialogWithThem() {
        String r = Scenarios.run("collectapprovingplugin");
        assertTrue(r, r.contains("control flexaitips visible=true\n"));
        // approveList holds the marked row ids joined by commas, here 3001 and 3002_1, and
        // bizParentViewId links the dialog back to the audit page.
        assertTrue(r, r.contains("form hom_approvereject Modal {id=501, bizParentViewId=audit, approveList=3001,3002_1, infoGroupConfig="));
        // The pass is cancelled first while the confirmation is shown, and only after the confirm
        // callbacks does it run again and succeed. It then closes hom_collectapproveing,
        // refreshes, and sends to hom_collectapprovelist, and this whole sequence must appear in
        // exactly this order.
        assertTrue(r, r.contains("operation donothing_approvepass cancelled\n> confirmCallBack approvepass\n> confirmCallBack approvepass\n"
                + "operation donothing_approvepass ok\nmessage success: 操作成功\noperation close ok\nclose hom_collectapproveing\n"
                + "operation refresh ok\nsend hom_collectapprovelist\n"));
    }

    /**
     * A failed audit opens a fixed-height modal, writes a log entry with the remark typed in it,
     * saves the collect record, messages the candidate, and completes one collaboration task.
     */
    @Test
    public void approvingFailLogsMarksRecordTellsCandidateAndCompletesAuditTask() {
        String r = Scenarios.run("collectapprovingplugin_fail");
        assertTrue(r, r.contains("form hom_approvefail Modal {id=501} style=height:620px;\n> closedCallBack approvefail\n> closedCallBack approvefail\n"));
        assertTrue(r, r.contains("operatetype=3, collectactivity=501, remark=ID photo is blurred"));
        // The collect record 501 is saved with approvestatus 40 and the acting user 7 as
        // approvemodifier.
        assertTrue(r, r.contains("store save hom_collect 501 {approvestatus=40, approvemodifier=7"));
        assertTrue(r, r.contains("sms 13800000001: 【信息审核不通过通知】Ann"));
        assertTrue(r, r.contains("store save hom_collaborationdetail 81 {activityins.taskstatus=3"));
        // Only detail 81 is completed; the test fails if detail 82 appears anywhere in the
        // transcript, saved or not.
        assertFalse(r, r.contains("hom_collaborationdetail 82"));
        // When the onboarding process has ended, the error is shown and the pass operation is
        // cancelled at once, with nothing between the two lines.
        String ended = Scenarios.run("collectapprovingplugin_ended");
        assertTrue(ended, ended.contains("message error: 该待入职人员入职流程已结束，请核对入职状态。\noperation donothing_approvepass cancelled\n"));
    }

    /**
     * Clicking a bill number opens a different form depending on the record's status and the list
     * it sits in, or shows a tip when the record cannot be opened.
     */
    @Test
    public void activityListRoutesLinksByParentListAndStatus() {
        String r = Scenarios.run("collectactivitylistplugin");
        // Records 501 and 502 open different forms, hom_collectapproveing and
        // hom_collectapprovepass, both in a new tab with approve=1 and a caption built from the
        // candidate's name.
        assertTrue(r, r.contains("form hom_collectapproveing MainNewTabPage {approve=1, setDefaultTemplate=false} pk=501 caption=信息审核-Ann\n"));
        assertTrue(r, r.contains("form hom_collectapprovepass MainNewTabPage {approve=1, setDefaultTemplate=false} pk=502 caption=信息审核-Bob\n"));
        // Record 503 opens the template-match failure dialog modally, passing both the onboarding
        // id 1003 and the record id.
        assertTrue(r, r.contains("form hom_collectmatchtemplate Modal {onboardId=1003, id=503} caption=匹配失败提示\n"));
        assertTrue(r, r.contains("> hyperLinkClick billno\nmessage tip: 已终止的单据无法查看详情。\n"));
        assertTrue(r, r.contains("message tip: 数据不存在或已被删除，请刷新页面。\n"));
        // Running the notice with no row selected shows an error and cancels the operation.
        assertTrue(r, r.contains("message error: 请先勾选拟入职人员。\noperation donothing_notice cancelled\n"));
        assertTrue(r, r.contains("> itemClick tblclose\noperation close ok\nclose hom_collectapprovelist\n"));
        // The _notice variant runs from a different parent list, so record 502 opens the manage
        // form without approve=1.
        String managed = Scenarios.run("collectactivitylistplugin_notice");
        assertTrue(managed, managed.contains("form hom_collectmanagefin MainNewTabPage {setDefaultTemplate=false} pk=502 caption=信息采集-Bob\n"));
        assertTrue(managed, managed.contains("operation donothing_notice ok\nmessage success: 提醒成功\noperation refresh ok\n"));
    }

    /**
     * The education page disables its fields for auditing, lets the auditor mark certificate
     * fields for rejection, and keeps the marked fields in the page cache for the audit page.
     */
    @Test
    public void eduExpMarksCertRowsForRejectionAndSharesThemWithTheAuditPage() {
        String r = Scenarios.run("collecteduexpedit");
        assertTrue(r, r.contains("control certname[-1] enable=false\ncontrol certnumber[-1] enable=false\ncontrol issuedate[-1] enable=false\n"
                + "control schoolname enable=false\ncontrol major enable=false\ncontrol major visible=false\ncontrol issuedate visible=false\n"));
        // The rejectable fields offered are only certname and certnumber, each listed as
        // key:label.
        assertTrue(r, r.contains("control approvefield items=[certname:证书名称, certnumber:证书编号]\n"));
        // Turning approval on with no field chosen shows a tip, yet the operation still ends ok.
        assertTrue(r, r.contains("> operation approveon\nmessage tip: 请先选择驳回字段\noperation approveon ok\n"));
        // The remark cached under entryRemark1390 joins one clause per certificate, and
        // approveList gains field13901 next to the row id 3001.
        assertTrue(r, r.contains("cache {entryRemark1390=CPA-证书名称、证书编号不正确；PMP-证书编号不正确；}\n> pageCache\ncache {approveList=3001,field13901}\n"));
        assertTrue(r, r.contains("value isapprove[1] = false\ncontrol expcert operate approveap[1] hide=[approveoff]\n"));
        // Checked with endsWith, so this must be the very last output: after the mark is removed,
        // the remark is emptied, approveList falls back to 3001 alone, and the model dump shows
        // both certificate rows with isapprove=false.
        assertTrue(r, r.endsWith("cache {entryRemark1390=}\n> pageCache\ncache {approveList=3001}\n= model {schoolname=Fudan, expcert=[{certtype=1, isapprove=false, attachmentfield=[], uploaduser=null, uploadtime=null, "
                + "certnumber=null, approvefield=certname,certnumber}, {certtype=2, isapprove=false, approvefield=, attachmentfield=[], "
                + "uploaduser=null, uploadtime=null, certnumber=null}]}\n"));
        // In the plain variant the approval controls are hidden on open and approveList stays at
        // the row id alone.
        String plain = Scenarios.run("collecteduexpedit_plain");
        assertTrue(plain, plain.contains("> open\ncontrol approvefield visible=false\ncontrol approveap visible=false\n"));
        assertTrue(plain, plain.contains("cache {approveList=3001}\n"));
    }

    /**
     * The multi-row view turns each item into a tab and rebuilds its single entry row whenever a
     * tab is selected.
     */
    @Test
    public void multiRowViewSplitsItemsIntoTabsAndWritesRemarksBackToTheRejectForm() {
        String r = Scenarios.run("approvemutilviewplugin");
        // The tab metadata is checked as JSON text, so the key and name must appear in this exact
        // serialized form.
        assertTrue(r, r.contains("metas {\"id\":\"tabap\",\"items\":[{\"key\":\"tabpageap1\",\"name\":\"Fudan\""));
        assertTrue(r, r.contains("{\"key\":\"tabpageap2\",\"name\":\"MIT\""));
        assertTrue(r, r.contains("control tabap activeTab=tabpageap1\nrow entryentity cleared\nrow entryentity + 0\nvalue index[0] = 1\n"));
        // Two tab-select events happen before the entry is rebuilt with index 2, and the rebuild
        // clears the rows before adding row 0.
        assertTrue(r, r.contains("> tabSelect tabap\n> tabSelect tabap\nrow entryentity cleared\nrow entryentity + 0\nvalue index[0] = 2\n"));
        assertTrue(r, r.contains("control infogroupentity selectrows=[0]\nrow mutilateinfogroup cleared\n"));
        // A remark typed here is written to row 2 of the reject form together with that row's
        // mulidataid 72, and then an update follows.
        assertTrue(r, r.contains("value remark[2] = Not the school on the diploma\nvalue mulidataid[2] = 72\nupdate\n"));
        assertTrue(r, r.contains("value remark[0] = \nvalue remark[0] = Not the school on the diploma\n"));
        // The combined remark and title fields hold the text of the one row that was edited.
        assertTrue(r, r.contains("remarkall=Not the school on the diploma, mulititleall=MIT"));
    }

    @Test
    public void rejectDialogBuildsCardsFromMarkedFieldsAndSubmitsTheRejection() {
        String r = Scenarios.run("approverejectplugin");
        // the group name, set as "infogroupName", is read back as "infogroupname" for the rejection log
        assertTrue(r, r.contains("value infogroupName[1] = Edu\ncontrol infogroupentity selectrows=[0]\nvalue dataid[0] = 61\n"));
        // The saved entry uses the lowercase key infogroupname, the key that the comment above
        // describes.
        assertTrue(r, r.contains("entryentity=[{infogroup=11, infogroupname=ID, dataid=61, "));
        // Groups named Nation and Bank have no marked fields, so they must not appear anywhere in
        // the transcript.
        assertFalse(r, r.contains("Nation"));
        assertFalse(r, r.contains("Bank"));
        assertTrue(r, r.contains("value mulititle[0] = {zh_CN=Other}\n"));
        assertTrue(r, r.contains("value mulititle[1] = {zh_CN=Edu}\n"));
        // The count label shows the number of cards built, two here, and it must be written just
        // before the selectRows event.
        assertTrue(r, r.contains("control count text=(2)\n> selectRows"));
        // The multi-row view is embedded in the approvemutilview container and receives the card
        // list with the index of the selected card.
        assertTrue(r, r.contains("form hom_approvemutilview InContainer:approvemutilview {mutilateinfogroup=[{index=1, mulititle={zh_CN=Other}"));
        assertTrue(r, r.contains("selectindex=1}\n> open hom_approvemutilview\nmetas {\"id\":\"tabap\""));
        // Submitting while a marked field has no reason shows an error that names the field and
        // cancels the ok operation.
        assertTrue(r, r.contains("message error: 请填写驳回原因：[Edu-null-School]。\noperation donothing_ok cancelled\n"));
        // the remark edited in the embedded multi-row view is written back into this form's rows
        assertTrue(r, r.contains("> propertyChanged remark\nvalue remark[0] = Wrong school\ncontrol infogroupentity selectrows=[1]\n"));
        // The single-field remark is first emptied and then set again, so the two writes must
        // appear in this order.
        assertTrue(r, r.contains("value singlefieldremark[1] = \nvalue singlefieldremark[1] = ID number不正确\n"));
        // Each rejected field becomes one subentry, which holds the field id, the data id it
        // belongs to (business) and the remark.
        assertTrue(r, r.contains("infogroupentry=[{infogroup=11, infogroupstatus=2, subentryentity=[{field=1000000000000000101, business=61, remark=Name不正确}"));
        assertTrue(r, r.contains("{field=1000000000000000201, business=72, remark=Wrong school}]}]}\n"));
        // The rejection saves approvestatus 20 on the same collect record 501.
        assertTrue(r, r.contains("store save hom_collect 501 {approvestatus=20, approvemodifier=7"));
        assertTrue(r, r.contains("sms 13800000001: 【信息审核驳回通知】http://localhost:8080/ierp/?"));
        // After the rejection the list is refreshed and notified before the dialog closes the
        // audit page.
        assertTrue(r, r.contains("operation refresh ok\nsend hom_collectapprovelist\noperation close ok\nclose hom_collectapproveing\n"));
        // opened with no marked fields, the dialog has no cards and still loads
        String empty = Scenarios.run("approverejectplugin_empty");
        assertTrue(empty, empty.endsWith("> open\n= model {infogroupentity=[]}\n"));
    }

    @Test
    public void aiCertAuditComparesLogsWithFormAndCandidateAndSharesTipsWithTheAuditPage() {
        // The AI certificate review compares the AI result logs with the form values and the
        // candidate's data, then caches the tips for the audit page.
        String r = Scenarios.run("collectaicertauditedit");
        // Eight tips are counted across the whole run.
        assertTrue(r, r.contains("control tipscount text=(8)\n"));
        assertTrue(r, r.contains("【blur.png】"));
        assertTrue(r, r.contains("【front.png】") && r.contains("AI name") && r.contains("Card name"));
        assertTrue(r, r.contains("Ann Li") && r.contains("1990-02-02") && r.contains("2026-12-20"));
        assertTrue(r, r.contains("【card.png】"));
        // A file from another row and the AI ethnic value are left out of the tips.
        assertFalse(r, r.contains("other-row.png"));
        assertFalse(r, r.contains("AI ethnic"));
        // The tips are cached as JSON under a key made of ai_ and the record id, with the count of
        // 8 and the flag have_ai_tips=1.
        assertTrue(r, r.contains("cache {ai_110={\"originaltips\":["));
        assertTrue(r, r.contains("\"count\":8,") && r.contains("have_ai_tips=1}\n"));
        String collect = Scenarios.run("collectaicertauditedit_collect");
        // In the collect variant only one tip is shown, and the AI result is passed to save
        // through the airesult_cachekey option.
        assertTrue(collect, collect.contains("control tipscount text=(1)\ncontrol htmlap content=<p>● 【card.png】"));
        assertTrue(collect, collect.contains("option save {airesult_cachekey=[{\"fromdb\":\"1\",\"uid\":\"u1\""));
        String view = Scenarios.run("collectaicertauditedit_view");
        // In view mode the tips control is hidden and not_show_aitips is stored in the page cache.
        assertTrue(view, view.contains("> open\ncontrol aitips visible=false\n> pageCache not_show_aitips\npagecache not_show_aitips = 1\n"));
    }

    /**
     * The collect page builds its anchors from the group config, embeds one form for each group,
     * and refuses to submit while a required group is incomplete.
     */
    @Test
    public void collectPageBuildsAnchorsFromConfigAndSubmitChecksRequiredGroups() {
        String r = Scenarios.run("collectactivityplugin");
        assertTrue(r, r.contains("form hom_onbrdactivityhead InContainer:personhead {activitystatusdesc=已提交, statusNumber=2, id=1001, activity.id=1030}\n"));
        // The anchor badge shows a dot (count -1) on crepanel, the group that has required values
        // missing.
        assertTrue(r, r.contains("control anchorcontrolap badge crepanel=* dot count=-1 offset=2px,-10px\n"));
        // The bank group is hidden, so the anchor list only has the ID card and education panels,
        // in that order.
        assertTrue(r, r.contains("control hom_canbankcard_c visible=false\ncontrol bankpanel visible=false\ncontrol anchorcontrolap anchors=[crepanel:ID card, edupanel:Edu]\n"));
        assertTrue(r, r.contains("caption 信息采集-Ann\n"));
        assertTrue(r, r.contains("form hom_cancre_c InContainer:creembed {entity=hom_cancre_c, onbrdid=1001, activityid=501"));
        // The embedded form receives the config history id and its field list, where each entry is
        // written as field@entity.
        assertTrue(r, r.contains("basepageid=collect, collectconfighis=301, fieldConfig=[number@hom_cancre_c, percardname@hom_cancre_c]"));
        // Missing required values raise a confirmation that lists the group names, and the submit
        // is cancelled.
        assertTrue(r, r.contains("confirm : 以下信息组内存在必填信息为空，请补充：ID card\noperation donothing_submit cancelled\n"));
        String submit = Scenarios.run("collectactivityplugin_submit");
        // A successful submit saves collectstatus 30, approve=false and approvestatus 10, and it
        // resets each group entry to status 1 with no subentries.
        assertTrue(submit, submit.contains("store save hom_collect 501 {collectstatus=30, approve=false, approvestatus=10"));
        assertTrue(submit, submit.contains("{infogroup=11, infogroupstatus=1, subentryentity=[]}, {infogroup=12, infogroupstatus=1, subentryentity=[]}"));
        // The order matters: the submit succeeds, the page closes, the success message shows, and
        // the manage list is notified last.
        assertTrue(submit, submit.contains("operation donothing_submit ok\noperation close ok\nclose hom_collectmanagesub\nmessage success: 提交成功\nupdate\nsend hom_collectmanagelist\n"));
        // a user who is not a handler is refused, and the cancelled submit saves nothing
        String stranger = Scenarios.run("collectactivityplugin_nothandler");
        assertTrue(stranger, stranger.contains("> operation donothing_submit\nmessage error: 您不是该活动处理人，请勿操作。\noperation donothing_submit cancelled\n"));
        assertFalse(stranger, stranger.contains("store save"));
    }

    @Test
    public void collectPageOnTheAuditSideAndFromTheMessageCentre() {
        // Opened from the audit side, the page is read-only, shows the audit log, and uses the
        // audit caption.
        String r = Scenarios.run("collectactivityplugin_approve");
        assertTrue(r, r.contains("{activitystatusdesc=驳回, statusNumber=4, hom_collectapprove=hom_collectapprove, id=1002, activity.id=1040}\nvalue approve = true\n"));
        assertTrue(r, r.contains("control bar_save visible=false\ncontrol bar_edit visible=false\ncontrol approvepass visible=false\n"));
        assertTrue(r, r.contains("form hom_collectlogview InContainer:collectapprovelog {activityId=502}\ncontrol collectapprovelogexpand visible=true\n"));
        assertTrue(r, r.contains("caption 信息审核-Bob\n"));
        String msg = Scenarios.run("collectactivityplugin_msg");
        // Opened from the message centre, the open is cancelled with a message that contains Cid,
        // and no form is opened.
        assertTrue(msg, msg.contains("open cancelled: ") && msg.contains("Cid"));
        assertFalse(msg, msg.contains("form "));
    }
}
