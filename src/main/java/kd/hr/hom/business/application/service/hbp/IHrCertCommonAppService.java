/*
 * Application service for the HR licence-certificate check of the onboarding app: whether the
 * licence covers the persons about to be taken on.
 */
package kd.hr.hom.business.application.service.hbp;

import java.util.Map;

import kd.hr.hom.business.application.service.impl.hbp.HrCertCommonAppServiceImpl;

/**
 * @description: 许可证书校验应用服务
 */
public interface IHrCertCommonAppService {

    static IHrCertCommonAppService getInstance() {
        return new HrCertCommonAppServiceImpl();
    }

    /**
     * @param count 本次要占用许可的人数
     * @return infoType（提示类型）、showMessage（是否提示）、message
     */
    Map<String, String> validate(int count);
}
