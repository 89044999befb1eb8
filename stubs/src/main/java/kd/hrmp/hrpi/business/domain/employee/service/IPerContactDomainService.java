// Stand-in for the personnel-file module's contact service: contacts are hrpi_percontact records of the store.
package kd.hrmp.hrpi.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IPerContactDomainService {
    /** The first contact record that passes the filters, or null. */
    DynamicObject queryOne(String properties, QFilter[] filters);
}
