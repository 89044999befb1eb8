/*
 * Check-in statuses of an onboarding bill (field checkinstatus). toString gives the stored value,
 * so either form compares with the field.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 报到状态
 */
public enum CheckinStatusEnum {
    WAIT_CHECKIN("1", "待报到"),
    HAS_CHECKIN("2", "已报到"),
    CHECKIN_EXCEPTION("3", "报到异常"),
    CHECKIN_WAIT_CONFIRM("4", "报到待确认");

    private final String value;
    private final String desc;

    CheckinStatusEnum(String value, String desc) {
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
