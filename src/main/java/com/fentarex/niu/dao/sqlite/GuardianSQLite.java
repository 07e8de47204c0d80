/*
 * Keeps the guardian rows of one device, keyed by udid, in step with a list given by the caller,
 * and reads them back. batchSave replaces the whole set: it deletes every row for the udid, then
 * inserts each entity, inside one transaction when the list is non-empty. findByUdid reads the
 * rows through readGuardian and moves owner rows to the front. buildValues and readGuardian are
 * the two halves of the column mapping, so a column added to one needs the matching line in the
 * other.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.Guardian;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description：远程监护表数据库操作
 */
public class GuardianSQLite {
    /**
     * Returns the new row id, or -1 for a null entity; SQLiteDatabase.insert also returns -1 when
     * the insert fails, and batchSave leaves such rows out of its count.
     */
    private long insertGuardian(String udid, Guardian entity) {
        if (entity == null) {
            return -1;
        }
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        return database.insert("guardian", null, buildValues(udid, entity, false));
    }

    /**
     * 批量保存
     */
    public int batchSave(String udid, List<Guardian> models) {

        int count = 0;

        // A null or empty list still clears the device's rows, so saving nothing means the device
        // has no guardians, and 0 is returned.
        if (models == null || models.size() == 0) {
            deleteByUdid(udid);
        } else {
            SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
            database.beginTransaction();
            try {
                // Deleting first makes the save a full replacement rather than a merge. If any
                // step throws, endTransaction runs without setTransactionSuccessful, and the
                // delete is rolled back along with the inserts.
                deleteByUdid(udid);
                for (Guardian model : models) {
                    if (insertGuardian(udid, model) >= 0) {
                        count++;
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }

        return count;
    }

    public List<Guardian> findByUdid(String udid) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        List<Guardian> guardians = new ArrayList<Guardian>();
        String selection = "udid = ?";
        String[] selectionArgs = {udid};

        Cursor cursor = null;
        try {
            cursor = database.query("guardian", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                Map<String, Integer> columnNameIndexMap = DaoUtils.getColumnNameIndexMap(cursor);
                while (cursor.moveToNext()) {
                    guardians.add(readGuardian(cursor, columnNameIndexMap));
                }
            }
        } finally {
            DaoUtils.closeCursor(cursor);
        }

        // 主人排在最前
        List<Guardian> result = new ArrayList<>(guardians.size());
        // Owner rows (owner == 1) are put at index 0 as they are met, so several owners end up in
        // reverse read order: rows A(0), B(1), C(1) come out as C, B, A.
        for (Guardian guardian : guardians) {
            if (guardian.getOwner() != null && guardian.getOwner() == 1) {
                result.add(0, guardian);
            } else {
                result.add(guardian);
            }
        }

        return result;
    }

    private int deleteByUdid(String udid) {
        SQLiteDatabase database = DatabaseOpenManager.getInstance().getWritableDatabase();
        String whereClause = "udid =? ";
        String[] whereArgs = {udid};
        return database.delete("guardian", whereClause, whereArgs);
    }

    /**
     * withRow false leaves rowid out so that SQLite assigns it; udid is taken from the argument,
     * not from the entity.
     */
    private ContentValues buildValues(String udid, Guardian entity, boolean withRow) {
        if (entity == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        if (withRow) {
            values.put("rowid", entity.getRowid());
        }
        values.put("uid", entity.getUid());
        values.put("udid", udid);
        values.put("name", entity.getName());
        values.put("phone", entity.getPhone());
        values.put("photo", entity.getPhoto());
        values.put("owner", entity.getOwner());
        return values;
    }

    /**
     * Each column name looked up here must be a key of the map; a missing name unboxes null and
     * throws NullPointerException.
     */
    private Guardian readGuardian(Cursor cursor, Map<String, Integer> columnNameIndexMap) {
        Guardian entity = new Guardian();
        // rowid
        entity.setRowid(cursor.getInt(columnNameIndexMap.get("rowid")));
        // uid
        entity.setUid(cursor.getString(columnNameIndexMap.get("uid")));
        // name
        entity.setName(cursor.getString(columnNameIndexMap.get("name")));
        // phone
        entity.setPhone(cursor.getString(columnNameIndexMap.get("phone")));
        // photo
        entity.setPhoto(cursor.getString(columnNameIndexMap.get("photo")));
        // owner
        entity.setOwner(cursor.getInt(columnNameIndexMap.get("owner")));
        return entity;
    }
}
