/*
 * Causes recorded for an onboarding check-in exception (field exceptioncause of hom_onbrdinfo); the
 * work-table warnings count onboarding bills by these numbers.
 */
package kd.hr.hom.common.enums;

/**
 * @description: 签到异常原因
 */
public enum ExceptionCauseEnum {
    GPS("1", "GPS信号异常"),
    NO_REACHED("2", "未到达约定位置"),
    NO_STARTED("3", "未开启GPS"),
    NO_CHECKIN("4", "未及时签到");

    private final String number;
    private final String desc;

    ExceptionCauseEnum(String number, String desc) {
        this.number = number;
        this.desc = desc;
    }

    public String getNumber() {
        return number;
    }

    public String getDesc() {
        return desc;
    }
}
