/*
 * Reads a candidate's multi-row information (addresses, education, ...) from its entity: the rows whose
 * candidate is the given one.
 */
package kd.hr.hom.business.application.service.impl.hcf;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;

/**
 * @description: 入职调用候选人服务实现
 */
public class HomToHcfAppServiceImpl implements IHomToHcfAppService {

    @Override
    public DynamicObjectCollection getMultiRowEntity(Long candidateId, String entity) {
        // The rows are copied into a new collection, so callers always receive a collection, which
        // is empty when the candidate has no rows of this entity.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(new HRBaseServiceHelper(entity).query("",
                new QFilter[]{new QFilter("candidate.id", "=", candidateId)})));
        return rows;
    }

    @Override
    public DynamicObject getSingleRowEntity(Long candidateId, String entity) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        // The candidate entity itself is read by its primary key; every other single-row entity is
        // found through its candidate reference, and either way null comes back when nothing
        // matches.
        if ("hcf_candidate".equals(entity)) {
            return helper.queryOriginalOne("", candidateId);
        }
        return helper.queryOne("", new QFilter[]{new QFilter("candidate.id", "=", candidateId)});
    }
}
