/*
 * Task statuses of an onboarding activity instance (field taskstatus of the activity instance).
 * toString gives the stored value, so either form compares with the field.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 活动任务状态
 */
public enum ActivityStatusEnum {
    NOSTART("0", "未开始"),
    TOASSIGN("1", "待分配"),
    PROCESSING("2", "处理中"),
    COMPLETED("3", "已完成"),
    REJECTED("4", "已驳回"),
    TERMINATED("5", "已终止");

    private final String value;
    private final String desc;

    ActivityStatusEnum(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return value;
    }
}
