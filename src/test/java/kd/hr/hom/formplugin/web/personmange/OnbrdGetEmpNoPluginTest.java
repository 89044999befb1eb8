/*
 * Checks employee number generation from the list. Every selected bill is locked and the number
 * rule dialog opens once with their ids; if any bill is already locked, the locks just taken are
 * deleted and a tip names the locked person.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdGetEmpNoPluginTest {
    @Test
    public void locksAllSelectedAndOpensNumberRuleOnceOnly() {
        String r = Scenarios.run("onbrdgetempno");
        // Both selected ids are passed to the dialog together.
        assertTrue(r, r.contains("form hom_empnumberrule Modal {select_ids=[1001, 1002]}\n"));
        // the locks stay while the number dialog is open, so a second run is refused
        assertTrue(r, r.contains("message tip: Ann, Bob正在生成工号，不能进行此操作。\n"));
    }

    @Test
    public void oneLockedRowReleasesTheOthersAndNamesIt() {
        String r = Scenarios.run("onbrdgetempno_locked");
        // The lock taken on the other row is deleted before the tip names the locked person.
        assertTrue(r, r.contains("store delete hom_datamutex 1000001\nmessage tip: Bob正在生成工号，不能进行此操作。\n"));
        assertFalse(r, r.contains("form hom_empnumberrule"));
    }
}
