package com.fentarex.niu.server;

import com.fentarex.niu.server.StubServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.fentarex.niu.server.StubServer.isAdmin;
import static com.fentarex.niu.server.StubState.intOf;

/**
 * The paths of the e-bike screens and the trip screens (EbicycleDataRequest, EbicycleLockDataRequest,
 * EbicycleInfoRefreshDataRequest, FootDataRequest, EbicycleRemindActivity, EbicycleLockOrUnlockTipActivity,
 * the activation screens), answered from the device records of StubState and the positions the
 * device reported (StubState.addPosition). The foot calendar and a day's positions
 * (/device/trailsCalendar, /service/history) are DeviceRoutes'.
 *
 * Trips are not stored: they are cut from the device's positions, a new trip starting after a
 * pause of more than TRIP_PAUSE seconds; a run of at least two points that moved is a trip, and
 * its id is the record number of its first point. Distances are great-circle distances of the
 * points; energy, battery use and CO2 saved follow the distance.
 *
 * Lock: lock_status is 10 locked / 20 unlocked; lock_act is 10 while a command is under way and 20
 * once the vehicle carried it out (the screen polls /ev/lockstatus until 20); lock_mode is the
 * vehicle's protocol (0 older, 20 polling). An online vehicle carries a command out at once, an
 * offline one (state 4) keeps it pending until it is cancelled.
 */
final class EbicycleRoutes {

    private static final int LOCKED = 10;
    private static final int UNLOCKED = 20;
    private static final int ACT_PENDING = 10;
    private static final int ACT_DONE = 20;

    /** A pause longer than this (seconds) between two positions ends a trip. */
    private static final int TRIP_PAUSE = 600;
    /** kWh a kilometre, kg of CO2 saved a kilometre (against a car). */
    private static final double KWH_PER_KM = 0.02;
    private static final double CO2_PER_KM = 0.15;
    /** Seconds an answer of the vehicle (after /ev/check) counts as the latest data. */
    private static final int REPORT_FRESH = 60;

    /** The check items: item key, name, then sub-item key and name pairs. */
    private static final Object[][] CHECK_ITEMS = {
            {101, "电池", 1011, "电池电量", 1012, "电池状态"},
            {102, "GPS定位", 1021, "GPS信号"},
            {103, "控制器", 1031, "控制器"},
            {104, "电机", 1041, "霍尔传感器"},
            {105, "转把", 1051, "转把开关"},
    };

    private EbicycleRoutes() {
    }

    static void install(StubServer server) {
        server.handle("/ev/info", EbicycleRoutes::info);
        server.handle("/ev/check", EbicycleRoutes::check);
        server.handle("/ev/items", EbicycleRoutes::checkItems);
        server.handle("/ev/callback", EbicycleRoutes::checkResult);
        server.handle("/ev/lock", EbicycleRoutes::lock);
        server.handle("/ev/cancelLock", EbicycleRoutes::cancelLock);
        server.handle("/ebike/lockWhenOffline", EbicycleRoutes::lockWhenOffline);
        server.handle("/ebike/device", EbicycleRoutes::deviceInfo);
        server.handle("/ev/guard", (request, state) -> remind(request, state, "guard"));
        server.handle("/ev/forget", (request, state) -> remind(request, state, "remind"));
        server.handle("/ev/notice", (request, state) -> remind(request, state, "notice"));
        server.handle("/ev/abmove", (request, state) -> remind(request, state, "abmove"));
        server.handle("/ebike/image", EbicycleRoutes::images);
        server.handle("/ebike/trip", EbicycleRoutes::trip);
        server.handle("/ebike/daytrip", EbicycleRoutes::dayTrips);
        server.handle("/ev/day", (request, state) -> statistics(request, state, Calendar.DATE));
        server.handle("/ev/month", (request, state) -> statistics(request, state, Calendar.MONTH));
        server.handle("/ev/driving", EbicycleRoutes::driving);
        server.handle("/device/getTripsAndTrails", EbicycleRoutes::tripsAndTrails);
        server.handle("/prompt/free", EbicycleRoutes::activate);
        server.handle("/service/manual", EbicycleRoutes::activate);
    }

    // ---- smart mode home, refresh and reminders

