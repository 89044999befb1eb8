/*
 * Kinds of a collectable information field (fieldtype of hom_infogroupfield): the tab of the
 * collection template it is configured on.
 */
package kd.hr.hom.common.enums;

/**
 * @description: 信息组字段类型
 */
public enum InfoGroupFieldTypeEnum {
    TEXT("1"),
    IMAGE("2"),
    ATTACH("3");

    private final String fieldType;

    InfoGroupFieldTypeEnum(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldType() {
        return fieldType;
    }
}
