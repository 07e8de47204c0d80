/*
 * Shows one web page inside the app, configured entirely by a CommonWebViewParam read from the
 * launching intent. onCreate applies the header, title and pull-to-refresh switch. initWebView
 * then installs the settings, a JavaScript bridge and a WebViewClient, and loadPage picks either
 * the requested URL or the failure page. The client opens the shared loading dialog when a page
 * starts and clears it and the refresh spinner when a page finishes. Page scripts reach the
 * activity through window.android, which can open another instance of this screen or reload the
 * original URL.
 */
package com.fentarex.niu.ui.common;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.HttpUtils;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

/**
 * 通用的网页界面，参数见 {@link CommonWebViewParam}：地址、标题、是否显示标题栏、
 * 是否显示加载框、是否支持下拉刷新、是否忽略证书错误。
 */
public class CommonWebViewActivity extends CommonActivity {

    private static final String TAG = CommonWebViewActivity.class.getSimpleName();

    /**
     * Read once in onCreate. It must be set before initWebView, because the WebViewClient
     * callbacks read it on every page event.
     */
    private CommonWebViewParam param;

    private WebView webView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Created on the first page start and never set back to null, so later page starts inside the
     * same screen do not show it again.
     */
    private Dialog loadingDialog;

    public CommonWebViewActivity() {
        super(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_web_view_activity);

        // Must come before the header, refresh and WebView setup, which all read it.
        param = CommonWebViewParam.fromIntent(getIntent());

        View header = findViewById(R.id.common_web_view_header);
        if (param.isShowHeader()) {
            header.setVisibility(View.VISIBLE);
            // A blank title leaves whatever title CommonActivity already set.
            if (!StringUtils.isBlank(param.getTitle())) {
                setTitle(param.getTitle());
            }
        } else {
            header.setVisibility(View.GONE);
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.common_web_view_refresh);
        // When disabled, the swipe gesture is ignored. The listener reloads the page currently
        // shown, not necessarily param's URL, and onPageFinished stops the spinner.
        refreshLayout.setEnabled(param.isSupportPullToRefresh());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });

        // initWebView must run before loadPage so that the client and bridge are in place when the
        // first load fires its callbacks.
        initWebView();
        loadPage();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.common_web_view_webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // The cache mode is decided once, at creation; a later change in connectivity does not
        // switch it.
        if (Networks.getInstance().isNetConnected()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 网络断开的时候使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Page scripts call the methods of JsCallAndroidMethod as window.android.
        webView.addJavascriptInterface(new JsCallAndroidMethod(), "android");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A tel: link opens the dialer with the number filled in, and returning true stops
                // the WebView from loading it. Every other URL returns false, so the WebView loads
                // it itself.
                if (url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The isFinishing check keeps a dialog from being attached to a closing activity.
                if (param.isShowLoading() && loadingDialog == null && !isFinishing()) {
                    loadingDialog = UIHelper.showCommonLoadingDiaLog(CommonWebViewActivity.this);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished load, including the failure page, so the spinner never
                // stays on after a reload.
                refreshLayout.setRefreshing(false);
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug(TAG, "onReceivedError " + errorCode + " " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error replaces the page with the failure URL. That load's own
                // onPageFinished then dismisses the dialog.
                view.loadUrl(HttpConstants.URL_WEB_LOAD_FAILURE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Whether certificate errors are passed depends only on param; otherwise the
                // default WebViewClient handling applies.
                if (param.isProceedSslError()) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });
    }

    private void loadPage() {
        String url = param.getUrl();
        // A blank URL or no network at creation loads the failure page directly, so an offline
        // launch never requests param's URL.
        if (StringUtils.isBlank(url) || !Networks.getInstance().isNetConnected()) {
            webView.loadUrl(HttpConstants.URL_WEB_LOAD_FAILURE);
        } else {
            Logger.debug(TAG, "url = " + url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first, and closes the screen only when there is
        // nothing to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity's resume and pause on to the WebView, so the page's processing stops
        // while the screen is hidden.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this activity's window, so it is dismissed before the activity
        // goes away.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Child views are removed before destroy. The WebView must not be used afterwards.
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    /**
     * 网页中通过 window.android 调用的方法
     */
    private class JsCallAndroidMethod {

        @JavascriptInterface
        public void handleLoginTimeout() {
            // Login timeout handling is delegated to HttpUtils with this activity and a null
            // second argument.
            HttpUtils.handleLoginTimeout(CommonWebViewActivity.this, null);
        }

        /**
         * 在新的网页界面中打开
         */
        @JavascriptInterface
        public void forward(String url, boolean showHeader) {
            // Only the URL, header and loading flags are set; every other option keeps
            // CommonWebViewParam's defaults.
            CommonWebViewParam webViewParam = new CommonWebViewParam();
            webViewParam.setUrl(url);
            webViewParam.setShowHeader(showHeader);
            webViewParam.setShowLoading(true);

            Intent intent = new Intent(CommonWebViewActivity.this, CommonWebViewActivity.class);
            webViewParam.putToIntent(intent);
            startActivity(intent);
        }

        @JavascriptInterface
        public void refresh() {
            // JavaScript interface calls arrive on a background thread, so loadPage is posted to
            // the WebView's UI thread. Unlike a swipe reload, this re-checks the network and loads
            // param's original URL again.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    loadPage();
                }
            });
        }
    }
}
