/*
 * Cleans lists of location points before they are drawn as a track. The DeviceLocation path clamps
 * times to a selected day when a date is given, then runs filterInvalid, filterExcursions and
 * filterRepeat. The MyStorkeLocationBean path runs only the excursion and repeat passes, through
 * parallel copies that read positions with LocationHelper.getPosition1. Excursion filtering sets
 * the ignore flag and begin time on the input objects themselves, and filterRepeat later reads
 * those begin values to spot stays of 60 seconds or more. Point times are handled as whole
 * seconds.
 */
package com.fentarex.niu.support;

import android.util.Log;

import com.jalrotor.map.model.CLatLng;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.MyStorkeLocationBean;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static methods and the log tag, so all state lives in the point objects passed in,
 * which several methods modify.
 */
public class LocationFilter {

    private static final String TAG = LocationFilter.class.getSimpleName();

    /**
     * 足迹数据过滤
     *
     * @param config           设备配置
     * @param selectedDate     选择时间
     * @param temporaryFootlog 绘制轨迹列表
     * @return
     */
    public static List<DeviceLocation> filterForFoot(DeviceConfig config, Date selectedDate,
                                                     List<DeviceLocation> temporaryFootlog) {

        // Runs first and edits the points in place, so begin and end times are clamped to the
        // selected day before any point is dropped; points wholly outside the day are kept, and
        // only their times change.
        handleOutTimeFoot(selectedDate, temporaryFootlog);
        // Passing true also drops points whose type is 1; points without a valid position are
        // removed either way.
        List<DeviceLocation> footlog = filterInvalid(temporaryFootlog, true);
        // Excursion filtering comes before repeat filtering because it sets begin times on the
        // points it keeps, and filterRepeat keeps a point whose begin is at least 60 seconds
        // before its time.
        footlog = filterExcursions(footlog);
        footlog = filterRepeat(footlog);

        return footlog;
    }

    /**
     * 我的轨迹数据的过滤
     *
     * @param footlog 传进来的list
     */
    public static List<MyStorkeLocationBean> filterForMyStrokeFoot(List<MyStorkeLocationBean> footlog) {
        // 足迹数据过滤
        Log.i(TAG, "filterForFoot: 总足迹点＝" + footlog.size());

        // Unlike the device path, this one does no validity or time-of-day filtering; the two
        // steps mirror filterExcursions and filterRepeat.
        footlog = MyStrokeFootFilterExcursions(footlog);
        footlog = MyStrokeFootFilterRepeat(footlog);
        return footlog;
    }

    /**
     * 我的轨迹模块处理漂移点的方法
     *
     * @param footlog
     * @return
     */
    public static List<MyStorkeLocationBean> MyStrokeFootFilterExcursions(List<MyStorkeLocationBean> footlog) {
        List<MyStorkeLocationBean> resultList = new ArrayList<MyStorkeLocationBean>();
        if (footlog == null || footlog.size() == 0) {
            return resultList;
        }

        // Same forward scan as filterExcursions, on trip points. The differences are that
        // positions come from getPosition1 and the accuracy is read through intValue(), which
        // drops any fraction, so an accuracy of 20.7 is compared as 20.
        for (int i = 0; i < footlog.size(); i++) {
            MyStorkeLocationBean stromeLocationBeen = footlog.get(i);
            CLatLng lastLatlng = LocationHelper.getPosition1(stromeLocationBeen);
            for (int index = i + 1; index < footlog.size(); index++) {
                MyStorkeLocationBean curStromeLocationBeen = footlog.get(index);
                CLatLng curLatlng = LocationHelper.getPosition1(curStromeLocationBeen);
                float distance = MapApi.getMapUtils().calculateDistance(lastLatlng, curLatlng);
                boolean isOutOfAccuracy = false;
                if (curStromeLocationBeen.getAccuracy() != null
                        && distance <= curStromeLocationBeen.getAccuracy().intValue()) {
                    isOutOfAccuracy = true;
                }

                int times = curStromeLocationBeen.getTime() - stromeLocationBeen.getTime();
                if (distance <= 20) {
                    // 过滤掉中间相同的点
                    for (int j = i; j < index; j++) {
                        MyStorkeLocationBean cursStromeLocationBeen = footlog.get(j);
                        cursStromeLocationBeen.setIgnore(true);
                    }
                    // 从当前匹配的点继续处理
                    i = index - 1;

                    Integer newTime = null;
                    if (stromeLocationBeen.getBegin() != 0) {
                        newTime = stromeLocationBeen.getBegin();
                    } else {
                        newTime = stromeLocationBeen.getTime();
                    }

                    if (curStromeLocationBeen.getBegin() == 0 ||
                            curStromeLocationBeen.getBegin() > newTime) {
                        curStromeLocationBeen.setBegin(newTime);
                    }
                    break;
                } else if (distance >= 150 && times > 60) {
                    if (isOutOfAccuracy == false) {
                        break;
                    }
                }
            }
        }

        // Only unflagged points are copied; the flags stay set on the caller's objects after
        // return.
        for (MyStorkeLocationBean fl : footlog) {
            if (!fl.getIgnore()) {
                resultList.add(fl);
            }
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "过滤的漂移点个数为：" + (footlog.size() - resultList.size()) + ",剩余点数：" + resultList.size());
        }
        Log.i(TAG, "filterExcursions:= " + footlog.size());

