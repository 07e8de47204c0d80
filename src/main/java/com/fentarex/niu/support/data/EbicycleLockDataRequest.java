/*
 * Sends a lock or unlock command for one device and reports the outcome through an optional
 * DataRequestListener, always with request code 1. Before that request it broadcasts
 * EBICYCLE_LOCKING with the udid and lock value. upateLock reads the device config and pushes its
 * lock state into DeviceManager. xiYouAndBatteryLock sends a cloud command signed with an MD5 of
 * channel, command, timestamp, device and salt. Every request uses the class-name tag, so stop()
 * cancels all of them.
 */
package com.fentarex.niu.support.data;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.EbicycleIntelligentObject;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.MD5Util;

import java.util.HashMap;

/**
 * 电动车锁车/开锁数据请求
 */
public class EbicycleLockDataRequest {
    /**
     * Shared by the instance template and by the templates created in upateLock and
     * xiYouAndBatteryLock, so all of these requests are cancelled together by tag.
     */
    private static final String requestTag = EbicycleLockDataRequest.class.getName();
    private static final String logTag = EbicycleLockDataRequest.class.getSimpleName();

    private RequestTemplate requestTemplate = null;

    public EbicycleLockDataRequest() {
        requestTemplate = new RequestTemplate(requestTag);
    }

    /**
     * 启动请求执行
     *
     * @param udid 设备标识
     * @param lock 锁车/开锁指令，10为锁车
     * @return 是否可以启动
     */
    public boolean start(final String udid, final int lock) {
        // Without a listener, the command's result is only logged.
        return start(udid, lock, null);
    }

    /**
     * 启动请求执行
     *
     * @param udid 设备标识
     * @param lock 锁车/开锁指令，10为锁车
     * @return 是否可以启动
     */
    public boolean start(final String udid, final int lock, final DataRequestListener<String> listener) {


        boolean success = false;
        // When offline nothing is broadcast, the listener is never called, and start returns
        // false.
        if (!Networks.getInstance().isNetConnected()) {
            Logger.debug(logTag, "无法连接网络，不能执行操作, udid = " + udid);
        } else {
            // Sent before the request, so receivers see the locking state even when the command
            // later fails.
            Intent intent = new Intent("com.fentarex.niu.intent.action.EBICYCLE_LOCKING");
            intent.putExtra("udid", udid);
            intent.putExtra("lock", lock);

            BroadcastManager.getInstance().sendBroadcast(intent);

            UserMemoryCache cache = UserMemoryCache.getInstance();
            HashMap<String, String> params = new HashMap<>();
            params.put("udid", udid);
            params.put("uid", cache.getUid());
            params.put("token", cache.getToken());
            // lock is sent as a decimal string; only 10 selects the lock wording in the failure
            // messages, and every other value is treated as unlock.
            params.put("lock", String.valueOf(lock));
            DefaultHttpListener<BaseResponse> response = new DefaultHttpListener<BaseResponse>() {
                @Override
                protected void onResponseNormal(BaseResponse response) {
                    handleSuccess(response);
                }

                @Override
                protected void onResponseUnnormal(BaseResponse response) {
                    handleFailure(response);
                }

                @Override
                public boolean onPreRequest() {
                    // If super refuses, the listener gets the network-error string, and returning
                    // false keeps the request from being sent.
                    boolean can = super.onPreRequest();
                    if (!can) {
                        if (listener != null) {
                            listener.onErrorResponse(new DataRequestException(AppContext.getInstance().getString(R.string.care_network_error)), 1);
                        }

                    }
                    return can;
                }

                /**
                 * 处理请求失败
                 */
                protected void handleFailure(BaseResponse response) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "设备[" + udid + "]发送锁车/开锁指令不成功");
                    }

                    EbicycleIntelligentObject ebData = new EbicycleIntelligentObject();
                    ebData.setCode(response.getCode());
                    ebData.setMsg(response.getMsg());

                    if (listener != null) {
                        // Example: lock == 10 yields eb_lock_request_failed; any other value
                        // yields eb_unlock_request_failed.
                        String errorMsg = AppContext.getInstance().getString(lock == 10 ? R.string.eb_lock_request_failed : R.string.eb_unlock_request_failed);
                        listener.onErrorResponse(new DataRequestException(errorMsg), 1);
                    }
                }

