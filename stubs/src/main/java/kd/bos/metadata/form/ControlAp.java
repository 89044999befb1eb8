// Stand-in for the platform's control metadata: key, name, style and the properties it sends to the client.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp<T> {
    private String key;
    private String id;
    private LocaleString name;
    private Style style;
    protected final Map<String, Object> props = new LinkedHashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        if (name != null) {
            control.put("name", name.getLocaleValue());
        }
        control.putAll(props);
        if (style != null) {
            control.put("s", style.toMap());
        }
        return control;
    }
}
