/*
 * Google-backed implementation of the suggestion search interface, which declares no methods; it
 * only stores the Context passed to its constructor.
 */
package com.jalrotor.map.impl.google.search.sug;

import android.content.Context;

import com.jalrotor.map.search.sug.CSuggestionSearch;

/**
 * 谷歌输入提示检索
 */
public class GoogleSuggestionSearchImpl implements CSuggestionSearch {

    private Context context = null;

    public GoogleSuggestionSearchImpl(Context context) {
        this.context = context;
    }
}
