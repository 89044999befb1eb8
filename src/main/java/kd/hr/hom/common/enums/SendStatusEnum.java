/*
 * Send status of an onboarding invitation (field sendstatus of hom_invitesendbill).
 */
package kd.hr.hom.common.enums;

/**
 * @description: 邀约发送状态
 */
public enum SendStatusEnum {
    WAIT_SEND("0"),
    HAS_SEND("1");

    private final String value;

    SendStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return the status stored under this value, or null
     */
    public static SendStatusEnum getEnumByValue(String value) {
        for (SendStatusEnum status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
