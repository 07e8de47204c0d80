/*
 * Static helper that reports whether Google Play services can be used. It returns true only when
 * GoogleApiAvailability answers ConnectionResult.SUCCESS for the context, and the private
 * constructor keeps the class from being instantiated.
 */
package com.jalrotor.map.impl.google.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * 谷歌服务工具
 */
public class GoogleApiUtil {

    private GoogleApiUtil() {
    }

    /**
     * 谷歌Play服务是否可用
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
