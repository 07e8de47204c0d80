/*
 * Static helpers: join turns an array into one string with a separator, and HasDigit reports
 * whether a string contains any digit.
 */
package com.fentarex.niu.util;

/**
 * 数组和字符串的小工具。
 */
public class ArrayUtils {

    private ArrayUtils() {
    }

    /** 把数组元素用 separator 连接；null 返回空串 */
    public static String join(Object[] array, String separator) {
        if (array == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // The separator goes only between items: {1, null, 3} with "," gives "1,null,3", since
        // append writes null as "null". An empty array gives "".
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(array[i]);
        }
        return builder.toString();
    }

    /** 字符串中是否含有数字 */
    public static boolean HasDigit(String content) {
        if (content == null) {
            return false;
        }
        for (int i = 0; i < content.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, such as full-width ones, not only
            // 0-9.
            if (Character.isDigit(content.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
