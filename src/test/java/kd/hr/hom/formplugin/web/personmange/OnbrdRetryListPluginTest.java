/*
 * Checks the resync action on the list. With a selection, the licence check runs and cancels the
 * operation; with none, an error is shown, no licence check happens and the operation still ends
 * ok.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdRetryListPluginTest {
    @Test
    public void retryIsCancelledByTheLicenceCheckForTheSelectedCount() {
        String r = Scenarios.run("onbrdretrylist");
        // The notice is the forbidden kind and carries the licence message.
        assertTrue(r, r.contains("form hbp_certnotice Modal {infoType=forbidden, message=No licence for hom is installed: 2 more"));
        assertTrue(r, r.contains("operation donothing_retry cancelled\n"));
    }

    @Test
    public void noSelectionShowsErrorWithoutLicenceCheck() {
        String r = Scenarios.run("onbrdretrylist_none");
        // The error comes before the operation's ok line.
        assertTrue(r, r.contains("message error: 请选择要重新同步人员信息的人员。\noperation donothing_retry ok\n"));
    }
}
