/*
 * Row rules shared by the onboarding pages that edit employee numbers: each rule leaves error or
 * warning messages on the rows it finds fault with.
 */
package kd.hr.hom.business.application.service.rule;

import java.util.List;

import kd.hr.hom.business.application.service.impl.rule.OnbrdCommonValidatorImpl;
import kd.hr.hom.common.entity.HomCommonWrapper;

/**
 * @description: 入职通用校验
 */
public interface IOnbrdCommonValidator {

    static IOnbrdCommonValidator getInstance() {
        return new OnbrdCommonValidatorImpl();
    }

    /**
     * 工号重复：同一批行之间重复，或已被其他办理中的入职单使用（错误）
     */
    void judgeEmployeenoIfDuplicate(List<HomCommonWrapper> rows);

    /**
     * 工号校验：已被员工使用（错误）；与工号编码规则的前缀不一致（警告）
     */
    void validNumber(List<HomCommonWrapper> rows);
}
