/*
 * Bound Android service that owns one GATT connection to a BLE device and reports its events
 * through listener interfaces, with RSSI also broadcast. Clients bind, get the instance via
 * LocalBinder.getService, call initialize to fetch the adapter, then connect with an address and a
 * MyInterfaceCallback; connect returns false until initialize has succeeded. gattCallback drives
 * the rest: a connection starts service discovery, discovery looks up the device characteristic
 * and reports it, and empty reads of it are retried. Remote RSSI requested through readRssi comes
 * back to the listener that call stored, and static helpers convert between bytes and hex strings.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fentarex.niu.ui.testutils.ble.SampleGattAttributes;
import com.fentarex.niu.util.Logger;

import java.util.List;
import java.util.UUID;

@TargetApi(18)
public class BleService19 extends Service {

    public static final String ACTION_STOP_BLE = "ACTION_STOP_BLE";
    public static final String ACTION_START_BLE = "ACTION_START_BLE";
    /**
     * The GATT action strings are passed as labels to MyInterfaceCallback methods rather than
     * broadcast; ACTION_GET_RSSI is the one sent as a real broadcast, from onReadRemoteRssi.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.ble.service.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.ble.service.ACTION_GATT_DISCONNECTED";

    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.ble.service.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_SERVICE_RED = "com.example.ble.service.ACTION_GATT_SERVICE_RED";
    public static final String ACTION_GATT_SERVICE_READ_ERROR = "ACTION_GATT_SERVICE_READ_ERROR";
    public static final String ACTION_START_GETRSSI = "ACTION_START_GETRSSI";
    /**
     * Each RSSI broadcast carries the value as an int extra under the key "get_assi".
     */
    public static final String ACTION_GET_RSSI = "ACTION_GET_RSSI";
    public static final String ACTION_DATA_AVAILABLE = "com.example.ble.service.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.ble.service.EXTRA_DATA";
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private IBinder binder = new LocalBinder();
    /**
     * Set to STATE_CONNECTING by connect and to STATE_CONNECTED or STATE_DISCONNECTED by
     * onConnectionStateChange.
     */
    private int connectionState = STATE_DISCONNECTED;
    private String deviceAddress;
    private BluetoothGatt bluetoothGatt;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Counts consecutive empty characteristic reads; it resets to zero on a non-empty read, or
     * when it reaches 6 and the error is reported.
     */
    private  int readRetryCount;//读取数据的失败重读次数
    /**
     * Target of the automatic re-read in onCharacteristicRead. It is assigned by service discovery
     * and by both write methods, so the latest write also decides which characteristic a retry
     * reads.
     */
    private BluetoothGattCharacteristic deviceCharacteristic;


    /**
     * Filled only through setInsurance; nothing in this class stores itself here, so callers must
     * set it after binding.
     */
    public static BleService19 bleService;

    public static void setInsurance(BleService19 bleService) {
        BleService19.bleService = bleService;
    }

    public static BleService19 getInsurance() {
        return bleService;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("BleService", "onCreate: ");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BleService", "onStartCommand() ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same LocalBinder for every bind, so all clients reach this one instance
        // through getService.
        return binder;
    }

    public class LocalBinder extends Binder {
        public BleService19 getService() {
            return BleService19.this;
        }
    }

    /**
     * 蓝牙连接状态回调接口
     */
    MyInterfaceCallback callback;
    /**
     * 蓝牙连接rssi回调接口
     */
    MyInterfaceRssi rssiCallback;

    /** 连接的回调 */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            String intentAction;
            // callback is the listener stored by connect before connectGatt, so it is set before
            // any state change arrives. Discovery is started on the bluetoothGatt field, and its
            // result arrives in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                connectionState = STATE_CONNECTED;
                callback.bleStateConnected(intentAction);
                Log.i("BleService", "Connected to GATT server.");
                // 尝试发现服务.
                Log.i("BleService", "Attempting to start service discovery:" +
                        bluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.error("bluetooth", "是不是这里断开了蓝牙读取 4 ");
                // The client is closed on every disconnect, whether it came from DisCloseDevice or
                // from the link dropping, before the listener is told.
                gatt.close();
                intentAction = ACTION_GATT_DISCONNECTED;
                connectionState = STATE_DISCONNECTED;
                Log.i("BleService", "Disconnected from GATT server.");
                callback.bleStateDisconnected(intentAction);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gat, int rssi, int status) {
            super.onReadRemoteRssi(gat, rssi, status);
            // Each result is both broadcast and handed to rssiCallback, the listener passed to the
            // latest readRssi. The status is passed on without filtering, so failed reads reach
            // the listener too.
            Intent intent = new Intent(ACTION_GET_RSSI);
            intent.putExtra("get_assi", rssi);
            sendBroadcast(intent);
            Log.i("BleService", "onReadRemoteRssi:rssi = " + rssi + "  status=" + status);
            rssiCallback.getRssi(rssi, status);
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i("BleService", "onServicesDiscovered: " + status);
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // getServices lists what discovery found. UUID.toString yields lowercase text and
                // equals is case-sensitive, so DEVICE_SERVICE_UUID must be lowercase to match; if
                // several services match, the last one wins.
                List<BluetoothGattService> listS = getSupportedGattServices();
                for (int i = 0; i < listS.size(); i++) {
                    if (listS.get(i).getUuid().toString().equals(SampleGattAttributes.DEVICE_SERVICE_UUID))
                    {
                        deviceCharacteristic =   listS.get(i).getCharacteristic(UUID.fromString(SampleGattAttributes.DEVICE_CHARACTERISTIC_UUID));
                        Log.i("BleService", " 找到对应的设备特征值");
                    }
                }
                // Reported even when no service matched; deviceCharacteristic then keeps its
                // earlier value, which is null on a fresh service instance.
                callback.bleServicesDiscovered(ACTION_GATT_SERVICES_DISCOVERED,deviceCharacteristic);
            } else {
                Log.i("BleService", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i("BleService", "onCharacteristicRead: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                Log.e("BleService", "onCharRead " +gatt.getDevice().getName()
                        +" read "
                        +characteristic.getUuid().toString()
                        +" -> "
                        +byte2HexStr(characteristic.getValue()));
            }
            // Null is tested first, so byte2HexStr never sees null, and an empty array yields an
            // empty string. Each empty result waits 1 s on a new thread and then re-reads
            // deviceCharacteristic. On the sixth consecutive empty result the counter resets and
            // bleServiceReadError fires, so one initial read is followed by at most five retries.
            if(characteristic.getValue() == null || TextUtils.isEmpty(byte2HexStr(characteristic.getValue())))
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(1000);
                            readRetryCount++;
                            if(readRetryCount>=6)
                            {
                                readRetryCount = 0;
                                callback.bleServiceReadError(ACTION_GATT_SERVICE_READ_ERROR);
                            }else
                            {
                                readCharacteristic(deviceCharacteristic);
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
                ).start();

            }else {
                // A non-empty value ends any retry run and hands the characteristic to the
                // listener.
                readRetryCount = 0;
                callback.bleServiceRed(ACTION_GATT_SERVICE_RED, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i("BleService", "onCharacteristicWrite: " + status);
            // Runs after every write regardless of status. setCharacteristicNotification only
            // turns on local delivery to onCharacteristicChanged, and no descriptor is written in
            // this class.
            gatt.setCharacteristicNotification(characteristic, true);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i("BleService", "onDescriptorWrite: " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            Log.i("BleService", "onCharacteristicChanged: " + bytesToHexString(characteristic.getValue()));
            // A Toast needs a thread with a Looper, so the display is posted to the main looper
            // instead of being shown directly here.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BleService19.this, bytesToHexString(characteristic.getValue()), Toast.LENGTH_SHORT).show();
                }
            });

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.i("BleService", "onDescriptorRead: ");
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Log.i("BleService", "onMtuChanged: ");
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            Log.i("BleService", "onReliableWriteCompleted: ");
        }
    };


    /**
     * 初始化蓝牙连接
     * @return
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean initialize() {
        // The manager is fetched once and cached, while the adapter is re-read on every call.
        // connect, readCharacteristic and both write methods refuse to run while bluetoothAdapter
        // is null, so a false result blocks them.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.i("BleService", "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.i("BleService", "Unable to obtain a BluetoothAdapter.");
            return false;
        } else
            return true;
    }


    /**
     * 连接蓝牙设备
     * @param address
     * @param callback
     * @return
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean connect(final String address, MyInterfaceCallback callback) {
        if (bluetoothAdapter == null || address == null) {
            Log.w("BleService", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w("BleService", "Device not found.  Unable to connect.");
            return false;
        }


        // The listener must be stored before connectGatt, because gattCallback calls it on the
        // first state change.
        this.callback = callback;
        // Any previous client is closed first, so only one GATT client is held. autoConnect false
        // makes this a direct, one-shot connection attempt.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Log.i("BleService", "Trying to create a new connection.");
        deviceAddress = address;
        connectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * 获取支持服务
     * @return 返回服务列表
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null only while connect has never created a client.
        if (bluetoothGatt == null) return null;
        return bluetoothGatt.getServices();
    }

    /**
     * 读蓝牙数据
     * {@code BluetoothGattCallback#onCharacteristicRead(BluetoothGatt, BluetoothGattCharacteristic, int)}
     * callback.
     * @param characteristic 特征值
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w("BleService", "BluetoothAdapter not initialized");
            return;
        }
        // The value arrives asynchronously in onCharacteristicRead, which also drives the
        // empty-read retry.
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * 写入数据  WRITE_TYPE_DEFAULT = 2
     *
     * @param characteristic
     * @param content
     */
    public void wirteCharacteristic(BluetoothGattCharacteristic characteristic ,String content) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w("BleService", "BluetoothAdapter not initialized");
            return;
        }
        // Remembering the characteristic makes it the target of later read retries. Content is a
        // hex string converted by bufferToHex, so "0A1B" becomes {0x0A, 0x1B}. The default write
        // type asks for an acknowledgement, which arrives in onCharacteristicWrite.
        deviceCharacteristic = characteristic;
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(bufferToHex(content));
        boolean ok = bluetoothGatt.writeCharacteristic(characteristic);
        Log.i("VehiclePresenter", "执行蓝牙写数据操作是否成功：" + ok);

    }

    /**
     * 写入数据  WRITE_TYPE_NO_RESPONSE = 1
     * @param characteristic
     * @param content
     */
    public boolean wirteCharacteristic1(BluetoothGattCharacteristic characteristic ,String content) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w("BleService", "BluetoothAdapter not initialized");
            return  false;
        }
        deviceCharacteristic = characteristic;
        // Same as wirteCharacteristic but without an acknowledgement. The return value is decided
        // by the adapter and client checks, while the result of writeCharacteristic is only
        // logged.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(bufferToHex(content));
        boolean ok = bluetoothGatt.writeCharacteristic(characteristic);
        Log.i("VehiclePresenter", "执行蓝牙写数据操作是否成功：" + ok);
        return  true;

    }

    /**
     * 获取信号强度
     *
     * @return 是否获取成功
     */
    public boolean readRssi(MyInterfaceRssi callback) {
        // The listener is stored even when no client exists, and false is returned then. Otherwise
        // readRemoteRssi reports whether the request was started, and the value arrives in
        // onReadRemoteRssi.
        rssiCallback = callback;
        boolean is = false;
        if (bluetoothGatt != null) {
            Log.i("BleService", "1readRssi: ");
            is = bluetoothGatt.readRemoteRssi();
        }
        return is;
    }

    /**
     * 关闭连接
     */
    public void closeDevice() {
        Log.i("BleService", "mBluetoothGatt.close()");
        // close releases the client without a disconnect request. DisCloseDevice instead asks the
        // device to disconnect and leaves closing to the DISCONNECTED branch of gattCallback.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
    }

    /**
     * 断开连接
     */
    public void DisCloseDevice() {
        if (bluetoothGatt != null)
        {
            Logger.error("bluetooth", "是不是这里断开了蓝牙读取 5 ");
            bluetoothGatt.disconnect();

        }
    }


    /**
     * 获取bluetoothGatt
     * @return
     */
    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt != null ? bluetoothGatt : null;
    }


    /**
     * Gives lowercase hex with no separators, so {0x0A, (byte) 0xFF} gives "0aff". Null or empty
     * input returns null, not an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF keeps the value in 0..255. Without it, (byte) 0xFF is -1 and
            // toHexString gives "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero, so each byte takes exactly two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * byte[]转换为以空格分隔的十六进制字符串
     * @param b
     *            输入字节码
     * @return
     */
    public static String byte2HexStr(byte[] b) {

        String stmp = "";

        StringBuilder sb = new StringBuilder("");

        for (int n = 0; n < b.length; n++) {

            stmp = Integer.toHexString(b[n] & 0xFF);

            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);

            sb.append(" ");

        }

        return sb.toString().toUpperCase().trim();

    }


    /**
     * 将十六进制String转换成byte[]
     * @param bString
     * @return
     */
    public static byte[] getHexBytes(String bString) {

        int Len = bString.length()/2;

        char[] bcd = bString.toCharArray();

        String[] bcd2 = new String[Len];

        byte bcd3[] = new byte[Len];

        int account =0;

        for( int i=0; i<Len; i++)

        {

            bcd2[i]=""+bcd[account] + bcd[account+1];

            account = account+2;
            // parseInt gives 0..255, and the cast wraps values above 127, so "FF" becomes -1.
            bcd3[i] =(byte)Integer.parseInt(bcd2[i], 16);

        }

        return bcd3;

    }

    /**
     * 将16进制字符串转换为byte[],例如将”80”转化成字节128
     * @param hexStr
     * @return
     */
    public static byte[] bufferToHex(String hexStr){
        int m = 0;
        int byteLen = hexStr.length()/2;
        byte[] ret = new byte[byteLen];

        for (int i = 0; i < byteLen; i++) {
            m = i * 2 + 1;
            // substring(i * 2, i * 2 + 2) picks the i-th two-character pair.
            int intVal = Integer.valueOf(hexStr.substring(i * 2, m + 1), 16);
            ret[i] = Byte.valueOf((byte) intVal);
        }
        return ret;
    }
}
