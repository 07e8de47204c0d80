// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): makes the IWXAPI handle (WXApiImpl, the stand-in WeChat).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /**
     * checkSignature is ignored here; the real factory verifies the WeChat app's signature when it
     * is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }
}
