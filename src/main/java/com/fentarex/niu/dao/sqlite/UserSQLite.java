/*
 * Stores user sessions in the user table keyed by uid, including an ext column that holds the
 * UserExt object as Gson JSON. Whole sessions are written through toUserValues and read back
 * through toUserSession. updateField is the shared path for single-column changes such as active
 * and breakpoint. The active column marks the current user: updateToInactive clears it on every
 * row, updateActive sets it for one uid, and findActive returns the first row still marked 1, so
 * clearing before activating leaves exactly one candidate.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.UserExt;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户表保存DAO
 * 
 *
 */
public class UserSQLite {
	
	/**
	 * 插入用户
	 * 
	 * @param userSession 用户会话
	 * @return 
	 */
	public long insert(UserSession userSession){
		// A null session returns -1, the same value SQLiteDatabase.insert gives when the row
		// cannot be written.
		if(userSession == null){
			return -1;
		}
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		ContentValues values = toUserValues(userSession);
		long result = db.insert("user", null, values);
		return result;
	}
	
	/**
	 * 更新用户 
	 * 
	 * @param userSession
	 * @return
	 */
	public int update(UserSession userSession){
		if(userSession == null){
			return 0;
		}
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		String whereClause = "uid =? ";
		// Rows are matched by the session's own uid, and every column, ext included, is rewritten.
		// The method returns 0 when no row has that uid.
		String[] whereArgs = new String[] { userSession.getUid() };
		ContentValues values = toUserValues(userSession);
		
		int result = db.update("user", values, whereClause, whereArgs);
		
		return result;
	}
	
	/**
	 * 更新用户 
	 * 
	 * @param uid 
	 * @param active 1：活动  0：不活动
	 * @return
	 */
	public int updateActive(String uid, Integer active) {
		// This delegates to updateField, so the result is the number of rows with this uid whose
		// active column was set.
		return updateField(uid, "active", active);
	}
        
        /**
         * 更新全部为不活动用户
         * @return 
         */
        public int updateToInactive(){
            SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
            ContentValues values = new ContentValues();
            values.put("active", 0);
            
            // A null where clause and null arguments update every row in the table, and the result
            // is the number of users changed.
            int result = db.update("user", values, null, null);
		
            return result;
        }
	
	/**
	 * 更新用户 
	 * 
	 * @param uid 
	 * @param breakpoint 
	 * @return
	 */
	public int updateBreakpoint(String uid, Integer breakpoint){
		// This takes the same single-column path as updateActive, but writes breakpoint for the
		// given uid.
		return updateField(uid, "breakpoint", breakpoint);
	}
	
	/**
	 * 更新用户 
	 * 
	 * @param uid 
	 * @param fieldName
	 * @param fieldValue
	 * @return
	 */
	public int updateField(String uid, String fieldName, Object fieldValue) {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		String whereClause = "uid =? ";
		String[] whereArgs = new String[] { uid };
		ContentValues values = new ContentValues();
		// Only the named column is set, and its typing is left to DaoUtils.putContentValue; the
		// other columns of the row stay as they are.
		DaoUtils.putContentValue(values, fieldName, fieldValue);
		
		int result = db.update("user", values, whereClause, whereArgs);
		
		return result;
	}
	
	/**
	 * 删除用户
	 * @param uid 
	 * @return
	 */
	public int delete(String uid){
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		String whereClause = "uid =? ";
		String whereArgs[] = new String[]{ uid };
		
		// Only this table's row is removed; device and region rows live in other tables and are
		// not touched here.
		int result = db.delete("user", whereClause, whereArgs);
		
		return result;
	}
	
	/**
	 * 用户是否存在
	 * @param uid 
	 * @return
	 */
	public boolean exist(String uid){
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
        String sql = "select count(*) from user where uid = ?";
        SQLiteStatement statement = db.compileStatement(sql);
        
        // The uid is bound to the compiled count query, and any count above zero means the user is
        // stored.
        long count = DatabaseUtils.longForQuery(statement, new String[]{ uid });
        
        return count > 0;
	}
	
	/**
	 * 按主键查询
	 * @param uid 
	 * @return
	 */
	public UserSession find(String uid) {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		UserSession userSession = null;
		
		Cursor cursor = null;
		try {
			String selection = "uid = ?";
			String[] selectionArgs = new String[] { uid };
			cursor = db.query("user", null, selection, selectionArgs, null, null, null);
			// Only the first row is read, and with no match the method returns null.
			if (cursor != null && cursor.moveToFirst()) {
				Map<String, Integer> map = DaoUtils.getColumnNameIndexMap(cursor);
				userSession = toUserSession(cursor, map);
			}
		} finally {
			DaoUtils.closeCursor(cursor);
		}
		return userSession;
	}
	
