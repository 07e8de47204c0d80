/*
 * Builds the seven DayInfo entries for the week around a date, then applies state passes to them.
 * disableAfter, selectDay and markDay each walk the whole list and overwrite one flag on every
 * day, so each pass can be rerun with new input without clearing anything first.
 */
package com.fentarex.niu.widget.dayselector;

import com.fentarex.niu.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 生成一周的日期列表，并按日期设置可点、选中和有数据标记
 */
public class DaySelectorHelper {

    /**
     * 包含date的那一周的7天
     *
     * @param sundayFirst true时一周从星期日开始，否则从星期一开始
     */
    public static List<DayInfo> createWeekDays(Date date, boolean sundayFirst) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The time fields are cleared so every entry is at midnight and each daily step lands on a
        // day boundary.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int firstDay = sundayFirst ? Calendar.SUNDAY : Calendar.MONDAY;
        // Days back to the start of the week. For a Wednesday (4) with Monday (2) first, offset is
        // (4-2+7)%7 = 2; with Sunday (1) first it is 3. Adding 7 keeps the value non-negative, so
        // a Sunday with Monday first gives (1-2+7)%7 = 6.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        List<DayInfo> days = new ArrayList<DayInfo>(7);
        for (int i = 0; i < 7; i++) {
            days.add(new DayInfo(calendar.getTime()));
            // Adding to DAY_OF_MONTH rolls over month and year ends, so a week that spans two
            // months comes out right.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * date之后的日期不可点
     */
    public static void disableAfter(List<DayInfo> days, Date date) {
        for (DayInfo day : days) {
            // A day is disabled when compareDay against date is positive, and enabled again
            // otherwise, so each call fully overwrites the earlier state.
            day.setEnabled(DateUtils.compareDay(day.getDate(), date) <= 0);
        }
    }

    public static void selectDay(List<DayInfo> days, Date date) {
        for (DayInfo day : days) {
            // A null date clears the selection on every day.
            day.setSelected(date != null && DateUtils.isSameDay(day.getDate(), date));
        }
    }

    /**
     * 标记有数据的日期
     *
     * @param dateCodes yyyyMMdd格式的日期
     */
    public static void markDay(List<DayInfo> days, Set<String> dateCodes) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        for (DayInfo day : days) {
            // Each day is formatted as yyyyMMdd and looked up in the set, so the codes must use
            // the same format; a null set unmarks every day.
            day.setMarked(dateCodes != null && dateCodes.contains(sdf.format(day.getDate())));
        }
    }
}
