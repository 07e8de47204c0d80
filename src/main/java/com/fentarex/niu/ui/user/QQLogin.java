/*
 * Logs in through the Tencent QQ SDK and then checks the QQ openid and access token with the app
 * server. doAutoLogin creates the Tencent instance that every later step uses. It then either
 * reuses the QQ cert from the cached session or starts the interactive Tencent login, whose
 * completion callback feeds loginToServer. A normal server response stores the session and
 * finishes login after the first device's detail is fetched. An unbound phone goes to
 * onBindFailure, other rejections restart the Tencent login, and transport errors report
 * onLoginError.
 */
package com.fentarex.niu.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fentarex.niu.AppConfig;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceConfigUdid;
import com.fentarex.niu.entity.UserCert;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleContract;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleNewUtil;
import com.fentarex.niu.util.LogToFile;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin extends AbstractLogin implements DialogInterface.OnCancelListener {

    private static final String TAG = QQLogin.class.getSimpleName();

    /**
     * Set only in doAutoLogin. restoreQQSession and startTencentLogin dereference it, so
     * doAutoLogin must run before either of them.
     */
    private Tencent tencent = null;
    /**
     * Created in loginToServer only when isShowLoading() is true. It is dismissed on transport
     * error, on an abnormal response, or when the user cancels it.
     */
    private Dialog loadingDialog;

    public QQLogin(Activity activity) {
        super(activity);
    }

    public QQLogin(Activity activity, Integer creator, boolean returnMain) {
        super(activity, creator, returnMain);
    }

    @Override
    protected void doAutoLogin(boolean ignoreCache) {
        // Do login with tencent, if no session, need user to authorize.
        String id = AppConfig.getInstance().getQQAppid();
        tencent = Tencent.createInstance(id, getActivity().getApplicationContext());
        if (tencent == null) {
            onLoginError();
        } else {
            UserSession user = UserMemoryCache.getInstance().getUser();
            // A null user or ignoreCache skips the cached cert and goes straight to the
            // interactive Tencent login.
            if (user != null && !ignoreCache) {
                // Clears the static LoginActivity.doAutoLogin flag whenever a cached session is
                // used.
                LoginActivity.doAutoLogin = false;
                UserCert cert = user.getCert(2);
                if (cert == null) {
                    // Tencent login.
                    startTencentLogin();
                } else {
                    String openid = cert.getUser();
                    String token = cert.getToken();
                    Integer expire = cert.getExpire();
                    if (expire == null) {
                        expire = 7776000; // 90 days, in seconds.
                    }
                    // loginToServer is sent the cached openid and token whatever restoreQQSession
                    // returns. A server rejection then starts the Tencent login from
                    // handleAbnormal.
                    restoreQQSession(openid, token, expire);
                    loginToServer(openid, token, "q", expire);
                }
            } else {
                // 启动腾讯登录
                // Tencent login.
                startTencentLogin();
            }
        }
    }

    private void loginToServer(String openid, String token, String type, int expire) {
        Log.i("jordanLogin", "doLogin: 8 " + isShowLoading());
        if (isShowLoading()) {
            loadingDialog = UIHelper.showCommonLoadingDiaLog(this.getActivity(), null, true);
            // Cancelling the dialog calls onCancel, which only dismisses it; the request itself
            // carries on.
            loadingDialog.setOnCancelListener(this);
        }
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("user", openid);
        queryMap.put("pwd", token);
        // The expiry is sent as decimal text, for example 7776000 for the cached default.
        queryMap.put("expire", String.valueOf(expire));
        UserHelper.putParamToLoginUrlVars(queryMap, getActivity());
        // Unlike PhoneLogin, this listener gets false, and loading is shown through loadingDialog
        // above instead.
        DefaultHttpListener httpListener = new DefaultHttpListener(getActivity(), false) {
            @Override
            protected void onResponseNormal(Object resp) {
                handleNormal((UserSession)resp);
            }

            @Override
            protected void onResponseUnnormal(Object resp) {
                handleAbnormal((UserSession)resp);
            }

            @Override
            public boolean onPreRequest() {
                boolean begin = super.onPreRequest();
                if (!begin) {
                    onLoginError();
                }
                return begin;
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                onLoginError();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            protected void handleAbnormal(UserSession resp) {
                String type = "q";
                // getCode() is unboxed with intValue(), so an abnormal response has to carry a
                // code.
                if (resp.getCode().intValue() == HttpCodes.PHONE_NOT_BIND) {
                    onBindFailure(resp, type);
                } else {
                    // Do tencent login and sync cloud account, if failure.
                    startTencentLogin();
                    // startTencentLogin only opens the SDK login. A fresh token reaches the server
                    // later, through onComplete and loginToServer.
                    super.onResponseUnnormal(resp);
                }

                // The dialog is dismissed after either branch.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            protected void handleNormal(UserSession user) {
                UserManager mm = new UserManager();
                mm.doLoginSuccess(user);
                // As in PhoneLogin, onLoginFinished runs only when getDeviceDetail arrives. The
                // user it receives is read from UserMemoryCache after doLoginSuccess.
                VehicleNewUtil vehicleNewUtil = new VehicleNewUtil(QQLogin.this.getActivity());
                vehicleNewUtil.getFirstDeviceData(new VehicleContract.deviceList() {
                    @Override
                    public void getDeviceList(DeviceConfigUdid deviceConfigUdid) {
                        LogToFile.writeLog("获取设备详情信息 - QQLogin getDeviceList ");
                    }

                    @Override
                    public void getDeviceDetail(int price, DeviceConfig deviceConfig) {
                        LogToFile.writeLog("获取设备详情信息 - QQLogin getDeviceDetail ");
                        UserSession user = UserMemoryCache.getInstance().getUser();
                        onLoginFinished(user);
                    }

                    @Override
                    public void getLoginError() {
                        onLoginError();
                    }
                });
            }
        };
        new RequestTemplate().getForObject("https://api.fleetapp.example/service/auth?type=q&uuid={uuid}&rom={rom}"
                        + "&user={user}&pwd={pwd}&expire={expire}&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}",
                UserSession.class, httpListener, queryMap);
    }

    private boolean restoreQQSession(String openid, String token, int expire) {
        // A session counts as valid only if the SDK reports it valid and already has an openid.
        // For example, an empty cached token leaves the SDK untouched, and this first result is
        // returned.
        boolean auth = tencent.isSessionValid() && tencent.getQQToken().getOpenId() != null;

        if (!auth) {
            // Restore token ,if invalid.
            if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(token)) {
                tencent.setOpenId(openid);
                // The SDK takes the lifetime as a string, so 7776000 is passed as "7776000".
                tencent.setAccessToken(token, String.valueOf(expire));
                auth = tencent.isSessionValid() && tencent.getQQToken().getOpenId() != null;
            }
        }
        return auth;
    }

    private void startTencentLogin() {
        IUiListener listener = new IUiListener() {

            @Override
            public void onCancel() {
                // A cancelled login only logs; no login callback is reported.
                Logger.debug(TAG, "tencent login cancel.");
            }

            @Override
            public void onComplete(Object object) {
                Logger.debug(TAG, "tencent login complete.");
                // The SDK result arrives as a JSONObject. Here ret 0 means success, and any other
                // ret ends the callback without a message.
                JSONObject json = (JSONObject) object;
                try {
                    int ret = json.getInt("ret");
                    if (ret == 0) {
                        String openId = json.getString("openid");
                        String token = json.getString("access_token");
                        String expire = json.getString("expires_in");
                        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token)
                                && !TextUtils.isEmpty(expire)) {
                            // Only save qq token.
                            tencent.setAccessToken(token, expire);
                            tencent.setOpenId(openId);
                        }
                        // The string expires_in is parsed back to an int for the server request.
                        // The call is made whether or not the emptiness check above passed.
                        loginToServer(openId, token, "q", Integer.valueOf(expire));
                    }
                } catch (JSONException e) {
                    // A missing ret, openid, access_token or expires_in key throws JSONException,
                    // which shows the failure toast.
                    ToastCompat.makeText(getActivity(), R.string.user_login_qq_failure_tip, Toast.LENGTH_LONG).show();
                    Logger.error(TAG, "tencent onComplete parse failure." + e.getMessage());
                }
            }

            @Override
            public void onError(UiError error) {
                ToastCompat.makeText(getActivity(), R.string.user_login_qq_failure_tip, Toast.LENGTH_LONG).show();
                Logger.error(TAG, "tencent login error." + error.toString());
            }
        };
        Logger.debug(TAG, "done tencent login.");
        // Asks the SDK for the "all" scope; the result comes back through the listener above.
        tencent.login(getActivity(), "all", listener);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only the dialog is dismissed; the pending request and its listener still run.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
