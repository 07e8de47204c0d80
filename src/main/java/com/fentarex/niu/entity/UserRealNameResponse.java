/*
 * Adds a nullable isSet value to BaseResponse, along with a SUCCESS constant equal to 1.
 */
package com.fentarex.niu.entity;

public class UserRealNameResponse extends BaseResponse {
    /**
     * isSet is an Integer, so it is null when nothing sets it. Unboxing it to compare with SUCCESS
     * throws unless it is checked for null first.
     */
    private Integer isSet;
    public static final int SUCCESS = 1;

    public Integer getIsSet() {
        return isSet;
    }

    public void setIsSet(Integer isSet) {
        this.isSet = isSet;
    }
}