    /**
     * token, udid, uid -> EbicycleIntelligentObject: battery, range, lock (10/20), turnon, the
     * last trip and the total mileage, the reminder switches (1 on), the last check's situation;
     * rt 1 when the vehicle answered a refresh (/ev/check) within REPORT_FRESH seconds; status 2
     * with a desc while the vehicle is offline.
     */
    static String info(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        String udid = request.param("udid");
        List<Trip> trips = trips(state, udid);
        int battery = intOf(device, "battery", 0);
        boolean offline = intOf(device, "state", 0) == 4;
        JsonObject data = new JsonObject();
        data.addProperty("udid", udid);
        data.addProperty("time", intOf(device, "time", StubState.now()));
        data.addProperty("battery", battery);
        data.addProperty("state", intOf(device, "state", 0));
        data.addProperty("lock", intOf(device, "lock_status", UNLOCKED));
        data.addProperty("turnon", intOf(device, "turnon", 1));
        data.addProperty("remain", intOf(device, "full_range", 60) * battery / 100);
        data.addProperty("lastmile", trips.isEmpty() ? 0 : round(trips.get(trips.size() - 1).km, 1));
        data.addProperty("mileage", round(totalKm(trips), 1));
        for (String key : new String[]{"guard", "remind", "notice", "abmove"}) {
            data.addProperty(key, intOf(device, key, 1));
        }
        data.addProperty("rt", StubState.now() - intOf(device, "reported_at", 0) <= REPORT_FRESH ? 1 : 0);
        data.addProperty("status", offline ? 2 : 0);
        if (offline) {
            data.addProperty("desc", "车辆离线，无法获取最新数据");
        }
        if (device.has("check_result")) {
            JsonObject result = device.getAsJsonObject("check_result");
            data.add("situationCode", result.get("situationCode"));
            data.add("situation", result.get("summary"));
        }
        return StubServer.ok("data", data);
    }

    /**
     * uid, token, udid -> BaseResponse: asks the vehicle to report and to check itself. An online
     * vehicle answers at once (the data turns rt 1 and a new check result is kept); an offline
     * one cannot be reached (3006).
     */
    static String check(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        if (intOf(device, "state", 0) == 4) {
            return StubServer.error(3006, "the car is offline, the command cannot reach it");
        }
        String udid = request.param("udid");
        int now = StubState.now();
        state.setDeviceField(udid, "reported_at", now);
        state.setDeviceField(udid, "check_result", checkOf(device, now));
        return StubServer.ok().toString();
    }

