/*
 * Static helpers shared by the login screens. They restore a session by launching the matching
 * login flow, add device and app parameters to login request variables, load user photos with
 * default placeholders, and mask or space phone numbers for display. No state is kept between
 * calls.
 */
package com.fentarex.niu.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.entity.CountryCode;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.push.PushSdkHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.util.Map;

public class UserHelper {
    private static final String TAG = UserHelper.class.getSimpleName();

    public static void autoLogin(Activity activity, Integer timeout) {
        Logger.debug(TAG, "autoLogin 耗时");
        Logger.debug(TAG, "进入到车辆详情界面 UserHelper autoLogin");
        boolean showDialog = true;
        // A non-null timeout turns off the progress dialog.
        if (timeout != null) {
            showDialog = false;
        }

        UserSession user = UserMemoryCache.getInstance().getUser();
        if (user != null && !TextUtils.isEmpty(user.getType())) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "以前有激活的登录信息，准备自动登录");
            }
            // 以前有激活的登录信息
            // 自动登录
            if (user.getType().equals("m")) {
                PhoneLogin phoneLogin = new PhoneLogin(activity, timeout, showDialog);
                phoneLogin.setFinishActivity(true);
                phoneLogin.execute(false);
            } else if (user.getType().equals("q")) {
                QQLogin qqLogin = new QQLogin(activity, timeout, showDialog);
                qqLogin.setFinishActivity(true);
                qqLogin.execute(false);
            } else if (user.getType().equals("w") //
                    || user.getType().equals("c")) {
                WeixinLogin weixinLogin = new WeixinLogin(activity, timeout, showDialog);
                weixinLogin.setFinishActivity(true);
                weixinLogin.execute(false);
            }
        } else {
            // No cached user, or one with an empty type, opens GuideActivity and finishes the
            // caller.
            Logger.debug(TAG, "以前没有激活的登录信息，须跳转到登录界面登录");
            // 以前没有激活的登录信息，须跳转到登录界面登录
            Intent intent = new Intent(activity, GuideActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }


    public static void putParamToLoginUrlVars(Map<String, String> urlVars,
                                              Context context) {
        // Writes into the caller's map, overwriting existing keys, so it must run after the
        // caller's own entries only when those keys differ.
        urlVars.put("pmanufacturer", android.os.Build.MANUFACTURER);
        urlVars.put("pmodel", android.os.Build.MODEL); // 手机型号
        urlVars.put("rom", String.valueOf(PushSdkHelper.getRomId(context)));
        urlVars.put("uuid", PushSdkHelper.getRegId(context));
        Log.i(TAG, "putParamToLoginUrlVars: " + PushSdkHelper.getRegId(context));
        Context appContext = AppContext.getInstance();
        // The version lookup uses the application context from AppContext, not the context passed
        // in. If the package is not found, the error is logged and "ver" is left out.
        try {
            PackageInfo packInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            if (packInfo != null) {
                urlVars.put("ver", String.valueOf(packInfo.versionCode));
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.error(TAG, ex.getMessage());
        }
    }


    public static void displayFriendPhoto(String url, ImageView imageView) {
        displayPhoto(url, imageView);
    }

    public static void displayFriendCenteredPhoto(String url, ImageView imageView) {
        displayCenteredPhoto(url, imageView);
    }

    /**
     * The two display paths differ only in the placeholder drawable: user_photo_default versus
     * user_photo_default_center.
     */
    public static void displayPhoto(String url, ImageView imageView) {
        MyUIL.displayPhoto(url, R.drawable.user_photo_default, imageView);
    }

    public static void displayCenteredPhoto(String url, ImageView imageView) {
        MyUIL.displayPhoto(url, R.drawable.user_photo_default_center, imageView);
    }

    /**
     * Masks the middle of a trimmed number: "13812345678" becomes "138****5678". Lengths 3 to 6
     * give only the first three digits plus "****"; blank or shorter input gives an empty string.
     */
    public static String formatPhone(String phone) {
        if (StringUtils.isBlank(phone)) {
            return "";
        } else {
            phone = phone.trim();
        }
        String result = "";
        if (phone.length() >= 3) {
            result += phone.substring(0, 3);
            result += "****";
        }
        if (phone.length() >= 7) {
            result += phone.substring(phone.length() - 4, phone.length());
        }
        return result;
    }

    /**
     * 手机号带空格
     */
    public static String formatPhoneWithSpace(String phone) {
        String result;
        if (StringUtils.isBlank(phone)) {
            return "";
        } else {
            phone = phone.trim();
            phone = StringUtils.removeBlank(phone);

            // 11位手机号
            if (phone.length() == 11) {
                result = phone.substring(0, 3) + " " + phone.substring(3, 7)
                        + " " + phone.substring(7);
                return result;
            }
        }

        // Other lengths are grouped as far as they reach. "123456789" gives "123 4567 89", while
        // "12345" gives "123 ", because characters 4 to 7 are added only once the length is at
        // least 7.
        result = "";
        if (phone.length() >= 3) {
            result += phone.substring(0, 3);
            result += " ";
        }
        if (phone.length() >= 7) {
            result += phone.substring(3, 7);
            result += " ";
        }
        if (phone.length() >= 8) {
            result += phone.substring(7);
        }
        return result;
    }

    public static String formatFriendName(Friend friend) {
        if (friend == null) {
            return "";
        }

        // Prefers a non-blank name, then the masked phone, and otherwise returns an empty string.
        if (!StringUtils.isBlank(friend.getName())) {
            return friend.getName();
        } else if (!StringUtils.isBlank(friend.getPhone())) {
            return formatPhone(friend.getPhone());
        } else {
            return "";
        }
    }

    /**
     * Prefixes "+" to the code, so "86" becomes "+86"; null gives an empty string.
     */
    public static String formatCountryCode(CountryCode countryCode) {
        if (countryCode == null) {
            return "";
        } else {
            return "+" + countryCode.getCode();
        }
    }
}
