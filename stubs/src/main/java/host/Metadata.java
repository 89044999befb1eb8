// Part of the host stand-in: the form metadata the main code ships in src/main/resources/metadata/<form>.json: the layout
// ("items": {"key", "type", "name", "items"}), the plug-ins the form loads ("plugins"), a list form's columns ("columns"),
// and a bill form's list plug-ins ("listplugins") and common filter columns ("filtercolumns").
package host;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public final class Metadata {
    private static final Map<String, JSONObject> CACHE = new HashMap<>();
    /** Where the control classes that a layout "type" names live. */
    private static final String[] PACKAGES = {"kd.bos.form.container.", "kd.bos.form.control.", "kd.bos.form.control.embedform.",
        "kd.bos.form.field.", "kd.bos.form.cardentry."};

    private Metadata() {
    }

    /** The metadata of a form, or an empty one when the main code ships none. */
    public static JSONObject of(String form) {
        return CACHE.computeIfAbsent(String.valueOf(form), name -> {
            try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + name + ".json")) {
                return in == null ? new JSONObject() : JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The layout entry of the control with this key in the form, or null. */
    public static JSONObject item(String form, String key) {
        return find(of(form).getJSONArray("items"), key);
    }

    private static JSONObject find(JSONArray items, String key) {
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject found = key.equals(item.getString("key")) ? item : find(item.getJSONArray("items"), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The control class a layout entry's "type" names, with or without the "Ap" of its design element ("ButtonAp", "Label",
     * "CardEntryAp", "MulBasedataEdit", ...); a panel of no own class (a FlexPanelAp, an entry with items) is a Container.
     */
    public static Class<?> controlClass(JSONObject item) {
        String type = String.valueOf(item.getString("type")).replaceFirst("Ap$", "");
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + type);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return item.containsKey("items") || type.endsWith("Panel") ? Container.class : Control.class;
    }
}
