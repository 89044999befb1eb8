/*
 * Checks the quick single confirm form. It copies the bill, generates an employee number, takes a
 * staffing place, validates through submiteffect and returns the confirmed data; a generated
 * number that is not kept is recycled on page release. The tests also cover the tip label, numbers
 * already used by another bill or an employee, the staffing limit, and how errors stop confirm
 * while warnings ask first.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdConfirmSingleV2EditPluginTest {
    @Test
    public void quickConfirmCopiesBillGeneratesNumberOccupiesStaffAndReturns() {
        String r = Scenarios.run("onbrdconfirmsinglev2");
        assertTrue(r, r.contains("value resumeno = R-1\n"));
        // With nothing missing, the tip asks for a check and the button stays enabled.
        assertTrue(r, r.contains("control label_tips text=请检查确认入职信息。\ncontrol btn_confirm enable=true\n"));
        assertTrue(r, r.contains("store save bos_coderule 1 {serial=8}\nvalue ba_em_empnumber = E0008\n"));
        // Staff usage is saved before the validate-only submiteffect call, which runs with
        // ishasright true.
        assertTrue(r, r.contains("store save haos_staff 2 {used=5}\nservice submiteffect hom_onbrdinfo [1001] {ishasright=true, onlyvalidate=true"));
        // The returned map carries the generated number.
        assertTrue(r, r.contains("operation confirm ok\nreturn {") && r.contains("ba_em_empnumber=E0008"));
        // A number that was kept is not recycled.
        assertFalse(r, r.contains("bos_coderule_recycled"));
    }

    @Test
    public void tipsDuplicatesStaffingLimitAndRecycleOnRelease() {
        String r = Scenarios.run("onbrdconfirmsinglev2_invalid");
        // Missing fields and a future date are joined by an escaped newline, and the button is
        // disabled.
        assertTrue(r, r.contains("control label_tips text=以下信息未填写：证件类型、证件号码、手机号码、岗位。\\n入职生效日期晚于今天，所属组织不允许未来日期入职。\ncontrol btn_confirm enable=false\n"));
        // A number held by another bill gets a tip naming that bill.
        assertTrue(r, r.contains("message tip: E0099已被入职单ON-5使用，请调整。\n"));
        // A number held by an employee gets its own tip.
        assertTrue(r, r.contains("message tip: 工号E0100已被员工使用，请调整。\n"));
        // Once the date problem is gone, the button is enabled again even though fields are still
        // missing.
        assertTrue(r, r.contains("control label_tips text=以下信息未填写：证件类型、证件号码、手机号码、岗位。\ncontrol btn_confirm enable=true\n"));
        // Staffing at 5 used of a limit of 5 throws, and after page release the generated E0008
        // goes to the recycled store.
        assertTrue(r, r.contains("exception kd.bos.exception.KDBizException: 组织10编制不足：编制5，已用5。\n> confirmCallBack confirm\n> pageRelease\n"
                + "store save bos_coderule_recycled 1000001 {entity=hom_employeeno, number=E0008"));
    }

    @Test
    public void submitEffectErrorsStopAndWarningsAsk() {
        String r = Scenarios.run("onbrdconfirmsinglev2_checks");
        // An error from submiteffect is shown and cancels confirm.
        assertTrue(r, r.contains("failed: [3000001001: 工号E0100已被员工使用。]\nmessage error: 工号E0100已被员工使用。\noperation confirm cancelled\n"));
        // A warning asks whether to continue and cancels this attempt.
        assertTrue(r, r.contains("failed: [3000001001: 工号X0100与工号编码规则不一致。]\n"
                + "confirm confirm: 有警告消息需要您确认，是否继续？ 1. 工号X0100与工号编码规则不一致。\\n\noperation confirm cancelled\n"));
        // Answering with confirmCallBack=1 runs confirm again, and this time it succeeds and
        // returns.
        assertTrue(r, r.contains("option confirm {confirmCallBack=1}\noperation confirm ok\nreturn {"));
        // checked three times, the bill takes one place beside the one ON-5 holds
        assertTrue(r, r.contains("= store haos_staff 2 {id=2, adminorg=10, limit=9, used=5}"));
    }

    @Test
    public void confirmedPageGivesBackTheGeneratedNumberItDidNotKeep() {
        String r = Scenarios.run("onbrdconfirmsinglev2_checks");
        // The page gives back E0008 because the bill kept another number.
        assertTrue(r, r.contains("> pageRelease\nstore save bos_coderule_recycled 1000001 {entity=hom_employeeno, number=E0008, id=1000001}\n= model"));
        // The typed number X0100 is never recycled.
        assertFalse(r, r.contains("{entity=hom_employeeno, number=X0100"));
    }
}
