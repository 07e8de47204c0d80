/*
 * Removes blanks with StringUtils.removeBlank and passes the rest to Validator.isMobile, so "138
 * 0013 8000" is checked as "13800138000".
 */
package com.fentarex.niu.common.validator;

import com.fentarex.niu.R;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.Validator;

/**
 * 中国大陆手机号：1开头共11位数字；界面输入时插入的空格不计
 */
public class MobileRule extends Rule {

    public MobileRule() {
        super(R.string.validator_mobile);
    }

    @Override
    public boolean isValid(String text) {
        return Validator.isMobile(StringUtils.removeBlank(text));
    }
}
