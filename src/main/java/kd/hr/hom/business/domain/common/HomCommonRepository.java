/*
 * Generic reads and writes of the onboarding module's entities, by entity name, through the HR
 * entity service helper.
 */
package kd.hr.hom.business.domain.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 通用仓储
 */
public final class HomCommonRepository {

    private HomCommonRepository() {
    }

    /**
     * @return 满足条件的全部记录
     */
    public static DynamicObject[] queryDynamicObjects(String entityName, String selectFields, QFilter[] filters) {
        // Each call builds its own helper for the named entity; this class keeps no shared helper
        // or cache.
        return new HRBaseServiceHelper(entityName).query(selectFields, filters);
    }

    /**
     * @param orderBys 排序，如 "approvetime desc"
     * @return 满足条件的全部记录，按排序
     */
    public static DynamicObject[] queryDynamicObjects(String entityName, String selectFields, String orderBys,
            QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).query(selectFields, filters, orderBys);
    }

    /**
     * @return 满足条件的第一条记录，没有时为 null
     */
    public static DynamicObject queryDynamicObject(String entityName, String selectFields, QFilter[] filters) {
        // Among several matches, only one record is returned; which one depends on the query.
        return new HRBaseServiceHelper(entityName).queryOne(selectFields, filters);
    }

    /**
     * @return 主键对应的记录，不存在时为 null
     */
    public static DynamicObject queryDynamicObjectByPk(String entityName, String selectFields, Object pk) {
        // Same as queryDynamicObject with a single filter on id, so a missing key gives null.
        return new HRBaseServiceHelper(entityName).queryOne(selectFields, new QFilter[]{new QFilter("id", "=", pk)});
    }

    /**
     * @return 主键在给定集合中的记录
     */
    public static DynamicObject[] queryDynamicObjectByPks(String entityName, String selectFields, Object[] pks) {
        return new HRBaseServiceHelper(entityName).query(selectFields, new QFilter[]{new QFilter("id", "in", pks)});
    }

    /**
     * 保存一条记录
     */
    public static void updateDynamicObject(String entityName, DynamicObject dynamicObject) {
        // Wraps the single record in an array and saves it through the same batch update that the
        // two methods below use.
        new HRBaseServiceHelper(entityName).update(new DynamicObject[]{dynamicObject});
    }

    /**
     * 保存一批记录（新记录取得id）
     */
    public static void saveDynamicObjects(String entityName, DynamicObject[] dynamicObjects) {
        // Same call as updateDynamicObjects; both names lead to one update of the whole array.
        new HRBaseServiceHelper(entityName).update(dynamicObjects);
    }

    /**
     * 保存一批记录
     */
    public static void updateDynamicObjects(String entityName, DynamicObject[] dynamicObjects) {
        new HRBaseServiceHelper(entityName).update(dynamicObjects);
    }

    /**
     * @return 是否存在满足条件的记录
     */
    public static boolean isExists(String entityName, QFilter[] filters) {
        // Reads the id of every matching record and answers true when there is at least one.
        return new HRBaseServiceHelper(entityName).query("id", filters).length > 0;
    }

    /**
     * @param orderBy 排序，如 "b_effectivedate asc"；为空时按入库顺序
     * @return 主键在给定集合中的记录
     */
    public static DynamicObject[] queryDynamicObjectByPks(String entityName, String selectFields, String orderBy, Object[] pks) {
        // Records are fetched unsorted and then sorted in memory.
        DynamicObject[] records = queryDynamicObjectByPks(entityName, selectFields, pks);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            // orderBy is split on whitespace: the first token is the field and the second the
            // direction. Further tokens are ignored, and any direction other than "desc" sorts
            // ascending.
            String[] parts = orderBy.trim().split("\\s+");
            java.util.Comparator<DynamicObject> order = java.util.Comparator.comparing(
                record -> (Comparable<Object>) record.get(parts[0]), java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder()));
            // Example: "b_effectivedate desc" sorts by b_effectivedate from latest to earliest.
            // Because the whole comparator is reversed, null dates then come last.
            java.util.Arrays.sort(records, parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? order.reversed() : order);
        }
        return records;
    }
}
