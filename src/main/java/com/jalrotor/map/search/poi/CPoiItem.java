/*
 * One POI search hit held as a mutable bag of address, city, landmark (the POI name), postcode and
 * location. All fields are null until their setters run and none is checked, so a hit may lack any
 * of them.
 */
package com.jalrotor.map.search.poi;

import com.jalrotor.map.model.CLatLng;

/**
 * POI检索结果项
 */
public class CPoiItem {

    private String address;
    private String city;
    // 地标：POI名称
    private String landmark;
    private String postcode;
    private CLatLng location;

    public CPoiItem() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public CLatLng getLocation() {
        return location;
    }

    /**
     * The CLatLng is stored by reference; it has no setters, so sharing it between items cannot
     * change either item.
     */
    public void setLocation(CLatLng location) {
        this.location = location;
    }
}
