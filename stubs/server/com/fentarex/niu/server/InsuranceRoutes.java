package com.fentarex.niu.server;

import com.fentarex.niu.server.StubServer.Request;
import com.fentarex.niu.server.StubState.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

/**
 * The insurance paths (ui/myinsurance): insurance cards (activation codes a test issues with
 * StubState.addInsuranceCode), their activation on a vehicle, the policy filled in for it, the
 * policy's details and PDF, the packages on sale and their purchase orders, and the VIP privilege
 * that follows from the user's policies. Answers are in the shapes of the entity classes named at
 * each path; times are seconds, sent as strings where the entities keep strings.
 */
final class InsuranceRoutes {

    /** result of checkactivecode (InputActivationInsuranceActivity.INSURANCE_CODE_RESULT_*). */
    private static final int CODE_INVALID = 11;
    private static final int CODE_EXPIRED = 12;
    private static final int CODE_USED = 13;
    private static final int CODE_OK = 14;
    /** result of newinsure when the policy was issued. */
    private static final String POLICY_ISSUED = "15";
    private static final int MONTH = 30 * 24 * 3600;

    /** The packages on sale (VipPackageResponse.ListBean): insurance type, price, former price, description. */
    private static final Object[][] PACKAGES = {
            {11, 99.0, 199.0, "Gold package: theft, rider accident and third-party liability for 12 months."},
            {12, 199.0, 299.0, "Diamond package: theft, rider accident and third-party liability for 24 months."}};

    private InsuranceRoutes() {
    }

    static void install(StubServer server) {
        server.handle("/insurance/checkactivecode", InsuranceRoutes::checkCode);
        server.handle("/insurance/immedactive", InsuranceRoutes::activate);
        server.handle("/insurance/orderappend", InsuranceRoutes::myInsurance);
        server.handle("/insurance/insureorderexists", InsuranceRoutes::policyExists);
        server.handle("/insurance/newinsure", (request, state) -> newPolicy(server, request, state));
        server.handle("/insurance/insureinfo", InsuranceRoutes::policyInfo);
        server.handle("/insurance/pdf", InsuranceRoutes::policyPdf);
        server.handle("/insurance/vipPack", InsuranceRoutes::packages);
        server.handle("/insurance/orderCreate", InsuranceRoutes::createOrder);
        server.handle("/user/privileage", InsuranceRoutes::privilege);
        server.handle("/device/getdevicetype", InsuranceRoutes::deviceType);
    }

    /** code -> ActivationInsuranceResponse2: 11 unknown, 12 past its date, 13 activated, 14 with type and covers. */
    static String checkCode(Request request, StubState state) {
        User user = StubServer.user(request, state);
        JsonObject json = StubServer.ok();
        JsonObject card = state.insuranceCode(request.param("code"));
        if (card == null) {
            json.addProperty("result", CODE_INVALID);
        } else if (card.has("udid")) {
            json.addProperty("result", CODE_USED);
        } else if (card.get("valid_until").getAsInt() < StubState.now()) {
            json.addProperty("result", CODE_EXPIRED);
        } else {
            json.addProperty("result", CODE_OK);
            JsonObject info = new JsonObject();
            info.add("type", card.get("type"));
            info.add("detail", covers(card.get("type").getAsString(), card.get("months").getAsInt()));
            json.add("info", info);
        }
        return json.toString();
    }

