package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class UnSubmitPluginTest {
    @Test
    public void unsubmitPassesSucceededKeysToOnboardingRecordsAndShowsTheirFailure() {
        String r = Scenarios.run("unsubmit");
        assertTrue(r, r.contains("service unsubmit hom_onbrdbillbase [1001, 1002] failed"));
        // the list's bills and the onboarding records are one table: the second call finds them unsubmitted already
        assertTrue(r, r.contains("service unsubmit hom_onbrdinfo [] {ishasright=true, skipCheckDataPermission=true, currbizappid=hom} failed: [1001: "));
        assertTrue(r, r.contains("message error: 只有已提交的单据才能撤销。\noperation refresh ok\n"));
        assertTrue(r, r.contains("= store hom_onbrdinfo 1001 {id=1001, billstatus=A}"));
    }

    @Test
    public void moreThanHundredRowsAreRefused() {
        String r = Scenarios.run("unsubmit_toomany");
        assertTrue(r, r.contains("operation unsubmit cancelled"));
        assertTrue(r, r.contains("单据撤销最多可选100条。"));
        assertFalse(r, r.contains("service "));
    }
}
