/*
 * Registers handlers on the StubServer for binding, guardians, device and vehicle settings, safe
 * regions, find commands, footprints, refresh, service offers, payment and friends, all reading
 * and changing the shared StubState. A user is a device's administrator when the stored device's
 * uid equals theirs. Binding a device that someone else administers answers 3018 and binds
 * nothing. Guardian applications (type 110) and friend invitations (type 99) become messages for
 * the other user, with extra set to the sender's uid. Footprint days run from midnight in the
 * system default zone, through dayStart. Each offer's price is its months times the one-month
 * price, so 12 months lists 120 against money 100 and "Save 17%". Payment links build an order id
 * from udid, pid and the current milliseconds but leave the device's expire as it is. friendRemove
 * alone holds the state's lock while it removes the friendship on both sides.
 */
package com.fentarex.niu.server;

import com.fentarex.niu.server.StubServer.Request;
import com.fentarex.niu.server.StubState.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The paths of the device screens: binding, guardians, device settings, safe regions,
 * find-my-phone commands, footprints, the map's refresh of a device's position, service time offers and payment
 * orders, friends. Answers are
 * computed from the request and the stored devices, users and brand catalogue, in the shapes of the entity classes
 * named at each path.
 */
final class DeviceRoutes {
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final String NOT_YOURS = "Not your device";
    /** Months and prices of the service offers (RechargeInfo). */
    private static final int[] OFFER_MONTHS = {1, 3, 6, 12};
    private static final float[] OFFER_PRICES = {10f, 28f, 54f, 100f};

    private DeviceRoutes() {
    }

    static void install(StubServer server) {
        server.handle("/process/bind", DeviceRoutes::bind);
        server.handle("/service/invite_bind", DeviceRoutes::inviteBind);
        server.handle("/process/apply", DeviceRoutes::apply);
        server.handle("/service/check", DeviceRoutes::adminCheck);
        server.handle("/user/owner", DeviceRoutes::guardians);
        server.handle("/user/remove", DeviceRoutes::removeGuardian);
        server.handle("/user/invite", DeviceRoutes::invite);
        server.handle("/user/phone_invite", DeviceRoutes::invite);
        server.handle("/service/device_set", DeviceRoutes::deviceSet);
        server.handle("/ebike/deviceSet", DeviceRoutes::ebikeSet);
        server.handle("/ebike/chassis", DeviceRoutes::ebikeSet);
        server.handle("/device/getVoltageList", DeviceRoutes::voltages);
        server.handle("/device/getDevicesTypeList", DeviceRoutes::brands);
        server.handle("/service/show", DeviceRoutes::showInMap);
        server.handle("/service/safezone_set", DeviceRoutes::safeZoneSet);
        server.handle("/find/cmd", DeviceRoutes::findCommand);
        server.handle("/device/trailsCalendar", DeviceRoutes::footCalendar);
        server.handle("/service/history", DeviceRoutes::footHistory);
        server.handle("/device/refresh", DeviceRoutes::refresh);
        server.handle("/ebike/info", DeviceRoutes::ebikeInfo);
        server.handle("/pay/product", DeviceRoutes::offers);
        server.handle("/pay/link", DeviceRoutes::payLink);
        server.handle("/pay/life", DeviceRoutes::serviceLife);
        server.handle("/user/vip", DeviceRoutes::vip);
        server.handle("/friend/invite", DeviceRoutes::friendInvite);
        server.handle("/friend/remove", DeviceRoutes::friendRemove);
    }

    /** The user's record of a bound device (owner set), or null. */
    private static JsonObject deviceOf(StubState state, User user, String udid) {
        for (JsonObject device : state.devicesOf(user)) {
            if (device.get("udid").getAsString().equals(udid)) {
                return device;
            }
        }
        return null;
    }

    private static boolean isAdmin(StubState state, User user, String udid) {
        JsonObject device = state.device(udid);
        return device != null && user.uid.equals(device.get("uid").getAsString());
    }

