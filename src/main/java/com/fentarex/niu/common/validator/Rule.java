/*
 * Base for validation rules: subclasses implement isValid on the raw field text. getMessage
 * prefers the literal text and reads the string resource only when that text is null.
 */
package com.fentarex.niu.common.validator;

import android.content.Context;

/**
 * 一条校验规则：检查输入框的文字，不通过时给出提示信息（字符串资源或文字）
 */
public abstract class Rule {

    private final int messageResId;
    private final String message;

    protected Rule(int messageResId) {
        this.messageResId = messageResId;
        this.message = null;
    }

    protected Rule(String message) {
        this.messageResId = 0;
        this.message = message;
    }

    /**
     * @param text 输入框当前的文字（未去空格）
     * @return 通过校验返回true
     */
    public abstract boolean isValid(String text);

    public String getMessage(Context context) {
        return message != null ? message : context.getString(messageResId);
    }
}
