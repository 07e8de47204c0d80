/*
 * Keeps one shared, lazily created holder of a udid and an InsurancePackDetailsNewResponse. Every
 * getInstance call returns the same object until clearInstance drops it, and the next call after
 * that starts an empty one.
 */
package com.fentarex.niu.entity;

public class BuyInsuranceData  {
    private static BuyInsuranceData mData;
    private String udid;
    private InsurancePackDetailsNewResponse Response;

    private BuyInsuranceData() {

    }

    public static BuyInsuranceData getInstance() {
        if (mData == null) {
            mData = new BuyInsuranceData();
        }
        return mData;
    }

    public static void clearInstance() { mData = null;}

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public InsurancePackDetailsNewResponse getResponse() {
        return Response;
    }

    public void setResponse(InsurancePackDetailsNewResponse response) {
        Response = response;
    }
}
