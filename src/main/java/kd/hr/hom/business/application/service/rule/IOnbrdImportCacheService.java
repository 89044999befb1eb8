/*
 * Keeps, for an onboarding import, the candidates it created whose rows then failed, so that
 * they can be found and cleaned up afterwards.
 */
package kd.hr.hom.business.application.service.rule;

import java.util.Set;

import kd.hr.hom.business.application.service.impl.rule.OnbrdImportCacheServiceImpl;

/**
 * @description: 入职导入缓存服务
 */
public interface IOnbrdImportCacheService {

    static IOnbrdImportCacheService getInstance() {
        return new OnbrdImportCacheServiceImpl();
    }

    /**
     * Records the candidate ids (one hom_importcandidatecache record each, with the current user).
     */
    void putNewCandidateIdsToCache(Set<Long> candidateIds);
}
