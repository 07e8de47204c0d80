/*
 * Stores location points recorded on the phone in local_location, one row per point, tagged by
 * udid, upload state and coordinate type. Single rows are inserted, updated and deleted by rowid,
 * while updateLocations wraps many updates in one transaction. findList returns the newest points
 * for one udid that match both upload and coord, optionally capped by a limit. buildValues and
 * readLocalLocation map the same columns in both directions, so they must change together.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.LocalLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地位置表数据库操作
 */
public class LocalLocationSQLite {
    /**
     * Returns the new row id or -1. The entity's rowid is not written, so each call adds a fresh
     * row.
     */
    public long insert(LocalLocation entity) {
        if (entity == null) {
            return -1;
        }
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        return database.insert("local_location", null, buildValues(entity, false));
    }

    /**
     * Matches on the entity's rowid and rewrites every other column from the entity, including
     * udid and upload. Returns the number of rows changed, which is 0 when the entity is null or
     * no row has that rowid.
     */
    public int update(LocalLocation entity) {
        int result = 0;
        if (entity != null) {
            SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
            String whereClause = "rowid =? ";
            String[] whereArgs = {String.valueOf(entity.getRowid())};
            result = database.update("local_location", buildValues(entity, false), whereClause, whereArgs);
        }
        return result;
    }

    public int updateLocations(List<LocalLocation> locations) {
        int count = 0;
        if (locations != null && locations.size() != 0) {
            SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
            database.beginTransaction();
            try {
                // count sums the per-row results, so with three entities of which one has an
                // unknown rowid the method returns 2; a null element adds 0.
                for (LocalLocation location : locations) {
                    count += update(location);
                }
                // If an update throws, this line is skipped and endTransaction rolls back the
                // updates already made in the loop.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        return count;
    }

    public int deleteByUdid(String udid) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        String whereClause = "udid =? ";
        String[] whereArgs = {udid};
        return database.delete("local_location", whereClause, whereArgs);
    }

    /**
     * Deletes by SQLite's rowid, the value readLocalLocation puts into the entity, and returns the
     * number of rows removed.
     */
    public int delete(Integer rowid) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        String whereClause = "rowid =? ";
        String[] whereArgs = {String.valueOf(rowid)};
        return database.delete("local_location", whereClause, whereArgs);
    }

    /**
     * 按上传状态和坐标类型查询位置点，按时间由大到小排序
     */
    public List<LocalLocation> findList(String udid, Integer upload, Integer coord, String limit) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        List<LocalLocation> list = new ArrayList<LocalLocation>();
        String selection = "udid =?  and  upload =?  and  coord =? ";
        String[] selectionArgs = {udid, String.valueOf(upload), String.valueOf(coord)};
        Cursor cursor = null;
        try {
            // Sorted newest first by time. limit is passed as the SQL LIMIT text, so "20" yields
            // at most 20 points and null yields all of them.
            cursor = database.query("local_location", null, selection, selectionArgs, null, null, "time desc", limit);
            if (cursor != null) {
                Map<String, Integer> columnNameIndexMap = DaoUtils.getColumnNameIndexMap(cursor);
                while (cursor.moveToNext()) {
                    list.add(readLocalLocation(cursor, columnNameIndexMap));
                }
            }
        } finally {
            DaoUtils.closeCursor(cursor);
        }
        return list;
    }

    private ContentValues buildValues(LocalLocation entity, boolean withRow) {
        if (entity == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        if (withRow) {
            values.put("rowid", entity.getRowid());
        }
        values.put("udid", entity.getUdid());
        values.put("time", entity.getTime());
        values.put("lat", entity.getLat());
        values.put("lng", entity.getLng());
        values.put("landmark", entity.getLandmark());
        values.put("address", entity.getAddress());
        values.put("type", entity.getType());
        values.put("coord", entity.getCoord());
        values.put("accuracy", entity.getAccuracy());
        values.put("upload", entity.getUpload());
        return values;
    }

    /**
     * Every column name looked up here must be in the map; a missing name unboxes null and throws
     * NullPointerException.
     */
    private LocalLocation readLocalLocation(Cursor cursor, Map<String, Integer> columnNameIndexMap) {
        LocalLocation entity = new LocalLocation();
        // rowid
        entity.setRowid(cursor.getInt(columnNameIndexMap.get("rowid")));
        // udid
        entity.setUdid(cursor.getString(columnNameIndexMap.get("udid")));
        // time
        entity.setTime(cursor.getInt(columnNameIndexMap.get("time")));
        // lat
        entity.setLat(cursor.getDouble(columnNameIndexMap.get("lat")));
        // lng
        entity.setLng(cursor.getDouble(columnNameIndexMap.get("lng")));
        // landmark
        entity.setLandmark(cursor.getString(columnNameIndexMap.get("landmark")));
        // address
        entity.setAddress(cursor.getString(columnNameIndexMap.get("address")));
        // type
        entity.setType(cursor.getInt(columnNameIndexMap.get("type")));
        // coord
        entity.setCoord(cursor.getInt(columnNameIndexMap.get("coord")));
        // accuracy
        entity.setAccuracy(cursor.getFloat(columnNameIndexMap.get("accuracy")));
        // upload
        entity.setUpload(cursor.getInt(columnNameIndexMap.get("upload")));
        return entity;
    }
}
