// Stand-in for the platform's default-value setting of a field: here a plain value.
package kd.bos.entity.property;

public class FieldDefValue {
    private final Object value;

    public FieldDefValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
