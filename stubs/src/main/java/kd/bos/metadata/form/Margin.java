// Stand-in for the platform's control margin metadata: one text per side.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Margin {
    private final Map<String, String> sides = new LinkedHashMap<>();

    public void setTop(String v) {
        sides.put("t", v);
    }

    public void setRight(String v) {
        sides.put("r", v);
    }

    public void setBottom(String v) {
        sides.put("b", v);
    }

    public void setLeft(String v) {
        sides.put("l", v);
    }

    public Map<String, String> toMap() {
        return sides;
    }
}
