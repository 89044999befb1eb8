/*
 * Checks the HR import plugin over several sheets. Validation reports duplicate candidate numbers
 * and missing cadre fields per row, new candidates are numbered by the code rule, contact rows are
 * checked for phone and email format, candidates are cached per user, saved bills carry their
 * flags and a contract record is linked to each bill. Other tests check the template filter,
 * header fields, reference filters and the rule for each personal information sheet.
 */
package kd.hr.hom.formplugin.web.personmange.imports;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdHRImportPluginTest {
    @Test
    public void importResolvesCandidatesValidatesRowsAndLinksContracts() {
        String r = Scenarios.run("onbrdhrimport");
        // Errors are tagged sheet[start-end]; the first new candidate takes serial 7 as HC0007,
        // while the second keeps C003.
        assertTrue(r, r.contains("> importValidate\nimport row onbrd[6-6]: 拟入职人员编号重复;\nimport row onbrd[8-8]: 干部类型不能为空;\n"
                + "import row onbrd[8-8]: 任免文号不能为空;\nimport row onbrd[4-4]: 拟入职人员编号重复;\n"
                + "store save bos_coderule 1 {serial=7}\nstore save hcf_candidate 1000002 {id=1000002, name=Sun, number=HC0007}\n"
                + "store save hcf_candidate 1000003 {id=1000003, name=Zhao, number=C003}\n"));
        // Contact checks run in beforeCallOperation, and each candidate is then cached under user
        // 1.
        assertTrue(r, r.contains("> method beforeCallOperation\nimport row contact[13-13]: 联系电话格式不正确。\n"
                + "import row contact[13-13]: 个人邮箱格式不正确。\nstore save hom_importcandidatecache 1000004 {candidate=44, user=1, id=1000004}\n"
                + "store save hom_importcandidatecache 1000005 {candidate=42, user=1, id=1000005}\n"));
        // The saved bill has the contract, salary and show-contract flags set.
        assertTrue(r, r.contains("import save hom_personwaitstart {id=2001, billno=ONB-2001, candidate=42, org=5, org_id=5, "
                + "ishandlecontract=true, ishandlesalary=true, isshowcontract=true}\n"));
        // The contract record links the bill's id and number to hom_onbrdinfo and uses the bill's
        // org 5.
        assertTrue(r, r.contains("bussinessid=2001, biznumber=ONB-2001, bizentity=hom_onbrdinfo, sourcebillstatus=0, initdatasource=3, "
                + "businesstype=1, protocoltype=1, ermanorg=5}\n"));
        // afterImportComplete adds an error entry saying the template version is too old.
        assertTrue(r, r.contains("> method afterImportComplete\nimport errorInfo 2:  模板版本过旧\n"));
        String number = Scenarios.run("onbrdhrimport_number");
        // The number-only scenario still catches the duplicate candidate number.
        assertTrue(number, number.contains("> importValidate\nimport row onbrd[3-3]: 拟入职人员编号重复;\n"));
    }

    @Test
    public void headerFiltersAndTemplatesFollowTheRules() {
        String r = Scenarios.run("onbrdhrimport");
        // The new-info template is left out of the template list.
        assertTrue(r, r.contains("templates filter [number not in [hom_personwaitstart_new_info_impttpl]]\n"));
        // Each sheet's candidate header lists the fields it matches on.
        assertTrue(r, r.contains("import header hom_personwaitstart {candidate=[candidate.number]}\n"
                + "import header hom_cancontact_i {candidate=[candidate.number, candidate.name]}\n"));
        // The change action filter combines the fixed conditions with the number and name pairs.
        assertTrue(r, r.contains("refbd hpfs_chgaction filters [mulbillsource.fbasedataid = hom_onbrdinfo and chgcategory.chgevent = 1010 "
                + "and enable = 1 and status = C, number = A1 and name = Hire or number = A2]\n"));
        // Post types are limited to category 1010.
        assertTrue(r, r.contains("refbd hbss_postype filters [postcategory = 1010]\n"));
        // Candidate reference data is null, and the later hooks still run in order.
        assertTrue(r, r.contains("refbd hcf_candidate datas null\n> method afterQueryRefBd\n> method beforeInitValidator\n"));
    }

    @Test
    public void personalInformationSheetsEachHaveTheirRule() {
        String r = Scenarios.run("onbrdhrimport_personinfo");
        assertTrue(r, r.contains("import row patent[3-3]: 同一拟入职人员存在重复数据。\n"));
        assertTrue(r, r.contains("import row language[4-4]: 语言证书与语种不匹配。\n"));
        assertTrue(r, r.contains("import row bank[4-4]: 银行卡号应为8至30位数字。\n"));
        assertTrue(r, r.contains("import row family[4-4]: 家庭成员姓名不能为空。\n"));
        assertTrue(r, r.contains("import row work[4-4]: 开始日期不能晚于结束日期。\n"));
        assertTrue(r, r.contains("import row edu[4-4]: 入学日期不能晚于毕业日期。\n"));
        // Row 3 of the education and bank sheets passes, so only the faulty rows are flagged.
        assertTrue(r, !r.contains("[3-3]: 入学") && !r.contains("bank[3-3]"));
    }
}
