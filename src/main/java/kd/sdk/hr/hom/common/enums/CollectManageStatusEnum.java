/*
 * Statuses of an information-collection record (field collectstatus of hom_collect); getStatus gives
 * the stored code.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 信息收集状态
 */
public enum CollectManageStatusEnum {
    SUBMIT("20", "已提交"),
    FINISH("30", "已完成");

    private final String status;
    private final String desc;

    CollectManageStatusEnum(String status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