    /**
     * active_code, udid -> InsuranceCarBrandResponse: activates the card on the user's vehicle (an
     * "atcode" record until the policy is filled in).
     */
    static String activate(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = StubServer.boundUdid(request, user, StubServer.NOT_BOUND);
        JsonObject card = state.insuranceCode(request.param("active_code"));
        if (card == null || card.get("valid_until").getAsInt() < StubState.now()) {
            return StubServer.error(5005, "invalid or expired activation code");
        }
        if (card.has("udid")) {
            return StubServer.error(5006, "this activation code has been used");
        }
        int now = StubState.now();
        card.addProperty("udid", udid);
        card.addProperty("uid", user.uid);
        JsonObject record = new JsonObject();
        record.addProperty("atcode", card.get("code").getAsString());
        record.addProperty("type", card.get("type").getAsString());
        record.addProperty("uid", user.uid);
        record.addProperty("udid", udid);
        record.addProperty("create_time", String.valueOf(now));
        record.addProperty("expire_time", String.valueOf(now + card.get("months").getAsInt() * MONTH));
        record.addProperty("status", "2");
        record.addProperty("expire", card.get("months").getAsString());
        state.insuranceRecords(user.uid).add(record);
        return StubServer.ok("result", CODE_OK);
    }

    /** uid, token -> InsuranceListResponse2: activated cards (order_append) and policies (order), with now_time. */
    static String myInsurance(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String now = String.valueOf(StubState.now());
        JsonArray cards = new JsonArray();
        JsonArray policies = new JsonArray();
        for (JsonObject record : state.insuranceRecords(user.uid)) {
            JsonObject item = record.deepCopy();
            item.addProperty("now_time", now);
            if (record.has("atcode")) {
                cards.add(item);
            } else if (record.has("order_id")) {
                item.remove("details");
                policies.add(item);
            }
        }
        JsonObject info = new JsonObject();
        info.add("order_append", cards);
        info.add("order", policies);
        return StubServer.ok("info", info);
    }

    /** active_code, udid -> InsuranceCarBrandResponse result "0" (no policy for this card yet) or "1". */
    static String policyExists(Request request, StubState state) {
        User user = StubServer.user(request, state);
        return StubServer.ok("result", policyOf(state, user, request.param("active_code")) == null ? "0" : "1");
    }

    /**
     * The policy data of an activated card -> InsuranceCarBrandResponse result "15": the card's
     * record becomes a policy that starts now. 5007 when the card already has a policy, 3002 when
     * the card is not activated on this user's vehicle.
     */
    static String newPolicy(StubServer server, Request request, StubState state) {
        User user = StubServer.user(request, state);
        String code = request.param("active_code");
        if (policyOf(state, user, code) != null) {
            return StubServer.error(5007, "this vehicle is already insured with this card");
        }
        JsonObject card = null;
        for (JsonObject record : state.insuranceRecords(user.uid)) {
            if (code != null && code.equals(string(record, "atcode")) && record.get("udid").getAsString().equals(request.param("udid"))) {
                card = record;
            }
        }
        if (card == null) {
            return StubServer.error(3002, "the activation code is not activated on this vehicle");
        }
        int id = state.nextInsuranceId();
        int start = StubState.now();
        int months = Integer.parseInt(card.get("expire").getAsString());
        String type = card.get("type").getAsString();
        JsonObject policy = new JsonObject();
        policy.addProperty("order_id", String.valueOf(id));
        policy.addProperty("insure_id", "NIU" + id);
        policy.addProperty("active_code", code);
        policy.addProperty("udid", request.param("udid"));
        policy.addProperty("insure_type", type);
        policy.addProperty("insure_name", "");
        policy.addProperty("insure_start", String.valueOf(start));
        policy.addProperty("insure_end", String.valueOf(start + months * MONTH));
        policy.addProperty("status", "2");
        JsonObject details = new JsonObject();
        for (String key : new String[]{"name", "idcard", "contact", "address", "chassis_id", "plate_number",
                "ebike_brand", "ebike_model"}) {
            details.addProperty(key, request.param(key));
        }
        details.addProperty("time_length", String.valueOf(months));
        details.addProperty("payment_limit", paymentLimit(type));
        policy.add("details", details);
        List<JsonObject> records = state.insuranceRecords(user.uid);
        records.set(records.indexOf(card), policy);

        String pdfPath = "/insurance/policy/" + policy.get("insure_id").getAsString() + ".pdf";
        // The body served at this path is only a PDF header line, one comment line and the end
        // marker, with no objects, pages or cross-reference table, so unlike a real policy PDF it
        // has no content a PDF reader could show.
        server.handle(pdfPath, (pdfRequest, pdfState) -> "%PDF-1.4\n% insurance policy " + policy.get("insure_id").getAsString()
                + " for " + details.get("name").getAsString() + ", vehicle " + policy.get("udid").getAsString() + "\n%%EOF\n");
        policy.addProperty("pdf", pdfPath);

        return StubServer.ok("result", POLICY_ISSUED);
    }

