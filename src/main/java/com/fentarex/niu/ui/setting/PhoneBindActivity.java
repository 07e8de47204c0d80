/*
 * Lets the signed-in user bind a phone number. The user picks a country dial code, asks for a
 * security code for the typed number, and then submits the number and the code together. The
 * chosen dial code decides whether the number is checked with MobileRule or ForeignMobileRule,
 * both when a code is requested and when binding. Asking for a code sends the request and at once
 * starts a 60-second countdown that locks the request button. The countdown shares sentMobile with
 * the click handler, and it stops early if the typed number changes or the code request fails.
 */
package com.fentarex.niu.ui.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.HttpUtils;
import com.fentarex.niu.common.validator.ForeignMobileRule;
import com.fentarex.niu.common.validator.Form;
import com.fentarex.niu.common.validator.MobileRule;
import com.fentarex.niu.common.validator.NotEmptyRule;
import com.fentarex.niu.common.validator.SecurityCodeRule;
import com.fentarex.niu.common.validator.Validate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.CountryCode;
import com.fentarex.niu.entity.VerifyResponse;
import com.fentarex.niu.support.PersonalizationManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.common.CountryCodeListActivity;
import com.fentarex.niu.ui.user.UserHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.UIHelper;

import java.util.HashMap;

import org.apache.http.util.TextUtils;

