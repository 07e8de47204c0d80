/*
 * Describes a vehicle: chassis text, image URLs keyed by name, mileage values, lock, health code,
 * check time, faults, voltage, a movement flag and power-on state. Constants give named values for
 * state_code and turnon. All image lookups go through extractImage, using fixed keys for the main
 * and logo images at three sizes. The static toJson and fromJson methods convert an instance to
 * Gson JSON text and back, and handle null or blank input without calling Gson.
 */
package com.fentarex.niu.entity;

import android.util.Log;

import com.google.gson.Gson;
import com.fentarex.niu.util.StringUtils;

import java.util.List;
import java.util.Map;

public class VehicleInfo {

    /**
     * These are the named values for state_code. Because state_code is an Integer, it can also be
     * null, which matches none of them.
     */
    public static final int STATE_CODE_UNKNOW = 10; // 不明
    public static final int STATE_CODE_HEALTH = 11; // 健康
    public static final int STATE_CODE_BAD = 12;    // 不健康

    /**
     * These are the named values for turnon. turnon is an int starting at 0, so an instance never
     * given a value reads as TURN_ON_YES.
     */
    public static final int TURN_ON_YES = 0;        // 开机
    public static final int TURN_ON_NO = 1;         // 已开机，未解锁
    public static final int TURN_ON_BATTERY_OFF = 2;// 电池关闭

    private String chassis;

    private Map<String, String> imageUrls;

    /**
     * lastMile and mileage start at 0. Gson builds VehicleInfo through its no-argument
     * constructor, so these defaults remain when the JSON lacks those keys.
     */
    private Float lastMile = 0.00f;

    private Integer mileage = 0;

    private Integer lock;

    private Integer state_code;

    private Integer checkTime;

    private List<String> fault;

    private Integer voltage;

    private Integer abmove;

    private Integer lastMileTime;

    private int turnon;
    /**
     * mileage_1 is a float kept separately from the Integer mileage field; neither value is
     * computed from the other here.
     */
    private float mileage_1;

    public float getMileage_1() {
        return mileage_1;
    }

    public void setMileage_1(float mileage_1) {
        this.mileage_1 = mileage_1;
    }

    public Float getLastMile() {
        return lastMile;
    }

    public void setLastMile(Float lastMile) {
        this.lastMile = lastMile;
    }

    public Integer getMileage() {
        return mileage;
    }

    public void setMileage(Integer mileage) {
        this.mileage = mileage;
    }

    public Integer getLock() {
        return lock;
    }

    public void setLock(Integer lock) {
        this.lock = lock;
    }

    public int getTurnon() {
        return turnon;
    }

    public void setTurnon(int turnon) {
        this.turnon = turnon;
        // Each call also writes an info-level Android log entry showing the new value.
        Log.i("testTZLS", "setTurnon: " + turnon);
    }

    public String getChassis() {
        return chassis;
    }

    public void setChassis(String chassis) {
        this.chassis = chassis;
    }

    public Map<String, String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(Map<String, String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public Integer getState_code() {
        return state_code;
    }

    public void setState_code(Integer state_code) {
        this.state_code = state_code;
    }

    public Integer getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Integer checkTime) {
        this.checkTime = checkTime;
    }

    public List<String> getFault() {
        return fault;
    }

    public void setFault(List<String> fault) {
        this.fault = fault;
    }

    public Integer getVoltage() {
        return voltage;
    }

    public void setVoltage(Integer voltage) {
        this.voltage = voltage;
    }

    public Integer getAbmove() {
        return abmove;
    }

    public void setAbmove(Integer abmove) {
        this.abmove = abmove;
    }

    public Integer getLastMileTime() {
        return lastMileTime;
    }

    public void setLastMileTime(Integer lastMileTime) {
        this.lastMileTime = lastMileTime;
    }

    /**
     * Each extract method passes one fixed key to extractImage; for example, extractLogoImage3x
     * looks up "img3x_logo".
     */
    public String extractMainImage2x(){
        return extractImage("img2x_main");
    }
    public String extractMainImage3x(){return extractImage("img3x_main");}
    public String extractMainImage4x(){return extractImage("img4x_main");}
    public String extractLogoImage2x(){
        return extractImage("img2x_logo");
    }
    public String extractLogoImage3x(){
        return extractImage("img3x_logo");
    }
    public String extractLogoImage4x(){
        return extractImage("img4x_logo");
    }
    /**
     * Returns null when no map has been set or when the map has no entry for k.
     */
    private String extractImage(String k) {
        return imageUrls == null ? null : imageUrls.get(k);
    }

    /**
     * A null source yields an empty string instead of Gson's "null" text. A new Gson instance is
     * created on each call.
     */
    public static String toJson(VehicleInfo src) {
        return src == null ? "" : new Gson().toJson(src);
    }

    /**
     * Returns null for text that StringUtils.isBlank rejects. Otherwise Gson parses the text, and
     * malformed JSON makes Gson throw JsonSyntaxException instead of returning null.
     */
    public static VehicleInfo fromJson(String s) {
        return StringUtils.isBlank(s) ? null : new Gson().fromJson(s, VehicleInfo.class);
    }
}
