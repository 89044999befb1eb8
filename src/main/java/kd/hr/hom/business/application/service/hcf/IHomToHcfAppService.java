/*
 * Onboarding's access to the candidate files (hcf): the multi-row information a candidate holds.
 */
package kd.hr.hom.business.application.service.hcf;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hom.business.application.service.impl.hcf.HomToHcfAppServiceImpl;

/**
 * @description: 入职调用候选人服务
 */
public interface IHomToHcfAppService {

    static IHomToHcfAppService getInstance() {
        return new HomToHcfAppServiceImpl();
    }

    /**
     * @param candidateId 候选人id
     * @param entity      候选人多行信息实体（如 hcf_canaddress）
     * @return the candidate's rows of that entity, empty when there are none
     */
    DynamicObjectCollection getMultiRowEntity(Long candidateId, String entity);

    /**
     * @param candidateId 候选人id
     * @param entity      候选人单行信息实体（hcf_candidate 即候选人本身）
     * @return the candidate's record of that entity, or null when there is none
     */
    DynamicObject getSingleRowEntity(Long candidateId, String entity);
}
