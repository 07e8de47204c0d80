/*
 * Completes sign-up for a user arriving from a third-party login by binding a phone number, then
 * logs that user in. onCreate reads the third-party openid, access token, refresh token, expiry
 * and login type from the launching Intent. The user then requests an SMS code, which starts a
 * 60-second button countdown, and submits the form, which posts to a registration endpoint chosen
 * by the login type. After a successful registration, a delayed message on messageHandler runs the
 * matching third-party login. A received session is stored through UserManager and the user is
 * sent to HomeActivity; backing out leads to GuideActivity instead.
 */
package com.fentarex.niu.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.common.validator.ForeignMobileRule;
import com.fentarex.niu.common.validator.Form;
import com.fentarex.niu.common.validator.MobileRule;
import com.fentarex.niu.common.validator.NotEmptyRule;
import com.fentarex.niu.common.validator.ThirdPartySecurityCodeRule;
import com.fentarex.niu.common.validator.Validate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.CountryCode;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.entity.VerifyResponse;
import com.fentarex.niu.support.PersonalizationManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.common.CountryCodeListActivity;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.CareEditView;

import java.util.HashMap;

import org.apache.http.util.TextUtils;

public class ThirdRegisterActivity extends CommonActivity implements View.OnClickListener {
    private static final String TAG = ThirdRegisterActivity.class.getSimpleName();

    private String phone;
    private Handler handler;
    private Button secCodeButton = null;
    private CountDownTimer countDownTimer = null;

    private UserManager userManager = new UserManager();
    /**
     * Lifetime sent with registration and login requests; kept unless the Intent supplies a
     * positive "expire" value.
     */
    private Integer expireSeconds = 7776000; // 相对时间

    //第三方登录信息
    private String openId = null;
    private String accessToken = null;
    private String loginType = null;

    //以下参数用于微信登陆
    private String refreshToken = null;

    //当前区域代码
    private CountryCode countryCode = null;

    /**
     * Message 1, posted three seconds after a successful registration, starts the third-party
     * login. Returning false also lets the Handler's own handleMessage run, which does nothing
     * here.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loginByThirdPartyType();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public ThirdRegisterActivity() {
        super(TAG, R.string.user_info_add_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_info_add_activity);

        // Every third-party value below comes from the launching Intent's extras, and a missing
        // extra leaves the field null. Those nulls are later put into request parameters
        // unchanged.
        Intent intent = getIntent();

        // 昵称
        String nick = intent.getStringExtra("name");
        // A pre-filled nickname is optional. When it is given, the cursor is placed after its last
        // character so the user can edit it straight away.
        if (!StringUtils.isBlank(nick)) {
            EditText tvName = (EditText) findViewById(R.id.user_info_add_tvName);
            tvName.setText(nick.toString());
            //将光标放置在输入框尾部
            tvName.setSelection(nick.toString().length());
        }

        openId = intent.getStringExtra("openid");
        accessToken = intent.getStringExtra("access");
        String expireSecondsStr = intent.getStringExtra("expire");
        // An empty or absent "expire" keeps the default. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException, and nothing here catches it. Zero or a
        // negative value is replaced by 3600*24*90 = 7776000, the same as the default.
        if (!TextUtils.isEmpty(expireSecondsStr)) {
            expireSeconds = Integer.parseInt(expireSecondsStr);
            if (expireSeconds <= 0) {
                expireSeconds = 3600 * 24 * 90;
            }
        }

        loginType = intent.getStringExtra("type");

        refreshToken = intent.getStringExtra("refresh");

        initViews(); // 初始化视图

        showNewerGuide(); // 显示新手指引
    }

    /**
     * System back does not return to the previous screen; like the header back button, it opens
     * GuideActivity and closes this one.
     */
    @Override
    public void onBackPressed() {
        goToGuide();
    }

    private void initViews() {
        secCodeButton = (Button) findViewById(R.id.user_info_add_btnSecCodeGet);

        // All four views share this activity as their click listener, and onClick tells them apart
        // by view id.
        int[] vs = new int[]{
                R.id.user_info_add_btnSecCodeGet,
                R.id.user_info_add_btnBind,
                R.id.common_header_ib_back,
                R.id.user_info_add_tvCountryCode
        };
        for (int viewId : vs) {
            findViewById(viewId).setOnClickListener(this);
        }

        // 当前区域代码
        countryCode = PersonalizationManager.getInstance().getCountryCode();
        TextView tvCountryCode = (TextView) findViewById(R.id.user_info_add_tvCountryCode);
        tvCountryCode.setText(UserHelper.formatCountryCode(countryCode));
    }

