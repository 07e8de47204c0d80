/*
 * Static DAO helpers. They map cursor column names to indexes, close cursors while ignoring null
 * or already closed ones, and put a value into ContentValues according to its runtime type.
 */
package com.fentarex.niu.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库操作的公共方法
 */
public class DaoUtils {

    /**
     * 取得游标的列名与列序号的对应关系
     *
     * @param cursor
     * @return key为列名, value为列序号
     */
    public static Map<String, Integer> getColumnNameIndexMap(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();
        Map<String, Integer> map = new HashMap<String, Integer>(columnNames.length);
        for (int i = 0; i < columnNames.length; i++) {
            // For columns [_id, name] the map is {_id=0, name=1}; a repeated name keeps the index
            // of its last occurrence.
            map.put(columnNames[i], i);
        }
        return map;
    }

    /**
     * 关闭游标, 游标为null或已关闭时不做处理
     *
     * @param cursor
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 按值的实际类型放入ContentValues, null值写入null
     *
     * @param values
     * @param fieldName
     * @param fieldValue
     */
    public static void putContentValue(ContentValues values, String fieldName, Object fieldValue) {
        // The checks run from null through the boxed numbers, Boolean and byte[]; each cast
        // selects the matching ContentValues.put overload.
        if (fieldValue == null) {
            values.putNull(fieldName);
        } else if (fieldValue instanceof Integer) {
            values.put(fieldName, (Integer) fieldValue);
        } else if (fieldValue instanceof Long) {
            values.put(fieldName, (Long) fieldValue);
        } else if (fieldValue instanceof Short) {
            values.put(fieldName, (Short) fieldValue);
        } else if (fieldValue instanceof Byte) {
            values.put(fieldName, (Byte) fieldValue);
        } else if (fieldValue instanceof Double) {
            values.put(fieldName, (Double) fieldValue);
        } else if (fieldValue instanceof Float) {
            values.put(fieldName, (Float) fieldValue);
        } else if (fieldValue instanceof Boolean) {
            values.put(fieldName, (Boolean) fieldValue);
        } else if (fieldValue instanceof byte[]) {
            values.put(fieldName, (byte[]) fieldValue);
        } else {
            // Any other type is stored as its toString text; for example a Character 'A' becomes
            // "A".
            values.put(fieldName, fieldValue.toString());
        }
    }
}
