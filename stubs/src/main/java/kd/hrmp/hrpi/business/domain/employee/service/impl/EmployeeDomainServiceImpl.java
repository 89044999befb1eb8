// Stand-in for the personnel-file module's employee service implementation, over the host's store.
package kd.hrmp.hrpi.business.domain.employee.service.impl;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeDomainService;

public class EmployeeDomainServiceImpl implements IEmployeeDomainService {
    @Override
    public DynamicObject queryEmployeeInfoById(long id, String properties) {
        return Store.find("hrpi_employee", id);
    }
}
