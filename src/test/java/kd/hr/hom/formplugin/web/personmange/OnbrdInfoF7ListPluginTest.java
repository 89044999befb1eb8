/*
 * Checks the onboarding picker list: a row click logs each selected row's id and name, and with
 * nothing selected the click logs nothing before the model dump.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdInfoF7ListPluginTest {
    @Test
    public void listRunsOnQueryListAndRowClickNamesSelectedRows() {
        String r = Scenarios.run("onbrdinfof7list");
        // Both selected rows are logged in order with their names.
        assertTrue(r, r.contains("> listRowClick\nselected 1001 name=Ann\nselected 1002 name=Bob\n"));
    }

    @Test
    public void noSelectionNamesNothing() {
        // The click is followed directly by the model dump.
        assertTrue(Scenarios.run("onbrdinfof7list_none").contains("> listRowClick\n= model"));
    }
}
