/*
 * Stores device location points in the location table, where each point is identified by its id
 * rather than by rowid. batchSave merges a list into the table in one transaction, inserting new
 * ids and updating known ones, with findMaxId and exist deciding which. updateLocations rewrites
 * only the coordinate, address, speed and course columns of existing rows. count, findList and
 * findFirstOrLastOrderById query one udid over a time window, and deleteBefore, deleteById and
 * deleteByUdid prune rows. buildValues and readDeviceLocation hold the column mapping in both
 * directions.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 位置表数据库操作
 */
public class LocationSQLite {
    /**
     * Writes every column, including id. Returns the new rowid, or -1 for a null entity or a
     * failed insert.
     */
    public long insert(DeviceLocation entity) {
        if (entity == null) {
            return -1;
        }
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        return database.insert("location", null, buildValues(entity, false));
    }

    /**
     * Keyed by the entity's id, not its rowid, and overwrites all columns from buildValues.
     * Returns the number of rows changed: 0 for a null entity or an id not in the table.
     */
    public int update(DeviceLocation entity) {
        int result = 0;
        if (entity != null) {
            SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
            String whereClause = "id =? ";
            String[] whereArgs = {String.valueOf(entity.getId())};
            result = database.update("location", buildValues(entity, false), whereClause, whereArgs);
        }
        return result;
    }

