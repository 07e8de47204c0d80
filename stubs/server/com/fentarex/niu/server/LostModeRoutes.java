package com.fentarex.niu.server;

import com.fentarex.niu.server.StubServer.Request;
import com.fentarex.niu.server.StubState.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import static com.fentarex.niu.server.StubState.intOf;

/**
 * The paths of the lost-mode screens, the Bluetooth find-bike screen and the Bluetooth key
 * (LostModePresenterNew, LostModestatusActivity, BLETools.getTestSpecificData,
 * BlueKeyConnectPersenter), answered from the device records of StubState.
 */
final class LostModeRoutes {

    /** The salts the app signs getBtId with: MD5(udid + unix seconds + salt). */
    private static final String[] BLE_SIGN_SALTS = {"YOUR_SIGN_SECRET", "YOUR_BLE_TOKEN_SALT", "YOUR_BLE_SIGN_SALT"};

    private LostModeRoutes() {
    }

    static void install(StubServer server) {
        server.handle("/ebike/signal", LostModeRoutes::signal);
        server.handle("/device/track", LostModeRoutes::track);
        server.handle("/home/position", LostModeRoutes::position);
        server.handle("/ev/lose", LostModeRoutes::lose);
        server.handle("/helper/getBtId", LostModeRoutes::bluetoothId);
        server.handle("/device/t100Bind", LostModeRoutes::bindKey);
    }

    /**
     * uid, token, udid -> EbikeSignalResponse: gsm and gps on the 0..120 scale; both 0 while the
     * device is offline, gps 0 when its last position is not a GPS one.
     */
    static String signal(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        boolean offline = intOf(device, "state", 0) == 4 || intOf(device, "is_offline", 0) == 1;
        boolean gps = device.has("lat") && intOf(device, "type", 0) == 0;
        JsonObject json = StubServer.ok();
        json.addProperty("gsm", offline ? 0 : 120);
        json.addProperty("gps", offline || !gps ? 0 : 120);
        json.addProperty("nowtime", StubState.now());
        json.addProperty("time", intOf(device, "time", StubState.now()));
        return json.toString();
    }

    /** uid, token, udid, mode (1 on, 0 off) -> BaseResponse; the device keeps its tracking mode. */
    static String track(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        String mode = request.param("mode");
        if (!"0".equals(mode) && !"1".equals(mode)) {
            return StubServer.error(1001, "mode must be 0 or 1");
        }
        state.setDeviceField(request.param("udid"), "track", Integer.parseInt(mode));
        return StubServer.ok().toString();
    }

    /** uid, token, udid -> HomePosition: the device's last position (lat, lng), 3003 when it has none. */
    static String position(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        if (!device.has("lat") || !device.has("lng")) {
            return StubServer.error(3003, "the device has no position yet");
        }
        JsonObject json = StubServer.ok();
        json.add("lat", device.get("lat"));
        json.add("lng", device.get("lng"));
        json.add("time", device.get("time"));
        return json.toString();
    }

    /** lose (1 lost, 0 found), udid, uid, token -> BaseResponse; the device list then carries is_lose. */
    static String lose(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        String lose = request.param("lose");
        if (!"0".equals(lose) && !"1".equals(lose)) {
            return StubServer.error(1001, "lose must be 0 or 1");
        }
        state.setDeviceField(request.param("udid"), "is_lose", Integer.parseInt(lose));
        return StubServer.ok().toString();
    }

    /**
     * timestamp, sign, udid, uid, token -> BleCodeResponse: btId is the company prefix "ffff"
     * followed by the hex of the manufacturer data the car advertises (StubState.carBluetoothData).
     * The sign must be MD5(udid + second + salt) for the timestamp or the second before it.
     */
    static String bluetoothId(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        String udid = request.param("udid");
        if (!signed(udid, request.param("timestamp"), request.param("sign"))) {
            return StubServer.error(1002, "wrong sign");
        }
        String data = state.carBluetoothData(udid);
        JsonObject json = StubServer.ok();
        json.addProperty("udid", udid);
        json.addProperty("btId", "ffff" + data);
        json.addProperty("str", data);
        return json.toString();
    }

    /** udid, uid, token, id -> BaseResponse: binds the Bluetooth key id (digits) to the device, once. */
    static String bindKey(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        String id = request.param("id");
        if (id == null || !id.matches("\\d{4,20}")) {
            return StubServer.error(1001, "the key id must be 4 to 20 digits");
        }
        JsonArray keys = device.has("keys") ? device.getAsJsonArray("keys") : new JsonArray();
        for (int i = 0; i < keys.size(); i++) {
            if (id.equals(keys.get(i).getAsString())) {
                return StubServer.error(3004, "this key is already bound");
            }
        }
        keys.add(id);
        state.setDeviceField(request.param("udid"), "keys", keys);
        return StubServer.ok().toString();
    }

    private static boolean signed(String udid, String timestamp, String sign) {
        if (timestamp == null || sign == null) {
            return false;
        }
        long time;
        try {
            time = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return false;
        }
        for (long second = time - 1; second <= time; second++) {
            for (String salt : BLE_SIGN_SALTS) {
                if (sign.equalsIgnoreCase(md5(udid + second + salt))) {
                    return true;
                }
            }
        }
        return false;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
