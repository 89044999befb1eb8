// Stand-in for the HR import/export module's header item: a key, a value (a label, a group's inner item or a field list), formats
// and a seq. Built from scenario JSON, an object value with a key becomes a KeyValue and an array a list of them.
package kd.hr.hies.common.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class KeyValue {
    private String key;
    private Object value;
    private Object[] formats;
    private Integer seq;

    public KeyValue() {
    }

    public KeyValue(String key, Object value, Object[] formats, Integer seq) {
        this.key = key;
        this.value = value;
        this.formats = formats;
        this.seq = seq;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = fromJson(value);
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Object[] getFormats() {
        return formats;
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject && ((JSONObject) value).containsKey("key")) {
            return ((JSONObject) value).toJavaObject(KeyValue.class);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (Object item : (JSONArray) value) {
                list.add(fromJson(item));
            }
            return list;
        }
        return value;
    }

    /** key#seq, then for a group its inner item or field list. */
    @Override
    public String toString() {
        if (value instanceof KeyValue) {
            return key + "#" + seq + " " + value;
        }
        if (value instanceof List) {
            StringJoiner j = new StringJoiner(", ", "[", "]");
            ((List<?>) value).forEach(v -> j.add(String.valueOf(v)));
            return j.toString();
        }
        return key + "#" + seq;
    }
}
