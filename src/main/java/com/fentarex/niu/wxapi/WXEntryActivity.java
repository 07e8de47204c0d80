/*
 * Receives Weixin callbacks after an auth or share request: each delivered intent goes to the
 * shared handle from MyWXAPI, which calls onResp here. An auth response must report success, carry
 * the matching state and hold a non-empty code. That code is then exchanged with the server for a
 * UserSession. Success saves the session and opens the home screen, a not-bound-phone code opens
 * third-party registration, and other failures close the activity. A share response shows a toast
 * when it succeeds.
 */
package com.fentarex.niu.wxapi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.ui.BaseActivity;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.user.ThirdRegisterActivity;
import com.fentarex.niu.ui.user.UserHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends BaseActivity implements DialogInterface.OnCancelListener, IWXAPIEventHandler {
    public static final String TAG = WXEntryActivity.class.getSimpleName();

    private Dialog progressDialog;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.setContentView(R.layout.user_wxentry_activity);

        processIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(TAG, "onNewIntent");

        super.onNewIntent(intent);

        // Replaces the stored intent so getIntent returns the newest callback, not the one that
        // created the activity.
        setIntent(intent);

        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        // handleIntent reads the callback extras and calls onReq or onResp on this activity.
        MyWXAPI.getWXAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.debug(TAG, "onReq");

    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.debug(TAG, "onResp");

        // A null response closes the activity at once; response types other than auth and share
        // fall through and leave it open.
        if (resp == null) {
            Logger.warn(TAG, "resp is null");
            finish();
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            handleAuthResponse((SendAuth.Resp) resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                showToast(R.string.device_guardian_invite_success, Toast.LENGTH_SHORT);
            }
            finish();
        }
    }

    private void handleAuthResponse(SendAuth.Resp resp) {
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            // wx auth error
            finish();
            return;
        }

        // Only accepts responses carrying the state set in MyWXAPI.sendAuthReq; any other response
        // is logged and dropped.
        if (!resp.state.equals(MyWXAPI.REQ_STATE)) {
            // invalid wx resp
            Logger.warn(TAG, " invalid sate = " + resp.state);
            finish();
            return;
        }

        String code = resp.code;
        Logger.debug(TAG, "get auth code from weixin ");

        if (TextUtils.isEmpty(code)) {
            showMessage(getString(R.string.care_verification_code_failure));
            finish();
            return;
        }

        requestLogin(code);
    }

    private void requestLogin(String code) {
        Log.i("wxLogin", "getToken: ");
        // The dialog is cancelable, and onCancel only dismisses it.
        progressDialog = UIHelper.showCommonLoadingDiaLog(this, null, true);// 增加Loading提示
        progressDialog.setOnCancelListener(this);// 增加Cancel功能

        Map<String, String> vars = new HashMap<String, String>();
        // The auth code fills the {user} placeholder of the login URL below.
        vars.put("user", code);
        UserHelper.putParamToLoginUrlVars(vars, this);

        newRequestTemplate().getForObject(
                "https://api.app.example/service/auth?uuid={uuid}&rom={rom}&user={user}&type=c&model=1",
                UserSession.class, new DefaultHttpListener() {
            @Override
            public boolean onPreRequest() {
                // If the base listener refuses to start the request, the activity is closed,
                // because no response callback will arrive to close it.
                if (!super.onPreRequest()) {
                    WXEntryActivity.this.finish();

                    return false;
                }

                return true;
            }

            @Override
            protected void onResponseNormal(Object responseEntity) {
                UserSession userSession = (UserSession) responseEntity;
                handleLoginSuccess(userSession);
            }

            @Override
            protected void onResponseUnnormal(Object responseEntity) {
                UserSession userSession = (UserSession) responseEntity;
                handleLoginError(userSession);
            }

            protected void handleLoginSuccess(UserSession userSession) {
                // Copies the openid into the user field before UserManager stores the session.
                userSession.setUser(userSession.getOpenid());

                UserManager um = new UserManager();

                um.doLoginSuccess(userSession);

                Intent intent = new Intent(WXEntryActivity.this, HomeActivity.class);
                WXEntryActivity.this.startActivity(intent);
                WXEntryActivity.this.finish();
            }

            protected void handleLoginError(UserSession userSession) {
                // PHONE_NOT_BIND sends the user to registration, and the base error handling runs
                // only for other codes. The dialog is dismissed in both cases.
                if (userSession.getCode() == HttpCodes.PHONE_NOT_BIND){
                    startThirdRegister(userSession);
                }else {
                    super.onResponseUnnormal(userSession);
                    WXEntryActivity.this.finish();
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, vars);
    }

    /**
     * Opens the third-party registration screen with the Weixin account data.
     */
    protected void startThirdRegister(UserSession userSession) {
        Intent intent = new Intent(this,ThirdRegisterActivity.class);
        // Null fields become empty strings, so ThirdRegisterActivity always receives String
        // extras. expire is converted to text and type is the fixed value "w".
        intent.putExtra("name",userSession.getName()==null?"":userSession.getName());
        intent.putExtra("openid",userSession.getOpenid()==null?"":userSession.getOpenid());
        intent.putExtra("access", userSession.getAccess()==null?"":userSession.getAccess());
        intent.putExtra("expire", userSession.getExpire()==null?"":String.valueOf(userSession.getExpire()));
        intent.putExtra("refresh", userSession.getRefresh()==null?"":userSession.getRefresh());
        intent.putExtra("type", "w");
        startActivity(intent);
        finish();
    }

    private void showMessage(String message) {
        ToastCompat.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Only dismisses the dialog and leaves the activity open.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
