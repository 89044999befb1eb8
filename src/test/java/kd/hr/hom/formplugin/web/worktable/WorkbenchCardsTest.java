package kd.hr.hom.formplugin.web.worktable;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class WorkbenchCardsTest {
    @Test
    public void calendarCardTakesParentOrgIdsOnlyWhenVectorIsRequested() {
        String r = Scenarios.run("wbcalendarcarplugin");
        assertTrue(r, r.contains("> getControl otherap\n> params\nparams {}\n"));
        assertTrue(r, r.contains("> getControl vectorap\n> params\nparams {app=hom, params={adminorgids=[10, 20]}}\n"));
    }

    @Test
    public void sendTipsReturnsIsAllFromTheCheckboxAndAlwaysCloses() {
        String r = Scenarios.run("sendtipsplugin");
        assertTrue(r, r.contains("control buttonapcommit visible=false\ncontrol labelap text=您将向5名待入职人员发送提醒登录消息,请再次确认！\n"));
        assertTrue(r, r.contains("operation login ok\nreturn {commit=Yes, isAll=Yes}\nclose hom_sendtips\n"));
        String commit = Scenarios.run("sendtipsplugin_commit");
        assertTrue(commit, commit.contains("control buttonaplogin visible=false\n"));
        assertTrue(commit, commit.contains("return {commit=Yes, isAll=No}\n"));
        String other = Scenarios.run("sendtipsplugin_nokey");
        assertTrue(other, other.contains("> open\nvalue checkboxfield = true\n> operation cancel\noperation cancel ok\nclose hom_sendtips\n"));
    }
}
