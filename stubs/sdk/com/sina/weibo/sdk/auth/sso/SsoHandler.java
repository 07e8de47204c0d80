// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), under the one-letter name of the build the app was written
// against: a(WeiboAuthListener) starts the sign-in. There is no Weibo on this machine: the user cancels, told to the
// listener on the main thread. Since no answer comes back as an activity result, authorizeCallBack has nothing to deliver.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /**
     * The SDK falls back to a web sign-in dialog when the Weibo app is missing; this stub never
     * shows one.
     */
    public void a(final WeiboAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