    /** ord -> InsuranceDetailsResponse with the user's policy of that order id. */
    static String policyInfo(Request request, StubState state) {
        User user = StubServer.user(request, state);
        JsonObject policy = null;
        for (JsonObject record : state.insuranceRecords(user.uid)) {
            if (request.param("ord") != null && request.param("ord").equals(string(record, "order_id"))) {
                policy = record;
            }
        }
        if (policy == null) {
            return StubServer.error(5008, "no such policy");
        }
        JsonObject info = policy.getAsJsonObject("details").deepCopy();
        for (String key : new String[]{"insure_id", "udid", "insure_type", "insure_start", "insure_end"}) {
            info.add(key, policy.get(key));
        }
        return StubServer.ok("info", info);
    }

    /** udid, insure_id -> InsurancePdfUrlResponse: where the policy's PDF is served. */
    static String policyPdf(Request request, StubState state) {
        User user = StubServer.user(request, state);
        for (JsonObject record : state.insuranceRecords(user.uid)) {
            if (request.param("insure_id") != null && request.param("insure_id").equals(string(record, "insure_id"))
                    && record.get("udid").getAsString().equals(request.param("udid"))) {
                return StubServer.ok("fileUrl", "http://api.service.example" + record.get("pdf").getAsString());
            }
        }
        return StubServer.error(5008, "no such policy");
    }

    /** uid, token -> VipPackageResponse: the packages on sale. */
    static String packages(Request request, StubState state) {
        User user = StubServer.user(request, state);
        JsonArray list = new JsonArray();
        for (Object[] pack : PACKAGES) {
            JsonObject item = new JsonObject();
            item.addProperty("type", (Integer) pack[0]);
            item.addProperty("money", (Double) pack[1]);
            item.addProperty("old_money", (Double) pack[2]);
            item.addProperty("pack", (String) pack[3]);
            item.addProperty("img", "http://api.service.example/insurance/img/pack" + pack[0] + ".png");
            item.addProperty("img2", "http://api.service.example/insurance/img/pack" + pack[0] + "_detail.png");
            list.add(item);
        }
        return StubServer.ok("list", list);
    }

    /**
     * mode (1 Alipay, 2 WeChat Pay), type, udid -> an unpaid purchase order of that package for the
     * user's vehicle: AlipayData (args, oid) or WeixinPayData (prepay fields, oid).
     */
    static String createOrder(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String udid = StubServer.boundUdid(request, user, StubServer.NOT_BOUND);
        Object[] pack = null;
        for (Object[] candidate : PACKAGES) {
            if (String.valueOf(candidate[0]).equals(request.param("type"))) {
                pack = candidate;
            }
        }
        if (pack == null) {
            return StubServer.error(5009, "no such package");
        }
        String mode = request.param("mode");
        if (!"1".equals(mode) && !"2".equals(mode)) {
            return StubServer.error(5010, "unknown payment mode");
        }
        String oid = String.valueOf(state.nextInsuranceId());
        JsonObject order = new JsonObject();
        order.addProperty("oid", oid);
        order.addProperty("udid", udid);
        order.addProperty("type", String.valueOf(pack[0]));
        order.addProperty("money", (Double) pack[1]);
        order.addProperty("mode", mode);
        order.addProperty("paid", false);
        state.insuranceRecords(user.uid).add(order);

        JsonObject json = StubServer.ok();
        json.addProperty("oid", oid);
        if ("1".equals(mode)) {
            // Unlike an Alipay order string, these args name sign_type RSA but carry no sign
            // field.
            json.addProperty("args", "out_trade_no=\"" + oid + "\"&subject=\"insurance package " + pack[0]
                    + "\"&total_fee=\"" + pack[1] + "\"&sign_type=\"RSA\"");
        } else {
            json.addProperty("appid", "wx-stand-in");
            json.addProperty("partnerid", "stand-in-partner");
            json.addProperty("prepayid", "prepay" + oid);
            json.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            json.addProperty("timestamp", StubState.now());
            json.addProperty("package", "Sign=WXPay");
            // The sign here is the hex of a Java String hashCode over the order id and price, not
            // a WeChat Pay signature computed over the prepay fields with a merchant key.
            json.addProperty("sign", Integer.toHexString((oid + pack[1]).hashCode()));
        }
        return json.toString();
    }

