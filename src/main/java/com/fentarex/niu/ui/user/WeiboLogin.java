/*
 * Weibo variant of AbstractLogin. doAutoLogin tries to reuse the certificate at index 4 of the
 * cached session, and otherwise starts SSO authorization. The authorization result reaches
 * authListener only if the hosting activity forwards its onActivityResult through handleResult.
 */
package com.fentarex.niu.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.fentarex.niu.AppConfig;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.entity.UserCert;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.util.Logger;

public class WeiboLogin extends AbstractLogin {

	public WeiboLogin(Activity activity) {
		super(activity);
	}

	@Override
	protected void doAutoLogin(boolean showDialog) {
		UserSession session = UserMemoryCache.getInstance().getUser();
		// A missing session, a missing certificate, or a false result from the check on the
		// rebuilt token each fall through to startWeiboAuth.
		if (session != null) {
			UserCert cert = session.getCert(4);
			if (cert != null) {
				String user = cert.getUser();
				String token = cert.getToken();
				Integer expires = cert.getExpire();

				Oauth2AccessToken info = new Oauth2AccessToken();
				info.a(user);
				info.b(token);
				// Multiplying by 1000L converts seconds to milliseconds in long arithmetic. For
				// example, 7,776,000 becomes 7,776,000,000, which would overflow an int. A null
				// expiry becomes 0.
				info.setExpiresTime(expires != null ? expires * 1000L : 0L);

				if (info.a()) {
					onAuthSuccess();
				} else {
					startWeiboAuth();
				}
			} else {
				startWeiboAuth();
			}
		} else {
			startWeiboAuth();
		}
	}

	public void handleResult(int requestCode, int resultCode, Intent data) {
		// ssoHandler is null until startWeiboAuth has run, so results that arrive earlier are
		// ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private WeiboAuthListener authListener = new WeiboAuthListener() {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.a()) {
				String uid = mAccessToken.b();
				String token = mAccessToken.c();
				int expires = (int) (mAccessToken.d() / 1000);
				Logger.error("i", "weibo收到有效token");

				onAuthSuccess();
			} else {
				String code = values.getString("code");
				Logger.error("i", "weibo收到code");
				if (!TextUtils.isEmpty(code)) {
					String message = "\nObtained the code: " + code;
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Errors and cancellation are only logged; no retry or further callback follows.
			Logger.error("i", "weibo收到onWeiboException=" + e.getMessage());
		}


		@Override
		public void onCancel() {
			Logger.error("i", "weibo收到onCancel");
		}
	};

	private SsoHandler ssoHandler;

	private void startWeiboAuth() {
		// 快速授权
		AuthInfo mAuthInfo = new AuthInfo(
				AppContext.getInstance(),
				AppConfig.getInstance().getWeiboAppKey(),
				"https://api.weibo.com/oauth2/default.html", "");
		// The handler is kept in a field so that handleResult can pass the activity result back to
		// it.
		ssoHandler = new SsoHandler(activity, mAuthInfo);
		ssoHandler.a(authListener);
	}

	private void onAuthSuccess() {
	}
}
