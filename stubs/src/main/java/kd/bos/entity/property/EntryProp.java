// Stand-in for the platform's entry property: an entry of an entity, with the type of its rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicProperty {
    private final EntryType itemType;

    public EntryProp(String name, EntryType itemType) {
        super(name);
        this.itemType = itemType;
    }

    public EntryType getItemType() {
        return itemType;
    }
}
