/*
 * install maps each request path to a static handler, and every handler takes the Request and the
 * shared StubState and returns a JSON string built from StubServer.ok or an error code. Most
 * handlers fetch the device record through StubServer.boundDevice and fill each reply field from
 * it with intOf or floatOf, using a fixed default when the field is absent. Commands first check
 * admin rights, the offline state or their parameters, then write fields back with setDeviceField.
 * A gear change is only stored as pending with a due time and is applied when the gear is next
 * read. Weather and forecasts come from a hash of the city name and the day number, so they keep
 * no state.
 */
package com.fentarex.niu.server;

import com.fentarex.niu.server.StubServer.Request;
import com.fentarex.niu.server.StubState.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.fentarex.niu.server.StubServer.isAdmin;
import static com.fentarex.niu.server.StubState.floatOf;
import static com.fentarex.niu.server.StubState.intOf;

/**
 * The paths of the vehicle tab and its screens (battery, charging, motorcycle power, safety check,
 * navigation send, gear, weather, advert and insurance prompt, Bluetooth start command), answered
 * from the device record StubState keeps (DeviceConfig field names plus the vehicle's own state:
 * turnon, lock_status, charge_state, gear, ...). Commands change that record; the reads report it.
 */
final class VehicleRoutes {

    /** lock_status / lock_act values of the app: 10 locked, 20 unlocked. */
    private static final int LOCKED = 10;
    private static final int UNLOCKED = 20;

    private VehicleRoutes() {
    }

    static void install(StubServer server) {
        server.handle("/home/page", VehicleRoutes::homePage);
        server.handle("/home/lastTrip", VehicleRoutes::lastTrip);
        server.handle("/home/totalMile", VehicleRoutes::lastTrip);
        server.handle("/home/getEbInfo", VehicleRoutes::vehicleInfo);
        server.handle("/ev/lockstatus", VehicleRoutes::lockStatus);
        server.handle("/ebike/status", VehicleRoutes::checkRight);
        server.handle("/ebike/battery", VehicleRoutes::battery);
        server.handle("/home/chargeInfo", VehicleRoutes::chargeInfo);
        server.handle("/home/startCharge", (request, state) -> charge(request, state, 1));
        server.handle("/home/endCharge", (request, state) -> charge(request, state, 0));
        server.handle("/home/cancelCharge", VehicleRoutes::cancelCharge);
        server.handle("/home/motoChargeInfo", VehicleRoutes::motoChargeInfo);
        server.handle("/home/motoCharge", (request, state) -> motoCharge(request, state, 1));
        server.handle("/home/motoDischarge", (request, state) -> motoCharge(request, state, 0));
        server.handle("/home/cancelMotoCharge", VehicleRoutes::cancelMotoCharge);
        server.handle("/home/setGear", VehicleRoutes::setGear);
        server.handle("/home/gear", VehicleRoutes::gear);
        server.handle("/home/sendNavigation", VehicleRoutes::sendNavigation);
        server.handle("/check/item", VehicleRoutes::safeCheck);
        server.handle("/helper/getBtEncode", VehicleRoutes::bluetoothCommand);
        server.handle("/weather/city", VehicleRoutes::weather);
        server.handle("/weather/cityForecast", VehicleRoutes::forecast);
        server.handle("/ad/ad", VehicleRoutes::advert);
        server.handle("/prompt/activity", VehicleRoutes::prompt);
    }

    /** uid, token, udid -> HomePageResponse: turnon (0 started, 1 stopped), battery, range, gear, state. */
    static String homePage(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        int battery = intOf(device, "battery", 0);
        JsonObject json = StubServer.ok();
        json.addProperty("turnon", intOf(device, "turnon", 1));
        json.addProperty("chip_power", intOf(device, "chip_power", 100));
        json.addProperty("battery_status", intOf(device, "battery_status", 0));
        json.addProperty("gear", intOf(device, "gear", 0));
        json.addProperty("state", intOf(device, "state", 0));
        json.addProperty("battery", battery);
        // The range follows the battery: 60 km on a full one unless the record says otherwise.
        json.addProperty("expect_mile", intOf(device, "full_range", 60) * battery / 100);
        json.addProperty("is_moto", intOf(device, "is_moto", 0));
        json.addProperty("statusDataDeviceType", 0);
        return json.toString();
    }

