// Stand-in for the HR platform's JSON helper: reads a custom parameter (number or text) as a Long and parses JSON text.
package kd.hr.hbp.common.util;

public class HRJSONUtils {
    /** Parses JSON text into the given type; with element types, a collection of those elements. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<?> type, Class<?>... elementTypes) throws java.io.IOException {
        try {
            if (elementTypes.length > 0 && java.util.Collection.class.isAssignableFrom(type)) {
                return (T) com.alibaba.fastjson.JSON.parseArray(json, elementTypes[0]);
            }
            return (T) com.alibaba.fastjson.JSON.parseObject(json, type);
        } catch (com.alibaba.fastjson.JSONException e) {
            throw new java.io.IOException(e.getMessage(), e);
        }
    }

    public static Long getLongValOfCustomParam(Object param) {
        if (param == null || param.toString().trim().isEmpty()) {
            return null;
        }
        return param instanceof Number ? ((Number) param).longValue() : Long.valueOf(param.toString().trim());
    }
}
