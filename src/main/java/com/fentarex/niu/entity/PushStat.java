/*
 * Groups four counters (logined, messaged, pushed, uploaded), each starting at 0, under one
 * timeCode string. The class has no logic; callers read, change and write the counts back through
 * the setters.
 */
package com.fentarex.niu.entity;

public class PushStat {

    /**
     * No default, so it stays null until setTimeCode is called, while the counters already read as
     * 0.
     */
    private String timeCode;
    private Integer logined = 0;
    private Integer messaged = 0;
    private Integer pushed = 0;
    private Integer uploaded = 0;

    public String getTimeCode() {
        return timeCode;
    }

    public void setTimeCode(String timeCode) {
        this.timeCode = timeCode;
    }

    public Integer getLogined() {
        return logined;
    }

    public void setLogined(Integer logined) {
        this.logined = logined;
    }

    public Integer getMessaged() {
        return messaged;
    }

    public void setMessaged(Integer messaged) {
        this.messaged = messaged;
    }

    public Integer getPushed() {
        return pushed;
    }

    public void setPushed(Integer pushed) {
        this.pushed = pushed;
    }

    public Integer getUploaded() {
        return uploaded;
    }

    public void setUploaded(Integer uploaded) {
        this.uploaded = uploaded;
    }

}
