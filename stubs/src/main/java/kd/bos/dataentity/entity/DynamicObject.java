// Stand-in for the platform's data entity: a schemaless record whose properties exist once set (an unset declared one reads as its
// default); dotted paths follow references; property names match regardless of case, each kept as it was first set.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final DataEntityState state = new DataEntityState();
    private int rowSeq;
    /** The row type of the collection the record was last added to, whose declared defaults it reads too. */
    private DynamicObjectType rowType;

    /** Set by the entry collection the row is added to: its position from 1 and the collection's row type. */
    void setRowSeq(int rowSeq, DynamicObjectType rowType) {
        this.rowSeq = rowSeq;
        this.rowType = rowType;
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The properties set so far, in the order they were first set, then the declared ones not set, at their defaults. */
    public Map<String, Object> values() {
        Map<String, Object> all = new LinkedHashMap<>(values);
        for (DynamicObjectType t : rowType == null ? new DynamicObjectType[] {type} : new DynamicObjectType[] {type, rowType}) {
            t.defaults().forEach((k, v) -> {
                if (!values.containsKey(name(k))) {
                    all.putIfAbsent(k, v);
                }
            });
        }
        return all;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name(name)) || type.isDeclared(name);
    }

    /** The name a property is kept under: the one it was first set by, in whatever case it is asked for. */
    private String name(String name) {
        String kept = names.get(name.toLowerCase(Locale.ROOT));
        return kept == null ? name : kept;
    }

    /** Gives the record the property with this value unless it has it (a field an entry row's schema lists). */
    void putIfAbsent(String name, Object value) {
        if (!values.containsKey(name(name))) {
            type.declare(name, value);
            put(name, value);
        }
    }

    private void put(String name, Object value) {
        names.putIfAbsent(name.toLowerCase(Locale.ROOT), name);
        values.put(name, value);
    }

    /** The value of the property at this position among the type's properties. */
    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public DynamicObject getDynamicObject(int index) {
        Object v = get(index);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public Object get(String path) {
        path = name(path);
        if (rowSeq > 0 && "seq".equals(path) && !values.containsKey(path)) {
            // an entry row's sequence number (from 1), kept by its collection
            return rowSeq;
        }
        String base = path.endsWith("_id") ? name(path.substring(0, path.length() - 3)) : null;
        if (base != null && !values.containsKey(path) && values.containsKey(base)) {
            // a reference's id property, as the platform gives it beside the reference
            Object ref = values.get(base);
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        if (values.containsKey(path)) {
            return values.get(path);
        }
        if (path.indexOf('.') < 0) {
            // an unset property reads as its declared default
            Object v = type.defaultValue(path);
            return v == null && rowType != null ? rowType.defaultValue(path) : v;
        }
        int dot = path.indexOf('.');
        Object head = values.get(name(path.substring(0, dot)));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head instanceof DynamicObjectCollection && !((DynamicObjectCollection) head).isEmpty()) {
            return ((DynamicObjectCollection) head).get(0).get(rest);
        }
        return null;
    }

    public void set(String name, Object value) {
        name = name(name);
        type.getProperty(name); // a property set on a record exists on its type
        put(name, value);
        type.declare(name, value);
        state.changed.add(name);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            return new BigDecimal(((String) v).trim()).longValue();
        }
        return 0L;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        return toDate(get(name));
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString();
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v == null || v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        name = name(name);
        Object v = values.get(name);
        int dot = name.indexOf('.');
        if (v == null && dot > 0 && values.get(name(name.substring(0, dot))) instanceof DynamicObject) {
            // a path through a reference: the entry of the referenced record
            return ((DynamicObject) values.get(name(name.substring(0, dot)))).getDynamicObjectCollection(name.substring(dot + 1));
        }
        if (!(v instanceof DynamicObjectCollection)) {
            v = new DynamicObjectCollection(type.entryType(name), this);
            put(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
