// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), under the one-letter name of the build the app was written
// against: a(WeiboAuthListener) starts the sign-in. There is no Weibo on this machine; the stand-in Weibo answers the
// listener on the main thread with the account a test (or a run) set by setAuthAnswer (Bundle keys uid, access_token,
// expires_in, as the real answer); with none set the user cancels. Since the answer does not come back as an activity
// result, authorizeCallBack has nothing to deliver.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private static String answerUid;
    private static String answerAccessToken;
    private static String answerExpiresIn;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** The Weibo account the user signs in with (expiresIn in seconds); a null uid: the user cancels. */
    public static void setAuthAnswer(String uid, String accessToken, String expiresIn) {
        answerUid = uid;
        answerAccessToken = accessToken;
        answerExpiresIn = expiresIn;
    }

    public void a(final WeiboAuthListener listener) {
        final String uid = answerUid;
        final String accessToken = answerAccessToken;
        final String expiresIn = answerExpiresIn;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", accessToken);
                values.putString("expires_in", expiresIn);
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
