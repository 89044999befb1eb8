// Stand-in for the platform's sub-entry grid: an entry grid whose rows belong to the selected row of its parent entry.
package kd.bos.form.control;

public class SubEntryGrid extends EntryGrid {
}
