/*
 * Compares dates by local calendar day. startOfDay truncates a Date to local midnight, and
 * compareDay, getDiffDays and both day-count helpers work on those midnights. DataFormat.formatDay
 * relies on getDiffDays for its 今天 and 昨天 labels.
 */
package com.fentarex.niu.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类, 按本地时区的自然日计算
 */
public class DateUtils {

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    public static Date getNowDate() {
        return new Date();
    }

    /**
     * @return 两个时间是否在同一天
     */
    public static boolean isSameDay(Date date1, Date date2) {
        return compareDay(date1, date2) == 0;
    }

    /**
     * 按天比较
     *
     * @return date1所在日期早于date2所在日期时为负数, 同一天为0, 晚于为正数
     */
    public static int compareDay(Date date1, Date date2) {
        long day1 = startOfDay(date1);
        long day2 = startOfDay(date2);
        // Returns -1, 0 or 1 explicitly, so no long difference is narrowed to an int.
        return day1 < day2 ? -1 : (day1 == day2 ? 0 : 1);
    }

    /**
     * 相差天数, 比如今天到明天为1, 今天到昨天为-1
     */
    public static long getDiffDays(Date from, Date to) {
        // 四舍五入, 避开夏令时切换造成的一小时误差
        return Math.round((startOfDay(to) - startOfDay(from)) / (double) MILLIS_PER_DAY);
    }

    /**
     * 两个日期之间的天数, 含首尾两天, 比如同一天为1
     */
    public static int getDayCount(Date begin, Date end) {
        // The count includes both ends: a begin two days before end gives 2 + 1 = 3. An end
        // earlier than begin gives 0 or a negative count.
        return (int) getDiffDays(begin, end) + 1;
    }

    /**
     * 某年某月的天数
     *
     * @param month 1-12
     */
    public static int getDayCount(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // clear() resets every field, including the time of day, so only year, month and day 1 are
        // set. The month is shifted to Calendar's zero-based form, and a leap-year February gives
        // 29.
        cal.clear();
        cal.set(year, month - 1, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The time fields are reset in the default time zone, so the same instant can land on
     * different days under different zone settings.
     */
    private static long startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
