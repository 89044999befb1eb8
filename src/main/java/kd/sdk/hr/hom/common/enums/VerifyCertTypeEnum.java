/*
 * Answers of the licence-certificate check (infoType) that onboarding acts on.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 许可校验提示类型
 */
public enum VerifyCertTypeEnum {
    FORBIDDEN("forbidden");

    private final String value;

    VerifyCertTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
