// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): the IWXAPI handle together with the WeChat app it talks to.
// This machine has no WeChat, so by default isWXAppInstalled() is false and sendReq() does nothing. A test (or a run)
// that wants WeChat present calls setWXAppInstalled(true); WeChat then answers each request the way the real app does,
// by starting the app's <package>.wxapi.WXEntryActivity (sign-in, share) or <package>.wxapi.WXPayEntryActivity (pay)
// with the answer in the extras, which handleIntent turns back into a BaseResp for the activity's handler.
// Sign-in: the answer carries the request's state and the code set by setAuthCode; with no code set, the user cancels.
// Pay: unpaid (the user cancels) unless setPaid(true) was called; prepayId and extData are the request's own.
// Share: sent.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXApiImpl implements IWXAPI {

    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";

    private static boolean wxAppInstalled = false;
    private static String authCode = null;
    private static boolean paid = false;

    private final Context context;

    /**
     * appId is dropped here, while the real handle keeps it and sends it along with each request.
     */
    WXApiImpl(Context context, String appId) {
        this.context = context.getApplicationContext();
    }

    /** Whether WeChat is on this phone (false unless set). */
    public static void setWXAppInstalled(boolean installed) {
        wxAppInstalled = installed;
    }

    /** The code WeChat hands back when the user agrees to sign in; null: the user cancels. */
    public static void setAuthCode(String code) {
        authCode = code;
    }

    /** Whether the user completes WeChat Pay (false unless set). */
    public static void setPaid(boolean completed) {
        paid = completed;
    }

    @Override
    public boolean registerApp(String appId) {
        // This only reports whether WeChat is set as installed; the real call registers appId with
        // WeChat.
        return wxAppInstalled;
    }

    @Override
    public boolean isWXAppInstalled() {
        return wxAppInstalled;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return wxAppInstalled;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // The request's fields are not checked here, while the real SDK runs the request's
        // checkArgs and returns false when they are invalid.
        if (!wxAppInstalled || req == null) {
            return false;
        }

        BaseResp resp;
        String entryActivity = ".wxapi.WXEntryActivity";
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.state = ((SendAuth.Req) req).state;
            if (authCode != null) {
                authResp.errCode = BaseResp.ErrCode.ERR_OK;
                authResp.code = authCode;
            } else {
                authResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            }
            resp = authResp;
        } else if (req instanceof PayReq) {
            PayReq payReq = (PayReq) req;
            PayResp payResp = new PayResp();
            payResp.prepayId = payReq.prepayId;
            payResp.extData = payReq.extData;
            payResp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            resp = payResp;
            entryActivity = ".wxapi.WXPayEntryActivity";
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
        } else {
            return false;
        }
        resp.transaction = req.transaction;

        Bundle extras = new Bundle();
        resp.toBundle(extras);
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + entryActivity));
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // WeChat comes back later, after its own screens.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey(EXTRA_COMMAND_TYPE)) {
            return false;
        }

        BaseResp resp;
        // Only answers reach the handler here, through onResp; the real handleIntent also passes
        // requests that WeChat starts to onReq.
        switch (extras.getInt(EXTRA_COMMAND_TYPE)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                resp = new SendAuth.Resp();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp();
                break;
            default:
                return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
