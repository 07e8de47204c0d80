/*
 * Performs automatic login with the account and token kept in the cached user session. doAutoLogin
 * reads them from the session's cert, and loginWithCredentials sends them as an auth GET request
 * through RequestTemplate with an anonymous DefaultHttpListener. A normal response stores the
 * session through UserManager and then asks VehicleNewUtil for the first device. Login is reported
 * finished only when the device detail callback arrives. Abnormal responses end in
 * onAutoLoginFailed, while transport errors, a refused pre-request check and device lookup errors
 * end in onLoginError.
 */
package com.fentarex.niu.ui.user;

import android.app.Activity;

import com.android.volley.VolleyError;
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

import java.util.HashMap;

public class PhoneLogin extends AbstractLogin {

    public static final String TAG = PhoneLogin.class.getSimpleName();


    public PhoneLogin(Activity activity) {
        super(activity);
    }

    public PhoneLogin(Activity activity, Integer creator, boolean returnMain) {
        super(activity, creator, returnMain);
    }


    @Override
    protected void doAutoLogin(boolean ignoreCache) {
        Logger.debug(TAG, "进入到车辆详情界面 PhoneLogin doAutoLogin");
        // When no user is cached, the method returns without calling any success or failure
        // callback.
        UserSession user = UserMemoryCache.getInstance().getUser();
        if (user != null) {
            UserCert userCert = user.getCert(1);
            // A missing cert ends the attempt through onAutoLoginFailed, the same callback an
            // abnormal server response reaches in onLoginFailure.
            if (userCert == null) {
                Logger.debug(TAG, "找不到手机登录信息");
                onAutoLoginFailed();
            } else {
                String account = userCert.getUser();
                // The cert's token is what gets sent as the password value.
                String psw = userCert.getToken();
                loginWithCredentials(account, psw);
            }
        }
    }

    /**
     * Written in onPreRequest and read in onLoginSuccess to log how long the login took. For
     * example, if it is set at 1000 ms and success arrives at 1450 ms, the log shows 450. It is
     * shared by every request this instance makes.
     */
    long lastLoginTime = 0;

    /**
     * 使用手机号 + 密码登录
     *
     * @param account
     * @param psw
     */
    private void loginWithCredentials(String account, String psw) {
        Logger.debug(TAG, "进入到车辆详情界面 PhoneLogin doLoginNew");
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("user", account);
        queryMap.put("pwd", psw);
        // The map keys match the {user}, {pwd} and {type} placeholders in the request URL; model=1
        // is written into the URL itself.
        queryMap.put("type", "m");
        UserHelper.putParamToLoginUrlVars(queryMap, getActivity());
        DefaultHttpListener httpListener = new DefaultHttpListener(getActivity(), isShowLoading()) {
            @Override
            protected void onResponseNormal(Object resp) {
                onLoginSuccess((UserSession) resp);
            }

            @Override
            protected void onResponseUnnormal(Object resp) {
                onLoginFailure((UserSession) resp);
            }

            @Override
            public boolean onPreRequest() {
                lastLoginTime = System.currentTimeMillis();
                Logger.debug(TAG, "进入到车辆详情界面 onPreRequest 自动登录");
                // If the base check refuses the request, onLoginError is reported before the
                // refusal is returned to the caller.
                boolean begin = super.onPreRequest();
                if (!begin) {
                    onLoginError();
                }
                return begin;
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.debug(TAG, "进入到车辆详情界面 onErrorResponse 自动登录失败：" + volleyError.getMessage());
                // Base error handling runs first, then the login error is reported.
                super.onErrorResponse(volleyError);
                onLoginError();
            }

            protected void onLoginSuccess(UserSession resp) {
                Logger.debug(TAG, "进入到车辆详情界面 onResponseNormal自动登录成功：用时：" + (System.currentTimeMillis() - lastLoginTime) + "毫秒");
                LogToFile.writeLog("电话-自动登录成功");
                UserManager mm = new UserManager();
                mm.doLoginSuccess(resp);
                //自动登录成功

                VehicleNewUtil vehicleNewUtil = new VehicleNewUtil(PhoneLogin.this.getActivity());
                // Only getDeviceDetail finishes the login; getDeviceList just logs, so success
                // depends on the device detail arriving.
                vehicleNewUtil.getFirstDeviceData(new VehicleContract.deviceList() {
                    @Override
                    public void getDeviceList(DeviceConfigUdid deviceConfigUdid) {
                        LogToFile.writeLog("获取设备详情信息 - PhoneLogin getDeviceList ");

                    }

                    @Override
                    public void getDeviceDetail(int price, DeviceConfig deviceConfig) {
                        LogToFile.writeLog("获取设备详情信息 - PhoneLogin getDeviceDetail ");
                        // The user is read again from UserMemoryCache instead of using resp, so
                        // onLoginFinished gets whatever doLoginSuccess left in the cache.
                        UserSession user = UserMemoryCache.getInstance().getUser();
                        onLoginFinished(user);
                    }

                    @Override
                    public void getLoginError() {
                        onLoginError();
                    }
                });
            }


            protected void onLoginFailure(UserSession resp) {
                // Base handling of the unnormal response runs before onAutoLoginFailed.
                super.onResponseUnnormal(resp);
                Logger.debug(TAG, "进入到车辆详情界面 onResponseUnnormal自动登录不正常：" + System.currentTimeMillis());
                onAutoLoginFailed();
                LogToFile.writeLog("电话-自动登录失败");
            }
        };

        new RequestTemplate().getForObject("https://api.fleetapp.example/service/authNew?uuid={uuid}&rom={rom}"
                        + "&user={user}&pwd={pwd}&type={type}&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}",
                UserSession.class, httpListener, queryMap);


    }

}
