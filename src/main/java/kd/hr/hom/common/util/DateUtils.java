/*
 * Date helpers of the onboarding forms: the earliest date a date picker offers, recognised date
 * text (OCR) turned into a date, and moving a date by days.
 */
package kd.hr.hom.common.util;

import java.util.Calendar;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description: 日期工具类
 */
public final class DateUtils {

    /**
     * Matches each run of digits; any other character, such as 年, '.', '-' or a space, only
     * separates the numbers.
     */
    private static final Pattern NUMBERS = Pattern.compile("\\d+");

    private DateUtils() {
    }

    /**
     * @return 日期控件可选的最小日期 1900-01-01
     */
    public static Date getDateEditMinDate() {
        Calendar c = Calendar.getInstance();
        // Clearing drops the current time of day and milliseconds, so the result is exactly
        // midnight in the default time zone.
        c.clear();
        c.set(1900, Calendar.JANUARY, 1);
        return c.getTime();
    }

    /**
     * 识别出的日期文本转日期：年、月、日依次取文本中的数字（如 "2016年9月"、"2016.09.01"、"2016"），
     * 缺少的月、日取1
     *
     * @return 日期，文本为空或没有年份时为 null
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = NUMBERS.matcher(text);
        // Month and day default to 1; the year slot stays 0 until a number is found, and the year
        // check below rejects 0.
        int[] parts = {0, 1, 1};
        int i = 0;
        // Takes at most three numbers and ignores the rest: "2016.09.01 10:30" fills {2016, 9, 1}
        // and the 10 and 30 are never read.
        while (i < parts.length && m.find()) {
            // A run of digits too long for an int, say eleven digits, makes parseInt throw
            // NumberFormatException.
            parts[i++] = Integer.parseInt(m.group());
        }
        // A short year is refused rather than read literally: "16.09" gives null, not year 16.
        if (i == 0 || parts[0] < 1000) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months start at 0, hence the minus one; the lenient default calendar rolls
        // out-of-range parts over, so month 13 becomes January of the next year.
        c.set(parts[0], parts[1] - 1, parts[2]);
        return c.getTime();
    }

    /**
     * 两个时间之间的时长，按整天与余下的整小时显示，如 "2天3小时"；结束早于开始时带负号，如 "-1天2小时"
     *
     * @return 时长文本，任一时间为空时为空文本
     */
    public static String getDayAndHour(Date start, Date end) {
        if (start == null || end == null) {
            return "";
        }
        // Integer division drops part minutes: 50 hours 30 minutes is 3030 minutes, then 50 hours,
        // printed "2天2小时".
        long minutes = (end.getTime() - start.getTime()) / 60000L;
        String sign = minutes < 0 ? "-" : "";
        // Taking the absolute value keeps both parts positive after a single minus sign: minus 26
        // hours prints "-1天2小时".
        long hours = Math.abs(minutes) / 60L;
        return sign + hours / 24L + "天" + hours % 24L + "小时";
    }

    /**
     * @return 两个时间之间的整小时数（结束早于开始时为负），任一时间为空时为 Long.MAX_VALUE（视为无期限）
     */
    public static long getHour(Date start, Date end) {
        if (start == null || end == null) {
            return Long.MAX_VALUE;
        }
        // Division truncates toward zero: 90 minutes gives 1, and minus 90 minutes gives -1.
        return (end.getTime() - start.getTime()) / 3600000L;
    }

    /**
     * @return 日期加上天数（负数为减）
     */
    public static Date selDay(Date date, int days) {
        Calendar c = Calendar.getInstance();
        // A null date throws a NullPointerException here.
        c.setTime(date);
        // Adding to DATE carries across month and year ends, so 31 January plus one day is 1
        // February.
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * 转正日期：有试用期时为入职生效日期（b_effectivedate）加试用期时长（probationtime，单位见
     * perprobationtime：1 月、2 周、3 天），无试用期时即入职生效日期
     *
     * @return 转正日期，没有生效日期时为 null
     */
    public static Date setTransDate(DynamicObject bill) {
        return transDate(bill.getDate("b_effectivedate"), bill.getBoolean("isprobation"),
                bill.getInt("probationtime"), bill.getString("perprobationtime"));
    }

    /**
     * 导入行的转正日期，规则同 {@link #setTransDate(DynamicObject)}
     */
    public static Date setTransDate(JSONObject entry) {
        // Boolean.TRUE.equals treats a missing isprobation as false, and getIntValue gives 0 for a
        // missing probationtime, so in both cases the effective date comes back as it is.
        return transDate(entry.getDate("b_effectivedate"), Boolean.TRUE.equals(entry.getBoolean("isprobation")),
                entry.getIntValue("probationtime"), entry.getString("perprobationtime"));
    }

    private static Date transDate(Date effectDate, boolean probation, int length, String unit) {
        if (effectDate == null || !probation) {
            return effectDate;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(effectDate);
        // Adding months clamps to the month's last day: 31 January plus one month is the end of
        // February. A unit other than 1, 2 or 3 leaves the date unchanged even with probation on.
        if ("1".equals(unit)) {
            c.add(Calendar.MONTH, length);
        } else if ("2".equals(unit)) {
            // A week counts as seven days: a 2-week probation adds 14 days.
            c.add(Calendar.DATE, length * 7);
        } else if ("3".equals(unit)) {
            c.add(Calendar.DATE, length);
        }
        return c.getTime();
    }

    /**
     * 两个时间是否同一天
     */
    public static boolean isSameDay(Date first, Date second) {
        // Each call makes its own formatter, since a SimpleDateFormat holds mutable state and
        // cannot be shared across threads.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
        // Comparing yyyyMMdd text ignores the time of day and uses the default time zone; a null
        // argument throws.
        return day.format(first).equals(day.format(second));
    }
}
