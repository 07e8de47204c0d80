/*
 * Logs a user in through WeChat. It either signs in again silently with a stored WeChat
 * credential, or starts the WeChat authorization request, sometimes after a welcome ad has been
 * handled. The credential path sends an auth GET whose URL placeholders are filled from a variable
 * map. A normal reply records the session and then loads the first device's data, and login counts
 * as finished only when that device detail arrives. Other replies are routed by result code to
 * restart authorization, go to phone binding, or report a failed auto-login, while transport
 * errors and refused requests call onLoginError.
 */
package com.fentarex.niu.ui.user;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceConfigUdid;
import com.fentarex.niu.entity.UserCert;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.ui.WelcomeAdListener;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleContract;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleNewUtil;
import com.fentarex.niu.util.LogToFile;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.wxapi.MyWXAPI;

import java.util.HashMap;

public class WeixinLogin extends AbstractLogin {

    private static final String TAG = WeixinLogin.class.getSimpleName();

    public WeixinLogin(Activity activity) {
        super(activity);
    }

    public WeixinLogin(Activity activity, Integer intentFlag, boolean finishActivity) {
        super(activity, intentFlag, finishActivity);
    }

    /**
     * When showWelcomeAd returns false, the auth request goes out at once. Otherwise the listener
     * sends it both when the ad finishes or is skipped and when the ad is ignored, so
     * authorization still starts whichever way the ad ends.
     */
    private void sendWeixinAuth() {
        // when a welcome ad is shown, the auth request is sent once the ad is over
        if (!showWelcomeAd(null, null, new WelcomeAdListener() {

            @Override
            public void onAdFinishOrSkip() {
                MyWXAPI.sendAuthReq();
            }

            @Override
            public void onAdIgnore() {
                super.onAdIgnore();
                MyWXAPI.sendAuthReq();
            }
        })) {
            MyWXAPI.sendAuthReq();
        }
    }

    /**
     * The WeChat credential is the cert stored under key 3 on the cached user. With no cached
     * user, or no such cert, authorization starts. With a cert and doLogin false, the cert is
     * reused silently. With doLogin true, a fresh authorization starts even though a cert exists.
     */
    @Override
    protected void doAutoLogin(boolean doLogin) {
        UserSession user = UserMemoryCache.getInstance().getUser();
        if (user != null) {
            UserCert cert = user.getCert(3);
            if (cert == null) {
                Logger.debug(TAG, "没有微信登录记录，拉起登录界面");
                sendWeixinAuth();
            } else {
                if (!doLogin) {
                    this.loginWithCert(cert);
                    // The flag is cleared as soon as the asynchronous request is queued, not after
                    // it completes.
                    LoginActivity.doAutoLogin = false;
                } else {
                    sendWeixinAuth();
                }
            }
        } else {
            Logger.debug(TAG, "没有登录记录，拉起登录界面");
            sendWeixinAuth();
        }
    }

    /**
     * Each {name} in the URL is replaced from vars. user, pwd, refresh and expire are set here,
     * and the others are expected from putParamToLoginUrlVars. A cert without an expiry is sent
     * with expire=7200; for example, a null getExpire() becomes the string "7200".
     */
    private void loginWithCert(UserCert cert) {
        Log.i("LoginTrace", "doLogin: 6");
        Integer expire = cert.getExpire();
        if (expire == null) {
            expire = 7200;
        }
        HashMap<String, String> vars = new HashMap<String, String>();
        vars.put("user", cert.getUser());
        vars.put("pwd", cert.getToken());
        vars.put("refresh", cert.getAddition());
        vars.put("expire", expire.toString());
        UserHelper.putParamToLoginUrlVars(vars, getActivity());
        String authUrl = "https://api.tracker-service.example/service/auth?" +
                "type=w&uuid={uuid}&rom={rom}&user={user}&pwd={pwd}&refresh={refresh}" +
                "&expire={expire}&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}";
        new RequestTemplate().getForObject(authUrl, UserSession.class,
                new DefaultHttpListener(getActivity(), isShowLoading()) {

                    @Override
                    protected void onResponseNormal(Object response) {
                        handleNormalLogin((UserSession) response);
                    }

                    @Override
                    protected void onResponseUnnormal(Object response) {
                        handleUnnormalLogin((UserSession) response);
                    }

                    @Override
                    public boolean onPreRequest() {
                        // A false result means the request is not sent, so the login error is
                        // raised here and the caller is not left waiting for a reply.
                        boolean c = super.onPreRequest();
                        if (!c) {
                            WeixinLogin.this.onLoginError();
                        }
                        return c;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        WeixinLogin.this.onLoginError();
                    }

                    // A null code skips both special cases and falls through to the generic
                    // failure branch.
                    protected void handleUnnormalLogin(UserSession session) {
                        if (session.getCode() != null && session.getCode().intValue() == HttpCodes.WEIXIN_AUTH_FAILURE) {
                            // A WeChat authorization failure starts authorization again, including
                            // the welcome-ad check, instead of reporting an error.
                            sendWeixinAuth();
                        } else if (session.getCode() != null && session.getCode().intValue() == HttpCodes.PHONE_NOT_BIND) {
                            WeixinLogin.this.onBindFailure(session, "w");
                        } else {
                            // Default handling of the abnormal reply runs first, then the login is
                            // reported as an auto-login failure.
                            super.onResponseUnnormal(session);
                            WeixinLogin.this.onAutoLoginFailed();
                        }
                    }

                    protected void handleNormalLogin(UserSession session) {
                        // The session is recorded before the device lookup. Completion is reported
                        // only from getDeviceDetail, and it passes the user read back from
                        // UserMemoryCache rather than the reply object. getDeviceList only logs,
                        // so it does not end the login.
                        new UserManager().doLoginSuccess(session);
                        new VehicleNewUtil(WeixinLogin.this.getActivity()).
                                getFirstDeviceData(
                                        new VehicleContract.deviceList() {
                                            @Override
                                            public void getDeviceList(DeviceConfigUdid byConfig) {
                                                LogToFile.writeLog("获取设备详情信息 - WeixinLogin getDeviceList ");
                                            }

                                            @Override
                                            public void getDeviceDetail(int code, DeviceConfig vehicle) {
                                                LogToFile.writeLog("获取设备详情信息 - WeixinLogin getDeviceDetail ");
                                                UserSession userSession = UserMemoryCache.getInstance().getUser();
                                                WeixinLogin.this.onLoginFinished(userSession);
                                            }

                                            @Override
                                            public void getLoginError() {
                                                WeixinLogin.this.onLoginError();
                                            }
                                        });
                    }
                }, vars);
    }
}
