// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushManager). registerPush registers the phone:
// the token (a random UUID made once per process) goes to the app's package as the SDK's broadcast ACTION_FEEDBACK
// with EXTRA_TOKEN, for a receiver the app declares (the app declares none yet).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String EXTRA_TOKEN = "token";

    private static String token;

    private XGPushManager() {
    }

    /**
     * This does nothing here; the SDK starts its push service.
     */
    public static void startPushService(Context context) {
    }

    public static synchronized void registerPush(Context context) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = new Intent(ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TOKEN, token);
        context.sendBroadcast(intent);
    }
}
