// Stand-in for the platform's field handle: a field's default-value setting.
package kd.bos.entity.property;

public interface IFieldHandle {
    FieldDefValue getDefValue2();
}
