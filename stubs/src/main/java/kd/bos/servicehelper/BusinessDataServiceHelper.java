// Stand-in for the platform's business data service: loads records from the in-memory store.
package kd.bos.servicehelper;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {
    /** The record of the entity with this primary key, or null. */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return pk == null ? null : Store.find(entityName, pk);
    }
}
