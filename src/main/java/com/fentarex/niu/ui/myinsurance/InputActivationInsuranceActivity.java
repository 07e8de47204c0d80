/*
 * Lets the user type an insurance activation code, checks it with the server and, when the server
 * accepts it, stores the activation details in the shared InsuranceDateInfo singleton before
 * opening PackageDetailsActivity. On creation it also fetches a list of VIP packages and adds one
 * tappable image per package; a tap opens BuyPackageDetailsActivity with that package's fields. A
 * TextWatcher puts a full-width hyphen after the first and second groups of four characters. It
 * enables the next button only once the text is at least fourteen characters long. onResume resets
 * the InsuranceDateInfo singleton every time the screen is shown, so data from an earlier
 * activation is discarded.
 */
package com.fentarex.niu.ui.myinsurance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.ActivationInsuranceResponse2;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.entity.VipPackageResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.myinsurance.buychasechannel.BuyPackageDetailsActivity;
import com.fentarex.niu.ui.myinsurance.buychasechannel.InsuranceMyPrivilegeActivity;
import com.fentarex.niu.util.DensityUtil;
import com.fentarex.niu.util.Logger;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入保险卡
 *
 */
public class InputActivationInsuranceActivity extends CommonActivity {

    private static final String TAG = InputActivationInsuranceActivity.class.getSimpleName();

    /**
     * Compared against the result field of the activation-check response in
     * handleActivationResponse; only 14 leads on to the package details screen.
     */
    public static final int INSURANCE_CODE_RESULT_11 = 11;//无效激活码
    public static final int INSURANCE_CODE_RESULT_12 = 12;//过期
    public static final int INSURANCE_CODE_RESULT_13 = 13;//已被使用
    public static final int INSURANCE_CODE_RESULT_14 = 14;//成功

    private ImageView backButton;
    private ImageView privilegeButton;
    private TextView nextButton;
    private EditText codeInput;
    private TextView resultText;
    private ImageView deleteButton;
    private View scanQrcodeWrapper;
    private ImageView goldPackageImage;
    private ImageView diamondPackageImage;
    private LinearLayout onlineInsuranceLayout;

