/*
 * Outcome of a POI search. Success starts false, and the list is stored and returned by reference
 * and is null until set, so callers share and can modify one list.
 */
package com.jalrotor.map.search.poi;

import java.util.List;

/**
 * POI检索结果
 */
public class CPoiResult {

    private boolean success = false;

    private List<CPoiItem> poiList;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<CPoiItem> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<CPoiItem> poiList) {
        this.poiList = poiList;
    }
}
