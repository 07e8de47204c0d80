/*
 * Checks its Validate entries in order through findFailedRule, so the toast uses the Form's
 * context and a Validate built without a context still reports. A form with no entries validates
 * as true.
 */
package com.fentarex.niu.common.validator;

import android.content.Context;
import android.widget.Toast;

import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单校验：按添加顺序校验各输入框，遇到第一个不通过的输入框即停止，提示其信息并让它获得焦点
 */
public class Form {

    private final Context context;
    private final List<Validate> validates = new ArrayList<Validate>();

    public Form(Context context) {
        this.context = context;
    }

    public void addValidate(Validate validate) {
        validates.add(validate);
    }

    public boolean validate() {
        for (Validate validate : validates) {
            Rule failed = validate.findFailedRule();
            if (failed != null) {
                ToastCompat.makeText(context, failed.getMessage(context), Toast.LENGTH_SHORT).show();
                validate.getView().requestFocus();
                return false;
            }
        }
        return true;
    }
}
