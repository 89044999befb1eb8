// Stand-in for the platform's bill data model; every view of the host stand-in uses it.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;

public class BillModel extends AbstractFormDataModel {
    public BillModel(DynamicObject dataEntity) {
        super(dataEntity);
    }

    public Object getPKValue() {
        return getDataEntity().getPkValue();
    }
}
