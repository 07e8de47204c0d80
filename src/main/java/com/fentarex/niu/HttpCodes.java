/*
 * Named integer result codes, with OK as 200 and the rest grouped by leading digits (1xxx, 2xxx,
 * 3xxx, 4xxx, 5xxx, 9xxx, plus 10002). All values are distinct, so they can serve together as case
 * labels in one switch.
 */
package com.fentarex.niu;

public class HttpCodes {
    public static final int OK = 200;

    /**
     * Declared out of numeric order (3018 before 3017, 4012 before 3007), so look codes up by name
     * rather than by position.
     */
    public static final int PHONE_NOT_BIND = 3001;
    public static final int DEVICE_UNAUTH = 3002;
    public static final int DEVICE_BIND_APPLY = 3018;
    public static final int DEVICE_AGAIN_BIND_APPLY = 3017;
    public static final int GUARDIAN_APPLY_DISABLED = 3019;
    public static final int PHONE_BINDED = 4012;
    public static final int DEVICE_UNBIND_LAST_GUARDIAN = 3007; // 监护人为最后一个而解绑时的错误
    public static final int INTERNAL_ERROR = 1001;
    public static final int CATEGORY_IS_LAST = 1006; // 已经是最后节点
    public static final int ILLEGAL_ARGUMENT = 2001;
    public static final int TOKEN_TIMEOUT = 2002; // token失效
    public static final int SMS_SEND_FAILURE = 4001;
    public static final int PHONE_REGISTED = 4003;
    public static final int SMS_AUTH_CODE_INVALID = 4004;
    public static final int USER_REGISTER_FAILURE = 4005;
    public static final int WEIXIN_AUTH_FAILURE = 4006;
    public static final int PHONE_EXIST = 3012; // 用户手机号已存在
    public static final int INSURED_FAILURE = 5007; //投保失败
    public static final int EB_NO_TRIP = 10002; // 当前不存在行程
    public static final int FRIEND_INVITE_DISABLED = 9001;
    public static final int FRIEND_INVITE_INEXIST = 9004;
}
