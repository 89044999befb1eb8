// Stand-in for the platform's map pick listener.
package kd.bos.ext.form.control.events;

public interface MapSelectListener {
    void select(MapSelectEvent evt);
}
