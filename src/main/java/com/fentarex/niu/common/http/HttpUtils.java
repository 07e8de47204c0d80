/*
 * Static request helpers. addCommonParameter and putToken shape a URL before it is expanded as a
 * template. handleStatus and handleLoginTimeout react to a returned code by showing a toast,
 * logging out and returning to the login screen.
 */
package com.fentarex.niu.common.http;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.ui.user.LoginActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;

import java.util.Map;

/**
 * 网络请求相关的工具方法：公共参数、令牌参数以及返回状态的统一处理
 */
public class HttpUtils {

	private static final String logTag = HttpUtils.class.getSimpleName();

	private HttpUtils() {
	}

	/**
	 * 在请求地址后添加公共参数（语言）。
	 * The value is a literal, not a {placeholder}, because the URL is expanded as a template
	 * afterwards and unknown variables would fail there.
	 */
	public static String addCommonParameter(String url) {
		String lang = PhoneInfoUtils.isChinese() ? HttpConstants.LANGUAGE_PARAM_ZH : HttpConstants.LANGUAGE_PARAM_EN;

		StringBuilder builder = new StringBuilder(url);
		// For example "a/b" becomes "a/b?lang=…" and "a/b?x=1" becomes "a/b?x=1&lang=…". A URL
		// ending in "?" or "&" gets no extra separator.
		if (url.indexOf('?') < 0) {
			builder.append('?');
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			builder.append('&');
		}
		builder.append("lang=").append(lang);
		return builder.toString();
	}

	/**
	 * 将当前用户的令牌放入参数中，地址中没有{token}时追加该参数
	 * 
	 * @return 含有{token}的请求地址
	 */
	public static String putToken(String url, Map<String, String> params) {
		// Writes into the caller's map, replacing any token value already there.
		params.put("token", UserMemoryCache.getInstance().getToken());

		if (!url.contains("{token}")) {
			// For example "u/info" becomes "u/info?token={token}", and "u?id=1" becomes
			// "u?id=1&token={token}".
			url += (url.indexOf('?') < 0 ? "?" : "&") + "token={token}";
		}
		return url;
	}

	/**
	 * 登录超时：提示信息，注销当前用户并回到登录界面
	 * 
	 * @param msg 提示信息，为空时使用默认提示
	 */
	public static void handleLoginTimeout(Activity activity, String msg) {
		Logger.warn(logTag, "登录超时，msg = " + msg);

		String text = StringUtils.isBlank(msg) ? activity.getString(R.string.care_login_timeout) : msg;
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();

		new UserManager().doLogout();

		// startActivity only queues the login screen, so finishAllActivities below does not close
		// it.
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);

		MyScreenManager.getInstance().finishAllActivities();
		// Also finishes the caller when MyScreenManager was not tracking it.
		activity.finish();
	}

	/**
	 * 统一处理返回状态：2002登录超时，其他提示服务器返回的信息
	 */
	public static void handleStatus(Activity activity, Integer code, String msg) {
		if (code != null && code.intValue() == HttpCodes.TOKEN_TIMEOUT) {
			handleLoginTimeout(activity, msg);
		} else if (!StringUtils.isBlank(msg)) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
