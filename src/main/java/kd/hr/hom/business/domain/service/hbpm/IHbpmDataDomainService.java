/*
 * Domain service over the position data (haos_positionhr) that onboarding rows pick.
 */
package kd.hr.hom.business.domain.service.hbpm;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.impl.hbpm.HbpmDataDomainServiceImpl;

/**
 * @description: 岗位数据领域服务
 */
public interface IHbpmDataDomainService {

    static IHbpmDataDomainService getInstance() {
        return new HbpmDataDomainServiceImpl();
    }

    /**
     * @param positionBoIds business-object ids of positions
     * @return position boid -> map of job (id), joblevelscm and jobgradescm (ids), jobLevelData and
     * jobGradeData (the levels and grades between the position's low and high ones), for each
     * position found
     */
    Map<Long, Object> queryJobLevelGradeRangeAndScmOfPositionVersion(List<Long> positionBoIds);

    /**
     * @param selectFields 查询字段
     * @param positionVids 岗位版本id
     * @return the positions (haos_positionhr) with those ids
     */
    List<DynamicObject> getHrIpositionByVids(String selectFields, List<Long> positionVids);
}
