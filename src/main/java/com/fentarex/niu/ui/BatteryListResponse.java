/*
 * Adds one field, list, to BaseResponse; it stays null until setList is called.
 */
package com.fentarex.niu.ui;

import com.fentarex.niu.entity.BaseResponse;

import java.util.List;

/**
 * Answer of device/getVoltageList: the battery voltages a vehicle can be set to, in volts.
 */
public class BatteryListResponse extends BaseResponse {
    private List<Integer> list;

    public List<Integer> getList() {
        return list;
    }

    public void setList(List<Integer> list) {
        this.list = list;
    }
}
