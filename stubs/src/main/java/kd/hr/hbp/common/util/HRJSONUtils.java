// Stand-in for the HR platform's JSON helper: reads a custom parameter (number or text) as a Long.
package kd.hr.hbp.common.util;

public class HRJSONUtils {
    public static Long getLongValOfCustomParam(Object param) {
        if (param == null || param.toString().trim().isEmpty()) {
            return null;
        }
        return param instanceof Number ? ((Number) param).longValue() : Long.valueOf(param.toString().trim());
    }
}
