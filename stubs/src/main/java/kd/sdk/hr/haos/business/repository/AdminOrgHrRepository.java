// Stand-in for the org module's admin-org repository: the current version (iscurrentversion "1") of an org by its boid.
package kd.sdk.hr.haos.business.repository;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class AdminOrgHrRepository {
    public static AdminOrgHrRepository getInstance() {
        return new AdminOrgHrRepository();
    }

    public DynamicObject getCurVIdByBoId(long boId, String selectFields) {
        List<DynamicObject> found = Store.query("haos_adminorghr", new QFilter("boid", "=", boId),
                new QFilter("iscurrentversion", "=", "1"));
        return found.isEmpty() ? null : found.get(0);
    }
}
