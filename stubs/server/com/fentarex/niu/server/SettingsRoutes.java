package com.fentarex.niu.server;

import com.fentarex.niu.server.StubServer.Request;
import com.fentarex.niu.server.StubState.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The paths of the settings, message, alarm, sport, firmware and test-tool screens: log out,
 * password, phone binding, photo, app version, feedback, position sharing with friends, message
 * answers and deletion, the wearer profile and step uploads, the firmware upgrade of a vehicle and
 * the test tool's device data. Answers are in the shapes of the entity classes named at each path,
 * computed from the request, from StubState and from what earlier calls stored here.
 * <p>
 * The newest app version is 0 (no update) until a test sets it with {@link #setLatestVersion};
 * a vehicle's firmware has no newer version until {@link #setNewFirmware}. A started firmware
 * upgrade is done at the second status query after it started.
 */
public final class SettingsRoutes {

    /** Code 4005: the old password is wrong. */
    private static final int WRONG_OLD_PASSWORD = 4005;
    /** Code 4001: the SMS code is wrong or was never sent. */
    private static final int WRONG_CODE = 4001;
    /** Code 3012: the phone number belongs to another account. */
    private static final int BOUND_TO_OTHER = 3012;
    /** Code 3002: the device is unknown or not bound to this user. */
    private static final int NOT_BOUND = 3002;
    /** Code 9001: the invitation of a message no longer exists. */
    private static final int INVITE_INVALID = 9001;
    /** Code 3019: the application of a message no longer exists. */
    private static final int APPLY_INVALID = 3019;

    private static final Map<StubState, SettingsRoutes> BY_STATE = new WeakHashMap<>();

    private final SecureRandom random = new SecureRandom();
    /** phone -> the last SMS code sent for binding */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** feedback as received, each with uid, type, index, content, contact, realname, udid */
    private final List<JsonObject> feedbacks = new ArrayList<>();
    /** udid -> wearer profile (OwnerInfoObject fields) */
    private final Map<String, JsonObject> owners = new HashMap<>();
    /** uid -> yyyyMMdd -> steps */
    private final Map<String, Map<String, Integer>> steps = new HashMap<>();
    /** udid -> firmware {rom_version, new_version, update_desc, update_status, polls} */
    private final Map<String, JsonObject> firmwares = new HashMap<>();
    private int latestVersion = 0;
    private String latestUrl = "";

    private SettingsRoutes() {
    }

    public static void install(StubServer server) {
        SettingsRoutes routes = new SettingsRoutes();
        synchronized (BY_STATE) {
            BY_STATE.put(server.state(), routes);
        }
        server.handle("/service/logout", SettingsRoutes::logout);
        server.handle("/user/pwd", SettingsRoutes::password);
        server.handle("/user/phone_verify", routes::phoneVerify);
        server.handle("/user/phone_bind", routes::phoneBind);
        server.handle("/service/user_img", SettingsRoutes::photo);
        server.handle("/message/upgrade", routes::upgrade);
        server.handle("/service/feedback", routes::feedback);
        server.handle("/ebike/feedback", routes::feedback);
        server.handle("/friend/agree", (request, state) -> share(request, state, 1));
        server.handle("/friend/deny", (request, state) -> share(request, state, 0));
        server.handle("/message/delete", SettingsRoutes::deleteMessages);
        server.handle("/friend/answer", SettingsRoutes::answerFriend);
        server.handle("/process/invite", SettingsRoutes::reverseInvite);
        server.handle("/process/agree", (request, state) -> answerApply(request, state, 3));
        server.handle("/process/deny", (request, state) -> answerApply(request, state, 4));
        server.handle("/process/shield", SettingsRoutes::shield);
        server.handle("/step/property_get", routes::ownerInfo);
        server.handle("/step/property_set", routes::setOwnerInfo);
        server.handle("/sport/step", routes::uploadSteps);
        server.handle("/ev/getRomStatus", routes::romStatus);
        server.handle("/ev/romUpdate", routes::romUpdate);
        server.handle("/demo/device", SettingsRoutes::testDevice);
        server.handle("/demo/ebike", SettingsRoutes::testEbike);
    }

    private static SettingsRoutes of(StubState state) {
        synchronized (BY_STATE) {
            return BY_STATE.get(state);
        }
    }

    // ---- for tests ----

    /** The last phone-binding SMS code sent to phone, or null. */
    public static String smsCode(StubState state, String phone) {
        SettingsRoutes routes = of(state);
        synchronized (routes) {
            return routes.smsCodes.get(phone);
        }
    }

    /** Makes versionCode the newest app version, downloadable from url. */
    public static void setLatestVersion(StubState state, int versionCode, String url) {
        SettingsRoutes routes = of(state);
        synchronized (routes) {
            routes.latestVersion = versionCode;
            routes.latestUrl = url;
        }
    }

    /** Offers newVersion (with its change log) as the firmware upgrade of the vehicle udid. */
    public static void setNewFirmware(StubState state, String udid, String newVersion, String desc) {
        SettingsRoutes routes = of(state);
        synchronized (routes) {
            JsonObject rom = routes.firmware(udid);
            rom.addProperty("new_version", newVersion);
            rom.addProperty("update_desc", desc);
            rom.addProperty("update_status", 1);
        }
    }

    /** The feedback received so far. */
    public static List<JsonObject> feedbacks(StubState state) {
        SettingsRoutes routes = of(state);
        synchronized (routes) {
            return new ArrayList<>(routes.feedbacks);
        }
    }

    /** The steps the user uploaded for a day (yyyyMMdd), or null. */
    public static Integer uploadedSteps(StubState state, String uid, String date) {
        SettingsRoutes routes = of(state);
        synchronized (routes) {
            Map<String, Integer> days = routes.steps.get(uid);
            return days == null ? null : days.get(date);
        }
    }

    // ---- account and settings ----

    /** uid, token -> BaseResponse; the token is no longer valid. */
    static String logout(Request request, StubState state) {
        synchronized (state) {
            User user = StubServer.user(request, state);
            user.token = null;
        }
        return StubServer.ok().toString();
    }

    /** mobile, uid, old, new, token -> BaseResponse; 4005 when old is not the password. */
    static String password(Request request, StubState state) {
        synchronized (state) {
            User user = StubServer.user(request, state);
            if (user.password == null || !user.password.equals(request.param("old"))) {
                return StubServer.error(WRONG_OLD_PASSWORD, "the old password is wrong");
            }
            user.password = request.param("new");
        }
        return StubServer.ok().toString();
    }

    /** mobile, uid, token -> VerifyResponse with a new code; 3012 when another account has the number. */
    synchronized String phoneVerify(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String mobile = request.param("mobile");
        User owner = state.findByPhone(mobile);
        if (owner != null && owner != user) {
            return StubServer.error(BOUND_TO_OTHER, "this number is bound to another account");
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return StubServer.ok("mobile", mobile);
    }

    /** mobile, uid, code, token -> BaseResponse; stores the number as the user's phone setting. */
    synchronized String phoneBind(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String mobile = request.param("mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(request.param("code"))) {
            return StubServer.error(WRONG_CODE, "wrong verification code");
        }
        smsCodes.remove(mobile);
        state.setSetting(user, "phone", mobile);
        return StubServer.ok().toString();
    }

    /**
     * multipart uid, token, time, photo -> {photo: the new photo's address}, kept as the photo
     * setting; the address then serves the uploaded bytes.
     */
    static String photo(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String path = "/user/" + user.uid + "_" + request.params.getOrDefault("time", "0") + ".jpg";
        String url = "http://img.service.example" + path;
        state.putImage(path, request.files.get("photo"));
        state.setSetting(user, "photo", url);
        return StubServer.ok("photo", url);
    }

    /** ver[, channel] -> VersionUpgrade: upgrade when the newest version is above ver. */
    synchronized String upgrade(Request request, StubState state) {
        int ver;
        try {
            ver = Integer.parseInt(request.param("ver"));
        } catch (NumberFormatException e) {
            ver = 0;
        }
        JsonObject json = StubServer.ok();
        json.addProperty("versionCode", Math.max(ver, latestVersion));
        json.addProperty("upgrade", latestVersion > ver);
        json.addProperty("url", latestVersion > ver ? latestUrl : "");
        return json.toString();
    }

    /** uid, token, type, index, content, contact, realname[, udid] -> BaseResponse; empty content is refused. */
    synchronized String feedback(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String content = request.param("content");
        if (content == null || content.trim().isEmpty()) {
            return StubServer.error(4000, "the feedback is empty");
        }
        String udid = request.param("udid");
        if (request.path.startsWith("/ebike/") && (udid == null || !user.udids.contains(udid))) {
            return StubServer.error(NOT_BOUND, "the vehicle is not bound to this user");
        }
        JsonObject item = new JsonObject();
        item.addProperty("uid", user.uid);
        for (String key : new String[]{"type", "index", "content", "contact", "realname", "udid"}) {
            item.addProperty(key, request.param(key));
        }
        feedbacks.add(item);
        return StubServer.ok().toString();
    }

    /** uid, token, friend -> BaseResponse; the friend may (1) or may no longer (0) see my phone; 4004 for one not my friend. */
    static String share(Request request, StubState state, int ss) {
        synchronized (state) {
            User user = StubServer.user(request, state);
            String friend = request.param("friend");
            if (friend == null || !user.friends.containsKey(friend)) {
                return StubServer.error(4004, "no such friend");
            }
            user.friends.put(friend, ss);
        }
        return StubServer.ok().toString();
    }

    // ---- messages ----

    /** uid, token, mid (ids joined by "m") -> BaseResponse; the messages are gone from the sync. */
    static String deleteMessages(Request request, StubState state) {
        synchronized (state) {
            User user = StubServer.user(request, state);
            List<String> ids = java.util.Arrays.asList(String.valueOf(request.param("mid")).split("m"));
            Iterator<JsonObject> it = user.messages.iterator();
            while (it.hasNext()) {
                if (ids.contains(it.next().get("id").getAsString())) {
                    it.remove();
                }
            }
        }
        return StubServer.ok().toString();
    }

    /**
     * uid, token, extra, type (1 accept / 0 reject), mid, category -> FriendAnswer (inviter = extra); 9001 for an
     * unknown message. Accepting makes the user and the inviter (the message's extra) friends.
     */
    static String answerFriend(Request request, StubState state) {
        synchronized (state) {
            User user = StubServer.user(request, state);
            JsonObject message = message(user, request.param("mid"));
            if (message == null) {
                return StubServer.error(INVITE_INVALID, "the invitation is no longer valid");
            }
            message.addProperty("state", "1".equals(request.param("type")) ? 3 : 4);
            if ("1".equals(request.param("type")) && message.has("extra") && state.user(message.get("extra").getAsString()) != null) {
                state.befriend(user.uid, message.get("extra").getAsString());
            }
            return StubServer.ok("inviter", request.param("extra"));
        }
    }

    /** uid, token, friend -> BaseResponse; the friend gets a reverse invitation message (type 111). */
    static String reverseInvite(Request request, StubState state) {
        synchronized (state) {
            User user = StubServer.user(request, state);
            User friend = state.user(request.param("friend"));
            if (friend == null) {
                return StubServer.error(4004, "no such user");
            }
            JsonObject message = state.addMessage(friend.uid, 111, "Invitation", user.name + " shares a device with you", null);
            message.addProperty("extra", user.uid);
        }
        return StubServer.ok().toString();
    }

    /** uid, token, extra, mid -> BaseResponse; the application message gets state 3 or 4; 3019 for an unknown one. */
    static String answerApply(Request request, StubState state, int messageState) {
        synchronized (state) {
            User user = StubServer.user(request, state);
            JsonObject message = message(user, request.param("mid"));
            if (message == null) {
                return StubServer.error(APPLY_INVALID, "the application is no longer valid");
            }
            message.addProperty("state", messageState);
            // An agreed guardian application (type 110) binds the applicant (extra) to the device.
            if (messageState == 3 && message.get("type").getAsInt() == 110 && message.has("extra")
                    && state.user(message.get("extra").getAsString()) != null) {
                String udid = message.get("source").getAsString();
                state.bindDevice(message.get("extra").getAsString(), udid, state.device(udid).get("name").getAsString());
            }
        }
        return StubServer.ok().toString();
    }

    /** uid, token, extra, mid, type (1 shield / 0 unshield) -> BaseResponse; state 5 or 2. */
    static String shield(Request request, StubState state) {
        synchronized (state) {
            User user = StubServer.user(request, state);
            JsonObject message = message(user, request.param("mid"));
            if (message == null) {
                return StubServer.error(APPLY_INVALID, "the application is no longer valid");
            }
            message.addProperty("state", "1".equals(request.param("type")) ? 5 : 2);
        }
        return StubServer.ok().toString();
    }

    private static JsonObject message(User user, String mid) {
        for (JsonObject message : user.messages) {
            if (message.get("id").getAsString().equals(mid)) {
                return message;
            }
        }
        return null;
    }

    // ---- sport ----

    /** udid, uid, token -> OwnerInfoObject: the stored wearer profile (defaults until set). */
    synchronized String ownerInfo(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = request.param("udid");
        JsonObject json = StubServer.ok();
        json.addProperty("udid", udid);
        JsonObject owner = owners.get(udid);
        if (owner != null) {
            for (String key : owner.keySet()) {
                json.add(key, owner.get(key));
            }
        }
        Map<String, Integer> days = steps.get(user.uid);
        json.addProperty("adorn", days == null ? 0 : days.size());
        int total = 0;
        if (days != null) {
            for (int n : days.values()) {
                total += n;
            }
        }
        json.addProperty("counter", days == null || days.isEmpty() ? 0 : total / days.size());
        return json.toString();
    }

    /** udid, uid, token and one of gender, birthday, height, weight, target -> BaseResponse; stored. */
    synchronized String setOwnerInfo(Request request, StubState state) {
        User user = StubServer.user(request, state);
        JsonObject owner = owners.computeIfAbsent(request.param("udid"), k -> new JsonObject());
        for (String key : new String[]{"gender", "birthday", "height", "weight", "target"}) {
            String value = request.param(key);
            if (value != null) {
                try {
                    owner.addProperty(key, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    return StubServer.error(4000, "bad " + key);
                }
            }
        }
        return StubServer.ok().toString();
    }

    /** uid, token, steps, dates (comma-joined, yyyyMMdd) -> BaseResponse; each day's count is stored. */
    synchronized String uploadSteps(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String[] counts = String.valueOf(request.param("steps")).split(",");
        String[] dates = String.valueOf(request.param("dates")).split(",");
        if (counts.length != dates.length) {
            return StubServer.error(4000, "steps and dates differ in length");
        }
        Map<String, Integer> days = steps.computeIfAbsent(user.uid, k -> new LinkedHashMap<>());
        for (int i = 0; i < dates.length; i++) {
            try {
                days.put(dates[i], Integer.parseInt(counts[i].trim()));
            } catch (NumberFormatException e) {
                return StubServer.error(4000, "bad steps");
            }
        }
        return StubServer.ok().toString();
    }

    // ---- firmware ----

    private JsonObject firmware(String udid) {
        return firmwares.computeIfAbsent(udid, k -> {
            JsonObject rom = new JsonObject();
            rom.addProperty("rom_version", "1.0.0");
            rom.addProperty("new_version", "1.0.0");
            rom.addProperty("update_desc", "");
            rom.addProperty("update_status", 0);
            rom.addProperty("polls", 0);
            return rom;
        });
    }

    /** udid, uid, token -> FirmwareUpgradeResponse; a running upgrade ends at the second query. */
    synchronized String romStatus(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = StubServer.boundUdid(request, user, StubServer.NOT_BOUND);
        JsonObject rom = firmware(udid);
        if (rom.get("update_status").getAsInt() == 2) {
            int polls = rom.get("polls").getAsInt() + 1;
            rom.addProperty("polls", polls);
            if (polls >= 2) {
                rom.addProperty("rom_version", rom.get("new_version").getAsString());
                rom.addProperty("update_status", 0);
            }
        }
        JsonObject json = StubServer.ok();
        json.addProperty("rom_name", "ROM");
        json.addProperty("rom_version", rom.get("rom_version").getAsString());
        json.addProperty("new_version", rom.get("new_version").getAsString());
        json.addProperty("update_desc", rom.get("update_desc").getAsString());
        json.addProperty("now_desc", "Version " + rom.get("rom_version").getAsString());
        json.addProperty("update_status", rom.get("update_status").getAsInt());
        json.addProperty("update_support", "1");
        JsonObject deviceRom = new JsonObject();
        deviceRom.addProperty("update_support", "1");
        deviceRom.addProperty("update_status", rom.get("update_status").getAsInt());
        state.setDeviceField(udid, "rom", deviceRom);
        return json.toString();
    }

    /** udid, uid, token -> BaseResponse; starts the upgrade when one is offered. */
    synchronized String romUpdate(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = StubServer.boundUdid(request, user, StubServer.NOT_BOUND);
        JsonObject rom = firmware(udid);
        if (rom.get("update_status").getAsInt() != 1) {
            return StubServer.error(4000, "no upgrade to start");
        }
        rom.addProperty("update_status", 2);
        rom.addProperty("polls", 0);
        return StubServer.ok().toString();
    }

    // ---- test tool ----

    /**
     * udid, uid, token -> TestUtilsInquireResponse from the device record and its firmware state; 3002 for an
     * unknown device. gsm_signal is the dBm of the record's signal, without its minus sign (-113 + 2 CSQ).
     */
    static String testDevice(Request request, StubState state) {
        StubServer.user(request, state);
        String udid = request.param("udid");
        JsonObject device = state.device(udid);
        if (device == null) {
            return StubServer.error(NOT_BOUND, "no such device");
        }
        JsonObject json = StubServer.ok();
        json.addProperty("udid", udid);
        json.addProperty("imei", imei(udid));
        SettingsRoutes routes = of(state);
        synchronized (routes) {
            json.addProperty("rom_version", routes.firmware(udid).get("rom_version").getAsString());
        }
        json.addProperty("is_online", intField(device, "state", 0) == 4 ? 0 : 1);
        json.addProperty("is_lock", lock(device));
        json.addProperty("dm_status", intField(device, "turnon", 1) == 0 ? 1 : 0);
        json.addProperty("battery_lock", 0);
        json.addProperty("lng", device.has("lng") ? device.get("lng").getAsDouble() : 0);
        json.addProperty("lat", device.has("lat") ? device.get("lat").getAsDouble() : 0);
        json.addProperty("address", device.has("address") ? device.get("address").getAsString() : "");
        json.addProperty("chip_power", String.valueOf(intField(device, "battery", 0)));
        json.addProperty("gsm_signal", String.valueOf(113 - 2 * VehicleRoutes.gsm(device)));
        JsonArray satellites = new JsonArray();
        int count = device.has("lat") ? 6 : 0;
        for (int i = 1; i <= count; i++) {
            JsonArray satellite = new JsonArray();
            satellite.add("GPS " + i);
            satellite.add(String.valueOf(30 + i));
            satellites.add(satellite);
        }
        json.addProperty("gps_count", count);
        json.add("gps_signal", satellites);
        return json.toString();
    }

    /** udid, uid, token -> TestUtilsEbikeResponse from the device record; 3002 for an unknown device. */
    static String testEbike(Request request, StubState state) {
        StubServer.user(request, state);
        String udid = request.param("udid");
        JsonObject device = state.device(udid);
        if (device == null) {
            return StubServer.error(NOT_BOUND, "no such device");
        }
        int battery = intField(device, "battery", 0);
        JsonObject json = StubServer.ok();
        json.addProperty("imei", imei(udid));
        json.addProperty("dm_status", intField(device, "turnon", 1) == 0 ? 1 : 0);
        json.addProperty("controller_status", 0);
        json.addProperty("hall_status", 0);
        json.addProperty("switch_status", 0);
        json.addProperty("vol_low", battery < 20 ? 1 : 0);
        json.addProperty("speed", 0);
        json.addProperty("mileage", device.has("mileage") ? device.get("mileage").getAsDouble() : 0);
        json.addProperty("vcur", 42 + battery * 0.12);
        json.addProperty("battery", battery);
        json.addProperty("vlevel", 48);
        return json.toString();
    }

    /** A stable 15-digit IMEI-like number for a udid. */
    private static String imei(String udid) {
        long n = Math.abs((long) udid.hashCode());
        return String.format("86%013d", n % 10000000000000L);
    }

    private static int lock(JsonObject device) {
        if (device.has("ebike") && device.get("ebike").isJsonObject()
                && device.getAsJsonObject("ebike").has("lock")) {
            return device.getAsJsonObject("ebike").get("lock").getAsInt();
        }
        return 0;
    }

    private static int intField(JsonObject device, String key, int fallback) {
        try {
            return device.has(key) ? device.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
