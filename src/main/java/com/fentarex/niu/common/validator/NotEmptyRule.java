/*
 * Passes when Validator.isEmpty is false; the constructor decides whether the message is a string
 * resource or literal text.
 */
package com.fentarex.niu.common.validator;

import com.fentarex.niu.util.Validator;

/**
 * 不能为空（只有空白也算空）
 */
public class NotEmptyRule extends Rule {

    public NotEmptyRule(int messageResId) {
        super(messageResId);
    }

    public NotEmptyRule(String message) {
        super(message);
    }

    @Override
    public boolean isValid(String text) {
        return !Validator.isEmpty(text);
    }
}
