/*
 * Loads the terms page named by the "htmlStr" extra into a WebView, with UTF-8 as the default text
 * encoding.
 */
package com.fentarex.niu.ui.myinsurance;

import android.os.Bundle;
import android.webkit.WebView;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;

/**
 * 保险条款：显示 extra "htmlStr" 指向的条款页面（assets 中的 htm/html 文件）.
 */
public class InsuranceTermsActivity extends CommonActivity {

    public InsuranceTermsActivity() {
        super(InsuranceTermsActivity.class.getSimpleName(), R.string.insurance_terms_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_terms_activity);
        setSlideFinishEnable(false);

        WebView webView = (WebView) findViewById(R.id.insurance_webView);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        String htmlStr = getIntent().getStringExtra("htmlStr");
        // The extra goes to loadUrl unchanged, so it must be a full URL. Without the extra the
        // WebView stays blank.
        if (htmlStr != null) {
            webView.loadUrl(htmlStr);
        }
    }
}
