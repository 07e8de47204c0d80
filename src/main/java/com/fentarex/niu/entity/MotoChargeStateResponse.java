/*
 * Response with two charge states as primitive ints, so a missing value reads as 0, the
 * not-charging state.
 */
package com.fentarex.niu.entity;

public class MotoChargeStateResponse extends BaseResponse{
    private int state;//小牛充电状态 0 未充电 1 充电中
    private int user_state;//用户充电状态 0 未充电 1 充电中

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUser_state() {
        return user_state;
    }

    public void setUser_state(int user_state) {
        this.user_state = user_state;
    }

}
