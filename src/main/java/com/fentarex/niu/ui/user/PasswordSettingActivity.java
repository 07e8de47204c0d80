/*
 * Takes the mobile number, security code and reset mode chosen in PasswordResetActivity, checks a
 * new password, and sends it to the server with the code. After a normal reply, onSaveSuccess
 * stores the password length and calls loginWithPassword, which signs in with the new password and
 * saves the session through UserManager. It then loads the first device's data, and either the
 * detail callback or the error callback shows the success toast, opens HomeActivity and finishes.
 * The same keyboard listener as on the reset screen slides the form up and down.
 */
package com.fentarex.niu.ui.user;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.validator.Form;
import com.fentarex.niu.common.validator.PasswordRule;
import com.fentarex.niu.common.validator.Validate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceConfigUdid;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleContract;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleNewUtil;
import com.fentarex.niu.util.LogToFile;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

import java.util.HashMap;

/**
 * 密码设置Activity(密码重置第二步 2. PasswordSettingActivity)
 */
public class PasswordSettingActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = PasswordSettingActivity.class.getSimpleName();

    /**
     * Stored without blanks, so the spaces added by the previous screen's formatter never reach
     * the reset or login request.
     */
    private String mobile = null;
    /**
     * Sent unchanged with the reset request as proof of the code checked on the previous screen.
     */
    private String code = null;
    /**
     * Defaults to true; false only changes the title to the set-password string.
     */
    private boolean resetMode = true;

    private ImageView bgImage;
    /**
     * Kept so onDestroy can recycle the decoded background.
     */
    private Bitmap bgBitmap;
    private LinearLayout imageContent;
    //键盘监听需要
    private View contentView;
    private ScrollView scrollView;//上下移动
    private ImageView logoView;//logo
    private int moveUpDistance;//上移距离
    private int moveDownDistance;//下移距离
    /**
     * Starts false, so the first layout pass without a keyboard lowers the form and sets the
     * latch.
     */
    private boolean keyboardShown;//为true时软键盘处于收起状态
    /**
     * Makes that first lowering instant.
     */
    private boolean firstLayout = true;//第一次显示

    public PasswordSettingActivity() {
        super(TAG, R.string.user_reset_pwd_new_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        mobile = StringUtils.removeBlank(mobile);
        code = intent.getStringExtra("code");
        resetMode = intent.getBooleanExtra("reset", true);
        setContentView(R.layout.user_password_setting_activity);
        initViews();
    }

    @Override
    protected void onStart() {
        Logger.verbose(TAG, "onStart");
        super.onStart();
    }

    private void initViews() {
        logoView = (ImageView) findViewById(R.id.iv_chaoniu_logo);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        imageContent = (LinearLayout) findViewById(R.id.v_type_image_content);
        contentView = findViewById(R.id.v_content);
        // logoView and scrollView are already assigned above, and the listener uses both.
        adjustForKeyboard(contentView);
        bgImage = (ImageView) findViewById(R.id.iv_register_bg);
        bgBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.new_login_bg_blurry_image);
        bgImage.setImageBitmap(bgBitmap);
        if (!resetMode) {
            super.setTitle(getString(R.string.user_set_pwd_title));
        }
        int[] buttonIds = {R.id.setting_password_btnSave, R.id.iv_finish};
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_password_btnSave:
                savePassword();
                break;
            case R.id.iv_finish:
                finish();
                break;
            default:
                Logger.warn(TAG, "Unknown Click Event: " + v.getId());
                break;
        }
    }

    private void savePassword() {
        if (validatePassword()) {
            final String[] inputs = UIHelper.getTexts(this, R.id.setting_password_edtNew);
            // The trimmed text is used for both the encrypted value and the stored length, so
            // leading and trailing spaces never become part of the password.
            final String password = inputs[0].trim();

            HashMap<String, String> vars = new HashMap<String, String>();
            vars.put("mobile", mobile);
            vars.put("code", code);
            // Encrypted with the same helper the login request uses, so the password just saved
            // matches the one sent to sign in.
            vars.put("pwd", UserBizHelper.encryptPassword(password));

            newRequestTemplate().getForObject("https://api.service.example/user/reset?mobile={mobile}&code={code}&pwd={pwd}",
                    BaseResponse.class, new DefaultHttpListener(this) {
                        @Override
                        protected void onResponseNormal(Object result) {
                            onSaveSuccess((BaseResponse) result);
                        }

                        protected void onSaveSuccess(BaseResponse result) {
                            // Runs only after the server accepts the reset; the length is stored
                            // here and also set on the session in handleSession.
                            new UserManager().updatePasswordLength(password.length());
                            loginWithPassword(mobile, password);
                        }
                    }, vars);
        }
    }

    //密码重置成功后，用新密码登陆，然后回到首页
    private void loginWithPassword(String name, final String password) {
        Log.i("demoLogin", "doLogin: 1");
        HashMap<String, String> urlVars = new HashMap<String, String>();
        urlVars.put("user", name);
        urlVars.put("pwd", UserBizHelper.encryptPassword(password));
        urlVars.put("type", "m");
        // Must run before the request, since urlVars is the variable map for the URL template and
        // the template has placeholders this method does not set itself.
        UserHelper.putParamToLoginUrlVars(urlVars,this);
        newRequestTemplate().getForObject("https://api.service.example/service/authNew?uuid={uuid}&rom={rom}&user={user}&pwd={pwd}&type={type}&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}",
                UserSession.class, new DefaultHttpListener(this) {
                    @Override
                    protected void onResponseNormal(Object result) {
                        handleSession((UserSession) result);
                    }

                    protected void handleSession(UserSession result) {
                        // Set before doLoginSuccess so the saved session carries the length of the
                        // new password.
                        result.setPasswordLength(password.length());
                        new UserManager().doLoginSuccess(result);

                        // Navigation waits for the device data; getDeviceList only logs, while
                        // getDeviceDetail and getLoginError both show the success toast and go
                        // home, so a failed device load still completes the flow.
                        new VehicleNewUtil(PasswordSettingActivity.this).getFirstDeviceData(new VehicleContract.deviceList() {
                            @Override
                            public void getDeviceList(DeviceConfigUdid deviceConfigUdid) {
                                LogToFile.writeLog("获取设备详情信息 - LoginActivity getDeviceList ");
                            }

                            @Override
                            public void getDeviceDetail(int isAll, DeviceConfig deviceConfig) {
                                LogToFile.writeLog("获取设备详情信息 - LoginActivity getDeviceDetail ");
                                PasswordSettingActivity.this.showToast(R.string.user_reset_success_tip, Toast.LENGTH_SHORT);
                                Intent intent = new Intent(PasswordSettingActivity.this, HomeActivity.class);
                                PasswordSettingActivity.this.startActivity(intent);
                                // Finishing stops back navigation from returning to the password
                                // form.
                                PasswordSettingActivity.this.finish();
                            }

                            @Override
                            public void getLoginError() {
                                LogToFile.writeLog("获取设备详情信息 - LoginActivity getLoginError ");
                                PasswordSettingActivity.this.showToast(R.string.user_reset_success_tip, Toast.LENGTH_SHORT);
                                Intent intent = new Intent(PasswordSettingActivity.this, HomeActivity.class);
                                PasswordSettingActivity.this.startActivity(intent);
                                PasswordSettingActivity.this.finish();
                            }
                        });
                    }

                }, urlVars);
    }

    /**
     * Only the new-password field is checked, against PasswordRule; savePassword sends nothing
     * unless this passes.
     */
    private boolean validatePassword() {
        Form form = new Form(this);
        TextView password = (TextView) findViewById(R.id.setting_password_edtNew);
        Validate passwordValidate = new Validate(password);
        passwordValidate.addRule(new PasswordRule());
        form.addValidate(passwordValidate);
        return form.validate();
    }

    //键盘相关
    private void adjustForKeyboard(final View view) {
        // Same logic as on the reset screen: each layout pass is posted, measured and filtered
        // through keyboardShown so each keyboard change animates once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.post(new Runnable() { // makes it right after layout finishes
                    @Override
                    public void run() {
                        DisplayMetrics dm = getResources().getDisplayMetrics();//这个方法获取可能不是真实屏幕的高度
                        Rect rect = new Rect();
                        view.getWindowVisibleDisplayFrame(rect);
                        // Root height minus visible bottom, e.g. 1920 − 1200 = 720, counts as an
                        // open keyboard because it exceeds 300 px.
                        int keypadHeight = view.getRootView().getHeight() - rect.bottom;
                        Log.i("tag", "最外层的高度" + view.getRootView().getHeight());
                        if (keypadHeight > 300) {//软键盘显示
                            if (keyboardShown) {
                                keyboardShown = false;
                                if (logoView.getVisibility() != View.GONE) {
                                    logoView.setVisibility(View.GONE);
                                }
                                moveUpDistance = dm.heightPixels / 5;
                                // Raises the form from a third of moveDownDistance to
                                // −moveUpDistance, e.g. 53 to −384 on a 1920 px display.
                                ObjectAnimator animator = ObjectAnimator.ofFloat(scrollView, "translationY", moveDownDistance / 3, -moveUpDistance / 1);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.setDuration(100);
                                animator.start();
                            }
                        } else {//软键盘隐藏
                            if (keyboardShown) {
                                // Already lowered; returning here keeps later layouts from
                                // replaying the animation.
                                return;
                            }
                            keyboardShown = true;
                            if (logoView.getVisibility() != View.VISIBLE) {
                                logoView.setVisibility(View.VISIBLE);
                            }
                            moveDownDistance = dm.heightPixels / 12;
                            Log.i(TAG, "run: else loginHeightDown = " + moveDownDistance);
                            // On the first pass moveUpDistance is 0, so the form moves from 0 to a
                            // third of moveDownDistance with no visible animation.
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
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            // The guard keeps the bitmap from being recycled twice.
            bgBitmap.recycle();
        }
    }
}
