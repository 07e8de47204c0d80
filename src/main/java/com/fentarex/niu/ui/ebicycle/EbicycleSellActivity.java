package com.fentarex.niu.ui.ebicycle;

import com.fentarex.niu.R;

/**
 * The dealers near the e-bike in the "udid" extra (the vendor's web page, given the bike's last
 * position).
 */
public class EbicycleSellActivity extends EbicycleServiceActivity {

    private static final String DEALER_URL = "https://h5.appvendor.example/views/webview/branch/dealer.html?uid={uid}&token={token}&lat={lat}&lng={lng}&udid={udid}";

    public EbicycleSellActivity() {
        super(EbicycleSellActivity.class.getSimpleName(), R.string.eb_dealer_locale, DEALER_URL);
    }
}
