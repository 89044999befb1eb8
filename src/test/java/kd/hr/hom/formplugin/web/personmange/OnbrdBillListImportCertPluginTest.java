/*
 * Runs the onbrdbilllistimportcert scenario and checks its transcript: clicking the import or new
 * toolbar item opens the licence notice as a forbidden modal and cancels that click, while refresh
 * still runs.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdBillListImportCertPluginTest {
    @Test
    public void licenceCheckBlocksImportAndAddNewButNotOtherItems() {
        String r = Scenarios.run("onbrdbilllistimportcert");
        assertTrue(r, r.contains("> itemClick tbl_import\nform hbp_certnotice Modal {infoType=forbidden}\nitem tbl_import cancelled\n"));
        assertTrue(r, r.contains("> itemClick tbl_new\nform hbp_certnotice Modal {infoType=forbidden}\nitem tbl_new cancelled\n"));
        // The handling page never opens, so neither cancelled click goes on to open it.
        assertFalse(r, r.contains("form hom_persononbrdhandlebody"));
        assertTrue(r, r.contains("> itemClick tbl_refresh\noperation refresh ok\n"));
    }
}
