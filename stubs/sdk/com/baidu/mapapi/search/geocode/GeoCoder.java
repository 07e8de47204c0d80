// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): the geocoding service. It holds no address data of its
// own: a reverse geocode answers the address and city of the nearest place given to the POI search stand-in
// (PoiSearch.addPlace) within 2 km of the point, or, with none that near, the point itself written as "latitude,longitude"
// for the address and an empty address component; no nearby POIs. Results arrive on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.Locale;

public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    /**
     * Nothing in this stub calls the listener's onGetGeoCodeResult, because the stub has no
     * forward geocode. Baidu's GeoCoder answers through it from geocode(GeoCodeOption).
     */
    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns false when there is no point or the coder was destroyed. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.NO_ERROR;
        result.location = option.location;
        PoiInfo place = PoiSearch.nearestPlace(option.location);
        result.address = place != null && place.address != null ? place.address
                : String.format(Locale.US, "%.6f,%.6f", option.location.latitude, option.location.longitude);
        result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
        result.addressDetail.city = place == null ? null : place.city;
        result.poiList = new ArrayList<PoiInfo>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
