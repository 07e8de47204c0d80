/*
 * Collects a mobile number and an SMS security code as the first step of resetting or first
 * setting a password, then passes both to PasswordSettingActivity. onCreate reads the "reset" and
 * "mobile" extras, and initViews wires the click handlers, a phone-number space formatter and the
 * stored country code. The code button validates the number, starts requestSecurityCode and a
 * 60-second resend countdown, which the request's failure callbacks stop through cancelCountDown.
 * The next button runs validateForm, then verifyCode, and only a normal server reply opens the
 * setting screen. A global layout listener slides the form up or down as the soft keyboard appears
 * and hides.
 */
package com.fentarex.niu.ui.user;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.validator.ForeignMobileRule;
import com.fentarex.niu.common.validator.Form;
import com.fentarex.niu.common.validator.MobileRule;
import com.fentarex.niu.common.validator.NotEmptyRule;
import com.fentarex.niu.common.validator.SecurityCodeRule;
import com.fentarex.niu.common.validator.Validate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.CountryCode;
import com.fentarex.niu.support.PersonalizationManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CountryCodeListActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.CareEditView;

import java.util.HashMap;

/**
 * 重置密码输入手机号
 */
public class PasswordResetActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = PasswordResetActivity.class.getSimpleName();
    /**
     * Holds the field text, spaces included, as it was when the code was requested; each countdown
     * tick compares the current text against it.
     */
    private String phoneNumber;//要重置密码的手机号
    /**
     * Null until the first code request and replaced by each later one; cancelCountDown relies on
     * the null check when a request fails before any timer exists.
     */
    private CountDownTimer countDownTimer = null;
    private Button secCodeButton = null;
    private String mobile = null;
    /**
     * Comes from the "reset" extra and defaults to true; false switches the title to the
     * set-password string, and the value is forwarded unchanged to PasswordSettingActivity.
     */
    private boolean resetMode = true;
    /**
     * Chooses between the Chinese and the foreign mobile rule in both validations, and is replaced
     * when the country picker returns a result.
     */
    private CountryCode countryCode = null;
    private ImageView bgImage;
    private LinearLayout imageContent;
    //键盘监听需要
    private View contentView;
    private ScrollView scrollView;//上下移动
    private ImageView logoView;//logo
    /**
     * Set to a fifth of the display height each time the keyboard appears, e.g. 1920 px gives 384.
     */
    private int moveUpDistance;//上移距离
    /**
     * Set to a twelfth of the display height when the keyboard hides, e.g. 1920 px gives 160; the
     * animations use a third of it, 53.
     */
    private int moveDownDistance;//下移距离
    /**
     * Starts false, so the first layout pass without a keyboard takes the hidden branch and places
     * the form; after that it works as a latch so each branch animates once per keyboard change.
     */
    private boolean keyboardShown;//为true时软键盘处于收起状态
    /**
     * Makes that first placement instant rather than animated.
     */
    private boolean firstLayout = true;//第一次显示
    /**
     * Kept so onDestroy can recycle the decoded background.
     */
    private Bitmap bgBitmap;

    public PasswordResetActivity() {
        // Gives CommonActivity the tag and the default reset title; initViews replaces the title
        // when resetMode is false.
        super(TAG, R.string.user_reset_pwd_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_password_reset_activity);
        // Both extras are read before initViews, which uses them for the title and to prefill the
        // phone field.
        resetMode = getIntent().getBooleanExtra("reset", true);
        mobile = getIntent().getStringExtra("mobile");
        initViews();
    }

    @Override
    protected void onStart() {
        Logger.verbose(TAG, "onStart");
        super.onStart();
    }

    private void initViews() {
        //标题
        if (!resetMode) {
            super.setTitle(getString(R.string.user_set_pwd_title));
        }
        //键盘监听需要
        logoView = (ImageView) findViewById(R.id.iv_chaoniu_logo);
        imageContent = (LinearLayout) findViewById(R.id.v_type_image_content);
        contentView = findViewById(R.id.v_content);
        // The listener only runs after a layout pass, by which time scrollView below has been
        // assigned.
        adjustForKeyboard(contentView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        findViewById(R.id.reset_pwd_secCodeLayout);
        findViewById(R.id.reset_pwd_secCodeLine);


        bgImage = (ImageView) findViewById(R.id.iv_reset_password_bg);
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_login_bg_blurry_image);
        bgImage.setImageBitmap(bgBitmap);

        if (!StringUtils.isBlank(mobile)) {
            ((TextView) findViewById(R.id.reset_pwd_tvPhone)).setText(mobile);
        }

        secCodeButton = (Button) findViewById(R.id.reset_pwd_btnSecCodeGet);

        int[] clickIds = {R.id.reset_pwd_btnSecCodeGet,
                R.id.reset_pwd_btnNext,
                R.id.reset_pwd_tvCountryCode,
                R.id.iv_finish
        };
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }

        final CareEditView phoneView = (CareEditView) findViewById(R.id.reset_pwd_tvPhone);
        phoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mTelNum = s.toString();
                int size = StringUtils.removeBlank(mTelNum).length();
                // count is 1 only for a single typed character, so deletions and pastes add no
                // spaces; reaching length 3 or 8 appends a space, e.g. "138" becomes "138 " and
                // "138 1234" becomes "138 1234 ". The setText call fires this callback again with
                // count equal to the whole new length, so it does not loop.
                if (count == 1) {
                    int lth = s.toString().length();
                    if (lth == 3 || lth == 8) {
                        phoneView.setText(s + " ");
                        // 设置光标位置
                        phoneView.setSelection(phoneView.getText().toString().length());
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The last chosen country code is restored from PersonalizationManager and shown on the
        // country label.
        countryCode = PersonalizationManager.getInstance().getCountryCode();
        ((TextView) findViewById(R.id.reset_pwd_tvCountryCode)).setText(UserHelper.formatCountryCode(countryCode));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.reset_pwd_tvCountryCode:
                Intent intent = new Intent(this, CountryCodeListActivity.class);
                // The current code is handed to the picker, and request code 1 is the one
                // onActivityResult handles.
                intent.putExtra("code", countryCode.getCode());
                startActivityForResult(intent, 1);
                break;
            case R.id.reset_pwd_btnSecCodeGet://获取验证码点击
                //判断手机号是否正确
                phoneNumber = ((TextView) findViewById(R.id.reset_pwd_tvPhone)).getText().toString();
                Validate phone = new Validate(this, (TextView) findViewById(R.id.reset_pwd_tvPhone));
                phone.addRule(new NotEmptyRule(getString(R.string.validator_mobile_notempty)));
                // The same Chinese-or-foreign rule choice is repeated in validateForm, so changing
                // one means changing both.
                if (countryCode.isChineseCode()) {
                    phone.addRule(new MobileRule());
                } else {
                    phone.addRule(new ForeignMobileRule());
                }
                // On invalid input nothing is sent and no countdown starts.
                if (phone.isValid()) {

                    findViewById(R.id.reset_pwd_tvTip).setVisibility(View.VISIBLE);

                    // 调用服务端发送验证码
                    requestSecurityCode();
                    // Starts right after the asynchronous request is sent rather than on its
                    // reply; it runs 60000 ms and ticks every 1000 ms, so the label counts down
                    // from 59 seconds.
                    countDownTimer = new CountDownTimer(60000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            String currentMob = ((TextView) findViewById(R.id.reset_pwd_tvPhone)).
                                    getText().toString();
                            // Editing the number ends the wait early; onFinish is called by hand
                            // because cancel alone does not run it, and onFinish is what
                            // re-enables the button.
                            if (currentMob.equals(phoneNumber) && phoneNumber.length() >= 0) {
                                secCodeButton.setEnabled(false);
                                secCodeButton.setText(getString(
                                        R.string.user_reg_sec_code_reget, millisUntilFinished / 1000));
                            } else {
                                countDownTimer.cancel();
                                countDownTimer.onFinish();
                            }
                        }

                        public void onFinish() {
                            secCodeButton.setEnabled(true);
                            secCodeButton.setText(getString(R.string.user_reg_sec_code_get));
                        }
                    }.start();
                }
                break;
            case R.id.reset_pwd_btnNext://点击手机号下一步
                verifyCode();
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
        // A cancelled picker leaves countryCode unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    String code = data.getStringExtra("code");
                    String name = data.getStringExtra("name");
                    countryCode = new CountryCode(code, name);
                    // Saving the choice means the next initViews starts with it.
                    PersonalizationManager.getInstance().setCountryCode(countryCode);
                    ((TextView) findViewById(R.id.reset_pwd_tvCountryCode)).setText(UserHelper.formatCountryCode(countryCode));
                    break;
            }
        }
    }

    /**
     * Checks the phone and the security code together through Form, unlike the code button, which
     * checks only the phone; verifyCode sends nothing unless this returns true.
     */
    private boolean validateForm() {
        Form form = new Form(this);
        TextView mob = (TextView) findViewById(R.id.reset_pwd_tvPhone);
        Validate phone = new Validate(mob);
        phone.addRule(new NotEmptyRule(getString(R.string.validator_mobile_notempty)));
        if (countryCode.isChineseCode()) {
            phone.addRule(new MobileRule());
        } else {
            phone.addRule(new ForeignMobileRule());
        }
        form.addValidate(phone);
        Validate secCode = new Validate((TextView) findViewById(R.id.reset_pwd_edtSecCode));
        secCode.addRule(new SecurityCodeRule());
        form.addValidate(secCode);
        return form.validate();
    }

    private void requestSecurityCode() {
        final String[] inputs = UIHelper.getTexts(this, R.id.reset_pwd_tvPhone);
        // Strips the spaces added by the formatter before the number goes to the server; the same
        // stripped value appears in the success toast.
        final String mobileNumber = StringUtils.removeBlank(inputs[0]);

        // mobileNumber, passed as the last argument, fills the {mobile} placeholder.
        newRequestTemplate().getForObject("http://api.service.example/user/forget?mobile={mobile}",
                BaseResponse.class, new DefaultHttpListener(this) {
                    @Override
                    protected void onResponseNormal(Object result) {
                        handleNormal((BaseResponse) result);
                    }

                    @Override
                    protected void onResponseUnnormal(Object result) {
                        handleUnnormal((BaseResponse) result);
                    }

                    // Network errors and abnormal replies both stop the countdown, so the user can
                    // ask for a new code at once.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        cancelCountDown();
                    }

                    protected void handleUnnormal(BaseResponse result) {
                        super.onResponseUnnormal(result);
                        cancelCountDown();
                    }

                    protected void handleNormal(BaseResponse result) {
                        PasswordResetActivity.this.showToast(PasswordResetActivity.this.getString(R.string.user_verification_code_sent_to_mobile) + mobileNumber, Toast.LENGTH_SHORT);
                    }
                }, mobileNumber);
    }

    private void verifyCode() {
        if (validateForm()) {
            // The first value is the phone text and the second the security code; the phone is
            // stripped of spaces, the code is sent as typed.
            final String[] inputs = UIHelper.getTexts(this, R.id.reset_pwd_tvPhone, R.id.reset_pwd_edtSecCode);
            HashMap<String, String> vars = new HashMap<String, String>();
            vars.put("mobile", StringUtils.removeBlank(inputs[0]));
            vars.put("code", inputs[1]);

            newRequestTemplate().getForObject("https://api.service.example/user/check?mobile={mobile}&code={code}",
                    BaseResponse.class, new DefaultHttpListener(this) {
                        @Override
                        protected void onResponseNormal(Object result) {
                            onCheckSuccess((BaseResponse) result);
                        }

                        // Only a normal check reply reaches this; it forwards the stripped number,
                        // the code and resetMode, and leaves this screen open so back returns to
                        // it.
                        protected void onCheckSuccess(BaseResponse result) {
                            Intent intent = new Intent(PasswordResetActivity.this, PasswordSettingActivity.class);
                            intent.putExtra("mobile", StringUtils.removeBlank(inputs[0]));
                            intent.putExtra("code", inputs[1]);
                            intent.putExtra("reset", resetMode);
                            PasswordResetActivity.this.startActivity(intent);
                        }
                    }, vars);
        }
    }

    /**
     * Cancel plus onFinish restores the button; without a timer it does nothing.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    //键盘相关
    private void adjustForKeyboard(final View view) {
        // Global layout fires on every layout pass, not just on keyboard changes, which is why
        // both branches are guarded by keyboardShown.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.post(new Runnable() { // makes it right after layout finishes
                    @Override
                    public void run() {
                        DisplayMetrics dm = getResources().getDisplayMetrics();//这个方法获取可能不是真实屏幕的高度
                        Rect rect = new Rect();
                        view.getWindowVisibleDisplayFrame(rect);
                        // The keyboard height is taken as the root view height minus the bottom of
                        // the visible frame, e.g. 1920 − 1200 = 720, above the 300 px threshold,
                        // so the keyboard counts as shown; without it the gap stays small.
                        int keypadHeight = view.getRootView().getHeight() - rect.bottom;
                        Log.i("tag", "最外层的高度" + view.getRootView().getHeight());
                        if (keypadHeight > 300) {//软键盘显示
                            if (keyboardShown) {
                                keyboardShown = false;
                                if (logoView.getVisibility() != View.GONE) {
                                    logoView.setVisibility(View.GONE);
                                }
                                moveUpDistance = dm.heightPixels / 5;
                                // Slides the scroll view from its lowered spot to above its
                                // origin, e.g. from 53 to −384 at 1920 px.
                                ObjectAnimator animator = ObjectAnimator.ofFloat(scrollView, "translationY", moveDownDistance / 3, -moveUpDistance / 1);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.setDuration(100);
                                animator.start();
                            }
                        } else {//软键盘隐藏
                            if (keyboardShown) {
                                // The form is already lowered, so repeated layouts do not replay
                                // the animation.
                                return;
                            }
                            keyboardShown = true;
                            if (logoView.getVisibility() != View.VISIBLE) {
                                logoView.setVisibility(View.VISIBLE);
                            }
                            moveDownDistance = dm.heightPixels / 12;
                            Log.i(TAG, "run: else loginHeightDown = " + moveDownDistance);
                            // Moves back from the raised spot to the lowered one; on the first
                            // pass moveUpDistance is still 0, so it goes from 0 to a third of
                            // moveDownDistance.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(scrollView, "translationY", -moveUpDistance / 1, moveDownDistance / 3);
                            animator.setInterpolator(new LinearInterpolator());
                            if (firstLayout) {
                                firstLayout = false;
                                animator.setDuration(0);
                            } else {
                                animator.setDuration(100);
                            }
                            animator.start();
                        }
                    }
                });
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled only once, and only after super.onDestroy has run.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }
    }
}
