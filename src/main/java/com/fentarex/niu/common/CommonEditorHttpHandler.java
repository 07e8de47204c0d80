/*
 * Saves edited text by filling every {placeholder} in the parameter's URL with the same new text
 * and sending it through RequestTemplate. The listener is a DefaultHttpListener bound to the
 * editor activity, and it calls onSaved only when the response is normal.
 */
package com.fentarex.niu.common;

import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.CommonEditorParam;
import com.fentarex.niu.ui.common.CommonEditorActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CommonEditorActivity 的默认保存处理：把新文本填入参数URL中尚未展开的变量（如{name}、{chassis}），
 * 按参数给出的方法请求服务器，返回200时交回编辑页
 */
public class CommonEditorHttpHandler {
    /**
     * Captures the name between the braces, so for "rename?name={name}" group 1 is "name".
     */
    private static final Pattern URL_VARIABLE = Pattern.compile("\\{([^}]+)\\}");

    public void save(final CommonEditorActivity activity, CommonEditorParam param, final String newText) {
        Map<String, String> variables = new HashMap<String, String>();
        Matcher matcher = URL_VARIABLE.matcher(param.getUrl());
        while (matcher.find()) {
            // Every placeholder maps to the whole new text, and a name that appears twice keeps a
            // single entry.
            variables.put(matcher.group(1), newText);
        }
        DefaultHttpListener<BaseResponse> listener = new DefaultHttpListener<BaseResponse>(activity) {
            @Override
            protected void onResponseNormal(BaseResponse response) {
                activity.onSaved(newText);
            }
        };
        RequestTemplate template = new RequestTemplate(activity.getClass().getName());
        // When isPostMethod is true the request goes through getForObjectTest, otherwise through
        // getForObject; both get the same URL, listener and variables.
        if (param.isPostMethod()) {
            template.getForObjectTest(param.getUrl(), BaseResponse.class, listener, variables);
        } else {
            template.getForObject(param.getUrl(), BaseResponse.class, listener, variables);
        }
    }
}
