// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): an error during Weibo sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
