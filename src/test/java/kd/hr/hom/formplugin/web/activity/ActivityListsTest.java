/*
 * Checks the activity list pages through scenario transcripts: captions by form id, the handler
 * list, the tabbed collect lists and the acceptance tabs. Each tab embeds a list form with base
 * filters, and opening that list appends a filter on the current user as handler (fbasedataid =
 * 7). Row lines follow the filter line, so the fragments pin which rows each tab lists.
 */
package kd.hr.hom.formplugin.web.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class ActivityListsTest {
    @Test
    public void renameCaptionsTheListByFormId() {
        String r = Scenarios.run("tablistrename");
        // Caption text: "资料验收列表" (data acceptance list).
        assertTrue(r, r.contains("caption 资料验收列表\n"));
    }

    @Test
    public void handleListShowsOnlyRowsTheUserHandlesForMappedForms() {
        String r = Scenarios.run("activityhandlelist");
        // the main-org filter is dropped: the handler's rows of every org are listed
        assertTrue(r, r.contains("list filters [accteptins.handlers.fbasedataid = 7]\nlist row {id=1, billno=A1, org=10, accteptins=31}\n"
                + "list row {id=3, billno=A3, org=20, accteptins=33}\n= model"));
        String other = Scenarios.run("activityhandlelist_other");
        // For an unmapped form the org filter stays and no handler filter is added.
        assertTrue(other, other.contains("list filters [org in [10]]\nlist row {id=1, billno=B1, org=10}\n= model"));
    }

    @Test
    public void tabListsListTheUsersCollectRecordsOfEachTabsStatus() {
        // the approve list starts on its second tab; a blank status, another handler's or a switched-off task is on no tab
        String r = Scenarios.run("tablistcommon");
        // Each tab's filters exclude enroll status 4, task switch 3 and a blank status. The
        // handler filter is added on open, and a billno link opens the record in a new tab
        // captioned "信息审核" (information review).
        assertTrue(r, r.contains("control tabap activeTab=ing_approvestatus_10\nform null InContainer:ing_approvestatus_10 {} list hom_collectapproveing "
                + "filters [approvestatus = 10, onboard.enrollstatus != 4, approveins.taskswitch != 3, approvestatus != ]\n> open hom_collectapproveing\n"
                + "list filters [approvestatus = 10, onboard.enrollstatus != 4, approveins.taskswitch != 3, approvestatus != , "
                + "approveins.handlers.fbasedataid = 7]\nlist row {id=701, templateresult=1, onboard=1001, approvestatus=10, approveins=3001}\n"
                + "> hyperLinkClick billno\nform hom_collectapproveing MainNewTabPage {approve=1, setDefaultTemplate=false} pk=701 caption=信息审核-Ann\n"));
        // The reject tab uses status 20 with the same exclusions.
        assertTrue(r, r.contains("> open hom_collectapprovereject\nlist filters [approvestatus = 20, onboard.enrollstatus != 4, approveins.taskswitch != 3, "
                + "approvestatus != , approveins.handlers.fbasedataid = 7]\nlist row {id=702, templateresult=1, onboard=1002, approvestatus=20, approveins=3002}\n>"));
        // The terminated tab swaps the status condition for enroll status = 4.
        assertTrue(r, r.contains("> open hom_collectapproveterm\nlist filters [onboard.enrollstatus = 4, approveins.taskswitch != 3, approvestatus != , "
                + "approveins.handlers.fbasedataid = 7]\nlist row {id=703, templateresult=1, onboard=1003, approvestatus=10, approveins=3003}\n>"));
        // The three tab rows appear one after another before the model is printed.
        assertTrue(r, r.contains("list row {id=701, templateresult=1, onboard=1001, approvestatus=10, approveins=3001}\n"
                + "list row {id=702, templateresult=1, onboard=1002, approvestatus=20, approveins=3002}\n"
                + "list row {id=703, templateresult=1, onboard=1003, approvestatus=10, approveins=3003}\n= model"));
        // with a type the manage list starts on its status 10 tab, where onboarded people are left out
        String manage = Scenarios.run("tablistcommon_type");
        // The status 10 tab adds enroll status != 3 ahead of the shared conditions.
        assertTrue(manage, manage.contains("control tabap activeTab=sub_collectstatus_10\nform null InContainer:sub_collectstatus_10 {} list hom_collectmanagesub "
                + "filters [onboard.enrollstatus != 3, collectstatus = 10, onboard.enrollstatus != 4, collectins.taskswitch != 3, collectstatus != ]\n"
                + "> open hom_collectmanagesub\nlist filters [onboard.enrollstatus != 3, collectstatus = 10, onboard.enrollstatus != 4, "
                + "collectins.taskswitch != 3, collectstatus != , collectins.handlers.fbasedataid = 7]\n"
                + "list row {id=701, templateresult=1, onboard=1001, collectstatus=10, collectins=3001}\n>"));
        // The finished tab uses collect status 30.
        assertTrue(manage, manage.contains("> open hom_collectmanagefin\nlist filters [collectstatus = 30, onboard.enrollstatus != 4, collectins.taskswitch != 3, "
                + "collectstatus != , collectins.handlers.fbasedataid = 7]\nlist row {id=702, templateresult=1, onboard=1002, collectstatus=30, collectins=3002}\n>"));
        // After the terminated tab's row, a tab select opens the "all" container.
        assertTrue(manage, manage.contains("> open hom_collectmanageterm\n") && manage.contains("list row {id=703, templateresult=1, onboard=1003, "
                + "collectstatus=10, collectins=3003}\n> tabSelect tabap\nform null InContainer:all_collectstatus_all"));
    }

    @Test
    public void acceptTabsListTheUsersRecordsByAcceptStatus() {
        String r = Scenarios.run("acceptmanagelist");
        // each tab's list opens over the acceptance records (hom_collect) of its status that the user handles
        assertTrue(r, r.contains("control tabap activeTab=ingaccept\nform null InContainer:ingaccept {acceptstatus=10} list hom_acceptmanageing "
                + "filters [acceptstatus = 10]\n> open hom_acceptmanageing\nlist filters [acceptstatus = 10, accteptins.handlers.fbasedataid = 7] "
                + "order acceptmodifytime desc\nlist row {id=601, acceptstatus=10, accteptins=31}\nsend bos_list\n> tabSelect tabap\n"));
        // the "all" tab hands a blank status: every status but blank is listed
        assertTrue(r, r.contains("InContainer:all {acceptstatus= } list hom_acceptmanageall filters [acceptstatus !=  ]\n> open hom_acceptmanageall\n"
                + "list filters [acceptstatus !=  , accteptins.handlers.fbasedataid = 7] order acceptStatus asc,acceptmodifytime desc\n"
                + "list row {id=601, acceptstatus=10, accteptins=31}\nlist row {id=602, acceptstatus=20, accteptins=32}\n"
                + "list row {id=603, acceptstatus=30, accteptins=33}\nsend bos_list\n"));
        // The tab for status 40 lists no rows and goes straight to bos_list.
        assertTrue(r, r.contains("list hom_acceptmanagebreakup filters [acceptstatus = 40]\n> open hom_acceptmanagebreakup\n"
                + "list filters [acceptstatus = 40, accteptins.handlers.fbasedataid = 7] order acceptmodifytime desc\nsend bos_list\n> tabSelect tabap\n= model"));
    }
}
