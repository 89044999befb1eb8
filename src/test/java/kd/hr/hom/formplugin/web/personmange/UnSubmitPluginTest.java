/*
 * Checks unsubmit from the list. The base bill service is called for the selection, and only the
 * keys that succeeded are passed to the onboarding record service with permission checks skipped,
 * then the list refreshes. More than 100 rows cancel the operation before any service call.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class UnSubmitPluginTest {
    @Test
    public void unsubmitPassesSucceededKeysToOnboardingRecords() {
        String r = Scenarios.run("unsubmit");
        // 1003 is audited: the list refuses it and does not pass it on
        assertTrue(r, r.contains("service unsubmit hom_onbrdbillbase [1001, 1002] failed: [1003: "));
        // The second call carries ishasright, skipCheckDataPermission and the app id hom.
        assertTrue(r, r.contains("service unsubmit hom_onbrdinfo [1001, 1002] {ishasright=true, skipCheckDataPermission=true, currbizappid=hom} ok\noperation refresh ok\n"));
        // The refused row raises no error message.
        assertFalse(r, r.contains("message error"));
        // Bill 1002 ends with billstatus A.
        assertTrue(r, r.contains("= store hom_onbrdinfo 1002 {id=1002, billstatus=A}"));
        // The refused bill's record is never written.
        assertFalse(r, r.contains("store hom_onbrdinfo 1003"));
    }

    @Test
    public void moreThanHundredRowsAreRefused() {
        String r = Scenarios.run("unsubmit_toomany");
        assertTrue(r, r.contains("operation unsubmit cancelled"));
        // The message says at most 100 rows can be chosen.
        assertTrue(r, r.contains("单据撤销最多可选100条。"));
        assertFalse(r, r.contains("service "));
    }
}
