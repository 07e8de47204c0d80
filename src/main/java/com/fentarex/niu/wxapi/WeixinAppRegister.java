/*
 * Broadcast receiver that registers the configured app id with Weixin each time its broadcast
 * arrives, using a fresh handle created without an app id instead of the shared one in MyWXAPI.
 */
package com.fentarex.niu.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fentarex.niu.AppConfig;

// register application with weixin
public class WeixinAppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);

        api.registerApp(AppConfig.getInstance().getWeixinAppid());
    }
}
