package com.fentarex.niu.server;

import com.fentarex.niu.server.StubServer.Request;
import com.fentarex.niu.server.StubState.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The account paths of the stand-in: SMS codes for registering, resetting the password and
 * completing a QQ/WeChat account, registration, password reset, the QQ and WeChat sign-in
 * (/service/auth with type q, w and c; type m goes on to AppRoutes.login) and the first vehicle's
 * detail every login loads (/home/detail). Answers are in the shapes of VerifyResponse,
 * BaseResponse, UserSession and DeviceConfig.
 *
 * <p>A password reset ends the sessions the phone account had: until the next login with the
 * password, a login with the stored token (the access the app keeps as its cert) is refused with
 * 2001, so an app that logged in before goes back to its login screen.
 *
 * <p>Each SMS code is six random digits, made per phone when the app asks for one; tests read it
 * with {@link #smsCode(StubState, String)}. The WeChat authorization code (type c) names the
 * WeChat user: its openid is the part of the code before the first '.', or the whole code.
 */
public final class AccountRoutes {

    /** Code 4001: the SMS code is wrong or was never sent to this phone. */
    private static final int WRONG_CODE = 4001;
    /** Code 4003: the phone number is registered already (RegisterActivity offers login / reset). */
    private static final int PHONE_REGISTERED = 4003;
    /** Code 4004: the phone number is not registered. */
    private static final int PHONE_UNKNOWN = 4004;
    /** Code 3001: the QQ/WeChat account has no phone bound yet (the app opens ThirdRegisterActivity). */
    private static final int PHONE_NOT_BIND = 3001;
    /** Code 3012: the phone's account is bound to another account of the same kind. */
    private static final int BOUND_TO_OTHER = 3012;
    /** Code 4006: the WeChat token is no longer valid (the app asks WeChat again). */
    private static final int WEIXIN_TOKEN_INVALID = 4006;

    /**
     * This is the fallback expire for QQ when the request's expire is missing, not a number or not
     * positive (7776000 = 90 × 86400).
     */
    private static final int QQ_EXPIRE = 7776000;
    /**
     * This is the WeChat fallback, and every token made by a refresh or a code exchange gets it
     * too (7200 = 2 × 3600).
     */
    private static final int WEIXIN_EXPIRE = 7200;

    /**
     * There is one routes object per state, so smsCode can find the codes that a test's server
     * sent. Weak keys let a discarded state and its routes be collected, because routes holds no
     * reference back to the state. The map is guarded by its own lock, not the routes lock.
     */
    private static final Map<StubState, AccountRoutes> BY_STATE = new WeakHashMap<>();

    /**
     * Draws the six-digit codes in sendCode.
     */
    private final SecureRandom random = new SecureRandom();
    /** phone -> the last SMS code sent to it */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** "q"/"w" -> openid -> uid */
    private final Map<String, Map<String, String>> bindings = new HashMap<>();
    /** WeChat openid -> {access, refresh} last issued */
    private final Map<String, String[]> weixinTokens = new HashMap<>();
    /** uids whose token logins are refused since a password reset */
    private final Set<String> resetUids = new HashSet<>();

    private AccountRoutes() {
        // Both maps exist from the start, so bindings.get("q") and bindings.get("w") never return
        // null; exchanges of type c also use the w map.
        bindings.put("q", new LinkedHashMap<>());
        bindings.put("w", new LinkedHashMap<>());
    }

    /** Adds the account paths; call after AppRoutes.install, since /service/auth is taken over. */
    public static void install(StubServer server) {
        // Each install makes a fresh routes object, so installing twice on one state replaces the
        // map entry and smsCode then sees only the newer object's codes.
        AccountRoutes routes = new AccountRoutes();
        synchronized (BY_STATE) {
            BY_STATE.put(server.state(), routes);
        }
        // The handlers are method references on this routes object, so their synchronized modifier
        // locks this one instance and the account paths of one server run one at a time.
        server.handle("/user/verify", routes::registerVerify);
        server.handle("/user/register", routes::register);
        server.handle("/user/forget", routes::forget);
        server.handle("/user/check", routes::check);
        server.handle("/user/reset", routes::reset);
        server.handle("/user/register_verify", routes::thirdVerify);
        // One thirdRegister serves both kinds; the type picks the binding map and the wording of
        // the 3012 message.
        server.handle("/user/qq_register", (request, state) -> routes.thirdRegister(request, state, "q"));
        server.handle("/user/wx_register", (request, state) -> routes.thirdRegister(request, state, "w"));
        // /service/authNew skips the q/w/c switch and always does a phone login, with the reset
        // check.
        server.handle("/service/authNew", routes::phoneLogin);
        server.handle("/service/auth", routes::auth);
        server.handle("/home/detail", AccountRoutes::deviceDetail);
    }

    /** The last SMS code sent to phone by the stand-in of this state, or null. */
    public static String smsCode(StubState state, String phone) {
        AccountRoutes routes;
        synchronized (BY_STATE) {
            routes = BY_STATE.get(state);
        }
        if (routes == null) {
            return null;
        }
        // The read happens under the routes lock, the same lock the handlers hold while they write
        // smsCodes.
        synchronized (routes) {
            return routes.smsCodes.get(phone);
        }
    }

    /** mobile -> VerifyResponse, a code for a new number; 4003 when it is registered. */
    private synchronized String registerVerify(Request request, StubState state) {
        String mobile = request.param("mobile");
        // The check happens before a code is made, so a registered number never gets a
        // registration code.
        if (state.findByPhone(mobile) != null) {
            return StubServer.error(PHONE_REGISTERED, "this phone number is registered already");
        }
        return sendCode(mobile);
    }

    /** mobile, code, pwd -> BaseResponse; registers the user with pwd as the password. */
    private synchronized String register(Request request, StubState state) {
        String mobile = request.param("mobile");
        // Checked again here because the number may have been registered since its code was sent.
        if (state.findByPhone(mobile) != null) {
            return StubServer.error(PHONE_REGISTERED, "this phone number is registered already");
        }
        if (!codeMatches(mobile, request.param("code"))) {
            return StubServer.error(WRONG_CODE, "wrong verification code");
        }
        // The code is used up before registering, so repeating this request gets 4003 and a new
        // registration needs a new code.
        smsCodes.remove(mobile);
        state.registerUser(mobile, request.param("pwd"));
        return StubServer.ok().toString();
    }

    /** mobile -> BaseResponse, a code for a registered number; 4004 otherwise. */
    private synchronized String forget(Request request, StubState state) {
        // Only a registered number gets a code here; that same smsCodes entry then serves both
        // check and reset.
        String mobile = request.param("mobile");
        if (state.findByPhone(mobile) == null) {
            return StubServer.error(PHONE_UNKNOWN, "this phone number is not registered");
        }
        return sendCode(mobile);
    }

    /** mobile, code -> BaseResponse: whether the code is the one sent (it stays valid for reset). */
    private synchronized String check(Request request, StubState state) {
        if (!codeMatches(request.param("mobile"), request.param("code"))) {
            return StubServer.error(WRONG_CODE, "wrong verification code");
        }
        return StubServer.ok().toString();
    }

    /** mobile, code, pwd -> BaseResponse; sets the new password and uses the code up. */
    private synchronized String reset(Request request, StubState state) {
        String mobile = request.param("mobile");
        User user = state.findByPhone(mobile);
        if (user == null) {
            return StubServer.error(PHONE_UNKNOWN, "this phone number is not registered");
        }
        if (!codeMatches(mobile, request.param("code"))) {
            return StubServer.error(WRONG_CODE, "wrong verification code");
        }
        // The code is used up before the password changes, so a second reset needs a new code from
        // /user/forget.
        smsCodes.remove(mobile);
        // User fields are written under the state's lock, the same lock thirdRegister takes to set
        // the name.
        synchronized (state) {
            user.password = request.param("pwd");
        }
        // The uid stays marked until phoneLogin sees a code 200 answer for this user.
        resetUids.add(user.uid);
        return StubServer.ok().toString();
    }

    /** mobile -> VerifyResponse, a code for binding the number to a QQ/WeChat account. */
    private synchronized String thirdVerify(Request request, StubState state) {
        // The number is not looked up, so any phone, registered or not, gets a code for binding.
        return sendCode(request.param("mobile"));
    }

    /**
     * mobile, code, openid, access, expire, name -> BaseResponse: binds the QQ/WeChat account to the
     * phone's account, registering the phone (with the nickname, without a password) when it is
     * new; 3012 when that account has another account of this kind bound.
     */
    private synchronized String thirdRegister(Request request, StubState state, String type) {
        String mobile = request.param("mobile");
        String openid = request.param("openid");
        // The code is checked first, so a wrong code changes no binding and registers no one.
        if (!codeMatches(mobile, request.param("code"))) {
            return StubServer.error(WRONG_CODE, "wrong verification code");
        }
        Map<String, String> byOpenid = bindings.get(type);
        User user = state.findByPhone(mobile);
        if (user != null) {
            // This is a linear scan of this kind's bindings. It refuses when this user's uid is
            // already the target of a different openid, while binding the same openid again goes
            // through. Example: the q map is {A→u1}; the phone of u1 with openid B gets 3012, and
            // with openid A it succeeds.
            for (Map.Entry<String, String> binding : byOpenid.entrySet()) {
                if (binding.getValue().equals(user.uid) && !binding.getKey().equals(openid)) {
                    return StubServer.error(BOUND_TO_OTHER, "this phone number is bound to another "
                            + ("q".equals(type) ? "QQ" : "WeChat") + " account");
                }
            }
        } else {
            // A new phone becomes an account with a null password; registerUser's result is passed
            // to state.user to get the new User.
            user = state.user(state.registerUser(mobile, null));
            // A missing or empty name leaves whatever name registerUser gave.
            if (request.param("name") != null && !request.param("name").isEmpty()) {
                synchronized (state) {
                    user.name = request.param("name");
                }
            }
        }
        smsCodes.remove(mobile);
        // put replaces an earlier binding of the same openid, so an openid that was bound to
        // another phone moves to this account, and the old account loses its binding of this kind.
        byOpenid.put(openid, user.uid);
        if ("w".equals(type)) {
            // Stores the app's WeChat access token and keeps the refresh token already issued to
            // this openid; when none is stored, tokenOf makes a new one. weixinAuth later accepts
            // either of the two.
            weixinTokens.put(openid, new String[]{request.param("access"), tokenOf(weixinTokens.get(openid), 1)});
        }
        return StubServer.ok().toString();
    }

    /**
     * /service/auth: type q (user=openid, pwd=QQ token, expire), w (user=openid, pwd=WeChat token,
     * refresh, expire) and c (user=WeChat authorization code) sign in the bound account (UserSession,
     * with user and openid the openid and access the QQ/WeChat token), or answer 3001 with the
     * account's data when no phone is bound; any other type is a phone login.
     */
    private synchronized String auth(Request request, StubState state) {
        // A missing type counts as m, and any unknown value also falls through to the phone login.
        String type = request.params.getOrDefault("type", "m");
        switch (type) {
            case "q":
                return qqAuth(request, state);
            case "w":
                return weixinAuth(request, state);
            case "c":
                return weixinCode(request, state);
            default:
                return phoneLogin(request, state);
        }
    }

    /** user (phone), pwd -> AppRoutes.login, except a token login refused after a password reset. */
    private synchronized String phoneLogin(Request request, StubState state) {
        User user = state.findByPhone(request.param("user"));
        String pwd = request.param("pwd");
        // The refusal applies only while the uid is marked and pwd equals the user's stored access
        // but not the new password, so a login with the new password goes on to AppRoutes.login.
        if (user != null && resetUids.contains(user.uid)) {
            if (pwd != null && pwd.equals(user.access) && !pwd.equals(user.password)) {
                return StubServer.error(2001, "the password was changed, please log in again");
            }
        }
        String answer = AppRoutes.login(request, state);
        // Only an answer whose text begins exactly with {"code":200 clears the mark; a failed
        // login leaves it in place.
        if (user != null && answer.startsWith("{\"code\":200")) {
            resetUids.remove(user.uid);
        }
        return answer;
    }

    /**
     * This is called only from the synchronized auth, so it runs under the routes lock while it
     * reads bindings.
     */
    private String qqAuth(Request request, StubState state) {
        String openid = request.param("user");
        String token = request.param("pwd");
        if (openid == null || openid.isEmpty() || token == null || token.isEmpty()) {
            // A missing or empty openid or token is refused with 2001 before any binding lookup.
            return StubServer.error(2001, "QQ authorization failed");
        }
        int expire = intParam(request, "expire", QQ_EXPIRE);
        String uid = bindings.get("q").get(openid);
        if (uid == null) {
            // For an unbound openid, the QQ token is echoed back with an empty refresh so that it
            // can be passed on to qq_register.
            return notBound("q", openid, token, "", expire);
        }
        // QQ tokens are not compared with anything stored, so any non-empty token signs a bound
        // openid in.
        return thirdLogin(request, state, uid, "q", openid, token, "", expire);
    }

    private String weixinAuth(Request request, StubState state) {
        String openid = request.param("user");
        String uid = bindings.get("w").get(openid);
        String[] tokens = weixinTokens.get(openid);
        int expire = intParam(request, "expire", WEIXIN_EXPIRE);
        if (uid == null) {
            // An unbound openid gets 3001 whatever its tokens are, and pwd and refresh are echoed
            // back as given.
            return notBound("w", openid, request.param("pwd"), request.param("refresh"), expire);
        }
        // The checks run in order: the stored access token first, then the stored refresh token,
        // else 4006. Example: the stored pair is {a1, r1}; pwd a1 logs in as is; pwd x with
        // refresh r1 gets a fresh access a2 and keeps r1; pwd x with refresh y gets 4006.
        if (tokens != null && tokens[0] != null && tokens[0].equals(request.param("pwd"))) {
            return thirdLogin(request, state, uid, "w", openid, tokens[0], tokenOf(tokens, 1), expire);
        }
        if (tokens != null && tokens[1] != null && tokens[1].equals(request.param("refresh"))) {
            // a valid refresh token renews the access token
            String access = newToken();
            // The old access token stops matching at once, because only the newest pair is kept
            // per openid.
            weixinTokens.put(openid, new String[]{access, tokens[1]});
            // A renewed token always gets WEIXIN_EXPIRE, not the request's expire.
            return thirdLogin(request, state, uid, "w", openid, access, tokens[1], WEIXIN_EXPIRE);
        }
        return StubServer.error(WEIXIN_TOKEN_INVALID, "WeChat authorization expired, please authorize again");
    }

    /** Exchanges a WeChat authorization code for the WeChat user's openid and new tokens. */
    private String weixinCode(Request request, StubState state) {
        String code = request.param("user");
        if (code == null || code.isEmpty()) {
            return StubServer.error(2001, "WeChat authorization failed");
        }
        int dot = code.indexOf('.');
        // Example: the code "u42.x" gives openid "u42"; "u42" alone is taken whole, and so is
        // ".x", because its dot is at index 0.
        String openid = dot > 0 ? code.substring(0, dot) : code;
        String access = newToken();
        String refresh = newToken();
        // The pair is stored before the binding check, so an unbound user's tokens are kept too,
        // and a later thirdRegister keeps this refresh token.
        weixinTokens.put(openid, new String[]{access, refresh});
        String uid = bindings.get("w").get(openid);
        if (uid == null) {
            return notBound("w", openid, access, refresh, WEIXIN_EXPIRE);
        }
        return thirdLogin(request, state, uid, "c", openid, access, refresh, WEIXIN_EXPIRE);
    }

    /** 3001 with the account data the app passes on to ThirdRegisterActivity. */
    private static String notBound(String type, String openid, String access, String refresh, int expire) {
        JsonObject json = new JsonObject();
        json.addProperty("code", PHONE_NOT_BIND);
        json.addProperty("msg", "please bind a phone number to this account");
        json.addProperty("openid", openid);
        json.addProperty("access", access);
        json.addProperty("refresh", refresh);
        json.addProperty("expire", expire);
        // Example: openid "abcdef12" gives the name "QQ user ef12"; an openid of four characters
        // or fewer is used whole.
        String tail = openid.length() > 4 ? openid.substring(openid.length() - 4) : openid;
        json.addProperty("name", ("q".equals(type) ? "QQ user " : "WeChat user ") + tail);
        return json.toString();
    }

    /**
     * The login answer of AppRoutes for the bound user (a new session token), with the QQ/WeChat
     * account in user, openid, access, refresh and expire: the app stores those in its cert.
     */
    private static String thirdLogin(Request request, StubState state, String uid, String type,
                                     String openid, String access, String refresh, int expire) {
        User user = state.user(uid);
        // The request's params are copied so the caller's map is left unchanged. The copy then
        // logs in as the bound user with the user's phone and access. This goes to AppRoutes.login
        // directly, not through phoneLogin, so a reset mark on the uid neither blocks this login
        // nor is cleared by it.
        Map<String, String> params = new LinkedHashMap<>(request.params);
        params.put("user", user.phone);
        params.put("pwd", user.access);
        params.put("type", type);
        String answer = AppRoutes.login(new Request(request.method, request.path, params), state);
        // The answer is parsed back so fields can be added; a non-200 answer is returned with only
        // its serialization redone.
        JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
        if (json.get("code").getAsInt() == 200) {
            // user is overwritten with the openid, so the client gets the QQ or WeChat id in place
            // of the phone.
            json.addProperty("user", openid);
            json.addProperty("openid", openid);
            json.addProperty("access", access);
            // A null refresh, which weixinAuth can pass when the stored pair has none, goes out as
            // an empty string.
            json.addProperty("refresh", refresh == null ? "" : refresh);
            json.addProperty("expire", expire);
        }
        return json.toString();
    }

    /** uid, token, udid -> DeviceConfig of a device bound to the user; 3002 otherwise. */
    static String deviceDetail(Request request, StubState state) {
        // This method is static and unsynchronized, so it takes no routes lock and reads only the
        // state.
        User user = StubServer.user(request, state);
        String udid = request.param("udid");
        // The first device whose udid equals the request's is used; a null udid matches nothing,
        // because equals(null) is false.
        for (JsonObject device : state.devicesOf(user)) {
            if (device.get("udid").getAsString().equals(udid)) {
                JsonObject json = StubServer.ok();
                // Every field of the device is copied onto the ok answer, so a device field with
                // the same name as an ok field replaces it.
                for (Map.Entry<String, com.google.gson.JsonElement> field : device.entrySet()) {
                    json.add(field.getKey(), field.getValue());
                }
                return json.toString();
            }
        }
        return StubServer.error(3002, StubServer.NOT_BOUND);
    }

    private String sendCode(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            // A missing or empty mobile gets 1002, and no code is stored.
            return StubServer.error(1002, "no phone number");
        }
        // nextInt(1000000) gives 0 to 999999 and %06d pads it with zeros, so 4217 becomes "004217"
        // and every code has six digits.
        String code = String.format("%06d", random.nextInt(1000000));
        // Replaces any earlier code for this phone, so only the latest one matches.
        smsCodes.put(mobile, code);
        return StubServer.ok("mobile", mobile);
    }

    private boolean codeMatches(String mobile, String code) {
        // Spaces around the typed code are trimmed, but the stored code is compared as is. A phone
        // with no code never matches, because equals(null) is false.
        return mobile != null && code != null && code.trim().equals(smsCodes.get(mobile));
    }

    private static String tokenOf(String[] tokens, int index) {
        // With no stored pair a fresh token is made; otherwise the stored entry is returned, and
        // that entry may itself be null.
        return tokens == null ? newToken() : tokens[index];
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static int intParam(Request request, String name, int fallback) {
        try {
            // A null value also throws NumberFormatException in Integer.parseInt and so falls
            // back. Example: "0" or "-5" gives the fallback, and "3600" gives 3600.
            int value = Integer.parseInt(request.param(name));
            return value > 0 ? value : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
