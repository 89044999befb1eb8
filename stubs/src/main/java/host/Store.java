// Part of the host stand-in: the one in-memory store, entity name -> records, behind every query, load, save and delete helper.
package host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final Set<String> CHANGED = new LinkedHashSet<>();
    private static long nextId = 1_000_001L;
    /** The attachment panels that show each record of a form (by identity): a save of the record stores their uploads. */
    private static final Map<DynamicObject, Set<kd.bos.form.control.AttachmentPanel>> PANELS = new java.util.IdentityHashMap<>();

    private Store() {
    }

    public static void reset() {
        TABLES.clear();
        CHANGED.clear();
        PANELS.clear();
        nextId = 1_000_001L;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(Schema.table(entity), k -> new LinkedHashMap<>());
    }

    public static Object key(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id instanceof Number || id instanceof String && ((String) id).matches("-?\\d+")) {
            return new BigDecimal(id.toString()).longValue();
        }
        return id;
    }

    /** A copy of every table, for a transaction to put back with {@link #restore}. */
    public static Object snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new LinkedHashMap<>();
        TABLES.forEach((entity, rows) -> {
            Map<Object, DynamicObject> table = new LinkedHashMap<>();
            rows.forEach((id, record) -> table.put(id, copy(record)));
            copy.put(entity, table);
        });
        return copy;
    }

    /** Puts back the tables a {@link #snapshot} took. */
    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        TABLES.clear();
        TABLES.putAll((Map<String, Map<Object, DynamicObject>>) snapshot);
    }

    public static long genId() {
        return nextId++;
    }

    /** Puts a record as the scenario gives it, without reporting it. */
    public static void seed(DynamicObject record) {
        if (isNew(record.getPkValue())) {
            record.set("id", genId());
        }
        record.getDataEntityState().setFromDatabase(true);
        table(record.getDataEntityType().getName()).put(key(record.getPkValue()), copy(record, Schema.table(record.getDataEntityType().getName())));
    }

    private static boolean isNew(Object id) {
        return id == null || "".equals(id) || Objects.equals(key(id), 0L);
    }

    public static boolean exists(String entity, Object id) {
        return table(entity).containsKey(key(id));
    }

    /** Copies of the records of an entity that pass every filter, in the order they were stored. */
    public static List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            if (QFilter.testAll(record, filters)) {
                out.add(copy(record, entity));
            }
        }
        return out;
    }

    public static DynamicObject find(String entity, Object id) {
        DynamicObject record = table(entity).get(key(id));
        return record == null ? null : copy(record, entity);
    }

    /** Stores the record under its entity, giving it an id when it has none, and reports the fields that changed. */
    public static DynamicObject save(DynamicObject record) {
        // the forms over one table (schema "table") save into it, reported under the table's name
        String entity = Schema.table(record.getDataEntityType().getName());
        if (isNew(record.getPkValue())) {
            record.set("id", genId());
        }
        Object id = key(record.getPkValue());
        DynamicObject old = table(entity).get(id);
        Map<String, Object> changed = new LinkedHashMap<>();
        diff("", record, old, changed);
        DynamicObject stored = copy(record, entity);
        if (old != null) {
            // a record that carries only some fields (a partial object) updates those fields only
            old.values().forEach((k, v) -> {
                if (!stored.containsProperty(k)) {
                    stored.set(k, v);
                }
            });
        }
        table(entity).put(id, stored);
        record.getDataEntityState().setFromDatabase(true);
        CHANGED.add(entity + "#" + id);
        Report.line("store save " + entity + " " + id + " " + Report.show(changed));
        new ArrayList<>(PANELS.getOrDefault(record, new LinkedHashSet<>())).forEach(panel -> panel.saved(record));
        return record;
    }

    /** Ties an attachment panel to the record its form shows. */
    public static void showsAttachments(DynamicObject record, kd.bos.form.control.AttachmentPanel panel) {
        PANELS.computeIfAbsent(record, k -> new LinkedHashSet<>()).add(panel);
    }

    /** The fields of a record that differ from its stored state; a changed field of the same referenced record as "ref.field". */
    private static void diff(String prefix, DynamicObject record, DynamicObject old, Map<String, Object> changed) {
        record.values().forEach((k, v) -> {
            Object was = old == null ? null : old.get(k);
            if (v instanceof DynamicObject && was instanceof DynamicObject && ((DynamicObject) v).getPkValue() != null
                    && Report.show(v).equals(Report.show(was))) {
                diff(prefix + k + ".", (DynamicObject) v, (DynamicObject) was, changed);
            } else if (old == null || !Report.show(v).equals(Report.show(was))) {
                changed.put(prefix + k, v);
            }
        });
    }

    public static boolean delete(String form, Object id) {
        String entity = Schema.table(form);
        boolean found = table(entity).remove(key(id)) != null;
        if (found) {
            CHANGED.add(entity + "#" + key(id));
            Report.line("store delete " + entity + " " + key(id));
        }
        return found;
    }

    /** The records saved or deleted during the run, as they stand now. */
    public static List<String> changedRecords() {
        List<String> out = new ArrayList<>();
        for (String ref : CHANGED) {
            String entity = ref.substring(0, ref.indexOf('#'));
            Object id = key(ref.substring(ref.indexOf('#') + 1));
            DynamicObject record = table(entity).get(id);
            out.add(entity + " " + id + (record == null ? " deleted" : " " + Report.show(record.values())));
        }
        return out;
    }

    public static DynamicObject copy(DynamicObject record) {
        return copy(record, record.getDataEntityType().getName());
    }

    /** A copy of a record as a record of the given entity (a form over the record's table). */
    private static DynamicObject copy(DynamicObject record, String entity) {
        return copy(record, new DynamicObjectType(entity));
    }

    /** A copy of a record as a record of the given type; the rows of its entries as rows of the copy's entries. */
    private static DynamicObject copy(DynamicObject record, DynamicObjectType type) {
        DynamicObject copy = new DynamicObject(type);
        record.values().forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(k);
                if (v instanceof kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection) {
                    // a multi-select base-data value stays one
                    rows = new kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection(
                            ((DynamicObjectCollection) v).getDynamicObjectType(), copy);
                    copy.set(k, rows);
                }
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(rows instanceof kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection ? copy(row)
                            : copy(row, rows.getDynamicObjectType()));
                }
            } else {
                copy.set(k, v instanceof DynamicObject ? copy((DynamicObject) v) : v);
            }
        });
        copy.getDataEntityState().setFromDatabase(record.getDataEntityState().getFromDatabase());
        return copy;
    }
}