    /** uid, udid, token -> BindObject; 3018 with apply/wait/confirm when another user administers the device. */
    static String bind(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = request.param("udid");
        if (udid == null || !udid.matches("[A-Za-z0-9]{6,32}")) {
            return StubServer.error(3002, "No device has this code. Check the code and try again.");
        }
        JsonObject device = state.device(udid);
        if (device != null && !user.udids.contains(udid) && !isAdmin(state, user, udid)) {
            User admin = state.user(device.get("uid").getAsString());
            JsonObject json = new JsonObject();
            json.addProperty("code", 3018);
            json.addProperty("msg", "This device has an administrator");
            json.addProperty("udid", udid);
            json.addProperty("apply", admin == null ? "" : admin.name);
            json.addProperty("wait", "Waiting for " + (admin == null ? "the administrator" : admin.name) + " to accept");
            json.addProperty("confirm", "You are now a guardian of this device");
            return json.toString();
        }
        state.bindDevice(user.uid, udid, "Device " + udid.substring(udid.length() - 4));
        return bound(state, user, udid);
    }

    private static String bound(StubState state, User user, String udid) {
        JsonObject json = StubServer.ok();
        json.addProperty("uid", user.uid);
        json.addProperty("udid", udid);
        json.addProperty("message", "Bound");
        json.addProperty("active", 1);
        json.add("device", deviceOf(state, user, udid));
        return json.toString();
    }

    /** uid, code, token -> BindObject: binds the device the invitation code was made for. */
    static String inviteBind(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = state.deviceOfInviteCode(request.param("code"));
        if (udid == null) {
            return StubServer.error(3002, "This invitation code is not valid");
        }
        state.bindDevice(user.uid, udid, state.device(udid).get("name").getAsString());
        return bound(state, user, udid);
    }

    /**
     * udid, content -> BaseResponse; 3017 when the user has applied already. The administrator gets
     * a guardian application message (type 110, extra = the applicant) to agree to (/process/agree).
     */
    static String apply(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = request.param("udid");
        JsonObject device = state.device(udid);
        if (device == null) {
            return StubServer.error(3002, "No device has this code");
        }
        if (!state.applyGuardian(udid, user.uid, request.param("content"))) {
            return StubServer.error(3017, "You have applied already; wait for the administrator");
        }
        JsonObject message = state.addMessage(device.get("uid").getAsString(), 110, "Guardian application",
                request.param("content"), udid);
        message.addProperty("extra", user.uid);
        return StubServer.ok().toString();
    }

    /** udid -> DeviceGuardian: owner 1 when the user administers the device. */
    static String adminCheck(Request request, StubState state) {
        User user = StubServer.user(request, state);
        return StubServer.ok("owner", isAdmin(state, user, request.param("udid")) ? 1 : 0);
    }

    /** udid -> GuardianList: the users bound to the device (owner 1 = administrator). */
    static String guardians(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = StubServer.boundUdid(request, user, NOT_YOURS);
        JsonArray owners = new JsonArray();
        for (User guardian : state.usersOfDevice(udid)) {
            JsonObject item = new JsonObject();
            item.addProperty("uid", guardian.uid);
            item.addProperty("name", guardian.name);
            item.addProperty("phone", guardian.phone);
            item.addProperty("photo", "");
            item.addProperty("owner", isAdmin(state, guardian, udid) ? 1 : 0);
            owners.add(item);
        }
        JsonObject json = StubServer.ok();
        json.addProperty("udid", udid);
        json.addProperty("count", owners.size());
        json.add("owner", owners);
        return json.toString();
    }

    /** udid, slave -> BaseResponse: the administrator unbinds another guardian. */
    static String removeGuardian(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = request.param("udid");
        String slave = request.param("slave");
        if (!isAdmin(state, user, udid) || user.uid.equals(slave) || state.user(slave) == null) {
            return StubServer.error(3002, "Only the administrator can remove another guardian");
        }
        state.unbindDevice(slave, udid);
        return StubServer.ok().toString();
    }

    /** udid (and mobile) -> SMSInviteResponse: the device's invitation code and the download link. */
    static String invite(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = StubServer.boundUdid(request, user, NOT_YOURS);
        JsonObject json = StubServer.ok();
        json.addProperty("invite", state.inviteCode(udid));
        json.addProperty("url", "http://www.download-site.example/qr_download.html");
        return json.toString();
    }

