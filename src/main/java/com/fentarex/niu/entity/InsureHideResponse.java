/*
 * Response with one hide flag, an Integer that stays null when absent.
 */
package com.fentarex.niu.entity;

public class InsureHideResponse extends BaseResponse{
    private Integer hide;

    public Integer getHide() {
        return hide;
    }

    public void setHide(Integer hide) {
        this.hide = hide;
    }
}
