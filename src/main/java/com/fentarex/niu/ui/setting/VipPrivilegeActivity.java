/*
 * Opens the server's VIP privilege page in a WebView, with the cached uid and token substituted
 * for the {uid} and {token} placeholders of URL_VIP_PRIVILEGE_INTRO.
 */
package com.fentarex.niu.ui.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;

/**
 * VIP特权介绍：显示服务器的VIP介绍网页（带本人的uid和token）
 */
public class VipPrivilegeActivity extends CommonActivity {
    private static final String TAG = VipPrivilegeActivity.class.getSimpleName();

    public VipPrivilegeActivity() {
        super(TAG, R.string.vip_privilege_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_privilege_activity);
        UserMemoryCache cache = UserMemoryCache.getInstance();
        // String.replace replaces every occurrence and rejects a null replacement, so uid and
        // token must both be cached.
        String url = HttpConstants.URL_VIP_PRIVILEGE_INTRO.replace("{uid}", cache.getUid())
                .replace("{token}", cache.getToken());
        WebView webView = (WebView) findViewById(R.id.vip_webView);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
