/*
 * Statuses of one information group of a collection record (field infogroupstatus of the rows of
 * hom_collectgroupstatus); getStatus gives the stored code.
 */
package kd.hr.hom.common.enums;

/**
 * @description: 信息组状态
 */
public enum InfoGroupStatusEnum {
    COMPLETE("1", "已完善"),
    REJECT("2", "已驳回");

    private final String status;
    private final String desc;

    InfoGroupStatusEnum(String status, String desc) {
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
