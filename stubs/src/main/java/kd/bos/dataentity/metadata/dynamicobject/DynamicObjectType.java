// Stand-in for the platform's entity type: its name and the properties its records carry, found by name regardless of case.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType implements kd.bos.dataentity.metadata.IDataEntityType {
    private final String name;
    /** The properties by lower-case name. */
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Declares a property on the type. */
    public void addProperty(DynamicProperty property) {
        properties.put(key(property.getName()), property);
    }

    /** Whether the property was declared on the type (by a schema or addProperty). */
    public boolean isDeclared(String name) {
        return properties.containsKey(key(name));
    }

    private static String key(String name) {
        return name.toLowerCase(java.util.Locale.ROOT);
    }

    /** The properties declared or set on records of this type, then the fields and entries the entity's schema (host.Schema) lists. */
    @Override
    public kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection getProperties() {
        kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection all = new kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection();
        all.addAll(properties.values());
        com.alibaba.fastjson.JSONArray fields = host.Schema.of(name).getJSONArray("fields");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            if (!isDeclared(fields.getString(i))) {
                all.add(new DynamicProperty(fields.getString(i)));
            }
        }
        com.alibaba.fastjson.JSONObject entries = host.Schema.of(name).getJSONObject("entries");
        for (String entry : entries == null ? java.util.Collections.<String>emptySet() : entries.keySet()) {
            all.removeIf(property -> property.getName().equalsIgnoreCase(entry));
            all.add(new kd.bos.entity.property.EntryProp(entry, new kd.bos.entity.EntryType(entry, entries.getJSONObject(entry))));
        }
        return all;
    }

    public DynamicProperty getProperty(String name) {
        return properties.computeIfAbsent(key(name), field -> {
            DynamicProperty property = typed(name);
            property.setOrdinal(properties.size());
            return property;
        });
    }

    /** A property of the kind the entity's schema (host.Schema) gives it under "types" ({"remark": "TextAreaProp"}), else a plain one. */
    private DynamicProperty typed(String field) {
        com.alibaba.fastjson.JSONObject types = host.Schema.of(this.name).getJSONObject("types");
        String kind = types == null ? null : types.getString(field);
        if (kind == null || !Character.isUpperCase(kind.charAt(0))) {
            // value types ("decimal", "ref:<entity>", ...) are host.Schema's conversions, not property kinds
            return new DynamicProperty(field);
        }
        try {
            return (DynamicProperty) Class.forName("kd.bos.entity.property." + kind).getConstructor(String.class).newInstance(field);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no property kind " + kind, e);
        }
    }

    /** Notes a property a record of this type was given; one holding a record is a base-data property. */
    public void declare(String name, Object value) {
        if (value instanceof kd.bos.dataentity.entity.DynamicObject) {
            DynamicProperty old = properties.get(key(name));
            if (!(old instanceof kd.bos.entity.property.BasedataProp)) {
                kd.bos.entity.property.BasedataProp property = new kd.bos.entity.property.BasedataProp(old == null ? name : old.getName());
                property.setOrdinal(old != null ? old.getOrdinal() : properties.size());
                properties.put(key(name), property);
            }
        } else {
            getProperty(name);
        }
    }
}
