/*
 * Accepts 5 to 15 digits once blanks are removed, so "138 0013" passes as "1380013"; null fails.
 */
package com.fentarex.niu.common.validator;

import com.fentarex.niu.R;
import com.fentarex.niu.util.StringUtils;

/**
 * 其他国家/地区的手机号（不含国家代码）：5到15位数字；界面输入时插入的空格不计
 */
public class ForeignMobileRule extends Rule {

    public ForeignMobileRule() {
        super(R.string.validator_foreign_mobile);
    }

    @Override
    public boolean isValid(String text) {
        return text != null && StringUtils.removeBlank(text).matches("[0-9]{5,15}");
    }
}
