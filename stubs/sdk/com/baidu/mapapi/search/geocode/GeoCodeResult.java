// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): a forward geocoding result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    /**
     * Nothing sets these, so both getters give null, unlike Baidu's result.
     */
    private LatLng location;
    private String address;

    public GeoCodeResult() {
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }
}
