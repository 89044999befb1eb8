/*
 * Marks the plug-ins of the employee-number coding rule (the get-number list and the number
 * dialog). The plug-ins read no constant from it yet.
 */
package kd.hr.hom.common.constant;

/**
 * 工号编码规则常量
 */
public interface EmpNoRuleCodeConstants {
}
