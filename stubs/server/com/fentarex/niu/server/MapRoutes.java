package com.fentarex.niu.server;

import com.baidu.location.CoordinateTransform;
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
 * answered from the point given as the Baidu geocoding stand-in does: the point written "latitude,longitude".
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

    /** latlng -> one result (status OK) whose formatted_address is the point; INVALID_REQUEST without a point. */
    static String geocode(Request request, StubState state) {
        JsonObject json = new JsonObject();
        JsonArray results = new JsonArray();
        try {
            String[] point = request.param("latlng").split(",");
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", String.format(Locale.US, "%.6f,%.6f",
                    Double.parseDouble(point[0]), Double.parseDouble(point[1])));
            result.add("address_components", new JsonArray());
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
