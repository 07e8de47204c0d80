/*
 * Stores lists of string maps as JSON strings in a private SharedPreferences file named by the
 * caller. setDataList serializes a whole list with Gson under a key and getDataList parses it
 * back, so each key always holds the full list and every write replaces the previous one.
 */
package com.fentarex.niu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 以 JSON 保存列表数据的 SharedPreferences 文件（如导航地址的历史记录）。
 */
public class SharedPreUtils {

    private final SharedPreferences preferences;

    public SharedPreUtils(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 读取保存的列表；没有保存过时返回空列表
     */
    public List<Map<String, String>> getDataList(String key) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return new ArrayList<Map<String, String>>();
        }
        List<Map<String, String>> list = new Gson().fromJson(json, new TypeToken<List<Map<String, String>>>() {
        }.getType());
        // Falls back to an empty list when parsing yields null, so callers never receive null from
        // this method.
        return list == null ? new ArrayList<Map<String, String>>() : list;
    }

    public void setDataList(String key, List<Map<String, String>> list) {
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new string, so an immediate getDataList sees it.
        preferences.edit().putString(key, new Gson().toJson(list)).apply();
    }
}
