/*
 * Send status of an onboarding invitation (field sendstatus of hom_invitesendbill).
 */
package kd.hr.hom.common.enums;

/**
 * @description: 邀约发送状态
 */
public enum SendStatusEnum {
    WAIT_SEND("0", "待发送", "2"),
    HAS_SEND("1", "已发送", "3");

    private final String value;
    private final String desc;
    private final String statusNumber;

    SendStatusEnum(String value, String desc, String statusNumber) {
        this.value = value;
        this.desc = desc;
        this.statusNumber = statusNumber;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * @return the number of the activity head's status animation: 2 in process, 3 done
     */
    public String getStatusNumber() {
        return statusNumber;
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
