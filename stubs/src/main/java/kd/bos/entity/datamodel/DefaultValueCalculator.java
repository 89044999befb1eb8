// Stand-in for the platform's default-value calculator: a field's default is the value its setting holds (no formulas here).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldDefValue;

public class DefaultValueCalculator {
    public DefaultValueCalculator(IDataModel model, DynamicObject dataEntity, int row) {
    }

    public Object getValue2(IDataModel model, DynamicObject dataEntity, IDataEntityProperty property, FieldDefValue defValue) {
        return defValue == null ? null : defValue.getValue();
    }
}
