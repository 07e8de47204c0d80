/*
 * Per-day location summary for one udid, identified by timeCode. It records the first and last
 * entries of the day through paired start/end id, time, begin and record values, plus amount and
 * full counters. Only the begin values and the counters default to 0. The ids, times and records
 * stay null until set.
 */
package com.fentarex.niu.entity;

public class LocationDay {
    private Integer rowid;
    private String udid;
    private String timeCode;
    private Integer startId;
    private Integer startTime;
    /**
     * startBegin and endBegin default to 0, unlike the start and end ids and times, which are null
     * until set.
     */
    private Integer startBegin = 0;
    private Integer endId;
    private Integer endTime;
    private Integer endBegin = 0;
    /**
     * startRecord and endRecord have no default, so a fresh LocationDay returns null for both.
     */
    private Integer startRecord;
    private Integer endRecord;
    /**
     * amount and full start at 0, so a fresh day summary reads as empty rather than unknown.
     */
    private Integer amount = 0;
    private Integer full = 0;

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
    public Integer getStartId() {
        return startId;
    }
    public void setStartId(Integer startId) {
        this.startId = startId;
    }
    public Integer getStartTime() {
        return startTime;
    }
    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }
    public Integer getStartBegin() {
        return startBegin;
    }
    public void setStartBegin(Integer startBegin) {
        this.startBegin = startBegin;
    }
    public Integer getEndId() {
        return endId;
    }
    public void setEndId(Integer endId) {
        this.endId = endId;
    }
    public Integer getEndTime() {
        return endTime;
    }
    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }
    public Integer getEndBegin() {
        return endBegin;
    }
    public void setEndBegin(Integer endBegin) {
        this.endBegin = endBegin;
    }
    public Integer getFull() {
        return full;
    }
    public Integer getAmount() {
        return amount;
    }
    public void setAmount(Integer amount) {
        this.amount = amount;
    }
    public void setFull(Integer full) {
        this.full = full;
    }
    public Integer getStartRecord() {
        return startRecord;
    }
    public void setStartRecord(Integer startRecord) {
        this.startRecord = startRecord;
    }
    public Integer getEndRecord() {
        return endRecord;
    }
    public void setEndRecord(Integer endRecord) {
        this.endRecord = endRecord;
    }

}
