// Stand-in for the platform's control style metadata: border, padding and margin.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {
    private Border border = new Border();
    private Padding padding = new Padding();
    private Margin margin = new Margin();

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("b", border.toMap());
        map.put("p", padding.toMap());
        map.put("m", margin.toMap());
        return map;
    }
}
