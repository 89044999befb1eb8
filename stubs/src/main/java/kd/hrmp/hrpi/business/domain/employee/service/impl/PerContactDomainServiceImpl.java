// Stand-in for the personnel-file module's contact service implementation, over the host's store.
package kd.hrmp.hrpi.business.domain.employee.service.impl;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.employee.service.IPerContactDomainService;

public class PerContactDomainServiceImpl implements IPerContactDomainService {
    @Override
    public DynamicObject queryOne(String properties, QFilter[] filters) {
        // properties is ignored: all stored fields, not just those named.
        List<DynamicObject> found = Store.query("hrpi_percontact", filters);
        return found.isEmpty() ? null : found.get(0);
    }
}
