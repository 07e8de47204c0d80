// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent): the receiver the app declares in its manifest.
// The stand-in push service (api.PushManager) broadcasts to the app's package with these actions:
//   ACTION_TOKEN   extras "device_token" (byte[], UTF-8) and "belongId"         -> onToken
//   ACTION_MESSAGE extras "msg_data" (byte[], a pass-through message) and more  -> onPushMsg
//   ACTION_EVENT   extra "event_type" (an Event name) and the event's extras     -> onEvent
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_EVENT = "com.huawei.intent.action.PUSH";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String action = intent.getAction();
        if (ACTION_TOKEN.equals(action)) {
            byte[] token = extras.getByteArray("device_token");
            onToken(context, token == null ? null : new String(token, StandardCharsets.UTF_8), extras);
        } else if (ACTION_MESSAGE.equals(action)) {
            onPushMsg(context, extras.getByteArray("msg_data"), extras);
        } else if (ACTION_EVENT.equals(action)) {
            onEvent(context, Event.valueOf(extras.getString("event_type")), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
