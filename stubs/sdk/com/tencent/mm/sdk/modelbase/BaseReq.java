// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): a request sent to WeChat. The stand-in WeChat (openapi.WXApiImpl)
// reads the request and answers with the matching BaseResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
