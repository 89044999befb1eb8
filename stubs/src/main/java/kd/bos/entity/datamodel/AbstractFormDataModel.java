// Stand-in for the platform's form data model: values live on one data entity and its entries; a change fires propertyChanged unless initialising.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import host.Report;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public abstract class AbstractFormDataModel implements IDataModel {
    private DynamicObject dataEntity;
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initDepth;
    private boolean dataChanged;

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** The entry whose rows carry the field, or null for a header field. */
    private String entryOf(String key) {
        for (Map.Entry<String, Object> e : dataEntity.values().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                    if (row.containsProperty(key)) {
                        return e.getKey();
                    }
                }
            }
        }
        // a field no row holds yet: the entry the form's schema lists it under
        com.alibaba.fastjson.JSONObject entries = host.Schema.of(dataEntity.getDataEntityType().getName()).getJSONObject("entries");
        for (String entry : entries == null ? java.util.Collections.<String>emptySet() : entries.keySet()) {
            com.alibaba.fastjson.JSONArray fields = entries.getJSONObject(entry).getJSONArray("fields");
            if (fields != null && fields.stream().anyMatch(field -> key.equalsIgnoreCase(String.valueOf(field)))) {
                return entry;
            }
        }
        return null;
    }

    private DynamicObject holder(String key, int row) {
        String entry = entryOf(key);
        if (entry == null && row >= 0 && !dataEntity.containsProperty(key)) {
            entry = currentRows.keySet().stream().findFirst().orElse(null);
        }
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = row >= 0 ? row : getEntryCurrentRowIndex(entry);
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject holder = holder(key, row);
        return holder == null ? null : holder.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject holder = holder(key, row);
        if (holder == null) {
            throw new IndexOutOfBoundsException("no row " + row + " for field " + key);
        }
        value = host.Schema.convert(holder.getDataEntityType(), key, value);
        Object old = holder.get(key);
        if (old == null && value instanceof DynamicObjectCollection) {
            // a multi-value field never holds null: before its first value it is an empty collection
            old = new DynamicObjectCollection(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(key), holder);
        }
        holder.set(key, value);
        Report.line("value " + key + (row >= 0 ? "[" + row + "]" : "") + " = " + Report.show(value));
        if (Objects.equals(Report.show(old), Report.show(value))) {
            return;
        }
        dataChanged = true;
        if (initDepth == 0) {
            PropertyChangedArgs args = new PropertyChangedArgs(getProperty(key),
                    new ChangeData[]{new ChangeData(holder, Math.max(row, 0), localeRows(key, old, old, value),
                            localeRows(key, value, old, value))});
            for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
                listener.propertyChanged(args);
            }
        }
    }

    @Override
    public void initValue(String key, Object value) {
        boolean changed = dataChanged;
        beginInit();
        try {
            setValue(key, value);
        } finally {
            endInit();
            dataChanged = changed;
        }
    }

    /** Sets a base-data field to the record with this id (a reference that carries the id). */
    @Override
    public void setItemValueByID(String key, Object id) {
        DynamicObject ref = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(key));
        ref.set("id", id);
        setValue(key, ref);
    }

    /** Sets a base-data field of an entry row to the record with this id (null clears it), loaded when the row's schema types the field. */
    @Override
    public void setItemValueByID(String key, Object id, int row) {
        DynamicObject holder = holder(key, row);
        Object typed = holder == null || id == null ? null : host.Schema.convert(holder.getDataEntityType(), key, id);
        DynamicObject ref = typed instanceof DynamicObject ? (DynamicObject) typed : null;
        if (ref == null && id != null && !Objects.equals(DynamicObject.toLong(id), 0L)) {
            ref = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(key));
            ref.set("id", id);
        }
        setValue(key, ref, row);
    }

    /** Sets a base-data field of the given entry row (found among the entries by identity). */
    @Override
    public void setItemValueByID(IDataEntityProperty property, DynamicObject row, Object id) {
        for (Object value : dataEntity.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i) == row) {
                        setItemValueByID(property.getName(), id, i);
                        return;
                    }
                }
            }
        }
        setItemValueByID(property.getName(), id);
    }

    /**
     * The rows of an entry. A sub-entry (one the form's schema gives a "parent" entry) holds the rows under the parent's
     * current row; with no such row it is empty.
     */
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        com.alibaba.fastjson.JSONObject entries = host.Schema.of(dataEntity.getDataEntityType().getName()).getJSONObject("entries");
        String parent = entries == null || entries.getJSONObject(entryKey) == null ? null
                : entries.getJSONObject(entryKey).getString("parent");
        if (parent == null) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObjectCollection parentRows = getEntryEntity(parent);
        int index = getEntryCurrentRowIndex(parent);
        return index >= 0 && index < parentRows.size() ? parentRows.get(index).getDynamicObjectCollection(entryKey)
                : new DynamicObjectCollection(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(entryKey), null);
    }

    /** Sets a field of a sub-entry row under the given row of its parent entry. */
    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        com.alibaba.fastjson.JSONObject entries = host.Schema.of(dataEntity.getDataEntityType().getName()).getJSONObject("entries");
        String entry = entryOf(key);
        String parent = entry == null || entries == null || entries.getJSONObject(entry) == null ? null
                : entries.getJSONObject(entry).getString("parent");
        if (parent != null) {
            setEntryCurrentRowIndex(parent, parentRow);
        }
        setValue(key, value, row);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObject created = getEntryEntity(entryKey).addNew();
        // a sub-entry the schema marks "defaultrow" starts with one blank row under each new parent row
        com.alibaba.fastjson.JSONObject schemaEntries = host.Schema.of(dataEntity.getDataEntityType().getName()).getJSONObject("entries");
        defaults(created);
        for (String sub : schemaEntries == null ? java.util.Collections.<String>emptySet() : schemaEntries.keySet()) {
            if (entryKey.equals(schemaEntries.getJSONObject(sub).getString("parent"))
                    && schemaEntries.getJSONObject(sub).getBooleanValue("defaultrow")) {
                defaults(created.getDynamicObjectCollection(sub).addNew());
            }
        }
        int row = getEntryRowCount(entryKey) - 1;
        currentRows.put(entryKey, row);
        Report.line("row " + entryKey + " + " + row);
        if (initDepth == 0) {
            kd.bos.entity.datamodel.events.AfterAddRowEventArgs args = new kd.bos.entity.datamodel.events.AfterAddRowEventArgs(
                    entryKey, new RowDataEntity[]{new RowDataEntity(row, getEntryEntity(entryKey).get(row))});
            for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
                listener.afterAddRow(args);
            }
        }
        return row;
    }

    /** A new entry row starts with the default values the form's schema gives the entry's fields ("defaults"). */
    private static void defaults(DynamicObject row) {
        com.alibaba.fastjson.JSONObject values = row.getDynamicObjectType().schema().getJSONObject("defaults");
        if (values != null) {
            values.forEach(row::set);
        }
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs before = new kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs(
                new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(entryKey), new int[]{row});
        for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
            listener.beforeDeleteRow(before);
        }
        getEntryEntity(entryKey).remove(row);
        Report.line("row " + entryKey + " - " + row);
        kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs args = new kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs(
                new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(entryKey), new int[]{row});
        for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
            listener.afterDeleteRow(args);
        }
    }

    /** Creates one entry row per row of the setter, each with its values (set as by setValue). */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        int[] rows = new int[values.rows().size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = createNewEntryRow(entryKey);
            for (Map.Entry<String, Object> value : values.rows().get(i).entrySet()) {
                setValue(value.getKey(), value.getValue(), rows[i]);
            }
        }
        return rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        Report.line("row " + entryKey + " cleared");
    }

    @Override
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDataEntityType() {
        return dataEntity.getDataEntityType();
    }

    /** Deletes the rows, the last first so the indexes stay valid. */
    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entryKey, sorted[i]);
        }
    }

    /** Moves the rows, in their order, to the top; reported as {@code row <entry> order [...]} (the old indexes). */
    @Override
    public void setEntryRowTop(String entryKey, int[] rows) {
        reorder(entryKey, rows, true);
    }

    /** Moves the rows, in their order, to the bottom. */
    @Override
    public void setEntryRowBottom(String entryKey, int[] rows) {
        reorder(entryKey, rows, false);
    }

    /** Moves each row up by one, unless it is first or the row above is moved too. */
    @Override
    public void moveEntryRowsUp(String entryKey, int[] rows) {
        List<Integer> order = order(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int row : sorted) {
            if (row > 0 && java.util.Arrays.binarySearch(sorted, row - 1) < 0) {
                java.util.Collections.swap(order, row, row - 1);
            }
        }
        apply(entryKey, order);
    }

    /** Moves each row down by one, unless it is last or the row below is moved too. */
    @Override
    public void moveEntryRowsDown(String entryKey, int[] rows) {
        List<Integer> order = order(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            int row = sorted[i];
            if (row < order.size() - 1 && java.util.Arrays.binarySearch(sorted, row + 1) < 0) {
                java.util.Collections.swap(order, row, row + 1);
            }
        }
        apply(entryKey, order);
    }

    private List<Integer> order(String entryKey) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < getEntryRowCount(entryKey); i++) {
            order.add(i);
        }
        return order;
    }

    private void reorder(String entryKey, int[] rows, boolean top) {
        List<Integer> moved = new ArrayList<>();
        for (int row : rows) {
            moved.add(row);
        }
        List<Integer> order = order(entryKey);
        order.removeAll(moved);
        order.addAll(top ? 0 : order.size(), moved);
        apply(entryKey, order);
    }

    private void apply(String entryKey, List<Integer> order) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        List<DynamicObject> old = new ArrayList<>(rows);
        rows.clear();
        for (int index : order) {
            rows.add(old.get(index));
        }
        Report.line("row " + entryKey + " order " + order);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, getEntryRowCount(entryKey) > 0 ? 0 : -1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return dataEntity.getDataEntityType().getProperty(key);
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    /**
     * This stub's empty body caches nothing, whereas the platform's model writes its data to the
     * page cache here.
     */
    @Override
    public void updateCache() {
    }

    @Override
    public void clearNoDataRow() {
        for (Object value : dataEntity.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).removeIf(row -> row.values().values().stream()
                        .allMatch(v -> v == null || "".equals(v)));
            }
        }
    }

    /**
     * A value of a multi-language field (either side an ILocaleString) as a change hands it on the platform: one row per
     * language (localeid), the text under the field's key; other values as they are.
     */
    private static Object localeRows(String key, Object v, Object old, Object value) {
        if (!(old instanceof kd.bos.dataentity.entity.ILocaleString) && !(value instanceof kd.bos.dataentity.entity.ILocaleString)) {
            return v;
        }
        kd.bos.dataentity.entity.LocaleDynamicObjectCollection rows = new kd.bos.dataentity.entity.LocaleDynamicObjectCollection();
        if (v instanceof Map) {
            ((Map<?, ?>) v).forEach((lang, text) -> {
                DynamicObject row = rows.addNew();
                row.set("localeid", String.valueOf(lang));
                row.set(key, text);
            });
        } else if (v != null) {
            DynamicObject row = rows.addNew();
            row.set("localeid", kd.bos.context.RequestContext.get().getLang().name());
            row.set(key, v.toString());
        }
        return rows;
    }
}
