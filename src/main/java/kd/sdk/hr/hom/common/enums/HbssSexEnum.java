/*
 * The genders (hbss_sex) an identity number can tell, by record id.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 性别
 */
public enum HbssSexEnum {
    MALE(1L, "男"),
    FEMALE(2L, "女");

    private final Long id;
    private final String name;

    HbssSexEnum(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
