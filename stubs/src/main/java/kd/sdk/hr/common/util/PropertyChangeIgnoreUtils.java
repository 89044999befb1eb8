// Stand-in for the HR SDK's change-ignoring helper: the named properties no longer count as changed on the data entity.
package kd.sdk.hr.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class PropertyChangeIgnoreUtils {
    public static void ignoreChangedProperties(DynamicObject dataEntity, List<String> properties) {
        dataEntity.getDataEntityState().getChangedNames().removeAll(properties);
    }
}
