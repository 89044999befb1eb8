/*
 * Edit locks (data mutex) of the onboarding module: a user holds the lock of one record for one
 * operation until it is released. Locks are records of hom_datamutex (dataid, entitykey, operationkey,
 * userid).
 */
package kd.hr.hom.business.domain.service.common;

import java.util.List;
import java.util.Map;

import kd.hr.hom.business.domain.service.impl.common.HomDataMutexServiceImpl;

/**
 * @description: 数据互斥锁服务
 */
public interface IHomDataMutexService {

    static IHomDataMutexService getInstance() {
        return new HomDataMutexServiceImpl();
    }

    /**
     * Takes the lock of a record for an operation for the current user.
     *
     * @return true when the lock is free or already the current user's, false when another user holds it
     */
    boolean require(String dataId, String entityName, String operateKey);

    /**
     * Releases the current user's lock of a record for an operation; a lock held by another user stays.
     */
    void release(String dataId, String entityName, String operateKey);

    /**
     * Takes the locks of several records for an operation for the current user.
     *
     * @return per record, whether its lock was taken
     */
    Map<Long, Boolean> batchRequire(List<Long> dataIds, String entityName, String operateKey);

    /**
     * As {@link #batchRequire(List, String, String)}; when strict, a lock the current user already holds
     * counts as taken too, so the same records can't be locked twice for the operation.
     */
    Map<Long, Boolean> batchRequire(List<Long> dataIds, String entityName, String operateKey, boolean strict);

    /**
     * Releases the current user's locks of several records for an operation.
     */
    void batchRelease(List<Long> dataIds, String entityName, String operateKey);
}