	/**
	 * 查询活动用户
	 * @return
	 */
	public UserSession findActive() {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		UserSession userSession = null;
		
		Cursor cursor = null;
		try {
			String selection = "active = ? ";
			// If no user is marked active the method returns null; if several are, it uses the
			// first row the query yields.
			String[] selectionArgs = new String[] { String.valueOf(1) };
			cursor = db.query("user", null, selection, selectionArgs, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				Map<String, Integer> map = DaoUtils.getColumnNameIndexMap(cursor);
				userSession = toUserSession(cursor, map);
			}
		} finally {
			DaoUtils.closeCursor(cursor);
		}
		return userSession;
	}
	
	/**
	 * 查询所有用户 
	 * @return
	 */
	public List<UserSession> findAll() {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		List<UserSession> list = new ArrayList<UserSession>(0);
		
		Cursor cursor = null;
		try {
			// With no selection, every stored user is returned in the order the query yields them.
			cursor = db.query("user", null, null, null, null, null, null);
			if (cursor != null) {
				Map<String, Integer> map = DaoUtils.getColumnNameIndexMap(cursor);
				while (cursor.moveToNext()) {
					list.add(toUserSession(cursor, map));
				}
			}
		} finally {
			DaoUtils.closeCursor(cursor);
		}
		
		return list;
	}
	
	private ContentValues toUserValues(UserSession entity) {
		if(entity == null){
			return null;
		}
		
		ContentValues values = new ContentValues();
		
		values.put("uid", entity.getUid());
		values.put("user", entity.getUser());
		values.put("name", entity.getName());
		values.put("phone", entity.getPhone());
		values.put("photo", entity.getPhoto());
		values.put("report", entity.getReport());
		values.put("push", entity.getPush());
		values.put("mark", entity.getMark());
		values.put("count", entity.getCount());
		values.put("token", entity.getToken());
		values.put("time", entity.getTime());
		values.put("active", entity.getActive());
		values.put("breakpoint", entity.getBreakpoint());
		values.put("type", entity.getType());
		values.put("password_length", entity.getPasswordLength());
		values.put("real_name", entity.getRealname());
		values.put("original_password", entity.getOriginalPassword());
		values.put("guard", entity.getGuard());
		values.put("remind", entity.getRemind());
		values.put("notice", entity.getNotice());
		values.put("abmove", entity.getAbmove());
		values.put("safezone", entity.getSafeZone());
		// A null ext is stored as an empty string rather than NULL. toUserSession skips text that
		// StringUtils.isBlank reports as blank, so such a session reads back with its ext left
		// unset.
		values.put("ext", entity.getExt() != null ? new Gson().toJson(entity.getExt()) : "");
		
		return values;
	}
	
	private UserSession toUserSession(Cursor cursor, Map<String, Integer> map) {
		UserSession entity = new UserSession();
		
		// Every named column must be present in the cursor, because each index taken from the map
		// is unboxed and a missing key would throw.
		entity.setUid(cursor.getString(map.get("uid")));
		entity.setUser(cursor.getString(map.get("user")));
		entity.setName(cursor.getString(map.get("name")));
		entity.setPhone(cursor.getString(map.get("phone")));
		entity.setPhoto(cursor.getString(map.get("photo")));
		entity.setReport(cursor.getInt(map.get("report")));
		entity.setPush(cursor.getInt(map.get("push")));
		entity.setMark(cursor.getInt(map.get("mark")));
		entity.setCount(cursor.getInt(map.get("count")));
		entity.setToken(cursor.getString(map.get("token")));
		entity.setTime(cursor.getInt(map.get("time")));
		entity.setActive(cursor.getInt(map.get("active")));
		entity.setBreakpoint(cursor.getInt(map.get("breakpoint")));
		
		entity.setPasswordLength(cursor.getInt(map.get("password_length")));
		entity.setType(cursor.getString(map.get("type")));
		entity.setRealname(cursor.getString(map.get("real_name")));
		entity.setOriginalPassword(cursor.getString(map.get("original_password")));
		entity.setGuard(cursor.getInt(map.get("guard")));
		entity.setRemind(cursor.getInt(map.get("remind")));
		entity.setAbmove(cursor.getInt(map.get("abmove")));
		entity.setNotice(cursor.getInt(map.get("notice")));
		entity.setSafeZone(cursor.getInt(map.get("safezone")));
		String strExt = cursor.getString(map.get("ext"));
		if(!StringUtils.isBlank(strExt)){
			// The stored JSON is parsed back into a UserExt with Gson, using a TypeToken to supply
			// the target type.
			entity.setExt(new Gson().<UserExt>fromJson(strExt, new TypeToken<UserExt>(){}.getType()));
		}
		
		return entity;
	}
}
