/*
 * Reads the job, level and grade settings of positions (haos_positionhr) by their business-object ids.
 */
package kd.hr.hom.business.domain.service.impl.hbpm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.hbpm.IHbpmDataDomainService;
import kd.hr.hom.business.domain.service.impl.common.BaseDataDomainServiceImpl;

/**
 * @description: 岗位数据领域服务实现
 */
public class HbpmDataDomainServiceImpl implements IHbpmDataDomainService {

    @Override
    public Map<Long, Object> queryJobLevelGradeRangeAndScmOfPositionVersion(List<Long> positionBoIds) {
        // Keyed by position boid. Each value is a map of the job id, the level and grade scheme
        // ids, and the level and grade ranges.
        Map<Long, Object> result = new HashMap<>(positionBoIds.size());
        // The query filters by boid, so position rows sharing a boid write to the same key and the
        // last one returned wins.
        for (DynamicObject position : new HRBaseServiceHelper("haos_positionhr").query("id,boid,job,joblevelscm,jobgradescm,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade",
                new QFilter[]{new QFilter("boid", "in", positionBoIds)})) {
            Map<String, Object> info = new HashMap<>(8);
            info.put("job", position.getLong("job.id"));
            // A scheme id of 0 is stored as null, so callers test for null rather than compare
            // with zero; the grade scheme below is handled the same way.
            info.put("joblevelscm", position.getLong("joblevelscm.id") == 0L ? null : position.getLong("joblevelscm.id"));
            info.put("jobgradescm", position.getLong("jobgradescm.id") == 0L ? null : position.getLong("jobgradescm.id"));
            // Passes the level entity, its scheme field, its sequence field and the low and high
            // levels to BaseDataDomainServiceImpl.range. The grade data below follows the same
            // pattern with the grade entity and fields.
            info.put("jobLevelData", BaseDataDomainServiceImpl.range("hbjm_joblevelhr", "joblevelscm", "joblevelseq",
                    position.getDynamicObject("lowjoblevel"), position.getDynamicObject("highjoblevel")));
            info.put("jobGradeData", BaseDataDomainServiceImpl.range("hbjm_jobgradehr", "jobgradescm", "jobgradeseq",
                    position.getDynamicObject("lowjobgrade"), position.getDynamicObject("highjobgrade")));
            result.put(position.getLong("boid"), info);
        }
        return result;
    }

    @Override
    public List<DynamicObject> getHrIpositionByVids(String selectFields, List<Long> positionVids) {
        // Unlike the method above, this filters by position id rather than boid and returns the
        // rows in query order as a fixed-size list.
        return java.util.Arrays.asList(new HRBaseServiceHelper("haos_positionhr").query(selectFields,
                new QFilter[]{new QFilter("id", "in", positionVids)}));
    }
}
