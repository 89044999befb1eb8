// Stand-in for the platform's after-F7 listener: hears the rows picked in a base-data picker.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent event);
}
