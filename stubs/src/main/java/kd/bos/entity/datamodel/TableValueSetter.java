// Stand-in for the platform's batch of entry-row values: field values by row index, for creating several rows at once.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private final List<String> fields = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(java.util.Arrays.asList(fields));
    }

    public void set(String field, Object value, int row) {
        while (rows.size() <= row) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(row).put(field, value);
    }

    /** Adds a field to the column list that addRow fills in order. */
    public void addField(String field) {
        fields.add(field);
    }

    /** Adds a row whose values go to the added fields in their order. */
    public void addRow(Object... values) {
        int row = rows.size();
        rows.add(new LinkedHashMap<>());
        for (int i = 0; i < values.length && i < fields.size(); i++) {
            set(fields.get(i), values[i], row);
        }
    }

    /** The values of each row, in row order. */
    public List<Map<String, Object>> rows() {
        return rows;
    }
}
