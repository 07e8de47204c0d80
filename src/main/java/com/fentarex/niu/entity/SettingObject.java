/*
 * Response with uid, udid, name and url strings, all empty by default, and a rate that defaults to
 * 5. It has plain getters and setters and no other logic.
 */
package com.fentarex.niu.entity;

public class SettingObject extends BaseResponse {
    public SettingObject() {
        super();
    }

    private String uid = "";
    private String udid = "";
    private String name = "";
    private String url = "";
    private Integer rate = 5;

    public String getUid() {
        return uid;
    }

    public String getUdid() {
        return udid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Integer getRate() {
        return rate;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Takes a primitive int boxed into the Integer field, so getRate never returns null.
     */
    public void setRate(int rate) {
        this.rate = rate;
    }
}