public class PhoneBindActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = PhoneBindActivity.class.getSimpleName();

    /**
     * Request-code button, kept so the countdown can disable it, restyle it and change its label.
     */
    private Button secCodeButton = null;
    /**
     * The running countdown; it stays null until the first code request, which is why
     * cancelCountDown checks it.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Number that was in the field when the last code was requested; each countdown tick compares
     * the field against it.
     */
    private String sentMobile;
    /**
     * Selected dial code: it chooses the phone validation rule and is replaced when the picker
     * returns a result.
     */
    private CountryCode countryCode = null;

    public PhoneBindActivity() {
        super(TAG, R.string.setting_phone_bind_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_phone_bind_activity);
        Intent intent = getIntent();
        // An optional "mobile" extra prefills the phone field; a missing or empty value leaves the
        // field as the layout defines it.
        String mobile = intent.getStringExtra("mobile");
        if (!TextUtils.isEmpty(mobile)) {
            ((TextView) findViewById(R.id.phone_bind_tvPhone)).setText(mobile);
        }
        initViews();
    }

    private void initViews() {
        secCodeButton = (Button) findViewById(R.id.phone_bind_btnSecCodeGet);

        int ids[] = {R.id.phone_bind_btnSecCodeGet, R.id.phone_bind_btnBind, R.id.phone_bind_tvCountryCode};

        for (int id: ids) {
            findViewById(id).setOnClickListener(this);
        }

        // The dial code comes from the stored preference, which onActivityResult updates, so a
        // code picked earlier is shown again here.
        countryCode = PersonalizationManager.getInstance().getCountryCode();
        ((TextView)findViewById(R.id.phone_bind_tvCountryCode)).setText(UserHelper.formatCountryCode(countryCode));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_bind_btnSecCodeGet: {
                // Captured before validation so the countdown can tell whether the user edits the
                // number after asking for a code.
                sentMobile = ((TextView) findViewById(R.id.phone_bind_tvPhone)).getText().toString();

                Validate validate = new Validate(this, (TextView) findViewById(R.id.phone_bind_tvPhone));
                validate.addRule(new NotEmptyRule(getString(R.string.validator_mobile_notempty)));

                // Chinese dial codes use MobileRule and all others use ForeignMobileRule;
                // validateForm makes the same choice, so both steps accept the same numbers.
                if (countryCode.isChineseCode()) {
                    validate.addRule(new MobileRule());
                } else {
                    validate.addRule(new ForeignMobileRule());
                }

                if (validate.isValid()) {
                    // The request is asynchronous, so the countdown starts right away instead of
                    // waiting for the reply; a failed reply stops it later through
                    // cancelCountDown.
                    requestSecCode();
                    startCountDown();
                }
                break;
            }

            case R.id.phone_bind_btnBind: {
                // validateForm checks the number and the security code together; nothing is sent
                // unless both pass.
                if (validateForm()) {
                    bindPhone();
                }
                break;
            }

            case R.id.phone_bind_tvCountryCode: {
                Intent i = new Intent(this, CountryCodeListActivity.class);
                // The current code is sent as the "code" extra, and request code 1 is the value
                // onActivityResult matches.
                i.putExtra("code", countryCode.getCode());
                startActivityForResult(i, 1);
                break;
            }

            default: {
                Logger.warn(TAG, "Unknown Click Event: " + v.getId());
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.verbose(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1 is used, so a cancelled picker leaves the dial code as
        // it was.
        if(resultCode == Activity.RESULT_OK && requestCode == 1){
            String code = data.getStringExtra("code");
            String name = data.getStringExtra("name");

            // The picked code is kept in the field for validation and also stored in
            // PersonalizationManager for later visits.
            countryCode = new CountryCode(code, name);
            PersonalizationManager.getInstance().setCountryCode(countryCode);
            ((TextView)findViewById(R.id.phone_bind_tvCountryCode)).setText(UserHelper.formatCountryCode(countryCode));
        }
    }

    private void startCountDown() {
        findViewById(R.id.phone_bind_tvTip).setVisibility(View.VISIBLE);

        // Countdown of 60 seconds that ticks once per second.
        countDownTimer = new CountDownTimer(60000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {

                String currentPhoneNumber = ((TextView) findViewById(R.id.phone_bind_tvPhone)).getText().toString();
                // While the field still holds the number the code was sent to, the button stays
                // disabled and shows the seconds left; for example, 42000 ms remaining gives 42.
                // Editing the number ends the countdown early, so a code can be requested for the
                // new number.
                if (currentPhoneNumber.equals(sentMobile) && sentMobile.length() >= 0) {
                    secCodeButton.setEnabled(false);
                    secCodeButton.setBackgroundResource(R.drawable.big_btn_disabled_shape);
                    secCodeButton.setText(getString(R.string.user_reg_sec_code_reget,
                            (millisUntilFinished / 1000L)));
                } else {
                    countDownTimer.cancel();
                    // Android's CountDownTimer.cancel does not run onFinish, so onFinish is called
                    // directly to restore the button.
                    countDownTimer.onFinish();
                }
            }

            // Restores the enabled style and the original label; onTick and cancelCountDown also
            // call it directly after cancelling.
            @Override
            public void onFinish() {
                secCodeButton.setEnabled(true);
                secCodeButton.setBackgroundResource(R.drawable.colours_btn_shape);
                secCodeButton.setText(getString(R.string.user_reg_sec_code_get));
            }
        };

        countDownTimer.start();
    }
    private void cancelCountDown() {
        // No timer exists before the first code request, so there is nothing to stop then.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    private boolean validateForm() {
        Form form = new Form(this);

        Validate validatePhone = new Validate(this, (TextView) findViewById(R.id.phone_bind_tvPhone));
        validatePhone.addRule(new NotEmptyRule(getString(R.string.validator_mobile_notempty)));

        if (countryCode.isChineseCode()) {
            validatePhone.addRule(new MobileRule());
        } else {
            validatePhone.addRule(new ForeignMobileRule());
        }

        form.addValidate(validatePhone);

        // The security code field is checked only with SecurityCodeRule.
        Validate validateSecCode = new Validate((TextView) findViewById(R.id.phone_bind_edtSecCode));
        validateSecCode.addRule(new SecurityCodeRule());
        form.addValidate(validateSecCode);

        // Form.validate returns the combined result of the phone and security-code validators.
        return form.validate();
    }

    private void bindPhone() {
        // Values come back in the order of the ids, so index 0 is the phone number and index 1 is
        // the security code.
        String[] values = UIHelper.getTexts(this, R.id.phone_bind_tvPhone, R.id.phone_bind_edtSecCode);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", values[0]);
        params.put("code", values[1]);
        params.put("uid", UserMemoryCache.getInstance().getUid());

        // The params map fills the {mobile}, {uid} and {code} placeholders; it has no token entry,
        // so {token} is left to HttpUtils.putToken.
        String url = HttpUtils.putToken("https://api.service.example/user/phone_bind?mobile={mobile}&uid={uid}&code={code}&token={token}", params);

        newRequestTemplate().getForObject(url, BaseResponse.class, new DefaultHttpListener(this) {

            @Override
            protected void onResponseNormal(Object obj) {
                BaseResponse response = (BaseResponse) obj;
                handleBindSuccess(response);
            }

            @Override
            protected void onResponseUnnormal(Object obj) {
                BaseResponse response = (BaseResponse) obj;
                handleBindFailure(response);
            }

            protected void handleBindSuccess(BaseResponse response) {
                PhoneBindActivity.this.showToast(PhoneBindActivity.this.getString(R.string.setting_phone_bind_success), Toast.LENGTH_SHORT);
                UserHelper.autoLogin(PhoneBindActivity.this, 500);
                PhoneBindActivity.this.finish();
            }

            protected void handleBindFailure(BaseResponse response) {
                // A PHONE_EXIST reply shows the server's message in a dialog whose button only
                // dismisses it; any other failure code gets the listener's default handling.
                if (response.getCode() == HttpCodes.PHONE_EXIST) {
                    CommonDialog dialog = new CommonDialog(PhoneBindActivity.this);
                    dialog.setMessage(response.getMsg());
                    dialog.setPositiveButton(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(View view, DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    super.onResponseUnnormal(response);
                }
            }

        }, params);
    }

    private void requestSecCode() {
        // The number is read from the field again rather than taken from sentMobile; in the same
        // click both read the same view.
        String mobile = UIHelper.getTexts(this, R.id.phone_bind_tvPhone)[0];

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("uid", UserMemoryCache.getInstance().getUid());

        String url = HttpUtils.putToken("https://api.service.example/user/phone_verify?mobile={mobile}&uid={uid}&token={token}", params);

        newRequestTemplate().getForObject(url, VerifyResponse.class, new DefaultHttpListener(this) {
            @Override
            protected void onResponseNormal(Object obj) {
                VerifyResponse response = (VerifyResponse) obj;
                handleVerifySuccess(response);
            }

            @Override
            protected void onResponseUnnormal(Object obj) {
                VerifyResponse response = (VerifyResponse) obj;
                handleVerifyFailure(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On a Volley error the countdown is stopped, so the request button works again at
                // once.
                cancelCountDown();
            }

            protected void handleVerifyFailure(VerifyResponse response) {
                if (response.getCode() == HttpCodes.PHONE_EXIST) {
                    CommonDialog dialog = new CommonDialog(PhoneBindActivity.this);
                    dialog.setMessage(response.getMsg());
                    dialog.setPositiveButton(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(View view, DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    super.onResponseUnnormal(response);
                }
                // Whatever the failure code, the countdown is stopped so the user can ask for a
                // new code right away.
                cancelCountDown();
            }

            protected void handleVerifySuccess(VerifyResponse response) {
                // The toast names the number that was captured when the request was made.
                String tip = PhoneBindActivity.this.getString(R.string.setting_phone_bind_secode_send_success, mobile);
                PhoneBindActivity.this.showToast(tip, Toast.LENGTH_SHORT);
            }

        }, params);
    }
}
