/*
 * Response with VIP status as a primitive int, which reads 0 when absent, and the expiry as an
 * unparsed string, which stays null when absent.
 */
package com.fentarex.niu.entity;

public class InsuranceMyPrivilegeResponse extends BaseResponse {

    private int vip_status;
    private String vip_expire;

    public int getVip_status() {
        return vip_status;
    }

    public void setVip_status(int vip_status) {
        this.vip_status = vip_status;
    }

    public String getVip_expire() {
        return vip_expire;
    }

    public void setVip_expire(String vip_expire) {
        this.vip_expire = vip_expire;
    }
}
