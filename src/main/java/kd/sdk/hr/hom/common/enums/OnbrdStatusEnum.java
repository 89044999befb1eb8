/*
 * Enrollment statuses of an onboarding bill (field enrollstatus); toString gives the stored code.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 入职状态
 */
public enum OnbrdStatusEnum {
    WAIT_START("1", "待发起"),
    WAIT_ONBRD("2", "待入职"),
    HAS_ONBRD("3", "已入职"),
    BREAK_UP("4", "已终止");

    private final String value;
    private final String desc;

    OnbrdStatusEnum(String value, String desc) {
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
