/*
 * One track point of a ride, as a plain mutable bean: coordinates, times in seconds, speed,
 * course, accuracy and an ignore flag. Only address, landmark and ignore have defaults. Every
 * other field is a boxed value that stays null until set, so readers must check it before
 * unboxing.
 */
package com.fentarex.niu.entity;

/**
 * A track point of a ride (trails and trips[].trail_mileage of /device/getTripsAndTrails).
 */
public class MyStorkeLocationBean {
    private Integer time; //时间(秒)
    private Integer begin; //停留开始时间(秒)
    private Double lat;
    private Double lng;
    /**
     * Empty rather than null by default, so the text can be shown or joined without a null check.
     * Calling the setter with null still puts null back.
     */
    private String address = "";
    private String landmark = "";
    private Integer speed; //速度 km/h
    private Integer course; //方向
    private Float accuracy; //精度(米)
    /**
     * Starts false, so a point counts as kept unless it is explicitly marked.
     */
    private Boolean ignore = false; //过滤掉的点

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getBegin() {
        return begin;
    }

    public void setBegin(Integer begin) {
        this.begin = begin;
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

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getCourse() {
        return course;
    }

    public void setCourse(Integer course) {
        this.course = course;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public Boolean getIgnore() {
        return ignore;
    }

    public void setIgnore(Boolean ignore) {
        this.ignore = ignore;
    }
}
