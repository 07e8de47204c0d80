/*
 * Holds one device inquiry result on top of BaseResponse: status and lock flags, a longitude and
 * latitude position, identifiers, firmware text, signal readings and several lock states, each
 * behind a plain getter and setter. Besides the per-instance data, a class-wide list of instances
 * is managed through two synchronized static methods. getListInstance creates the list on first
 * use, and clearList drops it so that the next getListInstance call starts a new empty list.
 * Callers that kept a reference from before clearList still hold the old list and its entries.
 */
package com.fentarex.niu.entity;

import java.util.ArrayList;
import java.util.List;

public class TestUtilsInquireResponse extends BaseResponse {

    // -1 -- 失败
    //1 --成功
    private int dm_status;
    /**
     * The int fields have no initializer, so each one reads 0 until a setter runs.
     */
    private int is_lock;
    private int gps_count;
    private String address;
    private String udid;
    private String imei;
    private String rom_version;
    /**
     * lng and lat are primitive doubles, so an instance never given a position reads 0.0 for both.
     */
    private double lng;
    private double lat;
    private String chip_power;
    private String gsm_signal;
    /**
     * This is a list of string lists and stays null until set. The getter returns this same list
     * object, so changes made through it change this response.
     */
    private List<List<String>> gps_signal;
    private int battery_lock;//0：未锁电；1：低电量（待机时间不足12小时）锁电
    private int is_online;//是否在线  0-不在线 1-在线
    private int shanqiLock;//当前是否在锁电状态 1 锁电 0 正常
    private int xiyouLock;//电池锁（只针对直连的）

    public int getShanqiLock() {
        return shanqiLock;
    }

    public void setShanqiLock(int shanqiLock) {
        this.shanqiLock = shanqiLock;
    }

    /**
     * One list is shared by every caller. It is null until the first getListInstance call, and
     * null again after clearList.
     */
    private static List<TestUtilsInquireResponse> mResponseList;

    /**
     * The list is created lazily. The method is synchronized on the class, so two threads calling
     * at the same time get one list, not two.
     */
    public static synchronized List<TestUtilsInquireResponse> getListInstance() {
        if (mResponseList == null) {
            mResponseList = new ArrayList<>();
        }
        return mResponseList;
    }

    /**
     * The shared reference is released rather than emptied. Lists already handed out keep their
     * entries, and the next getListInstance call creates a fresh one.
     */
    public static synchronized void clearList() {
        mResponseList = null;
    }

    public int getDm_status() {
        return dm_status;
    }

    public void setDm_status(int dm_status) {
        this.dm_status = dm_status;
    }

    public int getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(int is_lock) {
        this.is_lock = is_lock;
    }

    public int getGps_count() {
        return gps_count;
    }

    public void setGps_count(int gps_count) {
        this.gps_count = gps_count;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getRom_version() {
        return rom_version;
    }

    public void setRom_version(String rom_version) {
        this.rom_version = rom_version;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getChip_power() {
        return chip_power;
    }

    public void setChip_power(String chip_power) {
        this.chip_power = chip_power;
    }

    public String getGsm_signal() {
        return gsm_signal;
    }

    public void setGsm_signal(String gsm_signal) {
        this.gsm_signal = gsm_signal;
    }

    public List<List<String>> getGps_signal() {
        return gps_signal;
    }

    public void setGps_signal(List<List<String>> gps_signal) {
        this.gps_signal = gps_signal;
    }

    public int getBattery_lock() {
        return battery_lock;
    }

    public void setBattery_lock(int battery_lock) {
        this.battery_lock = battery_lock;
    }

    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public int getXiyouLock() {
        return xiyouLock;
    }

    public void setXiyouLock(int xiyouLock) {
        this.xiyouLock = xiyouLock;
    }
}
