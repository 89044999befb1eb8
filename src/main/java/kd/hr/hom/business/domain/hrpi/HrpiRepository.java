/*
 * Reads the personnel-file (hrpi) records that hang off an employee, such as appointment and removal
 * relations, from the personnel-file entities.
 */
package kd.hr.hom.business.domain.hrpi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 人员档案数据仓储
 */
public final class HrpiRepository {

    private HrpiRepository() {
    }

    /**
     * @param entity       人员档案附属实体（如 hrpi_appointremoverel）
     * @param selectFields 查询字段
     * @param filters      过滤条件
     * @return the records of the entity that pass the filters
     */
    public static DynamicObject[] queryHrpiAttachedData(String entity, String selectFields, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).query(selectFields, filters);
    }
}
