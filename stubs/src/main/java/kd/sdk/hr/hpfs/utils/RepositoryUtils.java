// Stand-in for the person-change module's repository helper: reads any entity's records from the in-memory store.
package kd.sdk.hr.hpfs.utils;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class RepositoryUtils {
    /** The records of the entity that pass every filter; the select list is not narrowed. */
    public static DynamicObject[] queryDynamicObjects(String entityName, String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** The first record of the entity that passes every filter, or null. */
    public static DynamicObject queryDynamicObject(String entityName, String selectFields, QFilter[] filters) {
        DynamicObject[] found = queryDynamicObjects(entityName, selectFields, filters);
        return found.length == 0 ? null : found[0];
    }
}
