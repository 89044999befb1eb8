// Stand-in for the personnel-file module's credential service: credentials are hrpi_percre records of the store.
package kd.hrmp.hrpi.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IPerCreDomainService {
    /** The credential records that pass the filters. */
    DynamicObject[] query(String properties, QFilter[] filters);
}
