/*
 * Domain service over the candidates (hcf_candidate) that onboarding bills are raised for.
 */
package kd.hr.hom.business.domain.service.hcf;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.impl.hcf.HcfDataDomainServiceImpl;

/**
 * @description: 拟入职人员领域服务
 */
public interface IHcfDataDomainService {

    static IHcfDataDomainService getInstance() {
        return new HcfDataDomainServiceImpl();
    }

    /**
     * @return the candidates that pass the filters, keyed by number
     */
    Map<String, DynamicObject> queryCandidate(String selectFields, QFilter[] filters);

    /**
     * Saves new candidates; one without a number gets the next number of the candidate coding rule
     * (the code rule of hcf_candidate) when there is such a rule.
     *
     * @return the saved candidates, keyed by id
     */
    Map<String, DynamicObject> saveCandidate(DynamicObject[] candidates);

    /**
     * @return the rows of a candidate entity (pageKey, e.g. hcf_caneduexp) that pass the filters;
     *         fieldKey names the field the caller reads
     */
    DynamicObject[] queryHcfRowEntity(String pageKey, String fieldKey, QFilter[] filters);
}
