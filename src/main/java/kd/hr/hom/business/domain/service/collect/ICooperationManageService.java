/*
 * Domain service of the onboarding collaboration records (hom_collaborationdetail): one record per
 * onboarding bill and activity, holding the activity instance that its handlers work on.
 */
package kd.hr.hom.business.domain.service.collect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.impl.collect.CooperationManageServiceImpl;

/**
 * @description: 入职协作管理领域服务
 */
public interface ICooperationManageService {

    static ICooperationManageService getInstance() {
        return new CooperationManageServiceImpl();
    }

    /**
     * @return the collaboration record with this id, or null when there is none
     */
    DynamicObject queryCooperationById(String properties, Long id);
}
