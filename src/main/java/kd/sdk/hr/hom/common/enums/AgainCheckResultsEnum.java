/*
 * Outcomes of the re-entry check: pass, prohibited, or pass with a risk tip.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 再入职校验结果
 */
public enum AgainCheckResultsEnum {
    PASS("0"),
    PROHIBIT("1"),
    RISK_TIP("2");

    private final String code;

    AgainCheckResultsEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
