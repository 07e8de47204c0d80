/*
 * Settings screen for a phone bound as a device, showing its name and state. Buttons open
 * DeviceSettingRateActivity or LoseModelActivity with the udid, ask the server to sound an alarm
 * on the phone, or unbind. The cache lookup, the refresh on resume and the unbind flow come from
 * DeviceUnbindActivity.
 */
package com.fentarex.niu.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.FindMyPhoneRequest;

/**
 * 找手机设备（绑定的另一台手机）的设置：定位上报方式、响铃、丢失模式、解绑
 */
public class FindMyPhoneSettingActivity extends DeviceUnbindActivity {
    private static final String TAG = FindMyPhoneSettingActivity.class.getSimpleName();

    public FindMyPhoneSettingActivity() {
        super(TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_my_phone_setting_activity);
        // Set before the inherited onResume reads it.
        udid = getIntent().getStringExtra("udid");
        findViewById(R.id.fmp_setting_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindMyPhoneSettingActivity.this, DeviceSettingRateActivity.class);
                intent.putExtra("udid", udid);
                startActivity(intent);
            }
        });
        findViewById(R.id.fmp_setting_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
            }
        });
        findViewById(R.id.fmp_setting_loseMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindMyPhoneSettingActivity.this, LoseModelActivity.class);
                intent.putExtra("udid", udid);
                startActivity(intent);
            }
        });
        findViewById(R.id.fmp_setting_btnUnbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUnbind();
            }
        });
    }

    /**
     * Shows only the name and state, refreshed on every resume.
     */
    @Override
    protected void showDevice(DeviceConfig device) {
        ((TextView) findViewById(R.id.fmp_setting_tvName)).setText(device.getName());
        ((TextView) findViewById(R.id.fmp_setting_tvState)).setText(DeviceHelper.getStateText(device));
    }

    private void playSound() {
        // The request is tagged with this class, and both outcomes end in a short toast.
        new FindMyPhoneRequest(this, FindMyPhoneSettingActivity.class).playAlarmSound(udid, new DataRequestListener<BaseResponse>() {
            @Override
            public void onSuccessResponse(BaseResponse response, int requestType) {
                showToast(getString(R.string.device_sent_sound_success), Toast.LENGTH_SHORT);
            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int requestType) {
                showToast(getString(R.string.device_sent_sound_fail), Toast.LENGTH_SHORT);
                // Returns true after showing its own failure toast.
                return true;
            }
        });
    }
}
