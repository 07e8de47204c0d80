/*
 * Reverse-geocodes through Google's Geocoding web service using Volley. reverseGeoCode formats a
 * request URL from the location, the server key and the device language, then queues a JSON
 * request. Both the success and error paths end in deliver, which forwards the result only if a
 * listener is still set. toResult keeps only the first result and sorts its address components by
 * type into a CAddressDetail. destroy clears the listener, cancels this instance's pending
 * requests and stops the queue.
 */
package com.jalrotor.map.impl.google.search.geocode;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalrotor.map.MapLogger;
import com.jalrotor.map.model.CAddressDetail;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.search.geocode.CGeoCoder;
import com.jalrotor.map.search.geocode.CReverseGeoCodeOption;
import com.jalrotor.map.search.geocode.CReverseGeoCodeResult;
import com.jalrotor.map.search.geocode.OnCGetGeoCoderResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 通过谷歌地理编码网络服务（使用服务端密钥）进行逆地理编码，结果在主线程交给监听器
 */
public class GoogleGeoCoderImpl implements CGeoCoder {
    private static final String TAG = GoogleGeoCoderImpl.class.getSimpleName();

    /**
     * The placeholders are latitude, longitude, key and language tag, in that order.
     */
    private static final String URL_REVERSE_GEOCODE = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&key=%s&language=%s";

    private Context context = null;
    private String serverKey = null;
    /**
     * Built from the application context, so the queue does not hold on to the Context passed in.
     */
    private RequestQueue requestQueue = null;
    /**
     * Read at every delivery, so setting or clearing it also affects requests already in flight.
     */
    private OnCGetGeoCoderResultListener listener = null;

    public GoogleGeoCoderImpl(Context context, String serverKey) {
        this.context = context;
        this.serverKey = serverKey;
        this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    @Override
    public void setOnGetGeoCodeResultListener(OnCGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void reverseGeoCode(final CReverseGeoCodeOption option) {
        CLatLng location = option.getLocation();
        // The language is the default locale's BCP 47 tag, such as "zh-CN", so addresses come back
        // in the device language.
        String url = String.format(Locale.US, URL_REVERSE_GEOCODE, String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), serverKey, Locale.getDefault().toLanguageTag());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The option is captured so the parser can copy its location and read
                        // isPoiNeeded.
                        deliver(toResult(response, option));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MapLogger.error(TAG, "reverse geocode failed: " + error);
                // A failure still carries the requested location, so the listener can tell which
                // request failed.
                CReverseGeoCodeResult result = new CReverseGeoCodeResult();
                result.setSuccess(false);
                result.setLocation(option.getLocation());
                deliver(result);
            }
        });
        // Tagging with this lets destroy cancel exactly this instance's pending requests.
        request.setTag(this);
        requestQueue.add(request);
    }

    @Override
    public void destroy() {
        listener = null;
        // Cancelling first keeps responses to queued requests from being delivered. After stop the
        // queue no longer processes requests, so destroy is final for this instance.
        requestQueue.cancelAll(this);
        requestQueue.stop();
    }

    private void deliver(CReverseGeoCodeResult result) {
        // With no listener set, or after destroy, results are dropped silently.
        if (listener != null) {
            listener.onGetReverseGeoCodeResult(result);
        }
    }

    /* 取第一个结果的格式化地址和地址组成；需要POI时，地标取兴趣点、场所或建筑的名称 */
    private CReverseGeoCodeResult toResult(JSONObject response, CReverseGeoCodeOption option) {
        CReverseGeoCodeResult result = new CReverseGeoCodeResult();
        result.setLocation(option.getLocation());
        JSONArray results = response.optJSONArray("results");
        // A status other than "OK", such as "ZERO_RESULTS", or an empty results array means
        // failure. The location has already been set above.
        if (!"OK".equals(response.optString("status")) || results == null || results.length() == 0) {
            result.setSuccess(false);
            return result;
        }

        JSONObject first = results.optJSONObject(0);
        result.setSuccess(true);
        // A missing formatted_address yields "" rather than null.
        result.setAddress(first.optString("formatted_address", ""));

        CAddressDetail detail = new CAddressDetail();
        JSONArray components = first.optJSONArray("address_components");
        if (components != null) {
            // Each component goes to the first matching category in the chain below, so order
            // decides overlaps. A later component in the same category overwrites an earlier one.
            // For example, types ["locality","political"] set the city, and
            // "administrative_area_level_2" fills the district.
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.optJSONObject(i);
                // optString returns "" when long_name is missing, so a category can end up set to
                // "".
                String name = component.optString("long_name");
                JSONArray types = component.optJSONArray("types");
                if (hasType(types, "country")) {
                    detail.setCountry(name);
                } else if (hasType(types, "administrative_area_level_1")) {
                    detail.setProvince(name);
                } else if (hasType(types, "locality")) {
                    detail.setCity(name);
                } else if (hasType(types, "sublocality") || hasType(types, "administrative_area_level_2")) {
                    detail.setDistrict(name);
                } else if (hasType(types, "route")) {
                    detail.setRoute(name);
                } else if (hasType(types, "street_number")) {
                    detail.setStreetNumber(name);
                } else if (hasType(types, "postal_code")) {
                    detail.setPostCode(name);
                } else if (option.isPoiNeeded() && result.getLandmark() == null
                        && (hasType(types, "point_of_interest") || hasType(types, "establishment") || hasType(types, "premise"))) {
                    result.setLandmark(name);
                }
            }
        }
        // The detail is attached even when no components were found, so callers get an empty
        // CAddressDetail rather than null.
        result.setAddressDetail(detail);
        return result;
    }

    private static boolean hasType(JSONArray types, String type) {
        // A missing types array counts as no match.
        if (types == null) {
            return false;
        }
        for (int i = 0; i < types.length(); i++) {
            if (type.equals(types.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
