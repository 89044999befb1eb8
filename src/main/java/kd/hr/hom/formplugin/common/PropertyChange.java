/*
 * A handler of one field's change on an onboarding form; forms keep a map from field name to
 * handler and run the one registered for the changed field.
 */
package kd.hr.hom.formplugin.common;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * 字段值改变处理
 */
@FunctionalInterface
public interface PropertyChange {

    /**
     * 处理字段值改变
     */
    void doSomethings(PropertyChangedArgs args);
}
