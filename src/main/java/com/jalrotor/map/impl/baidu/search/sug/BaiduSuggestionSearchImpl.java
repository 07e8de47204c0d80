/*
 * Implements CSuggestionSearch for Baidu with an empty constructor and no methods of its own.
 */
package com.jalrotor.map.impl.baidu.search.sug;

import com.jalrotor.map.search.sug.CSuggestionSearch;

/**
 * 百度输入提示检索
 */
public class BaiduSuggestionSearchImpl implements CSuggestionSearch {

    public BaiduSuggestionSearchImpl() {
    }
}
