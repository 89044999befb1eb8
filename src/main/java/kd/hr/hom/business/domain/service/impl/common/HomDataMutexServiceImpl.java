/*
 * Keeps the onboarding module's edit locks as hom_datamutex records in the entity store.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

/**
 * @description: 数据互斥锁服务实现
 */
public class HomDataMutexServiceImpl implements IHomDataMutexService {

    /**
     * Each row of this entity is one lock: data id, entity key, operation key and the user who
     * holds it.
     */
    private static final HRBaseServiceHelper MUTEX_HELPER = new HRBaseServiceHelper("hom_datamutex");

    /**
     * The platform lock named after the same triple makes the look-up and insert below one step
     * for concurrent require calls, so two users cannot both find no row and both save one. An
     * existing row means success only for the user who holds it; repeat calls by that user return
     * true without adding a row.
     */
    @Override
    public boolean require(String dataId, String entityName, String operateKey) {
        DLock dLock = DLock.create("hom_datamutex/" + entityName + "/" + operateKey + "/" + dataId);
        dLock.lock();
        try {
            DynamicObject lock = MUTEX_HELPER.queryOne("id,userid", filters(dataId, entityName, operateKey));
            long userId = RequestContext.get().getCurrUserId();
            if (lock != null) {
                return lock.getLong("userid") == userId;
            }
            lock = MUTEX_HELPER.generateEmptyDynamicObject();
            lock.set("dataid", dataId);
            lock.set("entitykey", entityName);
            lock.set("operationkey", operateKey);
            lock.set("userid", userId);
            MUTEX_HELPER.saveOne(lock);
            return true;
        } finally {
            // Unlocked in finally so that a failed query or save does not leave the named lock
            // held.
            dLock.unlock();
        }
    }

    @Override
    public void release(String dataId, String entityName, String operateKey) {
        DynamicObject lock = MUTEX_HELPER.queryOne("id,userid", filters(dataId, entityName, operateKey));
        if (lock != null && lock.getLong("userid") == RequestContext.get().getCurrUserId()) {
            MUTEX_HELPER.deleteByFilter(new QFilter[]{new QFilter("id", "=", lock.getPkValue())});
        }
    }

    @Override
    public Map<Long, Boolean> batchRequire(List<Long> dataIds, String entityName, String operateKey) {
        return batchRequire(dataIds, entityName, operateKey, false);
    }

    /**
     * In strict mode any existing row, even the caller's own, gives false and require is not
     * called; otherwise the result is whatever require returns. A record already locked by the
     * caller gives true in normal mode and false in strict mode. Results keep the order of
     * dataIds.
     */
    @Override
    public Map<Long, Boolean> batchRequire(List<Long> dataIds, String entityName, String operateKey, boolean strict) {
        Map<Long, Boolean> result = new LinkedHashMap<>();
        for (Long dataId : dataIds) {
            boolean held = MUTEX_HELPER.queryOne("id", filters(String.valueOf(dataId), entityName, operateKey)) != null;
            result.put(dataId, !(strict && held) && require(String.valueOf(dataId), entityName, operateKey));
        }
        return result;
    }

    @Override
    public void batchRelease(List<Long> dataIds, String entityName, String operateKey) {
        for (Long dataId : dataIds) {
            release(String.valueOf(dataId), entityName, operateKey);
        }
    }

    private static QFilter[] filters(String dataId, String entityName, String operateKey) {
        return new QFilter[]{new QFilter("dataid", "=", dataId), new QFilter("entitykey", "=", entityName),
            new QFilter("operationkey", "=", operateKey)};
    }
}
