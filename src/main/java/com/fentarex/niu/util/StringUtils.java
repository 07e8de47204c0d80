/*
 * Null-tolerant static string helpers: emptiness and blankness tests, a comparison that treats all
 * blanks as equal, whitespace removal, joining, and single-character edits. isBlank is the shared
 * test that equalsExceptBlank and join build on.
 */
package com.fentarex.niu.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * @return 为<code>null</code>或""时返回真
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return 为<code>null</code>、""或只含空白字符时返回真
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 比较两个字符串, 两者都为空白时视为相等
     */
    public static boolean equalsExceptBlank(String a, String b) {
        // null, "" and "   " all count as equal to one another; otherwise a plain equals applies,
        // so a blank and a non-blank string never match.
        if (isBlank(a) && isBlank(b)) {
            return true;
        }
        return a != null && a.equals(b);
    }

    /**
     * 去掉所有空白字符, 比如 "139 0000 0000" 得到 "13900000000"
     */
    public static String removeBlank(String str) {
        if (str == null) {
            return null;
        }
        // \s matches tabs and line breaks as well as spaces, so all of them are removed.
        return str.replaceAll("\\s", "");
    }

    /**
     * 用分隔符连接数组
     *
     * @param skipBlank 为真时跳过空白元素
     */
    public static String join(String[] items, String separator, boolean skipBlank) {
        StringBuilder builder = new StringBuilder();
        if (items == null) {
            return builder.toString();
        }
        for (String item : items) {
            // Blank items are dropped before the separator check, so no doubled separators appear:
            // ["a", " ", "b"] with "," gives "a,b". Without skipBlank a null item is appended as
            // "null".
            if (skipBlank && isBlank(item)) {
                continue;
            }
            // A separator is added only once something has been written, so a leading empty item
            // with skipBlank false leaves no trace: ["", "b"] with "," gives "b".
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * 把下标 index 处的字符替换为 replacement, 比如 replaceAt("11", "0", 1) 得到 "10"
     */
    public static String replaceAt(String str, String replacement, int index) {
        // index must lie in 0..length-1, otherwise substring throws; exactly one character is
        // removed, whatever the length of replacement.
        return str.substring(0, index) + replacement + str.substring(index + 1);
    }

    /**
     * 左侧补齐到指定长度, 比如 leftPad("3", 2, '0') 得到 "03"
     */
    public static String leftPad(String str, int size, char padChar) {
        StringBuilder builder = new StringBuilder();
        // The padding count is size minus length, so leftPad("7", 3, '0') adds two zeros and gives
        // "007". A string already at or over size is returned unchanged.
        for (int i = str.length(); i < size; i++) {
            builder.append(padChar);
        }
        return builder.append(str).toString();
    }
}
