// Stand-in for the platform's save service: stores the records in the in-memory store (reported as store save).
package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            Store.save(record);
        }
        return records;
    }
}
