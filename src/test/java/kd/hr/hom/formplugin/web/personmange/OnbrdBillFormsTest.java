package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdBillFormsTest {
    @Test
    public void quickBillMarksAgainBillsAndSubmitEffectWaitsForOnboarding() {
        String r = Scenarios.run("onbrdquickv2editplugin");
        assertTrue(r, r.contains("> open\nvalue automaticinfo = 1\ncontrol b_effectivedate maxDate="));
        assertTrue(r, r.contains("value enrollstatus = 2\nvalue synchstatus = 1\noperation submiteffect ok"));
        String routine = Scenarios.run("onbrdquickv2editplugin_routine");
        assertFalse(routine, routine.contains("automaticinfo"));
        assertFalse(routine, routine.contains("value enrollstatus"));
    }
}
