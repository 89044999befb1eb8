// Stand-in for the platform's card entry: an entry shown as cards, with the entry grid's selection and listeners.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    /** The entry the cards show (the control's key). */
    public String getEntryKey() {
        return key;
    }

    /** Selects one card (row); reported as {@code selectrows=[<row>]}. */
    public void selectCard(int row) {
        selectRows(new int[]{row}, row);
    }
}
