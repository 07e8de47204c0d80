/*
 * Collects vehicle details for an insurance application and passes them on. On creation it reads
 * the selected device from the shared InsuranceDateInfo, shows its name, puts its udid in the
 * locked plate field and requests its device type. A text watcher on the car number, brand and
 * type fields enables the next button only when all three are filled. Pressing next copies the
 * five fields into InsuranceDateInfo and asks the host activity, through NextCallBack, to move to
 * step 1.
 */
package com.fentarex.niu.ui.myinsurance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.InsuranceCarBrandResponse;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.BaseFragment;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.ui.myinsurance.InsuranceHelpActivity;

import java.util.HashMap;

/**
 * 填写车辆信息
 */
public class InsuranceCarMessageFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout carListLayout,textLayout;

    private EditText carNumberEdit,carBrandEdit,licensePlateEdit,vehicleTypeEdit,motorNumberEdit;

    private View dividerLine;

    private ImageView helpImage;

    private TextView currentCarText,nextButton;

    /**
     * The shared InsuranceDateInfo instance; it supplies the preselected device and receives the
     * entered vehicle fields when next is pressed.
     */
    private InsuranceDateInfo insuranceDateInfo;

    /**
     * The host activity, cast in initViews; performNext is called on it once the form is
     * submitted.
     */
    private NextCallBack nextCallBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.insurance_car_message_fragment,null);
        initViews(view);
        initData(view);
        return view;
    }

    private void initViews(View view){

        insuranceDateInfo = InsuranceDateInfo.getInstance();

        carListLayout = (LinearLayout) view.findViewById(R.id.ll_all_car_list);
        textLayout = (LinearLayout)view.findViewById(R.id.ll_text1);

        carNumberEdit = (EditText)view.findViewById(R.id.edt_car_number);

        dividerLine = view.findViewById(R.id.v_line6);

        carBrandEdit = (EditText)view.findViewById(R.id.edt_car_brand);
        licensePlateEdit = (EditText)view.findViewById(R.id.edt_license_plate_number);
        vehicleTypeEdit = (EditText)view.findViewById(R.id.edt_vehicle_type);
        motorNumberEdit = (EditText)view.findViewById(R.id.edt_motor_number);

        helpImage = (ImageView)view.findViewById(R.id.iv_insurance_help);


        textLayout.setOnClickListener(this);

        currentCarText = (TextView)view.findViewById(R.id.tv_current_car);

        nextButton = (TextView)view.findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        // The host activity must implement NextCallBack, or this cast throws ClassCastException.
        nextCallBack = (NextCallBack)getActivity();

        carListLayout.removeAllViews();

    }

    private void initData(View view){
        helpImage.setOnClickListener(this);

        // The fields are empty when the view is first created, so the next button starts out
        // unclickable until the watcher sees all three required fields filled.
        if (TextUtils.isEmpty(carNumberEdit.getText().toString())){
            nextButton.setClickable(false);
        }
        //默认选中车信息
        DeviceConfig defaultCarInfo = insuranceDateInfo.getCheckedDevice();

        currentCarText.setText(DeviceHelper.formatName(defaultCarInfo));

        if (defaultCarInfo != null){
            // The plate field is filled with the device udid and disabled, so for a preselected
            // device the value saved on next is always that udid.
            licensePlateEdit.setText(defaultCarInfo.getUdid());

            licensePlateEdit.setEnabled(false);

            //加载车辆类型
            loadDeviceType(defaultCarInfo);
        }

        // Only these three fields drive the button state; the plate and motor number fields are
        // not required.
        carBrandEdit.addTextChangedListener(textWatcher);
        carNumberEdit.addTextChangedListener(textWatcher);
        vehicleTypeEdit.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: brand "A", number "123", type empty gives the grey colour and an
            // unclickable button; once type gets any character the button turns dark and
            // clickable.
            if(carNumberEdit.getText().toString().length() > 0 && carBrandEdit.getText().toString().length() > 0 && vehicleTypeEdit.getText().toString().length() > 0){
                nextButton.setBackgroundColor(getResources().getColor(R.color.color_363840));
                nextButton.setClickable(true);
            }else{
                nextButton.setBackgroundColor(getResources().getColor(R.color.color_b6b7bd));
                nextButton.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_insurance_help:
                Intent helpIntent = new Intent();
                helpIntent.setClass(getActivity(), InsuranceHelpActivity.class);
                startActivity(helpIntent);
                break;

            case R.id.tv_next:

                //填写完车辆信息，点击下一步

                insuranceDateInfo.setCarBrand(carBrandEdit.getText().toString());
                // All five field values are written to the shared InsuranceDateInfo before the
                // host advances, so the next step can read them from there.
                insuranceDateInfo.setCarNumber(carNumberEdit.getText().toString());
                insuranceDateInfo.setLicensePlateNumber(licensePlateEdit.getText().toString());
                insuranceDateInfo.setVehicleType(vehicleTypeEdit.getText().toString());
                insuranceDateInfo.setMotorNumber(motorNumberEdit.getText().toString());

                // Asks the host to show the step at position 1.
                nextCallBack.performNext(1);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取车辆类型
     */
    private void loadDeviceType(DeviceConfig deviceConfig){
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();

        HashMap<String,String> parameterMap = new HashMap<>();
        // The device udid is sent along with the user's uid and token to fill the three URL
        // placeholders.
        parameterMap.put("udid",deviceConfig.getUdid());
        parameterMap.put("uid",userMemoryCache.getUid());
        parameterMap.put("token",userMemoryCache.getToken());

        String url = "https://api.insurance-app.example/device/getdevicetype?udid={udid}&uid={uid}&token={token}";

        new RequestTemplate().getForObject(url, InsuranceCarBrandResponse.class, new DefaultHttpListener(getActivity()) {
            @Override
            protected void onResponseNormal(Object o) {
                handleResponse((InsuranceCarBrandResponse)o);
            }
            protected void handleResponse(InsuranceCarBrandResponse response) {
                Log.i("InsuranceCarMessageFrag","onResponseNormal: "+response.toString());
                if (response.getCode() == HttpCodes.OK){
                    if (response != null){
                    }

                }
            }
        },parameterMap);
    }

    /**
     * Implemented by the host activity so this fragment can ask it to move to another step of the
     * flow by position.
     */
    public interface NextCallBack{
        void performNext(int fragmentPosition);
    }

}
