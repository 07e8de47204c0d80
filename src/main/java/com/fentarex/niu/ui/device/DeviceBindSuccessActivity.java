/*
 * Shown after a successful bind, driven by the "udid", "active" and "prompt" extras. The name and
 * photo come from the device cached under that udid, the tip text is chosen by priority, and the
 * activate button appears only when active is 0. Done just closes the screen.
 */
package com.fentarex.niu.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.AppConfig;
import com.fentarex.niu.ChannelHelper;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceBizHelper;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.DeviceActivateHelper;
import com.fentarex.niu.util.StringUtils;

/**
 * 绑定成功：设备照片、名称和提示（服务器给的prompt，或品牌渠道的提示）；
 * 设备未激活(active为0)时可去激活
 */
public class DeviceBindSuccessActivity extends CommonActivity {
    private static final String TAG = DeviceBindSuccessActivity.class.getSimpleName();

    public DeviceBindSuccessActivity() {
        super(TAG, R.string.device_bind_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_bind_success_activity);
        final String udid = getIntent().getStringExtra("udid");
        // Defaults to 1, so the activate button stays hidden unless the bind reply explicitly sent
        // 0.
        int active = getIntent().getIntExtra("active", 1);
        String prompt = getIntent().getStringExtra("prompt");

        // The binding screen stored the device before opening this one, but it may still be
        // missing here if the reply carried no device.
        DeviceConfig device = UserMemoryCache.getInstance().getDevice(udid);
        TextView nameView = (TextView) findViewById(R.id.bind_success_tvName);
        // Falls back to the udid when the device is not cached or its name is blank. The photo is
        // set only for a cached device.
        nameView.setText(device == null || StringUtils.isBlank(device.getName()) ? udid : device.getName());
        if (device != null) {
            MyUIL.displayPhoto(DeviceBizHelper.getPhotoUrlWithDefaultAndLocal(device, false),
                    (ImageView) findViewById(R.id.bind_success_ivPhoto));
        }

        TextView tipView = (TextView) findViewById(R.id.bind_success_tvTip);
        // Priority order: the server's prompt, then the brand channel's text, then the generic
        // success string.
        if (!StringUtils.isBlank(prompt)) {
            tipView.setText(prompt);
        } else if (ChannelHelper.isChannel()) {
            tipView.setText(ChannelHelper.getBindSuccessCompanyResource(AppConfig.getInstance().getBrandChannel()));
        } else {
            tipView.setText(R.string.device_bind_success_tip);
        }

        Button activateButton = (Button) findViewById(R.id.bind_success_btnActivate);
        if (active == 0) {
            activateButton.setVisibility(View.VISIBLE);
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceActivateHelper.showActivateTip(udid, DeviceBindSuccessActivity.this);
                }
            });
        } else {
            activateButton.setVisibility(View.GONE);
        }
        findViewById(R.id.bind_success_btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
