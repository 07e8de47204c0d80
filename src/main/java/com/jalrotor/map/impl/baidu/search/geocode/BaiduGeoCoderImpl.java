/*
 * Adapts Baidu's GeoCoder to CGeoCoder. reverseGeoCode records whether a landmark is wanted and
 * starts a Baidu request. The listener installed by setOnGetGeoCodeResultListener turns Baidu's
 * asynchronous answer into a CReverseGeoCodeResult, so it must be set before requesting, or the
 * answer is never seen. Forward geocode results are reduced to a success flag. The poiNeeded flag
 * is the only state shared between the request and the callback.
 */
package com.jalrotor.map.impl.baidu.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jalrotor.map.impl.baidu.DataConvertor;
import com.jalrotor.map.model.CAddressDetail;
import com.jalrotor.map.search.geocode.CGeoCodeResult;
import com.jalrotor.map.search.geocode.CGeoCoder;
import com.jalrotor.map.search.geocode.CReverseGeoCodeOption;
import com.jalrotor.map.search.geocode.CReverseGeoCodeResult;
import com.jalrotor.map.search.geocode.OnCGetGeoCoderResultListener;

import java.util.List;

/**
 * 基于百度GeoCoder的地理编码，结果转换后交给监听器
 */
public class BaiduGeoCoderImpl implements CGeoCoder {

    /**
     * The one native GeoCoder for this instance; every request and the listener go through it
     * until destroy releases it.
     */
    private GeoCoder geoCoder = null;

    // 最近一次请求是否需要POI（地标）
    private boolean poiNeeded = false;

    public BaiduGeoCoderImpl() {
        geoCoder = GeoCoder.newInstance();
    }

    @Override
    public void setOnGetGeoCodeResultListener(final OnCGetGeoCoderResultListener listener) {
        // A null listener detaches the Baidu callback instead of wrapping null, so no wrapper is
        // left calling a null listener.
        if (listener == null) {
            geoCoder.setOnGetGeoCodeResultListener(null);
            return;
        }
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                CGeoCodeResult cResult = new CGeoCodeResult();
                // A null result or any error code other than NO_ERROR counts as failure. No field
                // other than success is filled.
                cResult.setSuccess(result != null && result.error == SearchResult.ERRORNO.NO_ERROR);
                listener.onGetGeoCodeResult(cResult);
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                listener.onGetReverseGeoCodeResult(toReverseGeoCodeResult(result));
            }
        });
    }

    @Override
    public void reverseGeoCode(CReverseGeoCodeOption option) {
        // Stored before the request because the callback receives only Baidu's result. The
        // callback reads the flag when the result arrives, so it reflects the most recent
        // reverseGeoCode call.
        poiNeeded = option.isPoiNeeded();
        // Only the location is sent to Baidu; the POI choice is applied locally when the result is
        // converted.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(DataConvertor.fromLatLng(option.getLocation())));
    }

    @Override
    public void destroy() {
        geoCoder.destroy();
    }

    private CReverseGeoCodeResult toReverseGeoCodeResult(ReverseGeoCodeResult result) {
        CReverseGeoCodeResult cResult = new CReverseGeoCodeResult();
        // Failure returns early with only success=false, leaving location, address, landmark and
        // detail unset.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            cResult.setSuccess(false);
            return cResult;
        }
        cResult.setSuccess(true);
        cResult.setLocation(DataConvertor.toLatLng(result.getLocation()));
        cResult.setAddress(result.getAddress());

        // 地标为最近的POI名称
        List<PoiInfo> pois = result.getPoiList();
        // Without poiNeeded, or when Baidu returns no POIs, the landmark stays unset.
        if (poiNeeded && pois != null && pois.size() > 0) {
            cResult.setLandmark(pois.get(0).name);
        }

        ReverseGeoCodeResult.AddressComponent component = result.getAddressDetail();
        // Baidu's street is stored as the route. The detail stays unset when Baidu gives no
        // address component.
        if (component != null) {
            CAddressDetail detail = new CAddressDetail();
            detail.setProvince(component.province);
            detail.setCity(component.city);
            detail.setDistrict(component.district);
            detail.setRoute(component.street);
            detail.setStreetNumber(component.streetNumber);
            cResult.setAddressDetail(detail);
        }
        return cResult;
    }
}
