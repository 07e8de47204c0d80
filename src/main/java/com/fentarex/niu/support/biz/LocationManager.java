/*
 * Reads and writes a device's location points in local SQLite tables and keeps the cached device
 * record in step with incoming sync data. Day queries turn a date into a begin/end time range
 * through BizHelper and pass that range to LocationSQLite. Incoming batches go through
 * handleLocations. It stamps each point with the udid, batch-saves the points and hands them to
 * LocationStatManager. Depending on its flags, it then copies the newest point and the
 * battery/state/mode values onto the DeviceConfig held in UserMemoryCache and into DeviceSQLite,
 * optionally broadcasting the changed field names and values.
 */
package com.fentarex.niu.support.biz;

import android.content.Intent;

import com.jalrotor.map.model.CLatLng;
import com.fentarex.niu.SharedPreferencesConst;
import com.fentarex.niu.dao.sqlite.DeviceSQLite;
import com.fentarex.niu.dao.sqlite.LocationSQLite;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.LocationDay;
import com.fentarex.niu.entity.LocationObject;
import com.fentarex.niu.entity.LocationSyncResult;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 定位信息管理类，主要是用于操作本地数据库
 *
 */
public class LocationManager {

    private static final String TAG = LocationManager.class.getSimpleName();

    private LocationSQLite locationSQLite;
    /**
     * Helpers used by handleLocations and updateStateInfo: deviceManager for state notifications,
     * deviceSQLite for persisting device rows, locationStatManager for per-day statistics.
     */
    private DeviceManager deviceManager = new DeviceManager();
    private DeviceSQLite deviceSQLite = new DeviceSQLite();
    private LocationStatManager locationStatManager = new LocationStatManager();

    public LocationManager() {
        locationSQLite = new LocationSQLite();
    }

    /**
     * 根据单个日期查询定位信息列表
     */
    public List<DeviceLocation> findList(String udid, Date date) {
        // Index 0 of the range is the day's start and index 1 its end; both bound the query.
        Integer[] beginTime_endTime = BizHelper.getTimeRangeOfDay(date);
        return locationSQLite.findList(udid, beginTime_endTime[0], beginTime_endTime[1]);
    }

    /**
     * 抽离单天中的位置信息
     */
    public LocationDay extractLocationDay(String udid, Date date) {
        // The yyyyMMdd day key is the same format LocationStatManager uses for its time codes.
        String timeCode = DataFormat.dateToString(date, "yyyyMMdd");
        LocationDay locationDay = new LocationDay();
        locationDay.setUdid(udid);
        locationDay.setTimeCode(timeCode);

        Integer[] beginTime_endTime = BizHelper.getTimeRangeOfDay(date);

        // 当天第一个和最后一个定位点
        DeviceLocation firstLocation = this.locationSQLite.findFirstOrLastOrderById(udid,
                beginTime_endTime[0], beginTime_endTime[1], true);
        // The final flag picks the ordering by id: true fetches the day's first point, false its
        // last; either may be null, which the checks below handle.
        DeviceLocation lastLocation = this.locationSQLite.findFirstOrLastOrderById(udid,
                beginTime_endTime[0], beginTime_endTime[1], false);

        // 初始化当天的定位点总数
        locationDay.setAmount(this.locationSQLite.count(udid, beginTime_endTime[0], beginTime_endTime[1]));

        // 首次打卡位置
        locationDay.setStartId(0);
        // The start id defaults to 0, so a day with no first point still yields a LocationDay with
        // id 0 and the count from the same range; begin, time and record stay unset.
        if (firstLocation != null) {
            locationDay.setStartId(firstLocation.getId());
            locationDay.setStartBegin(firstLocation.getBegin());
            locationDay.setStartTime(firstLocation.getTime());
            locationDay.setStartRecord(firstLocation.getRecord());
        }

        // 最后打卡位置
        locationDay.setEndId(0);
        // Same defaulting as the start fields: id 0 when there is no last point.
        if (lastLocation != null) {
            locationDay.setEndId(lastLocation.getId());
            locationDay.setEndBegin(lastLocation.getBegin());
            locationDay.setEndTime(lastLocation.getTime());
            locationDay.setEndRecord(lastLocation.getRecord());
        }
        return locationDay;
    }

    /**
     * 批量更新位置信息
     */
    public int updateLocations(List<DeviceLocation> locations) {
        // Delegates directly and returns the DAO's result, with no statistics or cache work.
        return this.locationSQLite.updateLocations(locations);
    }

