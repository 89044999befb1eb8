/*
 * Reads job versions (hbjm_jobhr: boid, bsed, jobclass) and gives the long name of each job's class
 * (jobclass.longname, else its name) in the version in effect on a date.
 */
package kd.hr.hom.business.application.service.impl.hbpm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.service.hbpm.IHrmpExternalService;

/**
 * @description: 职位体系外部服务实现
 */
public class HrmpExternalServiceImpl implements IHrmpExternalService {

    @Override
    public Map<Long, String> queryJobClassLongNameByJobAndBsedToMap(List<Long> jobBoIds, Date bsed) {
        Map<Long, String> names = new HashMap<>(jobBoIds.size());
        Map<Long, Date> since = new HashMap<>(jobBoIds.size());
        QFilter filter = new QFilter("boid", "in", jobBoIds);
        if (bsed != null) {
            filter.and(new QFilter("bsed", "<=", bsed));
        }
        for (DynamicObject job : new HRBaseServiceHelper("hbjm_jobhr").query("boid,bsed,jobclass", new QFilter[]{filter})) {
            long boId = job.getLong("boid");
            Date start = job.getDate("bsed");
            if (since.containsKey(boId) && start != null && start.before(since.get(boId))) {
                continue;
            }
            since.put(boId, start);
            String longName = job.getString("jobclass.longname");
            names.put(boId, longName == null ? job.getString("jobclass.name") : longName);
        }
        return names;
    }
}
