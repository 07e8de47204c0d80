/*
 * Holds one position fix as a plain mutable bean: coordinates, optional measurements and provider
 * details are filled through setters and read back through getters. Nothing is validated or
 * converted, and each setter stores its argument as given.
 */
package com.jalrotor.map.location;

import android.os.Bundle;

public class CLocation {

    /**
     * Longitude, a primitive double like latitude, so an unset coordinate reads as 0.0 and cannot
     * be told apart from a real zero; every other field is a reference type and reads as null
     * until set.
     */
    private double longitude;
    /**
     * 纬度
     */
    private double latitude;

    /**
     * 时间戳, 毫秒
     */
    private Long time;

    /**
     * 速度
     */
    private Float speed;

    /**
     * 精度（半径）, 米
     */
    private Float accuracy;

    /**
     * 方位
     */
    private Float bearing;

    /**
     * 高度
     */
    private Double altitude;

    /**
     * 其他信息
     */
    private Bundle extras;

    /**
     * 来源（network, gps, ...）
     */
    private String provider;

    /**
     * 位置信息id
     */
    private String placeId;

    /**
     * Returns the stored value directly, so a fix that never had coordinates set yields 0.0 rather
     * than an error.
     */
    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Boxed Long, so callers must check for null before unboxing, or an unset time throws when
     * unboxed.
     */
    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public Float getBearing() {
        return bearing;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    /**
     * Returns the stored Bundle itself rather than a copy, so changes the caller makes to it show
     * through this object.
     */
    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
