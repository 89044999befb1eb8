/*
 * Tests the pre-onboarding import plug-in through two scenarios. It covers back-filling of derived
 * fields on each row, filters added to reference lookups, reshaping of the imported rows and of
 * the template header, and the validators that are registered for the import. Every check looks
 * for an exact run of lines in the scenario log.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class PreOnBrdImportPluginTest {
    @Test
    public void backFillDerivesCompanySchemesLevelsAndGradesPerRow() {
        String r = Scenarios.run("preonbrdimport_backfill");
        // Row 0 takes its company pair and admin org from the org side, then the level and grade
        // schemes, the level and finally the action.
        assertTrue(r, r.contains("value acompany[0] = 71\nvalue acompanybo[0] = 70\nvalue aadminorgbo[0] = 10\n"
                + "value joblevelscm[0] = 40\nvalue jobgradescm[0] = 50\nvalue joblevel[0] = 401\nvalue paffaction[0] = 3001\n"));
        // Row 1 starts from its position and derives job, schemes, grade, job scheme and level in
        // that order.
        assertTrue(r, r.contains("value apositionbo[1] = 101\nvalue ajob[1] = 9\nvalue joblevelscm[1] = 40\nvalue jobgradescm[1] = 50\n"
                + "value jobgrade[1] = 502\nvalue ajobscm[1] = 31\nvalue joblevel[1] = 401\n"));
        // Row 2 gets no company, and the entry entity is refreshed once after the rows are filled.
        assertTrue(r, r.contains("value acompany[2] = null\nvalue acompanybo[2] = null\nvalue aadminorgbo[2] = 12\nvalue paffaction[2] = 3002\nupdate entryentity\n"));
    }

    @Test
    public void refFiltersGoOnTheLastFilterOnly() {
        String r = Scenarios.run("preonbrdimport");
        // The action lookup keeps its number filter as it is; the status, enable and id conditions
        // are joined onto the last filter only.
        assertTrue(r, r.contains("refbd paffaction filters [number = A1, status = C and enable in 1 and id in [3001]]\n"));
        // The labor relation type lookup is limited to five type classes, joined with "and" onto
        // its number filter.
        assertTrue(r, r.contains("refbd plaborreltype filters [number = L1 and laborreltypecls.id in [1010, 1020, 1030, 1040, 1050]]\n"));
        // A lookup with no filters stays empty.
        assertTrue(r, r.contains("refbd contractlocation filters []\n"));
        // A lookup with only a number filter gets nothing added.
        assertTrue(r, r.contains("refbd gender filters [number = G1]\n"));
    }

    @Test
    public void phoneIsJoinedAndTransDateFollowsProbation() {
        String r = Scenarios.run("preonbrdimport");
        // Location code and phone code are joined with a dash into phone, for example +852 and
        // 91234567 into +852-91234567.
        assertTrue(r, r.contains("phone=+86-13800000001}}\nimport data pre[4] {entryentity={locationcode=+852, phonecode=91234567, phone=+852-91234567}}\n"));
        // transdate is added to the row data after the joined phone.
        assertTrue(r, r.contains("phone=+86-13800000001, transdate=2025-06-01}}\n"));
        // The second row gets a different transdate, following its probation setting.
        assertTrue(r, r.contains("phone=+86-13800000002, transdate=2025-03-01}}\n"));
    }

    @Test
    public void currentTemplateHeaderDropsFieldsAddsPhoneColumnsAndRenumbers() {
        String r = Scenarios.run("preonbrdimport");
        // Dropped fields leave no gaps: columns are renumbered from 0, and the location and phone
        // code columns sit where phone was.
        assertTrue(r, r.contains("import header entryentity baseinfogroupap#0 [name#0, certificatenumber#1, locationcode#2, "
                + "phonecode#3, peremail#4, nationality#5]\nimport header entryentity jobgroupap#6 [aposition#7, ajob#6]\n"));
        // Before header columns are created, the entry id column is placed at position 1.
        assertTrue(r, r.contains("> method beforeCreateHeaderColumn\nimport header entryentity entryentity_id#1\n"));
        // Certificate type plus certificate number form the unique key of an entry.
        assertTrue(r, r.contains("import uniqueFields {entryentity=[certificatetype, certificatenumber]}\n"));
        // The custom uniqueness handler is registered to run after the standard checks.
        assertTrue(r, r.contains("import validator CUSTOM_VALIDATOR PreOnBrdUniqueValidateHandler AFTER\n"));
    }

    @Test
    public void registeredValidatorsRunOnTheImportedRows() {
        String r = Scenarios.run("preonbrdimport");
        // the phone is joined before the checks: only the row lacking its location code and the clashing one fail
        assertTrue(r, r.contains("> importValidate\nimport row pre[3-3]: 请维护必录字段“区位码”中的数据后再上传。\n"
                + "import row pre[4-4]: 证件号码与在途入职单\"ONB-501\"的拟入职人员重复，请仔细核对。\\n\n= model"));
    }
}
