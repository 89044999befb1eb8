// Stand-in for the platform's data-entity string helper.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
