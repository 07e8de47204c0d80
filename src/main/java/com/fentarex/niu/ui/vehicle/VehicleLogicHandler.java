/*
 * Handles invite codes that other users share through the clipboard. readInviteCodeAndBind() reads
 * the first clipboard item, extracts a code with DeviceHelper, clears the clipboard and sends a
 * bind request. A successful bind shows the server's message and triggers a device sync. The
 * binding flag stops overlapping requests, and destroy() drops the activity so that late callbacks
 * skip their work.
 */
package com.fentarex.niu.ui.vehicle;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.entity.BindObject;
import com.fentarex.niu.entity.DeviceSyncResult;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.DeviceDataRequest;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.util.HashMap;

/**
 * 主页的附加逻辑：读取剪贴板里别人分享的邀请码，绑定对应的车辆，成功后同步设备列表。
 */
public class VehicleLogicHandler {

    private static final String TAG = VehicleLogicHandler.class.getSimpleName();

    private Activity activity;
    /**
     * True from the moment a bind request is sent until its onFinish callback runs; while it is
     * set, new clipboard reads are skipped.
     */
    private boolean binding;

    public VehicleLogicHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * 剪贴板里有邀请短信时取出邀请码并绑定；取出后清空剪贴板，同一条邀请只处理一次
     */
    public void readInviteCodeAndBind() {
        // Returns early after destroy() (activity is null) or while an earlier bind request is
        // still running.
        if (activity == null || binding) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clipboard item is read; an empty clip or an item without text leads to a
        // null or blank code, and the method stops.
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return;
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        String code = DeviceHelper.extractInviteCodeFromMessage(text == null ? null : text.toString());
        if (StringUtils.isBlank(code)) {
            return;
        }
        // The clipboard is cleared before the request is sent, so a later call does not find the
        // same invitation and bind it again, even if this request fails.
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        bindInviteCode(code);
    }

    private void bindInviteCode(String code) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", cache.getUid());
        params.put("code", code);
        params.put("token", cache.getToken());
        // The flag is set just before the request is sent and cleared in onFinish, which stops a
        // second read from starting a parallel bind.
        binding = true;
        new RequestTemplate(TAG).getForObject(HttpConstants.URL_DEVICE_INVITE_BIND, BindObject.class,
                new DefaultHttpListener<BindObject>(activity, false) {
                    @Override
                    protected void onResponseNormal(BindObject response) {
                        Logger.debug(TAG, "邀请码绑定成功：" + response.getUdid());
                        // Each later step checks the activity first, because destroy() may have
                        // cleared it while the request was in flight.
                        if (activity != null && !StringUtils.isBlank(response.getMessage())) {
                            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // After a successful bind the device list is synced so the newly bound car
                        // can appear.
                        syncDevices();
                    }

                    @Override
                    public void onFinish(BindObject response, boolean ok) {
                        binding = false;
                    }
                }, params);
    }

    private void syncDevices() {
        if (activity == null) {
            return;
        }
        // The sync result is not handled here; the request is only started.
        new DeviceDataRequest(activity, VehicleLogicHandler.class).syncDevices(new DataRequestListener<DeviceSyncResult>() {
            @Override
            public void onSuccessResponse(DeviceSyncResult result, int code) {
            }

            @Override
            public boolean onErrorResponse(DataRequestException e, int code) {
                return false;
            }
        });
    }

    public void destroy() {
        // Dropping the activity makes the pending callbacks and later reads do nothing.
        activity = null;
    }
}
