package com.fentarex.niu.ui.device;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.BindObject;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.DeviceDataRequest;
import com.fentarex.niu.support.data.FindMyPhoneRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;

/**
 * 找手机设备（绑定的另一台手机）的设置：定位上报方式、响铃、丢失模式、解绑
 */
public class FindMyPhoneSettingActivity extends CommonActivity {
    private static final String TAG = FindMyPhoneSettingActivity.class.getSimpleName();
    private String udid;

    public FindMyPhoneSettingActivity() {
        super(TAG, R.string.device_setting_header_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_my_phone_setting_activity);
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

    @Override
    protected void onResume() {
        super.onResume();
        DeviceConfig device = UserMemoryCache.getInstance().getDevice(udid);
        if (device == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.fmp_setting_tvName)).setText(device.getName());
        ((TextView) findViewById(R.id.fmp_setting_tvState)).setText(DeviceHelper.getStateText(device));
    }

    private void playSound() {
        new FindMyPhoneRequest(this, FindMyPhoneSettingActivity.class).playAlarmSound(udid, new DataRequestListener<BaseResponse>() {
            @Override
            public void onSuccessResponse(BaseResponse response, int requestType) {
                showToast(getString(R.string.device_sent_sound_success), Toast.LENGTH_SHORT);
            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int requestType) {
                showToast(getString(R.string.device_sent_sound_fail), Toast.LENGTH_SHORT);
                return true;
            }
        });
    }

    private void confirmUnbind() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.device_bind_unbind_message));
        dialog.setConfirmButton(getString(R.string.device_bind_unbind_positive), new CommonDialog.OnClickListener() {
            @Override
            public void onClick(View v, DialogInterface dialog) {
                dialog.dismiss();
                unbind();
            }
        });
        dialog.show();
    }

    private void unbind() {
        new DeviceDataRequest(this, FindMyPhoneSettingActivity.class).unbind(udid, new DataRequestListener<BindObject>() {
            @Override
            public void onSuccessResponse(BindObject response, int requestId) {
                if (!TextUtils.isEmpty(response.getUdid())) {
                    UserMemoryCache.getInstance().addDeleteDevice(response.getUdid());
                    UserMemoryCache.getInstance().removeDevice(response.getUdid());
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                showToast(getString(R.string.device_unbind_success), Toast.LENGTH_LONG);
            }

            @Override
            public boolean onErrorResponse(DataRequestException ex, int requestId) {
                return false;
            }
        });
    }
}
