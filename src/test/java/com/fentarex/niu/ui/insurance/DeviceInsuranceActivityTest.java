/*
 * Robolectric test of the two insurance web screens opened from Home. It checks the URL each page
 * loads, built from the logged-in user's uid, token, device and app channel. It also sends links
 * through the page's WebViewClient to see which intent or message each kind of link produces.
 */
package com.fentarex.niu.ui.insurance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentarex.niu.AppConfig;
import com.fentarex.niu.R;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.myinsurance.InsuranceUser;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The insurance web pages for a vehicle and for me, opened from Home. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInsuranceActivityTest {
    private InsuranceUser user;

    @Before
    public void setUp() {
        user = InsuranceUser.login("d10", "scooter");
    }

    @After
    public void tearDown() {
        // The WeChat-installed flag is set through a static call, so it is set back to false after
        // every test.
        WXApiImpl.setWXAppInstalled(false);
        user.stop();
    }

    @Test
    public void insurancePagesOpenWithTheirUrlsAndLinksGoWhereTheCodeSends() {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        // A null channel appears as an empty appChannel value in the URL.
        String channel = AppConfig.getInstance().getAppChannel() == null ? "" : AppConfig.getInstance().getAppChannel();
        DeviceInsuranceActivity device = user.openFromHome(R.string.home_entry_device_insurance, DeviceInsuranceActivity.class);
        WebView page = device.findViewById(R.id.insurance_webView);
        // The device page carries uid, token, udid, the device's category as dType, the platform
        // and the channel, in that order.
        assertEquals("https://h5.insurance.example/views/webview/insure/judge.html?uid=" + user.uid + "&token="
                        + cache.getToken() + "&udid=d10&dType=" + cache.getDevice("d10").getCategory() + "&type=android&appChannel=" + channel,
                shadowOf(page).getLastLoadedUrl());

        WebViewClient links = shadowOf(page).getWebViewClient();
        // A phone link opens the dialer with the same tel: data instead of loading in the page.
        links.shouldOverrideUrlLoading(page, "tel:4006263030");
        Intent call = shadowOf(device).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4006263030", call.getDataString());

        // A download link goes to the browser with its fragment removed.
        links.shouldOverrideUrlLoading(page, "https://h5.insurance.example/app.html#vipcaredownload");
        Intent browser = shadowOf(device).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://h5.insurance.example/app.html", browser.getDataString());

        // A WeChat pay link with WeChat not installed only shows a toast. Once the flag is set,
        // the same link starts an activity with the link as its data.
        links.shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=p1");
        assertEquals(device.getString(R.string.wxpay_unavailable_tip), ShadowToast.getTextOfLatestToast());
        WXApiImpl.setWXAppInstalled(true);
        links.shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=p1");
        assertEquals("weixin://wap/pay?prepayid=p1", shadowOf(device).getNextStartedActivity().getDataString());

        MyInsuranceActivity mine = user.openFromHome(R.string.home_entry_my_insurance, MyInsuranceActivity.class);
        // The personal page carries no udid or dType, only uid, token, platform and channel.
        assertEquals("https://h5.insurance.example/views/webview/insure/insures.html?uid=" + user.uid + "&token="
                        + cache.getToken() + "&type=android&appChannel=" + channel,
                shadowOf((WebView) mine.findViewById(R.id.insurance_webView)).getLastLoadedUrl());
    }
}
