// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): takes the page and event reports and
// sends them nowhere.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

    private TCAgent() {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
