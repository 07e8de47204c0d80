/*
 * Stores and reads user credential rows in the "cert" table of the shared database from
 * DatabaseOpenManager. Writes go through toValues, which maps a UserCert onto the table's columns.
 * Every read goes through queryCerts, which runs a filtered query and turns each row back into a
 * UserCert with readCert. Deletes are keyed by uid plus category, with a separate path for rows of
 * category 1 that are matched on the user column.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.UserCert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CertSQLite {
    public CertSQLite() {
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 on failure. A null cert also
     * returns -1 before the database is opened, so callers see both cases the same way.
     */
    public long insert(UserCert cert) {
        if (cert == null) {
            return -1;
        }
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        return db.insert("cert", null, toValues(cert));
    }

    /**
     * 删除
     *
     * @param uid
     * @param category
     * @return 0 无删除
     */
    public int delete(String uid, Integer category) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        // Removes only rows matching both uid and category. The category is bound as text, so 2
        // becomes "2", and the count of removed rows is returned.
        return db.delete("cert", "uid =? and category = ? ", new String[]{uid, String.valueOf(category)});
    }

    public List<UserCert> findByUid(String uid) {
        return queryCerts("uid =? ", new String[]{uid});
    }

    /**
     * 查询手机号类别的凭证列表
     */
    public List<UserCert> findUsePhone() {
        // The literal 1 here must match the category = 1 clause in deleteWithPhone, since both
        // address the same set of rows.
        return queryCerts("category =? ", new String[]{String.valueOf(1)});
    }

    /**
     * 删除手机号类别的凭证
     *
     * @param uid
     * @param phone
     * @return 0 无删除
     */
    public int deleteWithPhone(String uid, String phone) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        // The phone number is matched against the user column, so it must be stored there exactly
        // as given.
        return db.delete("cert", "uid =?  and user =  ? and category = 1", new String[]{uid, phone});
    }

    /**
     * 查询
     *
     * @param selection
     * @param selectionArgs
     */
    private List<UserCert> queryCerts(String selection, String[] selectionArgs) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        List<UserCert> certs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Passing null columns selects every column, which readCert relies on when it looks
            // names up in the index map.
            cursor = db.query("cert", null, selection, selectionArgs, null,
                    null, null);
            if (cursor != null) {
                Map<String, Integer> index = DaoUtils.getColumnNameIndexMap(cursor);
                while (cursor.moveToNext()) {
                    certs.add(readCert(cursor, index));
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws. An empty result
            // yields an empty list, never null.
            DaoUtils.closeCursor(cursor);
        }
        return certs;
    }

    /**
     * 转换为ContentValues
     *
     * @param cert
     */
    private ContentValues toValues(UserCert cert) {
        ContentValues values = null;
        if (cert != null) {
            values = new ContentValues();
            values.put("uid", cert.getUid());
            values.put("category", cert.getCategory());
            values.put("user", cert.getUser());
            values.put("token", cert.getToken());
            values.put("addition", cert.getAddition());
            values.put("password_length", cert.getPasswordLength());
            values.put("expire", cert.getExpire());
            values.put("original_password", cert.getOriginalPassword());
        }
        return values;
    }

    /**
     * Each name must be present in the index map, because a missing key returns null and unboxing
     * it for getString or getInt throws.
     */
    private UserCert readCert(Cursor c, Map<String, Integer> index) {
        UserCert cert = new UserCert();
        cert.setUid(c.getString(index.get("uid")));
        cert.setCategory(c.getInt(index.get("category")));
        cert.setUser(c.getString(index.get("user")));
        cert.setToken(c.getString(index.get("token")));
        cert.setAddition(c.getString(index.get("addition")));
        cert.setPasswordLength(c.getInt(index.get("password_length")));
        cert.setExpire(c.getInt(index.get("expire")));
        cert.setOriginalPassword(c.getString(index.get("original_password")));
        return cert;
    }

}
