// Stand-in for the platform's entity type: its name and the properties its records carry.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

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

    public DynamicProperty getProperty(String name) {
        return properties.computeIfAbsent(name, DynamicProperty::new);
    }
}
