/*
 * The preset information groups (hom_infogroup) that the collection template treats specially,
 * by group number.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 预置信息组
 */
public enum InfoGroupEnum {
    CERTIFICATE_INFO("1000", "证件信息"),
    BANK_INFO("1100", "银行卡信息");

    private final String number;
    private final String name;

    InfoGroupEnum(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
