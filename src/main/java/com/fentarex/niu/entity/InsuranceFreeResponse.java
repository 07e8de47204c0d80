/*
 * Response with a single exist flag that defaults to 0 instead of null.
 */
package com.fentarex.niu.entity;

public class InsuranceFreeResponse extends BaseResponse {
    private Integer exist = 0;

    public Integer getExist() {
        return exist;
    }

    public void setExist(Integer exist) {
        this.exist = exist;
    }
}
