// Stand-in for the personnel-file module's credential service implementation, over the host's store.
package kd.hrmp.hrpi.business.domain.employee.service.impl;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.employee.service.IPerCreDomainService;

public class PerCreDomainServiceImpl implements IPerCreDomainService {
    @Override
    public DynamicObject[] query(String properties, QFilter[] filters) {
        return Store.query("hrpi_percre", filters).toArray(new DynamicObject[0]);
    }
}
