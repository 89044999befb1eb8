// Stand-in for the person-change module's developer-parameter repository: hpfs_devparamconfig records (businesskey, businessvalue) of the store.
package kd.sdk.hr.hpfs.business.config.repository;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DevParamConfigRepository {
    /** The configuration record of the business key, or null. */
    public static DynamicObject queryConfigByBusinessKey(String businessKey) {
        List<DynamicObject> found = Store.query("hpfs_devparamconfig", new QFilter("businesskey", "=", businessKey));
        return found.isEmpty() ? null : found.get(0);
    }
}
