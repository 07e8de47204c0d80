// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): the POI search service. It knows only the places a test or
// a run adds with addPlace (none at first); a search answers, on the main thread, the known places in the city searched
// (places without a city are in every city) whose name or address contains the keyword (NO_ERROR), or that nothing was
// found (RESULT_NOT_FOUND, no POIs). The geocoding stand-ins (Baidu's GeoCoder, Google's in the server stand-in's MapRoutes)
// answer from the same places (nearestPlace: the nearest within 2 km).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    /** How far (metres) a place names a point. */
    private static final double NEAR = 2000;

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

    /** The known place nearest to a point within NEAR metres, or null when no place with a location is that near. */
    public static PoiInfo nearestPlace(LatLng point) {
        PoiInfo nearest = null;
        synchronized (places) {
            for (PoiInfo place : places) {
                if (place.location != null && DistanceUtil.getDistance(point, place.location) <= NEAR && (nearest == null
                        || DistanceUtil.getDistance(point, place.location) < DistanceUtil.getDistance(point, nearest.location))) {
                    nearest = place;
                }
            }
        }
        return nearest;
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
                boolean inCity = option.city == null || place.city == null || place.city.equals(option.city);
                if (inCity && !keyword.isEmpty() && ((place.name != null && place.name.contains(keyword))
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
