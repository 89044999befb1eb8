// Stand-in for the HR platform's date-time formatter: formats a date field's value for display (date and minutes).
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRInteDateTimeUtil {
    public static String formatDate(String entityNumber, String field, Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
}
