/*
 * Compares two nullable Integers by value, and a null equals only null.
 */
package com.fentarex.niu.util;

/**
 * 整数工具类
 */
public class IntegerUtils {

    /**
     * 比较两个可为<code>null</code>的整数, 两者都为<code>null</code>时视为相等
     */
    public static boolean equalsExceptNull(Integer a, Integer b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }
}
