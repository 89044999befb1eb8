// Stand-in for the person-change module's app-parameter helper: hpfs_appparam records of the store, one per org, a field per parameter.
package kd.sdk.hr.hpfs.business.utils;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class AppParamUtil {
    /** The org's boolean parameter; false when the org has no parameters or the parameter is unset. */
    public static boolean getHpfsAppParamOfBoolean(long orgId, String key) {
        List<DynamicObject> found = Store.query("hpfs_appparam", new QFilter("org", "=", orgId));
        return !found.isEmpty() && found.get(0).getBoolean(key);
    }
}
