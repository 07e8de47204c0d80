/*
 * First lose-mode screen for the device named by the "udid" extra. It shows the device's name from
 * the user cache and, on "next", opens LoseModelOneActivity with the same udid.
 */
package com.fentarex.niu.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;

/**
 * 丢失模式第一步：说明丢失模式会锁定丢失的手机并在锁屏上显示留言和联系电话；"下一步"填写联系电话
 */
public class LoseModelActivity extends CommonActivity {
    private static final String TAG = LoseModelActivity.class.getSimpleName();

    public LoseModelActivity() {
        super(TAG, R.string.device_action_lose_mode, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lose_model_activity);
        // Final so the click listener can pass the same udid on to the next screen.
        final String udid = getIntent().getStringExtra("udid");
        DeviceConfig device = UserMemoryCache.getInstance().getDevice(udid);
        TextView nameView = (TextView) findViewById(R.id.lose_model_tvName);
        // Falls back to the raw udid when the cache holds no device for it.
        nameView.setText(device == null ? udid : device.getName());
        findViewById(R.id.lose_model_btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoseModelActivity.this, LoseModelOneActivity.class);
                intent.putExtra("udid", udid);
                startActivity(intent);
            }
        });
    }
}
