/*
 * Repository of onboarding bills (hom_onbrdinfo): loads a bill by id and builds a bill object that
 * carries only some of its fields, for partial updates.
 */
package kd.hr.hom.business.domain.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 入职单仓储
 */
public class OnbrdBillRepository {

    private static final String ENTITY = "hom_onbrdinfo";

    /**
     * @return the onboarding bill with this id, or null when there is none
     */
    public static DynamicObject findOnbrdBillById(String properties, Long id) {
        return new HRBaseServiceHelper(ENTITY).queryOriginalOne(properties, id);
    }

    /**
     * 构造只含指定字段的入职单对象（字段以逗号分隔，初值为空），用于按字段更新
     */
    public DynamicObject generateDynamicObject(Object id, String properties) {
        DynamicObject bill = new DynamicObject(new DynamicObjectType(ENTITY));
        bill.set("id", id);
        for (String property : properties.split(",")) {
            bill.set(property.trim(), null);
        }
        return bill;
    }
}
