// Stand-in for the HR platform's date helper: day-level comparisons that ignore the time of day.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRDateTimeUtils {
    private static String day(Date date) {
        return new SimpleDateFormat("yyyyMMdd").format(date);
    }

    /** Whether the day of first comes before the day of second. */
    public static boolean dayBefore(Date first, Date second) {
        return day(first).compareTo(day(second)) < 0;
    }

    /** Whether both dates fall on the same day (false when either is missing). */
    public static boolean dayEquals(Date first, Date second) {
        return first != null && second != null && day(first).equals(day(second));
    }

    /** The date at the start of its day, or null. */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The date written in the pattern, or null. */
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The platform's latest date, 2999-12-31. */
    public static Date getSysMaxDate() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(2999, java.util.Calendar.DECEMBER, 31);
        return c.getTime();
    }

    /** The date moved by a number of days (back when negative). */
    public static Date addDay(Date date, long days) {
        return new Date(date.getTime() + days * 24L * 60 * 60 * 1000);
    }

    /** Whether the day of first comes after the day of second. */
    public static boolean dayAfter(Date first, Date second) {
        return day(first).compareTo(day(second)) > 0;
    }

    /** Parses text with the pattern (strictly); a text that does not fit throws ParseException. */
    public static Date parseDate(String text, String pattern) throws java.text.ParseException {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }

    /** A date written yyyy-MM-dd, optionally with HH:mm:ss. */
    public static Date parseDate(String text) throws java.text.ParseException {
        return new java.text.SimpleDateFormat(text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text.trim());
    }
}
