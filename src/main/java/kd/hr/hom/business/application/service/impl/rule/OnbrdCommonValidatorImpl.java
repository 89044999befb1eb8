/*
 * Employee-number rules over rows of onboarding bills (ba_em_empnumber): duplicates within the rows
 * or with other onboarding bills in process, numbers employees already hold (hrpi_employee
 * empnumber), and numbers that do not carry the prefix of the employee-number coding rule.
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.service.rule.IOnbrdCommonValidator;
import kd.hr.hom.common.entity.HomCommonWrapper;

/**
 * @description: 入职通用校验实现
 */
public class OnbrdCommonValidatorImpl implements IOnbrdCommonValidator {

    /**
     * Field key of the employee number, read from each row and used as the filter field on
     * hom_onbrdinfo.
     */
    private static final String NUMBER = "ba_em_empnumber";

    @Override
    public void judgeEmployeenoIfDuplicate(List<HomCommonWrapper> rows) {
        // Counts each non-empty number across all rows first, so the loop below can tell
        // duplicates within the batch; for numbers A, A, B the counts are A=2 and B=1.
        Map<String, Long> counts = rows.stream().map(row -> row.getBizData().getString(NUMBER))
            .filter(number -> number != null && !number.isEmpty())
            .collect(Collectors.groupingBy(number -> number, Collectors.counting()));
        // Primary keys of every row, so bills of this same batch found in the database are not
        // reported as other bills.
        Set<Object> own = rows.stream().map(row -> row.getBizData().getPkValue()).collect(Collectors.toSet());
        for (HomCommonWrapper row : rows) {
            String number = row.getBizData().getString(NUMBER);
            if (number == null || number.isEmpty()) {
                continue;
            }
            // All rows sharing the number get this message and skip the database query.
            if (counts.get(number) > 1) {
                row.getErrorMsgs().add(String.format(ResManager.loadKDString("工号%s重复。", "OnbrdCommonValidatorImpl_0",
                    "hr-hom-business"), number));
                continue;
            }
            // Only bills with enrollstatus "1" or "2" match; one query runs per remaining row.
            QFilter filter = new QFilter(NUMBER, "=", number).and("enrollstatus", "in", new String[]{"1", "2"});
            for (DynamicObject other : new HRBaseServiceHelper("hom_onbrdinfo").query("id", new QFilter[]{filter})) {
                // A match counts only if it is neither a batch row nor this row's bill; break
                // keeps one message per row.
                if (!own.contains(other.getPkValue()) && !Objects.equals(other.getPkValue(), row.getBizData().getPkValue())) {
                    row.getErrorMsgs().add(String.format(ResManager.loadKDString("工号%s已被其他入职单使用。",
                        "OnbrdCommonValidatorImpl_1", "hr-hom-business"), number));
                    break;
                }
            }
        }
    }

    @Override
    public void validNumber(List<HomCommonWrapper> rows) {
        // The coding rule is read once for all rows; when it or its prefix is null the prefix test
        // is skipped.
        CodeRuleInfo rule = CodeRuleServiceHelper.getCodeRule("hom_employeeno", null, null);
        for (HomCommonWrapper row : rows) {
            String number = row.getBizData().getString(NUMBER);
            if (number == null || number.isEmpty()) {
                continue;
            }
            // A number held by an employee gets only this error; the prefix warning applies to
            // other numbers, so with prefix "EMP" the number "X001" is warned, not rejected.
            if (new HRBaseServiceHelper("hrpi_employee").isExists(new QFilter("empnumber", "=", number))) {
                row.getErrorMsgs().add(String.format(ResManager.loadKDString("工号%s已被员工使用。", "OnbrdCommonValidatorImpl_2",
                    "hr-hom-business"), number));
            } else if (rule != null && rule.getPrefix() != null && !number.startsWith(rule.getPrefix())) {
                row.getWarningMsgs().add(String.format(ResManager.loadKDString("工号%s与工号编码规则不一致。",
                    "OnbrdCommonValidatorImpl_3", "hr-hom-business"), number));
            }
        }
    }
}
