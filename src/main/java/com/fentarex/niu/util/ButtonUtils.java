/*
 * Suppresses repeated taps: isFastDoubleClick reports a repeat when the same button id was last
 * accepted less than diff ms ago. The last time and id are shared by every caller and guarded by
 * the class lock.
 */
package com.fentarex.niu.util;

/**
 * 防止按钮连续点击：同一按钮（id）在间隔内的第二次点击算作连击。
 */
public class ButtonUtils {

    private static final long DEFAULT_INTERVAL = 1000;
    private static long lastClickTime;
    private static int lastButtonId = -1;

    private ButtonUtils() {
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, DEFAULT_INTERVAL);
    }

    /**
     * @return true 表示与上一次点击（同一 buttonId）相隔不足 diff 毫秒
     */
    public static synchronized boolean isFastDoubleClick(int buttonId, long diff) {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        // A blocked tap does not update lastClickTime, so taps keep being blocked until diff ms
        // after the last accepted one. The zero check lets the very first call through, and a
        // clock that moved backwards is never blocked.
        if (lastButtonId == buttonId && lastClickTime > 0 && interval >= 0 && interval < diff) {
            return true;
        }
        lastClickTime = time;
        lastButtonId = buttonId;
        return false;
    }
}
