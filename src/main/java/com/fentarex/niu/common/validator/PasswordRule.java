/*
 * Leaves the whole check to Validator.isPassword and reports validator_password when it fails.
 */
package com.fentarex.niu.common.validator;

import com.fentarex.niu.R;
import com.fentarex.niu.util.Validator;

/**
 * 密码：去掉首尾空白后6到16位
 */
public class PasswordRule extends Rule {

    public PasswordRule() {
        super(R.string.validator_password);
    }

    @Override
    public boolean isValid(String text) {
        return Validator.isPassword(text);
    }
}
