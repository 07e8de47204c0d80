/*
 * Shows the help page inside a WebView with JavaScript enabled, and covers each page load with a
 * loading dialog that is replaced at page start and dismissed at page finish. A load error sends
 * the view to a failure page bundled in the app assets. Page script can call refresh() on the
 * object registered as "android", which reloads the same help URL. That call is posted to the
 * WebView so the load runs on the view's thread.
 */
package com.fentarex.niu.ui.setting;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.UIHelper;

public class HelpActivity extends CommonActivity {

    private static final String TAG = HelpActivity.class.getSimpleName();

    private WebView webView;
    /**
     * Holds at most one loading dialog. Each page start replaces it, so onPageFinished only ever
     * dismisses the latest one.
     */
    private Dialog loadingDialog = null;

    public HelpActivity() {
        super(TAG, R.string.setting_help_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help_activity);
        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes JsCallAndroidMethod to page script under the name "android". Only methods marked
        // with JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(new JsCallAndroidMethod(), "android");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new page can start before the previous one finished, so any dialog still
                // showing is dismissed before a new one is created; otherwise dialogs would stack.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = UIHelper.showCommonLoadingDiaLog(HelpActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug(TAG, "onReceivedError");
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replaces the failed page with the local failure page. That load also passes
                // through onPageStarted and onPageFinished, so the dialog is handled the same way.
                view.loadUrl("file:///android_asset/html/web_load_failure.html");
            }
        });

        webView.loadUrl("http://h5.service.example/views/webview/usinghelp.html?type=android");
    }

    private class JsCallAndroidMethod {

        @JavascriptInterface
        public void refresh() {
            Logger.debug(TAG, "javascript refresh");
            // JavascriptInterface methods are called on a WebView background thread, while loadUrl
            // must run on the WebView's own thread, hence the post.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("http://h5.service.example/views/webview/usinghelp.html?type=android");
                }
            });
        }
    }
}
