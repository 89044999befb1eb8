// Stand-in for the platform's entity type: its name and the properties its records carry.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType implements kd.bos.dataentity.metadata.IDataEntityType {
    private final String name;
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
        properties.put(property.getName(), property);
    }

    /** Whether the property was declared on the type (by a schema or addProperty). */
    public boolean isDeclared(String name) {
        return properties.containsKey(name);
    }

    /** The properties declared or set on records of this type, then the fields the entity's schema (host.Schema) lists. */
    @Override
    public kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection getProperties() {
        kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection all = new kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection();
        all.addAll(properties.values());
        com.alibaba.fastjson.JSONArray fields = host.Schema.of(name).getJSONArray("fields");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            if (!properties.containsKey(fields.getString(i))) {
                all.add(new DynamicProperty(fields.getString(i)));
            }
        }
        return all;
    }

    public DynamicProperty getProperty(String name) {
        return properties.computeIfAbsent(name, DynamicProperty::new);
    }

    /** Notes a property a record of this type was given; one holding a record is a base-data property. */
    public void declare(String name, Object value) {
        if (value instanceof kd.bos.dataentity.entity.DynamicObject) {
            if (!(properties.get(name) instanceof kd.bos.entity.property.BasedataProp)) {
                properties.put(name, new kd.bos.entity.property.BasedataProp(name));
            }
        } else {
            getProperty(name);
        }
    }
}
