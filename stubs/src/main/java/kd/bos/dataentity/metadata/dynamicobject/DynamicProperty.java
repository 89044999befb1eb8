// Stand-in for the platform's entity property: known by its name.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;

    public DynamicProperty(String name) {
        this.name = name;
    }

    private int ordinal = -1;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    /** Set by the entity type that holds the property. */
    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }
}
