/*
 * Reads the onboarding module's own settings, one hom_config record per business key.
 */
package kd.hr.hom.business.domain.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 入职配置项仓储
 */
public final class HomConfigRepository {

    /**
     * One shared helper serves both lookups.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hom_config");

    private HomConfigRepository() {
    }

    /**
     * @return 业务键对应配置的明细行（entryentity：entitykey、entityvalue），未配置时为空集合
     */
    public static kd.bos.dataentity.entity.DynamicObjectCollection queryConfigEntityByBusinessKey(String businessKey) {
        // A business key with no record gives a new, empty collection not tied to any record, so
        // callers can iterate without a null check.
        DynamicObject config = HELPER.queryOne("", new QFilter[]{new QFilter("businesskey", "=", businessKey)});
        return config == null ? new kd.bos.dataentity.entity.DynamicObjectCollection()
                : config.getDynamicObjectCollection("entryentity");
    }

    /**
     * @return 业务键对应的配置值，未配置时返回null
     */
    public static String queryValueByBusinessKey(String businessKey) {
        // Only businessvalue is read. A missing record gives null, which callers must tell apart
        // from a record whose value is empty.
        DynamicObject config = HELPER.queryOne("businessvalue", new QFilter[]{new QFilter("businesskey", "=", businessKey)});
        return config == null ? null : config.getString("businessvalue");
    }
}
