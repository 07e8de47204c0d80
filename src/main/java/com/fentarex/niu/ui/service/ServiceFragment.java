/*
 * Shows a service tab with a header history icon, four shortcut entries and an embedded web page
 * built from the cached user's uid and token. onCreateView inflates the layout, hides the title on
 * older platforms, and then initViews does the rest. initViews attaches one shared click listener
 * and either hides the web view behind a waiting notice or configures it and loads the page. The
 * WebViewClient routes each link by scheme and host, shows a loading dialog while a page loads,
 * and falls back to a bundled failure page on errors. Page script reaches native code through the
 * object registered as "android", whose refresh re-runs loadPage on the view's thread. Most
 * entries open further pages in CommonWebViewActivity by filling a CommonWebViewParam and putting
 * it into the intent.
 */
package com.fentarex.niu.ui.service;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.AppConfig;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.HttpUtils;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.BaseFragment;
import com.fentarex.niu.ui.common.CommonWebViewActivity;
import com.fentarex.niu.ui.setting.FeedbackActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.springframework.web.util.UriTemplate;

public class ServiceFragment extends BaseFragment {

    private final static String TAG = ServiceFragment.class.getSimpleName();

    /**
     * Null until initViews runs, so each lifecycle callback checks it before forwarding pause,
     * resume or destroy.
     */
    private WebView webView;

    /**
     * onPageStarted creates this only while it is null, and onPageFinished dismisses it without
     * clearing the field.
     */
    private Dialog loadingDialog;

