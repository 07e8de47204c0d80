// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.MiPushClient). registerPush registers the phone: the
// regId (a random UUID made once per process) goes to the app's package as the SDK's broadcast ACTION_RECEIVE_MESSAGE
// with EXTRA_REG_ID, for a receiver the app declares (the app declares none yet). pausePush/resumePush keep the
// paused state.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MiPushClient {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_REG_ID = "reg_id";

    private static String regId;
    private static boolean paused = false;

    private MiPushClient() {
    }

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REG_ID, regId);
        context.sendBroadcast(intent);
    }

    public static void pausePush(Context context, String category) {
        // The flag is only recorded; the real client stops and restarts push delivery.
        paused = true;
    }

    public static void resumePush(Context context, String category) {
        paused = false;
    }
}
