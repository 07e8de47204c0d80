// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): the text content of a shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {
    public String text;
}
