/*
 * Response for a trip footprint map that repeats LocationObject's header: udid empty, battery,
 * count, state and full at 0, mode null. It adds a list of trip infos and a list of location
 * beans, both null until set. Unlike LocationObject, every setter here takes Integer, so any
 * header field can be set back to null.
 */
package com.fentarex.niu.entity;

import java.util.List;

public class MyStorkeFootMapObject extends BaseResponse{
    private String udid = "";
    private Integer battery = 0;
    private Integer count = 0;
    private Integer state = 0;
    private Integer mode;
    private Integer full = 0;

    /**
     * Reached through get/setMyStrokeTripInfos, whose property name differs from this field name
     * by the leading "m".
     */
    private List<MyStrokeTripInfo> mMyStrokeTripInfos;

    public List<MyStrokeTripInfo> getMyStrokeTripInfos() {
        return mMyStrokeTripInfos;
    }

    public void setMyStrokeTripInfos(List<MyStrokeTripInfo> myStrokeTripInfos) {
        this.mMyStrokeTripInfos = myStrokeTripInfos;
    }

    /**
     * Declared after the trip-info accessors but part of the same object. It is package-private
     * and null until setLocation is called.
     */
    List<MyStorkeLocationBean> location = null;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public Integer getFull() {
        return full;
    }

    public void setFull(Integer full) {
        this.full = full;
    }

    public List<MyStorkeLocationBean> getLocation() {
        return location;
    }

    public void setLocation(List<MyStorkeLocationBean> location) {
        this.location = location;
    }

}
