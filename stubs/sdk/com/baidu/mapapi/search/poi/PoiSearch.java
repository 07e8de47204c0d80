// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): the POI search service. It knows only the places a test or
// a run adds with addPlace (none at first); a search answers, on the main thread, the known places whose name or address
// contains the keyword (NO_ERROR), or that nothing was found (RESULT_NOT_FOUND, no POIs).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static final List<PoiInfo> places = new ArrayList<PoiInfo>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** Adds a place the search knows. */
    public static void addPlace(PoiInfo place) {
        synchronized (places) {
            places.add(place);
        }
    }

    /** Forgets the places added. */
    public static void clearPlaces() {
        synchronized (places) {
            places.clear();
        }
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Returns false when there is no keyword or the search was destroyed. */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.keyword == null) {
            return false;
        }
        final PoiResult result = new PoiResult();
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        String keyword = option.keyword.trim();
        synchronized (places) {
            for (PoiInfo place : places) {
                if (!keyword.isEmpty() && ((place.name != null && place.name.contains(keyword))
                        || (place.address != null && place.address.contains(keyword)))) {
                    found.add(place);
                }
            }
        }
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.poiList = found;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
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
