/*
 * Response listing the safe regions of one device (udid), with a count, a maximum and a message
 * for that maximum. udid defaults to empty, count to 0 and max to 2; zone and maxMessage start as
 * null.
 */
package com.fentarex.niu.entity;

import java.util.List;

public class SafeRegionObject extends BaseResponse {

    public SafeRegionObject() {
        super();
    }

    private String udid = "";
    private Integer count = 0;
    /**
     * Package-private rather than private, so classes in this package can read or replace the list
     * directly as well as through the accessors.
     */
    List<SafeRegion> zone = null;
    private Integer max = 2;
    private String maxMessage = null;

    public String getUdid() {
        return udid;
    }

    public Integer getCount() {
        return count;
    }

    public List<SafeRegion> getZone() {
        return zone;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    /**
     * Takes a primitive int, so count can never be set to null.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setZone(List<SafeRegion> zone) {
        this.zone = zone;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public String getMaxMessage() {
        return maxMessage;
    }

    public void setMaxMessage(String maxMessage) {
        this.maxMessage = maxMessage;
    }

}
