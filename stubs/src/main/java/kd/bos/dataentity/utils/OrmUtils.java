// Stand-in for the platform's ORM helper: the entity type of a metadata class.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class OrmUtils {
    public static DynamicObjectType getDataEntityType(Class<?> type) {
        return new DynamicObjectType(type.getSimpleName());
    }
}
