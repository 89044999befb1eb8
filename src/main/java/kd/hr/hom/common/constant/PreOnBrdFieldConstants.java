/*
 * Field names of the pre-onboarding bill (hom_preonbrdbasebill).
 */
package kd.hr.hom.common.constant;

/**
 * @description: 预入职单字段常量
 */
public final class PreOnBrdFieldConstants {

    private PreOnBrdFieldConstants() {
    }

    /** 由变动操作规则带出的分录字段：用工关系类型、员工雇佣状态、任职雇佣状态 */
    public static final String[] RULEDATA_NAME = {"plaborreltype", "plaborrelstatus", "pposstatus"};
}
