/*
 * Reads list settings of the onboarding module through HomConfigRepository, keeping them in the
 * page cache of the asking page when it names one.
 */
package kd.hr.hom.business.domain.service.impl.base;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.common.HomConfigRepository;
import kd.hr.hom.business.domain.service.base.IHomConfigDomainService;

/**
 * @description: 入职配置项领域服务实现
 */
public class HomConfigDomainServiceImpl implements IHomConfigDomainService {

    @Override
    public Set<String> getConfigSet(IFormView view, String cacheKey, String businessKey) {
        boolean cached = view != null && cacheKey != null && !cacheKey.isEmpty();
        String value = cached ? view.getPageCache().get(cacheKey) : null;
        if (value == null) {
            value = HomConfigRepository.queryValueByBusinessKey(businessKey);
            if (cached && value != null) {
                view.getPageCache().put(cacheKey, value);
            }
        }
        Set<String> values = new LinkedHashSet<>();
        if (value != null && !value.trim().isEmpty()) {
            Arrays.stream(value.split(",")).map(String::trim).filter(v -> !v.isEmpty()).forEach(values::add);
        }
        return values;
    }
}
