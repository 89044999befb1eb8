/*
 * Whether the welcome e-mail of an invitation send bill went out (field welcomelettersendstatus of
 * hom_invitesendbill).
 */
package kd.hr.hom.common.enums;

/**
 * @description: 欢迎邮件发送状态
 */
public enum WelcomeLetterSendStatusEnum {
    HAS_SEND("1");

    private final String value;

    WelcomeLetterSendStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
