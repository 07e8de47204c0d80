/*
 * Holds the vehicle's GATT service and characteristic UUIDs as public static, non-final strings,
 * not as UUID objects.
 */
package com.fentarex.niu.ui.testutils.ble;

/**
 * 车辆蓝牙模块的 GATT 服务和特征值（小写，与 UUID.toString() 比较）
 */
public class SampleGattAttributes {

    public static String DEVICE_SERVICE_UUID = "0000fee7-0000-1000-8000-00805f9b34fb";
    public static String DEVICE_CHARACTERISTIC_UUID = "0000fec7-0000-1000-8000-00805f9b34fb";
}
