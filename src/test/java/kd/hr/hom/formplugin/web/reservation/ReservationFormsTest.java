/*
 * Tests the onboarding reservation forms: the reservation body, the list hyperlinks, the list
 * operations and the wait-confirm list. Each scenario log is searched for exact runs of events.
 * Together they show that editing is done under a lock record, that confirm and cancel write to
 * the onboarding record, and that enrolled, locked or reassigned bills are refused without any
 * store write.
 */
package kd.hr.hom.formplugin.web.reservation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class ReservationFormsTest {
    @Test
    public void reservationBodyEditsCardUnderLockAndConfirms() {
        String r = Scenarios.run("reservationbodyinfoplugin");
        // The body shows a tip, then embeds the activity head with its status text and number.
        assertTrue(r, r.contains("message tip: Check the entry date\nform hom_onbrdactivityhead InContainer:onbrdcheckinhead {id=1001, "
                + "activitystatusdesc=预约待确认, statusNumber=2, activity.id=1020}\n"));
        // Editing takes a lock record in hom_datamutex, keyed by the bill id and the body entity.
        assertTrue(r, r.contains("store save hom_datamutex 1000001 {dataid=1001, entitykey=hom_reservationbody"));
        // Closing the info panel with unsaved changes asks for confirmation first.
        assertTrue(r, r.contains("> operation btn_reservationinfoclose\nconfirm hom_reservationinfo: 检测到您有更改内容"));
        // After confirmation the info panel reopens and the expected date is filled.
        assertTrue(r, r.contains("> confirmCallBack hom_reservationinfo\nform hom_reservationinfo InContainer:reservationinfopanel {id=1001}\n"
                + "> open hom_reservationinfo\nvalue preeneffectdate = 2026-03-09\n"));
        // Saving writes the same date to both effective date fields.
        assertTrue(r, r.contains("store save hom_onbrdinfo 1001 {b_effectivedate=2026-03-16, preeneffectdate=2026-03-16}\n"));
        // Confirming sets preenroll status 3 and the city, then updates the collaboration task
        // status.
        assertTrue(r, r.contains("operation reservation_confirm ok\nstore save hom_onbrdinfo 1001 {preenrollstatus=3, onbrdtcity=21}\n"
                + "store save hom_collaborationdetail 7001 {activityins.taskstatus=3"));
        // After success the body refreshes, notifies the list and closes, and releasing the page
        // deletes the lock record.
        assertTrue(r, r.contains("message success: 确认预约操作成功。\noperation refresh ok\nsend hom_reservationlist\nclose hom_reservationbody\n"
                + "> pageRelease\nstore delete hom_datamutex 1000001\n"));
    }

    @Test
    public void reservationBodyRefusesEnrolledLockedOrReassignedBills() {
        String r = Scenarios.run("reservationbodyinfoplugin_refused");
        // For refused bills, the modify and confirm buttons are hidden.
        assertTrue(r, r.contains("control btn_reservationinfomodify visible=false\n") && r.contains("control btn_confirm visible=false\n"));
        // When another user holds the lock, modify is cancelled with this error.
        assertTrue(r, r.contains("message error: 该数据正在被其他用户处理，请稍后再试。\noperation btn_reservationinfomodify cancelled\n> operation"));
        // Confirm is cancelled with the same error.
        assertTrue(r, r.contains("message error: 该数据正在被其他用户处理，请稍后再试。\noperation reservation_confirm cancelled\n"));
        // Cancel on an enrolled or terminated bill is refused after its confirmation.
        assertTrue(r, r.contains("> confirmCallBack reservation_cancel\nmessage error: 入职状态为“已入职”“已终止”不能进行“取消预约”操作。\n"));
        // Nothing is written to the onboarding record in this scenario.
        assertFalse(r, r.contains("store save hom_onbrdinfo"));
        String h = Scenarios.run("reservationbodyinfoplugin_handlers");
        // A changed handler cancels modify.
        assertTrue(h, h.contains("message error: 数据处理人已经发生变更，请刷新页面处理。\noperation btn_reservationinfomodify cancelled\n"));
        // A successful cancel resets status to 1 and clears the expected date.
        assertTrue(h, h.contains("store save hom_onbrdinfo 1003 {preenrollstatus=1, preeneffectdate=null}\nmessage success: 取消预约操作成功。\n"));
    }

    @Test
    public void reservationListsOpenTheCheckBillAndTheBookingDialog() {
        String link = Scenarios.run("reservationhyperlinkplugin");
        // A name link opens the body for that bill, a candidate number click opens nothing, and a
        // name click on a changed bill only gives a tip.
        assertTrue(link, link.contains("> hyperLinkClick ba_em_name\nform hom_reservationbody MainNewTabPage {onbrdid=1001, type=1, tipmessage=null} pk=1001 caption=入职预约-Ann\n"
                + "> hyperLinkClick candidatenumber\n> hyperLinkClick ba_em_name\nmessage tip: 入职状态已更新，请刷新页面后再重新操作。\n"));
        String op = Scenarios.run("reservationlistoperationplugin");
        // The booking dialog gets the selected ids twice, along with their count.
        assertTrue(op, op.contains("form hom_reservationonbrd Modal {id=[1001, 1002], allperson=2, onboardBillsid=[1001, 1002]}\n"));
        // Closing the dialog closes and notifies the layout, then closes the waiting list.
        assertTrue(op, op.contains("> close\nclose hom_reservationlayout\nsend hom_reservationlayout\nclose hom_waitreservation\n"));
        String enrolled = Scenarios.run("reservationlistoperationplugin_enrolled");
        // An enrolled or terminated bill gets a tip.
        assertTrue(enrolled, enrolled.contains("operation btn_reservation ok\nmessage tip: 单据已终止入职或已入职，请刷新页面。\n"));
        // The booking dialog never opens for such a bill.
        assertFalse(enrolled, enrolled.contains("form hom_reservationonbrd"));
    }

    @Test
    public void waitConfirmListConfirmsOrCancelsOnlyBillsStillWaiting() {
        String r = Scenarios.run("reservationwaitconfirmplugin");
        // The list hides enroll statuses 3 and 4.
        assertTrue(r, r.contains("list filters [enrollstatus not in [3, 4]]\n"));
        // Confirming writes status 3, effective date, city and check-in status in one save.
        assertTrue(r, r.contains("store save hom_onbrdinfo 1002 {preenrollstatus=3, b_effectivedate=2026-03-12, onbrdtcity=22, checkinstatus=1}\n"));
        // A cancel on a bill whose status has changed logs an error and notifies the layout.
        assertTrue(r, r.contains("operation reservation_cancel ok\nmessage error: 预约状态已发生变更，请刷新页面重试。\nsend hom_reservationlayout\n"));
        String cancel = Scenarios.run("reservationwaitconfirmplugin_cancel");
        // Cancel needs two confirmation callbacks before the onboarding record is reset.
        assertTrue(cancel, cancel.contains("> confirmCallBack reservation_cancel\n> confirmCallBack reservation_cancel\n"
                + "store save hom_onbrdinfo 1001 {preenrollstatus=1, preeneffectdate=null, preenonbrdtcity=null}\n"));
        String enrolled = Scenarios.run("reservationwaitconfirmplugin_enrolled");
        // An enrolled bill gets a tip and notifies the layout.
        assertTrue(enrolled, enrolled.contains("message tip: 单据已终止入职或已入职，请刷新页面。\nsend hom_reservationlayout\n= model"));
    }
}
