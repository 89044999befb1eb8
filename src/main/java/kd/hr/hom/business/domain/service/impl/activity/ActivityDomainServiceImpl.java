/*
 * Completes onboarding activity tasks on the collaboration records (hom_collaborationdetail) of
 * onboarding bills.
 */
package kd.hr.hom.business.domain.service.impl.activity;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;

/**
 * @description: 入职活动领域服务实现
 */
public class ActivityDomainServiceImpl implements IActivityDomainService {

    /**
     * Loads only the detail records of the given bills for this one activity whose task is not yet
     * completed, so finished tasks are neither rewritten nor reported; e.g. three bills with one
     * task already completed give two updated records and two success pk ids.
     */
    @Override
    public OperationResult batchConsentTask(List<Long> onbrdIds, ActivityNumberEnum activity) {
        OperationResult result = new OperationResult();
        DynamicObject[] details = HomCommonRepository.queryDynamicObjects("hom_collaborationdetail",
                "id,onbrdid,activity,activityins", new QFilter[]{new QFilter("onbrdid", "in", onbrdIds),
                    new QFilter("activity", "=", activity.getId()),
                    new QFilter("activityins.taskstatus", "!=", ActivityStatusEnum.COMPLETED.getValue())});
        for (DynamicObject detail : details) {
            DynamicObject activityIns = detail.getDynamicObject("activityins");
            activityIns.set("taskstatus", ActivityStatusEnum.COMPLETED.getValue());
            activityIns.set("handletime", new Date());
            result.getSuccessPkIds().add(detail.getPkValue());
        }
        // When nothing matches, the update is skipped and an empty result is returned.
        if (details.length > 0) {
            HomCommonRepository.updateDynamicObjects("hom_collaborationdetail", details);
        }
        return result;
    }

    /**
     * True when an enabled process definition exists for hom_onbrdinfo in the bill's organisation;
     * the bill must carry org.id for the filter.
     */
    @Override
    public boolean isHasAuditFlow(DynamicObject onbrdBill) {
        return new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("wf_processdefinition").isExists(
                new QFilter("entity", "=", "hom_onbrdinfo").and("org", "=", onbrdBill.getLong("org.id"))
                    .and("enable", "=", "1"));
    }

    /**
     * Returns the single hom_activityoverview record that matches the filter.
     */
    @Override
    public DynamicObject findActivityInfo(String properties, QFilter filter) {
        return HomCommonRepository.queryDynamicObject("hom_activityoverview", properties, new QFilter[]{filter});
    }
}
