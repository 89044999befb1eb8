// Stand-in for the person-change module's developer-parameter service: the value configured under a business key.
package kd.sdk.hr.hpfs.business.config.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

public interface IDevParamConfigService {
    static IDevParamConfigService getInstance() {
        return new IDevParamConfigService() {
        };
    }

    /** The businessvalue of the key, or null when nothing is configured. */
    default String queryBusinessValueByBusinessKey(String businessKey) {
        DynamicObject config = DevParamConfigRepository.queryConfigByBusinessKey(businessKey);
        return config == null ? null : config.getString("businessvalue");
    }
}
