/*
 * The onboarding activities that have their own pages, by the id of their hrcs_activity record.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 入职预置活动
 */
public enum ActivityNumberEnum {
    INDUCTIONINVITATION(1010L, "入职邀请"),
    APPOINTMENT(1020L, "入职预约"),
    INFOCOLLECTION(1030L, "信息采集"),
    INFOAUDIT(1040L, "信息审核"),
    CHECKININFO(1050L, "入职报到"),
    DATAACCEPTANCE(1060L, "资料验收");

    private final Long id;
    private final String desc;

    ActivityNumberEnum(Long id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public Long getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * @return 该活动id对应的预置活动，不是预置活动时为 null
     */
    public static ActivityNumberEnum getEnumById(Long id) {
        for (ActivityNumberEnum e : values()) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }
}
