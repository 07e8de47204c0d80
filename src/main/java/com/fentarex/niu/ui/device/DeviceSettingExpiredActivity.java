package com.fentarex.niu.ui.device;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.BindObject;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.DeviceDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;

/**
 * 服务到期、停机或未激活设备的设置：只显示设备名称、状态和服务期限，可续费或解绑
 */
public class DeviceSettingExpiredActivity extends CommonActivity {
    private static final String TAG = DeviceSettingExpiredActivity.class.getSimpleName();
    private String udid;

    public DeviceSettingExpiredActivity() {
        super(TAG, R.string.device_setting_header_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_setting_expired_activity);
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

    @Override
    protected void onResume() {
        super.onResume();
        DeviceConfig device = UserMemoryCache.getInstance().getDevice(udid);
        if (device == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.expired_tvName)).setText(device.getName());
        ((TextView) findViewById(R.id.expired_tvState)).setText(DeviceHelper.getStateText(device));
        ((TextView) findViewById(R.id.expired_tvExpire)).setText(DeviceHelper.formatServiceTimeText(this, device.getExpire()));
        DeviceHelper.displayPhoto(device, (ImageView) findViewById(R.id.expired_ivPhoto));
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
        new DeviceDataRequest(this, DeviceSettingExpiredActivity.class).unbind(udid, new DataRequestListener<BindObject>() {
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
