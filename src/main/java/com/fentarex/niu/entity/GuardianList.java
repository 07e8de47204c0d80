/*
 * Response listing the guardians of one device. udid defaults to an empty string and count to
 * zero, but owner stays null until set, so callers must null-check it before iterating.
 */
package com.fentarex.niu.entity;

import java.util.List;

public class GuardianList extends BaseResponse {
    private String udid = "";
    private Integer count = 0;
    private List<Guardian> owner = null;

    public String getUdid() {
        return udid;
    }

    public Integer getCount() {
        return count;
    }

    public List<Guardian> getOwner() {
        return owner;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setOwner(List<Guardian> owner) {
        this.owner = owner;
    }
}
