/*
 * Ids of platform base-data records the onboarding forms treat specially.
 */
package kd.hr.hom.common.constant;

/**
 * @description: 基础资料常量
 */
public final class BaseDataConstants {

    private BaseDataConstants() {
    }

    /** 国家地区（bd_country）：中国 */
    public static final Long BD_COUNTRY_ID_CHINA = 1000001L;
}
