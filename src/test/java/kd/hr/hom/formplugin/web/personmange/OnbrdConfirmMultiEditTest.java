/*
 * Covers the batch confirm page. Rows are filled from the selected bills with employee numbers
 * from the code rule, missing fields and bad dates or departments are counted, the sheet can be
 * exported, and confirm saves the generated numbers and returns the ids. Other scenarios cover
 * duplicate numbers, changed dates and row deletion, and the export test reads the downloaded CSV
 * back from disk.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdConfirmMultiEditTest {
    @Test
    public void batchPageFillsRowsCountsAndConfirmSavesGeneratedNumbers() {
        String r = Scenarios.run("onbrdconfirmmulti");
        // The rule's serial is stored as 8 before the first entry row is added.
        assertTrue(r, r.contains("store save bos_coderule 1 {serial=8}\nrow entryentity + 0\n"));
        // With serial 8, the first row's number is E0008.
        assertTrue(r, r.contains("value ba_em_empnumber[0] = E0008\n"));
        // The second row lists all of its missing fields in a single message.
        assertTrue(r, r.contains("value checkmessage[1] = 以下信息未填写：证件类型、证件号码、手机号码、岗位。\n"));
        // One of the three rows does not fit.
        assertTrue(r, r.contains("control nofitnum text=1\ncontrol totalnum text=3\n"));
        // Each invalid kind has its own counter: one bad date, one bad department, no bad
        // position.
        assertTrue(r, r.contains("control dateinvalidnum text=1\ncontrol departmentinvalidnum text=1\ncontrol positioninvalidnum text=0\n"));
        assertTrue(r, r.contains("client download file:") && r.contains("批量确认入职.csv\n"));
        assertTrue(r, r.contains("store save hom_onbrdinfo 1001 {ba_em_empnumber=E0008}\n"));
        // The returned ids are followed by close and page release, in that order.
        assertTrue(r, r.contains("return [1001, 1002]\nclose hom_onbrdconfirmmulti\n> pageRelease\n= model"));
    }

    @Test
    public void duplicatesAndChangedDatesBlockConfirmAndDeletedRowNumberIsRecycled() {
        String r = Scenarios.run("onbrdconfirmmulti_dup");
        // Giving the second row E0008 repeats the first row's number, and both people are named at
        // once.
        assertTrue(r, r.contains("value ba_em_empnumber[1] = E0008\nmessage tip: Ann, Bob的工号已重复，请调整。\n"));
        // Confirm is refused because one bill's effective date was changed, and the next assert
        // checks that nothing is returned.
        assertTrue(r, r.contains("> click btn_confirm\nmessage tip: Ann的入职日期已被修改，暂不可确认入职。\n"));
        assertFalse(r, r.contains("return "));
        // Deleting row 0 stores E0008 in the recycled numbers for hom_employeeno.
        assertTrue(r, r.contains("row entryentity - 0\nstore save bos_coderule_recycled 1000002 {entity=hom_employeeno, number=E0008"));
        // The deleted row lowers the total from 3 to 2.
        assertTrue(r, r.contains("operation deleteentry ok\ncontrol totalnum text=2\n"));
    }

    @Test
    public void exportWritesTheCertificateTypeName() throws Exception {
        String r = Scenarios.run("onbrdconfirmmulti_export");
        // The file URI starts after "client download ", which is 16 characters, and ends with the
        // extension; adding 4 to the index of ".csv" keeps ".csv" in the path.
        String file = r.substring(r.indexOf("client download ") + 16, r.indexOf(".csv\n") + 4);
        // URI.create needs a full URI, and the transcript prints the path with a "file:" scheme.
        String csv = new String(Files.readAllBytes(Paths.get(URI.create(file))), StandardCharsets.UTF_8);
        // Columns run name, resume number, employee number, certificate type name, then
        // certificate number, so the type appears as its name.
        assertTrue(csv, csv.contains("Ann,R-1,E0001,身份证,110101199001011237,"));
        assertTrue(csv, csv.contains("Bob,R-2,E0002,护照,G12345678,"));
    }
}
