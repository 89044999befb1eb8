/*
 * Ids of the credential types (hbss_credentialstype) a candidate's certificate record (hcf_cancre)
 * can have; the certificate forms show their fields and images by these ids.
 */
package kd.hr.hom.common.constant;

/**
 * @description: 候选人证件常量
 */
public final class HcfCanCreConstants {

    private HcfCanCreConstants() {
    }

    /** 中华人民共和国居民身份证 */
    public static final Long CREDENTIALSTYPE_ID_IDCARD = 1010L;
    /** 护照 */
    public static final Long CREDENTIALSTYPE_ID_PASSPORT = 1020L;
    /** 临时居民身份证 */
    public static final Long NUMBER_1030_S_ID = 1030L;
    /** 户口簿 */
    public static final Long NUMBER_1040_S_ID = 1040L;
    /** 外国人永久居留身份证 */
    public static final Long CREDENTIALSTYPE_ID_PERMANENTLIVE = 1050L;
    /** 港澳居民来往内地通行证 */
    public static final Long CREDENTIALSTYPE_ID_HKANDMCPASS = 1060L;
    /** 台湾居民来往大陆通行证 */
    public static final Long CREDENTIALSTYPE_ID_TAIWANPASS = 1070L;
    /** 军官证 */
    public static final Long NUMBER_1080_S_ID = 1080L;
    /** 往来港澳通行证 */
    public static final Long NUMBER_1090_S_ID = 1090L;
    /** 往来台湾通行证 */
    public static final Long NUMBER_1100_S_ID = 1100L;
    /** 驾驶证 */
    public static final Long NUMBER_1110_S_ID = 1110L;
    /** 外国人工作许可证（A类） */
    public static final Long NUMBER_1120_S_ID = 1120L;
    /** 外国人工作许可证（B类） */
    public static final Long NUMBER_1130_S_ID = 1130L;
    /** 外国人工作许可证（C类） */
    public static final Long NUMBER_1140_S_ID = 1140L;
    /** 其他证件：证件图片取通用的正反面字段 */
    public static final Long NUMBER_DEFAULT_ID = 0L;
}
