// Stand-in for the HR platform's string helper.
package kd.hr.hbp.common.util;

public class HRStringUtils {
    /** Whether the text is null, empty or only white space. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The text without leading and trailing white space; null stays null. */
    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
