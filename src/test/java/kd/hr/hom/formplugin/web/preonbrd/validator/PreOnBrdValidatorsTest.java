/*
 * Tests the import validators of the pre-onboarding bill, one scenario each. They cover mandatory
 * fields, phone and email format, job and position fit, clashes with in-process bills or existing
 * people, and uniqueness among pre-onboarding bills. Errors are logged per row range, so a range
 * that is missing from the log shows that the row passed.
 */
package kd.hr.hom.formplugin.web.preonbrd.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class PreOnBrdValidatorsTest {
    @Test
    public void mustInputLogsEachMissingValueAndSkipsRowsAlreadyInError() {
        String r = Scenarios.run("preonbrdmustinput");
        // One row can log several errors in turn, one per missing value, while row 5 lacks only
        // the job scheme tied to its job.
        assertTrue(r, r.contains("> method validate\nimport row pre[4-4]: 请维护必录字段“区位码”中的数据后再上传。\n"
                + "import row pre[4-4]: 请维护必录字段“联系电话”中的数据后再上传。\n"
                + "import row pre[4-4]: 岗位和职位不能同时为空，请至少填写一个。\n"
                + "import row pre[5-5]: 请填写职位关联的职位体系方案。\n= model"));
    }

    @Test
    public void formatChecksPhoneAndEmail() {
        String r = Scenarios.run("preonbrdformat");
        // Both format errors of one row are joined into a single message.
        assertTrue(r, r.contains("import row pre[4-4]: 联系电话格式不正确。邮箱格式不正确。\n"));
        assertTrue(r, r.contains("import row pre[6-6]: 联系电话格式不正确。\n"));
        // Rows 3 and 5 pass the format checks.
        assertFalse(r, r.contains("pre[3-3]") || r.contains("pre[5-5]"));
    }

    @Test
    public void jobAndPositionMustFitTheOrgAndThePositionsJob() {
        String r = Scenarios.run("preonbrdjobandpos");
        // Both mismatches of one row are joined into a single line.
        assertTrue(r, r.contains("> method validate\nimport row pre[4-4]: 岗位不属于所选行政组织。职位与岗位关联的职位不一致。\n= model"));
    }

    @Test
    public void inProcessReportsClashesWithOnboardingBillsAndPeople() {
        String r = Scenarios.run("inprocesspreonbrd");
        // A clash with an in-process onboarding bill names that bill's number.
        assertTrue(r, r.contains("import row pre[3-3]: 证件号码/手机号码与在途入职单\"ONB-501\"的拟入职人员重复，请仔细核对。\\n\n"));
        // A clash with an existing person names that person.
        assertTrue(r, r.contains("import row pre[5-5]: 证件号码/个人邮箱与已有人员“Carl”重复，请仔细核对。\\n\n"));
        // A failing check gives a generic error for its row instead of a clash.
        assertTrue(r, r.contains("import row pre[6-6]: 导入属性唯一性校验发生异常。\n"));
        // Row 4 has no clash.
        assertFalse(r, r.contains("pre[4-4]"));
    }

    @Test
    public void uniqueReportsOtherInProcessPreOnboardingBillsOnly() {
        String r = Scenarios.run("preonbrdunique");
        // Another in-process pre-onboarding bill for the same person is named by its number, while
        // an exception gives a generic error.
        assertTrue(r, r.contains("> method validate\nimport row pre[3-3]: 检测到Ann已有在途的预入职申请单（单据编号：PRE-5），不可为同一人员重复发起。\n"
                + "import row pre[6-6]: 导入校验发生异常。\n= model"));
    }
}
