/*
 * Response carrying a device's location list together with its battery, count, state, mode and
 * full values. udid defaults to an empty string and the counters to 0, while mode and location
 * stay null until set.
 */
package com.fentarex.niu.entity;

import java.util.List;

public class LocationObject extends BaseResponse {
    private String udid = "";
    private Integer battery = 0;
    private Integer count = 0;
    private Integer state = 0;
    private Integer mode;
    private Integer full = 0;
    /**
     * Package-private, so code in the same package can reach it without the accessors; it is null
     * until setLocation is called.
     */
    List<DeviceLocation> location = null;

    public String getUdid() {
        return udid;
    }

    public Integer getBattery() {
        return battery;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getState() {
        return state;
    }

    public List<DeviceLocation> getLocation() {
        return location;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    /**
     * setBattery, setCount and setState take a primitive int while their getters return Integer,
     * so these fields can never be set back to null; setMode and setFull take Integer and can.
     */
    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public void setLocation(List<DeviceLocation> location) {
        this.location = location;
    }

    public Integer getFull() {
        return full;
    }

    public void setFull(Integer full) {
        this.full = full;
    }

}
