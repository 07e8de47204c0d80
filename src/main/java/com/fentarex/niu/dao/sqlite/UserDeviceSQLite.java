/*
 * Records which devices belong to which user in the user_device table, with each row identified by
 * the pair uid and udid. Single-row methods insert a device, change one column, delete a device or
 * test whether one exists. saveAll replaces a user's whole device list in one transaction: it
 * deletes through deleteByUid, then inserts each DeviceConfig converted by toUserDeviceValues.
 * findByUid reads the list back and rebuilds entities through toDeviceConfig.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.DeviceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户设备列表保存DAO
 * 
 *
 */
public class UserDeviceSQLite {
	
	/**
	 * 插入设备
	 * 
	 * @param uid 设备所属用户
	 * @param deviceConfig
	 * @return 
	 */
	public long insert(String uid, DeviceConfig deviceConfig){
		// A null config returns -1, the same value SQLiteDatabase.insert gives for a failed
		// insert.
		if(deviceConfig == null){
			return -1;
		}
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		// The uid argument is stored as the owning user, so the row is found later by that uid.
		ContentValues values = toUserDeviceValues(uid, deviceConfig);
		long result = db.insert("user_device", null, values);
		return result;
	}
	
	/**
	 * 更新设备数据 
	 * 
	 * @param uid
	 * @param udid 
	 * @param fieldName
	 * @param fieldValue
	 * @return
	 */
	public int updateField(String uid, String udid, String fieldName, Object fieldValue) {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		String whereClause = "uid = ? and udid =? ";
		String[] whereArgs = new String[] { uid, udid };
		ContentValues values = new ContentValues();
		// Only the named column is set, so the rest of the row keeps its values; the result counts
		// the rows that matched both uid and udid.
		DaoUtils.putContentValue(values, fieldName, fieldValue);
		
		int result = db.update("user_device", values, whereClause, whereArgs);
		
		return result;
	}
	
	/**
	 * 删除设备
	 * @param uid
	 * @param udid 
	 * @return
	 */
	public int delete(String uid, String udid){
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		String whereClause = "uid =? and udid =? ";
		String whereArgs[] = new String[]{ uid, udid };
		
		int result = db.delete("user_device", whereClause, whereArgs);
		
		return result;
	}
        
        /**
	 * 删除用户全部设备
	 * @param uid
	 * @return
	 */
        public int deleteByUid(String uid){
            SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		// Every device row of the user is removed whatever its udid; saveAll relies on this to
		// clear the list before inserting again.
		String whereClause = "uid =? ";
		String whereArgs[] = new String[]{ uid };
		
		int result = db.delete("user_device", whereClause, whereArgs);
		
		return result;
        }
	
	/**
	 * 是否存在
	 * @param uid
	 * @param udid 
	 * @return
	 */
	public boolean exist(String uid, String udid){
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
        String sql = "select count(*) from user_device where uid = ? and udid = ?";
        SQLiteStatement statement = db.compileStatement(sql);
        
        // Both ids are bound to the compiled count query, and any count above zero means the pair
        // is stored.
        long count = DatabaseUtils.longForQuery(statement, new String[]{ uid, udid });
        
        return count > 0;
	}
	
	/**
	 * Null or empty input still deletes all of the user's devices and returns 0. Otherwise the
	 * result is the number of inserts that did not return -1.
	 */
	public int saveAll(String uid, List<DeviceConfig> deviceConfigs){
            int counts = 0;
            SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
            db.beginTransaction();
            try {
                // The delete and the inserts run between beginTransaction and endTransaction, and
                // they commit only once setTransactionSuccessful is reached. An exception before
                // that point leaves the previous list in place.
                deleteByUid(uid);

                if (deviceConfigs != null && deviceConfigs.size() > 0) {
                    for (DeviceConfig deviceConfig : deviceConfigs) {
                        ContentValues values = toUserDeviceValues(uid, deviceConfig);
                        long id = db.insert("user_device", null, values);
                        if (id >= 0) {
                            counts++;
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally{
                db.endTransaction();
            }
            return counts;
	}
	
	/**
	 * 查询用户的设备
	 * @param uid 
	 * @return
	 */
	public List<DeviceConfig> findByUid(String uid){
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		List<DeviceConfig> list = new ArrayList<DeviceConfig>(0);
		
		Cursor cursor = null;
		try {
			cursor = db.query("user_device", null, "uid = ? ", new String[] { uid }, null, null, null);
			if (cursor != null) {
				Map<String, Integer> map = DaoUtils.getColumnNameIndexMap(cursor);
				while (cursor.moveToNext()) {
					list.add(toDeviceConfig(cursor, map));
				}
			}
		} finally {
			DaoUtils.closeCursor(cursor);
		}
		
		return list;
	}
	
	private ContentValues toUserDeviceValues(String uid, DeviceConfig entity) {
		if(entity == null){
			return null;
		}
		
		ContentValues values = new ContentValues();
		
		values.put("udid", entity.getUdid());
		// The uid column takes the caller's uid rather than a value from the entity, which is what
		// findByUid and deleteByUid match on.
		values.put("uid", uid);
		values.put("isshow", entity.getIsshow());
		values.put("owner", entity.getOwner());
                values.put("state_notify", entity.getStateNotify());
		
		return values;
	}
	
	private DeviceConfig toDeviceConfig(Cursor cursor, Map<String, Integer> map) {
		DeviceConfig entity = new DeviceConfig();
		
		// Every named column must be present in the cursor, since the index taken from the map is
		// unboxed and a missing key would throw.
		entity.setUdid(cursor.getString(map.get("udid")));
		entity.setUid(cursor.getString(map.get("uid")));
		entity.setIsshow(cursor.getInt(map.get("isshow")));
		entity.setOwner(cursor.getInt(map.get("owner")));
                entity.setStateNotify(cursor.getString(map.get("state_notify")));
		
		return entity;
	}
}
