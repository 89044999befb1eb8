// Stand-in for the HR platform's entity service helper, over the host's in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The record with this primary key, or null. */
    public DynamicObject queryOriginalOne(String properties, Object pk) {
        return pk == null ? null : Store.find(entityName, pk);
    }

    /** The first record that passes the filters, or null. */
    public DynamicObject queryOriginalOne(String properties, QFilter[] filters) {
        return queryOne(properties, filters);
    }

    public DynamicObject queryOne(String properties, QFilter[] filters) {
        List<DynamicObject> found = Store.query(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public boolean isExists(QFilter filter) {
        return !Store.query(entityName, filter).isEmpty();
    }

    /** The records that pass the filters, as a collection. */
    public kd.bos.dataentity.entity.DynamicObjectCollection queryOriginalCollection(String properties, QFilter[] filters) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = new kd.bos.dataentity.entity.DynamicObjectCollection(
                new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(entityName), null);
        rows.addAll(Store.query(entityName, filters));
        return rows;
    }

    public DynamicObject[] query(QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String properties, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** The records that pass the filters, sorted by "field [asc|desc]" (missing values first when ascending). */
    public DynamicObject[] query(String properties, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] parts = orderBy.trim().split("\\s+");
            java.util.Comparator<DynamicObject> order = java.util.Comparator.comparing(r -> sortKey(r.get(parts[0])),
                    java.util.Comparator.nullsFirst(java.util.Comparator.<Comparable<Object>>naturalOrder()));
            rows.sort(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? order.reversed() : order);
        }
        return rows.toArray(new DynamicObject[0]);
    }

    @SuppressWarnings("unchecked")
    private static Comparable<Object> sortKey(Object v) {
        Object key = v instanceof Number ? new java.math.BigDecimal(v.toString())
                : v instanceof java.util.Date ? (Object) ((java.util.Date) v).getTime() : v == null ? null : v.toString();
        return (Comparable<Object>) key;
    }

    /** Stores the records under this helper's entity. */
    public Object[] update(DynamicObject[] records) {
        for (DynamicObject record : records) {
            Store.save(record);
        }
        return records;
    }

    /** The first record that passes the filter, or null. */
    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", new QFilter[]{filter});
    }

    /** A new, unsaved record of this helper's entity, with the fields its schema (host.Schema) declares. */
    public DynamicObject generateEmptyDynamicObject() {
        kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type =
                new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(entityName);
        com.alibaba.fastjson.JSONArray fields = host.Schema.of(entityName).getJSONArray("fields");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            type.addProperty(new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(fields.getString(i)));
        }
        return new DynamicObject(type);
    }

    public Object saveOne(DynamicObject record) {
        return Store.save(record);
    }

    /** Deletes the records of this helper's entity that pass the filters. */
    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject record : Store.query(entityName, filters)) {
            Store.delete(entityName, record.getPkValue());
        }
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne("", filters);
    }

    /** The records of this helper's entity that pass the filters, as stored. */
    public DynamicObject[] queryOriginalArray(String properties, QFilter[] filters) {
        return query(properties, filters);
    }

    /** The records of this helper's entity that pass the filters, with all their fields. */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    /** The record with this primary key, or null. */
    public DynamicObject loadOne(String properties, Object pk) {
        return pk == null ? null : Store.find(entityName, pk);
    }
}
