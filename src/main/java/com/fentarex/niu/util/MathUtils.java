/*
 * Formats numbers for display through one DecimalFormat helper and computes screen angles. Each
 * public format method first turns the value into its shortest decimal string, so rounding applies
 * to the printed digits. It then picks a pattern with optional or forced decimals and a rounding
 * mode.
 */
package com.fentarex.niu.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数字格式化和简单几何计算
 */
public class MathUtils {

    /**
     * 截断(不四舍五入)保留digits位小数，去掉末尾的0。如 1.238, 2 → "1.23"；2.0 → "2"
     */
    public static String formatDecimalToString(float value, int digits) {
        // DOWN truncates toward zero, so -1.238 with 2 digits gives "-1.23".
        return format(Float.toString(value), digits, false, RoundingMode.DOWN);
    }

    /**
     * 四舍五入保留digits位小数，去掉末尾的0。如 1.25, 1 → "1.3"；2.04, 1 → "2"
     */
    public static String formatDecimalToStringRound(double value, int digits) {
        return format(Double.toString(value), digits, false, RoundingMode.HALF_UP);
    }

    public static String formatDecimalToStringRound(float value, int digits) {
        return format(Float.toString(value), digits, false, RoundingMode.HALF_UP);
    }

    /**
     * 四舍五入并总是显示digits位小数。如 2, 1 → "2.0"
     */
    public static String formatDecimalToStringRoundForce(float value, int digits) {
        return format(Float.toString(value), digits, true, RoundingMode.HALF_UP);
    }

    /**
     * NaN or an infinite value makes new BigDecimal throw NumberFormatException.
     */
    private static String format(String value, int digits, boolean force, RoundingMode mode) {
        // For digits 2 this builds "0.##", which drops trailing zeros, or "0.00" with force. For
        // digits 0 or less it builds "0", which gives an integer.
        StringBuilder pattern = new StringBuilder("0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append(force ? '0' : '#');
            }
        }
        // Locale.US fixes the decimal separator to a dot whatever the device language.
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(mode);
        // 按十进制字符串舍入，避免float的二进制误差(如 2.05f 实为 2.04999...)影响结果
        return format.format(new BigDecimal(value));
    }

    /**
     * 从(x1,y1)指向(x2,y2)的方向角，单位度，以x轴正向为0，顺时针为正(屏幕坐标y向下)
     */
    public static double computeDegree(float x1, float y1, float x2, float y2) {
        // atan2 takes y before x and returns -180 to 180 degrees. Because y points down, a target
        // directly below gives 90.
        return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
