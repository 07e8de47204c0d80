/*
 * Turns a scanned code into a device udid with DeviceHelper.decodeUdid and passes it as the "udid"
 * extra to DeviceBindInputActivity; a blank udid shows a failure toast and keeps the scanner open.
 * The input link opens the same activity with no extra.
 */
package com.google.zxing.client.android;

import android.content.Intent;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.device.DeviceBindInputActivity;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import android.widget.Toast;

/**
 * Scan a device's QR code to bind it (from the device list and "add vehicle"). The code read is
 * bound by {@link DeviceBindInputActivity}, which is also where the code can be typed.
 */
public class CaptureActivity extends ScanActivity {

    @Override
    protected int getTitleResId() {
        return R.string.device_bind_title;
    }

    @Override
    protected void onScanResult(String text) {
        String udid = DeviceHelper.decodeUdid(text);
        if (StringUtils.isBlank(udid)) {
            ToastCompat.makeText(this, getString(R.string.device_scan_failure), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, DeviceBindInputActivity.class);
        intent.putExtra("udid", udid);
        // The scanner is not finished, so backing out of the bind screen returns to it.
        startActivity(intent);
    }

    @Override
    protected void onInputClick() {
        startActivity(new Intent(this, DeviceBindInputActivity.class));
    }
}
