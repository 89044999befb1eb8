// Stand-in for the HR platform's data entity helper: a record as a map of its fields (references by id, entries left out).
package kd.hr.hbp.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {
    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject record) {
        Map<String, Object> map = new LinkedHashMap<>();
        record.values().forEach((k, v) -> {
            if (v instanceof DynamicObject) {
                map.put(k, ((DynamicObject) v).getPkValue());
            } else if (!(v instanceof DynamicObjectCollection)) {
                map.put(k, v);
            }
        });
        return map;
    }
}
