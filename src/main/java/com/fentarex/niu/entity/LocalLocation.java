/*
 * One stored location fix for one udid, keyed by a local rowid. It holds the time, a coordinate
 * code, latitude and longitude, address and landmark text, a type and an accuracy. Every field
 * except upload is a wrapper type that starts as null, so unboxing a getter such as getLat() into
 * a double throws NullPointerException until the value is set.
 */
package com.fentarex.niu.entity;

public class LocalLocation {
    private Integer rowid;
    private String udid;
    private Integer time;
    /**
     * An integer code stored as given; nothing in this class interprets it.
     */
    private Integer coord;
    private Double lat;
    private Double lng;
    private String address;
    private String landmark;
    private Integer type;
    private Float accuracy;

    /**
     * The only field with a default: a freshly built record starts at 0 rather than null.
     */
    private Integer upload = 0;

    public Integer getRowid() {
        return rowid;
    }
    public void setRowid(Integer rowid) {
        this.rowid = rowid;
    }
    public String getUdid() {
        return udid;
    }
    public void setUdid(String udid) {
        this.udid = udid;
    }
    public Integer getTime() {
        return time;
    }
    public void setTime(Integer time) {
        this.time = time;
    }
    public Integer getCoord() {
        return coord;
    }
    public void setCoord(Integer coord) {
        this.coord = coord;
    }
    public Double getLat() {
        return lat;
    }
    public void setLat(Double lat) {
        this.lat = lat;
    }
    public Double getLng() {
        return lng;
    }
    public void setLng(Double lng) {
        this.lng = lng;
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
    public Integer getType() {
        return type;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    public Float getAccuracy() {
        return accuracy;
    }
    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }
    public Integer getUpload() {
        return upload;
    }
    public void setUpload(Integer upload) {
        this.upload = upload;
    }

}
