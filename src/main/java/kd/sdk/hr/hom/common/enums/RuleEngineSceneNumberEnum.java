/*
 * The message scenes of the onboarding module: each names the notice a candidate or handler gets
 * at one step, by the number of its rule-engine scene.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 消息场景
 */
public enum RuleEngineSceneNumberEnum {
    NOTICE_APPOINTMENT("HOMSCE_APPOINTMEN_NOTICE_MESSAGE", "入职预约通知"),
    COLLECT_APPROVE_FAIL("HOMSCE_COLLECT_APPROVE_FAIL", "信息审核不通过通知"),
    COLLECT_APPROVE_REJECT("HOMSCE_COLLECT_APPROVE_REJECT", "信息审核驳回通知"),
    HOMSCE_CHECK_PASS_MESSAGE("HOMSCE_CHECK_PASS_MESSAGE", "资料验收通过通知"),
    HOMSCE_CHECK_FAIL_MESSAGE("HOMSCE_CHECK_FAIL_MESSAGE", "资料验收不通过通知"),
    LOGIN_REMIND_MESSAGE("HOMSCE_LOGIN_REMIND_MESSAGE", "登录提醒");

    private final String number;
    private final String desc;

    RuleEngineSceneNumberEnum(String number, String desc) {
        this.number = number;
        this.desc = desc;
    }

    public String getNumber() {
        return number;
    }

    public String getDesc() {
        return desc;
    }
}
