/*
 * Initial values of onboarding bills that depend on other data, such as the HR business
 * organization that handles each bill.
 */
package kd.hr.hom.business.domain.service.onbrd;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 入职单初始化服务
 */
public interface IOnbrdInfoInitService {

    /**
     * @return bill id -> the HR business organization of the bill: the one that manages the bill's
     * administrative org (ba_po_adminorg.org in haos_adminorghr), else the bill's own org; bills
     * with neither are left out
     */
    Map<Long, DynamicObject> getHRBuOrgMap(DynamicObject[] onbrdInfos);
}