    /**
     * Read from the fragment arguments under the key "udid"; stays null when the fragment has no
     * arguments.
     */
    private String udid;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.service_fragment, container, false);

        hideTitleForLegacySdk(contentView);

        initViews(contentView);

        return contentView;
    }

    private void hideTitleForLegacySdk(View contentView) {
        // Below API 19 the title view is set to GONE, so it takes no space in the layout.
        if (Build.VERSION.SDK_INT < 19) {
            View v_title = contentView.findViewById(R.id.v_title);
            v_title.setVisibility(View.GONE);
        } 
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        // Page timing is reported to the analytics agent under the localized tab title; onPause
        // ends it with the same string, so the two calls must stay paired.
        TCAgent.onPageStart(getActivity(), getResources().getString(R.string.ServiceFragment_text));
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");
        super.onPause();
        TCAgent.onPageEnd(getActivity(), getResources().getString(R.string.ServiceFragment_text));
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
        if (webView != null) {
            // Child views are removed before destroy. The field is not cleared, so nothing may use
            // webView after this point.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private void initViews(View contentView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            udid = bundle.getString("udid");
        }

        ((TextView) contentView.findViewById(R.id.common_header_tv_title)).setText(R.string.serivce_title);
        ImageView rightIv = (ImageView) contentView.findViewById(R.id.common_header_iv_right);
        rightIv.setImageResource(R.drawable.service_record_icon);
        rightIv.setVisibility(View.VISIBLE);
        // The header icon shares one listener with the four entries below; the switch in
        // clickListener tells them apart by view id.
        rightIv.setOnClickListener(clickListener);

        int[] idArray = new int[]{
                R.id.service_mall,
                R.id.service_feedback,
                R.id.service_network,
                R.id.service_contact
        };

        for (int id : idArray) {
            // Each id must exist in service_fragment, otherwise findViewById returns null and
            // setOnClickListener throws.
            contentView.findViewById(id).setOnClickListener(clickListener);
        }

        webView = (WebView) contentView.findViewById(R.id.service_webview);

        View tvWaiting = contentView.findViewById(R.id.service_waiting);
        // When this flag is set, the web view is never configured or loaded, so its client and
        // script bridge stay unset.
        if (UserMemoryCache.getInstance().isHideInsure()) {
            webView.setVisibility(View.GONE);
            tvWaiting.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            tvWaiting.setVisibility(View.GONE);

            // initWebView must run before loadPage so that the client, bridge and cache mode apply
            // to the first request.
            initWebView(contentView);
            loadPage();
        }
    }

    private void initWebView(View contentView) {
        // Looks the view up again although initViews already assigned it; both lookups return the
        // same widget.
        webView = (WebView) contentView.findViewById(R.id.service_webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The cache mode is chosen once, at setup. Online uses normal HTTP caching, while offline
        // prefers any cached copy regardless of expiry and falls back to the network.
        if (Networks.getInstance().isNetConnected()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 网络断开的时候使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setAllowFileAccess(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // 加载H5的接口
        webView.addJavascriptInterface(new JsCallAndroidMethod(), "android");

        // WebChromeClient是辅助WebView处理Javascript的对话框
        webView.setWebChromeClient(new WebChromeClient());

        // WebViewClient就是帮助WebView处理各种通知、
        // 请求事件的
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch ends in returning true, so the web view never follows a link on its
                // own. A tel: link opens the dialer with the number filled in rather than placing
                // a call.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if (isTrustedUrl(url)) {
                    // Only URLs whose host passes isTrustedUrl stay inside this web view.
                    view.loadUrl(url);
                } else {
                    try {
                        // Every other URL goes to any app that can view it; when no such app
                        // exists, the tap is only logged.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Logger.debug(TAG, "no activity for url");
                    }
                }
                Logger.debug(TAG, "shouldOverrideUrlLoading");
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug(TAG, "onPageStarted");
                super.onPageStarted(view, url, favicon);

                // The finishing check keeps a dialog from being shown over an activity that is
                // closing.
                if (loadingDialog == null && !getActivity().isFinishing()) {
                    loadingDialog = UIHelper.showCommonLoadingDiaLog(getActivity());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(TAG, "onPageFinished");
                super.onPageFinished(view, url);

                // Because the field is not reset here, later page loads reuse the dismissed dialog
                // reference and no new dialog is created.
                if (loadingDialog != null && loadingDialog.isShowing() && !getActivity().isFinishing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug(TAG, "onReceivedError");
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On any load error the failing page is replaced by the bundled failure page from
                // the app's assets.
                view.loadUrl("file:///android_asset/html/web_load_failure.html");
            }
        });
    }

    private void loadPage() {
        // When offline, the bundled failure page is shown and no URL is built, so uid and token
        // are not sent.
        if (!Networks.getInstance().isNetConnected()) {
            webView.loadUrl("file:///android_asset/html/web_load_failure.html");
        } else {
            UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("uid", userMemoryCache.getUid());
            uriVariables.put("token", userMemoryCache.getToken());
            uriVariables.put("appChannel", AppConfig.getInstance().getAppChannel());

            // UriTemplate.expand fills each placeholder from uriVariables and percent-encodes the
            // values, so a value such as "a b" is sent as a%20b.
            UriTemplate uriTemplate = new UriTemplate("https://h5.service-app.example/views/webview/insure/v1.2/choice.html?uid={uid}&token={token}&appChannel={appChannel}");

            URI expanded = uriTemplate.expand(uriVariables);
            String url = expanded.toString();
            Logger.debug(TAG, "url = " + url);
            webView.loadUrl(url);
        }
    }

    private static boolean isTrustedUrl(String url) {
        Uri uri = Uri.parse(url);
        // The parsed host is compared with plain String.equals, so a subdomain such as
        // x.h5.service-app.example does not match. A URL without a host yields null, which never
        // equals the string.
        return "h5.service-app.example".equals(uri.getHost());
    }

    private class JsCallAndroidMethod {

        @JavascriptInterface
        public void handleLoginTimeout() {
            // Passes null as the second argument and leaves all handling of the expired session to
            // HttpUtils.
            HttpUtils.handleLoginTimeout(getActivity(), null);
        }

        /**
         * 转发跳转
         */
        @JavascriptInterface
        public void forward(String url, boolean showHeader) {
            Logger.debug(TAG, "javascript forward");
            // Opens the given URL in a new CommonWebViewActivity instead of this embedded view,
            // always with its loading indicator on and with the header as the page requested.
            CommonWebViewParam webViewParam = new CommonWebViewParam();
            webViewParam.setUrl(url);
            webViewParam.setShowHeader(showHeader);
            webViewParam.setShowLoading(true);

            Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
            webViewParam.putToIntent(intent);
            startActivity(intent);
        }

        @JavascriptInterface
        public void refresh() {
            Logger.debug(TAG, "javascript refresh");
            // loadPage touches the WebView, so it is posted to the view's thread instead of
            // running on the bridge thread that called refresh.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    loadPage();
                }
            });
        }

    }

    /**
     * Initialized as a field, so it already exists when initViews attaches it to views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps that UIHelper.isFastClick treats as too close together are dropped, so one
            // double tap does not open the same screen twice.
            if (UIHelper.isFastClick()) {
                return;
            }

            switch (view.getId()) {
                case R.id.common_header_iv_right: { // 服务历史
                    UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();

                    Map<String, Object> uriVariables = new HashMap<String, Object>();
                    uriVariables.put("uid", userMemoryCache.getUid());
                    uriVariables.put("token", userMemoryCache.getToken());

                    // Expands the template the same way loadPage does, but the record page
                    // receives only uid and token, without appChannel.
                    UriTemplate uriTemplate = new UriTemplate("https://h5.service-app.example/views/webview/serviceRecord.html?uid={uid}&token={token}");
                    URI uri = uriTemplate.expand(uriVariables);

                    CommonWebViewParam webViewParam = new CommonWebViewParam();
                    webViewParam.setUrl(uri.toString());
                    webViewParam.setShowHeader(true);
                    webViewParam.setTitle(getString(R.string.service_record_title));
                    webViewParam.setShowLoading(true);

                    Intent tmpIntent = new Intent(getActivity(), CommonWebViewActivity.class);
                    webViewParam.putToIntent(tmpIntent);
                    startActivity(tmpIntent);
                    break;
                }
                case R.id.service_mall: { // 商城
                    CommonWebViewParam webViewParam = new CommonWebViewParam();
                    // This is the only entry whose URL uses no user data.
                    webViewParam.setUrl("http://weidian.com/?userid=YOUR_SHOP_ID&infoType=1");
                    webViewParam.setShowHeader(true);
                    webViewParam.setTitle(getString(R.string.service_mall_title));
                    webViewParam.setShowLoading(true);

                    Intent tmpIntent = new Intent(getActivity(), CommonWebViewActivity.class);
                    webViewParam.putToIntent(tmpIntent);
                    startActivity(tmpIntent);
                    break;
                }
                case R.id.service_feedback: { // 问题反馈
                    Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                    // Passes the category "service" as an extra for FeedbackActivity to read.
                    intent.putExtra("category", "service");
                    startActivity(intent);
                    break;
                }
                case R.id.service_network: { // 服务网点
                    // With no selected device, a long toast is shown and no screen opens.
                    if (UserMemoryCache.getInstance().getSelectedDevice() == null) {
                        ToastCompat.makeText(getActivity(), R.string.service_network_nodevice, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(getActivity(), ServiceNetworkActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
                case R.id.service_contact: { // 联系客服
                    try {
                        // There is no null check here. With no selected device, getCategory
                        // throws, and the catch below turns that into a short error toast.
                        DeviceConfig deviceConfig = UserMemoryCache.getInstance().getSelectedDevice();

                        CommonWebViewParam webViewParam = new CommonWebViewParam();
                        // The device category becomes the channel query value and is appended as
                        // is, without a template or encoding.
                        webViewParam.setUrl("http://h5.service-app.example/views/webview/service.html?type=android&channel=" + deviceConfig.getCategory());
                        webViewParam.setShowHeader(true);
                        webViewParam.setTitle(getString(R.string.service_contact_customer_title));
                        webViewParam.setShowLoading(true);

                        Intent tmpIntent = new Intent(getActivity(), CommonWebViewActivity.class);
                        webViewParam.putToIntent(tmpIntent);
                        startActivity(tmpIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "联系客服发送异常错误，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

            }
        }
    };

}
