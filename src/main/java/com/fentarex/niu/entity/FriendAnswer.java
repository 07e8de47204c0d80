/*
 * Response that adds one inviter string, null until set, to the BaseResponse fields.
 */
package com.fentarex.niu.entity;

public class FriendAnswer extends BaseResponse {

    private String inviter;

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }
}
