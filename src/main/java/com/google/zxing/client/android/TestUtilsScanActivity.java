package com.google.zxing.client.android;

import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.entity.TestUtilsInquireResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The test tool's scanner: the device code read is looked up (demo/device) and, when found, put
 * into {@link TestUtilsInquireResponse}'s list for the test tool, which gets result code 7.
 * Typing the code is done on the test tool itself, so "input" just goes back.
 */
public class TestUtilsScanActivity extends ScanActivity {
    public static final int RESULT_DEVICE_FOUND = 7;

    @Override
    protected int getTitleResId() {
        return R.string.device_bind_scan_qrcode;
    }

    @Override
    protected void onScanResult(String text) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("udid", DeviceHelper.decodeUdid(text));
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        new RequestTemplate(getClass().getName()).getForObject(
                "https://api.appvendor.example/demo/device?udid={udid}&uid={uid}&token={token}",
                TestUtilsInquireResponse.class, new DefaultHttpListener<TestUtilsInquireResponse>(this) {
                    @Override
                    protected void onResponseNormal(TestUtilsInquireResponse response) {
                        if (response.getIs_online() == 0) {
                            Toast.makeText(TestUtilsScanActivity.this, "设备离线", Toast.LENGTH_SHORT).show();
                        }
                        TestUtilsInquireResponse.clearList();
                        TestUtilsInquireResponse.getListInstance().add(response);
                        setResult(RESULT_DEVICE_FOUND);
                        finish();
                    }
                }, params);
    }

    @Override
    protected void onInputClick() {
        finish();
    }
}
