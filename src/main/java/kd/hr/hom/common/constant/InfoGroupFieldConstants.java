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
    /** 银行卡-银行账号 */
    public static final Long BANK_ACCOUNT = 1110L;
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
}
