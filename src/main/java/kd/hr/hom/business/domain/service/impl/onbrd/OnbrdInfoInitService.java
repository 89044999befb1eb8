/*
 * Settings and defaults that onboarding bills start from, such as whether the cadre application (sihc) is
 * deployed alongside onboarding.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdInfoInitService;

/**
 * @description: 入职单初始化服务
 */
public class OnbrdInfoInitService implements IOnbrdInfoInitService {

    /** 已部署的业务应用 */
    private static final HRBaseServiceHelper APP_HELPER = new HRBaseServiceHelper("bos_devportal_bizapp");

    /**
     * @return 干部管理应用（sihc）是否已部署
     */
    public boolean enableSihc() {
        return APP_HELPER.isExists(new QFilter("number", "=", "sihc"));
    }

    @Override
    public Map<Long, DynamicObject> getHRBuOrgMap(DynamicObject[] onbrdInfos) {
        Map<Long, DynamicObject> orgs = new HashMap<>(onbrdInfos.length);
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorghr");
        for (DynamicObject onbrdInfo : onbrdInfos) {
            long adminOrgId = DynamicObject.toLong(onbrdInfo.get("ba_po_adminorg"));
            DynamicObject adminOrg = adminOrgId == 0L ? null : adminOrgHelper.queryOriginalOne("id,org", adminOrgId);
            Object org = adminOrg != null && adminOrg.getDynamicObject("org") != null ? adminOrg.getDynamicObject("org") : onbrdInfo.get("org");
            if (org instanceof DynamicObject) {
                orgs.put(onbrdInfo.getLong("id"), (DynamicObject) org);
            }
        }
        return orgs;
    }
}
