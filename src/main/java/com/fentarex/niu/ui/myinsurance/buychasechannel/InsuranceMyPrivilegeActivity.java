/*
 * Shows the signed-in user's photo and name, then asks the server for the user's privilege status
 * and switches the page between the active, expired and no-membership layouts. onCreate inflates
 * the layout, initViews binds the widgets, and showUserInfo fills the header before calling
 * loadPrivilege, so every view field is set before the response callback uses it. The cached
 * session is read once, when the activity is constructed, while the request reads uid and token
 * from the cache when it is sent.
 */
package com.fentarex.niu.ui.myinsurance.buychasechannel;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.InsuranceMyPrivilegeResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.user.UserHelper;
import com.fentarex.niu.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class InsuranceMyPrivilegeActivity extends CommonActivity {
    private ImageView privilegeImage;
    private TextView nameText;
    private TextView expiredText;
    private ImageView vipImage;
    private TextView   timeText;
    private TextView   safeRegionText;
    private  TextView   vipBottomText;
    private TextView   firstText;
    private TextView   secondText;
    private TextView   userPrivilegeText;
    /**
     * Read when the activity is constructed and never refreshed; if it is null the header stays as
     * laid out, but the privilege request still goes out.
     */
    private UserSession user = UserMemoryCache.getInstance().getUser();
    /**
     * Compared against the server's vip_status; any value other than 1 or 2 lands in the
     * no-membership branch, so vipStatusNone is never itself compared.
     */
    private int vipStatusActive = 1;
    private int vipStatusExpired = 2;
    private int vipStatusNone  = 3;

    public InsuranceMyPrivilegeActivity() {
        super("InsuranceMyPrivilege", R.string.insurance_buy_text14, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_my_privilege);
        initViews();
        showUserInfo();
    }


    /**
     * Must run after setContentView, because these ids belong to the insurance_my_privilege
     * layout.
     */
    private void initViews() {

        privilegeImage=(ImageView)findViewById(R.id.iv_privilege);
        nameText=(TextView)findViewById(R.id.tv_name);
        vipImage=(ImageView)findViewById(R.id.iv_privilege_vip);
        timeText=(TextView)findViewById(R.id.tv_user_or_time);
        safeRegionText=(TextView)findViewById(R.id.tv_safe_region_text);
        vipBottomText=(TextView)findViewById(R.id.tv_vip_bottom_text);
        expiredText=(TextView)findViewById(R.id.tv_expired);
        firstText=(TextView)findViewById(R.id.tv_text1);
        secondText=(TextView)findViewById(R.id.tv_text2);
        userPrivilegeText=(TextView)findViewById(R.id.tv_user_privilege);

    }

    private void showUserInfo() {
        if (user != null) {

            UserHelper.displayCenteredPhoto(user.getPhoto(), privilegeImage);
            // A blank name falls back to the phone number, so the header text is never left empty
            // when a session exists.
            if (!StringUtils.isBlank(user.getName())) {
                nameText.setText(user.getName());
            } else {
                nameText.setText(user.getPhone());
            }
        }
        // Sits outside the null check, so the privilege request is sent whether or not a cached
        // user exists.
        loadPrivilege();
    }


    private void loadPrivilege() {
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("uid", userCache.getUid());
        mapParams.put("token", userCache.getToken());

        RequestTemplate template = new RequestTemplate();
        // The {uid} and {token} placeholders are filled from mapParams by key, and the response is
        // parsed as InsuranceMyPrivilegeResponse.
        template.getForObject("https://api.service.example/user/privileage?uid={uid}&token={token}",
                InsuranceMyPrivilegeResponse.class, new DefaultHttpListener(this) {
            @Override
            protected void onResponseNormal(Object response) {
                handlePrivilege((InsuranceMyPrivilegeResponse) response);
            }

            protected void handlePrivilege(InsuranceMyPrivilegeResponse result) {
                // Any code other than HttpCodes.OK leaves every view as the layout defines it.
                if (result.getCode().intValue() == HttpCodes.OK) {
                    if (result.getVip_status() ==vipStatusActive) {
                        // vip_expire is in seconds and Date takes milliseconds, so 86400 becomes
                        // 86,400,000 ms before it is formatted as yyyy-MM-dd in the device time
                        // zone.
                        if (result.getVip_expire() != null) {
                            Date date = null;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Long time = new Long(result.getVip_expire());
                            date = new Date(time * 1000);
                            String expire_time = sdf.format(date);
                            timeText.setText(getResources().getString(R.string.insurance_buy_text26) + expire_time);
                        }

                        // An active membership hides the renewal prompt and the expired label and
                        // shows the active badge with its privilege texts.
                        vipBottomText.setVisibility(View.GONE);
                        expiredText.setVisibility(View.GONE);
                        vipImage.setVisibility(View.VISIBLE);
                        vipImage.setImageResource(R.drawable.privilege_type05_image);
                        safeRegionText.setText(getResources().getString(R.string.insurance_buy_text20));
                        firstText.setText(getResources().getString(R.string.insurance_buy_text29));
                        secondText.setText(getResources().getString(R.string.insurance_buy_text30));
                        userPrivilegeText.setText(getResources().getString(R.string.insurance_buy_text31));
                    }else if(result.getVip_status() ==vipStatusExpired){
                        // Formats the expiry line the same way as the active branch, but
                        // safeRegionText, firstText and secondText are not set here, so they keep
                        // their layout text.
                        if (result.getVip_expire() != null) {
                            Date date = null;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Long time = new Long(result.getVip_expire());
                            date = new Date(time * 1000);
                            String expire_time = sdf.format(date);
                            timeText.setText(getResources().getString(R.string.insurance_buy_text26) + expire_time);
                        }

                        vipBottomText.setVisibility(View.VISIBLE);
                        expiredText.setVisibility(View.VISIBLE);
                        expiredText.setText(getResources().getString(R.string.insurance_buy_text16));
                        vipImage.setVisibility(View.VISIBLE);
                        vipImage.setImageResource(R.drawable.privilege_type06_image);
                        userPrivilegeText.setText(getResources().getString(R.string.insurance_buy_text17));
                    }else{
                        // Status 3 or any unexpected value: no badge and no expired label, a fixed
                        // message instead of a date, and the bottom prompt shown.
                        vipImage.setVisibility(View.GONE);
                        expiredText.setVisibility(View.GONE);

                        timeText.setText(getResources().getString(R.string.insurance_buy_text15));
                        vipBottomText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, mapParams);


    }
}
