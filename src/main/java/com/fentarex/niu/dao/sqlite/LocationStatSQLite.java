/*
 * Reads and writes rows of the location_stat table, one per device (udid), time type and time
 * code, each holding a location count, a description and an exist_location flag. Every method gets
 * the writable database from DatabaseOpenManager itself, so callers pass only keys and entities.
 * Writes go through buildValues and reads through readLocationStat, which use the same column
 * names. The day-level methods fix time_type to the day value, while find takes the time type from
 * the caller. batchInsert reuses insert inside one transaction.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.dao.table.LocationStatTable;
import com.fentarex.niu.entity.LocationStat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 位置统计表数据库操作
 */
public class LocationStatSQLite {

    /**
     * Returns the new row ID, or -1 both for a null entity and when SQLiteDatabase.insert reports
     * a failure, so callers test for a value below 0.
     */
    public long insert(LocationStat entity) {
        if (entity == null) {
            return -1;
        }
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        return database.insert("location_stat", null, buildValues(entity));
    }

    /**
     * 批量插入, 返回插入成功的条数
     */
    public int batchInsert(List<LocationStat> list) {
        int count = 0;
        if (list == null || list.size() == 0) {
            return 0;
        }
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        // One transaction wraps all inserts. If any insert throws, endTransaction runs without
        // setTransactionSuccessful and the whole batch is rolled back. Entities whose insert
        // merely returns -1 are skipped and the rest still commit; for example, three entities
        // with one null give a count of 2.
        database.beginTransaction();
        try {
            for (LocationStat entity : list) {
                if (insert(entity) >= 0) {
                    count++;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    /**
     * 删除某设备一段日期内(含两端)的天统计
     */
    public int deleteDayStat(String udid, String minTimeCode, String maxTimeCode) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        // BETWEEN includes both bounds. If minTimeCode sorts after maxTimeCode, no row matches and
        // 0 is returned.
        String whereClause = "udid = ? and time_type = ? and time_code between ? and ? ";
        String[] whereArgs = {udid, String.valueOf(LocationStatTable.Value.TIME_TYPE_DAY), minTimeCode, maxTimeCode};
        return database.delete("location_stat", whereClause, whereArgs);
    }

    /**
     * 查询某设备某天是否有统计记录
     */
    public boolean existDayStat(String udid, String timeCode) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        String sql = "select count(*) from location_stat where udid = ? and time_type = ? and time_code = ? ";
        SQLiteStatement statement = database.compileStatement(sql);
        // count(*) always yields one row, so longForQuery gives 0 rather than failing when the day
        // has no record.
        return DatabaseUtils.longForQuery(statement, new String[]{udid,
                String.valueOf(LocationStatTable.Value.TIME_TYPE_DAY), timeCode}) > 0;
    }

    /**
     * 查询一段日期内(含两端)的天统计, 按日期升序
     */
    public List<LocationStat> findDayStatList(String udid, String startTimeCode, String endTimeCode) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        List<LocationStat> list = new ArrayList<LocationStat>();
        String selection = "udid = ? and time_type = ? and time_code between ? and ? ";
        String[] selectionArgs = {udid, String.valueOf(LocationStatTable.Value.TIME_TYPE_DAY), startTimeCode, endTimeCode};
        Cursor cursor = null;
        try {
            // A null projection selects every column, which readLocationStat needs. Rows are
            // ordered by time_code using the column's own comparison.
            cursor = database.query("location_stat", null, selection, selectionArgs, null, null, "time_code asc");
            if (cursor != null) {
                Map<String, Integer> columnNameIndexMap = DaoUtils.getColumnNameIndexMap(cursor);
                while (cursor.moveToNext()) {
                    list.add(readLocationStat(cursor, columnNameIndexMap));
                }
            }
        } finally {
            DaoUtils.closeCursor(cursor);
        }
        return list;
    }

    /**
     * 查询某设备某时间类型某简码的统计, 没有时返回null
     */
    public LocationStat find(String udid, int timeType, String timeCode) {
        LocationStat entity = null;
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        String selection = "udid = ? and time_type = ? and time_code = ? ";
        String[] selectionArgs = {udid, String.valueOf(timeType), timeCode};
        Cursor cursor = null;
        try {
            // Limit "1" makes the loop run at most once, so entity is either that row or stays
            // null when nothing matches.
            cursor = database.query("location_stat", null, selection, selectionArgs, null, null, null, "1");
            if (cursor != null) {
                Map<String, Integer> columnNameIndexMap = DaoUtils.getColumnNameIndexMap(cursor);
                while (cursor.moveToNext()) {
                    entity = readLocationStat(cursor, columnNameIndexMap);
                }
            }
        } finally {
            DaoUtils.closeCursor(cursor);
        }
        return entity;
    }

    /**
     * rowid is left out so SQLite assigns it. The keys must match the names read back in
     * readLocationStat.
     */
    private ContentValues buildValues(LocationStat entity) {
        ContentValues values = new ContentValues();
        values.put("location_count", entity.getLocationCount());
        values.put("udid", entity.getUdid());
        values.put("time_code", entity.getTimeCode());
        values.put("time_type", entity.getTimeType());
        values.put("desc", entity.getDesc());
        values.put("exist_location", entity.getExistLocation());
        return values;
    }

    /**
     * Resolves each column by name through the map, which is built once per cursor before the
     * loop. A name missing from the map would unbox null and throw, so the cursor must cover every
     * column read here.
     */
    private LocationStat readLocationStat(Cursor cursor, Map<String, Integer> columnNameIndexMap) {
        LocationStat entity = new LocationStat();
        entity.setRowid(cursor.getInt(columnNameIndexMap.get("rowid")));
        entity.setLocationCount(cursor.getInt(columnNameIndexMap.get("location_count")));
        entity.setUdid(cursor.getString(columnNameIndexMap.get("udid")));
        entity.setTimeCode(cursor.getString(columnNameIndexMap.get("time_code")));
        entity.setTimeType(cursor.getInt(columnNameIndexMap.get("time_type")));
        entity.setDesc(cursor.getString(columnNameIndexMap.get("desc")));
        entity.setExistLocation(cursor.getInt(columnNameIndexMap.get("exist_location")));
        return entity;
    }
}