                /**
                 * 处理请求成功
                 */
                protected void handleSuccess(BaseResponse response) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "设备[" + udid + "]发送锁车/开锁[" + lock + "]指令发送成功，等待获取结果");
                    }

                    // Success carries null data; it only reports that the command was accepted.
                    if (listener != null)
                        listener.onSuccessResponse(null, 1);
                }

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, "设备[" + udid + "]发送锁车/开锁指令发生错误");
                    }
                    if (listener != null) {
                        String errorMsg = AppContext.getInstance().getString(lock == 10 ? R.string.eb_lock_request_failed : R.string.eb_unlock_request_failed);
                        listener.onErrorResponse(new DataRequestException(errorMsg), 1);
                    }

                }
            };

            String url = "https://api.service.example/ev/lock?token={token}&udid={udid}&uid={uid}&lock={lock}";

            // The variable named response is the listener for this request.
            requestTemplate.getForObject(url, BaseResponse.class, response, params);
            // True means the request was queued, not that the lock state changed.
            success = true;
        }

        return success;
    }

    /**
     * 停止请求
     */
    public synchronized void stop() {
        // This class has no timer, so stopping only cancels the requests carrying the tag.
        Logger.verbose(logTag, "stop");
        MyVolley.cancelAllRequest(requestTag);
    }

    /**
     * 从设备信息中获取锁车状态并更新
     *
     * @param udid 设备标识
     */
    public void upateLock(final String udid) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        params.put("udid", udid);

        String url = "https://api.service.example/ebike/device?udid={udid}&uid={uid}&token={token}";
        // A separate template with the same tag, so stop() still cancels this lookup.
        RequestTemplate template = new RequestTemplate(requestTag);
        template.getForObject(url, DeviceConfig.class, new DefaultHttpListener<DeviceConfig>() {
            @Override
            public void onFinish(DeviceConfig config, boolean success) {
                // A failure, a null config or a missing ebike leaves the stored lock state
                // unchanged, with no callback.
                if (!success || config == null || config.getEbike() == null) {
                    return;
                }
                // A new DeviceManager is created for each update.
                new DeviceManager().updateLock(udid, config.getEbike().getLock());
            }
        }, params);
    }


    public void xiYouAndBatteryLock(String udid, String ctl, String channel, String slat, final DataRequestListener<String> listener) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        HashMap params = new HashMap();
        // The timestamp is in seconds, and the same value goes into both the signature and the
        // timestamp parameter so the two agree.
        long time = System.currentTimeMillis() / 1000;
        StringBuffer argeStr = new StringBuffer();
        // 签名: 渠道 + 指令 + 时间戳 + 设备标识 + 盐
        argeStr.append("YOUR_CHANNEL_ID")
                .append(ctl)
                .append(time)
                .append(udid)
                .append(slat);
        // The input order must match the order used for checking: for example, ctl "A", time 100,
        // udid "U" and salt "S" give the channel id followed by "A100US".
        String sign = MD5Util.getMD5String(argeStr.toString());
        params.put("timestamp", "" + time);
        params.put("sign", "" + sign);
        params.put("ctl", ctl);
        params.put("udid", udid);
        // The channel sent here must be the same value that was placed first in the signed string.
        params.put("channel", "YOUR_CHANNEL_ID");
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());

        RequestTemplate requestTemplate = new RequestTemplate(requestTag);
        requestTemplate.getForObject("https://api.service.example/cloud/command?timestamp={timestamp}&sign={sign}&ctl={ctl}&udid={udid}&channel={channel}&uid={uid}&token={token}", BaseResponse.class, new DefaultHttpListener<BaseResponse>() {

            @Override
            protected void onResponseNormal(BaseResponse response) {
                handleResult(response);
            }

            @Override
            protected void onResponseUnnormal(BaseResponse response) {
                handleError(response);
            }

            protected void handleResult(BaseResponse response) {
                // A normal response still counts as success only when its code equals
                // HttpCodes.OK.
                if (response.getCode() == HttpCodes.OK) {
                    listener.onSuccessResponse(null, 1);
                } else {
                    // Every failure path here passes null instead of a DataRequestException.
                    listener.onErrorResponse(null, 1);
                }

            }

            protected void handleError(BaseResponse response) {
                listener.onErrorResponse(null, 1);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(null, 1);
            }
        }, params);


    }


}
