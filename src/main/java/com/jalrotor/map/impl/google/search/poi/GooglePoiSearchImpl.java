/*
 * Searches places by keyword through Android's Geocoder. searchInCity builds a query string, runs
 * the blocking lookup on a new background thread, and posts the CPoiResult back to the main looper
 * for the listener. destroy sets a flag and clears the listener, so lookups that finish later are
 * dropped on the main thread. Each search starts its own thread and runs to completion, because
 * nothing cancels it.
 */
package com.jalrotor.map.impl.google.search.poi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalrotor.map.MapLogger;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.search.poi.CPoiCitySearchOption;
import com.jalrotor.map.search.poi.CPoiItem;
import com.jalrotor.map.search.poi.CPoiResult;
import com.jalrotor.map.search.poi.CPoiSearch;
import com.jalrotor.map.search.poi.OnCGetPoiSearchResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过系统的地理编码服务按关键字（加城市）检索地点，在后台线程执行，结果在主线程交给监听器
 */
public class GooglePoiSearchImpl implements CPoiSearch {
    private static final String TAG = GooglePoiSearchImpl.class.getSimpleName();

    private Context context = null;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * started the search.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private OnCGetPoiSearchResultListener listener = null;
    /**
     * Checked on the main thread just before delivery; it does not stop a lookup that is already
     * running.
     */
    private boolean destroyed = false;

    public GooglePoiSearchImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setOnGetPoiSearchResultListener(OnCGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void searchInCity(final CPoiCitySearchOption option) {
        // For example, keyword "coffee" with city "Paris" gives "coffee, Paris", while an empty or
        // null city leaves just the keyword.
        final String query = TextUtils.isEmpty(option.getCity()) ? option.getKeyword()
                : option.getKeyword() + ", " + option.getCity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getFromLocationName can block on network I/O, which is why it runs off the main
                // thread. The page size is used as the maximum number of results.
                final CPoiResult result = search(query, option.getPageSize());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onGetPoiResult(result);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private CPoiResult search(String query, int maxResults) {
        CPoiResult result = new CPoiResult();
        // An empty query, or a device without a Geocoder backend, fails at once without calling
        // the service.
        if (TextUtils.isEmpty(query) || !Geocoder.isPresent()) {
            result.setSuccess(false);
            return result;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocationName(query, maxResults);
            List<CPoiItem> items = new ArrayList<CPoiItem>();
            if (addresses != null) {
                for (Address address : addresses) {
                    items.add(toPoiItem(address));
                }
            }
            // Success means at least one address was found. Zero matches report failure with an
            // empty list attached.
            result.setSuccess(!items.isEmpty());
            result.setPoiList(items);
        } catch (IOException e) {
            MapLogger.error(TAG, e.getMessage());
            result.setSuccess(false);
        }
        return result;
    }

    private static CPoiItem toPoiItem(Address address) {
        CPoiItem item = new CPoiItem();
        StringBuilder line = new StringBuilder();
        // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped and the
        // address is "". Otherwise lines are joined by single spaces, so "1 Main St" and
        // "Springfield" become "1 Main St Springfield".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(address.getAddressLine(i));
        }
        item.setAddress(line.toString());
        item.setCity(address.getLocality());
        // The Address feature name serves as the landmark.
        item.setLandmark(address.getFeatureName());
        item.setPostcode(address.getPostalCode());
        // The location is left unset unless both coordinates are present.
        if (address.hasLatitude() && address.hasLongitude()) {
            item.setLocation(new CLatLng(address.getLatitude(), address.getLongitude()));
        }
        return item;
    }
}
