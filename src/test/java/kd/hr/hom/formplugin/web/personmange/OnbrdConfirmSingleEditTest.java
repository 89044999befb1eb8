/*
 * Tests the single confirm edit form. It fills the resume number, draws an employee number from
 * the code rule, and on confirm takes a data lock, updates staffing, saves the entry date and
 * number and then meets the licence notice; page release then recycles the number it did not keep.
 * The second scenario checks the refusal texts.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdConfirmSingleEditTest {
    @Test
    public void confirmLocksSavesWithStaffingThenMeetsTheLicenceCheck() {
        String r = Scenarios.run("onbrdconfirmsingle");
        assertTrue(r, r.contains("value resumeno = R-1\n"));
        // The serial is stored as 8 before the field shows E0008.
        assertTrue(r, r.contains("store save bos_coderule 1 {serial=8}\nvalue ba_em_empnumber = E0008\n"));
        // The order is lock record, staff usage, bill save, then the licence notice.
        assertTrue(r, r.contains("> click btn_confirm\nstore save hom_datamutex ") && r.contains("store save haos_staff 2 {used=2}\n"
                + "store save hom_onbrdinfo 1001 {ba_e_entrydate=2024-01-15, ba_em_empnumber=E0008}\nform hbp_certnotice Modal {infoType=forbidden"));
        // The validating submiteffect call is never reached here.
        assertFalse(r, r.contains("service submiteffect"));
        // not confirmed, so the generated number goes back to the rule
        assertTrue(r, r.contains("> pageRelease\nstore save bos_coderule_recycled 1000003 {entity=hom_employeeno, number=E0008"));
    }

    @Test
    public void duplicateNumberFutureDateAndChangedBillAreRefused() {
        String r = Scenarios.run("onbrdconfirmsingle_changed");
        // An unaudited bill puts its reason into the tip label.
        assertTrue(r, r.contains("control label_tips text=入职单未审核，不能确认入职。\n"));
        assertTrue(r, r.contains("message tip: “工号”与已有拟入职人员R-5数据重复，请检查。\n"));
        // A future effective date is not allowed for the org, and the confirm button is disabled.
        assertTrue(r, r.contains("入职生效日期晚于今天，所属组织不允许未来日期入职。\ncontrol btn_confirm enable=false\n"));
        // A bill changed since the page opened blocks confirm with a tip to close and reopen.
        assertTrue(r, r.contains("> click btn_confirm\nmessage tip: 入职单据数据被更改，请关闭当前页面重新打开。\n= model"));
    }
}
