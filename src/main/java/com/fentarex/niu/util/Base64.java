/*
 * Uses the platform decoder with default flags; malformed input throws IllegalArgumentException.
 */
package com.fentarex.niu.util;

/**
 * Base64 工具类
 */
public class Base64 {

    /**
     * 解码 Base64 字符串
     */
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
