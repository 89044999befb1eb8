// Stand-in for the platform's tab page metadata: its position, parent and whether it can be clicked.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class TabPageAp extends ControlAp<Object> {
    private final java.util.List<ControlAp<?>> items = new java.util.ArrayList<>();

    /** The controls on the tab page. */
    public java.util.List<ControlAp<?>> getItems() {
        return items;
    }

    public void setIndex(int index) {
        props.put("index", index);
    }

    public void setClickable(boolean clickable) {
        props.put("clickable", clickable);
    }

    public void setParentId(String parentId) {
        props.put("parentId", parentId);
    }
}
