/*
 * Runs import, export and card-reader scenarios and matches transcript lines. It checks which
 * update template an export hides, how card reads fill the person fields, and how an onbrdinfo
 * import validates contract rows. It also checks how bill statuses are set before that import and
 * restored after it. A variant without collected rows must skip validation and status updates
 * entirely.
 */
package kd.hr.hom.formplugin.web.onbrd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdImportExportTest {
    @Test
    public void exportHidesTheUpdateTemplateOfTheOtherVersion() {
        String r = Scenarios.run("waitonbrdexport");
        // With a version set, the v2 update template is excluded, and the _noversion run excludes
        // the plain one instead, so each case hides exactly one template.
        assertTrue(r, r.contains("templates filter [number not in [hom_personwaitonbrd_updatev2_impttpl]]"));
        String none = Scenarios.run("waitonbrdexport_noversion");
        assertTrue(none, none.contains("templates filter [number not in [hom_personwaitonbrd_update_impttpl]]"));
    }

    @Test
    public void cardReaderShowsReaderErrorsAndFillsTheCardData() {
        String r = Scenarios.run("onboardcardreader");
        // The reader's own error text is shown as an error, and the assertFalse below makes sure
        // an ok status is never shown as one.
        assertTrue(r, r.contains("> customEvent cardreader\nmessage error: Reader not connected\n> customEvent cardreader\n> customEvent"));
        assertTrue(r, r.contains("value certificatenumber = 110101199001011234\nvalue birthday = 1990-01-01\n"
                + "value certificatetype = 1010\nvalue ba_em_name = Zhang San\nvalue gender = 1020\n"));
        assertTrue(r, r.contains("value ba_em_name = Li\nvalue gender = 1040\n"));
        assertFalse(r, r.contains("message error: ok"));
    }

    @Test
    public void cardReadOnTheBillChecksTheNumberWithTheTypeAndGenderItSet() {
        String r = Scenarios.run("onboardcardreader_onbrdinfo");
        assertTrue(r, r.contains("value certificatetype = 1010\nvalue gender = 2\n"));
        // The duplicate tip comes right after the gender update, so the check runs with the type
        // and gender the read just set.
        assertTrue(r, r.contains("update gender\nmessage tip: 该证件号码已存在在途入职单（单据编号：ONB-002）。\n"));
        // a gender already on the bill is kept
        assertTrue(r, r.contains("value certificatetype = 1010\nvalue ba_em_name = null\nvalue gender = 1010\n= model"));
    }

    @Test
    public void onbrdInfoImportLinksContractsToBillsAndRestoresStatuses() {
        String r = Scenarios.run("onbrdinfohrimport");
        assertTrue(r, r.contains("import entity hom_personwaitonbrd {id=1001, billstatus=A, candidate=42}\n"));
        // Before the operation, contract row 8 fails both the link and the date-order rule, and
        // bills 1001 and 1002 are set to A in one update.
        assertTrue(r, r.contains("> method beforeCallOperation\nimport row contract[8-8]: 合同未关联到本次导入的待入职人员。\n"
                + "import row contract[8-8]: 合同开始日期不能晚于合同结束日期。\n"
                + "sql hr update t_hom_onbrdbill_a set fbillstatus = 'A' where fid in (1001,1002) null\n"));
        assertTrue(r, r.contains("opperson_id=1}], bussinessid=1001, biznumber=ONB-1001, bizentity=hom_onbrdinfo, sourcebillstatus=0, "
                + "initdatasource=3, ermanorg=5}\n"));
        // The contract's candidate 43 is the candidate of bill 1002, which is saved right after
        // it.
        assertTrue(r, r.contains("import save hlcm_billcontractinfo {candidate=43, startdate=2025-03-01, enddate=2028-02-28, id=880, entryentity=[]}\n"));
        assertTrue(r, r.contains("import save hom_personwaitonbrd {id=1002, billno=ONB-1002, billstatus=A, candidate=43, org=5, "
                + "isshowcontract=true, ishandlecontract=true}\n"));
        // After the import each bill gets its own status back, B for 1001 and C for 1002, through
        // one parameterised update per bill.
        assertTrue(r, r.contains("> method afterImportComplete\nsql hr update t_hom_onbrdbill_a set fbillstatus = ? where fid = ? [B, 1001]\n"
                + "sql hr update t_hom_onbrdbill_a set fbillstatus = ? where fid = ? [C, 1002]\n"));
    }

    @Test
    public void onbrdInfoImportWithoutCollectedRowsSkipsValidationAndStatusUpdates() {
        String r = Scenarios.run("onbrdinfohrimport_novalidator");
        assertTrue(r, r.contains("templates filter [number not in [hom_personwaitonbrd_updatev2_impttpl]]\n"));
        assertTrue(r, r.contains("bussinessid=1001, biznumber=ONB-1001"));
        assertFalse(r, r.contains("import row") || r.contains("sql "));
    }
}
