// Stand-in for the platform's container control (panels that hold other controls).
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
    /**
     * The controls directly inside this one, as the form's layout (the resource metadata/<form>.json) lists them
     * under its key; each is the form's control of the kind the layout gives ("type": "TabPageAp", "EmbedFormAp", ...).
     */
    public java.util.List<Control> getItems() {
        java.util.List<Control> children = new java.util.ArrayList<>();
        com.alibaba.fastjson.JSONObject me = layoutItem(view, key);
        com.alibaba.fastjson.JSONArray items = me == null ? null : me.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            children.add(child(view, items.getJSONObject(i)));
        }
        return children;
    }

    /** The layout entry of the control with this key in the view's form, or null. */
    public static com.alibaba.fastjson.JSONObject layoutItem(kd.bos.form.IFormView view, String key) {
        return host.Metadata.item(view.getFormId(), key);
    }

    /** The view's control for a layout entry, of the kind its "type" names (a panel without a known kind is a Container). */
    public static Control child(kd.bos.form.IFormView view, com.alibaba.fastjson.JSONObject item) {
        return ((kd.bos.mvc.form.FormView) view).control(item.getString("key"), host.Metadata.controlClass(item));
    }
}
