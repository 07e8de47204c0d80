/*
 * Shows a web page in a WebView with JavaScript on, caching off, and a bridge object that page
 * scripts reach under the name "android". onCreate keeps the "url" extra from the launching
 * intent, sets up the WebView through initWebView, and then calls reload. Through the bridge,
 * scripts can trigger login-timeout handling, close the screen, or ask for a reload. tel: links go
 * to the system dialer, and a load error is replaced by a failure page bundled in the app's
 * assets.
 */
package com.fentarex.niu.ui.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.HttpUtils;
import com.fentarex.niu.ui.BaseActivity;
import com.fentarex.niu.util.Logger;

public class ServiceContactActivity extends BaseActivity {

    private static final String TAG = ServiceContactActivity.class.getSimpleName();

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_contact_activity);

        url = getIntent().getStringExtra("url");

        initWebView();
        reload();
    }

    private void initWebView() {

        webView = (WebView) findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled for the page to reach the bridge registered below.
        // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // 加载H5的接口
        webView.addJavascriptInterface(new JsCallAndroidMethod(), "android");

        // WebChromeClient是辅助WebView处理Javascript的对话框
        webView.setWebChromeClient(new WebChromeClient());

        // WebViewClient就是帮助WebView处理各种通知、
        // 请求事件的
        webView.setWebViewClient(new WebViewClient() {
            // A tel: link goes to the system dialer through ACTION_DIAL, which fills in the number
            // without placing the call. Returning true stops the WebView from trying to load that
            // scheme itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    Logger.debug(TAG, "shouldOverrideUrlLoading");
                    return true;
                } else {
                    view.loadUrl(url);
                }
                Logger.debug(TAG, "shouldOverrideUrlLoading");
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug(TAG, "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(TAG, "onPageFinished");
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug(TAG, "onReceivedError");
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replaces the failed page with a failure page bundled in the app's assets folder,
                // so the user sees it instead of the WebView's default error.
                view.loadUrl("file:///android_asset/html/web_load_failure.html");
            }
        });
    }

    private void reload() {
    }

    /**
     * The WebView calls bridge methods on a thread other than the main thread. That is why refresh
     * hands its work to webView.post instead of running it directly.
     */
    private class JsCallAndroidMethod {

        @JavascriptInterface
        public void handleLoginTimeout() {
            // Lets the page hand login-timeout handling to HttpUtils, with this activity as the
            // context.
            HttpUtils.handleLoginTimeout(ServiceContactActivity.this, null);
        }

        @JavascriptInterface
        public void close() {
            // Lets the page close this screen from script.
            ServiceContactActivity.this.finish();
        }

        @JavascriptInterface
        public void refresh() {
            Logger.debug(TAG, "javascript refresh");
            webView.post(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }

    }

}
