/*
 * Unsubmit must save only activity instances 31 and 32 with taskstatus=2, a revoker and a revoke
 * time, and an empty selection must save nothing.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class ActivityRevocationPluginTest {
    @Test
    public void unsubmitRevokesCompletedActivitiesOfSelectedBills() {
        String r = Scenarios.run("activityrevocation");
        assertTrue(r, r.contains("store save hrcs_activityins 31 {taskstatus=2, revoker=7, revoketime="));
        assertTrue(r, r.contains("store save hrcs_activityins 32 {taskstatus=2, revoker=7, revoketime="));
        assertFalse(r, r.contains("hrcs_activityins 33 {taskstatus") || r.contains("hrcs_activityins 34"));
        // Nothing may be saved anywhere after the audit operation starts.
        assertFalse(r, r.substring(r.indexOf("> operation audit")).contains("store save"));
    }

    @Test
    public void noSelectionRevokesNothing() {
        assertFalse(Scenarios.run("activityrevocation_none").contains("store save"));
    }
}
