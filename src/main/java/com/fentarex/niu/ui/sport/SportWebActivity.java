/*
 * Shows a web page in a WebView for the device passed in the "udid" extra, building its address
 * from cached credentials and the device's name, photo and last address. The page drives the
 * screen through the script object "android": it can open a settings screen, report a login
 * timeout, close the screen, reload with a date flag, and switch pull-to-refresh on or off.
 * Pull-to-refresh and returning from the settings screen both ask the page to refresh itself
 * through its own motionController.refresh script rather than reloading the address. The finished
 * flag, set on destroy, stops the web client from loading further pages.
 */
package com.fentarex.niu.ui.sport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.HttpUtils;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.widget.PullToRefreshLayout;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.springframework.web.util.UriTemplate;

public class SportWebActivity extends CommonActivity {

	private static final String TAG = SportWebActivity.class.getSimpleName();
	private WebView webView;
	private String udid;
	/**
	 * Set only in onDestroy; once true, the WebViewClient callbacks below no longer load pages,
	 * log, or show the failure page.
	 */
	private boolean finished;
	private PullToRefreshLayout pullToRefreshLayout;
	private View headerView = null;
    /**
     * Used both when opening the settings screen from the page and when matching its result;
     * onActivityResult's parameter of the same name shadows it, hence this.requestCode there.
     */
    private final int requestCode = 1 ;


	public SportWebActivity() {
		super(TAG, R.string.sport_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setSlideFinishEnable(false);
		setContentView(R.layout.sport_web_activity);
		udid = getIntent().getStringExtra("udid");
        webView = (WebView) findViewById(R.id.webView);
        headerView = findViewById(R.id.sport_web_header);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		// 网页缓存的设置
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);


		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Exposes the @JavascriptInterface methods of JsCallAndroidMethod to page scripts as the
		// global object "android".
		webView.addJavascriptInterface(new JsCallAndroidMethod(), "android");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!finished) {
					view.loadUrl(url);
				}
				Logger.debug(TAG, "shouldOverrideUrlLoading");
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!finished) {
					Logger.debug(TAG, "onPageStarted");
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!finished) {
					Logger.debug(TAG, "onPageFinished");
					super.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (!finished) {
					Logger.debug(TAG, "onReceivedError");
					super.onReceivedError(view, errorCode, description,
							failingUrl);

					// On a load error the bundled failure page replaces the content, unless the
					// activity is already destroyed.
					view.loadUrl("file:///android_asset/html/web_load_failure.html");
				}
			}
		});

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
		pullToRefreshLayout.setHeadBgColor(getResources().getColor(R.color.care_header_bg));
		pullToRefreshLayout
				.setOnRefreshCallback(new PullToRefreshLayout.OnRefreshCallback() {

					@Override
					public void onRefresh() {
						refreshPage();
					}
				});

		loadPage(false);
	}

	/**
	 * Loads the bundled failure page when there is no network, otherwise the device page. With
	 * onlyLoadDate true the same address gets an extra date=1 parameter; this is the path page
	 * scripts reach through refresh(). UriTemplate.expand fills each {placeholder} from
	 * uriVariables by key and percent-encodes the values, so a name like "my bike" is sent as
	 * "my%20bike".
	 */
	private void loadPage(boolean onlyLoadDate) {

		String url = "";
		if (!Networks.getInstance().isNetConnected()) {
			webView.loadUrl("file:///android_asset/html/web_load_failure.html");
		} else {
			UserMemoryCache memCache = UserMemoryCache.getInstance();
			DeviceConfig device = memCache.getDeviceOrMyPhone(udid);

			String name = null;
			Map<String, Object> uriVariables = new HashMap<String, Object>();
			uriVariables.put("uid", memCache.getUid());
			uriVariables.put("token", memCache.getToken());
			uriVariables.put("udid", udid);
			if (device.isMyPhone()) {
				name = memCache.getUser().getName();
			} else {
				name = device.getName();
			}
			// A null name becomes an empty string and others are trimmed, so the name parameter
			// always has a value; the photo below gets the same null handling without trimming.
			name = (null == name) ? "" : name.trim();
			uriVariables.put("name", name);
			if (device.getPhoto() == null) {
				uriVariables.put("img", "");
			} else {
				uriVariables.put("img", device.getPhoto());
			}
			uriVariables.put("address",
					LocationHelper.getLastAddress(device));
			if (onlyLoadDate) {
				url = "https://h5.appvendor.example/webview/motion.html?uid={uid}&token={token}&udid={udid}&name={name}&img={img}&address={address}&type=android"
						+ "&date=1";
			} else {
				url = "https://h5.appvendor.example/webview/motion.html?uid={uid}&token={token}&udid={udid}&name={name}&img={img}&address={address}&type=android";
			}

			UriTemplate urlTemplate = new UriTemplate(url);
			URI uri = urlTemplate.expand(uriVariables);
			Logger.debug(TAG, "url = " + uri.toString());
			webView.loadUrl(uri.toString());
		}
	}

	/**
	 * Only runs the page's own refresh script; no network check and no address rebuild happen
	 * here.
	 */
	private void refreshPage() {
		if (webView != null) {
			webView.loadUrl("javascript:motionController.refresh()");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Only results from the settings screen opened by target() trigger a page refresh.
		if (requestCode == this.requestCode) {
			Logger.debug(TAG, "从设置页面返回");
			refreshPage();
		}
	}

	@Override
	protected void onDestroy() {
		finished = true;
		super.onDestroy();
	}

	private class JsCallAndroidMethod {
		@JavascriptInterface
		public void target(){
			// Opens SportMessage for the same device; its result comes back to onActivityResult,
			// which refreshes the page.
			Intent intent = new Intent(SportWebActivity.this, SportMessage.class);
			intent.putExtra("udid",udid);
			startActivityForResult(intent,SportWebActivity.this.requestCode);
		}

		@JavascriptInterface
		public void handleLoginTimeout(){
			// Lets the page report an expired session; the handling is delegated to HttpUtils with
			// this activity as context.
			HttpUtils.handleLoginTimeout(SportWebActivity.this, null);
		}

		@JavascriptInterface
		public void close() {
			SportWebActivity.this.finish();
		}

		@JavascriptInterface
		public void refresh() {
			Logger.debug(TAG, "javascript refresh");
			// Bridge methods are called on a WebView background thread, so the reload is posted to
			// the WebView's own thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
                    loadPage(true);
				}
			});
		}

		@JavascriptInterface
		public void shutPullFunction() {
			// Page scripts use this pair to block (true) or allow (false) the pull-to-refresh
			// gesture.
			pullToRefreshLayout.setShutPullFunction(true);
		}

		@JavascriptInterface
		public void openPullFunction() {
			pullToRefreshLayout.setShutPullFunction(false);
		}
	}
}
