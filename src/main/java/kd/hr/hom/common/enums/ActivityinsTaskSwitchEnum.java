/*
 * Values of the taskswitch field of an activity instance; "3" marks a task handed over to the shared
 * service centre, which the onboarding pages neither transfer nor list.
 */
package kd.hr.hom.common.enums;

/**
 * @description: 活动实例任务开关
 */
public enum ActivityinsTaskSwitchEnum {
    STR_THREE("3");

    private final String value;

    ActivityinsTaskSwitchEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
