/*
 * Carries a reply for one device udid with three more strings, str, btencode and btId, each null
 * until its setter runs; it adds no logic beyond BaseResponse.
 */
package com.fentarex.niu.entity;

public class BleCodeResponse extends BaseResponse
{

   private String udid;
   private String str;
   private String btencode;
   private String btId;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str)
    {
        this.str = str;
    }

    public String getBtencode()
    {
        return btencode;
    }

    public void setBtencode(String btencode)
    {
        this.btencode = btencode;
    }

    public String getBtId() {
        return btId;
    }

    public void setBtId(String btId) {
        this.btId = btId;
    }
}
