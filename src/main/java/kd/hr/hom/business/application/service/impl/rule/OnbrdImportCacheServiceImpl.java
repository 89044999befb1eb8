/*
 * Records the candidates of failed import rows in hom_importcandidatecache, one record per
 * candidate id and user.
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.service.rule.IOnbrdImportCacheService;

/**
 * @description: 入职导入缓存服务实现
 */
public class OnbrdImportCacheServiceImpl implements IOnbrdImportCacheService {

    /**
     * One helper for the cache entity, shared by every call as a static field.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hom_importcandidatecache");

    @Override
    public void putNewCandidateIdsToCache(Set<Long> candidateIds) {
        long userId = RequestContext.get().getCurrUserId();
        for (Long candidateId : candidateIds) {
            // A pair of candidate and user already stored is skipped, so repeating a call for the
            // same candidates adds no second record.
            if (HELPER.isExists(new QFilter("candidate", "=", candidateId).and("user", "=", userId))) {
                continue;
            }
            DynamicObject record = HELPER.generateEmptyDynamicObject();
            record.set("candidate", candidateId);
            record.set("user", userId);
            // Each new record is saved on its own, one save per candidate not yet cached; an empty
            // set saves nothing.
            HELPER.saveOne(record);
        }
    }
}