    /**
     * uid, token, udid -> HomeLastTripResponse: the last trip (lastMile km, lastMileTime) and the total mileage, from the
     * device's recorded trips as the e-bike record gives them.
     */
    static String lastTrip(Request request, StubState state) {
        JsonObject ebike = EbicycleRoutes.ebike(state, StubServer.boundDevice(request, state));
        JsonObject json = StubServer.ok();
        for (String key : new String[]{"lastMile", "lastMileTime", "mileage"}) {
            if (ebike.has(key)) {
                json.add(key, ebike.get(key));
            }
        }
        return json.toString();
    }

    /** uid, token, udid -> NewVehicleInfpResponse: signal and the fault flags of the record. */
    static String vehicleInfo(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        boolean offline = intOf(device, "state", 0) == 4;
        JsonObject json = StubServer.ok();
        json.addProperty("is_online", offline ? 0 : 1);
        json.addProperty("gps", offline ? 0 : intOf(device, "gps", 10));
        json.addProperty("gsm", gsm(device));
        json.addProperty("time", intOf(device, "time", StubState.now()));
        json.addProperty("now_time", StubState.now());
        json.addProperty("controller_status", intOf(device, "controller_status", 0));
        json.addProperty("hall_status", intOf(device, "hall_status", 0));
        json.addProperty("switch_status", intOf(device, "switch_status", 0));
        json.addProperty("battery_status", intOf(device, "battery_status", 0));
        json.addProperty("state", intOf(device, "battery", 0));
        return json.toString();
    }

    /** The mobile signal of a vehicle's record (CSQ, 0-31), 0 while it is offline (state 4). */
    static int gsm(JsonObject device) {
        return intOf(device, "state", 0) == 4 ? 0 : intOf(device, "gsm", 10);
    }

    /** udid, uid, token -> NewLockResponse: lock_status (10 locked, 20 unlocked), lock_act, lock_mode. */
    static String lockStatus(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        int status = intOf(device, "lock_status", UNLOCKED);
        JsonObject json = StubServer.ok();
        json.addProperty("lock_status", status);
        json.addProperty("lock_act", intOf(device, "lock_act", status));
        json.addProperty("lock_mode", intOf(device, "lock_mode", 0));
        return json.toString();
    }

    /**
     * uid, token, udid, method (lock, battery, notice) -> BaseResponse: whether the user may use the function; lock needs
     * the admin, and no remote command reaches an offline (state 4) or unactivated (7) vehicle.
     */
    static String checkRight(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        String method = request.param("method");
        if ("lock".equals(method)) {
            if (!isAdmin(request, device)) {
                return StubServer.error(3005, "only the administrator can lock the car remotely");
            }
            int deviceState = intOf(device, "state", 0);
            if (deviceState == 4 || deviceState == 7) {
                return StubServer.error(3006, "the car is offline, the command cannot reach it");
            }
        } else if (!"battery".equals(method) && !"notice".equals(method)) {
            return StubServer.error(1001, "unknown method");
        }
        return StubServer.ok().toString();
    }

    /** uid, token, udid -> BatteryInfoObject: energy, power, charge count, reduce and the voltages kept. */
    static String battery(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        JsonObject json = StubServer.ok();
        json.addProperty("energy", intOf(device, "battery", 0));
        json.addProperty("power", floatOf(device, "today_power", 0));
        json.addProperty("charge", intOf(device, "charge_count", 0));
        json.addProperty("reduce", floatOf(device, "reduce", 0));
        json.add("voltage", device.has("voltages") ? device.get("voltages").deepCopy() : new JsonArray());
        return json.toString();
    }

