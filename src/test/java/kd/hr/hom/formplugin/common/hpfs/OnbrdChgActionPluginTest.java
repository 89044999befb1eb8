/*
 * Scenario tests for the onboarding change-action pickers: each checks the report lines showing
 * which hpfs_chgaction ids the affaction and paffaction F7 pickers offer, and the filters they
 * apply, split by the bill's view type.
 */
package kd.hr.hom.formplugin.common.hpfs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdChgActionPluginTest {
    @Test
    public void pickersOfferOnlyOnboardingActionsSplitByViewType() {
        String r = Scenarios.run("chgaction");
        assertTrue(r, r.contains("f7 affaction offers hpfs_chgaction [502]\n"));
        assertTrue(r, r.contains("f7 paffaction offers hpfs_chgaction [501, 502]\n"));
        assertTrue(r, r.contains("f7 affaction offers hpfs_chgaction [501, 503]\n"));
        assertTrue(r, r.contains("f7 name filters []\n"));
    }

    @Test
    public void previousActionPickerOffersNothingWithoutOnboardingActions() {
        String r = Scenarios.run("chgaction_none");
        // With no onboarding actions the filter gains 1 != 1, a condition no row meets, so the
        // next line expects an empty offer list.
        assertTrue(r, r.contains("f7 paffaction filters [enable in 1 and 1 != 1]\n"));
        assertTrue(r, r.contains("f7 paffaction offers hpfs_chgaction []\n"));
    }
}
