/*
 * View types of an onboarding bill (field viewtype): a routine onboarding or an additional one.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 入职单视图类型
 */
public enum ViewTypeEnum {
    ROUTINE("0", "常规入职"),
    AGAIN("1", "追加入职");

    private final String code;
    private final String desc;

    ViewTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
