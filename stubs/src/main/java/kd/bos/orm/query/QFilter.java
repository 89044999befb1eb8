// Stand-in for the platform's query filter: a condition chain evaluated in memory over property paths of a record.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Evaluates filters in memory against a record, matching a property path against each row of an
 * entry along it, unlike the platform's QFilter, which the ORM turns into conditions of a database
 * query, so results here follow these Java comparisons rather than the database's.
 */
public class QFilter implements Serializable {
    private static final Pattern EXPR = Pattern.compile(
            "^\\s*([\\w.]+)\\s*(=|!=|<>|>=|<=|>|<|not in|in|like|ftlike|is not null|is null)\\s*(.*?)\\s*$",
            Pattern.CASE_INSENSITIVE);
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    /** A filter written as text, such as "1!=1" or "name = ?" with its parameters. */
    public static QFilter of(String expression, Object... params) {
        Matcher m = EXPR.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported filter expression: " + expression);
        }
        String raw = m.group(3);
        Object value = raw;
        if ("?".equals(raw)) {
            value = params.length > 0 ? params[0] : null;
        } else if (raw.startsWith("'") && raw.endsWith("'") && raw.length() > 1) {
            value = raw.substring(1, raw.length() - 1);
        }
        return new QFilter(m.group(1), "<>".equals(m.group(2)) ? "!=" : m.group(2), value);
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"and", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"or", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        copy.nests.addAll(nests);
        return copy;
    }

    /** Whether the record passes this condition and the ones joined to it, taken from left to right. */
    public boolean test(DynamicObject record) {
        boolean result = testOwn(record);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(record);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    /** This filter alone, as the filter array the query helpers take. */
    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public static boolean testAll(DynamicObject record, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testOwn(DynamicObject record) {
        List<Object> actuals = property.matches("-?\\d+(\\.\\d+)?")
                ? Collections.singletonList(property) : values(record, property);
        if (actuals.isEmpty()) {
            actuals = Collections.singletonList(null);
        }
        for (Object actual : actuals) {
            if (matches(actual)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return list(value).stream().anyMatch(v -> same(actual, v));
            case "not in":
                return list(value).stream().noneMatch(v -> same(actual, v));
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            case "like":
                return actual != null && actual.toString().matches(
                        value.toString().replace(".", "\\.").replace("%", ".*").replace("_", "."));
            case "ftlike":
                return actual != null && actual.toString().contains(value.toString());
            case "is null":
                return actual == null || "".equals(actual.toString().trim());
            case "is not null":
                return actual != null && !"".equals(actual.toString().trim());
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    /** The values at a property path; rows of an entry along the path each give one. */
    public static List<Object> values(DynamicObject record, String path) {
        List<Object> out = new ArrayList<>();
        if (record.containsProperty(path)) {
            out.add(plain(record.get(path)));
            return out;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object v = record.get(head);
        if (dot < 0) {
            out.add(plain(v));
        } else if (v instanceof DynamicObject) {
            out.addAll(values((DynamicObject) v, path.substring(dot + 1)));
        } else if (v instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) v) {
                out.addAll(values(row, path.substring(dot + 1)));
            }
        } else if (v != null && "id".equals(path.substring(dot + 1))) {
            out.add(v);
        }
        return out;
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static List<?> list(Object v) {
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        if (v instanceof Object[]) {
            return Arrays.asList((Object[]) v);
        }
        if (v instanceof long[]) {
            List<Object> out = new ArrayList<>();
            for (long l : (long[]) v) {
                out.add(l);
            }
            return out;
        }
        return Collections.singletonList(v);
    }

    private static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null && (b == null || "".equals(b.toString()));
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb) == 0;
        }
        if (a instanceof Date || b instanceof Date) {
            return compare(a, b) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    private static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            return DynamicObject.toDate(a).compareTo(DynamicObject.toDate(b));
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) v);
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp);
        if (!cp.startsWith("is")) {
            sb.append(' ').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.toString();
    }
}
