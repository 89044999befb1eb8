/*
 * Settings and defaults that onboarding bills start from, such as whether the cadre application (sihc) is
 * deployed alongside onboarding.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 入职单初始化服务
 */
public class OnbrdInfoInitService {

    /** 已部署的业务应用 */
    private static final HRBaseServiceHelper APP_HELPER = new HRBaseServiceHelper("bos_devportal_bizapp");

    /**
     * @return 干部管理应用（sihc）是否已部署
     */
    public boolean enableSihc() {
        return APP_HELPER.isExists(new QFilter("number", "=", "sihc"));
    }
}