    /** token, udid, uid -> EbicycleCheckDataResponse: the check items with their sub-items. */
    static String checkItems(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        JsonArray items = new JsonArray();
        for (Object[] row : CHECK_ITEMS) {
            JsonObject item = new JsonObject();
            item.addProperty("key", (Integer) row[0]);
            item.addProperty("name", (String) row[1]);
            item.addProperty("icon", "");
            JsonArray subItems = new JsonArray();
            for (int i = 2; i < row.length; i += 2) {
                JsonObject sub = new JsonObject();
                sub.addProperty("key", (Integer) row[i]);
                sub.addProperty("name", (String) row[i + 1]);
                subItems.add(sub);
            }
            item.add("subItems", subItems);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return StubServer.ok("data", data);
    }

    /**
     * token, udid, uid, rt -> EbicycleResultObject: the last check result (rt 0), or (rt 1) the
     * result of a check started within REPORT_FRESH seconds, marked rt 1. Without one the data has
     * no checkTime.
     */
    static String checkResult(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        boolean latest = "1".equals(request.param("rt"));
        JsonObject data = new JsonObject();
        if (device.has("check_result")) {
            JsonObject result = device.getAsJsonObject("check_result");
            boolean fresh = StubState.now() - result.get("time").getAsInt() <= REPORT_FRESH;
            if (!latest || fresh) {
                data = result.deepCopy();
                data.remove("time");
                data.addProperty("rt", latest ? 1 : 0);
            }
        }
        if (!data.has("rt")) {
            data.addProperty("rt", 0);
        }
        return StubServer.ok("data", data);
    }

    /**
     * The check of the vehicle's record: each sub-item 1 fine / 0 faulty, each item 11 when all its
     * sub-items are fine else 14, the summary by the number of faults (11 none, 12 one, 13 two,
     * 14 more).
     */
    private static JsonObject checkOf(JsonObject device, int now) {
        Map<Integer, Boolean> fine = new LinkedHashMap<>();
        fine.put(1011, intOf(device, "battery", 0) >= 20);
        fine.put(1012, intOf(device, "battery_status", 0) == 0);
        fine.put(1021, intOf(device, "gps_status", 1) == 1);
        fine.put(1031, intOf(device, "controller_status", 0) == 0);
        fine.put(1041, intOf(device, "hall_status", 0) == 0);
        fine.put(1051, intOf(device, "switch_status", 0) == 0);
        JsonObject items = new JsonObject();
        int faults = 0;
        for (Object[] row : CHECK_ITEMS) {
            boolean itemFine = true;
            for (int i = 2; i < row.length; i += 2) {
                boolean ok = fine.get((Integer) row[i]);
                items.addProperty(String.valueOf(row[i]), ok ? 1 : 0);
                if (!ok) {
                    itemFine = false;
                    faults++;
                }
            }
            items.addProperty(String.valueOf(row[0]), itemFine ? 11 : 14);
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        result.addProperty("situationCode", faults == 0 ? 11 : Math.min(11 + faults, 14));
        result.addProperty("summary", faults == 0 ? "车辆状况良好" : "发现" + faults + "项异常");
        result.addProperty("checkTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(now * 1000L)));
        result.addProperty("time", now);
        return result;
    }

    /**
     * token, udid, uid and one switch (guard power-off, remind forget-lock, notice trip finish,
     * abmove abnormal move) 1 on / 0 off -> BaseResponse; /ev/info then reports it.
     */
    static String remind(Request request, StubState state, String key) {
        JsonObject device = StubServer.boundDevice(request, state);
        String value = request.param(key);
        if (!"0".equals(value) && !"1".equals(value)) {
            return StubServer.error(1001, key + " must be 0 or 1");
        }
        state.setDeviceField(request.param("udid"), key, Integer.parseInt(value));
        return StubServer.ok().toString();
    }

    // ---- lock

    /**
     * token, udid, uid, lock (1 or 10 lock, 0 or 20 unlock) -> BaseResponse. Admin only. An online
     * vehicle locks at once (lock_status, lock_act done); an offline one keeps the command pending.
     */
    static String lock(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        if (!isAdmin(request, device)) {
            return StubServer.error(3005, "only the administrator can lock the car remotely");
        }
        String lock = request.param("lock");
        int target;
        if ("1".equals(lock) || "10".equals(lock)) {
            target = LOCKED;
        } else if ("0".equals(lock) || "20".equals(lock)) {
            target = UNLOCKED;
        } else {
            return StubServer.error(1001, "lock must be 1 (10) or 0 (20)");
        }
        String udid = request.param("udid");
        state.setDeviceField(udid, "lock_mode", intOf(device, "lock_mode", 0));
        if (intOf(device, "state", 0) == 4) {
            state.setDeviceField(udid, "lock_pending", target);
            state.setDeviceField(udid, "lock_act", ACT_PENDING);
        } else {
            setLock(state, udid, target);
        }
        return StubServer.ok().toString();
    }

    /** udid, uid, token -> BaseResponse: drops a pending lock command; 1001 when none is under way. */
    static String cancelLock(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        if (intOf(device, "lock_act", ACT_DONE) != ACT_PENDING) {
            return StubServer.error(1001, "no lock command is under way");
        }
        device.remove("lock_pending");
        state.setDeviceField(request.param("udid"), "lock_act", ACT_DONE);
        return StubServer.ok().toString();
    }

    /** udid, lock (1 locked, 0 unlocked), uid, token -> BaseResponse: the phone locked it over Bluetooth. */
    static String lockWhenOffline(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        String lock = request.param("lock");
        if (!"0".equals(lock) && !"1".equals(lock)) {
            return StubServer.error(1001, "lock must be 0 or 1");
        }
        setLock(state, request.param("udid"), "1".equals(lock) ? LOCKED : UNLOCKED);
        return StubServer.ok().toString();
    }

    private static void setLock(StubState state, String udid, int target) {
        state.device(udid).remove("lock_pending");
        state.setDeviceField(udid, "lock_status", target);
        state.setDeviceField(udid, "lock_act", ACT_DONE);
    }

    /**
     * udid, uid, token -> DeviceConfig: the device record with owner, and ebike (VehicleInfo): lock
     * 1 locked / 0 unlocked, turnon, the last trip (lastMile km, lastMileTime) and the total mileage.
     */
    static String deviceInfo(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        JsonObject json = device.deepCopy();
        json.addProperty("code", 200);
        json.addProperty("msg", "success");
        json.addProperty("owner", isAdmin(request, device) ? 1 : 0);
        json.add("ebike", ebike(state, device));
        return json.toString();
    }

    /** The e-bike record (VehicleInfo) of a device record, from its lock and power state and its trips. */
    static JsonObject ebike(StubState state, JsonObject device) {
        List<Trip> trips = trips(state, device.get("udid").getAsString());
        JsonObject ebike = new JsonObject();
        ebike.addProperty("lock", intOf(device, "lock_status", UNLOCKED) == LOCKED ? 1 : 0);
        ebike.addProperty("turnon", intOf(device, "turnon", 1));
        ebike.addProperty("lastMile", trips.isEmpty() ? 0 : round(trips.get(trips.size() - 1).km, 2));
        if (!trips.isEmpty()) {
            ebike.addProperty("lastMileTime", trips.get(trips.size() - 1).begin);
        }
        ebike.addProperty("mileage", (int) totalKm(trips));
        return ebike;
    }

    /** uid, token, udid -> EbicycleImgObject: the pictures of the device's model (category). */
    static String images(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        String base = "http://img.ebike-service.example/ebike/" + intOf(device, "category", 0) + "/";
        JsonObject images = new JsonObject();
        for (String kind : new String[]{"main", "inspect", "lock"}) {
            images.addProperty("img2x_" + kind, base + kind + "@2x.png");
            images.addProperty("img3x_" + kind, base + kind + "@3x.png");
        }
        return StubServer.ok("images", images);
    }

    /** uid, token, udid -> BaseResponse: activates a device waiting for it (state 7). */
    static String activate(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        if (intOf(device, "state", 0) == 7) {
            state.setDeviceField(request.param("udid"), "state", 0);
        }
        return StubServer.ok().toString();
    }

    // ---- trips

    /** One trip cut from the positions: its points oldest first and the figures computed from them. */
    static final class Trip {
        final List<JsonObject> points;
        final int id;
        final int begin;
        final int end;
        final double km;

        Trip(List<JsonObject> points) {
            this.points = points;
            this.id = points.get(0).get("record").getAsInt();
            this.begin = time(points.get(0));
            this.end = time(points.get(points.size() - 1));
            double sum = 0;
            for (int i = 1; i < points.size(); i++) {
                sum += km(points.get(i - 1), points.get(i));
            }
            this.km = sum;
        }

        int duration() {
            return end - begin;
        }

        /** Average speed in km/h. */
        double speed() {
            return duration() > 0 ? km * 3600 / duration() : 0;
        }

        /** km/h from the previous point to point i (0 for the first). */
        double speedAt(int i) {
            if (i == 0) {
                return 0;
            }
            int seconds = time(points.get(i)) - time(points.get(i - 1));
            return seconds > 0 ? km(points.get(i - 1), points.get(i)) * 3600 / seconds : 0;
        }
    }

    /** The device's trips, oldest first. */
    static List<Trip> trips(StubState state, String udid) {
        List<JsonObject> points = state.positionsAfter(udid, 0);
        points.sort(Comparator.comparingInt(EbicycleRoutes::time));
        List<Trip> trips = new ArrayList<>();
        List<JsonObject> run = new ArrayList<>();
        for (JsonObject point : points) {
            if (!run.isEmpty() && time(point) - time(run.get(run.size() - 1)) > TRIP_PAUSE) {
                addTrip(trips, run);
                run = new ArrayList<>();
            }
            run.add(point);
        }
        addTrip(trips, run);
        return trips;
    }

    private static void addTrip(List<Trip> trips, List<JsonObject> run) {
        if (run.size() >= 2) {
            Trip trip = new Trip(run);
            if (trip.km > 0) {
                trips.add(trip);
            }
        }
    }

    /**
     * uid, udid, token[, tripid] -> EbicycleTripObject: the trip (the last one without tripid) with
     * its summary and speed samples, mileid its id, lastid / nextid the trips before and after it.
     * 10002 when the device has no trip (or none of that id).
     */
    static String trip(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        List<Trip> trips = trips(state, request.param("udid"));
        String tripId = request.param("tripid");
        int index = trips.size() - 1;
        if (tripId != null && !tripId.isEmpty()) {
            index = -1;
            for (int i = 0; i < trips.size(); i++) {
                if (String.valueOf(trips.get(i).id).equals(tripId)) {
                    index = i;
                }
            }
        }
        if (index < 0) {
            return StubServer.error(10002, "暂无行程记录");
        }
        Trip trip = trips.get(index);
        JsonObject summary = new JsonObject();
        summary.addProperty("date", trip.begin);
        summary.addProperty("begin", trip.begin);
        summary.addProperty("end", trip.end);
        summary.addProperty("time", trip.duration());
        summary.addProperty("mileage", round(trip.km, 1));
        summary.addProperty("averspd", round(trip.speed(), 1));
        summary.addProperty("power", round(trip.km * KWH_PER_KM, 2));
        summary.addProperty("consum", (int) Math.round(trip.km * 100 / intOf(device, "full_range", 60)));
        summary.addProperty("honour", trip.km < 5 ? "短途代步" : trip.km < 20 ? "城市骑士" : "长途达人");
        summary.addProperty("dcpt", String.format(Locale.US, "本次骑行%.1f公里，减少碳排放%.1f千克", trip.km, trip.km * CO2_PER_KM));
        JsonArray timestamps = new JsonArray();
        JsonArray speeds = new JsonArray();
        for (int i = 0; i < trip.points.size(); i++) {
            timestamps.add(time(trip.points.get(i)));
            speeds.add(round(trip.speedAt(i), 1));
        }
        JsonObject data = new JsonObject();
        data.add("timestamps", timestamps);
        data.add("speed", speeds);
        JsonObject json = StubServer.ok();
        json.add("summary", summary);
        json.add("data", data);
        json.addProperty("mileid", trip.id);
        if (index > 0) {
            json.addProperty("lastid", trips.get(index - 1).id);
        }
        if (index < trips.size() - 1) {
            json.addProperty("nextid", trips.get(index + 1).id);
        }
        return json.toString();
    }

    /** uid, udid, token, day (yyyyMMdd) -> EbicycleFootTripObject: the trips begun that day. */
    static String dayTrips(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        int[] day = dayRange(request.param("day"));
        if (day == null) {
            return StubServer.error(1001, "day must be yyyyMMdd");
        }
        JsonArray list = new JsonArray();
        for (Trip trip : trips(state, request.param("udid"))) {
            if (trip.begin >= day[0] && trip.begin < day[1]) {
                JsonObject item = new JsonObject();
                item.addProperty("tripid", trip.id);
                item.addProperty("begin", trip.begin);
                item.addProperty("end", trip.end);
                item.addProperty("mileage", round(trip.km, 2));
                list.add(item);
            }
        }
        return StubServer.ok("trips", list);
    }

    /**
     * uid, token, udid, start, end (yyyyMMdd, both included) -> EbicycleDistanceList: per day
     * (Calendar.DATE) or month (Calendar.MONTH) with trips, oldest first: time (its first second),
     * mile, energy (kWh), speed (average km/h), reduction (kg CO2), power (% of the battery).
     */
    static String statistics(Request request, StubState state, int unit) {
        JsonObject device = StubServer.boundDevice(request, state);
        int[] start = dayRange(request.param("start"));
        int[] end = dayRange(request.param("end"));
        if (start == null || end == null) {
            return StubServer.error(1001, "start and end must be yyyyMMdd");
        }
        Map<Integer, List<Trip>> groups = new LinkedHashMap<>();
        for (Trip trip : trips(state, request.param("udid"))) {
            if (trip.begin >= start[0] && trip.begin < end[1]) {
                groups.computeIfAbsent(periodStart(trip.begin, unit), k -> new ArrayList<>()).add(trip);
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, List<Trip>> group : groups.entrySet()) {
            JsonObject item = figures(group.getValue(), device);
            item.addProperty("time", group.getKey());
            list.add(item);
        }
        return StubServer.ok("data", list);
    }

    /** uid, token, udid, start, end (yyyyMMdd) -> EbicycleDistanceList with one entry: the whole range. */
    static String driving(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        int[] start = dayRange(request.param("start"));
        int[] end = dayRange(request.param("end"));
        if (start == null || end == null) {
            return StubServer.error(1001, "start and end must be yyyyMMdd");
        }
        List<Trip> inRange = new ArrayList<>();
        for (Trip trip : trips(state, request.param("udid"))) {
            if (trip.begin >= start[0] && trip.begin < end[1]) {
                inRange.add(trip);
            }
        }
        JsonObject item = figures(inRange, device);
        item.addProperty("time", start[0]);
        JsonArray list = new JsonArray();
        list.add(item);
        return StubServer.ok("data", list);
    }

    private static JsonObject figures(List<Trip> trips, JsonObject device) {
        double km = totalKm(trips);
        int seconds = 0;
        for (Trip trip : trips) {
            seconds += trip.duration();
        }
        JsonObject item = new JsonObject();
        item.addProperty("mile", round(km, 1));
        item.addProperty("energy", round(km * KWH_PER_KM, 2));
        item.addProperty("speed", round(seconds > 0 ? km * 3600 / seconds : 0, 1));
        item.addProperty("reduction", round(km * CO2_PER_KM, 2));
        item.addProperty("power", round(km * 100 / intOf(device, "full_range", 60), 1));
        return item;
    }

    /**
     * udid, date (yyyyMMdd), uid, token -> MyStorkeFootMapListResponse: the trips begun that day,
     * each with its points (trail_mileage, with speed and course from the point before), and all
     * the day's points (trails).
     */
    static String tripsAndTrails(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        int[] day = dayRange(request.param("date"));
        if (day == null) {
            return StubServer.error(1001, "date must be yyyyMMdd");
        }
        String udid = request.param("udid");
        JsonArray tripList = new JsonArray();
        for (Trip trip : trips(state, udid)) {
            if (trip.begin < day[0] || trip.begin >= day[1]) {
                continue;
            }
            JsonArray trail = new JsonArray();
            for (int i = 0; i < trip.points.size(); i++) {
                JsonObject point = trailPoint(trip.points.get(i));
                point.addProperty("speed", (int) Math.round(trip.speedAt(i)));
                point.addProperty("course", i == 0 ? 0 : course(trip.points.get(i - 1), trip.points.get(i)));
                trail.add(point);
            }
            JsonObject item = new JsonObject();
            item.addProperty("begin", trip.begin);
            item.addProperty("end", trip.end);
            item.addProperty("mile", round(trip.km, 2));
            item.addProperty("speed", round(trip.speed(), 1));
            item.addProperty("duration", trip.duration());
            item.addProperty("energy", round(trip.km * KWH_PER_KM, 2));
            item.add("trail_mileage", trail);
            tripList.add(item);
        }
        JsonArray trails = new JsonArray();
        for (JsonObject point : dayPoints(state, udid, day)) {
            trails.add(trailPoint(point));
        }
        JsonObject json = StubServer.ok();
        json.add("trips", tripList);
        json.add("trails", trails);
        return json.toString();
    }

    private static List<JsonObject> dayPoints(StubState state, String udid, int[] day) {
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject point : state.positionsAfter(udid, 0)) {
            if (time(point) >= day[0] && time(point) < day[1]) {
                points.add(point);
            }
        }
        points.sort(Comparator.comparingInt(EbicycleRoutes::time));
        return points;
    }

    private static JsonObject trailPoint(JsonObject point) {
        JsonObject bean = new JsonObject();
        for (String key : new String[]{"time", "begin", "lat", "lng", "address", "landmark"}) {
            bean.add(key, point.get(key));
        }
        bean.addProperty("accuracy", 10f);
        return bean;
    }

    // ---- helpers

    /** [first second, first second of the next day] of a yyyyMMdd day, or null. */
    private static int[] dayRange(String text) {
        if (text == null || !text.matches("\\d{8}")) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setLenient(false);
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(text));
            int begin = (int) (c.getTimeInMillis() / 1000);
            c.add(Calendar.DATE, 1);
            return new int[]{begin, (int) (c.getTimeInMillis() / 1000)};
        } catch (ParseException e) {
            return null;
        }
    }

    /** The first second of the day or month of a time. */
    private static int periodStart(int time, int unit) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (unit == Calendar.MONTH) {
            c.set(Calendar.DATE, 1);
        }
        return (int) (c.getTimeInMillis() / 1000);
    }

    private static double totalKm(List<Trip> trips) {
        double km = 0;
        for (Trip trip : trips) {
            km += trip.km;
        }
        return km;
    }

    private static int time(JsonObject point) {
        return point.get("time").getAsInt();
    }

    /** Great-circle distance in km. */
    private static double km(JsonObject from, JsonObject to) {
        double lat1 = Math.toRadians(from.get("lat").getAsDouble());
        double lat2 = Math.toRadians(to.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.get("lng").getAsDouble() - from.get("lng").getAsDouble());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Bearing from one point to the next, degrees 0-359 (0 north). */
    private static int course(JsonObject from, JsonObject to) {
        double lat1 = Math.toRadians(from.get("lat").getAsDouble());
        double lat2 = Math.toRadians(to.get("lat").getAsDouble());
        double dLng = Math.toRadians(to.get("lng").getAsDouble() - from.get("lng").getAsDouble());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (int) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    private static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }
}
