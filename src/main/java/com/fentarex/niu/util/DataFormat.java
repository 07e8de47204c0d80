/*
 * Converts between Date, strings and server timestamps, and builds relative-time labels for the
 * UI. Server timestamps arrive in seconds and are multiplied by 1000 before becoming a Date.
 * formatDay gets its day difference from DateUtils.getDiffDays. formatLastTime and
 * formatLastLostModeTime share formatDuration for their minute, hour and day units. Every helper
 * creates its formatter per call, in the default locale and time zone.
 */
package com.fentarex.niu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化工具类。服务器时间以秒为单位。
 */
public class DataFormat {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * @return <code>null</code> for a <code>null</code> date (the trip maps show their date before a day is chosen)
     */
    public static String dateToString(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date stringToDate(String str, String pattern) throws ParseException {
        // The formatter is lenient by default, so an out-of-range field such as month 13 rolls
        // over instead of failing.
        return new SimpleDateFormat(pattern).parse(str);
    }

    /**
     * 解析"yyyy-MM-dd HH:mm:ss"格式的时间
     *
     * @return 格式不对时返回<code>null</code>
     */
    public static Date getDate(String str) {
        try {
            return stringToDate(str, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            Logger.error("DataFormat", "时间格式错误：" + str);
            return null;
        }
    }

    /**
     * @return 年月数字, 比如2018年3月为201803, 可直接比较先后
     */
    public static int getYearMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH is zero-based, hence the +1: March 2018 gives 2018 × 100 + 2 + 1 =
        // 201803.
        return cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.MONTH) + 1;
    }

    /**
     * 秒转换为时间
     */
    public static Date toDate(Integer seconds) {
        if (seconds == null) {
            return null;
        }
        // Multiplying by 1000L widens the product to long, so large second counts do not overflow
        // int.
        return new Date(seconds * 1000L);
    }

    /**
     * 秒转换为毫秒
     */
    public static Long timeToMillis(Integer seconds) {
        if (seconds == null) {
            return null;
        }
        return seconds * 1000L;
    }

    /**
     * 转换为毫秒: 秒数(小于10000000000)乘以1000, 已是毫秒的原样返回
     */
    public static Long timeToMillis(Long time) {
        if (time == null) {
            return null;
        }
        // Values below 10^10 are treated as seconds: 1500000000 becomes 1500000000000, while
        // 1500000000000 is returned unchanged.
        return time < 10000000000L ? time * 1000L : time;
    }

    /**
     * 日期分组标题: 今天、昨天, 其它显示"yyyy-MM-dd"
     */
    public static String formatDay(Date now, Date date) {
        if (date == null) {
            return null;
        }
        // getDiffDays(date, now) is 1 when date falls on the day before now. Future days and days
        // older than yesterday fall through to the plain date.
        long diff = DateUtils.getDiffDays(date, now);
        if (diff == 0) {
            return "今天";
        }
        if (diff == 1) {
            return "昨天";
        }
        return dateToString(date, "yyyy-MM-dd");
    }

    /**
     * 距今多久, 比如"刚刚"、"5分钟前"、"3小时前"、"2天前"
     */
    public static String formatLastTime(Date now, Date time) {
        // Integer division truncates, so 119 seconds gives "1分钟前". A time after now gives a
        // negative count and "刚刚".
        long seconds = (now.getTime() - time.getTime()) / 1000;
        if (seconds < 60) {
            return "刚刚";
        }
        return formatDuration(seconds) + "前";
    }

    /**
     * 丢失模式下距最后位置的时长, 比如"30秒"、"5分钟"、"3小时"、"2天"
     */
    public static CharSequence formatLastLostModeTime(Date now, Date time) {
        long seconds = (now.getTime() - time.getTime()) / 1000;
        if (seconds < 60) {
            // The clamp shows "0秒" when time is slightly after now.
            return Math.max(seconds, 0) + "秒";
        }
        return formatDuration(seconds);
    }

    /**
     * Truncates to the largest whole unit: 3725 seconds is at least an hour and gives 3725 / 3600
     * = "1小时", and 90000 seconds gives "1天".
     */
    private static String formatDuration(long seconds) {
        if (seconds < 60 * 60) {
            return (seconds / 60) + "分钟";
        }
        if (seconds < 24 * 60 * 60) {
            return (seconds / (60 * 60)) + "小时";
        }
        return (seconds / (24 * 60 * 60)) + "天";
    }

    /**
     * @return 星期几, 比如"星期一"
     */
    public static String getWeekOfDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK counts from SUNDAY = 1, so subtracting 1 indexes the array that begins with
        // 星期日.
        return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 秒数转换为"HH:mm:ss", 比如3725为"01:02:05"
     */
    public static String secToTime(int seconds) {
        // Hours do not wrap at 24, so 90000 seconds gives "25:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 秒时间戳转换为"HH:mm"
     */
    public static String stampToDate(String seconds) {
        // Long.parseLong throws NumberFormatException on null or non-numeric text, and none of the
        // stamp helpers catch it.
        return formatStamp(Long.parseLong(seconds) * 1000L, "HH:mm");
    }

    /**
     * 毫秒时间戳转换为"MM月dd日"
     */
    public static String stampToDate1(String millis) {
        // This helper and stampToDate2 take milliseconds, so they apply no ×1000 scaling, unlike
        // the seconds-based helpers.
        return formatStamp(Long.parseLong(millis), "MM月dd日");
    }

    /**
     * 毫秒时间戳转换为"HH:mm"
     */
    public static String stampToDate2(String millis) {
        return formatStamp(Long.parseLong(millis), "HH:mm");
    }

    /**
     * 秒时间戳转换为"HH:mm:ss"
     */
    public static String stampToDate3(String seconds) {
        return formatStamp(Long.parseLong(seconds) * 1000L, "HH:mm:ss");
    }

    /**
     * 秒时间戳转换为"yyyy-MM-dd HH:mm:ss"
     */
    public static String StringToDateString(String seconds) {
        return formatStamp(Long.parseLong(seconds) * 1000L, "yyyy-MM-dd HH:mm:ss");
    }

    private static String formatStamp(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
