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

    /**
     * @return 状态标签样式序号（LabelStyleEnum）：已提交为处理中，已完成为已完成
     */
    public String getStatusNumber() {
        return this == SUBMIT ? "2" : "3";
    }

    /**
     * @return 该收集状态下打开的采集页面：已提交为 hom_collectmanagesub，已完成为 hom_collectmanagefin
     */
    public String getPageId() {
        return this == SUBMIT ? "hom_collectmanagesub" : "hom_collectmanagefin";
    }

    /**
     * @return 状态码对应的收集状态，未知状态码为 null
     */
    public static CollectManageStatusEnum valueByStatus(String status) {
        for (CollectManageStatusEnum e : values()) {
            if (e.status.equals(status)) {
                return e;
            }
        }
        return null;
    }
}
