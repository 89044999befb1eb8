/*
 * Reads the saved items of a material acceptance (hom_acceptmanagedetail).
 */
package kd.hr.hom.business.domain.accept;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 资料验收仓储
 */
public final class AcceptManageRepository {

    private AcceptManageRepository() {
    }

    /**
     * @return 该id的验收明细；不存在时为一条新的空明细
     */
    public static DynamicObject generateDynamicObject(Long id, String selectFields) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hom_acceptmanagedetail");
        // A missing id yields a new empty detail instead of null, so callers can always fill the
        // object and save it.
        DynamicObject detail = helper.queryOriginalOne(selectFields, id);
        return detail == null ? helper.generateEmptyDynamicObject() : detail;
    }
}
