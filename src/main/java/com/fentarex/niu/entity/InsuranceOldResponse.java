/*
 * Response carrying one account code string, null until set.
 */
package com.fentarex.niu.entity;

public class InsuranceOldResponse extends BaseResponse {

    private String atcode;//本平台账号表示

    public String getAtcode() {
        return atcode;
    }

    public void setAtcode(String atcode) {
        this.atcode = atcode;
    }
}
