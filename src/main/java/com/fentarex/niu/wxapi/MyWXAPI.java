/*
 * Keeps one process-wide IWXAPI handle, created and registered with the configured app id by init.
 * The entry activities use it through getWXAPI to dispatch incoming intents, and sendAuthReq uses
 * it to start a login. init must run first: until then the handle is null, and getWXAPI only logs
 * a warning before returning it.
 */
package com.fentarex.niu.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fentarex.niu.AppConfig;
import com.fentarex.niu.util.Logger;

public class MyWXAPI {
    /**
     * Sent as the state of every auth request; WXEntryActivity drops any auth response whose state
     * differs from this value.
     */
    public static final String REQ_STATE = "care_2014";

    private static final String tag = MyWXAPI.class.getSimpleName();

    private static IWXAPI api = null;

    private MyWXAPI() {

    }

    public static void init(Context context) {
        Logger.debug(tag, "init,create and register");
        api = WXAPIFactory.createWXAPI(context, AppConfig.getInstance().getWeixinAppid(), false);
        boolean bRet = api.registerApp(AppConfig.getInstance().getWeixinAppid());
        Logger.debug(tag, "registerApp is " + bRet);
    }

    public static boolean isInitialized() {
        return api != null;
    }

    public static IWXAPI getWXAPI() {
        if (api == null)
            Logger.warn(tag, "WXAPI is null");
        return api;
    }

    public static void sendAuthReq() {
        Logger.debug(tag, "sendAuthReq");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = REQ_STATE;

        // Goes through getWXAPI, so calling this before init reaches sendReq on a null handle.
        getWXAPI().sendReq(req);
    }
}