    /** udid, name | mode, rate -> SettingObject: stores the given fields on the device. */
    static String deviceSet(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = StubServer.boundUdid(request, user, NOT_YOURS);
        if (request.param("name") != null) {
            state.setDeviceField(udid, "name", request.param("name"));
        }
        if (request.param("mode") != null && request.param("mode").matches("\\d+")) {
            state.setDeviceField(udid, "mode", Integer.valueOf(request.param("mode")));
        }
        if (request.param("rate") != null && request.param("rate").matches("\\d+")) {
            state.setDeviceField(udid, "rate", Integer.valueOf(request.param("rate")));
        }
        JsonObject device = state.device(udid);
        JsonObject json = StubServer.ok();
        json.addProperty("uid", user.uid);
        json.addProperty("udid", udid);
        json.add("name", device.get("name"));
        json.add("rate", device.get("rate"));
        return json.toString();
    }

    /**
     * udid and any of user_model, user_brand, user_voltage, chassis (blank = unchanged) -> BaseResponse. A brand
     * (model tag) brings its catalogue name as user_brand_name (none for a tag the catalogue lacks).
     */
    static String ebikeSet(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = StubServer.boundUdid(request, user, NOT_YOURS);
        for (String key : new String[]{"user_model", "user_brand", "user_voltage", "chassis"}) {
            String value = request.param(key);
            if (value != null && !value.trim().isEmpty()) {
                state.setDeviceField(udid, key, value.trim());
                if ("user_brand".equals(key)) {
                    String name = state.brandName(value.trim());
                    state.setDeviceField(udid, "user_brand_name", name == null ? JsonNull.INSTANCE : new JsonPrimitive(name));
                }
            }
        }
        return StubServer.ok().toString();
    }

    /** -> ElectricCarAllBrandResponse: the brand catalogue. */
    static String brands(Request request, StubState state) {
        StubServer.user(request, state);
        JsonArray list = new JsonArray();
        for (JsonObject brand : state.brands()) {
            list.add(brand);
        }
        return StubServer.ok("list", list);
    }

    /** -> BatteryListResponse: the voltages a vehicle battery can have. */
    static String voltages(Request request, StubState state) {
        StubServer.user(request, state);
        JsonArray list = new JsonArray();
        for (int volts : new int[]{36, 48, 60, 72}) {
            list.add(volts);
        }
        return StubServer.ok("list", list);
    }

    /** udid, display 1|0 -> BaseResponse: whether the device shows on the map (isshow). */
    static String showInMap(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = StubServer.boundUdid(request, user, NOT_YOURS);
        state.setDeviceField(udid, "isshow", "0".equals(request.param("display")) ? 0 : 1);
        return StubServer.ok().toString();
    }

    /** action add|upd|del with name, address, desc, lat, lng, radius, zid -> SettingZoneObject-like answer. */
    static String safeZoneSet(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String action = request.param("action");
        String zid = request.param("zid");
        JsonObject zone = null;
        for (JsonObject item : user.zones) {
            if (item.get("zid").getAsString().equals(zid)) {
                zone = item;
            }
        }
        if ("del".equals(action)) {
            if (zone == null) {
                return StubServer.error(2001, "No such safe region");
            }
            user.zones.remove(zone);
            return StubServer.ok().toString();
        }
        double lat;
        double lng;
        int radius;
        try {
            lat = Double.parseDouble(request.param("lat"));
            lng = Double.parseDouble(request.param("lng"));
            radius = Integer.parseInt(request.param("radius"));
        } catch (RuntimeException e) {
            return StubServer.error(2001, "Position and radius are required");
        }
        if ("add".equals(action)) {
            zone = state.addSafeZone(user.uid, request.param("name"), request.param("address"), lat, lng, radius);
        } else if (zone == null) {
            return StubServer.error(2001, "No such safe region");
        } else {
            zone.addProperty("name", request.param("name"));
            zone.addProperty("address", request.param("address"));
            zone.addProperty("lat", lat);
            zone.addProperty("lng", lng);
            zone.addProperty("radius", radius);
        }
        zone.addProperty("desc", request.param("desc"));
        zone.addProperty("user", user.name);
        return StubServer.ok("zid", zone.get("zid"));
    }

