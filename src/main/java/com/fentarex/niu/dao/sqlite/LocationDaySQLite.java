/*
 * Keeps one summary row per device and day in location_day, identified by udid plus a time_code
 * string rather than by rowid. exist and find look up that pair, insert adds a row, update
 * overwrites the row for that pair, and deleteBefore prunes old days. buildValues and
 * readLocationDay map the same twelve data columns in both directions, so both must change
 * together.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.LocationDay;

import java.util.Map;

/**
 * 流水按日期（天）统计数据库操作
 */
public class LocationDaySQLite {
    /**
     * Does not check for an existing row with the same udid and time_code; whether a second such
     * row is rejected depends on the table's constraints, and a failed insert returns -1.
     */
    public long insert(LocationDay entity) {
        if (entity == null) {
            return -1;
        }
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        return database.insert("location_day", null, buildValues(entity, false));
    }

    /**
     * The WHERE clause uses the pair from the entity itself, so the udid and time_code written by
     * buildValues stay the same. When no row for that day exists yet, the result is 0 and nothing
     * is written.
     */
    public int update(LocationDay entity) {
        int result = 0;
        if (entity != null) {
            SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
            String whereClause = "udid =? and time_code = ? ";
            String[] whereArgs = {entity.getUdid(), entity.getTimeCode()};
            result = database.update("location_day", buildValues(entity, false), whereClause, whereArgs);
        }
        return result;
    }

    public int deleteBefore(String time) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        // Removes every row whose time_code compares less than or equal to time, so the given day
        // itself is removed too.
        String whereClause = "time_code <= ? ";
        String[] whereArgs = {time};
        return database.delete("location_day", whereClause, whereArgs);
    }

    /**
     * 查询某天数据是否存在
     */
    public boolean exist(String udid, String timeCode) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        // count(*) always yields one row, so longForQuery has a value to return; any count above
        // zero means the day is present.
        String sql = "select count(*) from location_day where udid = ? and time_code = ? ";
        SQLiteStatement statement = database.compileStatement(sql);
        return DatabaseUtils.longForQuery(statement, new String[]{udid, timeCode}) > 0;
    }

    /**
     * 查某天统计数据
     */
    public LocationDay find(String udid, String timeCode) {
        LocationDay entity = null;
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        String selection = "udid = ? and time_code = ? ";
        String[] selectionArgs = {udid, timeCode};
        // At most one row is read. If none matches, entity stays null and null is returned, so
        // callers must check for it.
        String limit = "1";
        Cursor cursor = null;
        try {
            cursor = database.query("location_day", null, selection, selectionArgs, null, null, null, limit);
            if (cursor != null) {
                Map<String, Integer> columnNameIndexMap = DaoUtils.getColumnNameIndexMap(cursor);
                // Because of the limit of 1, this loop body runs at most once.
                while (cursor.moveToNext()) {
                    entity = readLocationDay(cursor, columnNameIndexMap);
                }
            }
        } finally {
            DaoUtils.closeCursor(cursor);
        }
        return entity;
    }

    /**
     * withRow false omits rowid, so the same values serve both insert and update without touching
     * the row's identity.
     */
    private ContentValues buildValues(LocationDay entity, boolean withRow) {
        if (entity == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        if (withRow) {
            values.put("rowid", entity.getRowid());
        }
        values.put("udid", entity.getUdid());
        values.put("time_code", entity.getTimeCode());
        values.put("start_id", entity.getStartId());
        values.put("start_begin", entity.getStartBegin());
        values.put("start_time", entity.getStartTime());
        values.put("start_record", entity.getStartRecord());
        values.put("end_id", entity.getEndId());
        values.put("end_begin", entity.getEndBegin());
        values.put("end_time", entity.getEndTime());
        values.put("end_record", entity.getEndRecord());
        values.put("full", entity.getFull());
        values.put("amount", entity.getAmount());
        return values;
    }

    /**
     * Column names must match those written by buildValues; a name missing from the map unboxes
     * null and throws NullPointerException.
     */
    private LocationDay readLocationDay(Cursor cursor, Map<String, Integer> columnNameIndexMap) {
        LocationDay entity = new LocationDay();
        // rowid
        entity.setRowid(cursor.getInt(columnNameIndexMap.get("rowid")));
        // udid
        entity.setUdid(cursor.getString(columnNameIndexMap.get("udid")));
        // time_code
        entity.setTimeCode(cursor.getString(columnNameIndexMap.get("time_code")));
        // start_id
        entity.setStartId(cursor.getInt(columnNameIndexMap.get("start_id")));
        // start_begin
        entity.setStartBegin(cursor.getInt(columnNameIndexMap.get("start_begin")));
        // start_time
        entity.setStartTime(cursor.getInt(columnNameIndexMap.get("start_time")));
        // start_record
        entity.setStartRecord(cursor.getInt(columnNameIndexMap.get("start_record")));
        // end_id
        entity.setEndId(cursor.getInt(columnNameIndexMap.get("end_id")));
        // end_begin
        entity.setEndBegin(cursor.getInt(columnNameIndexMap.get("end_begin")));
        // end_time
        entity.setEndTime(cursor.getInt(columnNameIndexMap.get("end_time")));
        // end_record
        entity.setEndRecord(cursor.getInt(columnNameIndexMap.get("end_record")));
        // full
        entity.setFull(cursor.getInt(columnNameIndexMap.get("full")));
        // amount
        entity.setAmount(cursor.getInt(columnNameIndexMap.get("amount")));
        return entity;
    }
}
