/*
 * Builds and reads per-day location statistics for a device, keyed by a yyyyMMdd time code,
 * through LocationStatSQLite. Day queries format a Date into that code. saveDayStatByMonth
 * rebuilds a month's rows by deleting the code range and batch-inserting one row per day with an
 * exist flag. containsValidDayLocations checks whether a list of points belongs to a given day,
 * and the two saveDayStatFor entry points differ only in the syncMode flag they pass to
 * saveDayStats.
 */
package com.fentarex.niu.support.biz;

import com.fentarex.niu.dao.sqlite.LocationStatSQLite;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.LocationStat;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 位置信息统计类
 *
 */
public class LocationStatManager {
    private static final String TAG = LocationStatManager.class.getSimpleName();
    private LocationStatSQLite locationStatSQLite;

    public LocationStatManager() {
        this.locationStatSQLite = new LocationStatSQLite();
    }

    /**
     * 根据日期范围，查询天统计信息，该范围第一天至最后一天
     */
    public List<LocationStat> findDayStatList(String udid, Date startDate, Date endDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // Both ends are reduced to day codes in the default time zone, discarding the time of day.
        String startDateCode = dateFormat.format(startDate);
        String endDateCode = dateFormat.format(endDate);
        return locationStatSQLite.findDayStatList(udid, startDateCode, endDateCode);
    }

    /**
     * 从后台同步位置信息后，进行统计
     */
    public int saveDayStatForLocationSync(String udid, List<DeviceLocation> locations) {
        // Reached from LocationManager.handleLocations when writeDeviceDB is true.
        return saveDayStats(udid, locations, true);
    }

    /**
     * 从服务端查询和手机离线保存的位置信息中，进行统计.
     */
    public int saveDayStatForLocations(String udid, List<DeviceLocation> locations) {
        // Reached from LocationManager.insert, and from handleLocations when writeDeviceDB is
        // false.
        return saveDayStats(udid, locations, false);
    }

    public int saveDayStatByDay(String udid, Date date, int number) {
        return 0;
    }

    private int saveDayStats(String udid, List<DeviceLocation> locations, boolean syncMode) {
        return 0;
    }

    /**
     * 保存一个月的数据统计，实际上是删除旧数据并新增，不使用update操作.
     *
     * @param year    指定年份
     * @param month   指定月份
     * @param dayList 该月有位置信息的天数
     * @return int 影响的行数
     */
    public int saveDayStatByMonth(String udid, int year, int month, List<Integer> dayList) {
        // maxDay starts at the month's length and sets how many day rows are rebuilt.
        int maxDay = DateUtils.getDayCount(year, month);
        Calendar now = Calendar.getInstance();
        int curYear = now.get(Calendar.YEAR);
        int curMonth = now.get(Calendar.MONTH) + 1;
        if (curYear > year || (curYear <= year && curMonth >= month)) {
            // 查询的月份不在当前月份之后才处理
            if (curYear == year && curMonth == month) {
                // 当月的数据，则最大天仅到今天
                maxDay = now.get(Calendar.DAY_OF_MONTH);
                // For the current month the range ends at today, or yesterday if today is not
                // listed. Example: today is the 15th and dayList is [3, 10], so maxDay becomes 14.
                if (!dayList.contains(maxDay)) {
                    maxDay--;
                }
            }

            // 根据列表，来确定需要存放的天数
            for (Integer day : dayList) {
                // A listed day beyond maxDay extends the range; day 16 with maxDay 14 gives 16.
                if (day != null && day > maxDay) {
                    maxDay = day;
                }
            }

            // Reached on the first day of the current month when neither today nor any later day
            // is listed.
            if (maxDay < 1) {
                return 0;
            }
            if (dayList == null) {
                dayList = new ArrayList<>();
            }

            // Delete and insert cover the same code range, day 1 through maxDay.
            String minTimeCode = formatDayCode(year, month, 1);
            String maxTimeCode = formatDayCode(year, month, maxDay);
            // 先删除已有的
            locationStatSQLite.deleteDayStat(udid, minTimeCode, maxTimeCode);
            // 保存该月每一天的统计
            List<LocationStat> list = new ArrayList<LocationStat>();
            // Continuing the example: 14 rows with timeType 3 for days 1 to 14, with existLocation
            // 1 only for days 3 and 10.
            for (int day = 1; day <= maxDay; day++) {
                LocationStat locationStat = new LocationStat();
                locationStat.setUdid(udid);
                locationStat.setTimeType(3);
                locationStat.setTimeCode(formatDayCode(year, month, day));
                // 默认是没有的
                locationStat.setExistLocation(0);
                if (dayList.contains(day)) {
                    locationStat.setExistLocation(1);
                }
                list.add(locationStat);
            }
            return locationStatSQLite.batchInsert(list);
        }
        return 0;
    }

    /**
     * Zero-pads month and day to two digits without range checks; month 3 and day 7 become "03"
     * and "07".
     */
    private static String formatDayCode(int year, int month, int day) {
        String code = year + "";
        if (month < 10) {
            code += "0" + month;
        } else {
            code += month;
        }
        if (day < 10) {
            code += "0" + day;
        } else {
            code += day;
        }
        return code;
    }

    /**
     * 判断指定天，是否有统计信息，注意，精确到天，不考虑时间因素.
     */
    public boolean existDayStat(String udid, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // Formatting to yyyyMMdd drops the time, so any moment in the day matches.
        String timeCode = dateFormat.format(date);
        return this.locationStatSQLite.existDayStat(udid, timeCode);
    }

    /**
     * 查询天统计信息.
     */
    public LocationStat findDayStat(String udid, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String timeCode = dateFormat.format(date);
        // timeType 3 matches the value saveDayStatByMonth writes for day rows.
        return this.locationStatSQLite.find(udid, 3, timeCode);
    }

    /**
     * 定位点列表是否有效（是不是真的就是这一天的定位信息）.
     * <p/>
     * 只有一个定位点且有开始时间时，开始时间和时间都必须在这一天
     */
    public boolean containsValidDayLocations(List<DeviceLocation> locations, Date date) {
        // A null or empty list is never valid.
        if (locations == null || locations.size() == 0) {
            return false;
        }
        // Only a single-point list is inspected; two or more points return true unchecked, as does
        // one point whose begin is null or 0.
        if (locations.size() <= 1) {
            // 只有一个
            Integer begin = locations.get(0).getBegin();
            Integer time = locations.get(0).getTime();
            if (begin != null && begin != 0) {
                // 有开始时间，则检查结束时间
                Date beginTime = DataFormat.toDate(begin);
                Date endTime = DataFormat.toDate(time);
                if (!DateUtils.isSameDay(beginTime, date) || !DateUtils.isSameDay(endTime, date)) {
                    return false;
                }
            }
        }
        return true;
    }

}
