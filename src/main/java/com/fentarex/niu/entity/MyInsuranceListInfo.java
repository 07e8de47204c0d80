/*
 * One row of the my-insurance list. It merges the fields of both entry kinds into one bean so that
 * a single list can hold activation-code entries and orders, and the fields of the other kind stay
 * null. Every field is a string, including the times and the status code, and the bean has no
 * logic.
 */
package com.fentarex.niu.entity;

/**
 * 我的保险列表的一行：激活码保险（atcode 非空）或投保订单（order_id）。时间为秒的字符串，
 * status "1" 等待生效, "2" 有效, "3" 已过期.
 */
public class MyInsuranceListInfo {

    /**
     * Test this before reading order fields; rows that are orders leave it null or empty.
     */
    private String atcode;
    private String type;
    private String uid;
    private String udid;
    private String insure_start;
    private String insure_end;
    /**
     * The server time is sent alongside, so remaining time is compared against it rather than the
     * phone clock. For example, insure_end "90000" minus now_time "3600" gives 86400 seconds, one
     * day.
     */
    private String now_time;
    private String status;
    private String insurance_time;
    private String order_id;
    private String insure_type;
    private String insure_name;

    public String getAtcode() {
        return atcode;
    }

    public void setAtcode(String atcode) {
        this.atcode = atcode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getInsure_start() {
        return insure_start;
    }

    public void setInsure_start(String insure_start) {
        this.insure_start = insure_start;
    }

    public String getInsure_end() {
        return insure_end;
    }

    public void setInsure_end(String insure_end) {
        this.insure_end = insure_end;
    }

    public String getNow_time() {
        return now_time;
    }

    public void setNow_time(String now_time) {
        this.now_time = now_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInsurance_time() {
        return insurance_time;
    }

    public void setInsurance_time(String insurance_time) {
        this.insurance_time = insurance_time;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getInsure_type() {
        return insure_type;
    }

    public void setInsure_type(String insure_type) {
        this.insure_type = insure_type;
    }

    public String getInsure_name() {
        return insure_name;
    }

    public void setInsure_name(String insure_name) {
        this.insure_name = insure_name;
    }
}
