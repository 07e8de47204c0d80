// Stand-in for the Baidu map SDK (com.baidu.mapapi): initialisation only keeps the application context,
// which the stand-in uses to load icons from resources and assets.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    private SDKInitializer() {
    }

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
