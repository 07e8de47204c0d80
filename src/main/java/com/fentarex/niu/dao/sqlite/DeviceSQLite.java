/*
 * Keeps one row per device in the "device" table, keyed by udid, and offers both full and partial
 * writes to it. insert and update serialize a whole DeviceConfig through toValues. updateLocation,
 * updateForLocation, updateStateInfo, updateRate and updateField each write only the columns they
 * name, so the rest of the row stays as it was. find, findMulti and exist read by udid, and
 * readConfig rebuilds a DeviceConfig from a row, decoding the ebike column from JSON with
 * VehicleInfo. Every update matches on udid and returns the number of rows changed, which is 0
 * when the device has no row yet.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.LocationObject;
import com.fentarex.niu.entity.VehicleInfo;
import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @Description 设备配置参数数据库操作类
 */
public class DeviceSQLite {
    public DeviceSQLite() {
    }

    /**
     * Returns the new row id, or -1 for a null config or a failed insert. It does not call exist
     * first, so the caller chooses between insert and update.
     */
    public long insert(DeviceConfig deviceConfig) {
        if (deviceConfig == null) {
            return -1;
        }
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        return db.insert("device", null, toValues(deviceConfig));
    }

    /**
     * 修改
     *
     * @param deviceConfig
     */
    public int update(DeviceConfig deviceConfig) {
        // A null config updates nothing and returns 0, the same value as when no row has that
        // udid.
        if (deviceConfig != null) {
            SQLiteDatabase db = DatabaseOpenManager.getInstance()
                    .getWritableDatabase();
            // Every column from toValues is rewritten, so any getter that returns null clears that
            // column in the stored row.
            return db.update("device", toValues(deviceConfig), "udid =? ",
                    new String[]{deviceConfig.getUdid()});
        }
        return 0;
    }

    public int updateLocation(DeviceLocation location) {
        // Writes only position, address, speed and course. Unlike updateForLocation, it leaves
        // state, time, battery, mode and breakpoint untouched, and location must not be null.
        ContentValues values = new ContentValues();
        values.put("lat", location.getLat());
        values.put("lng", location.getLng());
        values.put("lat_gcj", location.getLat_gcj());
        values.put("lng_gcj", location.getLng_gcj());
        values.put("lat_wgs", location.getLat_wgs());
        values.put("lng_wgs", location.getLng_wgs());
        values.put("address", location.getAddress());
        values.put("landmark", location.getLandmark());
        values.put("address_gcj", location.getAddress_gcj());
        values.put("landmark_gcj", location.getLandmark_gcj());
        values.put("address_wgs", location.getAddress_wgs());
        values.put("landmark_wgs", location.getLandmark_wgs());

        //轮询位置更新时同时更新车速和方向
        values.put("speed", location.getSpeed());
        values.put("course", location.getCourse());
        return DatabaseOpenManager.getInstance().getWritableDatabase()
                .update("device", values, "udid =? ", new String[]{location.getUdid()});
    }

    /**
     * 修改轮训数据
     */
    public int updateForLocation(DeviceLocation location, LocationObject locationObject, Integer breakpoint) {

        // Builds a partial row from three sources: position, time and motion from location,
        // battery and mode from locationObject, and breakpoint from the caller.
        ContentValues values = new ContentValues();
        // Setting udid to the same value used in the where clause leaves the key unchanged.
        values.put("udid", location.getUdid());
        values.put("state", location.getState());
        values.put("lat", location.getLat());
        values.put("lng", location.getLng());
        values.put("lat_gcj", location.getLat_gcj());
        values.put("lng_gcj", location.getLng_gcj());
        values.put("lat_wgs", location.getLat_wgs());
        values.put("lng_wgs", location.getLng_wgs());
        values.put("address", location.getAddress());
        values.put("landmark", location.getLandmark());
        values.put("address_gcj", location.getAddress_gcj());
        values.put("landmark_gcj", location.getLandmark_gcj());
        values.put("address_wgs", location.getAddress_wgs());
        values.put("landmark_wgs", location.getLandmark_wgs());
        values.put("time", location.getTime());
        values.put("begin", location.getBegin());
        values.put("breakpoint", breakpoint);
        values.put("battery", locationObject.getBattery());
        values.put("type", location.getType());
        values.put("speed", location.getSpeed());
        values.put("course", location.getCourse());
        // mode and accuracy are written only when present, so a null keeps the stored value. The
        // other columns are always written, and a null in any of them becomes NULL.
        if (locationObject.getMode() != null) {
            values.put("mode", locationObject.getMode());
        }
        if (location.getAccuracy() != null) {
            values.put("accuracy", location.getAccuracy());
        }
        return DatabaseOpenManager.getInstance().getWritableDatabase()
                .update("device", values, "udid =? ", new String[]{location.getUdid()});
    }

