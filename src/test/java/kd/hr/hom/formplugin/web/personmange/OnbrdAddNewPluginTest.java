/*
 * Adding a new onboarding opens the handle body in a new tab with onbrdid, candidateid and
 * viewtype 0, passing hasCheck and message only when the cache holds them.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdAddNewPluginTest {
    @Test
    public void addNewOpensHandleBodyWithCachedFlags() {
        String r = Scenarios.run("onbrdaddnew");
        assertTrue(r, r.contains("form hom_persononbrdhandlebody MainNewTabPage {onbrdid=0, candidateid=0, hasCheck=1, "
                + "message=Licence nearly used up, viewtype=0} caption=新增入职申请\noperation donothing_addnew ok\n> operation donothing_other\noperation donothing_other ok\n"));
    }

    @Test
    public void emptyCacheFlagsAreNotPassedOn() {
        String r = Scenarios.run("onbrdaddnew_nocache");
        assertTrue(r, r.contains("form hom_persononbrdhandlebody MainNewTabPage {onbrdid=0, candidateid=0, viewtype=0} caption=新增入职申请\n"));
    }
}
