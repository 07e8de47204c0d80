/*
 * Opens a web page of nearby service points for the bike named by the "udid" extra, in a
 * JavaScript-enabled WebView that keeps navigation inside itself. The address comes from a URI
 * template filled with the user's uid and token, the udid, and the bike's last known latitude and
 * longitude. The default constructor uses the maintenance page; subclasses pass their own tag,
 * title and template through the protected constructor. Their templates may use only these five
 * variable names, since expand needs a value for every variable.
 */
package com.fentarex.niu.ui.ebicycle;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentarex.niu.R;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.LocationHelper;
import com.jalrotor.map.MapUtils;
import com.jalrotor.map.model.CLatLng;

import org.springframework.web.util.UriTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * The repair shops near the e-bike in the "udid" extra (the vendor's web page, given the bike's
 * last position).
 */
public class EbicycleServiceActivity extends CommonActivity {

    private static final String MAINTAIN_URL = "https://h5.appvendor.example/views/webview/branch/maintain.html?uid={uid}&token={token}&lat={lat}&lng={lng}&udid={udid}";

    private final String urlTemplate;

    public EbicycleServiceActivity() {
        this(EbicycleServiceActivity.class.getSimpleName(), R.string.eb_maintain_locale, MAINTAIN_URL);
    }

    protected EbicycleServiceActivity(String tag, int titleResId, String urlTemplate) {
        super(tag, titleResId, true);
        this.urlTemplate = urlTemplate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebicycle_web_activity);
        String udid = getIntent().getStringExtra("udid");
        UserMemoryCache cache = UserMemoryCache.getInstance();
        Map<String, String> variables = new HashMap<String, String>();
        variables.put("uid", cache.getUid());
        variables.put("token", cache.getToken());
        variables.put("udid", udid);
        CLatLng position = LocationHelper.getLastPosition(cache.getDevice(udid));
        // When no valid position is known, lat and lng are filled with empty strings. The query
        // then carries lat= and lng= with no value, and expand does not fail on a missing
        // variable.
        if (MapUtils.isLocationValid(position)) {
            variables.put("lat", String.valueOf(position.getLatitude()));
            variables.put("lng", String.valueOf(position.getLongitude()));
        } else {
            variables.put("lat", "");
            variables.put("lng", "");
        }
        WebView webView = (WebView) findViewById(R.id.eb_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open in this WebView instead of being handed to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // expand encodes each value, so a token containing reserved characters still yields a
        // well-formed query.
        webView.loadUrl(new UriTemplate(urlTemplate).expand(variables).toString());
    }
}
