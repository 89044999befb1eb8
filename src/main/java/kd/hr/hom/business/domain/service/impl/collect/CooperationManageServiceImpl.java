/*
 * Reads onboarding collaboration records (hom_collaborationdetail) through the common repository.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;

/**
 * @description: 入职协作管理领域服务实现
 */
public class CooperationManageServiceImpl implements ICooperationManageService {

    /**
     * A null id returns null without a query; otherwise the hom_collaborationdetail record with
     * that primary key is loaded with only the given properties.
     */
    @Override
    public DynamicObject queryCooperationById(String properties, Long id) {
        return id == null ? null : HomCommonRepository.queryDynamicObjectByPk("hom_collaborationdetail", properties, id);
    }
}
