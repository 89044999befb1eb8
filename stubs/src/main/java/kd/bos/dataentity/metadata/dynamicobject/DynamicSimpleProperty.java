// Stand-in for the platform's simple (non-reference) property: a name, a value type and a default value.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    private final Class<?> propertyType;
    private final Object defaultValue;

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name);
        this.propertyType = propertyType;
        this.defaultValue = defaultValue;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
