/*
 * Domain service of the onboarding module's settings (hom_config) whose value is a list.
 */
package kd.hr.hom.business.domain.service.base;

import java.util.Set;

import kd.bos.form.IFormView;

/**
 * @description: 入职配置项领域服务
 */
public interface IHomConfigDomainService {

    /**
     * @param view        the page whose cache keeps the set under cacheKey (null or an empty key: not cached)
     * @param cacheKey    the page cache key
     * @param businessKey the setting (businesskey of hom_config) whose businessvalue is a comma-separated list
     * @return the values of the list, empty when the setting is absent
     */
    Set<String> getConfigSet(IFormView view, String cacheKey, String businessKey);
}
