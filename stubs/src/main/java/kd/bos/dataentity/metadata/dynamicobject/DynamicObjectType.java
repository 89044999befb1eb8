// Stand-in for the platform's entity type: its name and the properties its records carry, found by name regardless of case.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType implements kd.bos.dataentity.metadata.IDataEntityType {
    private final String name;
    /** For the rows of an entry: the entity whose schema lists the entry; else null. */
    private final String form;
    /** The properties by lower-case name. */
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this(name, null);
    }

    public DynamicObjectType(String name, String form) {
        this.name = name;
        this.form = form;
    }

    /** The type of the rows of an entry of records of this type (a sub-entry's rows belong to the same form). */
    public DynamicObjectType entryType(String entry) {
        return new DynamicObjectType(entry, form == null ? name : form);
    }

    public String getForm() {
        return form;
    }

    /** The schema of records of this type (host.Schema): the entity's, or for an entry's rows the entry's on its form. */
    public com.alibaba.fastjson.JSONObject schema() {
        return form == null ? host.Schema.of(name) : host.Schema.entry(form, name);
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
        com.alibaba.fastjson.JSONArray fields = schema().getJSONArray("fields");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            if (!isDeclared(fields.getString(i))) {
                all.add(new DynamicProperty(fields.getString(i)));
            }
        }
        com.alibaba.fastjson.JSONObject entries = schema().getJSONObject("entries");
        for (String entry : entries == null ? java.util.Collections.<String>emptySet() : entries.keySet()) {
            all.removeIf(property -> property.getName().equalsIgnoreCase(entry));
            all.add(new kd.bos.entity.property.EntryProp(entry, new kd.bos.entity.EntryType(entry, entries.getJSONObject(entry))));
        }
        return all;
    }

    /** The declared simple properties' defaults, in the order they were declared (not the schema's fields or entries). */
    public Map<String, Object> defaults() {
        Map<String, Object> defaults = new LinkedHashMap<>();
        for (DynamicProperty property : properties.values()) {
            if (property instanceof DynamicSimpleProperty) {
                defaults.put(property.getName(), ((DynamicSimpleProperty) property).getDefaultValue());
            }
        }
        return defaults;
    }

    /** What a record of this type reads for a property it has not set: a declared simple property's default, false for a checkbox (typed boolean). */
    public Object defaultValue(String name) {
        DynamicProperty property = properties.get(key(name));
        if (property instanceof DynamicSimpleProperty) {
            return ((DynamicSimpleProperty) property).getDefaultValue();
        }
        return "boolean".equals(host.Schema.type(form == null ? host.Schema.of(host.Schema.table(this.name)) : schema(), name)) ? Boolean.FALSE : null;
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
        String kind = host.Schema.type(schema(), field);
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
