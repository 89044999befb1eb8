// Stand-in for the HR platform's entity service helper, over the host's in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** The record with this primary key, or null. */
    public DynamicObject queryOriginalOne(String properties, Object pk) {
        return pk == null ? null : Store.find(entityName, pk);
    }

    public DynamicObject queryOne(String properties, QFilter[] filters) {
        List<DynamicObject> found = Store.query(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public boolean isExists(QFilter filter) {
        return !Store.query(entityName, filter).isEmpty();
    }

    public DynamicObject[] query(String properties, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }
}