    /**
     * uid, token -> InsuranceMyPrivilegeResponse: 1 with the latest policy end while a policy is in
     * force, 2 with it when all have ended, 3 without policies.
     */
    static String privilege(Request request, StubState state) {
        User user = StubServer.user(request, state);
        int latestEnd = 0;
        for (JsonObject record : state.insuranceRecords(user.uid)) {
            if (record.has("order_id")) {
                latestEnd = Math.max(latestEnd, Integer.parseInt(record.get("insure_end").getAsString()));
            }
        }
        JsonObject json = StubServer.ok();
        if (latestEnd == 0) {
            json.addProperty("vip_status", 3);
        } else {
            json.addProperty("vip_status", latestEnd > StubState.now() ? 1 : 2);
            json.addProperty("vip_expire", String.valueOf(latestEnd));
        }
        return json.toString();
    }

    /** udid -> InsuranceCarBrandResponse with the vehicle's category as result (the app ignores it). */
    static String deviceType(Request request, StubState state) {
        User user = StubServer.user(request, state);
        JsonObject device = state.device(request.param("udid"));
        if (device == null || !user.udids.contains(request.param("udid"))) {
            return StubServer.error(3002, StubServer.NOT_BOUND);
        }
        return StubServer.ok("result", device.get("category").getAsString());
    }

    /** The user's policy issued for an activation code, or null. */
    private static JsonObject policyOf(StubState state, User user, String code) {
        for (JsonObject record : state.insuranceRecords(user.uid)) {
            if (record.has("order_id") && code != null && code.equals(string(record, "active_code"))) {
                return record;
            }
        }
        return null;
    }

    /** The covers of an insurance type (ActivationInsuranceResponse2 detail): name, sum insured, months. */
    private static JsonArray covers(String type, int months) {
        JsonArray detail = new JsonArray();
        boolean theft = !"3".equals(type) && !"4".equals(type) && !"7".equals(type);
        boolean accident = !"1".equals(type) && !"2".equals(type) && !"4".equals(type);
        boolean liability = !"1".equals(type) && !"2".equals(type) && !"3".equals(type);
        if (theft) {
            detail.add(cover("Theft", "3000", months));
        }
        if (accident) {
            detail.add(cover("Rider accident", "100000", months));
        }
        if (liability) {
            detail.add(cover("Third-party liability", "50000", months));
        }
        return detail;
    }

    private static JsonObject cover(String name, String amount, int months) {
        JsonObject cover = new JsonObject();
        cover.addProperty("name", name);
        cover.addProperty("amount", amount);
        cover.addProperty("time_length", String.valueOf(months));
        return cover;
    }

    /** The sum insured of a policy: the covers of its type added up. */
    private static String paymentLimit(String type) {
        int total = 0;
        JsonArray covers = covers(type, 0);
        for (int i = 0; i < covers.size(); i++) {
            total += covers.get(i).getAsJsonObject().get("amount").getAsInt();
        }
        return String.valueOf(total);
    }

    private static String string(JsonObject record, String key) {
        return record.has(key) ? record.get(key).getAsString() : null;
    }
}
