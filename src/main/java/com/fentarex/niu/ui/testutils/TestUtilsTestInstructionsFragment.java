/*
 * Tests a vehicle's Bluetooth commands end to end. onCreateView binds BleService and disables both
 * command buttons. setData takes the udid of the first inquiry result, asks BLETools for the
 * manufacturer identifier and scans with it. A scan hit stores the device address and enables the
 * buttons. Each button then fetches a command string for that udid with a rising sequence number
 * and writes it to the stored address through the bound service. onDestroyView stops the scan and
 * unbinds.
 */
package com.fentarex.niu.ui.testutils;

import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.TestUtilsInquireResponse;
import com.fentarex.niu.util.BLETools;
import com.fentarex.niu.util.BleService;
import com.fentarex.niu.util.MD5Util;

/**
 * 测试工具的"测试指令"页：按查询到的设备号取车辆蓝牙的厂商标识，扫描找到车辆蓝牙，
 * 然后逐条测试蓝牙指令(启动电门、关闭电门)：向服务器取加密指令，经蓝牙写入车辆，显示结果。
 * <p>
 * 由TestUtilsActivity在蓝牙已打开时调用 {@link #setData()}。
 */
public class TestUtilsTestInstructionsFragment extends Fragment implements View.OnClickListener {

    /** 指令：1 启动电门，2 关闭电门 */
    private static final int CMD_POWER_ON = 1;
    /**
     * Passed as the cmd argument of getWriteCmd.
     */
    private static final int CMD_POWER_OFF = 2;

    private TextView stateText;
    private TextView powerOnButton;
    private TextView powerOffButton;
    private TextView powerOnResult;
    private TextView powerOffResult;

    private String udid;
    /**
     * Set only by a scan hit; it stays null while the buttons are disabled.
     */
    private String address;
    /**
     * Pre-incremented per request, so the first command uses 1; it keeps counting across setData
     * calls and also advances when a request fails.
     */
    private int snum = 0;
    private BleService bleService;

    private final ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stays null until binding completes; testCommand treats a null service as a failed
            // send.
            bleService = ((BleService.LocalBinder) service).getService();
            bleService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_utils_instructions_fragment, container, false);
        stateText = (TextView) view.findViewById(R.id.test_instructions_tvState);
        powerOnButton = (TextView) view.findViewById(R.id.test_instructions_tvPowerOn);
        powerOffButton = (TextView) view.findViewById(R.id.test_instructions_tvPowerOff);
        powerOnResult = (TextView) view.findViewById(R.id.test_instructions_tvPowerOnResult);
        powerOffResult = (TextView) view.findViewById(R.id.test_instructions_tvPowerOffResult);
        powerOnButton.setOnClickListener(this);
        powerOffButton.setOnClickListener(this);
        setButtonsEnabled(false);
        // Binds through the application context, so onDestroyView must unbind with the same
        // context and the same connection object.
        getActivity().getApplicationContext().bindService(new Intent(getActivity(), BleService.class),
                bleConnection, Context.BIND_AUTO_CREATE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any callbacks that still arrive afterwards are dropped by the isAdded checks.
        BLETools.getInstance().stopScan();
        getActivity().getApplicationContext().unbindService(bleConnection);
        bleService = null;
    }

    /**
     * 用查询到的设备开始测试：取厂商标识并扫描车辆蓝牙
     */
    public void setData() {
        // A null stateText means the view does not exist yet; an empty inquiry list leaves nothing
        // to test. Both cases return silently.
        if (stateText == null || TestUtilsInquireResponse.getListInstance().isEmpty()) {
            return;
        }
        udid = TestUtilsInquireResponse.getListInstance().get(0).getUdid();
        // Clears the previous device and results, so a new run cannot write to an old address.
        address = null;
        setButtonsEnabled(false);
        powerOnResult.setText("");
        powerOffResult.setText("");
        stateText.setText(R.string.test_instructions_getting_id);

        // The request is signed with the MD5 hash of the udid, the time in seconds and a fixed
        // string.
        long time = System.currentTimeMillis() / 1000;
        String sign = MD5Util.getMD5String(udid + time + "YOUR_SIGN_SECRET");
        BLETools.getInstance().getTestSpecificData(getActivity(), udid, sign, new Callback() {
            @Override
            public void onGetManufacturers(String manufacturer, String udid) {
                // Callbacks can arrive after the fragment is detached, when getString and the
                // views are no longer usable.
                if (!isAdded()) {
                    return;
                }
                if (manufacturer == null) {
                    stateText.setText(R.string.test_instructions_no_id);
                } else if (BLETools.getInstance().startScan(manufacturer, this)) {
                    stateText.setText(R.string.test_instructions_scanning);
                } else {
                    stateText.setText(R.string.test_instructions_scan_failure);
                }
            }

            @Override
            public void onScanResult(ScanResult scanResult) {
                if (!isAdded()) {
                    return;
                }
                // Each hit overwrites the address, so the latest device reported is the one
                // commands go to.
                address = scanResult.getDevice().getAddress();
                stateText.setText(getString(R.string.test_instructions_found, address, scanResult.getRssi()));
                setButtonsEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == powerOnButton) {
            testCommand(CMD_POWER_ON, powerOnResult);
        } else if (v == powerOffButton) {
            testCommand(CMD_POWER_OFF, powerOffResult);
        }
    }

    /**
     * 取加密指令并写入车辆
     */
    private void testCommand(int cmd, final TextView resultView) {
        resultView.setText(R.string.test_instructions_sending);
        BLETools.getInstance().getWriteCmd(getActivity(), udid, cmd, ++snum, new Callback() {
            @Override
            public void getWriteCmd(String command) {
                if (!isAdded()) {
                    return;
                }
                // Short-circuits to false when there is no command, when the service is not bound,
                // or when sendCommand reports failure.
                boolean sent = command != null && bleService != null && bleService.sendCommand(address, command);
                resultView.setText(sent ? R.string.test_instructions_sent : R.string.test_instructions_failure);
            }
        });
    }

    private void setButtonsEnabled(boolean enabled) {
        powerOnButton.setEnabled(enabled);
        powerOffButton.setEnabled(enabled);
    }

    /** 只关心部分回调的BLETools.DeviceCallback */
    private static class Callback implements BLETools.DeviceCallback {
        /**
         * All four methods are empty, so each anonymous subclass overrides only the callbacks its
         * step needs.
         */
        @Override
        public void onScanResult(ScanResult scanResult) {
        }

        @Override
        public void onGetManufacturers(String manufacturer, String udid) {
        }

        @Override
        public void getWriteCmd(String cmd) {
        }

        @Override
        public void getTestData(String data) {
        }
    }
}
