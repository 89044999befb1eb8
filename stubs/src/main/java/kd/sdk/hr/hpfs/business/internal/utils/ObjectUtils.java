// Stand-in for the person-change SDK's object helper: null, blank text and empty collections, maps and arrays count as empty.
package kd.sdk.hr.hpfs.business.internal.utils;

import kd.hr.hbp.common.util.HRObjectUtils;

public class ObjectUtils {
    public static boolean isEmpty(Object o) {
        return HRObjectUtils.isEmpty(o);
    }
}
