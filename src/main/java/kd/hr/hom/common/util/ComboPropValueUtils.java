/*
 * Display names of combo (dropdown) field values, as the entity's schema lists the items of each
 * combo field ("combos": {field: {code: name}}).
 */
package kd.hr.hom.common.util;

import com.alibaba.fastjson.JSONObject;

import host.Schema;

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
}
