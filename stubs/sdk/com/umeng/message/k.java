// Stand-in for the Umeng push SDK (com.umeng.message), under the name the app's code uses for the handler of a tapped
// notification. The app's subclass does the work.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a_2;

public class k {
    public void handleMessage(Context context, a_2 msg) {
    }
}
