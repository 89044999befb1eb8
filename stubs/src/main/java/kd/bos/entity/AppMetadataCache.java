// Stand-in for the platform's app metadata cache: an app is found by number in the store's bos_app records {id, number};
// an app the store does not hold answers with its number as id.
package kd.bos.entity;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String number) {
        List<DynamicObject> apps = Store.query("bos_app", new QFilter("number", "=", number));
        return new AppInfo(apps.isEmpty() ? number : apps.get(0).getString("id"), number);
    }
}
