// Stand-in for the platform's JSON serialization helper, handed on to fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    /** Base64 of the JSON of the value (data entities as their values, references by id), for values handed on as text. */
    public static String serializeToBase64(Object value) {
        return java.util.Base64.getEncoder().encodeToString(JSON.toJSONString(plain(value, true))
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The value serializeToBase64 wrote, as plain JSON values (maps, lists, text, numbers). */
    public static Object deSerializeFromBase64(String base64) {
        return JSON.parse(new String(java.util.Base64.getDecoder().decode(base64), java.nio.charset.StandardCharsets.UTF_8));
    }

    private static Object plain(Object value, boolean top) {
        if (value instanceof kd.bos.dataentity.entity.DynamicObject) {
            kd.bos.dataentity.entity.DynamicObject record = (kd.bos.dataentity.entity.DynamicObject) value;
            if (!top) {
                return record.getPkValue();
            }
            java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
            record.values().forEach((k, v) -> map.put(k, plain(v, false)));
            return map;
        }
        if (value instanceof java.util.Collection) {
            java.util.List<Object> list = new java.util.ArrayList<>();
            ((java.util.Collection<?>) value).forEach(v -> list.add(plain(v, top)));
            return list;
        }
        return value;
    }

    public static <T> java.util.List<T> fromJsonStringToList(String json, Class<T> cls) {
        return JSON.parseArray(json, cls);
    }
}