    /** udid, type sound|lock(phone, message)|rate(rate) -> BaseResponse; lock puts the phone into lose mode. */
    static String findCommand(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = StubServer.boundUdid(request, user, NOT_YOURS);
        String type = request.param("type");
        if ("lock".equals(type)) {
            state.setDeviceField(udid, "is_lose", 1);
            state.setDeviceField(udid, "lose_phone", request.param("phone"));
            state.setDeviceField(udid, "lose_message", request.param("message"));
        } else if ("rate".equals(type) && request.param("rate") != null && request.param("rate").matches("\\d+")) {
            state.setDeviceField(udid, "rate", Integer.valueOf(request.param("rate")));
        } else if (!"sound".equals(type)) {
            return StubServer.error(2001, "Unknown command");
        }
        return StubServer.ok().toString();
    }

    private static long dayStart(LocalDate day) {
        return day.atStartOfDay(ZONE).toEpochSecond();
    }

    /** Whether the device can report its position now: its state is normal, warning or charging (DeviceHelper.canConnect). */
    private static boolean canReport(JsonObject device) {
        int deviceState = StubState.intOf(device, "state", 0);
        return deviceState == 0 || deviceState == 1 || deviceState == 5;
    }

    /** udid -> LocationRefreshResponse: retry 1 (poll once more) for a device that can report its position, else 0. */
    static String refresh(Request request, StubState state) {
        return StubServer.ok("retry", canReport(StubServer.boundDevice(request, state)) ? 1 : 0);
    }

    /**
     * udid -> DeviceConfig: the device as /ebike/device answers it, with its newest reported position; rt 1 (the
     * latest) when it can report and has a position, else 0 with why.
     */
    static String ebikeInfo(Request request, StubState state) {
        JsonObject device = StubServer.boundDevice(request, state);
        JsonObject json = JsonParser.parseString(EbicycleRoutes.deviceInfo(request, state)).getAsJsonObject();
        boolean latest = canReport(device) && device.has("lat");
        json.addProperty("rt", latest ? 1 : 0);
        if (!latest) {
            json.addProperty("msg", "The device has no new position to report");
        }
        return json.toString();
    }

    /** udid, year, month -> FootMark: the days of the month with positions. */
    static String footCalendar(Request request, StubState state) {
        User user = StubServer.user(request, state);
        int year;
        int month;
        try {
            year = Integer.parseInt(request.param("year"));
            month = Integer.parseInt(request.param("month"));
        } catch (RuntimeException e) {
            return StubServer.error(2001, "year and month are required");
        }
        LocalDate first = LocalDate.of(year, month, 1);
        Set<Integer> days = new TreeSet<>();
        for (JsonObject point : state.positionsBetween(request.param("udid"), dayStart(first), dayStart(first.plusMonths(1)))) {
            long time = point.get("time").getAsLong();
            days.add(java.time.Instant.ofEpochSecond(time).atZone(ZONE).getDayOfMonth());
        }
        JsonArray date = new JsonArray();
        for (Integer day : days) {
            date.add(day);
        }
        JsonObject json = StubServer.ok();
        json.addProperty("year", year);
        json.addProperty("month", month);
        json.add("date", date);
        return json.toString();
    }