    /**
     * @param udid    udid
     * @param state   状态
     * @param mode    模式
     * @param battery 电量
     */
    public int updateStateInfo(String udid, Integer state, Integer mode, Integer battery) {

        // state and battery are always written, even when null, while a null mode keeps the
        // previous mode.
        ContentValues values = new ContentValues();
        values.put("udid", udid);
        values.put("state", state);
        values.put("battery", battery);
        if (mode != null) {
            values.put("mode", mode);
        }
        return DatabaseOpenManager.getInstance().getWritableDatabase()
                .update("device", values, "udid =? ", new String[]{udid});
    }

    /**
     * 修改
     *
     * @param udid
     * @param breakpoint
     */
    public int updateBreakpoint(String udid, Integer breakpoint) {
        // Delegates to updateField for the breakpoint column alone.
        return updateField(udid, "breakpoint", breakpoint);
    }

    /**
     * 更新设备的字段
     *
     * @param udid
     * @param fileds
     * @param value
     */
    public int updateField(String udid, String fileds, Object value) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        String[] selectionArgs = new String[]{udid};
        ContentValues values = new ContentValues();
        // The column name becomes a ContentValues key and ends up in the generated SQL, so it must
        // be an existing column of the device table.
        DaoUtils.putContentValue(values, fileds, value);
        return db.update("device", values, "udid =? ", selectionArgs);
    }

    /*** 手动修改设定模式下的速率 */
    public int updateRate(String udid, Integer mode, Integer rate) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        String[] selectionArgs = new String[]{udid};
        ContentValues values = new ContentValues();
        // mode and rate go through putContentValue into one update, so both change in a single
        // statement.
        DaoUtils.putContentValue(values, "mode", mode);
        DaoUtils.putContentValue(values, "rate", rate);
        return db.update("device", values, "udid =? ", selectionArgs);
    }

    /**
     * 删除
     *
     * @param udid
     */
    public int delete(String udid) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        // Returns the number of rows removed, which is 0 when the udid is unknown.
        return db.delete("device", "udid =? ", new String[]{udid});
    }

    /**
     * 判定是否存在该设备
     *
     * @param udid
     */
    public boolean exist(String udid) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        // count(*) always yields one row, so longForQuery returns 0 rather than failing when no
        // device matches.
        SQLiteStatement statement = db
                .compileStatement("select count(*) from device where udid = ?");
        long c = DatabaseUtils.longForQuery(statement, new String[]{udid});
        return c > 0;
    }

    /**
     * 根据udid查找设备
     *
     * @param udid
     */
    public DeviceConfig find(String udid) {

        Cursor cursor = null;
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        try {
            String selection = "udid = ? ";

            cursor = db.query("device", null, selection, new String[]{udid},
                    null, null, null);
            // udid is treated as unique: only the first matching row is read and any further
            // matches are ignored. null means no row was found.
            if (cursor != null && cursor.moveToFirst()) {
                return readConfig(cursor, DaoUtils.getColumnNameIndexMap(cursor));
            }
        } finally {
            DaoUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * 批量查询设备
     *
     * @param udids
     */
    public List<DeviceConfig> findMulti(String[] udids) {
        List<DeviceConfig> configList = new ArrayList<DeviceConfig>();
        // A null or empty array returns an empty list without opening the database.
        if (udids != null && udids.length != 0) {
            SQLiteDatabase db = DatabaseOpenManager.getInstance()
                    .getWritableDatabase();
            Cursor cursor = null;
            try {
                StringBuilder builder = new StringBuilder();

                // For three udids this builds "udid in (?,?,?) ", with one placeholder per
                // element, so every id is bound as an argument rather than written into the SQL.
                builder.append("udid in (").append(TextUtils.join(",", Collections.nCopies(udids.length, "?"))).append(") ");

                // Results follow the table's order, not the order of udids. A udid listed twice
                // still yields its row once, and an unknown udid is simply absent from the list.
                cursor = db.query("device", null, builder.toString(), udids,
                        null, null, null);
                if (cursor != null) {
                    Map<String, Integer> index = DaoUtils.getColumnNameIndexMap(cursor);
                    while (cursor.moveToNext()) {
                        configList.add(readConfig(cursor, index));
                    }
                }
            } finally {
                DaoUtils.closeCursor(cursor);
            }
        }
        return configList;
    }

    /**
     * 将设备信息转换为ContentValues
     *
     * @param deviceConfig
     */
    private ContentValues toValues(DeviceConfig deviceConfig) {
        ContentValues values = null;
        if (deviceConfig != null) {
            values = new ContentValues();
            values.put("udid", deviceConfig.getUdid());
            values.put("uid", deviceConfig.getUid());
            values.put("name", deviceConfig.getName());
            values.put("photo", deviceConfig.getPhoto());
            values.put("rate", deviceConfig.getRate());
            values.put("mode", deviceConfig.getMode());
            values.put("battery", deviceConfig.getBattery());
            values.put("begin", deviceConfig.getBegin());
            values.put("time", deviceConfig.getTime());
            values.put("state", deviceConfig.getState());
            values.put("lng", deviceConfig.getLng());
            values.put("lat", deviceConfig.getLat());
            values.put("address", deviceConfig.getAddress());
            values.put("landmark", deviceConfig.getLandmark());
            values.put("type", deviceConfig.getType());
            values.put("breakpoint", deviceConfig.getBreakpoint());
            values.put("location_id", deviceConfig.getLocationId());
            values.put("expire", deviceConfig.getExpire());
            values.put("device_type", deviceConfig.getDeviceType());


            values.put("lng_gcj", deviceConfig.getLng_gcj());
            values.put("lat_gcj", deviceConfig.getLat_gcj());
            values.put("lng_wgs", deviceConfig.getLng_wgs());
            values.put("lat_wgs", deviceConfig.getLat_wgs());
            values.put("address_gcj", deviceConfig.getAddress_gcj());
            values.put("landmark_gcj", deviceConfig.getLandmark_gcj());
            values.put("address_wgs", deviceConfig.getAddress_wgs());
            values.put("landmark_wgs", deviceConfig.getLandmark_wgs());

            values.put("category", deviceConfig.getCategory());
            values.put("accuracy", deviceConfig.getAccuracy());
            values.put("speed", deviceConfig.getSpeed());
            values.put("course", deviceConfig.getCourse());
            values.put("gspeed", deviceConfig.getGspeed());
            // The ebike object is stored as JSON text and decoded by VehicleInfo.fromJson in
            // readConfig, so the two converters must agree on the format.
            values.put("ebike", VehicleInfo.toJson(deviceConfig.getEbike()));
            values.put("rt", deviceConfig.getRt());
        }
        return values;
    }

    /**
     * 读取设备
     *
     * @param cursor
     * @param index
     */
    private DeviceConfig readConfig(Cursor cursor, Map<String, Integer> index) {
        // Fills the same fields that toValues writes, reading coordinates as doubles and accuracy
        // as a float. A column added to toValues needs a matching line here to survive a read.
        DeviceConfig config = new DeviceConfig();
        config.setUdid(cursor.getString(index.get("udid")));
        config.setUid(cursor.getString(index.get("uid")));
        config.setName(cursor.getString(index.get("name")));
        config.setPhoto(cursor.getString(index.get("photo")));
        config.setRate(cursor.getInt(index.get("rate")));
        config.setBattery(cursor.getInt(index.get("battery")));
        config.setBegin(cursor.getInt(index.get("begin")));
        config.setTime(cursor.getInt(index.get("time")));
        config.setState(cursor.getInt(index.get("state")));
        config.setLng(cursor.getDouble(index.get("lng")));
        config.setMode(cursor.getInt(index.get("mode")));
        config.setLat(cursor.getDouble(index.get("lat")));
        config.setAddress(cursor.getString(index.get("address")));
        config.setLandmark(cursor.getString(index.get("landmark")));
        config.setType(cursor.getInt(index.get("type")));
        Logger.debug("zzt", "是不是你偷偷的修改了数据 ------- setBreakpoint 3 ");
        config.setBreakpoint(cursor.getInt(index.get("breakpoint")));
        config.setLocationId(cursor.getInt(index.get("location_id")));
        config.setExpire(cursor.getInt(index.get("expire")));
        config.setDeviceType(cursor.getInt(index.get("device_type")));

        config.setLng_gcj(cursor.getDouble(index.get("lng_gcj")));
        config.setLat_gcj(cursor.getDouble(index.get("lat_gcj")));
        config.setLng_wgs(cursor.getDouble(index.get("lng_wgs")));
        config.setLat_wgs(cursor.getDouble(index.get("lat_wgs")));
        config.setAddress_gcj(cursor.getString(index.get("address_gcj")));
        config.setLandmark_gcj(cursor.getString(index.get("landmark_gcj")));
        config.setAddress_wgs(cursor.getString(index.get("address_wgs")));
        config.setLandmark_wgs(cursor.getString(index.get("landmark_wgs")));

        config.setCategory(cursor.getInt(index.get("category")));
        config.setAccuracy(cursor.getFloat(index.get("accuracy")));
        config.setSpeed(cursor.getInt(index.get("speed")));
        config.setCourse(cursor.getInt(index.get("course")));
        config.setGspeed(cursor.getInt(index.get("gspeed")));
        config.setEbike(VehicleInfo.fromJson(cursor.getString(index.get("ebike"))));
        config.setRt(cursor.getInt(index.get("rt")));
        return config;
    }

}
