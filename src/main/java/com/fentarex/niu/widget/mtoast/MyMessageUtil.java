/*
 * Keeps one app-wide instance that holds the application context and the last toast it made, so
 * each setMessage cancels the previous toast before showing the new one.
 */
package com.fentarex.niu.widget.mtoast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages as one toast: a new message replaces the one still showing.
 */
public class MyMessageUtil {

    private static MyMessageUtil instance;

    private final Context context;
    private Toast toast;

    private MyMessageUtil(Context context) {
        // Holding the application context rather than the caller's keeps this long-lived singleton
        // from keeping an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; the context passed on later calls is ignored.
     */
    public static synchronized MyMessageUtil getInstance(Context context) {
        if (instance == null) {
            instance = new MyMessageUtil(context);
        }
        return instance;
    }

    public void setMessage(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
