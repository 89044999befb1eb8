/*
 * Whether the person of an invitation send bill (field loginstatus of hom_invitesendbill) has
 * logged in to the onboarding portal.
 */
package kd.hr.hom.common.enums;

/**
 * @description: 登录状态
 */
public enum LoginStatusEnum {
    NO_LOGIN("0"),
    HAS_LOGIN("1");

    private final String value;

    LoginStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
