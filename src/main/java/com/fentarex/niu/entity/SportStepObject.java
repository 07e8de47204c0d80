/*
 * Response with one device's step data: ymd, a total and a counter array, plus udid, empty by
 * default. No other logic.
 */
package com.fentarex.niu.entity;

public class SportStepObject extends BaseResponse {

    public SportStepObject() {
        super();
    }

    private String udid = "";
    private Integer ymd;
    private Integer total;
    /**
     * Returned and stored as the same array with no copy, and its elements may be null because the
     * element type is Integer.
     */
    private Integer[] counter;

    public String getUdid() {
        return udid;
    }

    public Integer getYmd() {
        return ymd;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer[] getCounter() {
        return counter;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setYmd(Integer ymd) {
        this.ymd = ymd;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setCounter(Integer[] counter) {
        this.counter = counter;
    }

}
