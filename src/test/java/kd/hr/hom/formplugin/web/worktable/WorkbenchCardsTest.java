/*
 * Tests the workbench cards and dialogs: the calendar, the send-tips dialog, quick search, the
 * waiting and warning cards, and the grid. Each test searches the scenario log for exact event
 * runs. The checks cover card counts and their colors, the messages sent after dialogs close, the
 * list filters built from the user's permitted orgs, and which forms open, with what parameters.
 */
package kd.hr.hom.formplugin.web.worktable;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class WorkbenchCardsTest {
    @Test
    public void calendarCardTakesParentOrgIdsOnlyWhenVectorIsRequested() {
        String r = Scenarios.run("wbcalendarcarplugin");
        // Any control other than the vector one returns empty params.
        assertTrue(r, r.contains("> getControl otherap\n> params\nparams {}\n"));
        // The vector control gets app hom and the parent org ids.
        assertTrue(r, r.contains("> getControl vectorap\n> params\nparams {app=hom, params={adminorgids=[10, 20]}}\n"));
    }

    @Test
    public void sendTipsReturnsIsAllFromTheCheckboxAndAlwaysCloses() {
        String r = Scenarios.run("sendtipsplugin");
        // In login mode the commit button is hidden and the label gives the number of people.
        assertTrue(r, r.contains("control buttonapcommit visible=false\ncontrol labelap text=您将向5名待入职人员发送提醒登录消息,请再次确认！\n"));
        // The login operation returns isAll=Yes and always closes the dialog.
        assertTrue(r, r.contains("operation login ok\nreturn {commit=Yes, isAll=Yes}\nclose hom_sendtips\n"));
        String commit = Scenarios.run("sendtipsplugin_commit");
        // In commit mode the login button is hidden.
        assertTrue(commit, commit.contains("control buttonaplogin visible=false\n"));
        // Commit mode returns isAll=No.
        assertTrue(commit, commit.contains("return {commit=Yes, isAll=No}\n"));
        String other = Scenarios.run("sendtipsplugin_nokey");
        // With no key, cancel still closes the dialog.
        assertTrue(other, other.contains("> open\nvalue checkboxfield = true\n> operation cancel\noperation cancel ok\nclose hom_sendtips\n"));
    }

    @Test
    public void quickSearchListsFuzzyMatchesOfPermittedWaitingBillsAndTogglesLabel() {
        String r = Scenarios.run("quicksearchplugin");
        // The search text is matched against both name and phone, limited to enroll statuses 1 and
        // 2 and the permitted orgs.
        assertTrue(r, r.contains("control searchap searchkey=Li\nform null InContainer:flexpanelap {} list hom_wbwaitonblist filters "
                + "[enrollstatus in [1, 2] and ba_em_name like %Li% or phone like %Li% and ba_po_adminorg in [10]]\n> open hom_wbwaitonblist\n"));
        // the embedded list shows the matching onboarding bills of the user's orgs
        assertTrue(r, r.contains("list row {id=1, ba_em_name=Li Lei, phone=138, enrollstatus=2, ba_po_adminorg=10}\n"
                + "list row {id=2, ba_em_name=Han Li, phone=139, enrollstatus=1, ba_po_adminorg=10}\nsend bos_list\ncontrol labelap visible=true\n"));
        // A search with no hits hides the label.
        assertTrue(r, r.contains("ba_em_name like %Nobody% and ba_po_adminorg in [10]]\nsend bos_list\ncontrol labelap visible=false\n"));
        // With filter 1 != 1 the list matches nothing and the label is hidden.
        assertTrue(r, r.contains("filters [1 != 1]\nsend bos_list\ncontrol labelap visible=false\n"));
    }

    @Test
    public void waitCardCountsEachKindInCachedOrgsAndOpensItsList() {
        String r = Scenarios.run("waitonboardcarplugin");
        // Each kind of bill is counted within the cached orgs.
        assertTrue(r, r.contains("control lblinten text=2\ncontrol lblinten1 text=1\ncontrol lblinten2 text=2\ncontrol lblinten3 text=1\n"));
        // Each card opens the person list with its own type.
        assertTrue(r, r.contains("form hom_onbrdpersonlist MainNewTabPage {type=2}\n"));
        // An other operation opens nothing.
        assertTrue(r, r.contains("form hom_onbrdpersonlist MainNewTabPage {type=4}\n> operation other\noperation other ok\n= model"));
    }

    @Test
    public void warningCardCountsRemindsAfterDialogAndGreysZeroCounts() {
        String r = Scenarios.run("warningonboardcarplugin");
        // A zero count is greyed with color #666666.
        assertTrue(r, r.contains("control lblinten2 text=2\ncontrol lblinten3 text=0\ncontrol lblinten3 metadata={\"key\":\"lblinten3\",\"fc\":\"#666666\"}\n"
                + "control lblinten text=2\ncontrol lblinten1 text=1\n"));
        // The login reminder dialog carries a callback key and both counts.
        assertTrue(r, r.contains("form hom_wbtips Modal {callbackkey=LOGINTIPSCALLBACK, commitNum=1, loginNum=2} caption=提醒待入职人员登录\n"));
        // After the login dialog, an SMS is sent and the remind count is saved.
        assertTrue(r, r.contains("> closedCallBack LOGINTIPSCALLBACK\nsms 132: 您有入职邀约待处理，请登录入职平台完成入职准备。\nstore save hom_invitesendbill 22 {remindcount=1"));
        // After the send dialog, the collect reminder is sent.
        assertTrue(r, r.contains("> closedCallBack SENDTIPSCALLBACK\nsms 131: 请尽快登录入职平台提交入职资料。\nstore save hom_collect 31"));
        // Do-nothing opens collaboration management with type 5.
        assertTrue(r, r.contains("> closedCallBack SENDTIPSCALLBACK\n> operation donothing_expcome\noperation donothing_expcome ok\n"
                + "form hom_collaborationmanage MainNewTabPage {type=5}\n"));
        String none = Scenarios.run("warningonboardcarplugin_none");
        // With nothing to remind, both buttons are hidden.
        assertTrue(none, none.contains("control buttonap1 visible=false\n"));
        assertTrue(none, none.contains("control buttonap visible=false\n"));
    }

    @Test
    public void gridKeepsPermittedCardsCachesChosenOrgsAndSearchOpensPersonOrQuickSearch() {
        String r = Scenarios.run("homgridplugin");
        // The layout keeps only the permitted cards c3 and c1.
        assertTrue(r, r.contains("> open\ncontrol gridcontainerap layout=[{\"i\":\"c3\",\"x\":2}, {\"i\":\"c1\",\"x\":0}]\n"));
        // The org lookup is limited to the permitted orgs.
        assertTrue(r, r.contains("f7 aadminorg filters [id in [10, 20]]\n"));
        // Chosen orgs are cached as a JSON list.
        assertTrue(r, r.contains("pagecache adminorgids = [10,20]\n"));
        // Clearing the choice caches null.
        assertTrue(r, r.contains("pagecache adminorgids = null\n"));
        // Clicking a person opens their onboarding bill.
        assertTrue(r, r.contains("form hom_persononbrdhandlebody MainNewTabPage {onbrdid=1001} caption=入职单-Ann\n"));
        // Search text opens quick search over name and phone.
        assertTrue(r, r.contains("form hom_wbquicksearch NonModal {searchlist=[ba_em_name, phone], searchtext=Li Lei} caption=待入职人员速查\n"));
        // A second search uses only the name.
        assertTrue(r, r.contains("form hom_wbquicksearch NonModal {searchlist=[ba_em_name], searchtext=Li} caption=待入职人员速查\n> search searchap\n= model"));
        String none = Scenarios.run("homgridplugin_noperm");
        // Without permission the panel is hidden and the org lookup filter is empty.
        assertTrue(none, none.contains("> open\ncontrol flexpanelap1 visible=false\n> beforeF7Select aadminorg\nf7 aadminorg filters [id in []]\n"));
    }
}