    /** 显示新手指引 */
    private void showNewerGuide() {
        getSharedPreferences("newer_guide_settings", MODE_PRIVATE);
        // Returns early when DeviceHelper reports the guide should be hidden. Otherwise a handler
        // message posted 150 ms later inspects the name field after layout has had time to run.
        if (DeviceHelper.hideNewerGuide()) {
            return;
        }

        Handler handler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);

                final CareEditView tvName = (CareEditView) findViewById(R.id.user_info_add_tvName);
                // A height of zero or less means the field is not yet measured. A one-shot
                // pre-draw listener is then registered, which removes itself on the next draw and
                // lets the draw proceed.
                if (tvName.getHeight() <= 0) {
                    ViewTreeObserver vto = tvName.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            tvName.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
                }
            }
        };

        // 延迟一些，等待页面布局
        handler.sendEmptyMessageDelayed(0, 150);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_header_ib_back:
                goToGuide();
                break;
            case R.id.user_info_add_tvCountryCode:
                // Request code 1 is matched in onActivityResult to read the chosen country back.
                Intent intent = new Intent(this, CountryCodeListActivity.class);
                intent.putExtra("code", countryCode.getCode());
                startActivityForResult(intent, 1);
                break;
            case R.id.user_info_add_btnSecCodeGet:
                // The number is stored before validation because the countdown compares the field
                // against it each second to detect edits.
                phone = ((TextView) findViewById(R.id.user_info_add_tvPhone)).getText().toString();
                Validate phoneValidate =
                        new Validate(this, (TextView) findViewById(R.id.user_info_add_tvPhone));
                phoneValidate.addRule(new NotEmptyRule(getString(R.string.validator_mobile_notempty)));

                // 验证手机号码
                if (countryCode.isChineseCode()) {
                    phoneValidate.addRule(new MobileRule());
                } else {
                    phoneValidate.addRule(new ForeignMobileRule());
                }

                // The countdown starts before the request is sent. If the request fails,
                // requestSecCode's callbacks call cancelCountdown to re-enable the button.
                if (phoneValidate.isValid()) {
                    startCountdown();
                    requestSecCode();
                }
                break;
            case R.id.user_info_add_btnBind:
                if (validateForm()) {
                    bindThirdPartyAccount();
                }
                break;
            default:
                Logger.warn(TAG, "Unknown Click Event: " + view.getId());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.verbose(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // data is read only on RESULT_OK, so a cancelled picker leaves the current region
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String code = data.getStringExtra("code");
                String name = data.getStringExtra("name");

                // The picked region is saved globally as well as shown, so later screens start
                // with it.
                countryCode = new CountryCode(code, name);

                // 保存
                PersonalizationManager.getInstance().setCountryCode(countryCode);
                TextView tvCountryCode = (TextView) findViewById(R.id.user_info_add_tvCountryCode);
                tvCountryCode.setText(UserHelper.formatCountryCode(countryCode));
            }
        }
    }

    private void startCountdown() {
        findViewById(R.id.user_info_add_tvTip).setVisibility(View.VISIBLE);

        // Runs for 60 seconds and ticks once a second. On the tick with 59000 ms left, for
        // example, the button shows 59 through the user_reg_sec_code_reget format.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                TextView tvPhone = (TextView) findViewById(R.id.user_info_add_tvPhone);
                String curPhone = tvPhone.getText().toString();
                // If the phone field no longer matches the number the code was requested for, the
                // timer stops. Calling onFinish directly re-enables the button at once, because
                // cancel alone does not trigger onFinish.
                if (curPhone.equals(phone) && phone.length() >= 0) {
                    secCodeButton.setEnabled(false);
                    secCodeButton.setBackgroundResource(R.drawable.big_btn_disabled_shape);
                    secCodeButton.setText(getString(R.string.user_reg_sec_code_reget, millisUntilFinished / 1000));
                } else {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
            }

            @Override
            public void onFinish() {
                secCodeButton.setEnabled(true);
                secCodeButton.setBackgroundResource(R.drawable.colours_btn_shape);
                secCodeButton.setText(getString(R.string.user_reg_sec_code_get));
            }
        }.start();
    }

    /**
     * Stops any running countdown and restores the button. It does nothing if no countdown has
     * ever been started.
     */
    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    /**
     * Collects the name, phone and code checks into one Form and returns Form.validate's result,
     * so binding happens only when that result is true.
     */
    private boolean validateForm() {
        Form form = new Form(this);

        // 昵称
        Validate nameValidate =
                new Validate(this, (TextView) findViewById(R.id.user_info_add_tvName));
        nameValidate.addRule(new NotEmptyRule(getString(R.string.validator_name_notempty)));
        form.addValidate(nameValidate);

        // 手机号
        Validate phoneValidate =
                new Validate(this, (TextView) findViewById(R.id.user_info_add_tvPhone));
        phoneValidate.addRule(new NotEmptyRule(getString(R.string.validator_mobile_notempty)));
        if (countryCode.isChineseCode()) {
            phoneValidate.addRule(new MobileRule());
        } else {
            phoneValidate.addRule(new ForeignMobileRule());
        }
        form.addValidate(phoneValidate);

        // 验证码
        Validate secCodeVaidate =
                new Validate((TextView) findViewById(R.id.user_info_add_edtSecCode));
        secCodeVaidate.addRule(new ThirdPartySecurityCodeRule());
        form.addValidate(secCodeVaidate);

        return form.validate();
    }

    // 第三方用户注册
    private void bindThirdPartyAccount() {
        String url;
        // The login type decides the endpoint: "q" uses qq_register and "w" uses wx_register. Any
        // other value, including null, shows a toast and sends nothing.
        if ("q".equals(loginType)) {
            url = "https://api.tracker.example/user/qq_register"
                    + "?mobile={mobile}&code={code}&access={access}&expire={expire}"
                    + "&name={name}&uuid={uuid}&rom={rom}&openid={openid}&model=1";
        } else if ("w".equals(loginType)) {
            url = "https://api.tracker.example/user/wx_register"
                    + "?mobile={mobile}&code={code}&access={access}&expire={expire}"
                    + "&name={name}&uuid={uuid}&rom={rom}&openid={openid}&model=1";
        } else {
            showToast(getString(R.string.user_not_support_register_type) + "：" + loginType, Toast.LENGTH_SHORT);
            Logger.error(TAG, "不支持的第三方注册类型：" + loginType);
            return;
        }

        // Texts come back in the order the ids are given: phone at 0, security code at 1 and name
        // at 2.
        final String[] texts =
                UIHelper.getTexts(this, R.id.user_info_add_tvPhone, R.id.user_info_add_edtSecCode, R.id.user_info_add_tvName);
        String phone = texts[0];

        // Each key fills the matching {placeholder} in the URL. {uuid} and {rom} are not set by
        // the puts here, and the "uid" entry has no placeholder in either URL.
        HashMap<String, String> urlVars = new HashMap<String, String>();
        urlVars.put("mobile", phone);
        urlVars.put("code", texts[1]);
        urlVars.put("name", texts[2]);
        urlVars.put("openid", openId);
        urlVars.put("access", accessToken);
        urlVars.put("expire", String.valueOf(expireSeconds));
        urlVars.put("uid", UserMemoryCache.getInstance().getUid());
        UserHelper.putParamToLoginUrlVars(urlVars, this);

        newRequestTemplate().getForObject(url, BaseResponse.class, new DefaultHttpListener(this) {

            @Override
            protected void onResponseNormal(Object response) {
                onRegisterSuccess((BaseResponse) response);
            }

            @Override
            protected void onResponseUnnormal(Object response) {
                onRegisterFailure((BaseResponse) response);
            }

            /**
             * 注册成功，稍后按第三方类型登录
             */
            protected void onRegisterSuccess(BaseResponse response) {
                ThirdRegisterActivity.this.showToast(R.string.user_reg_success_tip, Toast.LENGTH_SHORT);
                messageHandler.sendEmptyMessageDelayed(1, 3 * 1000);
            }

            protected void onRegisterFailure(BaseResponse response) {
                // A PHONE_EXIST code shows the server's message in a dialog that only dismisses.
                // Every other failure code falls back to the default handling in
                // DefaultHttpListener.
                if (response.getCode() == HttpCodes.PHONE_EXIST) {
                    CommonDialog netErrorDialog = new CommonDialog(ThirdRegisterActivity.this);
                    netErrorDialog.setMessage(response.getMsg());
                    netErrorDialog.setPositiveButton(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(View v, DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    netErrorDialog.show();
                } else {
                    super.onResponseUnnormal(response);
                }
            }

        }, urlVars);
    }

    // 根据第三方类型登录
    private void loginByThirdPartyType() {
        if ("q".equals(loginType)) {
            loginQq();
        } else if ("w".equals(loginType)) {
            loginWeixin();
        }
    }

    /********************************* 登录接口的定义 **************************************************/
    //登录请求
    private void loginQq() {
        // QQ login sends the third-party openid as the user and the access token as the password.
        Log.i("traceLogin", "doLogin: 9");
        HashMap<String, String> urlVars = new HashMap<String, String>();
        urlVars.put("user", openId);
        urlVars.put("pwd", accessToken);
        urlVars.put("expire", String.valueOf(expireSeconds));
        UserHelper.putParamToLoginUrlVars(urlVars, this);

        String url = "https://api.tracker.example/service/auth?type=q&uuid={uuid}&rom={rom}"
                + "&user={user}&pwd={pwd}&expire={expire}"
                + "&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}";
        RequestTemplate restTemplate = new RequestTemplate();
        // Only the normal-response path is overridden. Failures and network errors get
        // DefaultHttpListener's default handling, and the user stays on this screen.
        restTemplate.getForObject(url, UserSession.class, new DefaultHttpListener(this) {

            @Override
            protected void onResponseNormal(Object response) {
                UserSession session = (UserSession) response;
                onSessionReceived(session);
            }

            protected void onSessionReceived(UserSession session) {
                onLoginSuccess(session);
            }
        }, urlVars);
    }


    //登录请求
    private void loginWeixin() {
        // WeChat login sends the same credentials as QQ plus the refresh token. A missing
        // "refresh" extra is passed as null.
        Log.i("traceLogin", "doLogin: 5");
        HashMap<String, String> urlVars = new HashMap<String, String>();
        urlVars.put("user", openId);
        urlVars.put("pwd", accessToken);
        urlVars.put("refresh", refreshToken);
        urlVars.put("expire", String.valueOf(expireSeconds));
        UserHelper.putParamToLoginUrlVars(urlVars, this);

        String url = "https://api.tracker.example/service/auth?type=w&uuid={uuid}&rom={rom}"
                + "&user={user}&pwd={pwd}&refresh={refresh}&expire={expire}"
                + "&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}";
        RequestTemplate restTemplate = new RequestTemplate();
        restTemplate.getForObject(url, UserSession.class, new DefaultHttpListener(this) {

            @Override
            protected void onResponseNormal(Object response) {
                UserSession session = (UserSession) response;
                onSessionReceived(session);
            }

            protected void onSessionReceived(UserSession session) {
                onLoginSuccess(session);
            }
        }, urlVars);
    }

    //用户登录返回成功
    private void onLoginSuccess(UserSession session) {
        showToast(R.string.user_login_success_tip, Toast.LENGTH_SHORT);
        userManager.doLoginSuccess(session);
        // 登录成功，跳转到主界面
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 获取验证码
     */
    private void requestSecCode() {
        // The number is read again from the field at request time rather than taken from the phone
        // field. It is kept final so the success toast can name it.
        String[] texts = UIHelper.getTexts(this, R.id.user_info_add_tvPhone);
        final String phone = texts[0];

        String url = "http://api.tracker.example/user/register_verify?mobile={mobile}";

        // The trailing phone argument supplies the value for {mobile} in the URL.
        newRequestTemplate().getForObject(url, VerifyResponse.class, new DefaultHttpListener(this) {
            @Override
            protected void onResponseNormal(Object response) {
                onVerifySuccess((VerifyResponse) response);
            }

            @Override
            protected void onResponseUnnormal(Object response) {
                onVerifyFailure((VerifyResponse) response);
            }

            // A network-level failure restores the code button through cancelCountdown after the
            // default error handling runs, so the user can request again.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                cancelCountdown();
            }

            protected void onVerifyFailure(VerifyResponse response) {
                // The PHONE_EXIST handling matches registration failure. In every failure case the
                // countdown is then cancelled.
                if (response.getCode() == HttpCodes.PHONE_EXIST) {
                    CommonDialog netErrorDialog = new CommonDialog(ThirdRegisterActivity.this);
                    netErrorDialog.setMessage(response.getMsg());
                    netErrorDialog.setPositiveButton(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(View v, DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    netErrorDialog.show();
                } else {
                    super.onResponseUnnormal(response);
                }
                cancelCountdown();
            }

            protected void onVerifySuccess(VerifyResponse response) {
                String toast = ThirdRegisterActivity.this.getString(R.string.setting_phone_bind_secode_send_success, phone);
                ThirdRegisterActivity.this.showToast(toast, Toast.LENGTH_SHORT);
            }
        }, phone);
    }

    /** 引导界面 */
    private void goToGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放内存
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
