// Stand-in for the QQ Connect SDK (com.tencent.tauth): QQ sign-in and share. There is no QQ on this machine; the
// stand-in QQ answers through the app's IUiListener on the main thread. Sign-in answers with the account a test (or
// a run) set by setLoginAnswer, as the real SDK's JSON (ret, openid, access_token, expires_in); with none set the user
// cancels. Share answers done ({"ret":0}). handleResultData delivers an answer carried back in an activity result
// (extra EXTRA_RESPONSE, a JSON object string), as QQ's own screen would return it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final String EXTRA_RESPONSE = "key_response";

    private static String answerOpenId;
    private static String answerAccessToken;
    private static String answerExpiresIn;

    private final QQToken qqToken;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        qqToken = new QQToken();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The QQ account the user signs in with (expiresIn in seconds); a null openId: the user cancels. */
    public static void setLoginAnswer(String openId, String accessToken, String expiresIn) {
        answerOpenId = openId;
        answerAccessToken = accessToken;
        answerExpiresIn = expiresIn;
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    /**
     * activity and scope are unused and no QQ screen opens, whereas the real SDK shows QQ's
     * authorization screen.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = answerOpenId;
        final String accessToken = answerAccessToken;
        final String expiresIn = answerExpiresIn;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (openId == null) {
                    listener.onCancel();
                    return;
                }
                try {
                    JSONObject response = new JSONObject();
                    response.put("ret", 0);
                    response.put("openid", openId);
                    response.put("access_token", accessToken);
                    response.put("expires_in", expiresIn);
                    listener.onComplete(response);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // params are never read, so every share succeeds; the real SDK checks them and
                    // can report onError.
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || data.getStringExtra(EXTRA_RESPONSE) == null) {
            return false;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra(EXTRA_RESPONSE)));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), data.getStringExtra(EXTRA_RESPONSE)));
        }
        return true;
    }
}
