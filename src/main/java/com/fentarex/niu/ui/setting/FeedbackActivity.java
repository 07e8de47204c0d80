/*
 * Collects feedback from the user in one of two categories: "user", the default, and "service",
 * which is chosen through the "category" intent extra. In the service category the screen also
 * shows a vehicle row, filled first from the cache's selected device and later from the result of
 * ServiceEbListActivity. The feedback type is picked in a lazily built bottom popup with a wheel
 * picker, and selectedType is shared between the picker callbacks and the confirm button. On
 * submit, the form checks that the content is not empty, works out a 1-based index for the chosen
 * type, and sends a GET request whose URL and parameters depend on the category. A normal response
 * shows a toast and closes the screen.
 */
package com.fentarex.niu.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.validator.Form;
import com.fentarex.niu.common.validator.NotEmptyRule;
import com.fentarex.niu.common.validator.Validate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.ui.service.ServiceEbListActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends CommonActivity implements View.OnClickListener {
    private static final String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * Type currently chosen in the picker. It is set by the picker's select callback and reset
     * from the type field each time the picker is shown.
     */
    private String selectedType = null;

    public static final String CATEGORY_SERVICE = "service";
    public static final String CATEGORY_USER = "user";

    /**
     * Decides the feedback type list, the title, the vehicle row and the endpoint used on submit.
     */
    private String category = CATEGORY_USER;

    /**
     * Vehicle attached to service feedback. It stays null in the user category, or when no device
     * is selected and none is picked.
     */
    private DeviceConfig selectedDevice = null;

    public FeedbackActivity() {
        super(TAG, R.string.setting_feedback_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // For example, the extra "service" switches to the service category, while a missing or
        // blank extra keeps "user".
        String cat = getIntent().getStringExtra("category");
        if (!StringUtils.isBlank(cat)) {
            category = cat;
        }
        if (!category.equals(CATEGORY_SERVICE) && !category.equals(CATEGORY_USER)) {
            Logger.error(TAG, "无效的反馈分类");
            this.finish();
        }
        setContentView(R.layout.setting_feedback_activity);
        initViews();
    }

    private void initViews() {
        View tip = findViewById(R.id.feedback_tip);
        final View vehicleSelect = findViewById(R.id.feedback_vehicle_select);

        // In the user category, the tip and the vehicle row are hidden and no device is used.
        if (category.equals(CATEGORY_USER)) {
            super.setTitle(getString(R.string.setting_feedback_title));
            tip.setVisibility(View.GONE);
            vehicleSelect.setVisibility(View.GONE);
        } else {
            //设置车辆tip

            super.setTitle(getString(R.string.service_feedback_title));
            tip.setVisibility(View.VISIBLE);
            vehicleSelect.setVisibility(View.VISIBLE);

            //设置车辆
            vehicleSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FeedbackActivity.this,ServiceEbListActivity.class);
                    // Request code 1 is the one onActivityResult matches to read the chosen udid.
                    startActivityForResult(intent, 1);
                }
            });

            //设置将当前本车辆作为现选择
            selectedDevice = UserMemoryCache.getInstance().getSelectedDevice();
            // If devices exist but none is selected, the vehicle row stays blank until the user
            // picks one. In that case udid is later sent as an empty string.
            if(selectedDevice!=null) {
                showDevice(selectedDevice);
            }else if(UserMemoryCache.getInstance().getDevices().size()==0){
                //没有设备
                showToast(R.string.service_feedback_nodevice, Toast.LENGTH_LONG);
                this.finish();
            }
        }


        findViewById(R.id.feedback_type).setOnClickListener(this);
        findViewById(R.id.feedback_btnSubmit).setOnClickListener(this);

        EditText realnameView = (EditText) findViewById(R.id.feedback_etRealname);
        UserSession user = UserMemoryCache.getInstance().getUser();
        // Prefills the real-name field from the session, but only when the name is not blank.
        if (!StringUtils.isBlank(user.getRealname())) {
            realnameView.setText(user.getRealname());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result is handled, so a cancelled vehicle selection keeps the current
        // device.
        if (resultCode == Activity.RESULT_OK) {
            Logger.debug(TAG, "resultCode.return=" + requestCode);
            switch (requestCode) {
                case 1://选择车辆
                    String udid = data.getStringExtra("udid");
                    Logger.debug(TAG, "选择的车辆ID="+udid);
                    // A udid that is not in the cache leaves the previous selection and display
                    // unchanged.
                    if (UserMemoryCache.getInstance().getDevice(udid) != null) {
                        selectedDevice = UserMemoryCache.getInstance().getDevice(udid);
                        showDevice(selectedDevice);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the vehicle row's photo, formatted name and udid for the given device.
     */
    private void showDevice(DeviceConfig device) {
        ImageView photoView = (ImageView) findViewById(R.id.feedback_ivPhoto);
        TextView nameView = (TextView) findViewById(R.id.feedback_tvDeviceName);
        TextView udidView = (TextView) findViewById(R.id.feedback_tvDeviceUdid);

        DeviceHelper.displayCenteredPhoto(device, photoView);
        nameView.setText(DeviceHelper.formatName(device));
        udidView.setText(device.getUdid());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_type:
                showTypePicker();
                break;
            case R.id.feedback_btnSubmit:
                submitFeedback();
                break;
            default:
                Logger.warn(TAG, "Unknown Click Event: " + v.getId());
                break;
        }

    }


    /**
     * The popup is built on the first call and reused afterwards. Each showing reloads the type
     * list and preselects the text already in the type field, or otherwise the last selectedType.
     */
    private void showTypePicker() {
        if (typePopup == null) {
            typePopup = createTypePicker();
        }
        List<String> types = getFeedbackTypes();

        TextView typeNameView = (TextView) findViewById(R.id.feedback_type_tvName);
        if (!StringUtils.isBlank(typeNameView.getText().toString())) {
            selectedType = typeNameView.getText().toString();
        }

        typePicker.setData(types, selectedType);

        typePopup.showAtLocation((View) findViewById(R.id.feedback_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the activity window behind the popup. The popup's dismiss listener restores full
        // opacity.
        setWindowAlpha(0.6f);
    }

    /**
     * Picker wheel, popup and inflated view are created once by createTypePicker and kept for
     * reuse.
     */
    private SettingPickerView typePicker = null;
    private PopupWindow typePopup = null;
    private View typePickerView = null;

    private PopupWindow createTypePicker() {
        final TextView typeNameView = (TextView) findViewById(R.id.feedback_type_tvName);
        typePickerView = getLayoutInflater().inflate(R.layout.setting_picker_view, null);
        TextView title = (TextView) typePickerView.findViewById(R.id.setting_picker_view_tvTitle);
        title.setText(R.string.setting_feedback_type_select);
        typePicker = (SettingPickerView) typePickerView.findViewById(R.id.setting_picker_view_pv);

        List<String> typeList = getFeedbackTypes();

        // The picker starts on the middle item: with 5 types, 5 / 2 = 2 selects the third one.
        selectedType = typeList.get(typeList.size() / 2);
        typePicker.setData(typeList, selectedType);
        typePicker.setOnSelectListener(new SettingPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedType = text;
            }
        });

        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it, which also runs the alpha-restoring dismiss listener.
        final PopupWindow popup = new PopupWindow(typePickerView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        typePickerView.setFocusable(true);
        typePickerView.setFocusableInTouchMode(true);
        TextView typeSure = (TextView) typePickerView.findViewById(R.id.setting_picker_view_tvSure);
        typeSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Confirming copies the picked type into the field only when one is set. Scrolling
                // without confirming changes selectedType but leaves the field unchanged.
                if (!StringUtils.isBlank(selectedType)) {
                    typeNameView.setText(selectedType);
                }
                popup.dismiss();
            }
        });

        return popup;
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * Only the content field is validated, and the rule is that it must not be empty.
     */
    private boolean validateForm() {
        Form form = new Form(this);
        Validate validate = new Validate((TextView) this.findViewById(R.id.feedback_etContent));
        validate.addRule(new NotEmptyRule(getString(R.string.validator_feedback_notempty)));
        form.addValidate(validate);
        return form.validate();
    }

    private void submitFeedback() {
        if (!validateForm()) {
            return;
        }

        TextView typeNameView = (TextView) findViewById(R.id.feedback_type_tvName);
        String type = typeNameView.getText().toString();
        // The index is 1-based and stays 0 when the field text matches no entry, for example when
        // no type was ever confirmed. With types [A, B, C] and the field showing B, the index is
        // 2.
        int typeIndex = 0;
        List<String> types = getFeedbackTypes();

        for (int i = 0; i < types.size(); i++) {
            String t = types.get(i);
            if (t.equals(type)) {
                typeIndex = i + 1;
                break;
            }
        }

        UserMemoryCache cache = UserMemoryCache.getInstance();
        EditText contentView = (EditText) findViewById(R.id.feedback_etContent);
        EditText contactView = (EditText) findViewById(R.id.setting_feedback_etContact);
        EditText realnameView = (EditText) findViewById(R.id.feedback_etRealname);

        Map<String, String> variables = new HashMap<String, String>();

        variables.put("uid", cache.getUid());
        variables.put("token", cache.getToken());
        variables.put("type", type);
        variables.put("index", String.valueOf(typeIndex));
        variables.put("realname", realnameView.getText().toString());
        variables.put("content", contentView.getText().toString());
        variables.put("contact", contactView.getText().toString());

        //分类
        String url;
        // Service feedback goes to a different endpoint and adds a udid parameter. It is an empty
        // string when no vehicle is chosen, so the placeholder can still be expanded.
        if(CATEGORY_SERVICE.equals(category)){
            url = "https://api.appvendor.example/ebike/feedback?uid={uid}&token={token}&type={type}&index={index}&content={content}&contact={contact}&realname={realname}&udid={udid}&model=1";
            //udid
            if(this.selectedDevice!=null){
                variables.put("udid",this.selectedDevice.getUdid());
            }else{
                variables.put("udid","");
            }
        }else{
            url = "https://api.appvendor.example/service/feedback?uid={uid}&token={token}&type={type}&index={index}&content={content}&contact={contact}&realname={realname}&model=1";
        }

        // 生成请求
        newRequestTemplate().getForObject(url, BaseResponse.class, new DefaultHttpListener(this) {
            @Override
            protected void onResponseNormal(Object result) {
                BaseResponse response = (BaseResponse) result;
                handleResponse(response);
            }

            protected void handleResponse(BaseResponse response) {
                FeedbackActivity.this.showToast(R.string.setting_feedback_success, Toast.LENGTH_SHORT);
                FeedbackActivity.this.finish();
            }
        }, variables);
    }

    /**
     * Reads the string array for the current category into a new list on every call, so the picker
     * and submitFeedback both see the same order, and that order decides the index sent to the
     * server.
     */
    private List<String> getFeedbackTypes() {
        List<String> types = new ArrayList<String>();
        String[] typeArray = null;
        if (CATEGORY_USER.equals(category)) {
            typeArray = getResources().getStringArray(R.array.feedback_type);
        } else {
            typeArray = getResources().getStringArray(R.array.service_feedback_type);
        }
        types.addAll(Arrays.asList(typeArray));
        return types;
    }

}
