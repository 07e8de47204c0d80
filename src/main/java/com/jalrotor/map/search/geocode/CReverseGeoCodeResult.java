/*
 * Mutable result handed to onGetReverseGeoCodeResult. Success starts false and every other field
 * stays null until a producer sets it, so a failed or partial result may carry none of them.
 */
package com.jalrotor.map.search.geocode;

import com.jalrotor.map.model.CAddressDetail;
import com.jalrotor.map.model.CLatLng;

/**
 * 逆地理编码结果
 */
public class CReverseGeoCodeResult {

    /**
     * False by default, so a result nobody marked successful reads as a failure.
     */
    private boolean success = false;

    // 被解析的位置
    private CLatLng location;

    // 地址
    private String address;

    // 地标：最近的POI名称
    private String landmark;

    // 地址详情
    private CAddressDetail addressDetail;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public CLatLng getLocation() {
        return location;
    }

    public void setLocation(CLatLng location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public CAddressDetail getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(CAddressDetail addressDetail) {
        this.addressDetail = addressDetail;
    }
}