        return resultList;
    }

    /**
     * 我的轨迹模块过滤点的方法
     *
     * @param temporaryFoot
     * @return
     */
    public static List<MyStorkeLocationBean> MyStrokeFootFilterRepeat(List<MyStorkeLocationBean> temporaryFoot) {
        List<MyStorkeLocationBean> result = new ArrayList<MyStorkeLocationBean>();
        if (temporaryFoot == null || temporaryFoot.size() == 0) {
            return result;
        }

        int size = temporaryFoot.size();
        // Same rules and size-based thresholds as filterRepeat, using getPosition1 for positions.
        int maxDis = 50;
        if (size >= 1000) {
            maxDis = 400;
        } else if (size < 1000 && size >= 500) {
            maxDis = 300;
        } else if (size < 500 && size >= 200) {
            maxDis = 200;
        } else if (size < 200 && size >= 50) {
            maxDis = 100;
        } else {
            maxDis = 50;
        }

        int count = 0;

        for (int i = 0; i < size; i++) {
            MyStorkeLocationBean location = temporaryFoot.get(i);

            if ((i == 0) || (i == (size - 1))) {
                result.add(location);
                continue;
            }

            if (result.size() > 0) {
                MyStorkeLocationBean prev = result.get(result.size() - 1);
                int tmptime = location.getTime() - prev.getTime();
                CLatLng prevLatLng = LocationHelper.getPosition1(prev);
                CLatLng currLatLng = LocationHelper.getPosition1(location);
                float distance = MapApi.getMapUtils().calculateDistance(prevLatLng, currLatLng);
                float speed = 0;
                if (tmptime > 0) {
                    speed = distance / (float) tmptime;
                }
                if (tmptime > 0 && speed > 40) {
                    count++;
                    continue;
                }
            }

            double angle = calculateAngle(LocationHelper.getPosition1(temporaryFoot.get(i - 1)),
                    LocationHelper.getPosition1(location),
                    LocationHelper.getPosition1(temporaryFoot.get(i + 1)));
            if (angle > 30.0)// 方向变化超过30度，视为特征点
            {
                if (!(((i + 2) < size) && ((i - 2) >= 0))) {
                    result.add(location);
                    continue;
                }

                double angle1 = calculateAngle(LocationHelper.getPosition1(temporaryFoot.get(i - 2)),
                        LocationHelper.getPosition1(temporaryFoot.get(i - 1)),
                        LocationHelper.getPosition1(temporaryFoot.get((i + 1))));
                double angle2 = calculateAngle(LocationHelper.getPosition1(temporaryFoot.get(i - 1)),
                        LocationHelper.getPosition1(temporaryFoot.get(i + 1)),
                        LocationHelper.getPosition1(temporaryFoot.get((i + 2))));

                if ((angle1 > 30.0) || (angle2 > 30.0) || ((location.getBegin() != 0) && (location.getTime()
                        - location.getBegin() >= 60))) {
                    result.add(location);
                } else {
                    count++;
                }
            } else {
                CLatLng currLatLng = LocationHelper.getPosition1(location);
                CLatLng prevLatLng = LocationHelper.getPosition1(result.get(result.size() - 1));
                float distance = MapApi.getMapUtils().calculateDistance(currLatLng, prevLatLng);

                if (distance > maxDis) {
                    result.add(location);
                } else {
                    //距离很小但是时间大于60秒计入轨迹
                    if (location.getBegin() != 0 && location.getTime()
                            - location.getBegin() >= 60) {
                        result.add(location);
                    } else {
                        count++;
                    }
                }
            }
        }

        Logger.debug(TAG, "过滤的重复点个数为：" + count + ",剩余点数：" + result.size());
        return result;

    }

    /**
     * 足迹数据过滤
     *
     * @param config 设备配置
     * @param step   回调中一行返回的数据
     */
    public static List<DeviceLocation> filterForFoot(DeviceConfig config,
                                                     List<DeviceLocation> step) {
        // Same pipeline as the dated overload but without handleOutTimeFoot, so times are not
        // clamped to any day.
        List<DeviceLocation> footlog = filterInvalid(step, true);
        footlog = filterExcursions(footlog);
        footlog = filterRepeat(footlog);
        return footlog;
    }

    /**
     * 处理超出查询时段的情况
     *
     * @param selectedDate
     * @param temporaryFootlog
     */
    public static void handleOutTimeFoot(Date selectedDate, List<DeviceLocation> temporaryFootlog) {
        // Without a date or points nothing is clamped; otherwise every non-null point in the list
        // is edited in place.
        if (selectedDate == null || temporaryFootlog == null || temporaryFootlog.isEmpty()) {
            return;
        }

        Iterator<DeviceLocation> it = temporaryFootlog.iterator();
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);
        // 返回当天零点的时间
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Epoch seconds at midnight of the selected date in the default time zone of
        // Calendar.getInstance(); a selected date at 15:20 gives 00:00:00 of that same day. The
        // cast to int matches the second-based point times.
        int firstMoment = (int) (cal.getTimeInMillis() / 1000);
        // 返回当天23:59:59的时间
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        // Milliseconds are still 0 from above, so this is exactly 23:59:59 of the same day, 86399
        // seconds after firstMoment on a day without a clock change.
        int lastMoment = (int) (cal.getTimeInMillis() / 1000);
        while (it.hasNext()) {
            DeviceLocation fp = it.next();
            if (fp != null) {
                long time = fp.getTime();
                Integer startTime = fp.getBegin();
                cal.setTimeInMillis(startTime);
                // A begin of 0 or less is treated as unset and left as is; only a begin earlier
                // than midnight is raised to midnight.
                if (startTime != null && startTime > 0) {
                    // 表明开始时间比当天0点时间还早，那么开始时间置为第一个时间需要显示的值
                    if (startTime < firstMoment) {
                        fp.setBegin(firstMoment);
                    }
                }

                // 表明结束时间比当天23:59:59的时间还晚，那么结束时间置为最后一个时间需要显示的值
                if (time > lastMoment) {
                    fp.setTime(lastMoment);
                }
            }
        }
    }

    /**
     * 重复点的过滤规则： 1、首尾两点始终保留。 2、与上一个保留点之间的速度超过40m／s的判定为重复点。
     * 3、超过30度的方向角对应的点，作为特征点；若前后相邻方向角都不超过30度且停留不足60秒，则删除该点，否则保留。
     * 4、不是特征点时，与上一个保留点的距离超过按点数确定的阈值则保留，停留时间不少于60秒也保留，否则剔除。
     *
     * @param footlog 经过漂移处理之后的数据
     */
    public static List<DeviceLocation> filterRepeat(List<DeviceLocation> footlog) {
        List<DeviceLocation> result = new ArrayList<DeviceLocation>();

        if (footlog == null || footlog.size() == 0) {
            return result;
        }

        int size = footlog.size();
        // The keep distance grows with the point count, so long tracks are thinned harder: 30
        // points use 50, 120 use 100, 300 use 200, 600 use 300 and 1500 use 400.
        int maxDis = 50;
        if (size >= 1000) {
            maxDis = 400;
        } else if (size < 1000 && size >= 500) {
            maxDis = 300;
        } else if (size < 500 && size >= 200) {
            maxDis = 200;
        } else if (size < 200 && size >= 50) {
            maxDis = 100;
        } else {
            maxDis = 50;
        }

        int count = 0;

        for (int i = 0; i < size; i++) {
            DeviceLocation location = footlog.get(i);

            // Keeping the ends also guarantees that i-1 and i+1 exist for every point that reaches
            // the angle check below.
            if ((i == 0) || (i == (size - 1))) {
                result.add(location);
                continue;
            }

            // Speed is measured against the last kept point, not the raw previous one. For
            // example, a kept point at t=100 and this point at t=105, 250 away, give 50 > 40, so
            // this point is dropped. Equal or decreasing times skip this check.
            if (result.size() > 0) {
                DeviceLocation prev = result.get(result.size() - 1);
                int tmptime = location.getTime() - prev.getTime();
                CLatLng prevLatLng = toLatLng(prev);
                CLatLng currLatLng = toLatLng(location);
                float distance = MapApi.getMapUtils().calculateDistance(prevLatLng, currLatLng);
                float speed = 0;
                if (tmptime > 0) {
                    speed = distance / (float) tmptime;
                }
                if (tmptime > 0 && speed > 40) {
                    count++;
                    continue;
                }
            }

            // The turn is measured on the raw neighbours i-1 and i+1 from the input list, even if
            // those neighbours were themselves dropped.
            double angle = calculateAngle(toLatLng(footlog.get(i - 1)), toLatLng(location),
                    toLatLng(footlog.get(i + 1)));
            if (angle > 30.0)// 方向变化超过30度，视为特征点
            {
                // Only i == 1 and i == size-2 lack a second neighbour here, and such turning
                // points are kept without further checks.
                if (!(((i + 2) < size) && ((i - 2) >= 0))) {
                    result.add(location);
                    continue;
                }

                // angle1 and angle2 are the turns at i-1 and i+1 as they would be if point i were
                // removed. If neither exceeds 30 degrees, the track keeps its shape without this
                // point, so only a stay of 60 seconds or more keeps it.
                double angle1 = calculateAngle(toLatLng(footlog.get(i - 2)),
                        toLatLng(footlog.get(i - 1)), toLatLng((footlog.get((i + 1)))));
                double angle2 = calculateAngle(toLatLng(footlog.get(i - 1)),
                        toLatLng(footlog.get(i + 1)), toLatLng((footlog.get((i + 2)))));

                if ((angle1 > 30.0) || (angle2 > 30.0) || ((location.getBegin() != 0) && (location.getTime()
                        - location.getBegin() >= 60))) {
                    result.add(location);
                } else {
                    count++;
                }
            } else {
                // Not a turning point, so distance is again taken from the last kept point and a
                // run of close points is dropped until one lies beyond maxDis. With maxDis 50,
                // points 10, 20 and 30 from the kept one are dropped and one at 60 is kept.
                CLatLng currLatLng = toLatLng(location);
                CLatLng prevLatLng = toLatLng(result.get(result.size() - 1));
                float distance = MapApi.getMapUtils().calculateDistance(currLatLng, prevLatLng);

                if (distance > maxDis) {
                    result.add(location);
                } else {
                    //距离很小但是时间大于60秒计入轨迹
                    if (location.getBegin() != 0 && location.getTime()
                            - location.getBegin() >= 60) {
                        result.add(location);
                    } else {
                        count++;
                    }
                }
            }
        }

        Logger.debug(TAG, "过滤的重复点个数为：" + count + ",剩余点数：" + result.size());
        return result;

    }

    /**
     * 负责过滤漂移点
     *
     * @param footlog
     * @return
     */
    public static List<DeviceLocation> filterExcursions(List<DeviceLocation> footlog) {
        List<DeviceLocation> resultList = new ArrayList<DeviceLocation>();
        if (footlog == null || footlog.size() == 0) {
            return resultList;
        }

        // For each point i, the inner loop looks ahead for a later point within 20 of it and
        // treats everything in between as a detour. For example, take A at t=1000, B 500 away at
        // t=1030 and C 10 from A at t=1040. B is within 60 seconds, so the scan goes on; C
        // matches, A and B are flagged and C's begin becomes 1000. In the worst case every pair is
        // compared.
        for (int i = 0; i < footlog.size(); i++) {
            DeviceLocation stromeLocationBeen = footlog.get(i);
            CLatLng lastLatlng = toLatLng(stromeLocationBeen);
            for (int index = i + 1; index < footlog.size(); index++) {
                DeviceLocation curStromeLocationBeen = footlog.get(index);
                CLatLng curLatlng = toLatLng(curStromeLocationBeen);
                float distance = MapApi.getMapUtils().calculateDistance(lastLatlng, curLatlng);
                // The flag is set when the gap is within the candidate's reported accuracy; it
                // lets a far, late candidate be passed over instead of ending the search.
                boolean isOutOfAccuracy = false;
                if (curStromeLocationBeen.getAccuracy() != null && distance <= curStromeLocationBeen.getAccuracy()) {
                    isOutOfAccuracy = true;
                }

                int times = curStromeLocationBeen.getTime() - stromeLocationBeen.getTime();
                if (distance <= 20) {
                    // 过滤掉中间相同的点
                    for (int j = i; j < index; j++) {
                        DeviceLocation cursStromeLocationBeen = footlog.get(j);
                        cursStromeLocationBeen.setIgnore(true);
                    }
                    // 从当前匹配的点继续处理
                    i = index - 1;

                    // Carries the earliest known start forward: point i's begin if set, else its
                    // time. It replaces the matched point's begin only when that begin is unset or
                    // later, so chained matches keep the first arrival time.
                    Integer newTime = null;
                    if (stromeLocationBeen.getBegin() != 0) {
                        newTime = stromeLocationBeen.getBegin();
                    } else {
                        newTime = stromeLocationBeen.getTime();
                    }

                    if (curStromeLocationBeen.getBegin() == 0 ||
                            curStromeLocationBeen.getBegin() > newTime) {
                        curStromeLocationBeen.setBegin(newTime);
                    }
                    break;
                } else if (distance >= 150 && times > 60) {
                    // A candidate at least 150 away and more than 60 seconds later, and outside
                    // its accuracy, ends the search from i, so point i stays as a real move.
                    // Closer or quicker candidates are passed over and the search continues.
                    if (isOutOfAccuracy == false) {
                        break;
                    }
                }
            }
        }

        // Kept points are those never flagged; the flags remain on the caller's objects after
        // return.
        for (DeviceLocation fl : footlog) {
            if (!fl.getIgnore()) {
                resultList.add(fl);
            }
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "过滤的漂移点个数为：" + (footlog.size() - resultList.size()) + ",剩余点数：" + resultList.size());
        }
        Log.i(TAG, "filterExcursions:= " + footlog.size());

        return resultList;
    }

    private static List<DeviceLocation> filterInvalid(List<DeviceLocation> footlog, boolean filterType) {
        List<DeviceLocation> resultList = new ArrayList<DeviceLocation>();
        if (footlog == null || footlog.size() == 0) {
            return resultList;
        }

        for (DeviceLocation fp : footlog) {
            // Points that LocationHelper.hasValidPosition rejects are skipped whatever their type.
            if (LocationHelper.hasValidPosition(fp) == false) {
                continue;
            }

            // 需要时去掉类型为1的点
            if (filterType == false || fp.getType() == null || fp.getType().intValue() != 1) {
                resultList.add(fp);
            }
        }

        // Logs the input count, not the number of points kept.
        Log.i(TAG, "filterInvalid:= " + footlog.size());

        return resultList;
    }

    private static CLatLng toLatLng(DeviceLocation fl) {
        return LocationHelper.getPosition(fl);
    }

    /**
     * 计算方向角
     *
     * @return 夹角的角度, 非负浮点数.
     */
    private static double calculateAngle(CLatLng latLngBefore, CLatLng latLng, CLatLng latLngAfter) {
        // Treats latitude as x and longitude as y in plain degrees, so this approximates the turn
        // on a flat plane rather than as a change of geodesic bearing.
        double deltaX1 = (latLng.getLatitude() - latLngBefore.getLatitude());
        double deltaY1 = (latLng.getLongitude() - latLngBefore.getLongitude());
        double deltaX2 = (latLngAfter.getLatitude() - latLng.getLatitude());
        double deltaY2 = (latLngAfter.getLongitude() - latLng.getLongitude());
        // A zero-length segment, such as a repeated point, has no direction, so 0 is returned
        // instead of dividing by zero.
        if (((deltaX1 == 0) && (deltaY1 == 0)) || ((deltaX2 == 0) && (deltaY2 == 0))) {
            return 0;
        }

        // Cosine of the angle between the two segments, taken as their dot product over the
        // product of their lengths.
        double angle = (deltaX1 * deltaX2 + deltaY1 * deltaY2)
                / (Math.sqrt(deltaX1 * deltaX1 + deltaY1 * deltaY1) * Math.sqrt(deltaX2
                * deltaX2 + deltaY2 * deltaY2));

        // Converts acos's range of 0 to π into degrees: going straight on gives 0, a right-angle
        // turn (dot product 0) gives 90 and a U-turn gives 180.
        return 180.0 * Math.acos(angle) / Math.PI;
    }
}
