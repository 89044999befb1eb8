// Part of the host stand-in: the entity schemas the main code ships in src/main/resources/schema/<entity>.json
// ({"fields": [...], "entries": {"<entry>": {"fields": [...], "types": {...}, "defaults": {...}}}}), for jobs that need a field list,
// value types or defaults; an entry's rows take the fields and types the form's schema lists for the entry.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class Schema {
    private static final Map<String, JSONObject> CACHE = new HashMap<>();

    private Schema() {
    }

    /**
     * A value as a field of the entity holds it, when the schema gives the field a type under "types"
     * ("decimal", "boolean", "multilang", "ref:<entity>" for a base-data field set by id, "basedata:<entity>" the same
     * but keeping an id the store lacks, or "mulref:<entity>" for a multi-select one set by ids); otherwise the value as it is.
     */
    public static Object convert(String entity, String field, Object value) {
        return convert(of(table(entity)), field, value);
    }

    /** A value as a field of records of this type holds it: for an entry's rows, by the types the entry's schema gives. */
    public static Object convert(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, String field, Object value) {
        return type.getForm() == null ? convert(type.getName(), field, value) : convert(type.schema(), field, value);
    }

    private static Object convert(JSONObject schema, String field, Object value) {
        String type = type(schema, field);
        if (type != null && type.startsWith("basedata:") && value != null
                && !(value instanceof kd.bos.dataentity.entity.DynamicObject)) {
            // like "ref:", but an id with no record in the store still gives a reference that carries the id
            long id = kd.bos.dataentity.entity.DynamicObject.toLong(value);
            kd.bos.dataentity.entity.DynamicObject ref = id == 0L ? null : Store.find(type.substring(9), id);
            if (ref == null && id != 0L) {
                ref = new kd.bos.dataentity.entity.DynamicObject(
                        new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(type.substring(9)));
                ref.set("id", id);
            }
            return ref;
        }
        if ("decimal".equals(type)) {
            return value == null || "".equals(value) ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(value.toString());
        }
        if ("boolean".equals(type)) {
            return value instanceof Boolean ? value : value != null && ("1".equals(value.toString()) || "true".equals(value.toString()));
        }
        if ("multilang".equals(type) && !(value instanceof kd.bos.dataentity.entity.OrmLocaleValue)) {
            kd.bos.dataentity.entity.OrmLocaleValue text = new kd.bos.dataentity.entity.OrmLocaleValue();
            if (value instanceof java.util.Map) {
                ((java.util.Map<?, ?>) value).forEach((k, v) -> text.put(String.valueOf(k), v == null ? null : v.toString()));
            } else if (value != null) {
                text.setLocaleValue(value.toString());
            }
            return text;
        }
        if (type != null && type.startsWith("mulref:") && !(value instanceof kd.bos.dataentity.entity.DynamicObjectCollection)) {
            // a multi-select base-data field set by ids holds one row per record, the record under fbasedataid
            // (the row type's properties, by position: pkid, fbasedataid, fbasedataid_id)
            kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType rowType =
                    new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(field);
            for (String property : new String[]{"pkid", "fbasedataid", "fbasedataid_id"}) {
                rowType.addProperty(new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(property));
            }
            kd.bos.dataentity.entity.DynamicObjectCollection rows =
                    new kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection(rowType, null);
            Object[] ids = value == null ? new Object[0] : value instanceof java.util.Collection
                    ? ((java.util.Collection<?>) value).toArray() : (Object[]) value;
            for (Object id : ids) {
                rows.addNew().set("fbasedataid", Store.find(type.substring(7), id));
            }
            return rows;
        }
        if (type != null && type.startsWith("ref:") && !(value instanceof kd.bos.dataentity.entity.DynamicObject)) {
            // a base-data field set by id holds the referenced record, as the platform loads it
            return value == null || "".equals(value) || Long.valueOf(0L).equals(Store.key(value)) ? null
                    : Store.find(type.substring(4), value);
        }
        return value;
    }

    /** The type a schema gives a field under "types", the name matched regardless of case. */
    public static String type(JSONObject schema, String field) {
        JSONObject types = schema.getJSONObject("types");
        for (String name : types == null ? java.util.Collections.<String>emptySet() : types.keySet()) {
            if (name.equalsIgnoreCase(field)) {
                return types.getString(name);
            }
        }
        return null;
    }

    /**
     * The schema of an entry's rows on a form: the entry as the form's schema (else its table's) lists it, under "entries",
     * with the types of the entry's own schema file where the form gives none.
     */
    public static JSONObject entry(String form, String entry) {
        JSONObject merged = CACHE.get(form + "#" + entry);
        if (merged == null) {
            JSONObject listed = entries(of(form), entry);
            listed = listed == null ? entries(of(table(form)), entry) : listed;
            merged = new JSONObject();
            merged.putAll(listed == null ? new JSONObject() : listed);
            JSONObject types = new JSONObject();
            types.putAll(of(entry).getJSONObject("types") == null ? new JSONObject() : of(entry).getJSONObject("types"));
            types.putAll(merged.getJSONObject("types") == null ? new JSONObject() : merged.getJSONObject("types"));
            merged.put("types", types);
            CACHE.put(form + "#" + entry, merged);
        }
        return merged;
    }

    private static JSONObject entries(JSONObject schema, String entry) {
        return schema.getJSONObject("entries") == null ? null : schema.getJSONObject("entries").getJSONObject(entry);
    }

    /** The store table of an entity: the one its schema names under "table" (a form over another entity's records), else its own. */
    public static String table(String entity) {
        String table = of(entity).getString("table");
        return table == null ? entity : table;
    }

    /** The schema of an entity, or an empty one when the main code ships none. */
    public static JSONObject of(String entity) {
        return CACHE.computeIfAbsent(String.valueOf(entity), name -> {
            try (InputStream in = Schema.class.getResourceAsStream("/schema/" + name + ".json")) {
                if (in == null) {
                    return new JSONObject();
                }
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
