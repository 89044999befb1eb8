/*
 * Whether an onboarding bill has passed the blacklist check (field passblackliststatus).
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 黑名单校验状态
 */
public enum OnbrdBlackListStatusEnum {
    NO_PASS("0"),
    PASS("1");

    private final String value;

    OnbrdBlackListStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
