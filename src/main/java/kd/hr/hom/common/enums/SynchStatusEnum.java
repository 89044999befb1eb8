/*
 * Statuses of synchronising an onboarding bill to the personnel file (field synchstatus).
 */
package kd.hr.hom.common.enums;

/**
 * @description: 同步状态
 */
public enum SynchStatusEnum {
    SYNCH_WAIT("1", "待同步"),
    SYNCH_SUCCESS("2", "同步成功"),
    SYNCH_FAIL("3", "同步失败");

    private final String value;
    private final String desc;

    SynchStatusEnum(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
