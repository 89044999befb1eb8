// Part of the host stand-in: the lines that tell what the plug-ins asked of the host during one run.
package host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;

public final class Report {
    private static final List<String> LINES = new ArrayList<>();
    private static boolean muted;

    private Report() {
    }

    public static void reset() {
        LINES.clear();
        muted = false;
    }

    /** Adds a line; a line break inside it is printed as {@code \n}, so that each line stays one report line. */
    public static void line(String text) {
        if (!muted) {
            LINES.add(text.replace("\n", "\\n"));
        }
    }

    /** While muted, lines are dropped: the runner builds event arguments through their setters without reporting them. */
    public static void mute(boolean on) {
        muted = on;
    }

    public static String text() {
        return String.join("\n", LINES) + "\n";
    }

    /** A short, stable rendering of a value: references by id, dates by day, collections and maps by element. */
    public static String show(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) v;
            return obj.getPkValue() != null ? String.valueOf(obj.getPkValue()) : show(obj.values());
        }
        if (v instanceof Date) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String s = full.format((Date) v);
            return s.endsWith("00:00:00") ? day.format((Date) v) : s;
        }
        if (v instanceof Map) {
            StringJoiner j = new StringJoiner(", ", "{", "}");
            ((Map<?, ?>) v).forEach((k, val) -> j.add(k + "=" + show(val)));
            return j.toString();
        }
        if (v instanceof Collection) {
            StringJoiner j = new StringJoiner(", ", "[", "]");
            ((Collection<?>) v).forEach(val -> j.add(show(val)));
            return j.toString();
        }
        if (v instanceof Object[]) {
            StringJoiner j = new StringJoiner(", ", "[", "]");
            for (Object val : (Object[]) v) {
                j.add(show(val));
            }
            return j.toString();
        }
        try {
            if (v != null && v.getClass().getMethod("toString").getDeclaringClass() == Object.class) {
                // a plain bean without its own text (a plug-in's parameter object): its properties as JSON
                return com.alibaba.fastjson.JSON.toJSONString(v);
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        return String.valueOf(v).replace("\n", "\\n");
    }
}
