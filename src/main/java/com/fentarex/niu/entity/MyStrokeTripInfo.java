package com.fentarex.niu.entity;

import java.util.List;

/**
 * One trip of a day as the footprint map shows it, built from a trip of
 * {@link MyStorkeFootMapListResponse}: times in seconds, distance in km, speed in km/h, duration in
 * seconds, energy in kWh, the start and end landmarks and the sorted track points.
 */
public class MyStrokeTripInfo {
    private Integer begin;
    private Integer end;
    private Float mile;
    private Integer duration;
    private Float speed;
    private Float energy;
    private String startAddress;
    private String endAddress;
    private List<MyStorkeLocationBean> beanList;

    public Integer getBegin() {
        return begin;
    }

    public void setBegin(Integer begin) {
        this.begin = begin;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Integer end) {
        this.end = end;
    }

    public Float getMile() {
        return mile;
    }

    public void setMile(Float mile) {
        this.mile = mile;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Float getEnergy() {
        return energy;
    }

    public void setEnergy(Float energy) {
        this.energy = energy;
    }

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
