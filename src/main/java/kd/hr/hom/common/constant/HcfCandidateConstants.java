/*
 * Constants of the candidate files (hcf) that onboarding reads: the preset address types of a candidate's address rows.
 */
package kd.hr.hom.common.constant;

/**
 * @description: 候选人常量
 */
public interface HcfCandidateConstants {
    /** 地址类型：户口所在地 */
    Long ADDRESSTYPE_CN_HUKOUID = 1010L;
    /** 地址类型：家庭住址 */
    Long ADDRESSTYPE_CN_PERSONID = 1020L;
    /** 地址类型：通讯地址 */
    Long ADDRESSTYPE_CN_COMMUID = 1030L;
}
