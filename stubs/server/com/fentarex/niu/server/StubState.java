package com.fentarex.niu.server;

import com.baidu.location.CoordinateTransform;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * What the stand-in server knows: users, the devices bound to each, positions per device, messages,
 * settings, safe zones and friends per user, the splash ad and uploaded images. Records are kept as JSON objects whose keys
 * are the field names of the app's entity classes (DeviceConfig, DeviceLocation, Message,
 * SafeRegion, AdObject.AdInfo), so they are answered as they are. The public methods that add
 * things are for tests to seed state; the app's own requests change it through AppRoutes.
 */
public class StubState {

    public static class User {
        public final String uid;
        public final String phone;
        /** The pwd the app sends at login (the app sends UserBizHelper.encryptPassword of the input). */
        public String password;
        /** Issued at registration; the app stores it as its cert token and may log in with it. */
        public final String access = UUID.randomUUID().toString().replace("-", "");
        /** The token of the last login; uid+token calls must carry it. */
        public String token;
        public String name;
        public final int time = now();
        public final Set<String> udids = new LinkedHashSet<>();
        public final Map<String, String> settings = new LinkedHashMap<>();
        public final List<JsonObject> messages = new ArrayList<>();
        public final List<JsonObject> zones = new ArrayList<>();
        /** friend uid -> ss: 1 while this user shares their phone's position with the friend, else 0 */
        public final Map<String, Integer> friends = new LinkedHashMap<>();

        User(String uid, String phone, String password) {
            this.uid = uid;
            this.phone = phone;
            this.password = password;
            this.name = phone;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> positions = new LinkedHashMap<>();
    private JsonObject ad;
    /** address path -> the image uploaded there (the user's photo) */
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private int nextUid = 10001;
    private int nextId = 1;

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** A number field of a record, or fallback when it is missing or null. */
    static int intOf(JsonObject record, String key, int fallback) {
        JsonElement value = record.get(key);
        return value != null && !value.isJsonNull() ? value.getAsInt() : fallback;
    }

    static float floatOf(JsonObject record, String key, float fallback) {
        JsonElement value = record.get(key);
        return value != null && !value.isJsonNull() ? value.getAsFloat() : fallback;
    }

    /** Registers a user; password is the pwd the app will send. Returns the new uid. */
    public synchronized String registerUser(String phone, String password) {
        String uid = String.valueOf(nextUid++);
        users.put(uid, new User(uid, phone, password));
        return uid;
    }

    public synchronized User user(String uid) {
        return users.get(uid);
    }

    public synchronized User findByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose uid and token the request carries, or null (answer 2002 then). */
    public synchronized User authorized(StubServer.Request request) {
        User user = users.get(request.param("uid"));
        String token = request.param("token");
        return user != null && token != null && token.equals(user.token) ? user : null;
    }

    /** Checks a login and issues a new token; null for an unknown user or a wrong password. */
    public synchronized User login(String phone, String pwd) {
        User user = findByPhone(phone);
        if (user == null || pwd == null || !(pwd.equals(user.password) || pwd.equals(user.access))) {
            return null;
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        return user;
    }

    /**
     * Binds a device to a user, creating the device on first use (the first user to bind it is
     * its admin). Returns the device record, in DeviceConfig field names; a test may add fields.
     */
    public synchronized JsonObject bindDevice(String uid, String udid, String name) {
        JsonObject device = devices.get(udid);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("udid", udid);
            device.addProperty("uid", uid);
            device.addProperty("name", name);
            device.addProperty("category", 2);
            device.addProperty("deviceType", 1);
            device.addProperty("rate", 10);
            device.addProperty("mode", 3);
            device.addProperty("state", 0);
            device.addProperty("battery", 100);
            device.addProperty("isshow", 1);
            device.addProperty("id", nextId++);
            // the sync cursor: the record of the last position synced (none yet); /service/location moves it on
            device.addProperty("breakpoint", 0);
            devices.put(udid, device);
        }
        users.get(uid).udids.add(udid);
        return device;
    }

    public synchronized boolean unbindDevice(String uid, String udid) {
        return users.get(uid).udids.remove(udid);
    }

    public synchronized JsonObject device(String udid) {
        return devices.get(udid);
    }

    /**
     * The user's devices, as DeviceConfig JSON; owner is 1 for the admin. A record without an e-bike
     * record of its own (a test may give one) carries the one /ebike/device answers.
     */
    public synchronized List<JsonObject> devicesOf(User user) {
        List<JsonObject> list = new ArrayList<>();
        for (String udid : user.udids) {
            JsonObject device = devices.get(udid).deepCopy();
            device.addProperty("owner", user.uid.equals(device.get("uid").getAsString()) ? 1 : 0);
            if (!device.has("ebike")) {
                device.add("ebike", EbicycleRoutes.ebike(this, device));
            }
            list.add(device);
        }
        return list;
    }

    /**
     * Adds a position of a device (time in seconds) and makes it the last position of the device,
     * if one is bound under that udid (the own phone has none). Its record is a sequence number:
     * the app stores the last one as the device's sync cursor. lat, lng are the fix the device
     * reports (WGS-84): the Baidu fields lat/lng carry it as given; for the Google map, lat_wgs/lng_wgs
     * too and lat_gcj/lng_gcj it in GCJ-02 (converted inside China, as the location stand-in converts).
     * The address and landmark are the same for each.
     */
    public synchronized JsonObject addPosition(String udid, int time, double lat, double lng, String address) {
        double[] gcj = CoordinateTransform.fromWgs84("gcj02", lat, lng);
        JsonObject point = new JsonObject();
        point.addProperty("id", nextId);
        point.addProperty("record", nextId++);
        point.addProperty("udid", udid);
        point.addProperty("time", time);
        point.addProperty("begin", time);
        point.addProperty("lat", lat);
        point.addProperty("lng", lng);
        point.addProperty("lat_gcj", gcj[0]);
        point.addProperty("lng_gcj", gcj[1]);
        point.addProperty("lat_wgs", lat);
        point.addProperty("lng_wgs", lng);
        for (String system : new String[]{"", "_gcj", "_wgs"}) {
            point.addProperty("address" + system, address);
            point.addProperty("landmark" + system, address);
        }
        point.addProperty("type", 0);
        positions.computeIfAbsent(udid, k -> new ArrayList<>()).add(point);

        JsonObject device = devices.get(udid);
        if (device != null) {
            for (String key : new String[]{"time", "begin", "lat", "lng", "address", "landmark", "type", "lat_gcj", "lng_gcj",
                    "lat_wgs", "lng_wgs", "address_gcj", "landmark_gcj", "address_wgs", "landmark_wgs"}) {
                device.add(key, point.get(key));
            }
        }
        return point;
    }

    /** Positions of a device whose record is after the cursor, oldest first. */
    public synchronized List<JsonObject> positionsAfter(String udid, long cursor) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject point : positions.getOrDefault(udid, new ArrayList<>())) {
            if (point.get("record").getAsLong() > cursor) {
                list.add(point);
            }
        }
        return list;
    }

