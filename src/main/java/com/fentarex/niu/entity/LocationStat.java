/*
 * Location statistic row for one udid and timeCode, with a timeType, a flag for whether any
 * location exists, a location count, a description and a time. existLocation defaults to 0; every
 * other field is null until set.
 */
package com.fentarex.niu.entity;

import java.util.Date;

public class LocationStat {
    private Integer rowid;
    private String udid;
    private String timeCode;
    private Integer timeType;
    /**
     * Starts at 0, so a fresh stat reads as "no location" until set; locationCount has no default
     * and stays null.
     */
    private Integer existLocation = 0;
    private Integer locationCount;
    private String desc;
    /**
     * Held as a java.util.Date, unlike the Integer times in LocalLocation and LocationDay.
     */
    private Date time;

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
    public String getTimeCode() {
        return timeCode;
    }
    public void setTimeCode(String timeCode) {
        this.timeCode = timeCode;
    }
    public Integer getTimeType() {
        return timeType;
    }
    public void setTimeType(Integer timeType) {
        this.timeType = timeType;
    }
    public Integer getExistLocation() {
        return existLocation;
    }
    public void setExistLocation(Integer existLocation) {
        this.existLocation = existLocation;
    }
    public Integer getLocationCount() {
        return locationCount;
    }
    public void setLocationCount(Integer locationCount) {
        this.locationCount = locationCount;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public Date getTime() {
        return time;
    }
    public void setTime(Date time) {
        this.time = time;
    }

}
