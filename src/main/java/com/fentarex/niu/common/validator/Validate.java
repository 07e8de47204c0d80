/*
 * Holds one TextView and its rules. findFailedRule tests the field text against each rule in
 * order, and isValid adds the toast and focus on failure. Form calls the package-private
 * findFailedRule and getView instead, so it shows its own toast.
 */
package com.fentarex.niu.common.validator;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个输入框的校验：按添加顺序执行规则，遇到第一条不通过的规则即停止。
 * 带Context创建时，直接调用isValid()会自己提示不通过规则的信息；放进Form时由Form提示。
 */
public class Validate {

    private final Context context;
    private final TextView view;
    private final List<Rule> rules = new ArrayList<Rule>();

    public Validate(TextView view) {
        this(null, view);
    }

    public Validate(Context context, TextView view) {
        this.context = context;
        this.view = view;
    }

    public void addRule(Rule rule) {
        rules.add(rule);
    }

    public boolean isValid() {
        Rule failed = findFailedRule();
        if (failed == null) {
            return true;
        }
        if (context != null) {
            ToastCompat.makeText(context, failed.getMessage(context), Toast.LENGTH_SHORT).show();
        }
        // Focus moves to the field even without a context, when no toast is shown.
        view.requestFocus();
        return false;
    }

    /**
     * @return 第一条不通过的规则，全部通过返回null
     */
    Rule findFailedRule() {
        // The text is read once, so every rule sees the same untrimmed value.
        String text = view.getText().toString();
        for (Rule rule : rules) {
            if (!rule.isValid(text)) {
                return rule;
            }
        }
        return null;
    }

    TextView getView() {
        return view;
    }
}
