/*
 * Display names of combo (dropdown) field values, as the entity's schema lists the items of each
 * combo field ("combos": {field: {code: name}}).
 */
package kd.hr.hom.common.util;

import com.alibaba.fastjson.JSONObject;

import host.Schema;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @description: 下拉字段取值工具类
 */
public final class ComboPropValueUtils {

    private ComboPropValueUtils() {
    }

    /**
     * @return 下拉项编码对应的名称；字段或编码没有对应项时为 null
     */
    public static String getDropdownListNameByCode(String entity, String field, String code) {
        JSONObject combos = Schema.of(entity).getJSONObject("combos");
        JSONObject items = combos == null ? null : combos.getJSONObject(field);
        return items == null || code == null ? null : items.getString(code);
    }

    /**
     * @return 下拉字段的全部下拉项：编码对应名称；字段没有下拉项时为空
     */
    public static Map<String, String> comboPropValue(String entity, String field) {
        Map<String, String> items = new LinkedHashMap<>();
        JSONObject combos = Schema.of(entity).getJSONObject("combos");
        JSONObject fieldItems = combos == null ? null : combos.getJSONObject(field);
        if (fieldItems != null) {
            fieldItems.forEach((code, name) -> items.put(code, String.valueOf(name)));
        }
        return items;
    }
}
