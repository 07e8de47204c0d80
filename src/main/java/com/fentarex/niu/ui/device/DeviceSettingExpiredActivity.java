/*
 * Settings screen that shows a device's name, state text, service expiry and photo, and offers
 * recharge or unbind. The inherited onResume looks the device up in the cache and calls
 * showDevice, and unbinding goes through the inherited confirmUnbind.
 */
package com.fentarex.niu.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;

/**
 * 服务到期、停机或未激活设备的设置：只显示设备名称、状态和服务期限，可续费或解绑
 */
public class DeviceSettingExpiredActivity extends DeviceUnbindActivity {
    private static final String TAG = DeviceSettingExpiredActivity.class.getSimpleName();

    public DeviceSettingExpiredActivity() {
        super(TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_setting_expired_activity);
        // Must be assigned here, because the inherited onResume reads udid right after onCreate.
        udid = getIntent().getStringExtra("udid");
        findViewById(R.id.expired_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceSettingExpiredActivity.this, RechargeActivity.class);
                intent.putExtra("udid", udid);
                startActivity(intent);
            }
        });
        findViewById(R.id.expired_btnUnbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUnbind();
            }
        });
    }

    /**
     * Called on every resume, so the values refresh after returning from RechargeActivity.
     */
    @Override
    protected void showDevice(DeviceConfig device) {
        ((TextView) findViewById(R.id.expired_tvName)).setText(device.getName());
        ((TextView) findViewById(R.id.expired_tvState)).setText(DeviceHelper.getStateText(device));
        ((TextView) findViewById(R.id.expired_tvExpire)).setText(DeviceHelper.formatServiceTimeText(this, device.getExpire()));
        DeviceHelper.displayPhoto(device, (ImageView) findViewById(R.id.expired_ivPhoto));
    }
}
