/*
 * Reads onboarding bills (hom_onbrdinfo) through the HR entity service helper.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * @description: 入职单领域服务实现
 */
public class OnbrdBillDomainServiceImpl implements IOnbrdBillDomainService {

    private static final HRBaseServiceHelper ONBRD_HELPER = new HRBaseServiceHelper("hom_onbrdinfo");

    @Override
    public DynamicObject findOnbrdBill(String properties, QFilter[] filters) {
        return ONBRD_HELPER.queryOne(properties, filters);
    }

    @Override
    public boolean isCanOperate(Long onbrdId) {
        DynamicObject bill = ONBRD_HELPER.queryOriginalOne("enrollstatus", onbrdId);
        if (bill == null) {
            return false;
        }
        String status = bill.getString("enrollstatus");
        return OnbrdStatusEnum.HAS_ONBRD.toString().equals(status) || OnbrdStatusEnum.BREAK_UP.toString().equals(status);
    }
}
