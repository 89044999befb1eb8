// Stand-in for the platform's permission service: a user holds a permission item on an entity when the store has a
// perm_userperm record {user, entity, permitem} for it (an app field, when present, must match too).
package kd.bos.servicehelper.permission;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        for (DynamicObject grant : Store.query("perm_userperm", new QFilter("user", "=", userId),
                new QFilter("entity", "=", entityNum), new QFilter("permitem", "=", permItemId))) {
            String app = grant.getString("app");
            if (app == null || app.isEmpty() || app.equals(appId)) {
                return true;
            }
        }
        return false;
    }
}
