/*
 * Ways the dynamic collection form (hom_infogroupdynpreview) is opened, passed to it as the custom
 * param "formtype".
 */
package kd.hr.hom.common.enums;

/**
 * @description: 信息采集动态表单类型
 */
public enum CollectDynFormTypeEnum {
    PRE_VIEW("preview");

    private final String formType;

    CollectDynFormTypeEnum(String formType) {
        this.formType = formType;
    }

    public String getFormType() {
        return formType;
    }
}
