// Stand-in for the platform's entry collection: a list of rows of one row type, each carrying the fields its entry's schema lists.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType type;
    private final Object parent;

    public DynamicObjectCollection() {
        this(new DynamicObjectType("row"), null);
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent, Collection<DynamicObject> rows) {
        this(type, parent);
        addAll(rows);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    /** Adds the row, which then carries every field its entry's schema lists, null or empty as the field's type gives it. */
    @Override
    public boolean add(DynamicObject row) {
        row.setRowSeq(size() + 1, type);
        com.alibaba.fastjson.JSONArray fields = type.getForm() == null ? null : type.schema().getJSONArray("fields");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            row.putIfAbsent(fields.getString(i), host.Schema.convert(type, fields.getString(i), null));
        }
        return super.add(row);
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }

    public int getRowCount() {
        return size();
    }
}
