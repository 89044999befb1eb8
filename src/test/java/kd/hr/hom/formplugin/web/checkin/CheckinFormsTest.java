package kd.hr.hom.formplugin.web.checkin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class CheckinFormsTest {
    @Test
    public void checkinInfoLoadsBillAndWritesTheSavedDateAndCityBack() {
        String r = Scenarios.run("checkininfoplugin");
        assertTrue(r, r.contains("> open\nvalue b_effectivedate = 2026-03-02\nvalue onbrdtcity = 21\nvalue checkintype = 1\n"));
        assertTrue(r, r.contains("operation save ok\nstore save hom_onbrdinfo 1001 {b_effectivedate=2026-03-09, onbrdtcity=22}\n"
                + "sms 13800000001: 您的入职日期为2026-03-09，请按时报到。\n"));
    }

    @Test
    public void checkinInfoCancelsSaveOnOrgOrQuitDateConflict() {
        String r = Scenarios.run("checkininfoplugin_baddate");
        assertTrue(r, r.contains("operation save cancelled\nmessage tip: 入职日期不在行政组织“Sales”的生效期内。\n"));
        assertTrue(r, r.contains("operation save cancelled\nmessage tip: 入职日期须晚于离职日期（2026-02-10）。\n"));
        assertFalse(r, r.contains("store save hom_onbrdinfo"));
    }

    @Test
    public void reservationInfoBooksWaitingBillAndConsentsAppointment() {
        String r = Scenarios.run("reservationinfoplugin");
        assertTrue(r, r.contains("> open\nvalue preeneffectdate = 2026-03-02\nvalue preenonbrdtcity = 21\n"));
        assertTrue(r, r.contains("store save hom_onbrdinfo 1001 {preenrollstatus=3, b_effectivedate=2026-03-16, preeneffectdate=2026-03-16, "
                + "preenonbrdtcity=22, onbrdtcity=22, checkinstatus=1}\nmessage success: 入职预约成功\n"
                + "store save hom_collaborationdetail 7001 {activityins.taskstatus=3"));
        assertFalse(r, r.contains("hom_collaborationdetail 7002"));
        assertTrue(r, r.contains("sms 13800000001: 【入职预约通知】Ann，您的入职日期为2026-03-16。\n"));
    }

    @Test
    public void reservationInfoChecksValidityAndQuitDateAndKeepsAwaitingConfirmation() {
        String r = Scenarios.run("reservationinfoplugin_checks");
        assertTrue(r, r.contains("operation save cancelled\nmessage tip: 入职日期应早于或等于入职有效期（2026-03-31）。\n"));
        assertTrue(r, r.contains("operation save cancelled\nmessage tip: 入职日期须晚于离职日期（2026-03-03）。\n"));
        assertTrue(r, r.contains("operation save ok\nstore save hom_onbrdinfo 1001 {b_effectivedate=2026-03-31, preeneffectdate=2026-03-31}\n= model"));
        String denied = Scenarios.run("reservationinfoplugin_nothandler");
        assertTrue(denied, denied.contains("> open\nopen cancelled: 您不是该任务的处理人，无法打开。\n"));
    }
}
