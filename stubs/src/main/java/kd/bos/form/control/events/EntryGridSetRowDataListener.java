// Stand-in for the platform's listener of entry-grid row data being set (no callback is called here).
package kd.bos.form.control.events;

public interface EntryGridSetRowDataListener {
}
