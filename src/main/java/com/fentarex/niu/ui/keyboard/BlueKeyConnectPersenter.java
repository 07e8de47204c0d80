/*
 * Sends the request that binds a typed id to a device for the current user. bindBlueKeyboard reads
 * the session and the device from UserMemoryCache and fills a map whose keys match the
 * placeholders in the URL template. It then issues a GET through RequestTemplate with a
 * DefaultHttpListener subclass. A normal response only logs, an unnormal one runs the base
 * handling and then logs, and a network error does the same. Nothing is returned to the caller or
 * to a view.
 */
package com.fentarex.niu.ui.keyboard;

import android.content.Context;

import com.android.volley.VolleyError;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.setting.PhoneShareActivity;
import com.fentarex.niu.util.Logger;

import java.util.HashMap;

public class BlueKeyConnectPersenter {
    /**
     * Uses the activity's simple name, so these log lines share BlueKeyConnectActivity's tag.
     */
    private final static String TAG = BlueKeyConnectActivity.class.getSimpleName();
    /**
     * The context is handed to DefaultHttpListener for each request.
     */
    private Context context;

    public BlueKeyConnectPersenter(Context context) {
        this.context = context;
    }
    /*
    添加蓝钥匙
     */
    public void bindBlueKeyboard(String id,String udid) {
        // Needs a logged-in user and a cached device for udid. If either lookup returns null, a
        // NullPointerException is thrown in the lines below before any request is sent.
        UserSession userSession = UserMemoryCache.getInstance().getUser();
        DeviceConfig deviceConfig = UserMemoryCache.getInstance().getDevice(udid);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userSession.getUid());
        params.put("token", userSession.getToken());
        // The sent udid comes from the cached device config, not directly from the argument.
        params.put("udid", deviceConfig.getUdid());
        params.put("id", id);

        RequestTemplate requestTemplate = new RequestTemplate(PhoneShareActivity.class.getName());
        // Every placeholder in this URL, {udid}, {uid}, {token} and {id}, has a key of the same
        // name in params.
        requestTemplate.getForObject("https://api.server.example/device/t100Bind?udid={udid}&uid={uid}&token={token}&id={id}",
                BaseResponse.class, new DefaultHttpListener(context) {
                    @Override
                    public boolean onPreRequest() {
                        // The base pre-check decides whether the request goes ahead. Its result is
                        // returned unchanged; a false result is also logged.
                        boolean isPreSuccess = super.onPreRequest();
                        if (!isPreSuccess) {
                            Logger.debug(BlueKeyConnectPersenter.TAG,"网络请求 失败");
                        }
                        return isPreSuccess;
                    }

                    @Override
                    protected void onResponseNormal(Object responseObject) {
                        // The cast matches the BaseResponse class passed to getForObject.
                        handleSuccess((BaseResponse)responseObject);
                    }

                    @Override
                    protected void onResponseUnnormal(Object responseObject) {
                        handleFailure((BaseResponse)responseObject);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Keeps the base listener's error handling and then logs.
                        super.onErrorResponse(error);
                        Logger.debug(BlueKeyConnectPersenter.TAG,"网络请求 错误");
                    }

                    protected void handleSuccess(BaseResponse baseResponse) {
                        Logger.debug(BlueKeyConnectPersenter.TAG,"网络请求 成功");
                    }

                    protected void handleFailure(BaseResponse baseResponse) {
                        // Overriding onResponseUnnormal replaces the base behaviour, so this call
                        // puts the base handling for unnormal responses back before logging.
                        super.onResponseUnnormal(baseResponse);
                        Logger.debug(BlueKeyConnectPersenter.TAG,"网络请求 失败");
                    }
                }, params);

    }
}
