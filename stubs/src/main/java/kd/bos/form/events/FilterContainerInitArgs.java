// Stand-in for the platform's event when a list's filter panel is built.
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerInitArgs extends EventObject {
    public FilterContainerInitArgs(Object source) {
        super(source);
    }
}
