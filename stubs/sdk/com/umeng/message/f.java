// Stand-in for the Umeng push SDK (com.umeng.message), under the names the app's code uses for the push agent:
// f.a(Context) gives the agent, a(b_2) registers (the device token, a random UUID made once per process, comes back
// through the callback on the main thread), a(j) sets the message handler, b(k) the notification tap handler.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class f {

    private static f instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String deviceToken;
    private j messageHandler = new j();
    private k notificationClickHandler = new k();

    private f(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized f a(Context context) {
        if (instance == null) {
            instance = new f(context);
        }
        return instance;
    }

    public synchronized void a(final b_2 callback) {
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        final String token = deviceToken;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    /**
     * This handler is only stored and no push ever reaches it here; the real agent calls it for
     * each message that arrives.
     */
    public void a(j messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void b(k notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }
}
