// Stand-in for the platform's tab-select listener.
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent event);
}
