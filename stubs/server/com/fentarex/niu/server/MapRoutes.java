package com.fentarex.niu.server;

import com.baidu.location.CoordinateTransform;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.fentarex.niu.server.StubServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

/**
 * The map service's coordinate conversion that support.map.CoordConvertor calls
 * (api.map.baidu.com/ag/coord/convert?from=0&to=2&x=lng&y=lat): WGS-84 to GCJ-02 (the same offset
 * formula the location stand-in uses), x and y answered Base64-encoded as decimal text, error 0 on success;
 * and Google's reverse geocoding that GoogleGeoCoderImpl calls (maps.googleapis.com/maps/api/geocode/json?latlng=lat,lng),
 * answered as the Baidu geocoding stand-in does, from the same places (PoiSearch.nearestPlace): the address and city of
 * the place nearest to the point within 2 km, or the point itself written "latitude,longitude" where no place is that near.
 */
final class MapRoutes {
    private MapRoutes() {
    }

    static void install(StubServer server) {
        server.handle("/ag/coord/convert", MapRoutes::convert);
        server.handle("/maps/api/geocode/json", MapRoutes::geocode);
    }

    static String convert(Request request, StubState state) {
        JsonObject json = new JsonObject();
        try {
            double lng = Double.parseDouble(request.param("x"));
            double lat = Double.parseDouble(request.param("y"));
            double[] gcj = CoordinateTransform.wgsToGcj(lat, lng);
            json.addProperty("error", 0);
            json.addProperty("x", encode(gcj[1]));
            json.addProperty("y", encode(gcj[0]));
        } catch (RuntimeException e) {
            json.addProperty("error", 1);
        }
        return json.toString();
    }

    /** latlng -> one result (status OK): the nearest place's (within 2 km) address and its city (locality), else the point; INVALID_REQUEST without a point. */
    static String geocode(Request request, StubState state) {
        JsonObject json = new JsonObject();
        JsonArray results = new JsonArray();
        try {
            // No key parameter is read here, while Google's service answers REQUEST_DENIED to a
            // request without a valid key.
            String[] point = request.param("latlng").split(",");
            double lat = Double.parseDouble(point[0]);
            double lng = Double.parseDouble(point[1]);
            PoiInfo place = PoiSearch.nearestPlace(new LatLng(lat, lng));
            // Google's service also gives each result geometry, place_id and types, and often
            // several results for one point; here there is always exactly one result, holding only
            // formatted_address and address_components.
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", place != null && place.address != null ? place.address
                    : String.format(Locale.US, "%.6f,%.6f", lat, lng));
            JsonArray components = new JsonArray();
            if (place != null && place.city != null) {
                JsonObject city = new JsonObject();
                city.addProperty("long_name", place.city);
                JsonArray types = new JsonArray();
                types.add("locality");
                city.add("types", types);
                components.add(city);
            }
            result.add("address_components", components);
            results.add(result);
            json.addProperty("status", "OK");
        } catch (RuntimeException e) {
            json.addProperty("status", "INVALID_REQUEST");
        }
        json.add("results", results);
        return json.toString();
    }

    private static String encode(double value) {
        return Base64.getEncoder().encodeToString(Double.toString(value).getBytes(StandardCharsets.US_ASCII));
    }
}