    /** udid, date yyyyMMdd -> LocationObject: the positions of that day (full once the day is over). */
    static String footHistory(Request request, StubState state) {
        User user = StubServer.user(request, state);
        LocalDate day;
        try {
            day = LocalDate.parse(request.param("date"), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return StubServer.error(2001, "date is required");
        }
        String udid = request.param("udid");
        List<JsonObject> points = state.positionsBetween(udid, dayStart(day), dayStart(day.plusDays(1)));
        JsonArray location = new JsonArray();
        for (JsonObject point : points) {
            location.add(point);
        }
        JsonObject json = StubServer.ok();
        json.addProperty("udid", udid);
        json.addProperty("count", points.size());
        json.addProperty("full", day.isBefore(LocalDate.now(ZONE)) ? 1 : 0);
        json.add("location", location);
        return json.toString();
    }

    /** udid -> RechargeInfoList: the service offers, the device's service package and end, and banners. */
    static String offers(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = StubServer.boundUdid(request, user, NOT_YOURS);
        JsonObject device = state.device(udid);
        JsonArray products = new JsonArray();
        for (int i = 0; i < OFFER_MONTHS.length; i++) {
            JsonObject product = new JsonObject();
            product.addProperty("pid", i + 1);
            product.addProperty("months", String.valueOf(OFFER_MONTHS[i]));
            product.addProperty("money", OFFER_PRICES[i]);
            product.addProperty("price", OFFER_MONTHS[i] * OFFER_PRICES[0]);
            product.addProperty("sale", OFFER_MONTHS[i] >= 6 ? "Save " + Math.round(100 - OFFER_PRICES[i] * 100 / (OFFER_MONTHS[i] * OFFER_PRICES[0])) + "%" : "");
            products.add(product);
        }
        JsonObject banner = new JsonObject();
        banner.addProperty("image", "drawable://device_top_up_banner");
        banner.addProperty("link", "native://vip");
        JsonArray banners = new JsonArray();
        banners.add(banner);
        JsonObject json = StubServer.ok();
        json.add("product", products);
        json.add("banners", banners);
        json.addProperty("recomn", 2);
        json.addProperty("category", state.servicePackage(device.get("category").getAsInt()));
        json.addProperty("months", "1,3,6,12");
        json.addProperty("desc", "Service time covers positioning, footprints and alerts");
        if (device.has("expire")) {
            json.add("expire", device.get("expire"));
        }
        return json.toString();
    }

    /** udid, type (pid), mode 1 Alipay | 2 WeChat Pay -> AlipayData or WeixinPayData of a new order. */
    static String payLink(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = request.param("udid");
        int pid;
        try {
            pid = Integer.parseInt(request.param("type"));
        } catch (RuntimeException e) {
            pid = 0;
        }
        if (!user.udids.contains(udid) || pid < 1 || pid > OFFER_MONTHS.length) {
            return StubServer.error(2001, "No such offer");
        }
        String oid = udid + "-" + pid + "-" + System.currentTimeMillis();
        JsonObject json = StubServer.ok();
        if ("2".equals(request.param("mode"))) {
            json.addProperty("appid", "wx-stand-in");
            json.addProperty("partnerid", "stand-in");
            json.addProperty("prepayid", oid);
            json.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            json.addProperty("timestamp", StubState.now());
            json.addProperty("packageValue", "Sign=WXPay");
            json.addProperty("sign", Integer.toHexString(oid.hashCode()));
        } else {
            json.addProperty("oid", oid);
            json.addProperty("args", "out_trade_no=\"" + oid + "\"&subject=\"" + OFFER_MONTHS[pid - 1]
                    + " months\"&total_fee=\"" + OFFER_PRICES[pid - 1] + "\"");
        }
        return json.toString();
    }

    /** udid -> ExpireResponse: the device's service end as stored (no payment has been confirmed). */
    static String serviceLife(Request request, StubState state) {
        User user = StubServer.user(request, state);
        JsonObject device = state.device(request.param("udid"));
        if (device == null || !user.udids.contains(request.param("udid"))) {
            return StubServer.error(3002, NOT_YOURS);
        }
        JsonObject json = StubServer.ok();
        if (device.has("expire")) {
            json.add("expire", device.get("expire"));
        }
        return json.toString();
    }

    /** -> UserVipResponse: vip as set for the user (setting "vip"), else 0. */
    static String vip(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String vip = state.setting(user.uid, "vip");
        return StubServer.ok("vip", vip == null ? 0 : Integer.parseInt(vip));
    }

    /** phone -> BaseResponse; 9004 when no user has the number, 9001 for one's own number. */
    static String friendInvite(Request request, StubState state) {
        User user = StubServer.user(request, state);
        User friend = state.findByPhone(request.param("phone"));
        if (friend == null) {
            return StubServer.error(9004, "No user has this number; an SMS invites them to join");
        }
        if (friend == user) {
            return StubServer.error(9001, "You cannot invite yourself");
        }
        // type 99 (MessageTable TYPE_INVITE); extra names the inviter, as /friend/answer expects
        JsonObject message = state.addMessage(friend.uid, 99, "Friend request", user.name + " wants to share positions with you", user.uid);
        message.addProperty("extra", user.uid);
        return StubServer.ok().toString();
    }

    /** friend -> BaseResponse; the two users are friends no more. */
    static String friendRemove(Request request, StubState state) {
        synchronized (state) {
            User user = StubServer.user(request, state);
            User friend = state.user(request.param("friend"));
            if (friend == null || user.friends.remove(friend.uid) == null) {
                return StubServer.error(9004, "No such friend");
            }
            friend.friends.remove(user.uid);
        }
        return StubServer.ok().toString();
    }
}