    /** uid, token, udid -> VehicleChargeResponse from the record's charge state. */
    static String chargeInfo(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        JsonObject json = StubServer.ok();
        json.addProperty("state", intOf(device, "charge_state", 0));
        json.addProperty("is_offline", intOf(device, "state", 0) == 4 ? 1 : 0);
        json.addProperty("battery", intOf(device, "battery", 0));
        json.addProperty("temp", intOf(device, "temp", 25));
        json.addProperty("user_state", intOf(device, "charge_user_state", 0));
        return json.toString();
    }

    /**
     * Start (1) or end (0) charging, admin only: the vehicle is connected to a charger when
     * plugged (charge_plugged, default 1); it switches at once and the user state stays 0.
     */
    static String charge(Request request, StubState state, int charging) {
        JsonObject device = StubServer.boundDevice(request, state);
        if (!isAdmin(request, device)) {
            return StubServer.error(3005, "only the administrator can control charging");
        }
        if (charging == 1 && intOf(device, "charge_plugged", 1) == 0) {
            return StubServer.error(3007, "the charger is not connected");
        }
        String udid = request.param("udid");
        state.setDeviceField(udid, "charge_state", charging == 1 ? 1 : 2);
        state.setDeviceField(udid, "charge_user_state", 0);
        return StubServer.ok().toString();
    }

    static String cancelCharge(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        state.setDeviceField(request.param("udid"), "charge_user_state", 0);
        return StubServer.ok().toString();
    }

    /** uid, token, udid -> MotoChargeStateResponse: state (as MotoActivity reads it: 0 cut off, 1 powered), user_state. */
    static String motoChargeInfo(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        JsonObject json = StubServer.ok();
        json.addProperty("state", intOf(device, "moto_state", 0));
        json.addProperty("user_state", intOf(device, "moto_user_state", 0));
        return json.toString();
    }

    /** Supply power (target 1) or cut it (0), admin only; the motorcycle switches at once. */
    static String motoCharge(Request request, StubState state, int target) {
        JsonObject device = StubServer.boundDevice(request, state);
        if (!isAdmin(request, device)) {
            return StubServer.error(3005, "only the administrator can switch the power");
        }
        state.setDeviceField(request.param("udid"), "moto_state", target);
        state.setDeviceField(request.param("udid"), "moto_user_state", 0);
        return StubServer.ok().toString();
    }

    static String cancelMotoCharge(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        state.setDeviceField(request.param("udid"), "moto_user_state", 0);
        return StubServer.ok().toString();
    }

    /**
     * gear (1..3), udid, uid, token -> BaseResponse. The vehicle takes the gear over after
     * gear_delay seconds (default 0); a vehicle that does not answer (gear_stuck 1) keeps the old one.
     */
    static String setGear(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        String gear = request.param("gear");
        if (gear == null || !gear.matches("[123]")) {
            return StubServer.error(1001, "gear must be 1, 2 or 3");
        }
        if (intOf(device, "state", 0) == 4) {
            return StubServer.error(3006, "the car is offline, the command cannot reach it");
        }
        String udid = request.param("udid");
        state.setDeviceField(udid, "gear_pending", Integer.parseInt(gear));
        state.setDeviceField(udid, "gear_pending_at", StubState.now() + intOf(device, "gear_delay", 0));
        return StubServer.ok().toString();
    }

    /** udid, uid, token -> GearResponse: the gear the vehicle reports now. */
    static String gear(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        String udid = request.param("udid");
        if (device.has("gear_pending") && intOf(device, "gear_stuck", 0) == 0
                && StubState.now() >= intOf(device, "gear_pending_at", 0)) {
            state.setDeviceField(udid, "gear", intOf(device, "gear_pending", 0));
            device.remove("gear_pending");
        }
        return StubServer.ok("gear", intOf(device, "gear", 0));
    }