    /**
     * 插入单条位置信息
     */
    public long insert(DeviceLocation location) {
        // The return value comes from the DAO insert; the location is then wrapped in a
        // one-element list because the stat manager only accepts lists.
        long r = locationSQLite.insert(location);

        List<DeviceLocation> deviceLocations = new ArrayList<DeviceLocation>();
        deviceLocations.add(location);
        // 写入统计数据
        locationStatManager.saveDayStatForLocations(location.getUdid(), deviceLocations);
        return r;
    }

    /**
     * 保存位置定位信息，注意设备信息也会被更新
     */
    public LocationSyncResult syncLocations(String udid, LocationObject object) {
        // Flags: update the cache and device, no broadcast, and the sync stat path
        // (saveDayStatForLocationSync).
        return handleLocations(udid, object, true, false, true);
    }

    /**
     * 保存位置定位信息列表，该方法仅仅将新增的位置信息保存在数据库。
     */
    public int storeList(String udid, LocationObject object) {
        // No cache, device or broadcast work; only the row count from batchSave is returned, and
        // the non-sync stat path is used.
        return handleLocations(udid, object, false, false, false).getRows();
    }


    /**
     * 处理位置信息，新增、更新设备、缓存等数据，并发送相应的广播通知.
     *
     * @param object         位置信息
     * @param updateCache    是否更新缓存和设备信息
     * @param sendBroadcast  是否在设备信息发生改变时，发送广播通知
     * @param writeDeviceDB  是否按同步方式写入统计数据
     * @return 同步结果
     */
    private LocationSyncResult handleLocations(String udid, LocationObject object, boolean updateCache,
                                 boolean sendBroadcast, boolean writeDeviceDB) {
        // The phone is handled differently from other devices: with no points it skips the state
        // update, and on a cache update only its breakpoint is stored.
        boolean isMyPhone = DeviceConfig.isMyPhone(udid);
        // 先处理记录
        LocationSyncResult locationSyncResult = new LocationSyncResult();
        locationSyncResult.setUdid(udid);
        // A null object yields a result carrying only the udid, with rows and change flags left at
        // their defaults.
        if (object == null) {
            return locationSyncResult;
        }
        List<DeviceLocation> locations = object.getLocation();
        if (locations == null || locations.size() == 0) {
            // With no points, only battery/state/mode can change, and only for non-phone devices
            // when updateCache is set.
            if (updateCache && !isMyPhone) {
                // 定位信息为空情况下，仅仅是更新状态信息
                locationSyncResult = updateStateInfo(udid, object, sendBroadcast);
            }
            return locationSyncResult;
        }
        // 最新的设备记录点的下标
        int record = 0;
        Integer lastTime = null;
        DeviceLocation lastRecordPoint = null;
        for (int i = 0; i < locations.size(); i++) {
            lastRecordPoint = locations.get(i);
            if (lastRecordPoint.getTime() != null) {
                if (lastTime == null
                        || lastRecordPoint.getTime() > lastTime) {
                    lastTime = lastRecordPoint.getTime();
                    record = i;
                }
            }
            // Every point, including those without a time, gets the udid before saving.
            lastRecordPoint.setUdid(udid);
        }
        int rows = this.locationSQLite.batchSave(locations);
        locationSyncResult.setRows(rows);

        // 写入统计数据
        if (writeDeviceDB) {
            locationStatManager.saveDayStatForLocationSync(udid, locations);
        } else {
            locationStatManager.saveDayStatForLocations(udid, locations);
        }

        // init breakpoint

        int breakpoint = 0;
        try {
            breakpoint = lastRecordPoint.getRecord();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "获取更新时间错误：" + e);
        }
        locationSyncResult.setBreakpoint(breakpoint);
        if (updateCache) {
            // 更新缓存
            UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
            // For the phone no device fields are compared; the breakpoint goes to the cached phone
            // entry and is persisted per uid in SharedPreferences.
            if (isMyPhone) {
                Logger.debug(TAG, "是不是你偷偷的修改了数据 ------- setBreakpoint 5 ");
                userMemoryCache.getMyPhone().setBreakpoint(breakpoint);

                SharedPreferencesConst.updateMyLocationSyncBreakpoint(userMemoryCache.getUid(),
                        breakpoint);
            } else {
                // Device fields come from the point with the latest time, not from the last
                // element.
                DeviceLocation lastDevicePoint = locations.get(record);
                DeviceConfig deviceConfig = userMemoryCache.getDevice(udid);
                // A udid absent from the cache ends processing here; the points are already saved
                // and rows and breakpoint already set on the result.
                if (deviceConfig == null) {
                    return locationSyncResult;
                }

                // 检查关联的设备属性，如果有所改变，就需要更新设备
                Integer battery = object.getBattery();
                Integer state = object.getState();
                Integer mode = object.getMode();
                // A missing mode is treated as 3 both when comparing and when storing.
                if (mode == null) {
                    mode = 3;
                }

                // This runs before deviceConfig.setState below, so at that moment this method has
                // not yet replaced the cached state.
                deviceManager.updateStateNotify(deviceConfig, state);

                // Each changed attribute sets its flag on the result and appends a name/value
                // pair; the two lists stay index-aligned for the broadcast intent.
                boolean needUpdate = false;
                List<String> fieldNames = new ArrayList<String>();
                List<String> fieldValues = new ArrayList<String>();
                // The address counts as changed whenever no time is cached or the newest point is
                // later than the cached time; the address text itself is not compared.
                if (deviceConfig.getTime() == null
                        || deviceConfig.getTime() < lastDevicePoint.getTime()) {
                    needUpdate = true;
                    locationSyncResult.setAddressChanged(true);
                    fieldNames.add("address");
                    fieldValues.add(lastDevicePoint.getAddress());
                }
                // For battery, state and mode, a null cached value always counts as a change.
                if (deviceConfig.getBattery() == null
                        || deviceConfig.getBattery() != battery) {
                    needUpdate = true;
                    locationSyncResult.setBatteryChanged(true);
                    fieldNames.add("battery");
                    fieldValues.add(String.valueOf(battery));
                }
                if (deviceConfig.getState() == null
                        || deviceConfig.getState() != state) {
                    needUpdate = true;
                    locationSyncResult.setStateChanged(true);
                    fieldNames.add("state");
                    fieldValues.add(String.valueOf(state));
                }
                if (deviceConfig.getMode() == null
                        || deviceConfig.getMode() != mode) {
                    needUpdate = true;
                    locationSyncResult.setModeChanged(true);
                    fieldNames.add("mode");
                    fieldValues.add(String.valueOf(mode));
                }

                // On any change the device row is rewritten from the newest point, and the cached
                // DeviceConfig is overwritten field by field so memory matches what was written.
                if (needUpdate) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(TAG, "更新设备[udid=" + deviceConfig.getUdid() + ",name="
                                + deviceConfig.getName() + "]位置，地址是："
                                + lastDevicePoint.getAddress());
                    }
                    // 如果此刻的位置，与上次记录的位置接近，起始时间还是按照上一次的
                    if (isNearLastPosition(deviceConfig, lastDevicePoint)) {
                        // The begin carried over is the cached begin when nonzero, otherwise the
                        // cached time of the earlier point.
                        if (deviceConfig.getBegin() != 0) {
                            lastDevicePoint.setBegin(deviceConfig.getBegin());
                        } else {
                            lastDevicePoint.setBegin(deviceConfig.getTime());
                        }
                    }
                    // Runs after the begin adjustment, so the stored row and the cache below get
                    // the same begin; the breakpoint is written along with the point and the
                    // LocationObject.
                    deviceSQLite.updateForLocation(lastDevicePoint, object, breakpoint);

                    deviceConfig.setState(state);
                    deviceConfig.setMode(mode);
                    deviceConfig.setLat(lastDevicePoint.getLat());
                    deviceConfig.setLng(lastDevicePoint.getLng());
                    deviceConfig.setAddress(lastDevicePoint.getAddress());
                    deviceConfig.setLandmark(lastDevicePoint.getLandmark());
                    deviceConfig.setBegin(lastDevicePoint.getBegin());
                    deviceConfig.setTime(lastDevicePoint.getTime());

                    Logger.debug(TAG, "是不是你偷偷的修改了数据 ------- setBreakpoint 6 ");
                    deviceConfig.setBreakpoint(breakpoint);
                    deviceConfig.setBattery(battery);
                    deviceConfig.setType(lastDevicePoint.getType());
                    deviceConfig.setAccuracy(lastDevicePoint.getAccuracy());
                    deviceConfig.setLat_gcj(lastDevicePoint.getLat_gcj());
                    deviceConfig.setLng_gcj(lastDevicePoint.getLng_gcj());
                    deviceConfig.setAddress_gcj(lastDevicePoint.getAddress_gcj());
                    deviceConfig.setLandmark_gcj(lastDevicePoint.getLandmark_gcj());
                    deviceConfig.setLat_wgs(lastDevicePoint.getLat_wgs());
                    deviceConfig.setLng_wgs(lastDevicePoint.getLng_wgs());
                    deviceConfig.setAddress_wgs(lastDevicePoint.getAddress_wgs());
                    deviceConfig.setLandmark_wgs(lastDevicePoint.getLandmark_wgs());

                    // The broadcast carries only the fields that differed; syncLocations passes
                    // false, so that path sends none.
                    if (sendBroadcast) {
                        Intent intent = BroadcastManager.newDeviceUpdateIntent(udid,
                                fieldNames.toArray(new String[fieldNames.size()]),
                                fieldValues.toArray(new String[fieldValues.size()]));
                        BroadcastManager.getInstance().sendBroadcast(intent);
                    }
                } else {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(TAG, "设备[udid=" + deviceConfig.getUdid() + ",name="
                                + deviceConfig.getName()
                                + "]位置、电量、状态都没有更新，只更新时间断点：" + breakpoint);
                    }
                    // 只更新时间断点
                    Logger.debug(TAG, "是不是你偷偷的修改了数据 ------- setBreakpoint 7 ");
                    // Nothing differed, so only the breakpoint advances, in memory and in the
                    // device table; the location fields stay as they were.
                    deviceConfig.setBreakpoint(breakpoint);
                    deviceSQLite.updateBreakpoint(udid, breakpoint);
                }
            }
        }
        return locationSyncResult;
    }

    /**
     * 判断是不是在一个位置
     */
    private boolean isNearLastPosition(DeviceConfig deviceConfig,
                                       DeviceLocation lastDevicePoint) {
        // The check fails if either position is null or either type is 0, and otherwise passes
        // when calculateDistance is at most 20. Example: types 1 and 2 at distance 15 give true;
        // the same distance with a point type of 0 gives false.
        CLatLng lastPosition = LocationHelper.getLastPosition(deviceConfig);
        CLatLng position = LocationHelper.getPosition(lastDevicePoint);
        return lastPosition != null //
                && position != null //
                && deviceConfig.getType().intValue() != 0 //
                && lastDevicePoint.getType().intValue() != 0 //
                && //
                (MapApi.getMapUtils().calculateDistance(lastPosition, position) <= 20);
    }

    /**
     * 处理设备状态信息，主要是电量、状态、模式三个字段。
     *
     * @return 更新结果
     */
    public LocationSyncResult updateStateInfo(String udid, LocationObject location, boolean sendBroadcast) {
        DeviceConfig device;
        LocationSyncResult locationSyncResult = new LocationSyncResult();
        locationSyncResult.setUdid(udid);
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        device = userMemoryCache.getDevice(udid);
        // A udid missing from the cache returns a result with only the udid set and nothing
        // written; otherwise updateStateNotify runs before the cached state is overwritten.
        if (device != null) {
            //更新设备状态以及发送消息
            deviceManager.updateStateNotify(device, location.getState());

            Integer battery = location.getBattery();
            Integer state = location.getState();
            Integer mode = location.getMode();
            // Same default of 3 as in handleLocations, used for both comparison and storage.
            if (mode == null) {
                mode = 3;
            }

            // Same change detection as handleLocations minus the address: each changed field sets
            // its result flag and adds an aligned name/value pair.
            boolean needUpdate = false;
            List<String> fieldNames = new ArrayList<String>();
            List<String> fieldValues = new ArrayList<String>();

            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "updateStateInfo device.battery = " + device.getBattery() + ",state = " + device.getState() + ",mode = " + device.getMode());
                Logger.debug(TAG, "updateStateInfo location.battery = " + battery + ",state = " + state + ",mode = " + mode);
            }
            if (device.getBattery() == null || device.getBattery() != battery) {
                locationSyncResult.setBatteryChanged(true);
                fieldNames.add("battery");
                fieldValues.add(String.valueOf(battery));
                needUpdate = true;
            }
            if (device.getState() == null || device.getState() != state) {
                locationSyncResult.setStateChanged(true);
                fieldNames.add("state");
                fieldValues.add(String.valueOf(state));
                needUpdate = true;
            }
            if (device.getMode() == null || device.getMode() != mode) {
                locationSyncResult.setModeChanged(true);
                fieldNames.add("mode");
                fieldValues.add(String.valueOf(mode));
                needUpdate = true;
            }

            if (needUpdate) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, "更新设备[udid=" + device.getUdid() + ",name="
                            + device.getName() + "]位置，mode = " + mode);
                }

                // The cache is updated before the device table, and both receive the defaulted
                // mode.
                device.setState(state);
                device.setMode(mode);
                device.setBattery(battery);
                deviceSQLite.updateStateInfo(udid, state, mode, battery);

                if (sendBroadcast) {
                    Intent intent = BroadcastManager.newDeviceUpdateIntent(udid,
                            fieldNames.toArray(new String[fieldNames.size()]),
                            fieldValues.toArray(new String[fieldValues.size()]));
                    BroadcastManager.getInstance().sendBroadcast(intent);
                }
            } else {
                Logger.debug(TAG, "设备[udid=" + device.getUdid() + ",name="
                        + device.getName() + "]状态、上报频率、电量都未更新");
            }
        }
        return locationSyncResult;
    }

}
