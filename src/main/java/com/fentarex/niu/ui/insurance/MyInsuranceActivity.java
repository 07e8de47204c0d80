/*
 * Shows the user's insurance list in a WebView, with a URL built only from the cached session and
 * the app channel. onCreate configures the WebView, then installs a client that sends dial, WeChat
 * and "#vipcaredownload" links out of the WebView and loads a bundled failure page on errors. It
 * then calls loadInsurePage. Page scripts reach the activity through the "android" bridge to
 * reload, open another web screen, handle a login timeout or close. The header view appears only
 * while the failure page is on screen.
 */
package com.fentarex.niu.ui.insurance;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentarex.niu.AppConfig;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.HttpUtils;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.support.MyApp;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonWebViewActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.wxapi.MyWXAPI;

import java.net.URI;
import java.util.HashMap;

import org.springframework.web.util.UriTemplate;

/**
 * 我的保险
 */
public class MyInsuranceActivity extends CommonActivity {
    /**
     * Log tag, also passed to CommonActivity by the constructor.
     */
    private static final String tag = MyInsuranceActivity.class.getSimpleName();
    private WebView webView;
    /**
     * Assigned by the first onPageStarted and never cleared, so only the first load shows the
     * dialog; later loads can only dismiss it.
     */
    private Dialog loadingDialog;
    private View headerView = null;

    public MyInsuranceActivity() {
        super(tag, R.string.insurance_for_me_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setSlideFinishEnable(false);
        setContentView(R.layout.insurance_web_activity);
        headerView = findViewById(R.id.insurance_header);
        // Hidden until a load fails; onPageFinished and onReceivedError are the only later
        // writers.
        headerView.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.insurance_webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webView.setScrollBarStyle(0);
        // 设置与Js交互的权限
        webView.addJavascriptInterface(new JsCallAndroidMethod(), "android");
        // 设置WebChromeClient类, 处理解析，渲染网页间的通信, 处理js的对话框，网站图标，网站title，加载进度等
        webView.setWebChromeClient(new WebChromeClient());
        // 设置WebViewClient类，处理各种通知和请求事件，如：处理https请求
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error cancels the load instead of continuing; no failure page is
                // shown for it.
                handler.cancel(); // 证书无效时取消加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    // Request codes 2 and 1 are only logged by onActivityResult.
                    startActivityForResult(intent, 2);
                } else if (url.toLowerCase().endsWith("#vipcaredownload")) {
                    String urlInfo = url;
                    url = urlInfo.substring(0, urlInfo.length() - "#vipcaredownload".length());
                    UIHelper.openWeb(MyInsuranceActivity.this, url);
                } else if (url.contains("weixin://")) {
                    // Without this check the ACTION_VIEW intent for the WeChat link would be
                    // started with WeChat missing; instead the user gets a toast.
                    if (!MyWXAPI.getWXAPI().isWXAppInstalled()) {
                        showToast(R.string.wxpay_unavailable_tip, 1);
                    } else {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug(tag, "onPageStarted url = " + url);
                super.onPageStarted(view, url, favicon);
                // Skipped while finishing so no dialog is attached to a closing activity.
                if (loadingDialog == null && !isFinishing()) {
                    loadingDialog = UIHelper.showCommonLoadingDiaLog(MyInsuranceActivity.this);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(tag, "onPageFinished url = " + url);
                // The header is shown only for the exact failure-asset URL; any other finished
                // page hides it.
                if (url.equals("file:///android_asset/html/web_load_failure.html")) {
                    if (headerView.getVisibility() == View.GONE) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView.getVisibility() == View.VISIBLE) {
                        headerView.setVisibility(View.GONE);
                    }
                }
                super.onPageFinished(view, url);
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug(tag, "onReceivedError, code = " + errorCode + ", desc = " + description + ", failingUrl = "
                        + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The bundled failure page replaces the page that failed, and its onPageFinished
                // keeps the header visible.
                view.loadUrl("file:///android_asset/html/web_load_failure.html");
                headerView.setVisibility(View.VISIBLE);
            }

        });
        loadInsurePage();
    }

    @Override
    public void onPause() {
        Logger.debug(tag, "onPause");
        super.onPause();
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(tag, "onDestroy");
        super.onDestroy();
        if (this.webView != null) {
            this.webView.removeAllViews();
            this.webView.destroy();
        }
    }

    /**
     * Unlike the device screen there is no lookup that can fail, so this always issues a load with
     * the current uid, token and app channel.
     */
    private void loadInsurePage() {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        // Keys must match the template placeholders; expand fills each one and URI-encodes the
        // value, while type=android is fixed text.
        HashMap<String, String> uriVariables = new HashMap<String, String>();
        uriVariables.put("uid", cache.getUid());
        uriVariables.put("token", cache.getToken());
        uriVariables.put("appChannel", AppConfig.getInstance().getAppChannel());
        Integer version = MyApp.getVersionCode();
        if (version != null) {
            uriVariables.put("ver", version.toString());
        }
        UriTemplate template = new UriTemplate("https://h5.insurance.example/views/webview/insure/insures.html?uid={uid}&token={token}&type=android&appChannel={appChannel}");
        URI uri = template.expand(uriVariables);
        Logger.debug(tag, "url = " + uri.toString());
        webView.loadUrl(uri.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the dialer and WeChat results; the page is not reloaded on return.
        Logger.verbose(tag, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registered as "android", so page scripts call these methods as window.android.name(...), on
     * a WebView background thread rather than the UI thread.
     */
    private class JsCallAndroidMethod {

        @JavascriptInterface
        public void handleLoginTimeout() {
            // 用户登录超时回调
            HttpUtils.handleLoginTimeout(MyInsuranceActivity.this, null);
        }

        /**
         * Opens url in a new CommonWebViewActivity above this screen, with the page-chosen header
         * flag and the loading indicator always on.
         */
        @JavascriptInterface
        public void forward(String url, boolean showHeader) {
            Logger.debug(tag, "javascript forward");
            CommonWebViewParam params = new CommonWebViewParam();
            params.setUrl(url);
            params.setShowHeader(showHeader);
            params.setShowLoading(true);
            Intent intent = new Intent(MyInsuranceActivity.this, CommonWebViewActivity.class);
            params.putToIntent(intent);
            startActivity(intent);
        }

        @JavascriptInterface
        public void close() {
            // Closes this screen; onDestroy then destroys the WebView.
            MyInsuranceActivity.this.finish();
        }

        @JavascriptInterface
        public void refresh() {
            Logger.debug(tag, "javascript refresh");
            // The reload is posted to the UI thread because loadInsurePage calls WebView.loadUrl,
            // which must not run on the bridge thread.
            webView.post(new Runnable() {

                @Override
                public void run() {
                    MyInsuranceActivity.this.loadInsurePage();
                }
            });
        }

    }

}
