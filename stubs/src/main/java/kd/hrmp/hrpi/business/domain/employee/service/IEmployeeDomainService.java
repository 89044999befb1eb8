// Stand-in for the personnel-file module's employee service: employees are hrpi_employee records of the store.
package kd.hrmp.hrpi.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;

public interface IEmployeeDomainService {
    /** The employee with this id, or null. */
    DynamicObject queryEmployeeInfoById(long id, String properties);
}
