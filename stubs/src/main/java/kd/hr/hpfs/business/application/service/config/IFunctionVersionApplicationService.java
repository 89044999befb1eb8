// Stand-in for the person-change module's function-version service: the version of a function now in effect, from the store.
package kd.hr.hpfs.business.application.service.config;

import java.util.Date;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IFunctionVersionApplicationService {
    static IFunctionVersionApplicationService getInstance() {
        return new IFunctionVersionApplicationService() {
        };
    }

    /**
     * The version of the entity's function that is in effect today: of the hpfs_functionversion records for
     * {@code entitynumber} whose {@code effectdate} has come, the one that came last; null when there is none.
     */
    default String getCurrentEffectVersion(String entityNumber) {
        List<DynamicObject> versions = Store.query("hpfs_functionversion", new QFilter("entitynumber", "=", entityNumber),
                new QFilter("effectdate", "<=", new Date()));
        DynamicObject current = null;
        for (DynamicObject version : versions) {
            if (current == null || !version.getDate("effectdate").before(current.getDate("effectdate"))) {
                current = version;
            }
        }
        return current == null ? null : current.getString("version");
    }

    /**
     * The page that serves a function code (detail, quick, ...) of the entity in the version now in effect: the
     * targetpage of the hpfs_functionpage record (entitynumber, version, functioncode); null when there is none.
     */
    default String getTargetPage(String entityNumber, String functionCode) {
        List<DynamicObject> pages = Store.query("hpfs_functionpage", new QFilter("entitynumber", "=", entityNumber),
                new QFilter("version", "=", getCurrentEffectVersion(entityNumber)),
                new QFilter("functioncode", "=", functionCode));
        return pages.isEmpty() ? null : pages.get(0).getString("targetpage");
    }
}
