package kd.hr.hom.formplugin.web.onbrd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdImportExportTest {
    @Test
    public void exportHidesTheUpdateTemplateOfTheOtherVersion() {
        String r = Scenarios.run("waitonbrdexport");
        assertTrue(r, r.contains("templates filter [number not in [hom_personwaitonbrd_updatev2_impttpl]]"));
        String none = Scenarios.run("waitonbrdexport_noversion");
        assertTrue(none, none.contains("templates filter [number not in [hom_personwaitonbrd_update_impttpl]]"));
    }

    @Test
    public void cardReaderShowsReaderErrorsAndFillsTheCardData() {
        String r = Scenarios.run("onboardcardreader");
        assertTrue(r, r.contains("> customEvent cardreader\nmessage error: Reader not connected\n> customEvent cardreader\n> customEvent"));
        assertTrue(r, r.contains("value certificatenumber = 110101199001011234\nvalue birthday = 1990-01-01\n"
                + "value certificatetype = 1010\nvalue ba_em_name = Zhang San\nvalue gender = 1020\n"));
        assertTrue(r, r.contains("value ba_em_name = Li\nvalue gender = 1040\n"));
        assertFalse(r, r.contains("message error: ok"));
    }
}
