// Stand-in for the platform's collection helper.
package kd.bos.orm.util;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    /** The elements of an array as a list (empty for null). */
    public static <T> java.util.List<T> arrayToList(T[] array) {
        return array == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(java.util.Arrays.asList(array));
    }
}
