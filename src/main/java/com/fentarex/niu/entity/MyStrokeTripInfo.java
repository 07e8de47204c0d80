/*
 * Extends the TripSummary figures with the trip's start and end address strings and its point
 * list.
 */
package com.fentarex.niu.entity;

import java.util.List;

/**
 * One trip of a day as the footprint map shows it, built from a trip of
 * {@link MyStorkeFootMapListResponse}: times in seconds, distance in km, speed in km/h, duration in
 * seconds, energy in kWh, the start and end landmarks and the sorted track points.
 */
public class MyStrokeTripInfo extends TripSummary {
    private String startAddress;
    private String endAddress;
    /**
     * The reference is stored as given. Nothing here sorts or copies it, so whoever fills it must
     * supply the points already in order.
     */
    private List<MyStorkeLocationBean> beanList;

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public List<MyStorkeLocationBean> getBeanList() {
        return beanList;
    }

    public void setBeanList(List<MyStorkeLocationBean> beanList) {
        this.beanList = beanList;
    }
}
