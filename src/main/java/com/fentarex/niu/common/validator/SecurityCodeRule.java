/*
 * Trims, then needs exactly six digits: " 123456 " passes, while "12345" and null fail.
 */
package com.fentarex.niu.common.validator;

import com.fentarex.niu.R;

/**
 * 短信验证码：6位数字
 */
public class SecurityCodeRule extends Rule {

    public SecurityCodeRule() {
        super(R.string.validator_sec_code);
    }

    @Override
    public boolean isValid(String text) {
        return text != null && text.trim().matches("[0-9]{6}");
    }
}