    /**
     * Adds an unread message for a user (type as in MessageTable.Value, source the sender udid).
     * Times are kept strictly increasing per user, since the app syncs messages by time.
     */
    public synchronized JsonObject addMessage(String uid, int type, String title, String desc, String source) {
        User user = users.get(uid);
        int time = now();
        if (!user.messages.isEmpty()) {
            time = Math.max(time, user.messages.get(user.messages.size() - 1).get("time").getAsInt() + 1);
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", nextId++);
        message.addProperty("uid", uid);
        message.addProperty("time", time);
        message.addProperty("source", source);
        message.addProperty("type", type);
        message.addProperty("state", 0);
        message.addProperty("title", title);
        message.addProperty("desc", desc);
        JsonObject device = source == null ? null : devices.get(source);
        message.addProperty("name", device == null ? "" : device.get("name").getAsString());
        user.messages.add(message);
        return message;
    }

    public synchronized List<JsonObject> messagesAfter(User user, long time) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : user.messages) {
            if (message.get("time").getAsLong() > time) {
                list.add(message);
            }
        }
        return list;
    }

    /** Adds a safe zone of a user, in SafeRegion field names. */
    public synchronized JsonObject addSafeZone(String uid, String name, String address, double lat, double lng, int radius) {
        JsonObject zone = new JsonObject();
        zone.addProperty("zid", String.valueOf(nextId++));
        zone.addProperty("uid", uid);
        zone.addProperty("name", name);
        zone.addProperty("address", address);
        zone.addProperty("landmark", address);
        zone.addProperty("lat", lat);
        zone.addProperty("lng", lng);
        zone.addProperty("radius", radius);
        zone.addProperty("state", 1);
        users.get(uid).zones.add(zone);
        return zone;
    }

    /**
     * Makes two users friends once uid accepted an invitation of inviter: the inviter shares their
     * phone with uid (ss 1); what uid shares with the inviter stays as it was (0 at first).
     */
    public synchronized void befriend(String uid, String inviter) {
        users.get(inviter).friends.put(uid, 1);
        users.get(uid).friends.putIfAbsent(inviter, 0);
    }

    /** The user's friends, as Friend JSON: ss what the user shares with the friend, ms what the friend shares back. */
    public synchronized List<JsonObject> friendsOf(User user) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : user.friends.entrySet()) {
            User friend = users.get(entry.getKey());
            JsonObject json = new JsonObject();
            json.addProperty("uid", friend.uid);
            json.addProperty("name", friend.name);
            json.addProperty("phone", friend.phone);
            json.addProperty("photo", friend.settings.getOrDefault("photo", ""));
            json.addProperty("ss", entry.getValue());
            json.addProperty("ms", friend.friends.getOrDefault(user.uid, 0));
            list.add(json);
        }
        return list;
    }

    public synchronized void setSetting(User user, String key, String value) {
        user.settings.put(key, value);
    }

    /** Keeps an uploaded image under the path of its address. */
    synchronized void putImage(String path, byte[] bytes) {
        images.put(path, bytes);
    }

    /** The image uploaded to an address path, or null. */
    synchronized byte[] image(String path) {
        return images.get(path);
    }

    /** A setting as last set, or null. */
    public synchronized String setting(String uid, String key) {
        return users.get(uid).settings.get(key);
    }

    /** Configures the splash ad that /ad/beginAd answers (AdObject.AdInfo fields). */
    public synchronized void setAd(String title, String image, String link, int duration) {
        ad = new JsonObject();
        ad.addProperty("ad_title", title);
        ad.addProperty("image", image);
        ad.addProperty("link", link);
        ad.addProperty("duration", duration);
        ad.addProperty("show", 1);
        ad.addProperty("click_image", image);
    }

    public synchronized JsonObject ad() {
        return ad;
    }

    /** Sets one field of a device record (e.g. is_lose, track); the device list answers it. */
    public synchronized void setDeviceField(String udid, String key, Object value) {
        JsonObject device = devices.get(udid);
        if (value instanceof Number) {
            device.addProperty(key, (Number) value);
        } else if (value instanceof com.google.gson.JsonElement) {
            device.add(key, (com.google.gson.JsonElement) value);
        } else {
            device.addProperty(key, String.valueOf(value));
        }
    }

    /**
     * The manufacturer-specific data (lower-case hex, 6 bytes) the car's Bluetooth advertises,
     * made on first use; the car's Bluetooth stand-in in a test advertises these bytes.
     */
    public synchronized String carBluetoothData(String udid) {
        JsonObject device = devices.get(udid);
        if (!device.has("bt_data")) {
            String hex = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            device.addProperty("bt_data", hex);
        }
        return device.get("bt_data").getAsString();
    }

    // ---- insurance (InsuranceRoutes): insurance cards, and per user the activated cards, policies and orders

    private final Map<String, JsonObject> insuranceCodes = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> insuranceRecords = new LinkedHashMap<>();

    /**
     * Issues an insurance card: its activation code (digits), insurance type ("1".."14"), months of
     * cover and the last day (seconds) it can be activated.
     */
    public synchronized JsonObject addInsuranceCode(String code, String type, int months, int validUntil) {
        JsonObject card = new JsonObject();
        card.addProperty("code", code);
        card.addProperty("type", type);
        card.addProperty("months", months);
        card.addProperty("valid_until", validUntil);
        insuranceCodes.put(code, card);
        return card;
    }

    public synchronized JsonObject insuranceCode(String code) {
        return code == null ? null : insuranceCodes.get(code);
    }

    /**
     * A user's insurance records, oldest first: activated cards (key "atcode"), policies
     * ("order_id") and purchase orders ("oid"). The list is the stored one.
     */
    public synchronized List<JsonObject> insuranceRecords(String uid) {
        return insuranceRecords.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** A new record id (policy, order). */
    public synchronized int nextInsuranceId() {
        return nextId++;
    }

    /**
     * The user's new_vip (UserSession): "0" before any insurance, "1" with an activated card whose
     * policy is not filled in yet, "2" once a policy was issued.
     */
    public synchronized String insuranceNewVip(String uid) {
        String newVip = "0";
        for (JsonObject record : insuranceRecords(uid)) {
            if (record.has("order_id")) {
                return "2";
            }
            if (record.has("atcode")) {
                newVip = "1";
            }
        }
        return newVip;
    }

    private JsonObject insurancePromotion;

    /**
     * The Bluetooth command the car accepts (hex): "a5", the command (01 start, 02 stop), the
     * serial number (2 bytes) and the car's advertised data, so it is valid for that car only.
     */
    public static String bluetoothCommand(String carData, int cmd, int snum) {
        return String.format("a5%02x%04x", cmd, snum & 0xffff) + carData;
    }

    /**
     * The car's Bluetooth stand-in received hex: a command made for this car switches it on
     * (01: turnon 0) or off (02: turnon 1). Returns false for anything else.
     */
    public synchronized boolean applyBluetoothCommand(String udid, String hex) {
        JsonObject device = devices.get(udid);
        String data = carBluetoothData(udid);
        if (device == null || hex == null || hex.length() != 8 + data.length() || !hex.startsWith("a5")
                || !hex.toLowerCase().endsWith(data)) {
            return false;
        }
        String cmd = hex.substring(2, 4);
        if ("01".equals(cmd)) {
            device.addProperty("turnon", 0);
        } else if ("02".equals(cmd)) {
            device.addProperty("turnon", 1);
        } else {
            return false;
        }
        return true;
    }

    /** Starts the insurance promotion /prompt/activity reports until expire (seconds). */
    public synchronized void setInsurancePromotion(int expire, String image, String pack, String money) {
        insurancePromotion = new JsonObject();
        insurancePromotion.addProperty("expire", expire);
        JsonObject detail = new JsonObject();
        detail.addProperty("img2", image);
        detail.addProperty("pack", pack);
        detail.addProperty("type", "theft");
        detail.addProperty("old_money", money);
        detail.addProperty("money", money);
        detail.addProperty("activity_type", "1");
        insurancePromotion.add("detail", detail);
    }

    public synchronized JsonObject insurancePromotion() {
        return insurancePromotion;
    }

    // ---- devices (DeviceRoutes): guardian applications, invitation codes, positions of a day ----

    private final Map<String, Map<String, String>> guardianApplications = new LinkedHashMap<>();
    private final Map<String, String> inviteCodes = new LinkedHashMap<>();

    /** Records a user's application to guard a device; false when the user had already applied. */
    public synchronized boolean applyGuardian(String udid, String uid, String content) {
        return guardianApplications.computeIfAbsent(udid, k -> new LinkedHashMap<>()).put(uid, content) == null;
    }

    /** The users a device is bound to (its admin first is not guaranteed). */
    public synchronized List<User> usersOfDevice(String udid) {
        List<User> list = new ArrayList<>();
        for (User user : users.values()) {
            if (user.udids.contains(udid)) {
                list.add(user);
            }
        }
        return list;
    }

    /** An invitation code for a device (the same code while the device has one). */
    public synchronized String inviteCode(String udid) {
        for (Map.Entry<String, String> entry : inviteCodes.entrySet()) {
            if (entry.getValue().equals(udid)) {
                return entry.getKey();
            }
        }
        String code = String.format("%06d", 100000 + inviteCodes.size() * 7919 % 900000);
        inviteCodes.put(code, udid);
        return code;
    }

    /** The device an invitation code was made for, or null. */
    public synchronized String deviceOfInviteCode(String code) {
        return inviteCodes.get(code);
    }

    /** Positions of a device whose time is in [from, to) seconds, oldest first. */
    public synchronized List<JsonObject> positionsBetween(String udid, long from, long to) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject point : positions.getOrDefault(udid, new ArrayList<>())) {
            long time = point.get("time").getAsLong();
            if (time >= from && time < to) {
                list.add(point);
            }
        }
        return list;
    }

    /** The device catalogue (DeviceCategory JSON by category number) that /device/category answers. */
    private final Map<Integer, JsonObject> categories = new LinkedHashMap<>();

    /** Adds or replaces a category with its location-rate modes (LocationRate JSON: mode, interval, text, remark). */
    public synchronized void setCategory(int category, String name, JsonArray modes) {
        JsonObject json = new JsonObject();
        json.addProperty("category", category);
        json.addProperty("name", name);
        json.add("modes", modes);
        categories.put(category, json);
    }

    /** The catalogue, with a plain entry for each category of a known device that it lacks. */
    public synchronized List<JsonObject> categories() {
        for (JsonObject device : devices.values()) {
            int category = device.get("category").getAsInt();
            if (!categories.containsKey(category)) {
                setCategory(category, "Category " + category, new JsonArray());
            }
        }
        return new ArrayList<>(categories.values());
    }

    /** The name of each category's service package, that the renew offers name. */
    private final Map<Integer, String> servicePackages = new LinkedHashMap<>();

    public synchronized void setServicePackage(int category, String name) {
        servicePackages.put(category, name);
    }

    /** The service package of a known device's category; one not set is named after the category. */
    public synchronized String servicePackage(int category) {
        categories();
        return servicePackages.getOrDefault(category, categories.get(category).get("name").getAsString());
    }

    /** The brand catalogue (ElectricCarAllBrandResponse.ListBean JSON by modelTag) that /device/getDevicesTypeList answers. */
    private final Map<String, JsonObject> brands = new LinkedHashMap<>();

    /** Adds or replaces a brand of the catalogue. */
    public synchronized void setBrand(String modelTag, String name, String logo) {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("modelTag", modelTag);
        json.addProperty("logo", logo);
        brands.put(modelTag, json);
    }

    public synchronized List<JsonObject> brands() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject brand : brands.values()) {
            list.add(brand.deepCopy());
        }
        return list;
    }

    /** The name of a brand of the catalogue, or null for a model tag it lacks. */
    public synchronized String brandName(String modelTag) {
        JsonObject brand = brands.get(modelTag);
        return brand == null ? null : brand.get("name").getAsString();
    }
}
