/*
 * Adds one nullable Integer vip value to BaseResponse.
 */
package com.fentarex.niu.entity;

public class UserVipResponse extends BaseResponse {
    private Integer vip;

    public Integer getVip() {
        return vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }
}
