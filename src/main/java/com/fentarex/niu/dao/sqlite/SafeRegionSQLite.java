/*
 * Stores the safe regions of a device in the safe_region table, scoped by belong_uid (the owning
 * user passed by callers) and by udid. batchSave replaces a device's whole set in one transaction:
 * it deletes the current rows through deleteRegions, then inserts each new region through
 * insertRegion. insertRegion writes the given device id onto the region before converting it. The
 * two findList overloads read back either all regions of a user or only those of one device,
 * rebuilding entities through toSafeRegion.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.SafeRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 安全区域DAO
 * 
 *
 */
public class SafeRegionSQLite {
	
	/**
	 * 插入安全区域
	 * @param uid
	 * @param userId
	 * @param region
	 * @return -1: 传入的安全区域为null或插入数库失败
	 */
	private long insertRegion(String uid, String userId, SafeRegion region){
		if(region == null){
			return -1;
		}
		// This changes the region object passed in: its udid is overwritten with the device id
		// given here. Stored rows therefore always carry the udid that deleteRegions and
		// findList(uid, udid) later filter on.
		region.setUdid(userId);
		
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		// hasRowid is false, so no rowid is written and SQLite assigns a new one to each inserted
		// region.
		long result = db.insert("safe_region", null, toSafeRegionValues(uid, region, false));
		return result;
	}
	
	/**
	 * 批量保存
	 * @param uid 欲删除安全区域所属用户
	 * @param udid 欲删除安全区域所属设备
	 * @param regions
	 * @return
	 */
	public int batchSave(String uid, String udid, List<SafeRegion> regions){
		// A null or empty list still clears the device's regions, so passing nothing means the
		// device has no regions, and the method returns 0.
		if(regions == null || regions.size() == 0){
			deleteRegions(uid, udid);
			return 0;
		}
		
		int count = 0;
		
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		db.beginTransaction();
		// The delete and the inserts run between beginTransaction and endTransaction.
		// endTransaction commits only if setTransactionSuccessful was reached, so an exception
		// thrown along the way leaves the old rows in place.
		try{
			deleteRegions(uid, udid);
			
			for (SafeRegion _temp : regions) {
				// An insert that returns -1 is not counted, so the result can be smaller than the
				// list size while the transaction still commits.
				if(insertRegion(uid, udid, _temp) >= 0){
					count ++;
				}
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		return count;
	}
	
	/**
	 * 取得用户的所有安全区域
	 * @param uid
	 * @return
	 */
	public List<SafeRegion> findList(String uid) {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		// The filter is on belong_uid, the owner that batchSave writes, not on the region's own
		// uid column.
		String whereClause = "belong_uid = ? ";
		String whereArgs[] = new String[]{ uid };
		
		List<SafeRegion> list = new ArrayList<SafeRegion>(0);
		
		Cursor cursor = null;
		try {
			cursor = db.query("safe_region", null, whereClause, whereArgs, null, null, null);
			if (cursor != null) {
				Map<String, Integer> map = DaoUtils.getColumnNameIndexMap(cursor);
				while (cursor.moveToNext()) {
					list.add(toSafeRegion(cursor, map));
				}
			}
		} finally {
			DaoUtils.closeCursor(cursor);
		}
		
		return list;
	}
	
	/**
	 * 取得设备的安全区域
	 * @param uid
	 * @param udid
	 * @return
	 */
	public List<SafeRegion> findList(String uid,String udid) {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		String whereClause = "belong_uid = ? and udid =? ";
		String whereArgs[] = new String[]{ uid, udid };
		
		List<SafeRegion> list = new ArrayList<SafeRegion>(0);
		
		Cursor cursor = null;
		try {
			cursor = db.query("safe_region", null, whereClause, whereArgs, null, null, null);
			if (cursor != null) {
				Map<String, Integer> map = DaoUtils.getColumnNameIndexMap(cursor);
				while (cursor.moveToNext()) {
					list.add(toSafeRegion(cursor, map));
				}
			}
		} finally {
			DaoUtils.closeCursor(cursor);
		}
		
		return list;
	}
	
	/**
	 * 删除安全区域
	 * @param uid
	 * @param udid
	 * @return
	 */
	private int deleteRegions(String uid, String udid){
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		
		String whereClause = "belong_uid = ? and udid =? ";
		String whereArgs[] = new String[]{ uid, udid };
		
		int result = db.delete("safe_region", whereClause, whereArgs);
		return result;
	}
	
	private ContentValues toSafeRegionValues(String uid, SafeRegion entity, boolean hasRowid){
		if(entity == null){
			return null;
		}
		ContentValues values = new ContentValues();
		if(hasRowid){
			// This is written only when hasRowid is true; the insert path always passes false.
			values.put("rowid", entity.getRowid());
		}
		values.put("belong_uid", uid);
		
		values.put("zid", entity.getZid());
		values.put("uid", entity.getUid());
		values.put("udid", entity.getUdid());
		values.put("user", entity.getUser());
		values.put("name", entity.getName());
		values.put("address", entity.getAddress());
		values.put("map", entity.getMap());
		values.put("lat", entity.getLat());
		values.put("lng", entity.getLng());
		values.put("radius", entity.getRadius());
		values.put("state", entity.getState());
		
		return values;
	}
	
	private SafeRegion toSafeRegion(Cursor cursor, Map<String, Integer> map){
		SafeRegion entity = new SafeRegion();
		
		// belong_uid is not read back, so returned entities carry their own uid column but not the
		// owner used for filtering.
		entity.setRowid(cursor.getInt(map.get("rowid")));
		entity.setZid(cursor.getString(map.get("zid")));
		entity.setUser(cursor.getString(map.get("user")));
		entity.setName(cursor.getString(map.get("name")));
		entity.setAddress(cursor.getString(map.get("address")));
		entity.setMap(cursor.getString(map.get("map")));
		entity.setUid(cursor.getString(map.get("uid")));
		entity.setUdid(cursor.getString(map.get("udid")));
		entity.setLat(cursor.getDouble(map.get("lat")));
		entity.setLng(cursor.getDouble(map.get("lng")));
		entity.setRadius(cursor.getInt(map.get("radius")));
		entity.setState(cursor.getInt(map.get("state")));
		
		return entity;
	}
}
