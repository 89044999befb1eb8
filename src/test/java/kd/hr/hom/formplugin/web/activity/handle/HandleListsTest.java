/*
 * Runs the handler work list and the handle bill list through Scenarios.run. The work list embeds
 * one list for each status tab, filtered to the user's activities of that status with switched-off
 * tasks left out, and the handle list commits cached activities and frees their locks. Expected
 * strings joined with newlines fix the order of consecutive transcript lines.
 */
package kd.hr.hom.formplugin.web.activity.handle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class HandleListsTest {
    @Test
    public void workListLoadsAllTabFirstAndEachTabListsTheUsersActivitiesOfItsStatus() {
        String r = Scenarios.run("activitylist");
        // the all tab leaves out to-assign, switched-off, onboarding-own, other apps' and other handlers' activities
        assertTrue(r, r.contains("InContainer:flexpanelapall {status=all} list hom_activeall_layout filters "
                + "[activityins.handlers.fbasedataid = 7, activityins.taskswitch != 3]\n> open hom_activeall_layout\n"));
        // the status colours go to the rows at their places in the list, which numbers them (fseq)
        assertTrue(r, r.contains("cellStyle=[activityins_taskstatus[0] orange, activityins_taskstatus[1] green, activityins_taskstatus[2] red]\n"
                + "list row {id=501, onbrdid=1001, activity=2001, activityins=3001, timeconsuming=, daysremaining=}\n"
                + "list row {id=502, onbrdid=1001, activity=2001, activityins=3002, timeconsuming=, daysremaining=}\n"
                + "list row {id=503, onbrdid=1001, activity=2001, activityins=3003, timeconsuming=, daysremaining=}\nfilter activity.name"));
        // The completed tab adds taskstatus 3 to the handler filter.
        assertTrue(r, r.contains("list hom_activecompleted_l filters [activityins.handlers.fbasedataid = 7 and "
                + "activityins.taskstatus = 3, activityins.taskswitch != 3]\n> open hom_activecompleted_l\n"));
        // each status tab lists the one activity of its status
        String[] tabs = r.split("> tabSelect tabap\n");
        // A segment split on list row into exactly 2 parts has that row and no other, so tab 1
        // lists only row 501.
        assertTrue(tabs[1], tabs[1].contains("list row {id=501,") && tabs[1].split("list row").length == 2);
        assertTrue(tabs[2], tabs[2].contains("list row {id=502,") && tabs[2].split("list row").length == 2);
        assertTrue(tabs[3], tabs[3].contains("list row {id=503,") && tabs[3].split("list row").length == 2);
        String processing = Scenarios.run("activitylist_processing");
        // In the processing variant the processing tab is active at once, and its list uses
        // taskstatus 2.
        assertTrue(processing, processing.contains("> open\nlist filters []\ncontrol tabap activeTab=processing\nform null InContainer:"
                + "flexpanelapprocessing {status=2} list hom_activehandling_l filters [activityins.handlers.fbasedataid = 7 and "
                + "activityins.taskstatus = 2, activityins.taskswitch != 3]\n> open hom_activehandling_l\n"));
    }

    @Test
    public void handleListFiltersLinksAndCommitsCachedActivities() {
        String r = Scenarios.run("handlebilllinklist");
        // Only rows 501 and 504 are listed.
        assertTrue(r, r.contains("list row {id=501, activity=2001, activityins=3001}\nlist row {id=504, activity=2002, activityins=3004}\n> "));
        assertTrue(r, r.contains("form hom_activehandle MainNewTabPage {} pk=504\n> hyperLinkClick billno\n> clientCallBack"));
        // Committing the cached activity completes detail 504 and deletes lock 1 before the list
        // closes and is notified.
        assertTrue(r, r.contains("store save hom_collaborationdetail 504 {activityins.taskstatus=3"));
        assertTrue(r, r.contains("store delete hom_datamutex 1\n"));
        assertTrue(r, r.contains("operation close ok\nclose hom_activehandlelist\nsend hom_activehandlelist\n"));
        String none = Scenarios.run("handlebilllinklist_nocache");
        // With nothing cached, the store is never touched.
        assertFalse(none, none.contains("store"));
    }
}
