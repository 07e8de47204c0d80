// Stand-in for the Umeng push SDK (com.umeng.message), under the name the app's code uses for the message handler:
// custom (pass-through) messages and notification messages. This base handles neither (the status-bar notification
// the real one posts is left out); the app's subclass does the work.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a_2;

public class j {
    public void dealWithCustomMessage(Context context, a_2 msg) {
    }

    public void dealWithNotificationMessage(Context context, a_2 msg) {
    }
}
