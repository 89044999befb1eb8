/*
 * Domain service for the base data that onboarding forms pick from.
 */
package kd.hr.hom.business.domain.service.common;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

import kd.hr.hom.business.domain.service.impl.common.BaseDataDomainServiceImpl;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 基础资料领域服务
 */
public interface IBaseDataDomainService {

    static IBaseDataDomainService getInstance() {
        return new BaseDataDomainServiceImpl();
    }

    /**
     * @return ids of the change actions that belong to the onboarding change event
     */
    List<Long> getChgActionIdsByHomMetadata();

    /**
     * @return for a job (hbjm_jobhr): joblevelScmid, jobgradeScmid, joblevelRanges and
     * jobgradeRanges (the levels and grades between the job's low and high ones) and jobscms;
     * an empty map when the job does not exist
     */
    Map<String, Object> getJobLevelGradeRangeInfoByJobId(Long jobId);

    /**
     * @return the same information for each job that exists, keyed by job id
     */
    Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds);

    /**
     * @return the admin organizations (haos_adminorghr) with these business-object ids, keyed by boid
     */
    Map<Long, DynamicObject> queryAdminOrgInfos(List<Long> orgBoIds);

    /**
     * @param entityName   基础资料实体（如 hbss_educerttype）
     * @param ids          基础资料id
     * @param selectFields 查询字段，为空时取全部
     * @return the records of those ids that exist, keyed by id
     */
    Map<Long, DynamicObject> getBaseDataInfoByIds(String entityName, java.util.Set<Long> ids, String selectFields);

    /**
     * @param sexName      性别名称（如 识别出的 "男"）
     * @param selectFields 查询字段，为空时取全部
     * @return the enabled gender (hbss_sex) of that name, or null
     */
    DynamicObject getEnableSexInfo(String sexName, String selectFields);

    /**
     * @return whether the helper's entity holds a record that passes the filter
     */
    boolean isExists(HRBaseServiceHelper helper, QFilter filter);

    /**
     * @return 基础资料中编码为 number 的记录，没有时为 null
     */
    DynamicObject getBaseDataInfoByNumber(String entityName, String number, String selectFields);
}
