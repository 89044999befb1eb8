/*
 * Runs the check-in and reservation scenarios and asserts on their text logs. Dates are checked
 * against organisation validity, the quit date and the onboarding validity limit. The booked date
 * and city are saved to hom_onbrdinfo and followed by an SMS, and bookings run for one bill or,
 * through a summary modal, for several. Other scenarios cover the check-in body's toolbar, confirm
 * and overdue-reset flows, and the list pages whose tabs embed per-status lists narrowed to the
 * current user's bills. Many assertions join several log lines in one substring, so they also fix
 * the order of stores, messages, closes and refreshes.
 */
package kd.hr.hom.formplugin.web.checkin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class CheckinFormsTest {
    @Test
    public void checkinInfoLoadsBillAndWritesTheSavedDateAndCityBack() {
        String r = Scenarios.run("checkininfoplugin");
        // On open the bill's date, city and check-in type are copied into the form before any user
        // edit.
        assertTrue(r, r.contains("> open\nvalue b_effectivedate = 2026-03-02\nvalue onbrdtcity = 21\nvalue checkintype = 1\n"));
        // Only the changed date and city are written back, and the SMS with the new date follows
        // the save.
        assertTrue(r, r.contains("operation save ok\nstore save hom_onbrdinfo 1001 {b_effectivedate=2026-03-09, onbrdtcity=22}\n"
                + "sms 13800000001: 您的入职日期为2026-03-09，请按时报到。\n"));
    }

    @Test
    public void checkinInfoCancelsSaveOnOrgOrQuitDateConflict() {
        String r = Scenarios.run("checkininfoplugin_baddate");
        // Each conflict cancels the save with its own tip: one names the organisation Sales, the
        // other quotes the quit date. Neither conflict writes the bill.
        assertTrue(r, r.contains("operation save cancelled\nmessage tip: 入职日期不在行政组织“Sales”的生效期内。\n"));
        assertTrue(r, r.contains("operation save cancelled\nmessage tip: 入职日期须晚于离职日期（2026-02-10）。\n"));
        assertFalse(r, r.contains("store save hom_onbrdinfo"));
    }

    @Test
    public void reservationInfoBooksWaitingBillAndConsentsAppointment() {
        String r = Scenarios.run("reservationinfoplugin");
        assertTrue(r, r.contains("> open\nvalue preeneffectdate = 2026-03-02\nvalue preenonbrdtcity = 21\n"));
        // Booking a waiting bill stores preenrollstatus 3, copies date and city into both the pre-
        // and the effective fields, and sets checkinstatus 1. The success message and then the
        // collaboration task update follow.
        assertTrue(r, r.contains("store save hom_onbrdinfo 1001 {preenrollstatus=3, b_effectivedate=2026-03-16, preeneffectdate=2026-03-16, "
                + "preenonbrdtcity=22, onbrdtcity=22, checkinstatus=1}\nmessage success: 入职预约成功\n"
                + "store save hom_collaborationdetail 7001 {activityins.taskstatus=3"));
        // Only collaboration detail 7001 is updated; 7002 is left untouched.
        assertFalse(r, r.contains("hom_collaborationdetail 7002"));
        assertTrue(r, r.contains("sms 13800000001: 【入职预约通知】Ann，您的入职日期为2026-03-16。\n"));
    }

    @Test
    public void reservationInfoChecksValidityAndQuitDateAndKeepsAwaitingConfirmation() {
        String r = Scenarios.run("reservationinfoplugin_checks");
        // A date past the validity end is cancelled, and so is one not after the quit date. A date
        // equal to the limit, 2026-03-31, is saved, since the rule allows "on or before".
        assertTrue(r, r.contains("operation save cancelled\nmessage tip: 入职日期应早于或等于入职有效期（2026-03-31）。\n"));
        assertTrue(r, r.contains("operation save cancelled\nmessage tip: 入职日期须晚于离职日期（2026-03-03）。\n"));
        assertTrue(r, r.contains("operation save ok\nstore save hom_onbrdinfo 1001 {b_effectivedate=2026-03-31, preeneffectdate=2026-03-31}\n= model"));
        String sameDate = Scenarios.run("reservationinfoplugin_samedate");
        // When the date is unchanged, only the city fields and checkinstatus are stored, with no
        // date or preenrollstatus keys.
        assertTrue(sameDate, sameDate.contains("store save hom_onbrdinfo 1001 {preenonbrdtcity=22, onbrdtcity=22, checkinstatus=1}\n"));
        String denied = Scenarios.run("reservationinfoplugin_nothandler");
        // A user who is not the task's handler has the open itself cancelled with a tip.
        assertTrue(denied, denied.contains("> open\nopen cancelled: 您不是该任务的处理人，无法打开。\n"));
    }

    @Test
    public void reservationOnbrdBooksOneBillAndRunsFollowUps() {
        String r = Scenarios.run("reservationonbrdplugin");
        // After the booking save the dialog closes, the opener refreshes and hom_waitreservation
        // is sent an update, and only then is the collaboration task written.
        assertTrue(r, r.contains("operation save ok\nstore save hom_onbrdinfo 1001 {preenrollstatus=3, b_effectivedate=2026-03-16, "
                + "preeneffectdate=2026-03-16, preenonbrdtcity=21, onbrdtcity=21, checkinstatus=1}\nmessage success: 入职预约成功\n"
                + "close hom_reservationonbrd\noperation refresh ok\nsend hom_waitreservation\nstore save hom_collaborationdetail 7001 {activityins.taskstatus=3"));
        assertTrue(r, r.contains("sms 13800000001: 【入职预约通知】Ann，您的入职日期为2026-03-16。\n"));
        String expired = Scenarios.run("reservationonbrdplugin_expired");
        // Past the validity limit the save operation still reports ok, but only a tip follows and
        // no store line appears before the model dump.
        assertTrue(expired, expired.contains("operation save ok\nmessage tip: 入职日期应早于或等于入职有效期（2026-03-10）。\n= model"));
        String enrolled = Scenarios.run("reservationonbrdplugin_enrolled");
        // A bill that is already enrolled or terminated shows a refresh tip and notifies
        // hom_waitreservation before the save is cancelled.
        assertTrue(enrolled, enrolled.contains("message tip: 单据已终止入职或已入职，请刷新页面。\nsend hom_waitreservation\noperation save cancelled\n"));
    }

    @Test
    public void reservationOnbrdSummarisesSeveralBillsAndBooksTheFittingOnesOnOk() {
        String r = Scenarios.run("reservationonbrdplugin_many");
        // With four bills, the summary modal gets counts 4, 2 and 2 and per-bill feedback. Both
        // closed callbacks come before any store, so bills are booked only after the modal
        // returns.
        assertTrue(r, r.contains("form hom_orderonbrdmodal Modal {allperson=4, fitperson=2, nofitperson=2, headdatalist=[{\"key\":\"ba_em_name\""));
        assertTrue(r, r.contains("feedback=入职日期应早于或等于入职有效期（2026-03-10）。, enrollstatus=待入职, candidatenumber=C2"));
        assertTrue(r, r.contains("> closedCallBack orderonbrdclosecallback\n> closedCallBack orderonbrdclosecallback\nstore save hom_onbrdinfo 1001 "));
        assertTrue(r, r.contains("store save hom_onbrdinfo 1003 "));
        // The unfit bills 1002 and 1004 are never stored, and 1002 gets no SMS below.
        assertFalse(r, r.contains("store save hom_onbrdinfo 100" + "2") || r.contains("store save hom_onbrdinfo 1004"));
        assertTrue(r, r.contains("sms 13800000001: 【入职预约通知】Ann，您的入职日期为2026-03-16。\n"
                + "sms 13800000003: 【入职预约通知】Cy，您的入职日期为2026-03-16。\n"));
        assertFalse(r, r.contains("sms 13800000002"));
    }

    @Test
    public void checkinBodyEditsCardChecksValidityAndConfirmIsStoppedByLicence() {
        String r = Scenarios.run("checkinbodyinfoplugin");
        // For a waiting bill the edit and confirm buttons show, and the head form is embedded with
        // the status description and the activity id.
        assertTrue(r, r.contains("control btn_checkinmodity visible=true\ncontrol barconfirmcheckin visible=true\n"));
        assertTrue(r, r.contains("form hom_onbrdactivityhead InContainer:onbrdcheckinhead {id=1001, activitystatusdesc=待报到, statusNumber=1, activity.id=1050}\n"));
        // The validity check runs inside btn_checkinsave and cancels it, so no store line comes
        // between the tip and the cancel.
        assertTrue(r, r.contains("> operation btn_checkinsave\nmessage tip: 入职日期应早于或等于入职有效期（2026-03-31）。\noperation btn_checkinsave cancelled\n"));
        assertTrue(r, r.contains("store save hom_onbrdinfo 1001 {b_effectivedate=2026-03-20}\nsms 13800000001: 您的入职日期为2026-03-20，请按时报到。\n"));
        // Confirm is stopped by an hbp_certnotice modal of the forbidden kind, so the single
        // confirm form never opens.
        assertTrue(r, r.contains("> operation btn_confirmcheckin\nform hbp_certnotice Modal {infoType=forbidden"));
        assertFalse(r, r.contains("form hom_onbrdconfirmsingle"));
        assertTrue(r, r.contains("close hom_onbrdcheckinbody\nmessage success: 操作成功，入职人员信息同步中。\noperation refresh ok\n"));
        // Releasing the page deletes its hom_datamutex record.
        assertTrue(r, r.contains("> pageRelease\nstore delete hom_datamutex 1000001\n"));
    }

    @Test
    public void checkinBodyExceptionStatusOverdueResetAndImmersiveMode() {
        String r = Scenarios.run("checkinbodyinfoplugin_exception");
        // The exception scenario shows the confirm-exception and overdue buttons and passes on an
        // unaudited tip from the confirm dialog. It raises a business exception for a missing
        // activity.
        assertTrue(r, r.contains("control barconfirmexception visible=true\ncontrol barcheckinoverdue visible=true\n"));
        assertTrue(r, r.contains("> closedCallBack hom_onbrdconfirmsingle\nmessage tip: Not audited yet\n"));
        assertTrue(r, r.contains("exception kd.bos.exception.KDBizException: 入职活动在系统中不存在。\n"));
        // The overdue reset clears the pre-date and city, stores nocheckintimes 2, closes the body
        // and shows a success message.
        assertTrue(r, r.contains("store save hom_onbrdinfo 1002 {preenrollstatus=1, preeneffectdate=null, preenonbrdtcity=null, nocheckintimes=2}\n"
                + "close hom_onbrdcheckinbody\nmessage success: “确认未报到”操作成功，预约状态已重置为“待预约”。\n"));
        String hstc = Scenarios.run("checkinbodyinfoplugin_hstc");
        // In hstc mode the edit button and toolbar hide, and confirming returns a result map with
        // the success message to the caller.
        assertTrue(hstc, hstc.contains("control btn_checkinmodity visible=false\n") && hstc.contains("control toolbarap visible=false\n"));
        assertTrue(hstc, hstc.contains("return {result=success, msg=操作成功，入职人员信息同步中。}\n"));
    }

    @Test
    public void checkinListsOpenTheBillAndResetOverdueSelection() {
        String link = Scenarios.run("onbrdcheckinlistplugin");
        // The name link opens the body in a new tab with type 2 and a caption joining the person
        // name. The phone link does nothing. A later name link after the bill's state changed
        // shows a refresh tip.
        assertTrue(link, link.contains("> hyperLinkClick ba_em_name\nform hom_onbrdcheckinbody MainNewTabPage {onbrdid=1001, type=2} pk=1001 caption=入职报到-Ann\n"
                + "> hyperLinkClick phone\n> hyperLinkClick ba_em_name\nmessage tip: 入职状态已更新，请刷新页面后再重新操作。\n"));
        String r = Scenarios.run("checkinlistoperationplugin");
        // The first overdue confirm only refreshes. The second resets 1001 and 1002, each with its
        // own nocheckintimes, and 1002's save carries no preenonbrdtcity key.
        assertTrue(r, r.contains("> confirmCallBack btn_checkinoverdue\noperation refresh ok\n> confirmCallBack btn_checkinoverdue\n"
                + "store save hom_onbrdinfo 1001 {preenrollstatus=1, preeneffectdate=null, preenonbrdtcity=null, nocheckintimes=1}\n"
                + "store save hom_onbrdinfo 1002 {preenrollstatus=1, preeneffectdate=null, nocheckintimes=3}\n"));
        // Bill 1003 is skipped by the reset.
        assertFalse(r, r.contains("hom_onbrdinfo 1003"));
        String enrolled = Scenarios.run("checkinlistoperationplugin_enrolled");
        // An enrolled or terminated bill aborts the reset with a tip and writes nothing.
        assertTrue(enrolled, enrolled.contains("> confirmCallBack btn_checkinoverdue\nmessage tip: 单据已终止入职或已入职，请刷新页面。\n= model"));
    }

    @Test
    public void checkinBillPageEmbedsTabListsOfTheUsersBillsAndHidesWaitConfirmWhenNothingWaits() {
        String r = Scenarios.run("onbrdcheckinbilllistplugin");
        // Each tab's list keeps the base filters set when it is embedded and adds the current
        // user's handler id 7 when it opens. Bill 1005 is excluded by id in every tab.
        assertTrue(r, r.contains("> open\ncontrol tabap activeTab=waitcheckin\nform null InContainer:waitcheckinlist {checkinstatus=1} list hom_waitcheckin filters "
                + "[enrollstatus != 4, checkinstatus = 1 and enrollstatus != 3, id not in [1005]]\n> open hom_waitcheckin\n"
                + "list filters [enrollstatus != 4, checkinstatus = 1 and enrollstatus != 3, id not in [1005], checkinins.handlers.fbasedataid = 7]\n"
                + "list row {id=1003, ba_em_name=Cai, checkinstatus=1, enrollstatus=2, checkinins=9003}\nsend bos_list\n"));
        // the embedded list's link opens the check-in bill
        assertTrue(r, r.contains("> hyperLinkClick ba_em_name\nform hom_onbrdcheckinbody MainNewTabPage {onbrdid=1003, type=2} pk=1003 caption=入职报到-Cai\n"));
        assertTrue(r, r.contains("> open hom_hascheckin\nlist filters [enrollstatus != 4, checkinstatus = 2, id not in [1005], checkinins.handlers.fbasedataid = 7]\n"
                + "list row {id=1004, ba_em_name=Dan, checkinstatus=2, enrollstatus=2, checkinins=9004}\nsend bos_list\n"));
        assertTrue(r, r.contains("> open hom_exceptioncheckin\nlist filters [enrollstatus != 4, checkinstatus = 3, id not in [1005], checkinins.handlers.fbasedataid = 7]\n"
                + "list row {id=1007, ba_em_name=Gus, checkinstatus=3, enrollstatus=2, checkinins=9007}\nsend bos_list\n"
                + "> operation btn_checkinoverdue\noperation btn_checkinoverdue ok\nconfirm btn_checkinoverdue: 点击“确定”后"));
        assertTrue(r, r.contains("> open hom_waitconfirm\nlist filters [enrollstatus != 4, checkinstatus = 4, id not in [1005], checkinins.handlers.fbasedataid = 7]\n"
                + "list row {id=1001, ba_em_name=Ann, checkinstatus=4, enrollstatus=2, checkinins=9001}\nsend bos_list\n"));
        // The break-up tab selects enrollstatus = 4, the reverse of the other tabs, and its
        // embedding passes a null checkinstatus.
        assertTrue(r, r.contains("InContainer:breakuplist {checkinstatus=null} list hom_breakupcheckin filters [enrollstatus = 4, checkinstatus !=  , id not in [1005]]\n"
                + "> open hom_breakupcheckin\nlist filters [enrollstatus = 4, checkinstatus !=  , id not in [1005], checkinins.handlers.fbasedataid = 7]\n"
                + "list row {id=1008, ba_em_name=Hal, checkinstatus=1, enrollstatus=4, checkinins=9008}\nsend bos_list\n"));
        // the user's bills but those of a switched-off check-in and one of a blank status
        assertTrue(r, r.contains("list row {id=1001, ba_em_name=Ann, checkinstatus=4, enrollstatus=2, checkinins=9001}\n"
                + "list row {id=1003, ba_em_name=Cai, checkinstatus=1, enrollstatus=2, checkinins=9003}\n"
                + "list row {id=1004, ba_em_name=Dan, checkinstatus=2, enrollstatus=2, checkinins=9004}\n"
                + "list row {id=1007, ba_em_name=Gus, checkinstatus=3, enrollstatus=2, checkinins=9007}\n"
                + "list row {id=1008, ba_em_name=Hal, checkinstatus=1, enrollstatus=4, checkinins=9008}\nsend bos_list\n= model"));
        // When nothing waits for confirmation, the waitconfirm tab is hidden before the first tab
        // is activated, and that list's id exclusion is empty.
        String hidden = Scenarios.run("onbrdcheckinbilllistplugin_noconfirm");
        assertTrue(hidden, hidden.contains("> open\ncontrol waitconfirm visible=false\ncontrol tabap activeTab=waitcheckin\nform null InContainer:waitcheckinlist"));
        assertTrue(hidden, hidden.contains("list hom_waitconfirm filters [enrollstatus != 4, checkinstatus = 4, id not in []]\n> open hom_waitconfirm\n"));
    }
}
