/*
 * Shows a device's basic diagnostic data and an embedded web page for the same device. The host
 * calls setData with a device id after the view exists. setData reads the first entry of the
 * shared inquiry list, fills the labels and wires a GPS popup. It then configures the WebView and
 * loads a signed test-tool page built from the device id and the cached user id. The WebView
 * client keeps test-tool pages in the view, hands other links to system activities, and shows a
 * loading dialog while a page loads; page scripts can call back through a JavaScript bridge to
 * handle login timeout, open another web screen or reload.
 */
package com.fentarex.niu.ui.testutils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.HttpUtils;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.entity.TestUtilsInquireResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.common.CommonWebViewActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.MD5Util;
import com.fentarex.niu.util.UIHelper;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.springframework.web.util.UriTemplate;

/**
 * 调试助手 基本数据界面
 *
 */
public class TestUtilsBasicDataFragment extends Fragment {
    /**
     * URI template whose three placeholders are filled by loadWebPage; its host is also what
     * isTestToolHost compares links against, so changing it changes which links stay inside the
     * WebView.
     */
    private static final String TEST_TOOL_URL = "https://admin.tracker.example/TestTool?udid={udid}&userId={userId}&sign={sign}";

    //res
    private View rootView;

    //views
    private TextView romVersionText;
    private TextView gpsCountText;
    private TextView gpsSignalText;
    private TextView lngLatText;
    private TextView addressText;
    private TextView gsmSignalText;
    private TextView chipPowerText;
    private WebView webView;
    private TextView noGpsText;

