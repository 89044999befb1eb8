// Stand-in for the platform's data-entity object helper: null, blank text and empty collections count as empty.
package kd.bos.dataentity.utils;

import kd.hr.hbp.common.util.HRObjectUtils;

public class ObjectUtils {
    public static boolean isEmpty(Object o) {
        return HRObjectUtils.isEmpty(o);
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }
}
