/*
 * Certificate types of the onboarding information groups (field certificatetype), by the id of the
 * certificate-type base data record.
 */
package kd.hr.hom.common.enums;

/**
 * @description: 信息组证件类型
 */
public enum InfoGroupCertTypeEnum {
    IDCARD(1010L, "身份证");

    private final Long id;
    private final String desc;

    InfoGroupCertTypeEnum(Long id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public Long getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }
}
