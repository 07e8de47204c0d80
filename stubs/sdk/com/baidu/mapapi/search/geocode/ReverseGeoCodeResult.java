// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): a reverse geocoding result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    LatLng location;
    String address;
    AddressComponent addressDetail;
    List<PoiInfo> poiList;

    public ReverseGeoCodeResult() {
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;

        public AddressComponent() {
        }
    }
}
