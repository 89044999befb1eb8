// Stand-in for the platform's entry grid: the rows selected in it and its cell-click listeners.
package kd.bos.form.control;

import java.util.Arrays;

import kd.bos.form.control.events.CellClickListener;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public void addCellClickListener(CellClickListener listener) {
        listen("cellClick", listener);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** Selects the rows (the focus row is where the cursor goes); reported as {@code selectrows=[...]}. */
    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
        if (view != null && focusRow >= 0) {
            // the focus row becomes the entry's current row (a sub-entry then shows that row's rows)
            view.getModel().setEntryCurrentRowIndex(key, focusRow);
        }
        record("selectrows", Arrays.toString(selectRows));
    }

    /** Selects one row (and makes it the entry's current row). */
    public void selectRows(int row) {
        selectRows(new int[]{row}, row);
    }

    /** The rows from start (inclusive) to end (exclusive) of the entry this grid shows. */
    public EntryData getEntryData(int entryIndex, int start, int end, int a, int b, int c, Boolean withSub) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = view.getModel().getEntryEntity(key);
        java.util.List<kd.bos.dataentity.entity.DynamicObject> page = new java.util.ArrayList<>();
        for (int i = Math.max(start, 0); i < Math.min(end, rows.size()); i++) {
            page.add(rows.get(i));
        }
        return new EntryData(page.toArray(new kd.bos.dataentity.entity.DynamicObject[0]));
    }

    /** All rows of the entry this grid shows. */
    /** Shows or hides controls inside one row (card); reported as {@code visible[<row>] <keys>=<visible>}. */
    public void setChildVisible(boolean visible, int row, String... keys) {
        record("visible[" + row + "] " + String.join(",", keys), visible);
    }

    public EntryData getEntryData() {
        return new EntryData(view.getModel().getEntryEntity(key).toArray(new kd.bos.dataentity.entity.DynamicObject[0]));
    }

    /** Takes over the listeners and the selection of a grid that stood under the same key with another type. */
    @Override
    public void takeOver(Control other) {
        super.takeOver(other);
        if (other instanceof EntryGrid) {
            selectRows = ((EntryGrid) other).selectRows;
        }
    }

    /** Drops the selection; reported as {@code selectrows=[]}. */
    public void clearEntryState() {
        selectRows = new int[0];
        record("selectrows", "[]");
    }

    /** Hides operation items of an operation column in one row; reported as {@code operate <column>[<row>] hide=[...]}. */
    /** Colours cells of the grid; reported as {@code cellStyle=[field[row] colour, ...]}. */
    public void setCellStyle(java.util.List<kd.bos.entity.report.CellStyle> styles) {
        record("cellStyle", styles);
    }

    public void hideOperateItems(String columnKey, int row, java.util.List<String> items) {
        record("operate " + columnKey + "[" + row + "] hide", items);
    }

    /** Shows operation items of an operation column in one row; reported as {@code operate <column>[<row>] show=[...]}. */
    public void showOperateItems(String columnKey, int row, java.util.List<String> items) {
        record("operate " + columnKey + "[" + row + "] show", items);
    }
}
