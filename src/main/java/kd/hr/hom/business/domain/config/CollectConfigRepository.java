/*
 * Reads the collection configurations: the saved history versions (hom_collectconfighis) that
 * collect activities point to, and the collectable fields (hom_infogroupfield).
 */
package kd.hr.hom.business.domain.config;

import java.util.ArrayList;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 信息采集方案仓储
 */
public final class CollectConfigRepository {

    private CollectConfigRepository() {
    }

    /**
     * @return 采集方案历史版本，不存在时为 null
     */
    public static DynamicObject queryCollectConfigHisById(String selectFields, Long id) {
        return new HRBaseServiceHelper("hom_collectconfighis").queryOriginalOne(selectFields, id);
    }

    /**
     * @return 满足条件的证件类型（hbss_credentialstype）
     */
    public static DynamicObject[] queryCredentialsType(String selectFields, QFilter[] filters) {
        return new HRBaseServiceHelper("hbss_credentialstype").query(selectFields, filters);
    }

    /**
     * @return 这些id的采集字段
     */
    public static DynamicObject[] queryBDFields(Set<Long> ids) {
        return new HRBaseServiceHelper("hom_infogroupfield").query("id,fieldnumber",
                new QFilter[]{new QFilter("id", "in", new ArrayList<>(ids))});
    }
}
