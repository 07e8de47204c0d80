/*
 * Registers a new account by mobile number: the user picks a country code, requests an SMS code,
 * then submits mobile, code and password, and three seconds after a successful registration the
 * same credentials are used to log in and open the home screen. Clicks are routed through onClick
 * to verifyMobile, startCountDown and submitRegister, and the HTTP replies come back through
 * DefaultHttpListener subclasses that update the fields shared by these steps. The 60-second
 * countdown on the code button is tied to the phone text typed when the code was requested and
 * stops as soon as that text changes. A layout listener estimates whether the soft keyboard is
 * open and slides the scroll view up or down.
 */
package com.fentarex.niu.ui.user;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.validator.ForeignMobileRule;
import com.fentarex.niu.common.validator.Form;
import com.fentarex.niu.common.validator.MobileRule;
import com.fentarex.niu.common.validator.NotEmptyRule;
import com.fentarex.niu.common.validator.PasswordRule;
import com.fentarex.niu.common.validator.ThirdPartySecurityCodeRule;
import com.fentarex.niu.common.validator.Validate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.CountryCode;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.entity.VerifyResponse;
import com.fentarex.niu.support.PersonalizationManager;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.common.CountryCodeListActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.CareEditView;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends CommonActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Button that requests the SMS code; the countdown disables it and changes its label, and
     * onFinish restores both.
     */
    private Button secCodeButton = null;

    /**
     * Timer from the latest code request, kept so cancelCountDown can stop it after a failed
     * verify call.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Raw phone text, spaces included, captured when the code was requested; each countdown tick
     * compares the field against it.
     */
    private String phoneNumber;

    /**
     * Mobile, encrypted password and plain-text password length saved on register success and read
     * by the delayed login message.
     */
    private String registeredMobile = null;
    private String registeredPwd = null;
    private int pwdLength = 0;
    /**
     * Country selected at startup or by the country list; it decides whether MobileRule or
     * ForeignMobileRule checks the number.
     */
    private CountryCode countryCode = null;
    // 第三方登录
    private WeiboLogin weiboLogin;
    private LinearLayout typeImageContent;
    private ImageView logoImageView;
    /**
     * Scroll view offset for the closed-keyboard state, heightPixels / 12; a third of it is the
     * resting translationY.
     */
    private int loginHeightDown;
    /**
     * True after the closed-keyboard branch runs and false after the open branch runs, so each
     * branch animates once per change.
     */
    private boolean keyboardShown;
    /**
     * Upward shift used while the keyboard is open, heightPixels / 5; it stays 0 until the open
     * branch first runs.
     */
    private int loginHeightOn;
    private ScrollView scrollView;
    private ImageView bgImageView;
    private View contentView;
    /**
     * Decoded in initViews and recycled in onDestroy.
     */
    private Bitmap bgBitmap;

    public RegisterActivity() {
        super(TAG, R.string.blank, true);
    }

    /**
     * 注册成功后，延时进行自动登录.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Only message 1, sent by onRegisterSuccess after 3000 ms, triggers the login; other
            // codes are ignored.
            switch (msg.what) {
            case 1:
                doLogin(registeredMobile, registeredPwd, pwdLength);
                break;
            }
            // Returning false leaves the message unclaimed, which changes nothing here because the
            // Handler has no handleMessage override.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        getSystemBarTintManager().setStatusBarTintColor(getResources().getColor(R.color.care_status_bar_bg_login));
        setContentView(R.layout.user_register_activity);
        initViews();
    }

    @Override
    protected void onStart() {
        Logger.verbose(TAG, "onStart");
        super.onStart();
    }

    /**
     * 初始化view.
     */
    private void initViews() {
        logoImageView = (ImageView) findViewById(R.id.iv_chaoniu_logo);
        typeImageContent = (LinearLayout) findViewById(R.id.v_type_image_content);
        contentView = findViewById(R.id.v_content);
        // Registered before the other views are looked up; the listener reads logoImageView and
        // scrollView only in a later posted Runnable, so they are set by then.
        observeKeyboard(contentView);
        secCodeButton = (Button) findViewById(R.id.reg_btn_sec_code_get);
        bgImageView = (ImageView) findViewById(R.id.iv_register_bg);
        // The decoded bitmap is kept in a field so onDestroy can recycle it.
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_login_bg_blurry_image);
        bgImageView.setImageBitmap(bgBitmap);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // All five views share this activity as listener, and onClick tells them apart by id.
        int[] clickIds = { R.id.reg_btn_reg, R.id.reg_btn_sec_code_get, R.id.reg_tv_countryCode, R.id.goto_login_btn, R.id.iv_finish };
        for (int clickId : clickIds) {
            findViewById(clickId).setOnClickListener(this);
        }
        final CareEditView phoneEdit = (CareEditView) this.findViewById(R.id.reg_tv_phone);
        final View secCodeLayout = findViewById(R.id.reg_sec_code_layout);
        final View secCodeLine = findViewById(R.id.reg_sec_code_line);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = StringUtils.removeBlank(s.toString()).length();
                // A count of 1 means one character was typed or pasted; the setText below reports
                // the whole new text as count, so it does not re-enter this branch.
                if (count == 1) {
                    // 输入到第3位和第8位时自动补空格
                    int t_length = s.toString().length();
                    // Length includes spaces already inserted, so typing "138" gives 3 and becomes
                    // "138 ", and typing on to "138 1234" gives 8 and becomes "138 1234 ", which
                    // yields a 3-4-4 grouping.
                    if (t_length == 3 || t_length == 8) {
                        phoneEdit.setText(s + " ");
                        // setText puts the cursor at the start, so it is moved back to the end to
                        // keep typing in place.
                        phoneEdit.setSelection(phoneEdit.getText().toString().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Starts from the stored country, which onActivityResult overwrites when the user picks
        // another.
        countryCode = PersonalizationManager.getInstance().getCountryCode();
        TextView countryCodeView = (TextView) findViewById(R.id.reg_tv_countryCode);
        countryCodeView.setText(UserHelper.formatCountryCode(countryCode));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_finish:
            this.finish();
            break;

        case R.id.goto_login_btn:
            // Opens login and closes this screen so back does not return to registration.
            Intent intent6 = new Intent(RegisterActivity.this, LoginActivity.class);
            startActivity(intent6);
            this.finish();
            break;
        case R.id.reg_btn_sec_code_get:
            // 发送安全码到手机
            phoneNumber = ((TextView) findViewById(R.id.reg_tv_phone)).getText().toString();
            // Only the phone field is checked here; code and password are validated later in
            // validateForm.
            Validate phoneValidate = new Validate(this, (TextView) findViewById(R.id.reg_tv_phone));
            phoneValidate.addRule(new NotEmptyRule(this.getString(R.string.validator_mobile_notempty)));
            if (countryCode.isChineseCode()) {
                phoneValidate.addRule(new MobileRule());
            } else {
                phoneValidate.addRule(new ForeignMobileRule());
            }
            // The countdown starts before the request, and verifyMobile's failure paths cancel it
            // if the server refuses.
            if (phoneValidate.isValid()) {
                startCountDown();
                verifyMobile();
            }
            break;
        case R.id.reg_tv_countryCode:
            Intent goCodeListIntent = new Intent(this, CountryCodeListActivity.class);
            goCodeListIntent.putExtra("code", countryCode.getCode());
            // Request code 1 is the value onActivityResult checks for the chosen country.
            startActivityForResult(goCodeListIntent, 1);
            break;
        case R.id.reg_btn_reg:
            submitRegister();
            break;
        default:
            Logger.warn(TAG, "Unknown Click Event: " + v.getId());
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.verbose(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (weiboLogin != null) {
            weiboLogin.handleResult(requestCode, resultCode, data);
        }
        // Both extras come from CountryCodeListActivity; the choice is saved globally and shown in
        // the label.
        if (Activity.RESULT_OK == resultCode && requestCode == 1) {
            // get current country name.
            String code = data.getStringExtra("code");
            String name = data.getStringExtra("name");
            countryCode = new CountryCode(code, name);
            PersonalizationManager.getInstance().setCountryCode(countryCode);
            TextView countryCodeView = (TextView) findViewById(R.id.reg_tv_countryCode);
            countryCodeView.setText(UserHelper.formatCountryCode(countryCode));
        }
    }

    /**
     * 验证电话号码
     */
    private void verifyMobile() {
        // Fetch mobile
        final String mobile = StringUtils.removeBlank(UIHelper.getTexts(this, R.id.reg_tv_phone)[0]);

        // The mobile sent has blanks removed, so "138 1234 5678" goes out as 13812345678 and fills
        // the {mobile} placeholder.
        newRequestTemplate().getForObject("http://api.service.example/user/verify?mobile={mobile}", VerifyResponse.class,
                new DefaultHttpListener(this) {
                    @Override
                    protected void onResponseNormal(Object response) {
                        VerifyResponse verifyResponse = (VerifyResponse) response;
                        handleVerifyNormal(verifyResponse);
                    }

                    @Override
                    protected void onResponseUnnormal(Object response) {
                        VerifyResponse verifyResponse = (VerifyResponse) response;
                        handleUnnormalVerify(verifyResponse);
                    }

                    protected void handleUnnormalVerify(VerifyResponse response) {
                        // An already registered number clears the phone field; the next countdown
                        // tick then sees text that differs from phoneNumber and stops the timer
                        // itself.
                        if (response.getCode() == HttpCodes.PHONE_REGISTED) {
                            ((TextView) findViewById(R.id.reg_tv_phone)).setText("");
                            // The dialog offers login or password reset, and both paths close this
                            // screen.
                            final Activity activity = RegisterActivity.this;
                            CommonDialog dialog = new CommonDialog(activity);
                            dialog.setMessage(getString(R.string.user_reg_exist_message));
                            dialog.setButtons(new String[] {
                                    activity.getString(R.string.user_reg_exist_login),
                                    activity.getString(R.string.user_reg_exist_reset_pwd) }, new CommonDialog.OnClickListener[] { new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(View view, DialogInterface dialog) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                    finish();
                                }
                            }, new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(View view, DialogInterface dialog) {
                                    Intent intent = new Intent(activity, PasswordResetActivity.class);
                                    // The blank-free mobile is passed so the reset screen can
                                    // prefill it.
                                    intent.putExtra("mobile", mobile);
                                    startActivity(intent);
                                    dialog.dismiss();
                                    finish();
                                }
                            } });
                            dialog.show();
                        } else {
                            // Any other refusal gets the listener's default handling and frees the
                            // code button at once.
                            super.onResponseUnnormal(response);
                            cancelCountDown();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // Network or parse failures also re-enable the code button so the user can
                        // retry.
                        cancelCountDown();
                    }

                    protected void handleVerifyNormal(VerifyResponse response) {
                        // The toast shows the mobile as the server echoes it back, not the typed
                        // text.
                        RegisterActivity.this.showToast(getString(R.string.user_verification_code_sent_to_mobile) + response.getMobile(), Toast.LENGTH_SHORT);
                    }
                }, mobile);
    }

    /**
     * 重发按钮被点击后,手机短信安全码的60秒倒计时
     */
    private void startCountDown() {
        findViewById(R.id.reg_tvTip).setVisibility(View.VISIBLE);
        // 60 000 ms total with 1 000 ms ticks, so the label counts down from about 59 or 60 to 1
        // before onFinish.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Compared with the raw text including spaces, so inserting or deleting a single
                // space also ends the countdown.
                if (!((TextView) findViewById(R.id.reg_tv_phone)).getText().toString()
                        .equals(phoneNumber)
                        || phoneNumber.length() < 0) {
                    // CountDownTimer.cancel does not call onFinish, so it is called by hand to
                    // re-enable and relabel the button.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    findViewById(R.id.reg_tvTip).setVisibility(View.GONE);
                } else {
                    // Disabled on every tick so a second request cannot be sent while the
                    // countdown runs.
                    secCodeButton.setEnabled(false);
                    secCodeButton.setText(getString(R.string.user_reg_sec_code_reget,
                            millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Shared by natural expiry and both manual cancels to reset the button to its
                // default text.
                secCodeButton.setEnabled(true);
                secCodeButton.setText(getString(R.string.user_reg_sec_code_get));
            }
        }.start();
    }

    /**
     * 取消倒计时.
     */
    private void cancelCountDown() {
        // The null check covers a call before any countdown has started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    /**
     * 校验表单.
     * 
     * @return boolean
     */
    private boolean validateForm() {
        // Form runs the phone, code and password checks together and returns one result.
        Form registrationForm = new Form(this);
        // Validate mobile
        Validate phoneValidate = new Validate((TextView) findViewById(R.id.reg_tv_phone));
        phoneValidate.addRule(new NotEmptyRule(this.getString(R.string.validator_mobile_notempty)));
        if (countryCode.isChineseCode()) {
            phoneValidate.addRule(new MobileRule());
        } else {
            phoneValidate.addRule(new ForeignMobileRule());
        }
        registrationForm.addValidate(phoneValidate);

        // Validate verification code
        Validate verificationCodeValidate = new Validate((TextView) findViewById(R.id.reg_ev_sec_code));
        // The code field is checked only by its format; the server decides whether the code
        // matches.
        verificationCodeValidate.addRule(new ThirdPartySecurityCodeRule());
        registrationForm.addValidate(verificationCodeValidate);

        // Validate password
        Validate passwordValidate = new Validate((TextView) findViewById(R.id.reg_tv_pwd));
        passwordValidate.addRule(new PasswordRule());
        registrationForm.addValidate(passwordValidate);

        // Return validate status
        return registrationForm.validate();
    }

    /**
     * 提交注册.
     */
    private void submitRegister() {
        // Fetch post data.
        String[] texts = UIHelper.getTexts(this, R.id.reg_tv_phone, R.id.reg_ev_sec_code,
                R.id.reg_tv_pwd);

        // 当手机号和密码一样的时候，提示用户。
        if (validateForm()) {
            TextView name = (TextView) findViewById(R.id.reg_tv_phone);
            TextView pwd = (TextView) findViewById(R.id.reg_tv_pwd);
            // The phone text loses its spaces before comparing, so "138 1234 5678" matches a
            // password of 13812345678 and registration is refused with a toast.
            if (pwd.getText().toString().equals(StringUtils.removeBlank(name.getText().toString()))) {
                showToast(this.getString(R.string.validator_password),
                        Toast.LENGTH_SHORT);
            } else {
                // Construct url.
                final int pwd_Length = texts[2].length();
                final Map<String, String> vars = new HashMap<String, String>();
                // Mobile is sent without spaces and the password only in encrypted form.
                vars.put("mobile", StringUtils.removeBlank(texts[0])); // Mobile
                vars.put("code", texts[1]); // Code
                vars.put("pwd", UserBizHelper.encryptPassword(texts[2])); // Password
                // The URL also names uuid and rom, which this method does not put itself;
                // putParamToLoginUrlVars is the only other writer of vars before the request.
                UserHelper.putParamToLoginUrlVars(vars, this);

                // Register with template.
                newRequestTemplate().getForObject("https://api.service.example/user/register?mobile={mobile}&code={code}&pwd={pwd}&uuid={uuid}&rom={rom}&model=1", BaseResponse.class,
                        new DefaultHttpListener(RegisterActivity.this) {
                            // Only a normal response is overridden; failures take
                            // DefaultHttpListener's default handling and no login is scheduled.
                            @Override
                            protected void onResponseNormal(Object response) {
                                onRegisterSuccess((BaseResponse) response);
                            }

                            protected void onRegisterSuccess(BaseResponse response) {
                                RegisterActivity.this.showToast(R.string.user_reg_success_tip, Toast.LENGTH_SHORT);
                                // Values come from vars, so the saved password is already
                                // encrypted and doLogin sends it without encrypting again.
                                registeredMobile = (String) vars.get("mobile");
                                registeredPwd = (String) vars.get("pwd");
                                pwdLength = pwd_Length;
                                // Delayed login through message 1 to the handler, which calls
                                // doLogin with the three fields set just above.
                                handler.sendEmptyMessageDelayed(1, 3000);
                            }

                        }, vars);
            }
        }
    }

    /**
     * Logs in with a blank-free mobile and an already encrypted password, type "m"; on success it
     * stores the session and opens HomeActivity without finishing this activity.
     */
    private void doLogin(String username, String password, final int pwdLength) {
        Log.i("devLogin", "doLogin: 3");
        Map<String, String> vars = new HashMap<String, String>();

        vars.put("user", StringUtils.removeBlank(username)); // 用户名
        // The password arrives already encrypted from submitRegister and is sent unchanged.
        vars.put("pwd", password); // 密码
        vars.put("type", "m"); // 帐号类型
        // Adds the same shared parameters as the register call before the auth request, whose URL
        // also needs pmanufacturer and pmodel.
        UserHelper.putParamToLoginUrlVars(vars, this);
        newRequestTemplate().getForObject("https://api.service.example/service/authNew?uuid={uuid}&rom={rom}&user={user}&pwd={pwd}&type={type}&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}",
                UserSession.class, new DefaultHttpListener(this) {
                    @Override
                    protected void onResponseNormal(Object response) {
                        UserSession session = (UserSession) response;
                        onLoginSession(session);
                    }

                    protected void onLoginSession(UserSession session) {
                        // The server session does not hold the password length, so the plain-text
                        // length from registration is set on it before UserManager stores it.
                        session.setPasswordLength(pwdLength);
                        new UserManager().doLoginSuccess(session);

                        Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                }, vars);
    }

    private void observeKeyboard(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Posting defers the measurement until the current layout pass is done, so the
                // visible frame reflects the keyboard state.
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        DisplayMetrics metric = getResources().getDisplayMetrics();
                        Rect r = new Rect();
                        view.getWindowVisibleDisplayFrame(r);
                        // Root view height minus the bottom of the visible window area: near 0
                        // with the keyboard closed, about the keyboard height when open.
                        int dh = view.getRootView().getHeight() - r.bottom;//表示键盘高度
                        Log.i("tag", "最外层的高度" + view.getRootView().getHeight());
                        // 300 px separates a shown keyboard from smaller gaps such as a navigation
                        // bar; on a 1920 px screen with an 800 px keyboard, dh is about 800.
                        if (dh > 300) {// 键盘打开
                            // Only the first layout after the keyboard opens animates, because the
                            // flag is cleared here and set again only by the closed branch.
                            if (keyboardShown) {
                                keyboardShown = false;
                                if (logoImageView.getVisibility() != View.GONE) {
                                    logoImageView.setVisibility(View.GONE);
                                }
                                // For heightPixels 1920 this gives 384, so the scroll view rises
                                // to translationY -384.
                                loginHeightOn = metric.heightPixels / 5;
                                Log.i(TAG, "run: loginHeightOn = " + loginHeightOn);
                                // Start and end match the closed branch's values, so the views
                                // slide without jumping; for 1920 px it runs from 53 (160 / 3 in
                                // integer division) to -384.
                                ObjectAnimator oaY = ObjectAnimator.ofFloat(scrollView, "translationY", loginHeightDown / 3, -loginHeightOn / 1);
                                oaY.setInterpolator(new LinearInterpolator());
                                oaY.setDuration(100);
                                oaY.start();
                            }
                        } else {
                            if (!keyboardShown) {
                                keyboardShown = true;
                                if (logoImageView.getVisibility() != View.VISIBLE) {
                                    logoImageView.setVisibility(View.VISIBLE);
                                }
                                // For heightPixels 1920 this gives 160, so the resting offset is
                                // 160 / 3 = 53.
                                loginHeightDown = metric.heightPixels / 12;
                                Log.i(TAG, "run: else loginHeightDown = " + loginHeightDown);
                                // On the first pass loginHeightOn is still 0, so this runs from 0
                                // to 53.
                                ObjectAnimator oaY = ObjectAnimator.ofFloat(scrollView, "translationY", -loginHeightOn / 1, loginHeightDown / 3);
                                oaY.setInterpolator(new LinearInterpolator());
                                // The first closed-keyboard layout happens while the screen opens,
                                // so the first placement is instant and later ones animate over
                                // 100 ms.
                                if (firstAnimation) {
                                    firstAnimation = false;
                                    oaY.setDuration(0);
                                } else {
                                    oaY.setDuration(100);
                                }
                                oaY.start();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Cleared after the first closed-keyboard animation so only that one runs with zero duration.
     */
    private boolean firstAnimation = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps recycle from running twice on the same bitmap.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }
    }

}
