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

    /** Whether the day of first comes after the day of second. */
    public static boolean dayAfter(Date first, Date second) {
        return day(first).compareTo(day(second)) > 0;
    }
}
