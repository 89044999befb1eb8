/*
 * Domain service of the pre-onboarding bills (hom_preonbrdbasebill): reads one bill and finds the
 * in-process bills whose entry rows share a value with given onboarding records.
 */
package kd.hr.hom.business.domain.service.preonbrd;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.impl.preonbrd.PreOnBrdServiceImpl;

/**
 * @description: 预入职单领域服务
 */
public interface IPreOnBrdService {

    static IPreOnBrdService getInstance() {
        return new PreOnBrdServiceImpl();
    }

    /**
     * @return the bill with this id (the selected fields), or null
     */
    DynamicObject queryOne(String selectFields, long billId);

    /**
     * @param onbrdInfos records whose field values are looked for
     * @param fields     the entry fields compared (certificatenumber, peremail, phone, ...)
     * @return the in-process bills (status temp storage, submitted, auditing or to resubmit) with an
     * entry row whose value of one of the fields equals that field's value in one of the records
     */
    Set<DynamicObject> batchValidField(List<DynamicObject> onbrdInfos, List<String> fields);
}
