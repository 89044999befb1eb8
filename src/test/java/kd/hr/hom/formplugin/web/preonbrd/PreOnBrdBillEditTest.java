/*
 * Checks the pre-onboarding bill edit form by running named scenarios and searching each returned
 * log for exact runs of lines. Field writes are logged as key[row] = value, alongside control
 * changes, F7 filters, messages and operation results. Because every expected fragment is a run of
 * consecutive lines, the order of events inside it is part of what is checked, though a fragment
 * may appear anywhere in the log. The log is passed as the assertion message, so a failing check
 * prints it in full. One test also decodes the rows the form hands to its save operation.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.hr.hom.formplugin.Scenarios;

public class PreOnBrdBillEditTest {
    @Test
    public void billFillsRowsFromActionPositionJobAndOrgAndHandsRowsToSave() {
        // rows seeded with a few fields, reference fields set by id: the entry's schema gives the rest and their types
        String r = Scenarios.run("preonbrdbill");
        // Adding the third row (index 2) must be followed at once by the default action being
        // written into it, so the default is applied when the row is created.
        assertTrue(r, r.contains("row entryentity + 2\nvalue paffaction[2] = 3001\n"));
        // Setting the labor relation type must be followed by clearing the relation status and
        // then the position status, in that order.
        assertTrue(r, r.contains("value plaborreltype[0] = 71\nvalue plaborrelstatus[0] = null\nvalue pposstatus[0] = null\n"));
        assertTrue(r, r.contains("value apositionbo[0] = 101\nvalue aadminorg[0] = 12\n"));
        assertTrue(r, r.contains("value aadminorgbo[0] = 10\nvalue ajob[0] = 9\n"));
        // The job scheme field on row 1 is enabled before its value is written, and the fragment
        // fixes that order.
        assertTrue(r, r.contains("control ajobscm[1] enable=true\nvalue ajobscm[1] = 31\n"));
        assertTrue(r, r.contains("value aadminorgbo[1] = 10\nvalue acompany[1] = 72\nvalue acompanybo[1] = 70\n"));
        // Probation set to true makes the probation time mandatory; the last test checks the
        // opposite pairing.
        assertTrue(r, r.contains("value isprobation[0] = true\ncontrol probationtime mustInput=true\n"));
        assertTrue(r, r.contains("value transdate[0] = 2025-09-01\n"));
        // The type lookup is limited to id 71, and the status lookup opened right after it is
        // limited to ids 81 and 82.
        assertTrue(r, r.contains("f7 plaborreltype filters [id in [71]]\n> beforeF7Select plaborrelstatus\nf7 plaborrelstatus filters [id in [81, 82]]\n"));
        // A successful save switches the form to view status.
        assertTrue(r, r.contains("operation save ok\nstatus VIEW\n"));
        // The save option holds the rows as Base64 text inside braces; Base64 has no closing
        // brace, so the group captures the whole payload.
        Matcher m = Pattern.compile("option save \\{onBrdListStr=([^}]*)\\}").matcher(r);
        assertTrue(r, m.find());
        // The decoded UTF-8 text is a JSON array with one object per entry row.
        JSONArray rows = JSON.parseArray(new String(Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8));
        // Three rows are expected, for example row 0 carrying admin org 12 under ba_po_adminorg,
        // the same value written to aadminorg[0] above.
        assertTrue(rows.toString(), rows.size() == 3 && rows.getJSONObject(0).getLongValue("preentryonbrd") == 51
                && rows.getJSONObject(0).getLongValue("ba_po_adminorg") == 12 && "Bob".equals(rows.getJSONObject(1).getString("name"))
                && rows.getJSONObject(1).getLongValue("ba_po_job") == 9 && "A".equals(rows.getJSONObject(2).getString("billstatus")));
    }

    @Test
    public void certificateNumberIsCheckedForFormatThenForDuplicates() {
        String r = Scenarios.run("preonbrdbill");
        // The first number draws a format error, while the second passes the format check and then
        // gets a tip naming the in-progress onboarding bill that already holds it.
        assertTrue(r, r.contains("value certificatenumber[1] = 110105194912310021\nmessage error: 证件号码格式有误，请重新填写。\n"));
        assertTrue(r, r.contains("value certificatenumber[1] = 11010519491231002X\nmessage tip: 该证件号码已存在在途入职单（单据编号：ONB-601）。\n"));
    }

    @Test
    public void newRowsTakeTheReplacementOfASystemPresetDefaultAction() {
        String r = Scenarios.run("preonbrdbill_preset");
        // With a system-preset default action, added rows get the replacement action 5501 instead.
        assertTrue(r, r.contains("row entryentity + 2\nvalue paffaction[2] = 5501\n"));
        // A second added row gets it too, so the replacement is not limited to the first new row.
        assertTrue(r, r.contains("row entryentity + 3\nvalue paffaction[3] = 5501\n"));
    }

    @Test
    public void clearedActionClearsRuleFieldsAndFailedSaveKeepsStatus() {
        String r = Scenarios.run("preonbrdbill_fail");
        // A bill that failed audit shows its status label in red through control metadata.
        assertTrue(r, r.contains("control lblbillstatus metadata={\"key\":\"lblbillstatus\",\"name\":\"审核不通过\",\"fc\":\"#FB2323\"}\n"));
        assertTrue(r, r.contains("value isprobation[0] = false\ncontrol probationtime mustInput=false\n"));
        // Clearing the action clears the labor relation type and status on the same row, in that
        // order.
        assertTrue(r, r.contains("value paffaction[0] = null\nvalue plaborreltype[0] = null\nvalue plaborrelstatus[0] = null\n"));
        // A failed save logs its error right before the model dump.
        assertTrue(r, r.contains("operation save failed: Bill number already used\n= model"));
        // The form must not switch to view status after the failure.
        assertFalse(r, r.contains("status VIEW"));
    }
}
