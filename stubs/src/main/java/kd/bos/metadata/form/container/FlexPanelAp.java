// Stand-in for the platform's flex panel metadata: layout properties and child control metadata.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<Object> {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setProperty(String name, Object value) {
        props.put(name, value);
    }

    public void setDirection(String v) {
        props.put("direction", v);
    }

    public void setJustifyContent(String v) {
        props.put("jc", v);
    }

    public void setAlignItems(String v) {
        props.put("ai", v);
    }

    public void setWrap(boolean v) {
        props.put("wrap", v);
    }

    public void setGrow(int v) {
        props.put("grow", v);
    }

    public void setShrink(int v) {
        props.put("shrink", v);
    }

    public void setAlignContent(String v) {
        props.put("ac", v);
    }

    public void setWidth(kd.bos.dataentity.entity.LocaleString v) {
        props.put("w", v == null ? null : v.getLocaleValue());
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        if (!items.isEmpty()) {
            control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        }
        return control;
    }
}
