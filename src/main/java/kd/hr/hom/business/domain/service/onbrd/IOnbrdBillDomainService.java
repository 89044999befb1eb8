/*
 * Domain service for onboarding bills (hom_onbrdinfo).
 */
package kd.hr.hom.business.domain.service.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdBillDomainServiceImpl;

/**
 * @description: 入职单领域服务
 */
public interface IOnbrdBillDomainService {

    static IOnbrdBillDomainService getInstance() {
        return new OnbrdBillDomainServiceImpl();
    }

    /**
     * @return the first onboarding bill that passes the filters, or null when none does
     */
    DynamicObject findOnbrdBill(String properties, QFilter[] filters);

    /**
     * @return true when the onboarding process of the bill has ended (enrolled or broken up), so no
     *         collection or acceptance operation may change it any more
     */
    boolean isCanOperate(Long onbrdId);
}
