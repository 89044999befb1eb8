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

    /**
     * @return 状态标签样式序号：待报到 1、报到待确认 2、已报到 3、报到异常 4
     */
    public String getStatusNumber() {
        switch (this) {
            case CHECKIN_WAIT_CONFIRM:
                return "2";
            case HAS_CHECKIN:
                return "3";
            case CHECKIN_EXCEPTION:
                return "4";
            default:
                return "1";
        }
    }

    /**
     * @return 存储值对应的报到状态，没有对应状态时为 null
     */
    public static CheckinStatusEnum getEnumByValue(String value) {
        for (CheckinStatusEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
