/*
 * Picks a push SDK from the phone maker, keeps the push registration id in the private "niu"
 * preferences, and uploads it to the server once per logged-in user. storeRegId writes the current
 * id and its SDK code and then calls uploadRegIdIfNecessary, which needs a valid sync session and
 * a non-blank id, and skips the request when the id equals the one last recorded for the same uid.
 * That record is written only in the success callback, so a failed or unnormal reply leaves it
 * unchanged and the next call tries again. storeLocalRegId keeps per-SDK ids under separate keys
 * and never triggers an upload.
 */
package com.fentarex.niu.support.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * 推送SDK的选择和推送REGID的存储、上传<br>
 * SDK代码：1 极光（默认），2 华为，3 小米，4 信鸽，5 友盟
 */
public class PushSdkHelper {
    private static final String TAG = PushSdkHelper.class.getSimpleName();

    public static final int SDK_JPUSH = 1;
    public static final int SDK_HUAWEI = 2;
    public static final int SDK_XIAOMI = 3;
    public static final int SDK_XG = 4;
    public static final int SDK_UMENG = 5;

    /** ROM代码：1 其它，2 华为EMUI，3 小米MIUI */
    public static final int ROM_OTHER = 1;
    public static final int ROM_EMUI = 2;
    public static final int ROM_MIUI = 3;

    private static final String PREFS_NAME = "niu";
    private static final String KEY_REG_ID = "push_reg_id";
    private static final String KEY_REG_ID_SDK = "push_reg_id_sdk";
    /**
     * Per-SDK keys are built by appending the SDK code, e.g. sdk 3 gives "push_local_reg_id_3".
     */
    private static final String KEY_LOCAL_REG_ID = "push_local_reg_id_";
    /**
     * Per-user keys are built by appending the uid, so each account keeps its own record of the
     * last uploaded id.
     */
    private static final String KEY_UPLOADED_REG_ID = "push_uploaded_reg_id_";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 根据手机厂商判断ROM
     */
    public static int getRomId(Context context) {
        String manufacturer = Build.MANUFACTURER;
        // Honor phones are grouped with Huawei, and matching ignores case, so "HUAWEI" also maps
        // to ROM_EMUI.
        if ("huawei".equalsIgnoreCase(manufacturer) || "honor".equalsIgnoreCase(manufacturer)) {
            return ROM_EMUI;
        } else if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return ROM_MIUI;
        }
        return ROM_OTHER;
    }

    /**
     * 华为、小米手机使用厂商自己的推送，其它手机使用极光推送
     */
    public static int getPushSDK(Context context) {
        // The SDK follows the ROM alone: EMUI gives 2, MIUI gives 3, and every other maker gives
        // 1.
        int rom = getRomId(context);
        if (rom == ROM_EMUI) {
            return SDK_HUAWEI;
        } else if (rom == ROM_MIUI) {
            return SDK_XIAOMI;
        }
        return SDK_JPUSH;
    }

    /**
     * 当前使用的REGID，没有时返回空字符串
     */
    public static String getRegId(Context context) {
        // Returns "" rather than null when nothing has been stored, so callers can test with
        // isBlank.
        return getPreferences(context).getString(KEY_REG_ID, "");
    }

    /**
     * 按SDK分别记录各SDK注册得到的REGID
     */
    public static void storeLocalRegId(Context context, int sdk, String regId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(KEY_LOCAL_REG_ID + sdk, regId);
        // commit writes synchronously, so the id is stored before this method returns.
        editor.commit();
    }

    /**
     * 记录当前使用的REGID及其SDK，并在已登录时上传给服务器
     */
    public static void storeRegId(Context context, int sdk, String regId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(KEY_REG_ID, regId);
        editor.putInt(KEY_REG_ID_SDK, sdk);
        // Committed before the upload check because uploadRegIdIfNecessary reads the id and SDK
        // back from preferences, not from the arguments.
        editor.commit();

        uploadRegIdIfNecessary(context);
    }

    /**
     * 有登录用户且当前REGID还没有为该用户上传过时，上传REGID
     */
    public static void uploadRegIdIfNecessary(final Context context) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        if (!UserMemoryCache.hasValidDataForSync()) {
            Logger.debug(TAG, "没有登录用户，不上传REGID");
            return;
        }

        final String regId = getRegId(context);
        if (StringUtils.isBlank(regId)) {
            Logger.debug(TAG, "还没有REGID，不上传");
            return;
        }

        final String uid = cache.getUid();
        // The uploaded marker is per uid: after another user logs in, the same id is sent again
        // because that user's key holds no value yet.
        if (regId.equals(getPreferences(context).getString(KEY_UPLOADED_REG_ID + uid, null))) {
            Logger.debug(TAG, "REGID已上传，不需要再次上传");
            return;
        }

        // The ROM-based fallback applies only when KEY_REG_ID_SDK has never been written.
        int sdk = getPreferences(context).getInt(KEY_REG_ID_SDK, getPushSDK(context));

        HashMap<String, String> values = new HashMap<String, String>();
        // The id is sent under the "uuid" name, and the ROM code is recomputed on each upload
        // rather than read from storage.
        values.put("uuid", regId);
        values.put("rom", String.valueOf(getRomId(context)));
        values.put("uid", uid);
        values.put("token", cache.getToken());
        values.put("sdk", String.valueOf(sdk));

        RequestTemplate requestTemplate = new RequestTemplate(PushSdkHelper.class.getName());
        DefaultHttpListener<BaseResponse> listener = new DefaultHttpListener<BaseResponse>() {
            @Override
            protected void onResponseNormal(BaseResponse response) {
                Logger.debug(TAG, "REGID上传成功：" + regId);
                SharedPreferences.Editor editor = getPreferences(context).edit();
                // Written only after a normal reply, pairing this uid with the id actually sent; a
                // later, different id no longer matches and is uploaded again.
                editor.putString(KEY_UPLOADED_REG_ID + uid, regId);
                editor.commit();
            }

            // 后台上传，失败时不提示，下次登录或REGID变化时再上传
            @Override
            protected void onResponseUnnormal(BaseResponse response) {
                Logger.debug(TAG, "REGID上传失败，code = " + response.getCode());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(TAG, "REGID上传失败：" + error);
            }
        };

        requestTemplate.getForObject(HttpConstants.URL_UPLOAD_PUSH_REGID, BaseResponse.class, listener, values);
    }
}
