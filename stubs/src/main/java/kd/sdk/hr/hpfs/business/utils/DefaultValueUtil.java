// Stand-in for the person-change module's default-value helper: a field's default as the entity's schema gives it under
// "defaults" (a number is the id of a base-data default).
package kd.sdk.hr.hpfs.business.utils;

import com.alibaba.fastjson.JSONObject;

import host.Schema;
import kd.bos.entity.datamodel.IDataModel;

public class DefaultValueUtil {
    public static Object getDyDefaultValue(IDataModel model, String field) {
        JSONObject defaults = Schema.of(model.getDataEntity().getDataEntityType().getName()).getJSONObject("defaults");
        Object value = defaults == null ? null : defaults.get(field);
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : value;
    }
}
