/*
 * Adds one boxed owner flag to the shared response fields. Because it is an Integer, it is null
 * until set, and unboxing it without a null check would throw.
 */
package com.fentarex.niu.entity;

/**
 * Answer of the guardian check (/service/check) and of plain device commands: whether the user is
 * the device's administrator (owner 1).
 */
public class DeviceGuardian extends BaseResponse {

    private Integer owner;//1 管理员 0 非管理员

    public Integer getOwner() {
        return owner;
    }

    public void setOwner(Integer owner) {
        this.owner = owner;
    }
}
