// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): a point of interest.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String uid;
    public String address;
    public String city;
    public String phoneNum;
    public String postCode;
    public LatLng location;

    public PoiInfo() {
    }
}
