// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): the point to reverse-geocode.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location;

    public ReverseGeoCodeOption() {
    }

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
