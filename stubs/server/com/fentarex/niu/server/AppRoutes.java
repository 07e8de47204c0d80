/*
 * Registers handlers on the StubServer for the app's login, device list, message, position,
 * unbind, settings, splash ad, safe zone and category paths. Each handler resolves the caller
 * through StubServer.user, where the path needs one, and reads or changes the shared StubState. It
 * builds its answer on the object from StubServer.ok() and returns it as a JSON string. Settings
 * stored by userSet come back through addSettings, which sends digit-only values as numbers and an
 * unset push as 1. Answering positions also moves the device's breakpoint to the last record sent,
 * so each call depends on the ones before it.
 */
package com.fentarex.niu.server;

import com.fentarex.niu.server.StubServer.Request;
import com.fentarex.niu.server.StubState.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The paths the stand-in answers, with the parameters of HttpConstants and the literal URLs of
 * the app, in the shapes of the entity classes the app parses them into (named at each path).
 */
final class AppRoutes {

    /** User settings that /service/user_set stores and the login answer reads back (UserSession fields). */
    private static final String[] SETTING_KEYS = {
            "push", "report", "guard", "notice", "abmove", "remind", "safezone", "mark",
            "name", "sex", "lpn", "realname", "idcard"};

    private AppRoutes() {
    }

    static void install(StubServer server) {
        server.handle("/service/authNew", AppRoutes::login);
        server.handle("/service/auth", AppRoutes::login);
        server.handle("/device/get", AppRoutes::deviceList);
        server.handle("/service/notify", AppRoutes::messages);
        server.handle("/service/location", AppRoutes::positions);
        server.handle("/service/unbind", AppRoutes::unbind);
        server.handle("/service/user_set", AppRoutes::userSet);
        server.handle("/ad/beginAd", AppRoutes::splashAd);
        server.handle("/service/safezone", AppRoutes::safeZones);
        server.handle("/device/category", AppRoutes::categories);
    }

    /** user, pwd, type -> UserSession, with a new token. */
    static String login(Request request, StubState state) {
        User user = state.login(request.param("user"), request.param("pwd"));
        if (user == null) {
            return StubServer.error(2001, "wrong phone number or password");
        }
        JsonObject json = StubServer.ok();
        json.addProperty("uid", user.uid);
        json.addProperty("user", user.phone);
        json.addProperty("phone", user.phone);
        json.addProperty("name", user.name);
        json.addProperty("photo", "");
        json.addProperty("time", user.time);
        json.addProperty("type", request.params.getOrDefault("type", "m"));
        json.addProperty("token", user.token);
        json.addProperty("access", user.access);
        json.addProperty("refresh", "");
        List<JsonObject> devices = state.devicesOf(user);
        json.add("device", array(devices));
        json.add("friend", array(state.friendsOf(user)));
        JsonArray udids = new JsonArray();
        for (JsonObject device : devices) {
            JsonObject udid = new JsonObject();
            udid.add("udid", device.get("udid"));
            udids.add(udid);
        }
        json.add("udids", udids);
        json.addProperty("count", devices.size());
        json.addProperty("new_vip", state.insuranceNewVip(user.uid));
        addSettings(json, user);
        return json.toString();
    }

    /** uid, token -> DeviceGetAllResponse (device, friend). */
    static String deviceList(Request request, StubState state) {
        User user = StubServer.user(request, state);
        JsonObject json = StubServer.ok();
        json.add("device", array(state.devicesOf(user)));
        json.add("friend", array(state.friendsOf(user)));
        return json.toString();
    }

    /** uid, token, time -> MessageObject: the user's messages after time. */
    static String messages(Request request, StubState state) {
        User user = StubServer.user(request, state);
        List<JsonObject> messages = state.messagesAfter(user, cursor(request));
        JsonObject json = StubServer.ok();
        json.addProperty("uid", user.uid);
        json.addProperty("count", messages.size());
        json.add("message", array(messages));
        return json.toString();
    }

