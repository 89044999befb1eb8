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

    /** Drops the selection; reported as {@code selectrows=[]}. */
    public void clearEntryState() {
        selectRows = new int[0];
        record("selectrows", "[]");
    }

    /** Hides operation items of an operation column in one row; reported as {@code operate <column>[<row>] hide=[...]}. */
    public void hideOperateItems(String columnKey, int row, java.util.List<String> items) {
        record("operate " + columnKey + "[" + row + "] hide", items);
    }

    /** Shows operation items of an operation column in one row; reported as {@code operate <column>[<row>] show=[...]}. */
    public void showOperateItems(String columnKey, int row, java.util.List<String> items) {
        record("operate " + columnKey + "[" + row + "] show", items);
    }
}
