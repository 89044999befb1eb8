package kd.hr.hom.formplugin.web.activity.handle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class HandleListsTest {
    @Test
    public void workListLoadsAllTabFirstAndEachTabWithItsStatus() {
        String r = Scenarios.run("activitylist");
        assertTrue(r, r.contains("InContainer:flexpanelapall {status=all} list hom_activeall_layout filters "
                + "[activityins.handlers.fbasedataid = 7, activityins.taskswitch != 3]\n"));
        assertTrue(r, r.contains("list hom_activecompleted_l filters [activityins.handlers.fbasedataid = 7 and "
                + "activityins.taskstatus = 3, activityins.taskswitch != 3]\n> open hom_activecompleted_l\n"));
        String processing = Scenarios.run("activitylist_processing");
        assertTrue(processing, processing.contains("> open\nlist filters []\ncontrol tabap activeTab=processing\nform null InContainer:"
                + "flexpanelapprocessing {status=2} list hom_activehandling_l filters [activityins.handlers.fbasedataid = 7 and "
                + "activityins.taskstatus = 2, activityins.taskswitch != 3]\n> open hom_activehandling_l\n"));
    }

    @Test
    public void handleListFiltersLinksAndCommitsCachedActivities() {
        String r = Scenarios.run("handlebilllinklist");
        assertTrue(r, r.contains("list row {id=501, activity=2001, activityins=3001}\nlist row {id=504, activity=2002, activityins=3004}\n> "));
        assertTrue(r, r.contains("form hom_activehandle MainNewTabPage {} pk=504\n> hyperLinkClick billno\n> clientCallBack"));
        assertTrue(r, r.contains("store save hom_collaborationdetail 504 {activityins.taskstatus=3"));
        assertTrue(r, r.contains("store delete hom_datamutex 1\n"));
        assertTrue(r, r.contains("operation close ok\nclose hom_activehandlelist\nsend hom_activehandlelist\n"));
        String none = Scenarios.run("handlebilllinklist_nocache");
        assertFalse(none, none.contains("store"));
    }
}
