// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), under the one-letter member names of the build the app was
// written against: a(String) sets the uid, b(String) the token, a() tells whether the session is valid, b() gives the
// uid, c() the token, d() the expiry time (ms since the epoch).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    /** Reads the answer Bundle: uid, access_token, expires_in (seconds from now). */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (values != null) {
            accessToken.a(values.getString("uid"));
            // refresh_token is not read here, while the SDK keeps it as well.
            accessToken.b(values.getString("access_token"));
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
                accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
            }
        }
        return accessToken;
    }

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String token) {
        this.token = token;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public String b() {
        return uid;
    }

    public String c() {
        return token;
    }

    public long d() {
        return expiresTime;
    }
}
