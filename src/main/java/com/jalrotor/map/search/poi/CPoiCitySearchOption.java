/*
 * Mutable parameters for a city POI search; city, keyword and placeId stay null until their
 * setters run.
 */
package com.jalrotor.map.search.poi;

/**
 * 城市内POI检索参数
 */
public class CPoiCitySearchOption {

    // 城市
    private String city;

    // 关键字
    private String keyword;

    // 地点ID（谷歌地点检索时使用）
    private String placeId;

    // 每页数量
    private int pageSize = 10;

    // 页码，从0开始
    private int pageNum = 0;

    public CPoiCitySearchOption() {
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    /**
     * pageSize and pageNum have getters but no setters, so every option asks for page 0 with 10
     * items.
     */
    public int getPageSize() {
        return pageSize;
    }

    public int getPageNum() {
        return pageNum;
    }
}
