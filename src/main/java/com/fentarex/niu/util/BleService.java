/*
 * Bound service that owns one GATT connection to the vehicle and writes hex commands to a single
 * characteristic. sendCommand writes at once on a ready connection. Otherwise it stores the
 * command, connects, and writes it once service discovery has found the characteristic. Every GATT
 * event becomes a broadcast limited to this app's package. connected, deviceAddress,
 * deviceCharacteristic and pendingCommand are shared between callers and the GATT callback thread,
 * and disconnect or close resets them.
 */
package com.fentarex.niu.util;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.fentarex.niu.ui.testutils.ble.SampleGattAttributes;

import java.util.UUID;

/**
 * 主页车辆蓝牙服务：连接车辆的蓝牙模块，写入电门指令，读取信号强度。
 * 每个状态变化都以广播发出（动作名见常量），由车辆页的接收器转给 VehiclePresenter。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleService extends Service {

    private static final String TAG = "BleService";

    /**
     * These action strings are what the receivers match on, so changing one means changing its
     * receivers too.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.ble.service.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.ble.service.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.ble.service.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.ble.service.ACTION_DATA_AVAILABLE";
    public static final String ACTION_GATT_SERVICE_RED = "com.example.ble.service.ACTION_GATT_SERVICE_RED";
    public static final String ACTION_GATT_SERVICE_READ_ERROR = "ACTION_GATT_SERVICE_READ_ERROR";
    /** 电门指令写入完成，extra "status" 为 GATT 状态 */
    public static final String ACTION_CAR_START_STATUS = "ACTION_CAR_START_STATUS";
    /** 正在执行别的蓝牙操作 */
    public static final String ACTION_BLE_IS_USE = "ACTION_BLE_IS_USE";
    /** 信号强度读取结果，extra "rssi" */
    public static final String ACTION_START_GETRSSI = "ACTION_START_GETRSSI";
    public static final String EXTRA_DATA = "com.example.ble.service.EXTRA_DATA";

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String deviceAddress;
    private BluetoothGattCharacteristic deviceCharacteristic;
    /**
     * Set only by the connection callback and true before discovery, so being ready to write also
     * needs deviceCharacteristic.
     */
    private boolean connected;
    /** 连接后待写入的指令（十六进制） */
    private String pendingCommand;

    /**
     * Returned by onBind so in-process clients can call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding drops any stored command and releases the GATT, so a rebind starts with no
        // connection.
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Once connected, services are discovered next; writes wait until onServicesDiscovered
            // has found the characteristic.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                broadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                deviceCharacteristic = null;
                // The GATT is closed on every disconnect, so reconnecting always goes through a
                // new connectGatt in sendCommand. pendingCommand is cleared only for the current
                // GATT, so a late callback from an older one cannot drop a newer command.
                gatt.close();
                if (gatt == bluetoothGatt) {
                    bluetoothGatt = null;
                    pendingCommand = null;
                }
                broadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On a failure, or a missing service or characteristic, the read-error broadcast is
            // sent and the stored command stays. Later sendCommand calls then report
            // ACTION_BLE_IS_USE until cancelCommand, disconnect or close clears it.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                broadcast(new Intent(ACTION_GATT_SERVICE_READ_ERROR));
                return;
            }
            BluetoothGattService service = gatt.getService(UUID.fromString(SampleGattAttributes.DEVICE_SERVICE_UUID));
            if (service != null) {
                deviceCharacteristic = service.getCharacteristic(UUID.fromString(SampleGattAttributes.DEVICE_CHARACTERISTIC_UUID));
            }
            if (deviceCharacteristic == null) {
                broadcast(new Intent(ACTION_GATT_SERVICE_READ_ERROR));
                return;
            }
            broadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            if (pendingCommand != null) {
                // The field is cleared before writing, so sendCommand accepts the next command
                // once this one is sent.
                String command = pendingCommand;
                pendingCommand = null;
                write(command);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Intent intent = new Intent(ACTION_GATT_SERVICE_RED);
            // Hex text, or null when the value is empty.
            intent.putExtra(EXTRA_DATA, bytesToHexString(characteristic.getValue()));
            broadcast(intent);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i(TAG, "onCharacteristicWrite: " + status);
            // Notifications are turned on for the written characteristic after each write, so
            // replies arrive through onCharacteristicChanged as ACTION_DATA_AVAILABLE. The status
            // is forwarded whatever its value.
            gatt.setCharacteristicNotification(characteristic, true);
            Intent intent = new Intent(ACTION_CAR_START_STATUS);
            intent.putExtra("status", status);
            broadcast(intent);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_DATA, bytesToHexString(characteristic.getValue()));
            broadcast(intent);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Intent intent = new Intent(ACTION_START_GETRSSI);
            intent.putExtra("rssi", rssi);
            broadcast(intent);
        }
    };

    private void broadcast(Intent intent) {
        // Limiting the broadcast to this package means only this app's receivers get vehicle
        // state.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * @return 手机是否有蓝牙
     */
    public boolean initialize() {
        // The adapter is looked up once and cached; later calls only report whether it exists.
        if (bluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) {
                return false;
            }
            bluetoothAdapter = manager.getAdapter();
        }
        return bluetoothAdapter != null;
    }

    public boolean isConnected(String address) {
        // Ready only for the same address and after the characteristic was found; a different
        // address leads to a new connection.
        return connected && address != null && address.equals(deviceAddress) && deviceCharacteristic != null;
    }

    /**
     * 向车辆写入一条指令（十六进制串）；未连接时先连接，服务发现后再写入
     */
    public boolean sendCommand(String address, String command) {
        if (!initialize() || address == null || command == null) {
            return false;
        }
        // A stored command means a connection is still being set up, so the new command is refused
        // with ACTION_BLE_IS_USE instead of replacing it.
        if (pendingCommand != null) {
            broadcast(new Intent(ACTION_BLE_IS_USE));
            return false;
        }
        if (isConnected(address)) {
            return write(command);
        }
        // Stored before connecting so that onServicesDiscovered can write it. Any older GATT is
        // closed first, so only one connection exists.
        pendingCommand = command;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        deviceAddress = address;
        // autoConnect false makes a direct attempt. The return value only says whether the attempt
        // started; the outcome arrives as broadcasts.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        return bluetoothGatt != null;
    }

    private boolean write(String command) {
        if (bluetoothGatt == null || deviceCharacteristic == null) {
            return false;
        }
        // The default write type asks for a response, which triggers onCharacteristicWrite and so
        // ACTION_CAR_START_STATUS.
        deviceCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        deviceCharacteristic.setValue(hexToBytes(command));
        // False means the stack did not start the write, and no write broadcast follows.
        boolean ok = bluetoothGatt.writeCharacteristic(deviceCharacteristic);
        Log.i(TAG, "写入指令 " + command + " : " + ok);
        return ok;
    }

    public boolean readRssi() {
        // The result arrives later as ACTION_START_GETRSSI; false means there is no connection or
        // the request did not start.
        return bluetoothGatt != null && connected && bluetoothGatt.readRemoteRssi();
    }

    /** 放弃待写入的指令 */
    public void cancelCommand() {
        // Only the stored command is dropped; a connection attempt already under way continues,
        // and nothing is written after discovery.
        pendingCommand = null;
    }

    public void disconnect() {
        pendingCommand = null;
        if (bluetoothGatt != null) {
            // disconnect keeps the GATT object; the disconnect callback then closes it and clears
            // the fields.
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Closes at once without waiting for a disconnect callback, so no further events arrive from
     * this GATT.
     */
    public void close() {
        pendingCommand = null;
        connected = false;
        deviceCharacteristic = null;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : src) {
            // Masking with 0xFF turns a signed byte into 0..255, and one-digit values get a
            // leading 0. Example: {0x0A, -1} gives "0aff"; null or empty input gives null.
            String hv = Integer.toHexString(b & 0xFF);
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();
    }

    public static byte[] hexToBytes(String hex) {
        // Each byte takes two hex digits, and an odd final digit is ignored. Example: "0aff" gives
        // {10, -1}. A non-hex pair throws NumberFormatException, and a null string throws
        // NullPointerException.
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
