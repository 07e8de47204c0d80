/*
 * Trims, then needs four to six digits, so "1234" passes here although SecurityCodeRule rejects
 * it; null fails.
 */
package com.fentarex.niu.common.validator;

import com.fentarex.niu.R;

/**
 * 注册（手机号注册和第三方帐号绑定手机号）时的短信验证码：4到6位数字
 */
public class ThirdPartySecurityCodeRule extends Rule {

    public ThirdPartySecurityCodeRule() {
        super(R.string.validator_sec_code);
    }

    @Override
    public boolean isValid(String text) {
        return text != null && text.trim().matches("[0-9]{4,6}");
    }
}
