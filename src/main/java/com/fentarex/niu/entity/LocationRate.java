/*
 * Plain bean for one location mode of a device category, with no logic. All fields are boxed, so
 * any of them is null when the JSON leaves it out.
 */
package com.fentarex.niu.entity;

/**
 * A location mode a device category offers (modes of the category JSON): the mode, its report
 * interval in seconds, its label and a hint.
 */
public class LocationRate {
    private Integer mode; //定位模式
    /**
     * For example, 60 means one report per minute. Convert it first when passing it to APIs that
     * take milliseconds.
     */
    private Integer interval; //汇报间隔(秒)
    private String text; //名称
    private String remark; //说明

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
