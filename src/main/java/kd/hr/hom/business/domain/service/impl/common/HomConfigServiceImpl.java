/*
 * Reads onboarding configuration values through the configuration repository (hom_config).
 */
package kd.hr.hom.business.domain.service.impl.common;

import kd.hr.hom.business.domain.common.HomConfigRepository;
import kd.hr.hom.business.domain.service.common.IHomConfigService;

/**
 * @description: 入职配置服务实现
 */
public class HomConfigServiceImpl implements IHomConfigService {

    @Override
    public String getConfVal(String key, String defaultValue) {
        String value = HomConfigRepository.queryValueByBusinessKey(key);
        return value == null ? defaultValue : value;
    }
}
