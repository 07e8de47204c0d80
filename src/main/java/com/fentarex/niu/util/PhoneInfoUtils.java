/*
 * Reads device facts used for layout and identification: the language, display metrics, status and
 * navigation bar sizes, content height and the ANDROID_ID setting. The dpi, width and height
 * getters share getDisplayMetrics, which fills a fresh DisplayMetrics from the window's default
 * display on each call.
 */
package com.fentarex.niu.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;

import java.util.Locale;

/**
 * 手机信息工具类: 语言、屏幕尺寸与密度、设备标识
 */
public class PhoneInfoUtils {

    /**
     * @return 系统语言是否为中文
     */
    public static boolean isChinese() {
        // Only the language code is checked, so every Chinese region and script variant counts.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * @return 屏幕密度, 比如320、480
     */
    public static int getDpi(Activity activity) {
        return getDisplayMetrics(activity).densityDpi;
    }

    /**
     * @return 屏幕宽度(像素)
     */
    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    /**
     * @return 屏幕高度(像素), 不含虚拟导航栏
     */
    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /**
     * @return 状态栏高度(像素)
     */
    public static int getStatusBarHeight(Activity activity) {
        // The dimension is looked up by name in the framework package. When it is absent, the id
        // is 0 and the method returns 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * @return 内容区(不含状态栏和标题栏)的高度(像素)
     */
    public static int getContentHeight(Activity activity) {
        View content = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        // The height stays 0 until the first layout pass has run, for example during onCreate.
        return content.getHeight();
    }

    /**
     * @return 是否有虚拟导航栏: 屏幕实际高度大于可用高度
     */
    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        // getSize leaves out system decorations and getRealSize does not. A difference on either
        // axis therefore counts, which also covers a navigation bar at the side in landscape.
        display.getRealSize(realSize);
        return realSize.y > size.y || realSize.x > size.x;
    }

    /**
     * @return 本机的设备标识
     */
    public static String getDeviceId(Context context) {
        // Reading ANDROID_ID needs no runtime permission.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
