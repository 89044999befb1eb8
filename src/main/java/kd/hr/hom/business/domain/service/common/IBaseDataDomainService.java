/*
 * Domain service for the base data that onboarding forms pick from.
 */
package kd.hr.hom.business.domain.service.common;

import java.util.List;

import kd.hr.hom.business.domain.service.impl.common.BaseDataDomainServiceImpl;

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
}
