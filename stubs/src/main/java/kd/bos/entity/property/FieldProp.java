// Stand-in for the platform's field property: a named field with its default-value setting.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty implements IFieldHandle {
    private final FieldDefValue defValue2;

    public FieldProp(String name, Object defaultValue) {
        super(name);
        this.defValue2 = new FieldDefValue(defaultValue);
    }

    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public FieldDefValue getDefValue2() {
        return defValue2;
    }
}