    /**
     * uid, token, udid, time[, type] -> LocationObject: the positions after the cursor. Without a
     * type (99 friend or own phone, 100 find-my-phone) the device must be bound to the user, else
     * 3002. The device's sync cursor (breakpoint) moves on to the last record answered.
     */
    static String positions(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = request.param("udid");
        if (request.param("type") == null && !user.udids.contains(udid)) {
            return StubServer.error(3002, StubServer.NOT_BOUND);
        }
        List<JsonObject> points = state.positionsAfter(udid, cursor(request));
        JsonObject json = StubServer.ok();
        json.addProperty("udid", udid);
        JsonObject device = state.device(udid);
        if (device != null) {
            json.add("battery", device.get("battery"));
            json.add("state", device.get("state"));
            json.add("mode", device.get("mode"));
            if (!points.isEmpty()) {
                state.setDeviceField(udid, "breakpoint", points.get(points.size() - 1).get("record").getAsInt());
            }
        }
        json.addProperty("count", points.size());
        json.add("location", array(points));
        return json.toString();
    }

    /** uid, udid, token -> BindObject with the udid unbound, or 3002 when it was not bound. */
    static String unbind(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = request.param("udid");
        if (!state.unbindDevice(user.uid, udid)) {
            return StubServer.error(3002, StubServer.NOT_BOUND);
        }
        JsonObject json = StubServer.ok();
        json.addProperty("uid", user.uid);
        json.addProperty("udid", udid);
        return json.toString();
    }

    /**
     * uid, token and either key=...&value=... or the setting by name (push=1) -> stores it and answers
     * the user's settings.
     */
    static String userSet(Request request, StubState state) {
        User user = StubServer.user(request, state);
        if (request.param("key") != null && request.param("value") != null) {
            state.setSetting(user, request.param("key"), request.param("value"));
        }
        for (String key : SETTING_KEYS) {
            if (request.param(key) != null) {
                state.setSetting(user, key, request.param(key));
            }
        }
        JsonObject json = StubServer.ok();
        json.addProperty("uid", user.uid);
        addSettings(json, user);
        return json.toString();
    }

    /** width, height -> AdObject: close=1 unless a test configured an ad (cover is always there). */
    static String splashAd(Request request, StubState state) {
        JsonObject ad = state.ad();
        JsonObject json = StubServer.ok();
        json.addProperty("close", ad == null ? 1 : 0);
        json.add("cover", ad == null ? new JsonObject() : ad.deepCopy());
        return json.toString();
    }

    /** uid, token -> SafeRegionObject with the user's zones. */
    static String safeZones(Request request, StubState state) {
        User user = StubServer.user(request, state);
        JsonObject json = StubServer.ok();
        json.addProperty("count", user.zones.size());
        json.add("zone", array(user.zones));
        return json.toString();
    }

    private static void addSettings(JsonObject json, User user) {
        for (String key : SETTING_KEYS) {
            String value = user.settings.get(key);
            if (value == null && "push".equals(key)) {
                // push is on until the user turns it off; the app reads a missing push as 0 (off)
                value = "1";
            }
            if (value == null) {
                continue;
            }
            if (value.matches("-?\\d+")) {
                json.addProperty(key, Integer.valueOf(value));
            } else {
                json.addProperty(key, value);
            }
        }
    }

    /** The time cursor; a missing or unreadable one counts as 0 (everything). */
    private static long cursor(Request request) {
        try {
            return Long.parseLong(request.param("time"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** lang -> DeviceCategories: the catalogue, each category marked with the language asked for. */
    static String categories(Request request, StubState state) {
        JsonArray config = new JsonArray();
        for (JsonObject category : state.categories()) {
            JsonObject item = category.deepCopy();
            item.addProperty("lang", request.params.getOrDefault("lang", "zh"));
            config.add(item);
        }
        JsonObject json = StubServer.ok();
        json.addProperty("count", config.size());
        json.add("config", config);
        json.addProperty("last", config.size());
        return json.toString();
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }
}
