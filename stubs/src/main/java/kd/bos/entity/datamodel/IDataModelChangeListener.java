// Stand-in for the platform's data model change listener.
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public interface IDataModelChangeListener {
    default void propertyChanged(PropertyChangedArgs e) {
    }

    default void afterAddRow(AfterAddRowEventArgs e) {
    }

    default void beforeDeleteRow(kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs e) {
    }

    default void afterDeleteRow(kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs e) {
    }
}
