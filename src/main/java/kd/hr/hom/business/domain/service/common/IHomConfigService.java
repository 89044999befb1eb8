/*
 * Reads the onboarding module's configuration values (hom_config, by business key).
 */
package kd.hr.hom.business.domain.service.common;

/**
 * @description: 入职配置服务
 */
public interface IHomConfigService {

    /**
     * @return 配置项的值，未配置时为 defaultValue
     */
    String getConfVal(String key, String defaultValue);
}
