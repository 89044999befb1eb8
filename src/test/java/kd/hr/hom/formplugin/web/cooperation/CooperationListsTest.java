/*
 * Checks the collaboration list plugins. The name link opens a detail form in a new tab, other
 * links do nothing, and closing the list also closes the workbench and sends it an update. Each
 * tab embeds a status list with its own taskstatus filter, and a work-table type narrows the first
 * list to one activity and the onboardings behind it.
 */
package kd.hr.hom.formplugin.web.cooperation;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class CooperationListsTest {
    @Test
    public void nameLinkOpensFocusedDetailOtherLinksNothingAndClosingClosesParent() {
        String r = Scenarios.run("cooperationbilllinklistplugin");
        // Only onbrdid_ba_em_name opens a detail, keyed by the clicked row's pk; activity_name
        // logs nothing.
        assertTrue(r, r.contains("> hyperLinkClick onbrdid_ba_em_name\nform hom_collaborationdetail MainNewTabPage {} pk=502\n"
                + "> hyperLinkClick activity_name\n> close\n"));
        // The workbench is closed and sent an update before the list itself closes.
        assertTrue(r, r.contains("close hom_workbench\nsend hom_workbench\nclose hom_collaborationlist\n"));
    }

    @Test
    public void tabsEmbedTheirStatusListAndOnlyTheFirstGetsTheWorkTableType() {
        String r = Scenarios.run("cooperationbilllistplugin");
        // the first list gets the work table's type: the invitations of those who have not logged in
        assertTrue(r, r.contains("control tabap activeTab=all\nform null InContainer:alllist "
                + "{status=all, adminorgids=[10, 20], type=7} list hom_collaborationall_lay filters []\n> open hom_collaborationall_lay\n"
                + "list filters [activity.id = 1010, onbrdid in [1]]\nlist row {id=51, onbrdid=1, activity=1010, activityins=3051}\nsend bos_list\n"));
        // Later tabs get a status and the organisation ids but no type, so their only filter is a
        // taskstatus: 2 for processing, 3 for done, 5 for stopped.
        assertTrue(r, r.contains("form null InContainer:processinglist {status=2, adminorgids=[10, 20]} list hom_collaborationing_lay "
                + "filters [activityins.taskstatus = 2]\n> open hom_collaborationing_lay\nlist filters [activityins.taskstatus = 2]\n"
                + "list row {id=51, onbrdid=1, activity=1010, activityins=3051}\nlist row {id=52, onbrdid=2, activity=1010, activityins=3052}\n"
                + "list row {id=55, onbrdid=2, activity=2001, activityins=3055}\nsend bos_list\n"
                + "> hyperLinkClick onbrdid_ba_em_name\nform hom_collaborationdetail MainNewTabPage {} pk=55\n"));
        assertTrue(r, r.contains("> open hom_collaborationdone_lay\nlist filters [activityins.taskstatus = 3]\n"
                + "list row {id=53, onbrdid=1, activity=2001, activityins=3053}\nsend bos_list\n"));
        assertTrue(r, r.contains("> open hom_collaborationstop_lay\nlist filters [activityins.taskstatus = 5]\n"
                + "list row {id=54, onbrdid=2, activity=2001, activityins=3054}\nsend bos_list\n"));
        String plain = Scenarios.run("cooperationbilllistplugin_notype");
        // Without a type, the all list gets no filter at all.
        assertTrue(plain, plain.contains("list filters []\nform null InContainer:alllist {status=all} list hom_collaborationall_lay filters []\n"));
        assertTrue(plain, plain.contains("form null InContainer:breakuplist {status=5} list hom_collaborationstop_lay filters [activityins.taskstatus = 5]\n"));
    }

    @Test
    public void workTableTypeNarrowsToTheActivityAndOnboardingsBehindIt() {
        String r = Scenarios.run("workingtablefilter");
        // This scenario's type picks activity 1050 and onboardings 1 and 3, and leaves the
        // organisation filter's default null.
        assertTrue(r, r.contains("list filters [activity.id = 1050, onbrdid in [1, 3]]\nlist row {id=51, onbrdid=1, activity=1050}\n"
                + "list row {id=53, onbrdid=3, activity=1050}\nfilter org.name default=null\n"));
        // Other types pick their own activity id and their own onboardings.
        assertTrue(Scenarios.run("workingtablefilter_invite").contains("list filters [activity.id = 1010, onbrdid in [1]]\n"));
        assertTrue(Scenarios.run("workingtablefilter_collect").contains("list filters [activity.id = 1030, onbrdid in [2]]\n"));
        String none = Scenarios.run("workingtablefilter_notype");
        // Without a type nothing is filtered and every row shows.
        assertTrue(none, none.contains("list filters []\nlist row {id=51, onbrdid=1, activity=1030}\nlist row {id=52, onbrdid=2, activity=1010}\n= model"));
    }
}
