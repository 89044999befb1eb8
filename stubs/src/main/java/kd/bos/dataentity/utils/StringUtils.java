// Stand-in for the platform's data-entity string helper.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Whether the value, as text, holds something other than white space. */
    public static boolean isNotBlank(Object value) {
        return value != null && !value.toString().trim().isEmpty();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