    /**
     * A partial update: only the lat/lng pairs of the three coordinate sets, their address and
     * landmark texts, speed and course are set. udid, begin, time, state, type, coord, accuracy
     * and record keep their stored values. location is dereferenced, so it must not be null.
     */
    private int updateLocation(DeviceLocation location) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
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
        values.put("speed", location.getSpeed());
        values.put("course", location.getCourse());
        String whereClause = "id =? ";
        String[] whereArgs = {String.valueOf(location.getId())};
        return database.update("location", values, whereClause, whereArgs);
    }

    public int updateLocations(List<DeviceLocation> locations) {
        int count = 0;
        if (locations != null && locations.size() != 0) {
            SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
            // One transaction covers the whole list. The sum counts matched rows, so ids missing
            // from the table add 0 rather than being inserted.
            database.beginTransaction();
            try {
                for (DeviceLocation location : locations) {
                    count += updateLocation(location);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        return count;
    }

    /**
     * 批量保存
     */
    public int batchSave(List<DeviceLocation> models) {
        int count = 0;
        // A null or empty list touches nothing and returns 0.
        if (models == null || models.size() == 0) {
            return 0;
        } else {
            SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
            database.beginTransaction();
            // 查询最大id，避免每一点都查id是否存在
            long maxId = findMaxId();
            Logger.debug("LocationSQLite", "batchSave, maxId = " + maxId);
            try {
                for (DeviceLocation model : models) {
                    // 如果id 大于 maxId，则直接插入数据库
                    if ((!(model.getId() > maxId)) && exist(model.getId())) {
                        count += update(model);
                    } else {
                        if (insert(model) >= 0) {
                            count++;
                        }
                    }
                }
                // If any insert or update throws, this line is skipped and endTransaction discards
                // the whole batch.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        return count;
    }

    /**
     * Removes all points of one device, whatever their time.
     */
    public int deleteByUdid(String udid) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        String whereClause = "udid =? ";
        String[] whereArgs = {udid};
        return database.delete("location", whereClause, whereArgs);
    }

    /**
     * Removes the point with that id whatever its udid, since id alone is the match.
     */
    public int deleteById(Integer id) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        String whereClause = "id =? ";
        String[] whereArgs = {String.valueOf(id)};
        return database.delete("location", whereClause, whereArgs);
    }

    /**
     * The cutoff is inclusive: points whose time equals it are deleted too.
     */
    public int deleteBefore(Integer time) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        String whereClause = "time <= ? ";
        String[] whereArgs = {String.valueOf(time)};
        return database.delete("location", whereClause, whereArgs);
    }

    /**
     * 查询某id是否存在
     */
    public boolean exist(Integer id) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        // count(*) returns a single row even when nothing matches, so longForQuery yields 0 there
        // rather than failing.
        String sql = "select count(*) from location where id = ?";
        SQLiteStatement statement = database.compileStatement(sql);
        return DatabaseUtils.longForQuery(statement, new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * 查询区间内位置点数
     *
     * @param begin 查询开始时间(Time)
     * @param end   查询结束时间(Time)
     */
    public int count(String udid, Integer begin, Integer end) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        // A point counts when either its begin or its time lies in [begin, end], both ends
        // included. With begin 100 and end 200: begin 90/time 150 counts, begin 150/time 250
        // counts, begin 50/time 80 does not, and begin 50/time 250, which spans the whole window,
        // does not either.
        String sql = "select count(*) from location where udid =?  and (  ( begin between ? and ? )  or ( time between ? and ? )  ) ";
        SQLiteStatement statement = database.compileStatement(sql);
        // The long count is cut to an int with intValue.
        return Long.valueOf(DatabaseUtils.longForQuery(statement, new String[]{udid,
                String.valueOf(begin), String.valueOf(end), String.valueOf(begin), String.valueOf(end)})).intValue();
    }


    /**
     * 查找最大id
     */
    private long findMaxId() {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        // Takes max(id) over all rows, not per udid, so batchSave compares against the highest id
        // of any device.
        String sql = "select max(id) from location";
        SQLiteStatement statement = database.compileStatement(sql);
        return DatabaseUtils.longForQuery(statement, null);
    }

    /**
     * 查询区间内位置点
     */
    public List<DeviceLocation> findList(String udid, Integer begin, Integer end) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        List<DeviceLocation> list = new ArrayList<DeviceLocation>();
        // Uses the same window test as count, so findList returns exactly the rows count counts,
        // ordered by time from oldest to newest.
        String selection = "udid =?  and (  ( begin between ? and ? )  or ( time between ? and ? )  ) ";
        String[] selectionArgs = {udid, String.valueOf(begin), String.valueOf(end), String.valueOf(begin), String.valueOf(end)};
        Cursor cursor = null;
        try {
            cursor = database.query("location", null, selection, selectionArgs, null, null, "time asc");
            if (cursor != null) {
                Map<String, Integer> columnNameIndexMap = DaoUtils.getColumnNameIndexMap(cursor);
                while (cursor.moveToNext()) {
                    list.add(readDeviceLocation(cursor, columnNameIndexMap));
                }
            }
        } finally {
            DaoUtils.closeCursor(cursor);
        }
        return list;
    }

    /**
     * 按id升序或降序取时间区间内的第一个位置点
     */
    public DeviceLocation findFirstOrLastOrderById(String udid, Integer begin, Integer end, boolean asc) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        // Unlike count and findList, only time is tested against the window, and rows are ordered
        // by id, not time. asc returns the smallest id in the window, desc the largest, and null
        // is returned when none match.
        String selection = "udid =?  and ( time between ? and ?   ) ";
        String[] selectionArgs = {udid, String.valueOf(begin), String.valueOf(end)};
        String orderBy = "id" + (asc ? " asc " : " desc ");
        String limit = "1";
        Cursor cursor = null;
        try {
            cursor = database.query("location", null, selection, selectionArgs, null, null, orderBy, limit);
            if (cursor != null) {
                Map<String, Integer> columnNameIndexMap = DaoUtils.getColumnNameIndexMap(cursor);
                if (cursor.moveToNext()) {
                    return readDeviceLocation(cursor, columnNameIndexMap);
                }
            }
        } finally {
            DaoUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * rowid is left out when withRow is false, as in every call here, so SQLite assigns it and id
     * stays the lookup key.
     */
    private ContentValues buildValues(DeviceLocation entity, boolean withRow) {
        if (entity == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        if (withRow) {
            values.put("rowid", entity.getRowid());
        }
        values.put("id", entity.getId());
        values.put("udid", entity.getUdid());
        values.put("begin", entity.getBegin());
        values.put("time", entity.getTime());
        values.put("lat", entity.getLat());
        values.put("lng", entity.getLng());
        values.put("state", entity.getState());
        values.put("landmark", entity.getLandmark());
        values.put("address", entity.getAddress());
        values.put("lng_gcj", entity.getLng_gcj());
        values.put("lat_gcj", entity.getLat_gcj());
        values.put("lng_wgs", entity.getLng_wgs());
        values.put("lat_wgs", entity.getLat_wgs());
        values.put("address_gcj", entity.getAddress_gcj());
        values.put("landmark_gcj", entity.getLandmark_gcj());
        values.put("address_wgs", entity.getAddress_wgs());
        values.put("landmark_wgs", entity.getLandmark_wgs());
        values.put("type", entity.getType());
        values.put("coord", entity.getCoord());
        values.put("accuracy", entity.getAccuracy());
        values.put("speed", entity.getSpeed());
        values.put("course", entity.getCourse());
        values.put("record", entity.getRecord());
        return values;
    }

    /**
     * speed and course are read with getInt and accuracy with getFloat. Every name must be a key
     * of the map, as a missing one unboxes null and throws NullPointerException.
     */
    private DeviceLocation readDeviceLocation(Cursor cursor, Map<String, Integer> columnNameIndexMap) {
        DeviceLocation entity = new DeviceLocation();
        // rowid
        entity.setRowid(cursor.getInt(columnNameIndexMap.get("rowid")));
        // id
        entity.setId(cursor.getInt(columnNameIndexMap.get("id")));
        // udid
        entity.setUdid(cursor.getString(columnNameIndexMap.get("udid")));
        // begin
        entity.setBegin(cursor.getInt(columnNameIndexMap.get("begin")));
        // time
        entity.setTime(cursor.getInt(columnNameIndexMap.get("time")));
        // lat
        entity.setLat(cursor.getDouble(columnNameIndexMap.get("lat")));
        // lng
        entity.setLng(cursor.getDouble(columnNameIndexMap.get("lng")));
        // state
        entity.setState(cursor.getInt(columnNameIndexMap.get("state")));
        // landmark
        entity.setLandmark(cursor.getString(columnNameIndexMap.get("landmark")));
        // address
        entity.setAddress(cursor.getString(columnNameIndexMap.get("address")));
        // type
        entity.setType(cursor.getInt(columnNameIndexMap.get("type")));
        // lng_gcj
        entity.setLng_gcj(cursor.getDouble(columnNameIndexMap.get("lng_gcj")));
        // lat_gcj
        entity.setLat_gcj(cursor.getDouble(columnNameIndexMap.get("lat_gcj")));
        // lng_wgs
        entity.setLng_wgs(cursor.getDouble(columnNameIndexMap.get("lng_wgs")));
        // lat_wgs
        entity.setLat_wgs(cursor.getDouble(columnNameIndexMap.get("lat_wgs")));
        // address_gcj
        entity.setAddress_gcj(cursor.getString(columnNameIndexMap.get("address_gcj")));
        // landmark_gcj
        entity.setLandmark_gcj(cursor.getString(columnNameIndexMap.get("landmark_gcj")));
        // address_wgs
        entity.setAddress_wgs(cursor.getString(columnNameIndexMap.get("address_wgs")));
        // landmark_wgs
        entity.setLandmark_wgs(cursor.getString(columnNameIndexMap.get("landmark_wgs")));
        // coord
        entity.setCoord(cursor.getInt(columnNameIndexMap.get("coord")));
        // accuracy
        entity.setAccuracy(cursor.getFloat(columnNameIndexMap.get("accuracy")));
        // speed
        entity.setSpeed(cursor.getInt(columnNameIndexMap.get("speed")));
        // course
        entity.setCourse(cursor.getInt(columnNameIndexMap.get("course")));
        // record
        entity.setRecord(cursor.getInt(columnNameIndexMap.get("record")));
        return entity;
    }
}
