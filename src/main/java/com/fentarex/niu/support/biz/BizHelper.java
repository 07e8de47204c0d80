/*
 * Converts a date into the start and end of its local calendar day as epoch seconds.
 */
package com.fentarex.niu.support.biz;

import java.util.Calendar;
import java.util.Date;

/**
 * 业务公共方法
 */
public class BizHelper {

    /**
     * 取得日期当天的起止时间(秒), [0]为当天0点, [1]为当天23:59:59
     */
    public static Integer[] getTimeRangeOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int begin = (int) (calendar.getTimeInMillis() / 1000);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Adding a day and subtracting one second gives 23:59:59, even on days of 23 or 25 hours.
        int end = (int) (calendar.getTimeInMillis() / 1000) - 1;
        return new Integer[]{begin, end};
    }
}