    /**
     * deviceLat/Lng, targetLat/Lng, deviceAddress, pointAddress, udid, uid, token -> BaseResponse;
     * the vehicle keeps the destination (navigation) for its display. Admin only, needs a target.
     */
    static String sendNavigation(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        if (!isAdmin(request, device)) {
            return StubServer.error(3005, "only the administrator can send a destination");
        }
        if (intOf(device, "support_send_navigation", 0) != 1) {
            return StubServer.error(3008, "this car cannot show a destination");
        }
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(request.param("targetLat"));
            lng = Double.parseDouble(request.param("targetLng"));
        } catch (NumberFormatException | NullPointerException e) {
            return StubServer.error(1001, "the destination is missing");
        }
        JsonObject navigation = new JsonObject();
        navigation.addProperty("lat", lat);
        navigation.addProperty("lng", lng);
        navigation.addProperty("address", request.param("pointAddress"));
        navigation.addProperty("time", StubState.now());
        state.setDeviceField(request.param("udid"), "navigation", navigation);
        return StubServer.ok().toString();
    }

    /**
     * udid, uid, token -> SafeCheckObject from the record; as the check screen reads it, 1 marks a
     * finding: hardware faults, GPS (1 while offline, else the record's gps_status, default 0), an
     * alarm the user switched off, and no safe zone (or the record's safe_zone when set, e.g. 99
     * or 100 for a check that skips it).
     */
    static String safeCheck(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        User user = state.authorized(request);
        JsonObject json = StubServer.ok();
        JsonArray fault = new JsonArray();
        for (String key : new String[]{"controller_status", "switch_status", "hall_status"}) {
            int value = intOf(device, key, 0);
            json.addProperty(key, value);
            if (value == 1) {
                fault.add(key);
            }
        }
        json.add("fault", fault);
        json.addProperty("vol_low", intOf(device, "vol_low", 0));
        json.addProperty("gps_status", intOf(device, "state", 0) == 4 ? 1 : intOf(device, "gps_status", 0));
        json.addProperty("offline", intOf(device, "state", 0) == 4 ? 1 : 0);
        json.addProperty("ins_theft", intOf(device, "ins_theft", 0));
        json.addProperty("ins_accident", intOf(device, "ins_accident", 0));
        json.addProperty("ins_liability", intOf(device, "ins_liability", 0));
        json.addProperty("alm_battery", 1 - setting(user, "alm_battery"));
        json.addProperty("alm_forget", 1 - setting(user, "alm_forget"));
        json.addProperty("alm_abmove", 1 - setting(user, "abmove"));
        json.addProperty("safe_zone", intOf(device, "safe_zone", user.zones.isEmpty() ? 1 : 0));
        return json.toString();
    }

    /**
     * timestamp, sign, cmd (1 start, 2 stop), snum, udid, uid, token -> BleCodeResponse: btencode
     * is the command the car accepts over Bluetooth, hex "a5" + cmd + snum + the car's data,
     * signed for this car. Admin only. The car's stand-in applies it with applyBluetoothCommand.
     */
    static String bluetoothCommand(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        if (!isAdmin(request, device)) {
            return StubServer.error(3005, "only the administrator can start the car");
        }
        String udid = request.param("udid");
        String expected = LostModeRoutes.md5(udid + request.param("timestamp") + request.param("cmd") + request.param("snum"));
        if (!expected.equalsIgnoreCase(request.param("sign"))) {
            return StubServer.error(1002, "wrong sign");
        }
        int cmd;
        int snum;
        try {
            cmd = Integer.parseInt(request.param("cmd"));
            snum = Integer.parseInt(request.param("snum"));
        } catch (NumberFormatException e) {
            return StubServer.error(1001, "cmd and snum must be numbers");
        }
        if (cmd != 1 && cmd != 2) {
            return StubServer.error(1001, "cmd must be 1 or 2");
        }
        String encoded = StubState.bluetoothCommand(state.carBluetoothData(udid), cmd, snum);
        JsonObject json = StubServer.ok();
        json.addProperty("udid", udid);
        json.addProperty("btencode", encoded);
        json.addProperty("str", encoded);
        return json.toString();
    }

    /**
     * city, uid, token -> WeatherResponse: a weather computed from the city name and the day, so
     * one city reads the same all day. code ends in "NNN.png" (the icon number the tab parses).
     */
    static String weather(Request request, StubState state) {
        StubServer.user(request, state);
        String city = request.param("city");
        if (city == null || city.trim().isEmpty()) {
            return StubServer.error(1001, "city is missing");
        }
        int[] day = dayWeather(city, 0);
        JsonObject weather = new JsonObject();
        weather.addProperty("tmp", day[1]);
        weather.addProperty("txt", weatherText(day[0]));
        weather.addProperty("code", "http://api.service.example/weather/icon/" + day[0] + ".png");
        weather.addProperty("img", "http://api.service.example/weather/icon/" + day[0] + ".png");
        weather.addProperty("extreme", day[1] >= 35 ? "高温预警" : "");
        return StubServer.ok("weather", weather);
    }

    /** city, uid, token -> WeatherNewResponse: three days of forecast, today first. */
    static String forecast(Request request, StubState state) {
        StubServer.user(request, state);
        String city = request.param("city");
        if (city == null || city.trim().isEmpty()) {
            return StubServer.error(1001, "city is missing");
        }
        JsonArray days = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 0; i < 3; i++) {
            int[] day = dayWeather(city, i);
            JsonObject item = new JsonObject();
            item.addProperty("date", format.format(new Date(System.currentTimeMillis() + i * 86400000L)));
            item.addProperty("hum", String.valueOf(40 + day[2] % 50));
            item.addProperty("vis", String.valueOf(5 + day[2] % 15));
            item.addProperty("sc", (1 + day[2] % 5) + "-" + (2 + day[2] % 5));
            item.addProperty("tmp_max", String.valueOf(day[1] + 4));
            item.addProperty("tmp_min", String.valueOf(day[1] - 5));
            item.addProperty("txt_d", weatherText(day[0]));
            item.addProperty("code_d", String.valueOf(day[0]));
            days.add(item);
        }
        return StubServer.ok("daily_forecast", days);
    }

    /** width, height -> AdObject for the vehicle tab: close=1 unless a test configured an ad. */
    static String advert(Request request, StubState state) {
        return AppRoutes.splashAd(request, state);
    }

    /**
     * uid, token -> PromptActivityResponse: activity 1 while the user's insurance promotion runs
     * (a test starts one with setInsurancePromotion), with the seconds it ends at.
     */
    static String prompt(Request request, StubState state) {
        User user = StubServer.user(request, state);
        JsonObject promotion = state.insurancePromotion();
        int now = StubState.now();
        boolean running = promotion != null && promotion.get("expire").getAsInt() > now;
        JsonObject json = StubServer.ok();
        json.addProperty("activity", running ? 1 : 0);
        json.addProperty("now_time", now);
        json.addProperty("activity_expire", running ? promotion.get("expire").getAsInt() : now);
        if (running) {
            json.add("detail", promotion.get("detail").deepCopy());
        }
        return json.toString();
    }

    /** 100 sunny .. 300 rain, by the city's name and the day; [code, temperature, seed]. */
    private static int[] dayWeather(String city, int dayOffset) {
        int seed = Math.abs((city.trim() + (System.currentTimeMillis() / 86400000L + dayOffset)).hashCode());
        int[] codes = {100, 101, 104, 305, 306, 400};
        return new int[]{codes[seed % codes.length], 10 + seed % 20, seed};
    }

    private static String weatherText(int code) {
        switch (code) {
            case 100:
                return "晴";
            case 101:
                return "多云";
            case 104:
                return "阴";
            case 305:
                return "小雨";
            case 306:
                return "中雨";
            default:
                return "小雪";
        }
    }

    private static int setting(User user, String key) {
        String value = user.settings.get(key);
        return value == null ? 1 : ("0".equals(value) ? 0 : 1);
    }
}
