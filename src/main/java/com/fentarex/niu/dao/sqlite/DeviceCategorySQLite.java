/*
 * Caches device categories per language in the "device_category" table. saveAll replaces
 * everything stored for one language with a new list inside a single transaction, and findAll
 * reads them back for that language. toValues and readCategory mirror each other. The ignore array
 * is flattened to a comma-joined string by joinIgnore and split back by splitIgnore, and the modes
 * are stored as JSON through DeviceCategory's own converters. Rows are written without their
 * rowid, so SQLite assigns it.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.DeviceCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceCategorySQLite {

    /**
     * Private so that inserts happen only through saveAll, which sets the language and wraps them
     * in a transaction. Returns -1 for a null category or a failed insert.
     */
    private long insertCategory(DeviceCategory category) {
        if (category == null) {
            return -1;
        }
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        return db.insert("device_category", null,
                toValues(category, false));
    }

    /**
     * @param lang
     * @param categorys
     * @return 保存数量
     */
    public int saveAll(String lang, List<DeviceCategory> categorys) {
        int c = 0;
        // An empty or null list still clears the language, so saving nothing leaves that language
        // with no categories. This path runs outside any transaction.
        if (categorys == null || categorys.size() == 0) {
            deleteByLang(lang);
            return c;
        }
        // 使用事务操作
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        // The delete and all inserts commit together only if setTransactionSuccessful is reached.
        // If an exception skips it, endTransaction rolls them back and the previous rows stay.
        db.beginTransaction();
        try {
            // 全量更新：先删除该语言下的全部分类
            deleteByLang(lang);
            for (DeviceCategory category : categorys) {
                // This overwrites the lang of the caller's own objects, so the list passed in is
                // changed as a side effect.
                category.setLang(lang);
                // Only inserts that returned a row id are counted. With three categories where one
                // insert fails, the result is 2 and the transaction still commits.
                if (insertCategory(category) >= 0) {
                    c++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return c;
    }

    public List<DeviceCategory> findAll(String lang) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        List<DeviceCategory> categorys = new ArrayList<DeviceCategory>();
        Cursor cursor = null;
        try {
            // Rows come back in the table's storage order, since no ORDER BY is given.
            cursor = db.query("device_category", null, "lang = ? ", new String[]{lang}, null,
                    null, null);
            if (cursor != null) {
                Map<String, Integer> index = DaoUtils.getColumnNameIndexMap(cursor);
                while (cursor.moveToNext()) {
                    categorys.add(readCategory(cursor, index));
                }
            }
        } finally {
            DaoUtils.closeCursor(cursor);
        }
        return categorys;
    }


    private int deleteByLang(String lang) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        return db.delete("device_category", "lang = ? ", new String[]{lang});
    }


    private ContentValues toValues(DeviceCategory category,
                                   boolean includeRowId) {
        ContentValues values = null;
        if (category != null) {
            values = new ContentValues();
            // insertCategory passes false, which lets SQLite assign a fresh rowid after each full
            // replacement.
            if (includeRowId) {
                values.put("rowid", category.getRowid());
            }
            values.put("category", category.getCategory());
            values.put("name", category.getName());
            values.put("x2", category.getX2());
            values.put("x3", category.getX3());
            values.put("x4", category.getX4());
            values.put("x2_list", category.getX2_list());
            values.put("x3_list", category.getX3_list());
            values.put("x4_list", category.getX4_list());
            values.put("x2_bind", category.getX2_bind());
            values.put("x3_bind", category.getX3_bind());
            values.put("x4_bind", category.getX4_bind());
            values.put("x2_bind_logo1", category.getX2_bind_logo1());
            values.put("x3_bind_logo1", category.getX3_bind_logo1());
            values.put("x4_bind_logo1", category.getX4_bind_logo1());
            values.put("x2_bind_logo2", category.getX2_bind_logo2());
            values.put("x3_bind_logo2", category.getX3_bind_logo2());
            values.put("x4_bind_logo2", category.getX4_bind_logo2());
            values.put("lang", category.getLang());
            values.put("ignore", joinIgnore(category.getIgnore()));
            values.put("modes", category.getModesAsJson());
        }
        return values;
    }

    /**
     * 将ignore字段转换为逗号分隔的字符串
     *
     * @param ignore
     */
    private String joinIgnore(String[] ignore) {
        // For ["a","b"] this stores "a,b", and a null or empty array stores the empty string. trim
        // only strips spaces at the two ends of the joined text, not around each element.
        return (ignore != null && ignore.length != 0) ?
                TextUtils.join(",", ignore).trim() : "";
    }

    /**
     * 将逗号分隔的字符串转换为ignore字段
     *
     * @param igningoreString
     */
    private String[] splitIgnore(String igningoreString) {
        // An empty or null column reads back as null rather than an empty array, so an empty
        // ignore array does not round-trip. String.split also drops trailing empty entries, so
        // "a,b," gives ["a","b"].
        return (!TextUtils.isEmpty(igningoreString)) ? igningoreString.split(",") : null;
    }

    /**
     * 私有方法，读取Category数据
     *
     * @param c
     * @param index
     */
    private DeviceCategory readCategory(Cursor c, Map<String, Integer> index) {
        DeviceCategory category = new DeviceCategory();
        // The rowid is looked up by name, so the query result must expose a column called rowid
        // for this read to succeed.
        category.setRowid(c.getInt(index.get("rowid")));
        category.setCategory(c.getInt(index.get("category")));
        category.setName(c.getString(index.get("name")));
        category.setX2(c.getString(index.get("x2")));
        category.setX3(c.getString(index.get("x3")));
        category.setX4(c.getString(index.get("x4")));
        category.setX2_list(c.getString(index.get("x2_list")));
        category.setX3_list(c.getString(index.get("x3_list")));
        category.setX4_list(c.getString(index.get("x4_list")));
        category.setX2_bind(c.getString(index.get("x2_bind")));
        category.setX3_bind(c.getString(index.get("x3_bind")));
        category.setX4_bind(c.getString(index.get("x4_bind")));
        category.setX2_bind_logo1(c.getString(index.get("x2_bind_logo1")));
        category.setX3_bind_logo1(c.getString(index.get("x3_bind_logo1")));
        category.setX4_bind_logo1(c.getString(index.get("x4_bind_logo1")));
        category.setX2_bind_logo2(c.getString(index.get("x2_bind_logo2")));
        category.setX3_bind_logo2(c.getString(index.get("x3_bind_logo2")));
        category.setX4_bind_logo2(c.getString(index.get("x4_bind_logo2")));
        category.setLang(c.getString(index.get("lang")));
        category.setIgnore(splitIgnore(c.getString(index.get("ignore"))));
        category.setModes(DeviceCategory.fromModesJson(c.getString(index.get("modes"))));
        return category;
    }

}