    //data
    private String udid;
    /**
     * Created on the first page start and kept afterwards; onPageStarted only creates it while
     * this field is null.
     */
    private Dialog loadingDialog;
    TestUtilsInquireResponse inquireResponse;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so initViews runs once and the
        // bound views and their content survive when the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.test_utils_basic_data_fragment, null);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        romVersionText = (TextView) rootView.findViewById(R.id.tv_text01);
        gpsCountText = (TextView) rootView.findViewById(R.id.tv_text02);
        gpsSignalText = (TextView) rootView.findViewById(R.id.tv_text03);
        lngLatText = (TextView) rootView.findViewById(R.id.tv_text04);
        addressText = (TextView) rootView.findViewById(R.id.tv_text05);
        gsmSignalText = (TextView) rootView.findViewById(R.id.tv_text06);
        chipPowerText = (TextView) rootView.findViewById(R.id.tv_text07);
        noGpsText = (TextView) rootView.findViewById(R.id.tv_text003);
        webView = (WebView) rootView.findViewById(R.id.service_webview);
    }

    /**
     * Must run after onCreateView: when romVersionText is still null only udid and inquireResponse
     * are stored and nothing is shown or loaded. The shared inquiry list needs at least one entry,
     * since get(0) runs before any check.
     */
    public void setData(String udid) {
        this.udid = udid;
        inquireResponse = (TestUtilsInquireResponse) TestUtilsInquireResponse.getListInstance().get(0);
        if (romVersionText != null) {
            romVersionText.setText(inquireResponse.getRom_version());
            // Concatenating an empty string turns the count into a String for setText.
            gpsCountText.setText(inquireResponse.getGps_count() + "");
            // With at least one GPS signal entry the clickable signal label is shown; with none,
            // the no-GPS label takes its place.
            if (inquireResponse.getGps_signal().size() > 0) {
                gpsSignalText.setVisibility(View.VISIBLE);
                noGpsText.setVisibility(View.GONE);
            } else {
                gpsSignalText.setVisibility(View.GONE);
                noGpsText.setVisibility(View.VISIBLE);
            }
            addressText.setText(inquireResponse.getAddress());
            lngLatText.setText(inquireResponse.getLng() + "," + inquireResponse.getLat());
            // The value is shown as a magnitude with a minus sign and unit added, so a stored 85
            // displays as -85db.
            gsmSignalText.setText("-" + inquireResponse.getGsm_signal() + "db");
            chipPowerText.setText(inquireResponse.getChip_power() + "%电量");
            gpsSignalText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getActivity(), "显示GPS", Toast.LENGTH_SHORT).show();
                    // A new popup is built on each click and anchored below the signal label.
                    GpsListPopupWindow popupWindow = new GpsListPopupWindow(getActivity());
                    popupWindow.showAsDropDown(gpsSignalText);

                }
            });

            // Settings, bridge and client must be in place before loading so the first page
            // already uses the cache mode and URL routing.
            configureWebView();
            loadWebPage();
        }
    }

    private void loadWebPage() {
        // Offline, the bundled failure page from assets is shown instead of the remote page.
        if (!Networks.getInstance().isNetConnected()) {
            webView.loadUrl("file:///android_asset/html/web_load_failure.html");
        } else {
            Map<String, String> variables = new HashMap<>();

            UserMemoryCache memoryCache = UserMemoryCache.getInstance();

            //url中的"?"后面的参数的生成规则
            StringBuffer sb = new StringBuffer();
            // The signature is the MD5 of udid, user id and the fixed salt concatenated in this
            // order with no separators.
            sb.append(udid).append(memoryCache.getUid()).append("SIGN_SALT_PLACEHOLDER");
            String signString = MD5Util.getMD5String(sb.toString());

            variables.put("userId", memoryCache.getUid());
            variables.put("udid", udid);
            variables.put("sign", signString);

            // UriTemplate fills each placeholder by name from the map and encodes the values, so
            // the map's order does not matter.
            UriTemplate template = new UriTemplate(TEST_TOOL_URL);
            URI expanded = template.expand(variables);
            Logger.debug("TestUtilsBasicDataFragm", "url = " + expanded.toString());

            webView.loadUrl(expanded.toString());
        }
    }

    /**
     * Runs on every setData call, so the settings, bridge and clients are applied again each time.
     */
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        //Web缓存模式
        if (Networks.getInstance().isNetConnected()) {
            //网络畅通时，正常加载。
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //断网时，从本地缓存加载。
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        settings.setAllowFileAccess(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Page scripts reach the inner bridge class under the name android; only its methods
        // annotated with JavascriptInterface are callable.
        webView.addJavascriptInterface(new JsCallAndroidMethod(), "android");

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            // Three routes: tel: links open the dialer, links on the test-tool host load in this
            // WebView, and any other URL goes to whichever activity handles ACTION_VIEW; returning
            // true tells the WebView not to load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    //点击电话号码，直接拨打
                    Intent intent = new Intent();
                    // ACTION_DIAL opens the dialer with the number filled in without placing the
                    // call, so no call permission is needed.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (isTestToolHost(url)) {
                    view.loadUrl(url);
                } else {
                    //其他站点的页面交给系统浏览器打开
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // When no installed app can open the link it is only logged and the page
                        // stays as it is.
                        Logger.debug("TestUtilsBasicDataFragm", "no activity for url");
                    }
                    return true;
                }
                Logger.debug("TestUtilsBasicDataFragm", "shouldOverrideUrlLoading");
                return false;//true表示此事件在此结束，不会重定向
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug("TestUtilsBasicDataFragm", "onPageStarted");
                super.onPageStarted(view, url, favicon);
                // The dialog is created only once, and not while the activity is finishing, since
                // a dialog cannot be shown on a finishing activity.
                if (loadingDialog == null) {
                    if (!getActivity().isFinishing()) {
                        loadingDialog = UIHelper.showCommonLoadingDiaLog(getActivity());
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug("TestUtilsBasicDataFragm", "onPageFinished");
                super.onPageFinished(view, url);
                // Dismissed only while it is showing and the activity is still alive.
                if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                    if (!getActivity().isFinishing()) {
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                Logger.debug("TestUtilsBasicDataFragm", "onReceivedError");
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error replaces the page with the bundled failure page.
                view.loadUrl("file:///android_asset/html/web_load_failure.html");
            }
        });
    }

    /**
     * Hosts are compared case-insensitively; a URL without a host, such as a mailto: link, gives
     * null and so returns false, sending it to the external route.
     */
    private static boolean isTestToolHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(TEST_TOOL_URL).getHost());
    }

    /**
     * js 回调Android方法
     */
    private class JsCallAndroidMethod {

        @JavascriptInterface
        public void handleLoginTimeout() {
            HttpUtils.handleLoginTimeout(getActivity(), null);
        }

        @JavascriptInterface
        public void forward(String url, boolean showHeader) {
            Logger.debug("TestUtilsBasicDataFragm", "javascript forward");
            CommonWebViewParam param = new CommonWebViewParam();
            param.setUrl(url);
            param.setShowHeader(showHeader);
            param.setShowLoading(true);
            Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
            param.putToIntent(intent);
            startActivity(intent);
        }

        @JavascriptInterface
        public void refresh() {
            Logger.debug("TestUtilsBasicDataFragm", "javascript refresh");
            // Bridge methods are called on a WebView background thread, so the reload is posted to
            // the view's UI thread before the WebView is touched.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    loadWebPage();
                }
            });
        }
    }
}
