/*
 * Carries the device list and the friend list on top of the shared response fields of
 * BaseResponse. Both lists are plain references with no copying, so they stay null until the
 * parser or a caller sets them, and callers should check for null before iterating.
 */
package com.fentarex.niu.entity;

import java.util.List;

/**
 * Answer of /device/get: the user's devices and friends, in the shape of the login answer.
 */
public class DeviceGetAllResponse extends BaseResponse {
    private List<DeviceConfig> device; //绑定的设备记录
    private List<Friend> friend; //亲友列表

    public List<DeviceConfig> getDevice() {
        return device;
    }

    public void setDevice(List<DeviceConfig> device) {
        this.device = device;
    }

    public List<Friend> getFriend() {
        return friend;
    }

    public void setFriend(List<Friend> friend) {
        this.friend = friend;
    }
}
