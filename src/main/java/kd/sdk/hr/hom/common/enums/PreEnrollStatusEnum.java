/*
 * Reservation statuses of an onboarding bill (field preenrollstatus).
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 预约状态
 */
public enum PreEnrollStatusEnum {
    WAIT_RESERVATION("1", "待预约"),
    /**
     * Codes "1" to "3" are the stored preenrollstatus values, read back through getEnumByValue.
     */
    WAIT_CONFIRM_RESERVATION("2", "预约待确认"),
    HAS_RESERVATION("3", "已预约");

    private final String value;
    private final String desc;

    PreEnrollStatusEnum(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * @return the status with this value, or null
     */
    public static PreEnrollStatusEnum getEnumByValue(String value) {
        // Scans the three constants in order and compares with status.value.equals(value), so a
        // null argument returns null rather than throwing; an unknown code such as "4" also gives
        // null, so callers must check the result.
        for (PreEnrollStatusEnum status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }

    /**
     * @return 状态标签样式序号：待预约 1、预约待确认 2、已预约 3
     */
    public String getStatusNumber() {
        // The default branch covers WAIT_RESERVATION, so each constant's result equals its
        // getValue: HAS_RESERVATION gives "3".
        switch (this) {
            case WAIT_CONFIRM_RESERVATION:
                return "2";
            case HAS_RESERVATION:
                return "3";
            default:
                return "1";
        }
    }
}
