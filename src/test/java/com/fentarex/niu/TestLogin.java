/*
 * Logs a StubState user into the app by two routes, both ending in UserManager.doLoginSuccess.
 * signIn builds the session from the server state and passes it straight in. logIn sends the app's
 * real login request and passes on the server's answer.
 */
package com.fentarex.niu;

import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.support.biz.UserManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Test helper: a user registered on the server stand-in, logged in as the app's login leaves it. */
public final class TestLogin {

    private TestLogin() {
    }

    /** The session a login of the user answers (the stand-in issues a new token), as the app keeps it. */
    public static UserSession session(StubState state, String uid) {
        StubState.User user = state.user(uid);
        // Runs before the token is read, since this login gives the user the new token that goes
        // into the session.
        state.login(user.phone, user.password);
        UserSession session = new UserSession();
        session.setUid(uid);
        session.setToken(user.token);
        session.setUser(user.phone);
        // "m" is the same type that logIn sends with its request.
        session.setType("m");
        return session;
    }

    /** Logs the user in without the login request: the app keeps the session as after a login. */
    public static void signIn(StubState state, String uid) {
        new UserManager().doLoginSuccess(session(state, uid));
    }

    /** Logs in as the login screen does (the login request, then UserManager.doLoginSuccess); returns the session. */
    public static UserSession logIn(String phone, String password) {
        HashMap<String, String> vars = new HashMap<String, String>();
        vars.put("user", phone);
        // The password goes out encrypted by the same helper tests use when registering users, so
        // it matches the server's stored form.
        vars.put("pwd", UserBizHelper.encryptPassword(password));
        vars.put("type", "m");
        // Holds the parsed session written by the response callback so the waiting thread sees it.
        // It stays null if the response never reaches onResponseNormal, and idleUntil then fails
        // after ten seconds.
        final AtomicReference<UserSession> session = new AtomicReference<UserSession>();
        new RequestTemplate().getForObject("http://api.vendor.example/service/authNew?user={user}&pwd={pwd}&type={type}&model=1",
                UserSession.class, new DefaultHttpListener<UserSession>() {
                    @Override
                    protected void onResponseNormal(UserSession result) {
                        session.set(result);
                    }
                }, vars);
        TestApp.idleUntil(() -> session.get() != null);
        new UserManager().doLoginSuccess(session.get());
        return session.get();
    }
}
