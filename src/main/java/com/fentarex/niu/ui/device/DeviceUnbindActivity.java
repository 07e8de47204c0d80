/*
 * Shared base for the device settings screens. Subclasses set their layout and udid in onCreate.
 * On each resume the device is looked up in UserMemoryCache, and the screen finishes if the device
 * is gone or otherwise calls showDevice. confirmUnbind shows a dialog whose confirm button
 * dismisses it and then sends the unbind request.
 */
package com.fentarex.niu.ui.device;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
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
 * 设备设置页的共同部分：标题、按 udid 显示缓存中的设备（设备已不在时关闭），以及确认后解绑
 */
public abstract class DeviceUnbindActivity extends CommonActivity {
    /**
     * Subclasses must assign this in onCreate, before onResume reads it.
     */
    protected String udid;

    public DeviceUnbindActivity(String tag) {
        super(tag, R.string.device_setting_header_title, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a device removed elsewhere closes this screen when the user
        // returns.
        DeviceConfig device = UserMemoryCache.getInstance().getDevice(udid);
        if (device == null) {
            finish();
            return;
        }
        showDevice(device);
    }

    /**
     * 显示缓存中的设备
     */
    protected abstract void showDevice(DeviceConfig device);

    protected void confirmUnbind() {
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
        // getClass() passes the concrete subclass, not this base class.
        new DeviceDataRequest(this, getClass()).unbind(udid, new DataRequestListener<BindObject>() {
            @Override
            public void onSuccessResponse(BindObject response, int requestId) {
                // The cache is updated and the screen closes with RESULT_OK only when the reply
                // carries a udid. The success toast is shown in both cases.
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
                // Returns false and shows nothing itself for a failed unbind.
                return false;
            }
        });
    }
}
