/*
 * Statuses of a pre-onboarding bill (field billstatus), by their one-letter codes.
 */
package kd.hr.hom.common.enums;

/**
 * @description: 预入职单据状态
 */
public enum PreOnBrdBillStatusEnum {
    /**
     * These letters are what billstatus stores; getName compares them exactly, so lower-case "a"
     * matches nothing.
     */
    TEMPSTORAGE("A", "暂存"),
    SUBMITTED("B", "已提交"),
    AUDITED("C", "已审核"),
    AUDITING("D", "审核中"),
    REJECTED("E", "审核不通过"),
    ABANDONED("F", "已废弃"),
    TORESUBMIT("G", "待重新提交");

    private final String code;
    private final String name;

    PreOnBrdBillStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按状态编码取名称；未知编码返回空串
     */
    public static String getName(String code) {
        // The seven codes are distinct, so the order of the scan does not change the result. A
        // null code never equals a constant's code, so it also falls through to the empty string.
        for (PreOnBrdBillStatusEnum status : values()) {
            if (status.code.equals(code)) {
                return status.name;
            }
        }
        return "";
    }
}
