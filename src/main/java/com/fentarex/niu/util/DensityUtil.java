/*
 * Converts dp to pixels by display density, adding 0.5 before the cast to round: 11 dp at density
 * 1.5 gives 16.5 + 0.5, which becomes 17.
 */
package com.fentarex.niu.util;

import android.content.Context;

/**
 * dp 与 px 的换算.
 */
public class DensityUtil {

    /** 把 dp 换算为当前屏幕密度下的像素（四舍五入）. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
