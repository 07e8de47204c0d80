/*
 * Runs the phone-and-password login screen: it pre-fills the first stored account, offers the
 * other stored accounts in a dropdown popup, validates the form and sends a login request whose
 * success leads through a device-data fetch to the home screen. When a stored account records a
 * password length, the password field gets a random placeholder of that length rather than a
 * password. savedPhone, savedPassword and savedToken work together so that doLogin can recognise
 * an untouched placeholder and send the stored token in place of an encrypted password. A
 * global-layout listener moves the form and toggles the logo as the visible window height changes,
 * and the buttons lead to country-code selection, registration, password reset or QQ, WeChat and
 * Weibo login.
 */
package com.fentarex.niu.ui.user;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.validator.ForeignMobileRule;
import com.fentarex.niu.common.validator.Form;
import com.fentarex.niu.common.validator.MobileRule;
import com.fentarex.niu.common.validator.NotEmptyRule;
import com.fentarex.niu.common.validator.PasswordRule;
import com.fentarex.niu.common.validator.Validate;
import com.fentarex.niu.entity.CountryCode;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceConfigUdid;
import com.fentarex.niu.entity.UserCert;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.PersonalizationManager;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.common.CountryCodeListActivity;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleContract;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleNewUtil;
import com.fentarex.niu.util.LogToFile;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.toastcompat.ToastCompat;
import com.fentarex.niu.wxapi.MyWXAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class LoginActivity extends CommonActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    public static boolean doAutoLogin = true;

    /**
     * Symbols that generatePassword draws from when it builds the placeholder shown in the
     * password field.
     */
    private static final char[] SPECIAL_CHARS = new char[] { '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '-', '+', '=', '_', '`' };

    /**
     * Holds the text put into the password field for a stored account, either the random
     * placeholder or the token itself; validateForm and doLogin compare the field against it to
     * tell an untouched stored login from a newly typed password.
     */
    private String savedPassword = null;
    /**
     * Token of the selected stored account; doLogin sends it as pwd when the password field still
     * equals savedPassword.
     */
    private String savedToken = null;
    /**
     * Raw user value of the selected stored account; the phone TextWatcher compares the typed text
     * with it to clear or restore the password field.
     */
    private String savedPhone = null;
    private PopupWindow phonePopup = null;
    private ListView phoneListView;
    private ImageView phoneListIcon = null;
    private ImageView phoneDeleteIcon = null;
    /**
     * Mirrors the phone field's focus so that the TextWatcher, which receives no focus state, can
     * decide whether to show the delete icon.
     */
    private boolean phoneFocused = false;
    private EditText phoneEdit = null;
    private EditText passwordEdit = null;
    /**
     * Stored accounts; this same list instance backs the dropdown adapter, so removing an item
     * here and then notifying the adapter updates the popup.
     */
    private List<UserCert> certList = new ArrayList<UserCert>();
    private DropdownListItemAdapter dropdownAdapter = null;
    private CountryCode countryCode = null;
    private ImageView logoView;
    private View countryCodeView;
    private WeiboLogin weiboLogin;
    UserManager userManager = new UserManager();
    private Bitmap backgroundBitmap;
    private ImageView backgroundImage;
    private ImageView finishImage;
    private View verticalLineView;
    private int scrollTranslateUp;
    /**
     * scrollTranslateUp and scrollTranslateDown are the two translationY endpoints that
     * adjustForKeyboard animates between; each is recomputed from the screen height when its
     * direction is applied.
     */
    private int scrollTranslateDown;
    /**
     * Set to true once the lowered (no-keyboard) position has been applied and to false once the
     * raised position has been applied, so that repeated layout passes animate each change only
     * once.
     */
    private boolean keyboardVisible;
    private View contentView;
    private ScrollView scrollView;

    private LinearLayout typeImageLayout;
    private LinearLayout testLayout;

    boolean scrollEnabled = true;

    /**
     * Message code 1 sets the height of typeImageLayout to msg.arg1 pixels at full width; any
     * other code is ignored.
     */
    Handler sleeper = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, msg.arg1);
                    typeImageLayout.setLayoutParams(layoutParams);
                    break;

                default:
            }
        }
    };

    /**
     * Lets the first lowered placement happen with a zero duration, so the form does not visibly
     * slide when the screen first opens.
     */
    private boolean firstLayout = true;

    public LoginActivity() {
        super(TAG, R.string.blank, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The status bar tint is set before the layout is inflated; initViews must run after
        // setContentView, because every view it looks up comes from that layout.
        getSystemBarTintManager().setStatusBarTintColor(getResources().getColor(R.color.care_status_bar_bg_login));

        setContentView(R.layout.user_login_activity);

        initViews();

    }

    @Override
    protected void onStart() {
        Logger.verbose(TAG, "onStart");
        super.onStart();
    }

    /**
     * Binds the views, loads the stored accounts and fills in the first one, then wires the
     * listeners and shows the persisted country code.
     */
    private void initViews() {
        logoView = (ImageView) findViewById(R.id.iv_chaoniu_logo);
        contentView = findViewById(R.id.v_content);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        testLayout = (LinearLayout) findViewById(R.id.l_test);
        typeImageLayout = (LinearLayout) findViewById(R.id.v_type_image_content);

        // Registers the keyboard layout listener on the content root before anything else is set
        // up.
        adjustForKeyboard(contentView, testLayout);

        certList = userManager.findCertUsePhone();
        // A null result from the manager is replaced by an empty list, so the later size checks
        // and the adapter always get a list.
        if (null == certList) {
            certList = new ArrayList<UserCert>();
        }
        phoneEdit = (EditText) findViewById(R.id.login_tv_phone);
        passwordEdit = (EditText) findViewById(R.id.login_tv_pwd);
        phoneListIcon = (ImageView) findViewById(R.id.login_iv_phoneList);
        phoneDeleteIcon = (ImageView) findViewById(R.id.login_iv_phoneDelete);
        backgroundImage = (ImageView) findViewById(R.id.iv_login_bg);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_login_bg_blurry_image);
        backgroundImage.setImageBitmap(backgroundBitmap);
        finishImage = (ImageView) findViewById(R.id.iv_finish);
        finishImage.setOnClickListener(this);
        countryCodeView = findViewById(R.id.login_tv_countryCode);
        verticalLineView = findViewById(R.id.login_vertical_line);
        // The dropdown arrow is shown only when at least one stored account exists.
        if (certList.size() > 0) {
            phoneEdit.clearFocus();
            phoneListIcon.setVisibility(View.VISIBLE);
        }

        fillSavedAccount();

        int[] clickEvents = { R.id.login_btn_login, R.id.login_tv_forget_pwd, R.id.login_ib_use_qq, R.id.login_ib_use_weixin, R.id.login_ib_use_weibo, R.id.login_iv_phoneList,
                R.id.login_iv_phoneDelete, R.id.login_tv_countryCode, R.id.login_tv_register };
        for (int id : clickEvents) {
            findViewById(id).setOnClickListener(this);
        }

        passwordEdit.setOnEditorActionListener(this);

        // Focusing or tapping either field blocks scrolling for one second through
        // lockScrollTemporarily.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lockScrollTemporarily();
                }
            }
        });

        passwordEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockScrollTemporarily();
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // The delete icon needs both focus and text, while the country code needs either one;
            // for example, an unfocused field holding "138" shows the code but hides the delete
            // icon.
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                phoneFocused = hasFocus;
                Editable editable = phoneEdit.getText();
                int len = editable.length();

                if (hasFocus && len > 0) {
                    phoneDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteIcon.setVisibility(View.GONE);
                }

                if (hasFocus || len > 0) {
                    setCountryCodeVisible(true);
                } else {
                    setCountryCodeVisible(false);
                }

                if (hasFocus) {
                    lockScrollTemporarily();
                }

            }

        });
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.toString().length();
                if (phoneFocused && len > 0) {
                    phoneDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteIcon.setVisibility(View.GONE);
                }

                if (phoneFocused || len > 0) {
                    setCountryCodeVisible(true);
                } else {
                    setCountryCodeVisible(false);
                }

                // Once a stored phone is known, any text that differs from it clears the password,
                // and typing it back restores the placeholder, so a placeholder is never sent for
                // another number.
                if (!StringUtils.isBlank(savedPhone)) {
                    if (!savedPhone.equals(s.toString().trim()))
                        passwordEdit.setText("");
                    else
                        passwordEdit.setText(savedPassword);
                }
                // count is 1 only when a single character was just added; setText replaces the
                // whole text, so the re-entrant call made by setText reports a larger count and
                // does not insert a second space.
                if (count == 1) {

                    int length = s.toString().length();

                    // Insert a space after the 3rd and 7th digit while typing
                    if (length == 3 || length == 8) {
                        phoneEdit.setText(s + " ");
                        phoneEdit.setSelection(phoneEdit.getText().toString().length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockScrollTemporarily();
            }
        });

        countryCode = PersonalizationManager.getInstance().getCountryCode();
        TextView countryCodeText = (TextView) findViewById(R.id.login_tv_countryCode);
        countryCodeText.setText(UserHelper.formatCountryCode(countryCode));

    }

    /**
     * Clears scrollEnabled at once and sets it back to true from a background thread after one
     * second.
     */
    private void lockScrollTemporarily() {
        Log.i("onGlobalLayout", "sendScrollViewHandler: ");
        scrollEnabled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    scrollEnabled = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * setVisibility is called only when the visibility actually changes.
     */
    private void setCountryCodeVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (countryCodeView.getVisibility() != visibility)
            countryCodeView.setVisibility(visibility);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (v.getId() == R.id.login_tv_pwd) {
            doLogin();
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the country-code picker with request code 1 and the current code;
            // onActivityResult reads the choice back.
            case R.id.login_tv_countryCode:
                Intent intent = new Intent(this, CountryCodeListActivity.class);

                intent.putExtra("code", countryCode.getCode());

                startActivityForResult(intent, 1);

                break;
            case R.id.iv_finish:
                finish();
                break;
            case R.id.login_iv_phoneDelete:
                phoneEdit.setText("");
                break;
            case R.id.login_iv_phoneList: {
                // The popup is built lazily on first use; later taps on the arrow toggle it
                // between shown and dismissed.
                if (phonePopup == null) {
                    initPhonePopup();
                }
                if (phonePopup.isShowing()) {
                    phonePopup.dismiss();
                } else {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) phoneListView.getLayoutParams();
                    if (lp == null) {
                        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    int referenceDistance = 0;
                    View countryCode = findViewById(R.id.login_tv_countryCode);

                    int phoneWidth = 0;
                    phoneWidth += getResources().getDimensionPixelSize(R.dimen.niu_horizontal_padding);
                    Log.i(TAG, "onClick: leftMargin = " + phoneWidth);
                    // Anchors the dropdown under the phone underline with zero offsets and changes
                    // the phone text colour while it is open; the popup's dismiss listener
                    // restores that colour.
                    phonePopup.showAsDropDown(findViewById(R.id.phone_line), referenceDistance, 0);
                    phoneEdit.setTextColor(getResources().getColor(R.color.device_top_up_new_user));
                }
            }
                break;
            case R.id.login_btn_login:
                doLogin();
                break;
            case R.id.login_tv_register:
                Intent intent1 = new Intent(this, RegisterActivity.class);
                startActivity(intent1);
                break;
            case R.id.login_tv_forget_pwd:
                Intent intent2 = new Intent(this, PasswordResetActivity.class);
                startActivity(intent2);
                break;
            case R.id.login_ib_use_weixin:
                // WeChat login starts only when the WeChat app is installed and its API is
                // supported; otherwise a long toast explains which of the two checks failed.
                if (!MyWXAPI.getWXAPI().isWXAppInstalled()) {
                    showToast(R.string.wexin_app_install_tip, Toast.LENGTH_LONG);
                } else if (!MyWXAPI.getWXAPI().isWXAppSupportAPI()) {
                    showToast(R.string.wexin_app_version_tip, Toast.LENGTH_LONG);
                } else {
                    String format = String.format(getString(R.string.care_clicked_tip), getString(R.string.care_login_wechat));
                    WeixinLogin weixinLogin = new WeixinLogin(this);
                    weixinLogin.setFinishActivity(true);
                    weixinLogin.execute(true);
                }
                break;
            case R.id.login_ib_use_qq:
                String format = String.format(getString(R.string.care_clicked_tip), getString(R.string.care_login_qq));
                // QQ and WeChat run with execute(true), while Weibo runs with execute(false) after
                // a short toast; all three finish this activity on success.
                QQLogin login = new QQLogin(this);
                login.setFinishActivity(true);
                login.execute(true);
                break;
            case R.id.login_ib_use_weibo:
                String sinaTip = String.format(getString(R.string.care_clicked_tip), getString(R.string.care_login_weibo));
                showToast(sinaTip, Toast.LENGTH_SHORT);
                // The Weibo login object is kept in a field so that onActivityResult can pass
                // every later activity result to it.
                weiboLogin = new WeiboLogin(this);
                weiboLogin.setFinishActivity(true);
                weiboLogin.execute(false);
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
        if (weiboLogin != null) {
            weiboLogin.handleResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK && requestCode == 1) {
            // The picker returns the "code" and "name" extras; the new code is persisted through
            // PersonalizationManager and shown in the country-code label.
            String code = data.getStringExtra("code");
            String name = data.getStringExtra("name");
            countryCode = new CountryCode(code, name);

            PersonalizationManager.getInstance().setCountryCode(countryCode);

            TextView countryCodeText = (TextView) findViewById(R.id.login_tv_countryCode);
            countryCodeText.setText(UserHelper.formatCountryCode(countryCode));
        }
    }

    @Override
    protected void showToast(int msgId, int duration) {
        ToastCompat.makeText(this, msgId, duration).show();
    }

    /**
     * Builds the validation form for the current input: the phone must be non-empty and must then
     * pass the Chinese or the foreign mobile rule, depending on the selected country code.
     */
    private boolean validateForm() {
        Form form = new Form(this);
        Validate phoneValidate = new Validate(phoneEdit);
        phoneValidate.addRule(new NotEmptyRule(R.string.validator_mobile_notempty));
        if (countryCode.isChineseCode()) {
            phoneValidate.addRule(new MobileRule());
        } else {
            phoneValidate.addRule(new ForeignMobileRule());
        }
        form.addValidate(phoneValidate);

        String password = passwordEdit.getText().toString().trim();
        // The password rule is skipped while the field still equals the stored placeholder,
        // because that random placeholder is not a real password and is replaced by the token when
        // the request is sent.
        if (StringUtils.isBlank(savedPassword) || !savedPassword.equals(password)) {
            Validate passwordValidate = new Validate(passwordEdit);
            passwordValidate.addRule(new PasswordRule());
            form.addValidate(passwordValidate);
        }

        return form.validate();
    }

    // Builds a placeholder of the stored password's length from random symbols
    private static String generatePassword(int pwdLen) {
        int maxNum = SPECIAL_CHARS.length - 1;
        int i;
        int count = 0;
        String pswString = "";
        while (count < pwdLen) {
            i = new Random().nextInt(maxNum);
            i = i % (maxNum - 0 + 1) + 0;
            pswString += SPECIAL_CHARS[i];
            count++;
        }
        return pswString;
    }

    /**
     * Loads the first stored account into the form, or hides the country code when there are none.
     */
    private void fillSavedAccount() {
        if (certList == null || certList.size() == 0) {
            setCountryCodeVisible(false);

        } else {
            UserCert savedCert = certList.get(0);
            savedToken = savedCert.getToken();
            savedPhone = savedCert.getUser();
            // savedPassword starts as the token and is replaced by a placeholder only when a
            // positive password length was stored; with length 0 the token itself goes into the
            // field.
            savedPassword = savedCert.getToken();
            int passwordLen = savedCert.getPasswordLength();
            if (passwordLen > 0) {
                savedPassword = generatePassword(passwordLen);
            }

            // The phone is shown with grouping spaces; doLogin strips these before sending.
            phoneEdit.setText(UserHelper.formatPhoneWithSpace(savedCert.getUser()));
            passwordEdit.setText(savedPassword);
        }
    }

    /**
     * Dropdown rows for the stored accounts; tapping a row selects that account, and tapping its
     * delete icon removes it from storage and from the list.
     */
    private class DropdownListItemAdapter extends ArrayAdapter<UserCert> {
        private LayoutInflater inflater = null;

        public DropdownListItemAdapter(Context context, List<UserCert> items) {
            super(context, 0, items);
            for (UserCert cert : items) {
                Logger.debug(TAG, "user = " + cert.getUser());
            }
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are reused through the ViewHolder, but both click listeners are attached again
            // on every call, so they always act on the item at the current position.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.user_dropdown_item, null);
                viewHolder.lineView = convertView.findViewById(R.id.line);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.user_tvName);
                viewHolder.nameLayout = convertView.findViewById(R.id.user_llName);
                viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.user_ivDelete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final UserCert item = getItem(position);
            viewHolder.nameText.setText(UserHelper.formatPhoneWithSpace(item.getUser()));

            viewHolder.nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a row applies the same token and placeholder rules as
                    // fillSavedAccount, then drops focus from the phone field and closes the
                    // popup.
                    savedToken = item.getToken();
                    savedPhone = item.getUser();
                    savedPassword = item.getToken();
                    int passwordLen = item.getPasswordLength();
                    if (passwordLen > 0) {
                        savedPassword = generatePassword(passwordLen);
                    }
                    phoneEdit.setText(UserHelper.formatPhoneWithSpace(item.getUser()));
                    phoneEdit.clearFocus();
                    passwordEdit.setText(savedPassword);
                    phonePopup.dismiss();
                }
            });

            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the stored credential, removes the item from the shared list and
                    // refreshes the adapter; the dropdown arrow is hidden once the list is empty.
                    userManager.deleteCertWithPhone(item.getUid(), item.getUser());
                    certList.remove(item);
                    dropdownAdapter.notifyDataSetChanged();
                    phonePopup.dismiss();
                    if (certList.size() == 0) {

                        phoneListIcon.setVisibility(View.GONE);
                    }
                    String target = StringUtils.removeBlank(item.getUser());
                    String phone = StringUtils.removeBlank(phoneEdit.getText().toString());

                    // The comparison is made with spaces removed; if the deleted account is the
                    // one in the form, both fields and all saved values are cleared to "", so
                    // doLogin falls back to encrypting whatever is typed next.
                    if (target.equals(phone)) {
                        phoneEdit.setText("");
                        passwordEdit.setText("");
                        savedPhone = savedToken = savedPassword = "";
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            View lineView;
            TextView nameText;
            View nameLayout;
            ImageView deleteIcon;
        }

    }

    /**
     * Builds the dropdown once: a divider-free ListView inside a LinearLayout, held by a focusable
     * popup that closes when the user touches outside it.
     */
    private void initPhonePopup() {
        dropdownAdapter = new DropdownListItemAdapter(this, certList);
        phoneListView = new ListView(this);
        phoneListView.setCacheColorHint(0);
        phoneListView.setSelector(android.R.color.transparent);
        phoneListView.setFooterDividersEnabled(false);
        phoneListView.setHeaderDividersEnabled(false);
        phoneListView.setAdapter(dropdownAdapter);
        phoneListView.setDividerHeight(0);
        LinearLayout list = new LinearLayout(this);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        list.addView(phoneListView);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The popup is the screen width minus two margins; for example, a 1080-pixel screen with a
        // 40-pixel margin gives 1000 pixels.
        int width = displayMetrics.widthPixels - 2 * getResources().getDimensionPixelSize(R.dimen.niu_popup_dimen);
        phonePopup = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        phonePopup.setFocusable(true);
        phonePopup.setOutsideTouchable(true);
        // A background drawable is set together with outside touch, which lets the popup be
        // dismissed by touching outside it.
        phonePopup.setBackgroundDrawable(new ColorDrawable(0xb3646464));
        phonePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                phoneEdit.setTextColor(getResources().getColor(R.color.user_login_input_phone_text_normal));
            }
        });

    }

    /**
     * Validates the form, chooses the pwd value, sends the login request and, on success, stores
     * the session and fetches the first device before opening the home screen.
     */
    private void doLogin() {
        Log.i("devLogin", "doLogin: ");
        String[] inputs = UIHelper.getTexts(this, R.id.login_tv_phone, R.id.login_tv_pwd);
        boolean validate = validateForm();
        if (validate) {
            String password = inputs[1];
            // This is the length of the text in the field; for an untouched placeholder it equals
            // the stored length. It is saved in the session so that the next visit can rebuild a
            // placeholder of the same size.
            final int passwordLength = password.length();
            // An unchanged placeholder means the stored account is reused, so its token is sent;
            // any other text is encrypted as a new password, and an empty savedPassword always
            // takes the encrypting path.
            if (!TextUtils.isEmpty(savedPassword) && savedPassword.equals(password)) {
                password = savedToken;
            } else {
                password = UserBizHelper.encryptPassword(password);
            }

            final HashMap<String, String> vars = new HashMap<String, String>();
            // Spaces from the phone formatting are removed from the user value; user, pwd and type
            // are set here, and the other URL placeholders are not, so vars must hold uuid, rom,
            // pmanufacturer and pmodel after the UserHelper call.
            vars.put("user", StringUtils.removeBlank(inputs[0]));
            vars.put("pwd", password);
            vars.put("type", "m");
            UserHelper.putParamToLoginUrlVars(vars, this);
            newRequestTemplate().getForObject("https://api.vendor.example/service/authNew?uuid={uuid}&rom={rom}&user={user}&pwd={pwd}&type={type}&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}",
                    UserSession.class, new DefaultHttpListener(this) {
                @Override
                protected void onResponseNormal(Object object) {
                    handleLoginSuccess((UserSession) object);
                }

                protected void handleLoginSuccess(UserSession result) {
                    // The password length is attached before the session is persisted through
                    // UserManager.
                    result.setPasswordLength(passwordLength);
                    new UserManager().doLoginSuccess(result);
                    VehicleNewUtil util = new VehicleNewUtil(LoginActivity.this);
                    // Only getDeviceDetail opens HomeActivity and finishes this screen;
                    // getDeviceList just logs and getLoginError does nothing, so in those cases
                    // the user stays on the login screen.
                    util.getFirstDeviceData(new VehicleContract.deviceList() {
                        @Override
                        public void getDeviceList(DeviceConfigUdid deviceList) {
                            LogToFile.writeLog("获取设备详情信息 - LoginActivity getDeviceList ");
                        }

                        @Override
                        public void getDeviceDetail(int udid, DeviceConfig deviceConfig) {
                            LogToFile.writeLog("获取设备详情信息 - LoginActivity getDeviceDetail ");
                            Intent homeActivity = new Intent(LoginActivity.this, HomeActivity.class);
                            LoginActivity.this.startActivity(homeActivity);
                            LoginActivity.this.finish();
                        }

                        @Override
                        public void getLoginError() {

                        }
                    });

                }

            }, vars);
        }
    }

    // Moves the form up and hides the logo while the soft keyboard is shown
    private void adjustForKeyboard(final View root, View contentView) {
        // Each global layout posts the check to the view's queue, and the check compares the full
        // root height with the bottom of the visible window frame.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        DisplayMetrics windowParams = getResources().getDisplayMetrics();
                        Rect displayRectangle = new Rect();
                        root.getWindowVisibleDisplayFrame(displayRectangle);
                        // The gap is the screen height hidden below the visible frame; for
                        // example, 2340 - 1440 = 900 when a 900-pixel keyboard is up, and anything
                        // over 300 is treated as the keyboard being shown.
                        int diff = root.getRootView().getHeight() - displayRectangle.bottom;
                        Log.i("tag", "最外层的高度" + root.getRootView().getHeight());
                        if (diff > 300) {
                            if (keyboardVisible) {
                                keyboardVisible = false;

                                if (logoView.getVisibility() != View.GONE) {
                                    logoView.setVisibility(View.GONE);
                                }
                                // On a 2340-pixel-high display this is 468, so the form slides in
                                // 100 ms from scrollTranslateDown/3 up to -468 while the logo is
                                // hidden.
                                scrollTranslateUp = windowParams.heightPixels / 5;
                                ObjectAnimator animator = ObjectAnimator.ofFloat(scrollView, "translationY", scrollTranslateDown / 3, -scrollTranslateUp / 1);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.setDuration(100);
                                animator.start();

                            }
                        } else {
                            if (!keyboardVisible) {
                                keyboardVisible = true;

                                if (logoView.getVisibility() != View.VISIBLE) {
                                    logoView.setVisibility(View.VISIBLE);
                                }
                                // On the same display this is 2340 / 12 = 195, and the form
                                // returns from -scrollTranslateUp to 195 / 3 = 65 with the logo
                                // shown again. Because the flag starts false, the first layout
                                // always takes this branch.
                                scrollTranslateDown = windowParams.heightPixels / 12;
                                Log.i(TAG, "run: else loginHeightDown = " + scrollTranslateDown);
                                ObjectAnimator animator = ObjectAnimator.ofFloat(scrollView, "translationY", -scrollTranslateUp / 1, scrollTranslateDown / 3);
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
                    }
                });
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
    }

}
