/*
 * Statuses of a bill (field billstatus): saved, submitted for approval, approved.
 */
package kd.hr.hom.common.enums;

/**
 * @description: 单据状态
 */
public enum BillStatusEnum {
    SAVE("A"),
    SUBMIT("B"),
    AUDIT_PASS("C");

    private final String code;

    BillStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
