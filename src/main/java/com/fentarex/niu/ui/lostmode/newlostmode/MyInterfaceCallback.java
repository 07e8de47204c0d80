/*
 * Callbacks for BLE GATT events keyed by device address: service discovery as one characteristic
 * or the full list, characteristic reads, read errors and connection state changes.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

public interface MyInterfaceCallback {
    void bleServicesDiscovered(String address,BluetoothGattCharacteristic characteristic);
    void bleServicesDiscoveredCharacteristic(String address,List<BluetoothGattCharacteristic> list);
    void bleServiceReadError(String error);
    void bleServiceRed(String address,BluetoothGattCharacteristic characteristic);
    void bleStateDisconnected(String address);
    void bleStateConnected(String address);
}
