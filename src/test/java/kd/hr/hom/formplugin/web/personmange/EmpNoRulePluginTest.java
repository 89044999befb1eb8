/*
 * Runs the employee number dialog with a rule, with a number taken elsewhere and without a rule.
 * It checks the generated-number tip and the recycled number, and the order of saves, refresh,
 * notify and close. In both the default and no-rule runs, removing data mutex row 9 comes right
 * before the dialog closes.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class EmpNoRulePluginTest {
    @Test
    public void dialogNumbersBillsInDateOrderRecyclesOverwrittenAndSaves() {
        String r = Scenarios.run("empnorule");
        // The tip reports three generated numbers, and the first row's number field is disabled.
        assertTrue(r, r.contains("control rehiretips text=本次操作共有3位员工已生成工号：\ncontrol ba_em_empnumber[0] enable=false\n"));
        // The tip for X77, which breaks the rule, is followed by saving E0009 to the
        // recycled-number store under hom_employeeno.
        assertTrue(r, r.contains("message tip: 工号X77与工号编码规则不一致。\nstore save bos_coderule_recycled 1000001 {entity=hom_employeeno, number=E0009"));
        // Bills are saved one by one before the save operation, and then refresh, success, notify,
        // mutex removal and close follow in exactly this order.
        assertTrue(r, r.contains("store save hom_onbrdinfo 3000001003 {ba_em_empnumber=E0008}\nstore save hom_onbrdinfo 3000001001 {ba_em_empnumber=X77}\n"
                + "operation donothing_save ok\noperation refresh ok\nmessage success: 保存成功。\nsend hom_personwaitonbrd\nstore delete hom_datamutex 9\nclose hom_empnumberrule\n"));
    }

    @Test
    public void numberHeldByAnotherBillInProgressGivesTheDuplicateTip() {
        // the dialog reads the bills as hom_onbrdbillbase, the check as hom_onbrdinfo: one table
        String r = Scenarios.run("empnorule_duplicate");
        assertTrue(r, r.contains("value ba_em_empnumber[0] = E0050\nmessage tip: Ann的工号已重复，请调整。\n"));
    }

    @Test
    public void withoutRuleNumbersAreTypedAndEmptyOrDuplicateNumbersAreRefused() {
        String r = Scenarios.run("empnorule_norule");
        assertTrue(r, r.contains("message tip: 未匹配到工号生成规则，须手动填写工号。\n"));
        // An empty number makes the save operation fail, naming the person, and a shared number
        // names both people in one tip.
        assertTrue(r, r.contains("operation donothing_save failed: Bob的工号为空，不能保存。\n"));
        assertTrue(r, r.contains("message tip: Ann, Bob的工号已重复，请调整。\n"));
        assertTrue(r, r.contains("> close\nstore delete hom_datamutex 9\nclose hom_empnumberrule\n"));
    }
}
