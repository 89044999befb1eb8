/*
 * Ids of HR base-data records the onboarding forms treat specially: the education certificate
 * types (hbss_educerttype) and the "other school" college.
 */
package kd.hr.hom.common.constant;

/**
 * @description: 基础资料id常量
 */
public final class BaseDataIdConstants {

    private BaseDataIdConstants() {
    }

    /** 学历证书类型：毕业证书 */
    public static final Long HBSS_EDUCERTTYPE_1010 = 1010L;
    /** 学历证书类型：学位证书 */
    public static final Long HBSS_EDUCERTTYPE_1020 = 1020L;
    /** 学历证书类型：国外学历学位认证书 */
    public static final Long HBSS_EDUCERTTYPE_1030 = 1030L;
    /** 学历证书类型：学历电子注册备案表 */
    public static final Long HBSS_EDUCERTTYPE_1040 = 1040L;
    /** 学历证书类型：境外学历证书 */
    public static final Long HBSS_EDUCERTTYPE_1050 = 1050L;
    /** 院校（hbss_college）：其他院校 */
    public static final Long HBSS_COLLEGE_OTHER_SCHOOL = 1090L;
}
