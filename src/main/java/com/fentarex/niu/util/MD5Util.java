/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters through bytesToHex.
 */
package com.fentarex.niu.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 */
public class MD5Util {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * @return 字符串(UTF-8)的MD5值, 32位小写十六进制
     */
    public static String getMD5String(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return bytesToHex(digest.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return 字节的小写十六进制表示, 每字节两位
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask removes the sign bits that the shift copies in for negative bytes. For a
            // byte holding -85, >> 4 gives -6, and & 0x0f gives 10, which is 'a'. The low nibble
            // is 11, which is 'b'.
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
