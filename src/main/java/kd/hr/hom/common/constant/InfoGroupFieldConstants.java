/*
 * Ids of the collectable information fields (hom_infogroupfield). A field with id N is shown on
 * a collection form as the property "field" + N (in an entry, "entryfield" + N).
 */
package kd.hr.hom.common.constant;

/**
 * @description: 信息组字段常量
 */
public final class InfoGroupFieldConstants {

    private InfoGroupFieldConstants() {
    }

    /** 证件-姓名 */
    public static final Long CERT_NAME = 1010L;
    /** 证件-性别 */
    public static final Long CERT_GENDER = 1020L;
    /** 证件-民族 */
    public static final Long CERT_NATION = 1030L;
    /** 证件-出生日期 */
    public static final Long CERT_BIR = 1040L;
    /** 证件-证件号码 */
    public static final Long CERT_NUMBER = 1050L;
    /** 证件-签发机关 */
    public static final Long CERT_ISSUINGAUTHORITY = 1060L;
    /** 证件-证件地址 */
    public static final Long CERT_CARDLOCATION_ID = 1070L;
    /** 证件-签发日期 */
    public static final Long CERT_ISSUEDATE = 1080L;
    /** 证件-失效日期 */
    public static final Long CERT_EXPIRATIONDATE = 1090L;
    /** 银行卡-账户名 */
    public static final Long BANK_ACCOUNT_NAME = 1120L;
    /** 银行卡-银行账号 */
    public static final Long BANK_ACCOUNT = 1110L;
    /** 银行卡-开户银行 */
    public static final Long BANK_DEPOSIT = 1130L;
    /** 银行卡信息组必须收集且必填的字段：账户名、银行账号、开户银行 */
    public static final java.util.List<Long> BANK_MUST_FIELD = java.util.Collections.unmodifiableList(
            java.util.Arrays.asList(BANK_ACCOUNT_NAME, BANK_ACCOUNT, BANK_DEPOSIT));
    /** 工作经历-原任职单位 */
    public static final Long UNITNAME = 1210L;
    /** 工作经历-开始日期 */
    public static final Long WORK_STARTDATE = 1220L;
    /** 工作经历-结束日期 */
    public static final Long WORK_ENDDATE = 1230L;
    /** 工作经历-职位 */
    public static final Long POSITION = 1240L;
    /** 工作经历-离职原因 */
    public static final Long QUITREASON = 1250L;
    /** 教育经历-学校名称 */
    public static final Long EDU_SCHOOLNAME = 1310L;
    /** 教育经历-学历 */
    public static final Long EDUCATIONID = 1320L;
    /** 教育经历-学位 */
    public static final Long DEGREEID = 1330L;
    /** 教育经历-专业 */
    public static final Long MAJOR = 1340L;
    /** 教育经历-入学时间 */
    public static final Long EDU_STARTTIME = 1350L;
    /** 教育经历-毕业时间 */
    public static final Long EDU_ENDTIME = 1360L;
    /** 教育经历-毕业证书编号 */
    public static final Long EDU_GRA_NUMBER = 1370L;
    /** 教育经历-学位证书编号 */
    public static final Long EDU_DEGREE_NUMBER = 1380L;
    /** 教育经历-资格证书（分录 expcert） */
    public static final Long EXP_CERT_ID = 1390L;
    /** 教育经历-其他学校名称（学校选"其他"时填写） */
    public static final Long OTHER_SCHOOL = 1311L;
    /** 语言能力-证书类型 */
    public static final Long LANGUAGE_TYPE = 1410L;
    /** 语言能力-其他证书名称（证书类型为"其他"时填写） */
    public static final Long LANG_OTHER_CERT = 1420L;
    /** 语言证书类型"其他"的基础资料id */
    public static final Long OTHER_LANGCERT_ID = 1099L;
    /** 学校"其他"的基础资料id */
    public static final Long OTHER_SCHOOL_ID = 1090L;
    /** 教育经历-学历电子注册备案表编号 */
    public static final Long EDU_REGISTER_ELECTRONIC_NUMBER = 1391L;
    /** 教育经历-学历认证报告编号 */
    public static final Long EDU_NUMBER = 1392L;
    /** 教育经历-国外学历学位认证书编号 */
    public static final Long FOREIGN_EDU_NUMBER = 1393L;
    /** 教育经历-在线验证码 */
    public static final Long EDU_CERT_CODE = 1394L;
    /** 教育经历-低学历时不填写的字段：学位、学位证书编号 */
    public static final java.util.Set<Long> EDU_FIELD_SET = java.util.Collections.unmodifiableSet(
            new java.util.LinkedHashSet<>(java.util.Arrays.asList(DEGREEID, EDU_DEGREE_NUMBER)));
}
