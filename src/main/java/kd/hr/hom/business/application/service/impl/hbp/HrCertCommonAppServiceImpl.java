/*
 * Runs the onboarding app's licence-certificate check through the HR platform's certificate helper.
 */
package kd.hr.hom.business.application.service.impl.hbp;

import java.util.Map;

import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hom.business.application.service.hbp.IHrCertCommonAppService;

/**
 * @description: 许可证书校验应用服务实现
 */
public class HrCertCommonAppServiceImpl implements IHrCertCommonAppService {

    /**
     * 入职管理应用编码
     */
    private static final String APP_HOM = "hom";

    @Override
    public Map<String, String> validate(int count) {
        return HRCertCommonHelper.validate(APP_HOM, count);
    }
}
