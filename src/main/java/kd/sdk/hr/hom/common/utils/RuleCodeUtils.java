/*
 * Employee numbers from the coding rule of the employee-number object (hom_employeeno): numbers
 * are taken from the rule, skipping any that an onboarding bill or an employee already holds, and
 * a number no longer wanted is given back to the rule.
 */
package kd.sdk.hr.hom.common.utils;

import java.util.List;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编码规则工具类
 */
public final class RuleCodeUtils {

    private RuleCodeUtils() {
    }

    /**
     * 按编码规则取 count 个编号放入 codeList；已被占用的编号跳过并重取，最多多取 retryTimes 次。没有规则时不取。
     *
     * @param employeeNo 工号对象（hom_employeeno），onbrdbill 为其入职单
     */
    public static void codeRuleHandler(DynamicObject employeeNo, List<String> codeList, int count, int retryTimes) {
        String entity = employeeNo.getDataEntityType().getName();
        CodeRuleInfo rule = CodeRuleServiceHelper.getCodeRule(entity, employeeNo, null);
        if (rule == null) {
            return;
        }
        int retries = 0;
        while (codeList.size() < count) {
            String number = CodeRuleServiceHelper.getNumber(rule, employeeNo);
            if (!isUsed(number)) {
                codeList.add(number);
            } else if (++retries > retryTimes) {
                return;
            }
        }
    }

    /**
     * 把不再使用的编号还给编码规则
     */
    public static void recycleNumber(DynamicObject employeeNo, String number) {
        CodeRuleServiceHelper.recycleNumber(employeeNo.getDataEntityType().getName(), employeeNo, null, number);
    }

    private static boolean isUsed(String number) {
        return new HRBaseServiceHelper("hom_onbrdinfo").isExists(new QFilter("ba_em_empnumber", "=", number))
            || new HRBaseServiceHelper("hrpi_employee").isExists(new QFilter("empnumber", "=", number));
    }
}
