/*
 * Adds the vehicle's last known position to BaseResponse. The coordinates are primitive doubles,
 * and the readable address and the fix time are strings.
 */
package com.fentarex.niu.entity;

/**
 * 车辆当前位置（home/position 接口返回）
 */
public class HomePosition extends BaseResponse {

    /**
     * These are primitives, so a coordinate the answer leaves out reads as 0.0, not null.
     */
    private double lat;//纬度
    private double lng;//经度

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    private String address;//车辆位置的地址
    /**
     * This is kept as the string the answer sends; no parsing happens here.
     */
    private String time;//定位时间

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
