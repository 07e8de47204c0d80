/*
 * Holds static helpers for user actions; the password helper returns the MD5Util digest of the
 * password instead of the password itself.
 */
package com.fentarex.niu.support.biz;

import com.fentarex.niu.util.MD5Util;

/**
 * 用户业务的辅助方法
 */
public class UserBizHelper {

    private UserBizHelper() {
    }

    /**
     * 密码不以明文发送: 登录、注册、重置和修改密码时都发送密码的MD5值(32位小写十六进制)
     */
    public static String encryptPassword(String password) {
        return MD5Util.getMD5String(password);
    }
}
