/*
 * Default values of the person fields of an onboarding bill: probation length and the probation
 * accounting method.
 */
package kd.hr.hom.common.constant;

/**
 * @description: 入职人员字段常量
 */
public interface OnbrdPersonFieldConstants {
    /** 试用期时长：0 */
    Integer PROBATIONTIME_VALUE_ZERO = 0;
    /** 试用期计算方式：1 */
    Integer PERPROBATIONTIME_VALUE_ONE = 1;
    /** 试用期计算方式：4（未设置试用期时的默认值） */
    Integer PERPROBATIONTIME_VALUE_FORE = 4;
}
