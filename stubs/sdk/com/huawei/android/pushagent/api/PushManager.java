// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent.api.PushManager) and the push service behind
// it. requestToken hands the phone's token (a random UUID made once per process) to the app's receiver by broadcast
// (PushReceiver.ACTION_TOKEN). A test or a run plays the push server with deliverPushMsg (a pass-through message),
// dropped while the app has switched pass-through messages off with enableReceiveNormalMsg.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

    private static final String BELONG_ID = "1";

    private static String token;
    private static boolean receiveNormalMsg = true;
    private static boolean receiveNotifyMsg = true;

    private PushManager() {
    }

    public static synchronized void requestToken(Context context) {
        if (token == null) {
            // The token is made up here and lasts only as long as the process; the real SDK gets
            // it from the push service.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        Bundle extras = new Bundle();
        extras.putByteArray("device_token", token.getBytes(StandardCharsets.UTF_8));
        extras.putString("belongId", BELONG_ID);
        send(context, PushReceiver.ACTION_TOKEN, extras);
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        receiveNormalMsg = enable;
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        // This flag is only stored here, because no notification messages are ever delivered.
        receiveNotifyMsg = enable;
    }

    /** The push server sends a pass-through message (the app's JSON, UTF-8) to this phone. */
    public static void deliverPushMsg(Context context, byte[] msg, Bundle extras) {
        if (!receiveNormalMsg) {
            return;
        }
        Bundle all = extras == null ? new Bundle() : new Bundle(extras);
        all.putByteArray("msg_data", msg);
        send(context, PushReceiver.ACTION_MESSAGE, all);
    }

    private static void send(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }
}
