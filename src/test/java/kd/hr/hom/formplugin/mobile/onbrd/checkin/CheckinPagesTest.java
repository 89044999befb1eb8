/*
 * Runs the mobile check-in pages (checked-in, empty, success and waiting) by scenario key and
 * asserts fragments of each transcript, with the full transcript as the failure message. The
 * waiting page carries the date rules. On the onboarding day its toolbar stays visible, and the
 * check-in operation routes to a map or commit page. When the day has passed, has not come, has no
 * date, or the bill is unaudited or expired, the toolbar is hidden with a message of its own.
 */
package kd.hr.hom.formplugin.mobile.onbrd.checkin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class CheckinPagesTest {
    @Test
    public void checkedInPageShowsExceptionStatusDateAndAddress() {
        String r = Scenarios.run("checkined");
        assertTrue(r, r.contains("control htmlap content=Bring your ID card.\n"));
        // The exception status is labelled "待确认" (to be confirmed) in white on red.
        assertTrue(r, r.contains("control checkinstatus metadata={\"key\":\"checkinstatus\",\"name\":\"待确认\",\"fc\":\"#ffffff\",\"bc\":\"#FB2323\""));
        assertTrue(r, r.contains("value b_effectivedate = 2026-12-20\nvalue address = 1 Harbour Road\n"));
    }

    @Test
    public void checkedInPageLabelsOtherStatusesCheckedInAndKeepsAddressWithoutCity() {
        String r = Scenarios.run("checkined_done");
        // Any other status is labelled "已报到" (checked in) in white on green.
        assertTrue(r, r.contains("\"name\":\"已报到\",\"fc\":\"#ffffff\",\"bc\":\"#1BA854\""));
        // No address value is written in this case, so the field keeps what it had.
        assertFalse(r, r.contains("value address"));
    }

    @Test
    public void checkedInPageReportsMissingBill() {
        String r = Scenarios.run("checkined_missing");
        // The error is followed directly by an empty model.
        assertTrue(r, r.contains("message error: 找不到数据，请联系管理员。\n= model {}"));
    }

    @Test
    public void emptyCheckinLabelsWaitingAndAppointOpensReservation() {
        String r = Scenarios.run("emptycheckin");
        // An empty check-in labels itself "待预约" (awaiting reservation).
        assertTrue(r, r.contains("control labelap2 metadata={\"key\":\"labelap2\",\"name\":\"待预约\""));
        assertTrue(r, r.contains("> operation appoint\nform hom_reservation Floating {onbrdid=1001} caption=入职服务平台\n"));
        // A refresh operation just reports ok, with nothing opened in between.
        assertTrue(r, r.contains("> operation refresh\noperation refresh ok\n"));
    }

    @Test
    public void successPageShowsAddressAndReturnsHome() {
        String r = Scenarios.run("successcheckin");
        assertTrue(r, r.contains("control address content=1 Harbour Road\n"));
        assertTrue(r, r.contains("form hom_homepage Floating {onbrdid=1001} caption=入职服务平台\n"));
        // Without a city the whole address panel is hidden.
        assertTrue(Scenarios.run("successcheckin_nocity").contains("control addressap visible=false\n"));
    }

    @Test
    public void waitCheckinOnTheDayKeepsToolbarAndRoutesByGps() {
        String r = Scenarios.run("waitcheckin");
        // On the day the toolbar is made visible twice in a row before the check-in operation.
        assertTrue(r, r.contains("control mtoolbarap visible=true\ncontrol mtoolbarap visible=true\n> operation checkin\n"));
        // With GPS available, check-in opens the in-map scene.
        assertTrue(r, r.contains("> operation checkin\nform hom_inmapscene Floating {onbrdid=1001} caption=入职服务平台\n"));
        assertTrue(r, r.contains("> operation appoint\nform hom_reservation Floating {onbrdid=1001} caption=入职服务平台\n"));
        assertTrue(r, r.contains("> operation doloc\nform hom_companylocal Floating {onbrdid=1001} caption=入职服务平台\n"));
    }

    @Test
    public void waitCheckinBeforeTheDayWithSkipStillNeedsEligibility() {
        String r = Scenarios.run("waitcheckin_rules");
        // Eligibility is still checked first: the tip "the following is not filled in: ID number"
        // comes before the toolbar is hidden.
        assertTrue(r, r.contains("message tip: 以下信息未填写：证件号码。\ncontrol mtoolbarap visible=false\n"));
        // The commit page receives the map page to use, hom_outmap, alongside the bill id.
        assertTrue(r, r.contains("form hom_chekincommit Floating {mappage=hom_outmap, onbrdid=1002} caption=入职服务平台\n"));
    }

    @Test
    public void waitCheckinHidesToolbarWhenLateEarlyOrUndated() {
        // Error text: "you did not finish self check-in on the onboarding day, please ask HR to
        // confirm".
        assertTrue(Scenarios.run("waitcheckin_late").contains(
                "control mtoolbarap visible=false\nmessage error: 您未在入职当天完成自助报到，请联系HR完成确认。\n"));
        // Error text: "the onboarding date is empty, please reserve check-in first".
        assertTrue(Scenarios.run("waitcheckin_1004").contains(
                "message error: 入职日期为空，请先进行预约报到。\ncontrol mtoolbarap visible=false\n"));
        String early = Scenarios.run("waitcheckin_1006");
        // Before the day, the toolbar is first shown and then hidden again before the model is
        // printed.
        assertTrue(early, early.contains("control mtoolbarap visible=true\ncontrol mtoolbarap visible=false\n= model"));
    }

    @Test
    public void waitCheckinRedirectsCheckedInBillsAndReportsMissingOnes() {
        // A bill that is already checked in is redirected to the checked-in page on open, and the
        // model stays empty.
        assertTrue(Scenarios.run("waitcheckin_1005").contains("> open\nform hom_checkined Floating {onbrdid=1005} caption=入职服务平台\n= model {}"));
        assertTrue(Scenarios.run("waitcheckin_1099").contains("> open\nmessage error: 找不到数据，请联系管理员。\n= model {}"));
    }

    @Test
    public void waitCheckinOnTheDayNeedsAnAuditedBillWithinItsValidity() {
        // Tip text: "the onboarding bill is not audited, onboarding cannot be confirmed".
        assertTrue(Scenarios.run("waitcheckin_unaudited").contains(
                "message tip: 入职单未审核，不能确认入职。\ncontrol mtoolbarap visible=false\n"));
        // Tip text: "the onboarding bill has expired, onboarding cannot be confirmed".
        assertTrue(Scenarios.run("waitcheckin_expired").contains(
                "message tip: 入职单已过有效期，不能确认入职。\ncontrol mtoolbarap visible=false\n"));
    }
}
