// Stand-in for the HR platform's map helper.
package kd.hr.hbp.common.util;

import java.util.Map;

public class HRMapUtils {
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
