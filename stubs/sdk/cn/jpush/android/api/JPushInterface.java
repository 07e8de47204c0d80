// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface). init registers the phone: the registration id
// (a random UUID made once per process) goes to the app's package as the SDK's broadcast ACTION_REGISTRATION_ID with
// EXTRA_REGISTRATION_ID, for a receiver the app declares (the app declares none yet). stopPush/resumePush keep the
// stopped state that isPushStopped reports.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static String registrationId;
    private static boolean stopped = false;

    private JPushInterface() {
    }

    public static synchronized void init(Context context) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing here, whereas in the JPush SDK it switches the SDK's debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }
}
