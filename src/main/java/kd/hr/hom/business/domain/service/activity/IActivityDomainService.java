/*
 * Domain service of the onboarding activities that each onboarding bill goes through: the task of
 * an activity instance (hom_collaborationdetail) is consented, that is completed, once its step is
 * done.
 */
package kd.hr.hom.business.domain.service.activity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.impl.activity.ActivityDomainServiceImpl;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;

/**
 * @description: 入职活动领域服务
 */
public interface IActivityDomainService {

    static IActivityDomainService getInstance() {
        return new ActivityDomainServiceImpl();
    }

    /**
     * Completes the task of the given activity for each onboarding bill: every
     * hom_collaborationdetail record of those bills (onbrdid) and that activity whose task is not
     * yet completed gets taskstatus "completed" and a handle time.
     *
     * @return a successful result listing the records completed
     */
    OperationResult batchConsentTask(List<Long> onbrdIds, ActivityNumberEnum activity);

    /**
     * @return the first activity overview (hom_activityoverview) of an onboarding bill that passes the filter, or null
     */
    DynamicObject findActivityInfo(String properties, QFilter filter);

    /**
     * @return true when an enabled approval process (wf_processdefinition: entity, org, enable) covers
     *         onboarding bills of the bill's organization, so the bill goes to approval on submit
     */
    boolean isHasAuditFlow(DynamicObject onbrdBill);
}
