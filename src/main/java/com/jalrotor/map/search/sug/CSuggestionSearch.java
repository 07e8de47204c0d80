package com.jalrotor.map.search.sug;

/**
 * 输入提示检索服务
 */
public interface CSuggestionSearch {
}
