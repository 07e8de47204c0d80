/*
 * Keeps a running step count per date in the step table, with step_date as the row key. store adds
 * a new amount to the stored total for a date: it reads the current value with getSteps(date),
 * then either updates the row or inserts a new one. getSteps(start, end) returns the stored counts
 * for a date range, keyed by date.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备步数表
 *  
 */
public class StepSQLite {

    /**
     * 储存设备步数到步数表
     * @param date
     * @param step
     * @return 插入时为行ID，更新时为更新条数
     */
    public long store(String date,int step){
        // With no row for the date, getSteps returns 0, the same value it returns for a stored
        // total of 0.
        int totalStep = getSteps(date);
        if(totalStep <= 0){
            // For a total of 0 or less the update is tried first. If a row exists (say one holding
            // 0 steps), it now holds 0 + step and the method returns 1. If no row exists, the
            // update changes nothing and insertSteps adds the date with step, returning the new
            // row ID.
            int updated = updateSteps(date, totalStep + step);
            return updated > 0 ? updated : insertSteps(date,step);
        }else{
            // Example: a stored 1200 plus step 300 writes 1500 and returns the number of rows
            // updated.
            return updateSteps(date, totalStep + step);
        }
    }

    /**
     * 取得设备的步数
     * @param date
     * @return
     */
    public int getSteps(String date){
        int step = 0;
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.query("step",new String[] { "steps" }, "step_date=?", new String[] { date }, null, null, null);
            // Only the first matching row is read; a date with no row keeps the default 0.
            if (cursor != null && cursor.getCount() > 0) {
                if(cursor.moveToFirst()){
                    step = cursor.getInt(0);
                }
            }
        }finally{
            DaoUtils.closeCursor(cursor);
        }
        
        return step;
    }
    
    /**
     * 一段时间内的步数
     * @param startDate
     * @param endDate
     * @return key为日期
     */
    public Map<String, Integer> getSteps(String startDate, String endDate) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        Cursor cursor = null;
        Map<String, Integer> steps = new HashMap<String, Integer>();
        try {
            // between includes both ends and compares the stored step_date values directly, so the
            // bounds must use the same format as the stored dates.
            String selection = "step_date between ? and ? ";
            String[] selectionArgs = new String[] { startDate, endDate };
            cursor = db.query("step", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                Map<String, Integer> map = DaoUtils.getColumnNameIndexMap(cursor);
                while (cursor.moveToNext()) {
                    int dateColumnIndex = map.get("step_date");
                    int stepColumnIndex = map.get("steps");
                    // If a date appeared in more than one row, each later row would overwrite the
                    // earlier map entry, so the last row read wins.
                    steps.put(cursor.getString(dateColumnIndex), cursor.getInt(stepColumnIndex));
                }
            }
        } finally {
            DaoUtils.closeCursor(cursor);
        }

        return steps;
    }

    /**
     * 插入步数
     * @param date
     * @param step
     * @return
     */
    private long insertSteps(String date, int step){
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("step_date", date);
        values.put("steps", step);
        
        long result = db.insert("step", null, values);
        return result;
    }
    
    /**
     * 更新步数
     * @param date
     * @param step
     * @return
     */
    private int updateSteps(String date, int step){
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("steps", step);
        String whereClause = "step_date=?";
        String whereArgs[] = new String[]{ date };
        int result = db.update("step", values, whereClause, whereArgs);
        return result;
    }
}