    public InputActivationInsuranceActivity() {
        super(TAG, R.string.insurance_package_details_title, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById returns views from it, and
        // setListeners relies on the fields that initViews fills.
        setContentView(R.layout.insurance_input_activation_activity);

        setSlideFinishEnable(false);

        initViews();
        setListeners();
        // Starts the package request once per creation; each call appends new image views, so
        // calling it again would duplicate the package list.
        loadVipPackages();
    }

    private void initViews() {
        AppContext.getInstance().addActivity(this);
        nextButton = (TextView) findViewById(R.id.tv_next);
        codeInput = (EditText) findViewById(R.id.edt_input);
        resultText = (TextView) findViewById(R.id.tv_result);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        scanQrcodeWrapper = findViewById(R.id.scan_qrcodeWrapper);
        goldPackageImage = (ImageView) findViewById(R.id.iv_gold_package);
        // Both package images start hidden; the package list shown to the user is built at runtime
        // inside onlineInsuranceLayout.
        goldPackageImage.setVisibility(View.GONE);
        diamondPackageImage = (ImageView) findViewById(R.id.iv_diamond_package);
        diamondPackageImage.setVisibility(View.GONE);
        backButton = (ImageView) findViewById(R.id.device_setting_ivBack);
        privilegeButton = (ImageView) findViewById(R.id.iv_open_privilege);
        onlineInsuranceLayout = (LinearLayout) findViewById(R.id.online_insurance);
    }

    private void setListeners() {
        scanQrcodeWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher below, which hides this button again and
                // greys out the next button.
                codeInput.setText("");
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the last server verdict, so an invalid or expired message never
                // stays under a code that has since changed.
                resultText.setText("");
                if (codeInput.getText().toString().length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.INVISIBLE);
                }
                // Fourteen characters is twelve digits plus the two inserted hyphens, for example
                // "1234－5678－9012".
                if (codeInput.getText().toString().length() >= 14) {
                    nextButton.setBackgroundColor(getResources().getColor(R.color.color_363840));
                    nextButton.setClickable(true);
                } else {
                    nextButton.setBackgroundColor(getResources().getColor(R.color.color_b6b7bd));
                    nextButton.setClickable(false);
                }
                // An empty field needs no formatting, and returning here also stops the loop below
                // from reading a character that does not exist.
                if (s == null || s.length() == 0) {
                    return;
                }
                // 每四位字符后插入全角分隔符，并修正光标位置
                StringBuilder sb = new StringBuilder();
                // Rebuilds the text: separators the user placed elsewhere are dropped, and when
                // the builder reaches length 5 or 10 without a separator at the end, one is
                // inserted before the last character. Typing "12345" gives "1234－5"; the separator
                // is inserted at index 4, the fifth character's position.
                for (int i = 0; i < s.length(); i++) {
                    if (i != 4 && i != 9 && s.charAt(i) == '\uff0d') {
                        continue;
                    }
                    sb.append(s.charAt(i));
                    if ((sb.length() == 5 || sb.length() == 10) && sb.charAt(sb.length() - 1) != '\uff0d') {
                        sb.insert(sb.length() - 1, '\uff0d');
                    }
                }
                // setText re-enters this watcher, but on the second pass the text is already
                // formatted, so the strings match and the recursion stops here.
                if (!sb.toString().equals(s.toString())) {
                    // The cursor normally goes just past the edited character. If a separator now
                    // sits at the edit position, it moves one step further on insertion and one
                    // step back on deletion. Example: deleting the hyphen in "1234－5" gives start
                    // 4 and before 1; the rebuilt text "1234－5" puts the separator back, and the
                    // cursor lands at 4, in front of it.
                    int index = start + 1;
                    if (sb.charAt(start) == '\uff0d') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                    codeInput.setText(sb.toString());
                    codeInput.setSelection(index);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mContent = codeInput.getText().toString();
                // Strips every non-digit, including the full-width hyphens added by the watcher,
                // so the server receives only the digits.
                Pattern p = Pattern.compile("[^0-9]");
                // The matcher is final so the response callback can reuse it; replaceAll resets it
                // first, so the second call yields the same digits.
                final Matcher m = p.matcher(mContent);

                UserMemoryCache mCache = UserMemoryCache.getInstance();
                RequestTemplate template = new RequestTemplate();
                HashMap<String, String> mStringMap = new HashMap<String, String>();
                // Map keys match the code, uid and token placeholders in the request URL.
                mStringMap.put("code", m.replaceAll("").trim());
                mStringMap.put("uid", mCache.getUid());
                mStringMap.put("token", mCache.getToken());

                template.getForObject("https://api.app.example/insurance/checkactivecode?code={code}&uid={uid}&token={token}",
                        ActivationInsuranceResponse2.class, new DefaultHttpListener(InputActivationInsuranceActivity.this) {
                            @Override
                            protected void onResponseNormal(Object returnObj) {
                                ActivationInsuranceResponse2 mRespons = (ActivationInsuranceResponse2) returnObj;
                                handleActivationResponse(mRespons);
                            }

                            protected void handleActivationResponse(ActivationInsuranceResponse2 mRespons) {
                                Log.i(TAG, "onResponseNormal: ");
                                if (mRespons.getCode() == HttpCodes.OK&&mRespons!=null) {
                                        boolean insuranceFlag = false;
                                        // A result outside 11 to 14 sets no message and leaves the
                                        // flag false, so the next button is still disabled.
                                        switch (mRespons.getResult()) {
                                            case InputActivationInsuranceActivity.INSURANCE_CODE_RESULT_11:
                                                resultText.setText(R.string.invalid_code);
                                                insuranceFlag = false;
                                                break;
                                            case InputActivationInsuranceActivity.INSURANCE_CODE_RESULT_12:
                                                resultText.setText(R.string.overdue_code);
                                                insuranceFlag = false;
                                                break;
                                            case InputActivationInsuranceActivity.INSURANCE_CODE_RESULT_13:
                                                resultText.setText(R.string.use_code);
                                                insuranceFlag = false;
                                                break;
                                            case InputActivationInsuranceActivity.INSURANCE_CODE_RESULT_14:
                                                resultText.setText(R.string.success_code);
                                                insuranceFlag = true;
                                                break;
                                        }

                                        if (!insuranceFlag) {
                                            // After any rejected code the button stays grey and
                                            // unclickable until the text changes and the watcher
                                            // re-enables it.
                                            nextButton.setBackgroundColor(getResources().getColor(R.color.color_b6b7bd));
                                            nextButton.setClickable(false);
                                        } else {
                                            // The activation state lives in a process-wide
                                            // singleton, which onResume clears, so it must be
                                            // filled immediately before the next screen is
                                            // started.
                                            InsuranceDateInfo mInsuranceDateInfo = InsuranceDateInfo.getInstance();
                                            mInsuranceDateInfo.setInsuranceSpecies(mRespons.getInfo().getType());
                                            mInsuranceDateInfo.setInsuranceList(mRespons.getInfo().getDetail());
                                            mInsuranceDateInfo.setActivationCode(m.replaceAll("").trim());
                                            // The insurance duration is taken from the first
                                            // detail entry only.
                                            mInsuranceDateInfo.setInsurance_time(mRespons.getInfo().getDetail().get(0).getTime_length());

                                            Intent mIntent = new Intent();
                                            mIntent.setClass(InputActivationInsuranceActivity.this, PackageDetailsActivity.class);
                                            startActivity(mIntent);
                                        }
                                    }
                                }

                        }, mStringMap);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        privilegeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(InputActivationInsuranceActivity.this, InsuranceMyPrivilegeActivity.class);
                startActivity(mIntent);
            }
        });
    }

    private void loadVipPackages() {
        UserMemoryCache mCache = UserMemoryCache.getInstance();
        RequestTemplate template = new RequestTemplate();

        HashMap<String, String> mStringMap = new HashMap<String, String>();
        mStringMap.put("uid", mCache.getUid());
        mStringMap.put("token", mCache.getToken());

        template.getForObject("https://api.app.example/insurance/vipPack?uid={uid}&token={token}",
                VipPackageResponse.class, new DefaultHttpListener(InputActivationInsuranceActivity.this) {

                    @Override
                    protected void onResponseNormal(Object returnObj) {
                        VipPackageResponse mBaoDanResponse = (VipPackageResponse) returnObj;
                        handleVipPackageResponse(mBaoDanResponse);
                    }

                    protected void handleVipPackageResponse(final VipPackageResponse mBaoDanResponse) {
                        // The list is walked by index so each image view can carry its position in
                        // the response list as its tag.
                        if (mBaoDanResponse.getCode() == HttpCodes.OK && mBaoDanResponse != null && mBaoDanResponse.getList().size() > 0) {
                            for (int i = 0; i < mBaoDanResponse.getList().size(); i++) {
                                // Packages without an image get no view, but the tags keep the
                                // original list positions, so a tap still maps to the correct list
                                // entry.
                                if (mBaoDanResponse.getList().get(i).getImg() != null) {
                                    ImageView mImageView = new ImageView(InputActivationInsuranceActivity.this);
                                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                                    // The height is converted from 175 dp to pixels, while the top
                                    // margin of 10 is in raw pixels, since setMargins takes pixel
                                    // values.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(InputActivationInsuranceActivity.this, 175));
                                    layoutParams.setMargins(0, 10, 0, 0);
                                    mImageView.setLayoutParams(layoutParams);
                                    mImageView.setTag(i);
                                    // The gold package drawable is shown until the remote image
                                    // loads.
                                    MyUIL.displayImageWithPlaceHolder(mBaoDanResponse.getList().get(i).getImg(), mImageView, R.drawable.vip_pack_gold_image, null);
                                    mImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The tag set above supplies the index, which then
                                            // selects the entry whose fields are copied into the
                                            // intent extras below.
                                            selectedPackageIndex = (int) v.getTag();
                                            Logger.debug(TAG, "选择购买保险的列表id:" + selectedPackageIndex);
                                            Intent mIntent = new Intent();
                                            mIntent.putExtra("img", mBaoDanResponse.getList().get(selectedPackageIndex).getImg2());
                                            mIntent.putExtra("pack", mBaoDanResponse.getList().get(selectedPackageIndex).getPack());
                                            mIntent.putExtra("type", mBaoDanResponse.getList().get(selectedPackageIndex).getType());
                                            mIntent.putExtra("old_money", mBaoDanResponse.getList().get(selectedPackageIndex).getOld_money());
                                            mIntent.putExtra("money", mBaoDanResponse.getList().get(selectedPackageIndex).getMoney());
                                            mIntent.setClass(InputActivationInsuranceActivity.this, BuyPackageDetailsActivity.class);
                                            startActivity(mIntent);
                                        }
                                    });

                                    // Views are appended after those already in the layout, in the
                                    // order of the response list.
                                    onlineInsuranceLayout.addView(mImageView);

                                }
                            }
                        }
                    }

                }, mStringMap);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears the previous result message when the user returns, for example from
        // PackageDetailsActivity.
        resultText.setText("");
        // Discards any activation data stored by a previous successful check, then marks the fresh
        // instance with drop-out type 3.
        InsuranceDateInfo.cleanInstance();
        InsuranceDateInfo.getInstance().setDropOutType(3);
    }

    /**
     * Written by the package image click handler; it holds the index of the last tapped package
     * and starts at 0.
     */
    int selectedPackageIndex = 0;
}
