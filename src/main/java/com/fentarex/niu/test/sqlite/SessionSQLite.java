/*
 * Runs SQL on the test_session table via DatabaseOpenManager's writable database: create rebuilds
 * the table, the single-row methods each run one statement, and batchSave chains exist, update and
 * insert in one transaction.
 */
package com.fentarex.niu.test.sqlite;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.util.Logger;

import java.util.List;

public class SessionSQLite {

	private static final String TAG = SessionSQLite.class.getSimpleName();

	/**
	 * Dropping first means every earlier row is lost; call this before the other methods, which
	 * assume the table exists.
	 */
	public void create() {
		Logger.debug(TAG, "create");
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		db.execSQL("drop table if exists test_session");
		String sql = " create table test_session(";
		sql += "id integer primary key autoincrement not null,";
		sql += "desc text,";
		sql += "time integer ";
		sql += ")";
		db.execSQL(sql);
	}

	public long insert(Session session) {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		// id is left out, so the autoincrement column assigns it; SQLiteDatabase.insert returns -1
		// when the row fails.
		ContentValues values = new ContentValues();
		values.put("desc", session.getDesc());
		values.put("time", session.getTime());
		long id = db.insert("test_session", null, values);
		Logger.debug(TAG, "插入：id=" + id + ",desc=" + session.getDesc() + ",time=" + session.getTimeString());
		return id;
	}

	public int update(Session session) {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		String where = "id =? ";
		// getId must be non-null; the return is the number of rows matched, 0 when no row has that
		// id.
		String[] whereArgs = new String[] {session.getId().toString()};
		ContentValues values = new ContentValues();
		values.put("desc", session.getDesc());
		values.put("time", session.getTime());
		Logger.debug(TAG, "更新：id=" + session.getId() + ",desc=" + session.getDesc() + ",time=" + session.getTimeString());
		return db.update("test_session", values, where, whereArgs);
	}

	public boolean exist(Integer id) {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		String sql = "select count(*) from test_session where id = ? ";
		long count = DatabaseUtils.longForQuery(db.compileStatement(sql), new String[] {String.valueOf(id)});
		boolean exist = count > 0;
		Logger.debug(TAG, "id=" + id + ",exist=" + exist );
		return exist;
	}

	public int batchSave(List<Session> list) {
		Logger.debug(TAG, "batchSave");
		int count = 0;
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		//开启事务
		db.beginTransaction();
		// If any step throws, setTransactionSuccessful is skipped and endTransaction rolls back
		// every row of the batch.
		try {
			// Inserted rows get new autoincrement ids, not the session's id. On a freshly created
			// table, ids 1 and 2 are both missing, so both insert and count is 2; a second call
			// finds both, updates them, and again returns 2.
			for (Session session : list) {
				if (exist(session.getId())) {
					count = count + update(session);
				} else {
					if (insert(session) >= 0) {
						count ++;
					}
				}
			}
			//设置事务标志为成功，当结束事务时就会提交事务
			db.setTransactionSuccessful();

		} finally {
			//结束事务
			db.endTransaction();
		}
		return count;
	}

	public long count() {
		SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
		String sql = "select count(*) from test_session";
		long count = DatabaseUtils.longForQuery(db.compileStatement(sql), null);
		Logger.debug(TAG, "count=" + count );
		return count;
	}

}
