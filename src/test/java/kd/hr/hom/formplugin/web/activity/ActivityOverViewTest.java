/*
 * Checks the activity overview page through scenario transcripts. An opened overview shows refresh
 * or retry, fills the activity rows, completion and warning counts, and opens details only for a
 * handler. The retry path saves the scheme status and the bill status and then refreshes the
 * parent, or explains in a tip that no scheme matched.
 */
package kd.hr.hom.formplugin.web.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class ActivityOverViewTest {
    @Test
    public void overviewRefreshesRowsAddsPendingNodesAndOpensDetailsForHandlers() {
        String r = Scenarios.run("activityoverview");
        // Refresh is shown and retry hidden, a pending node is added as activity 2004 in row 2
        // with its view_details button hidden, and completion reads 1/3.
        assertTrue(r, r.contains("> open\ncontrol refresh visible=true\ncontrol retry visible=false\nvalue activity[2] = 2004\n"
                + "control entryentity operate operationcolumnap[2] hide=[view_details]\nvalue completionschedule = 1/3\n"));
        // Only row 0 gets a status colour, #26B175.
        assertTrue(r, r.contains("control entryentity cellStyle=[taskstatus[0] #26B175]\n"));
        assertTrue(r, r.contains("value earlywarnactivitnum = 1\n"));
        // A finished row carries start and handle times and a duration of 2 days 2 hours.
        assertTrue(r, r.contains("handlersshow=it2, starttimetmp=2026-03-01 09:00:00, handletimetmp=2026-03-03 11:00:00, taskstatus=3, "
                + "activitytime=2天2小时}"));
        // A row still in progress has a null handle time.
        assertTrue(r, r.contains("handlersshow=hr1, starttimetmp=2026-03-01 08:00:00, handletimetmp=null, taskstatus=2"));
        assertTrue(r, r.contains("{activity=2004, taskstatus=0}]"));
        // A handler's view_details opens the collect record in a new tab captioned "信息采集"
        // (information collection).
        assertTrue(r, r.contains("> operation view_details\nform hom_collectmanagesub MainNewTabPage {} pk=701 caption=信息采集-Ann\n"));
        // A non-handler gets the tip "viewing details failed, you are not a handler of the current
        // collaboration activity", naming the activity.
        assertTrue(r, r.contains("message tip: 查看详情失败，您不是当前协作活动（Prepare laptop）的处理人"));
        // The refused view_details operation is reported as cancelled.
        assertTrue(r, r.contains("operation view_details cancelled\n"));
    }

    @Test
    public void retrySendsPlanSetsBillStatusAndRefreshesParentOrTellsWhyNot() {
        String r = Scenarios.run("activityoverview_retry");
        // With a scheme to retry, retry is shown and refresh hidden.
        assertTrue(r, r.contains("control retry visible=true\ncontrol refresh visible=false\n"));
        // Retry saves the scheme status 1, then the bill status B, then reports ok and updates
        // hom_onbrdinfo.
        assertTrue(r, r.contains("store save hom_activityoverview 800 {flowworkschemestatus=1}\nstore save hom_onbrdinfo 1001 "
                + "{billstatus=B}\noperation refreshactivity ok\nsend hom_onbrdinfo\n"));
        String none = Scenarios.run("activityoverview_noscheme");
        // With no scheme, both buttons are hidden.
        assertTrue(none, none.contains("control refresh visible=false\ncontrol retry visible=false\n"));
        // The tip "this onboarding bill matched no onboarding activity scheme" is shown, retry
        // still reports ok, and nothing is saved.
        assertTrue(none, none.contains("message tip: 该入职单没有匹配到入职活动方案，请检查。\noperation retry ok\n= model"));
    }
}
