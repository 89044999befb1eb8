/*
 * Onboarding's access to the job data of the HR master data (hbjm): the long name of a job's class.
 */
package kd.hr.hom.business.application.service.hbpm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hom.business.application.service.impl.hbpm.HrmpExternalServiceImpl;

/**
 * @description: 职位体系外部服务
 */
public interface IHrmpExternalService {

    static IHrmpExternalService getInstance() {
        return new HrmpExternalServiceImpl();
    }

    /**
     * @param jobBoIds 职位BO id
     * @param bsed     生效日期
     * @return job boid -> the long name of the class of the job version in effect on that date, for each job found
     */
    Map<Long, String> queryJobClassLongNameByJobAndBsedToMap(List<Long> jobBoIds, Date bsed);
}
