/*
 * Whether the invitation message of an invitation send bill went out on the channels its template
 * names (field invitemessagesendstatus of hom_invitesendbill).
 */
package kd.hr.hom.common.enums;

/**
 * @description: 邀约消息发送状态
 */
public enum InviteMessageSendStatusEnum {
    HAS_SEND("1");

    private final String value;

    InviteMessageSendStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
