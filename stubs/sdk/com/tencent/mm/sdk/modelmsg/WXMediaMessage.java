// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): the message shared into WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public WXTextObject mediaObject;
}
