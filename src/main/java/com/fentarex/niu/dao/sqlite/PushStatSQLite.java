/*
 * Stores per-time-code statistics in the push_stat table of the database from DatabaseOpenManager,
 * and time_code is the key for updates, lookups and existence checks. Writes go through
 * toPushStatValues, which copies the five entity fields into ContentValues. Reads come back
 * through toPushStat, using a column-name-to-index map built once per cursor. Callers can test
 * exist before choosing insert or update, change one column with updateField, prune old rows with
 * deleteBefore, and pick rows by their uploaded flag with findList.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.PushStat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统计数据保存DAO
 *
 */
public class PushStatSQLite {
	
	/**
	 * 插入统计
	 * 
	 * @param pushStat
	 * @return 
	 */
	public long insert(PushStat pushStat){
		// A null entity returns -1, the same value SQLiteDatabase.insert gives when a row cannot
		// be written, so callers can check one sentinel for both cases.
		if(pushStat == null){
			return -1;
		}
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		ContentValues values = toPushStatValues(pushStat);
		long result = db.insert("push_stat", null, values);
		return result;
	}
	
	/**
	 * 更新统计信息
	 * 
	 * @param pushStat
	 * @return
	 */
	public int update(PushStat pushStat){
		if(pushStat == null){
			return 0;
		}
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		String whereClause = "time_code =? ";
		// Rows are matched by the entity's own time code, so time_code is rewritten with the value
		// it already holds along with the other columns. The result is the number of rows changed,
		// which is 0 when no row has that code.
		String[] whereArgs = new String[] { pushStat.getTimeCode() };
		ContentValues values = toPushStatValues(pushStat);
		
		int result = db.update("push_stat", values, whereClause, whereArgs);
		
		return result;
	}
	
	/**
	 * 更新统计
	 * 
	 * @param timeCode
	 * @param fieldName
	 * @param fieldValue
	 * @return
	 */
	public int updateField(String timeCode, String fieldName, Object fieldValue) {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		String whereClause = "time_code =? ";
		String[] whereArgs = new String[] { timeCode };
		ContentValues values = new ContentValues();
		// Only the one named column goes into the values, so the other columns of the matching row
		// keep their contents; how the value is typed is left to DaoUtils.putContentValue.
		DaoUtils.putContentValue(values, fieldName, fieldValue);
		
		int result = db.update("push_stat", values, whereClause, whereArgs);
		
		return result;
	}
	
	/**
	 * 清除timeCode之前的统计数据
	 * @param timeCode
	 * @return
	 */
	public int deleteBefore(String timeCode){
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		// The comparison is <=, so the row whose time_code equals the argument is deleted together
		// with every earlier one.
		String whereClause = "time_code <= ? ";
		String[] whereArgs = new String[] { timeCode };
		
		int result = db.delete("push_stat", whereClause, whereArgs);
		
		return result;
	}
	
	/**
	 * 是否存在
	 * @param timeCode
	 * @return
	 */
	public boolean exist(String timeCode){
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
        String sql = "select count(*) from push_stat where time_code = ? ";
        SQLiteStatement statement = db.compileStatement(sql);
        
        // The time code is bound as a parameter of the compiled count query, and any count above
        // zero means a row exists.
        long count = DatabaseUtils.longForQuery(statement, new String[]{ timeCode });
        
        return count > 0;
	}
        
        /**
         * 取得最早登录日期
         * @return 
         */
        public String getFirstLoginedDate(){
            SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
            
            // Only rows with logined = 1 are considered, and the smallest of their time_code
            // values is read back through DatabaseUtils.stringForQuery.
            String sql = "select min(time_code) from push_stat where logined = 1 ";
            SQLiteStatement statement = db.compileStatement(sql);
            
            return DatabaseUtils.stringForQuery(statement, null);
        }
	
	/**
	 * 按主键查询
	 * @param timeCode 
	 * @return
	 */
	public PushStat find(String timeCode){
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		PushStat pushStat = null;
		
		Cursor cursor = null;
		try {
			// The query is limited to one row, so the loop below assigns at most once; with no
			// match the method returns null.
			cursor = db.query("push_stat", null, "time_code = ? ", new String[] { timeCode }, null, null, null, "1");
			if (cursor != null) {
				Map<String, Integer> map = DaoUtils.getColumnNameIndexMap(cursor);
				while (cursor.moveToNext()) {
					pushStat = toPushStat(cursor, map);
				}
			}
		} finally {
			DaoUtils.closeCursor(cursor);
		}
		return pushStat;
	}
	
	/**
	 * 按条件查询列表
	 * @param uploaded
	 * @param limit 
	 * @return
	 */
	public List<PushStat> findList(Integer uploaded, String limit) {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		List<PushStat> list = new ArrayList<PushStat>(0);
		
		Cursor cursor = null;
		try {
			// Rows come newest first by time_code, and limit goes straight into the LIMIT clause,
			// so "10" yields up to the ten latest rows with the requested uploaded value. A null
			// limit adds no LIMIT.
			cursor = db.query("push_stat", null, "uploaded =? ", 
					new String[] { String.valueOf(uploaded) }, 
					null, null, "time_code desc", limit);
			if (cursor != null) {
				Map<String, Integer> map = DaoUtils.getColumnNameIndexMap(cursor);
				while (cursor.moveToNext()) {
					PushStat pushStat = toPushStat(cursor, map);		
					list.add(pushStat);
				}
			}
		} finally {
			DaoUtils.closeCursor(cursor);
		}
		return list;
	}
	
	private ContentValues toPushStatValues(PushStat entity) {
		if(entity == null){
			return null;
		}
		
		ContentValues values = new ContentValues();
		
		values.put("time_code", entity.getTimeCode());
		values.put("logined", entity.getLogined());
		values.put("messaged", entity.getMessaged());
		values.put("pushed", entity.getPushed());
		values.put("uploaded", entity.getUploaded());
		
		return values;
	}
	
	private PushStat toPushStat(Cursor cursor, Map<String, Integer> map) {
		PushStat entity = new PushStat();
		
		// Every column named here must be in the cursor, because the index taken from the map is
		// unboxed and a missing key would throw.
		entity.setTimeCode(cursor.getString(map.get("time_code")));
		entity.setLogined(cursor.getInt(map.get("logined")));
		entity.setMessaged(cursor.getInt(map.get("messaged")));
		entity.setPushed(cursor.getInt(map.get("pushed")));
		entity.setUploaded(cursor.getInt(map.get("uploaded")));
		
		return entity;
	}
}
