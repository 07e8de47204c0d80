/*
 * Shows a read-only summary of the insurance application held in the shared InsuranceDateInfo
 * object, and submits it. onCreate runs initViews first and then bindData, which copies each
 * cached field into its TextView, maps the species code to a name and adds 个月 to the duration. The
 * next button sends the same fields, plus the cached uid and token, as one GET request. On success
 * it updates the in-memory UserSession and may open InsuranceResultActivity. The look-up link asks
 * for confirmation, opens a screen chosen by getDropOutType and then calls AppContext.exit; this
 * screen only reads InsuranceDateInfo and never writes to it.
 */
package com.fentarex.niu.ui.myinsurance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.InsuranceCarBrandResponse;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.device.DeviceHelper;

import java.util.HashMap;

/**
 * 
 * Description：信息确认（投保）
 * 
 */
public class MessageConfirmActivity extends CommonActivity implements
        View.OnClickListener {
    private final static String TAG = MessageConfirmActivity.class
            .getSimpleName();
    private TextView nextButton; // 下一步
    private TextView currentCarText; // 当前选择的车辆
    private TextView carBrandText; // 车辆品牌
    private TextView carNumberText; // 车架号（车辆编号）
    private TextView licensePlateText; // 车牌号
    private TextView nameText; // 姓名
    private TextView idCardText; // 身份证号
    private TextView phoneText; // 电话
    private TextView insuranceCodeText; // 激活码
    private TextView insuranceSpeciesText; // 保险种类
    private TextView timeText; // 投保时长
    /**
     * The shared form data, read by bindData and by both click handlers.
     */
    private InsuranceDateInfo insuranceDateInfo; // 数据缓存
    /**
     * Captured in initViews; its udid goes into the submit request and, for drop-out type 2, into
     * the Intent extra for ElectricCarsInsuranceActivity.
     */
    private DeviceConfig checkedDevice; // 选中的设备的 DeviceConfig
    private TextView lookUpInsuranceText; // 查看保险
    private TextView carTypeText; // 车型
    private TextView danjiNoText; // 电机号
    private TextView addressText; // 地址

    public MessageConfirmActivity() {
        super(TAG, R.string.message_confirm, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_confirm_activity);
        setSlideFinishEnable(false);

        // initViews must run first: it sets insuranceDateInfo and checkedDevice, and bindData uses
        // both.
        initViews();
        bindData();
    }

    private void initViews() {
        // Only references are kept here, so each later getter returns whatever the object holds at
        // that moment.
        insuranceDateInfo = InsuranceDateInfo.getInstance();
        checkedDevice = insuranceDateInfo.getCheckedDevice();
        nextButton = (TextView) findViewById(R.id.tv_insurance_next);
        currentCarText = (TextView) findViewById(R.id.tv_current_car);
        carBrandText = (TextView) findViewById(R.id.tv_car_brand);
        carNumberText = (TextView) findViewById(R.id.tv_car_number);
        licensePlateText = (TextView) findViewById(R.id.tv_license_plate_number);
        nameText = (TextView) findViewById(R.id.tv_name);
        idCardText = (TextView) findViewById(R.id.tv_id_card);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        insuranceCodeText = (TextView) findViewById(R.id.tv_insurance_code);
        insuranceSpeciesText = (TextView) findViewById(R.id.tv_insurance_species);
        timeText = (TextView) findViewById(R.id.tv_time);
        lookUpInsuranceText = (TextView) findViewById(R.id.tv_look_up_insurance);
        carTypeText = (TextView) findViewById(R.id.tv_car_type);
        danjiNoText = (TextView) findViewById(R.id.tv_danji_no);
        addressText = (TextView) findViewById(R.id.tv_address);
        // Only the look-up link gets its listener here; the next button is wired at the end of
        // bindData, after every field has been filled.
        lookUpInsuranceText.setOnClickListener(this);
    }

    private void bindData() {
        // 存储该Activity，在退出时一同退出
        AppContext.getInstance().addActivity(this);
        // 显示用户选择的哪一辆车
        currentCarText.setText(DeviceHelper.formatName(checkedDevice));
        // Each field is shown exactly as cached, with no formatting or checks; onClick reads the
        // same getters to build the request, so what the user confirms is what gets sent.
        carBrandText.setText(insuranceDateInfo.getCarBrand());
        carNumberText.setText(insuranceDateInfo.getCarNumber());
        licensePlateText.setText(insuranceDateInfo.getLicensePlateNumber());
        nameText.setText(insuranceDateInfo.getName());
        idCardText.setText(insuranceDateInfo.getIdCard());
        phoneText.setText(insuranceDateInfo.getPhone());
        carTypeText.setText(insuranceDateInfo.getVehicleType());
        danjiNoText.setText(insuranceDateInfo.getMotorNumber());
        addressText.setText(insuranceDateInfo.getAddress());
        insuranceCodeText.setText(insuranceDateInfo.getActivationCode());
        // Codes 1 to 14 pick array entries 0 to 13, so code n shows insuranceName[n-1]; for
        // example, species "3" shows insuranceName[2].
        String[] insuranceName = getResources().getStringArray(
                R.array.insurance_name);
        // A String switch dereferences its value, so the species must be non-null here; a code
        // outside "1" to "14" matches no case and leaves the text view as the layout set it.
        switch (insuranceDateInfo.getInsuranceSpecies()) {
        case "1":
            insuranceSpeciesText.setText(insuranceName[0]);
            break;
        case "2":
            insuranceSpeciesText.setText(insuranceName[1]);
            break;
        case "3":
            insuranceSpeciesText.setText(insuranceName[2]);
            break;
        case "4":
            insuranceSpeciesText.setText(insuranceName[3]);
            break;
        case "5":
            insuranceSpeciesText.setText(insuranceName[4]);
            break;
        case "6":
            insuranceSpeciesText.setText(insuranceName[5]);
            break;
        case "7":
            insuranceSpeciesText.setText(insuranceName[6]);
            break;
        case "8":
            insuranceSpeciesText.setText(insuranceName[7]);
            break;
        case "9":
            insuranceSpeciesText.setText(insuranceName[8]);
            break;
        case "10":
            insuranceSpeciesText.setText(insuranceName[9]);
            break;
        case "11":
            insuranceSpeciesText.setText(insuranceName[10]);
            break;
        case "12":
            insuranceSpeciesText.setText(insuranceName[11]);
            break;
        case "13":
            insuranceSpeciesText.setText(insuranceName[12]);
            break;
        case "14":
            insuranceSpeciesText.setText(insuranceName[13]);
            break;
        }
        // The raw insurance_time value is shown with 个月 (months) added, so 12 becomes "12个月".
        timeText.setText(insuranceDateInfo.getInsurance_time() + "个月");
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id.
        switch (v.getId()) {
        case R.id.tv_insurance_next:
            UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
            // Every key matches a {placeholder} in the URL template below, and the map is passed
            // as the last argument of getForObject.
            HashMap<String, String> insuranceParams = new HashMap<String, String>();
            insuranceParams.put("udid", checkedDevice.getUdid());
            insuranceParams.put("name", insuranceDateInfo.getName());
            insuranceParams.put("active_code",
                    insuranceDateInfo.getActivationCode());
            insuranceParams.put("contact", insuranceDateInfo.getPhone());
            insuranceParams.put("idcard", insuranceDateInfo.getIdCard());
            insuranceParams
                    .put("chassis_id", insuranceDateInfo.getCarNumber());
            insuranceParams.put("address", insuranceDateInfo.getAddress());
            insuranceParams.put("ebike_brand", insuranceDateInfo.getCarBrand());
            insuranceParams.put("plate_number",
                    insuranceDateInfo.getLicensePlateNumber());
            insuranceParams.put("ebike_model",
                    insuranceDateInfo.getVehicleType());
            // uid and token come from the logged-in user cache, not from the form.
            insuranceParams.put("uid", userMemoryCache.getUid());
            insuranceParams.put("token", userMemoryCache.getToken());
            // DefaultHttpListener passes the parsed InsuranceCarBrandResponse to onResponseNormal,
            // which delegates to handleResponse.
            new RequestTemplate()
                    .getForObject(
                            "https://api.app-server.example/insurance/newinsure?udid={udid}&name={name}&active_code={active_code}&contact={contact}&idcard={idcard}&chassis_id={chassis_id}&address={address}&ebike_brand={ebike_brand}&plate_number={plate_number}&ebike_model={ebike_model}&uid={uid}&token={token}",
                            InsuranceCarBrandResponse.class,
                            new DefaultHttpListener(this) {
                                @Override
                                protected void onResponseNormal(Object result) {
                                    handleResponse((InsuranceCarBrandResponse) result);
                                }

                                protected void handleResponse(
                                        InsuranceCarBrandResponse result) {
                                    // Three outcomes: OK updates the session and may move on,
                                    // INSURED_FAILURE shows a fixed message, and any other code
                                    // shows the server's own msg.
                                    if (result.getCode() == HttpCodes.OK) {
                                        UserSession userSession = UserMemoryCache
                                                .getInstance().getUser();
                                        // The cached session changes only in memory: new_vip
                                        // becomes "2" and insure_udid is cleared.
                                        // PackageDetailsActivity checks new_vip, treating "0"
                                        // differently from every other value.
                                        userSession.setNew_vip("2");
                                        userSession.setInsure_udid(null);
                                        // Only a result of "15" (case-insensitive) opens the
                                        // result page; any other OK result keeps the user on this
                                        // screen with no message.
                                        String str = result.getResult();
                                        Log.i("sdsafdssa", "onResponseNormal: "
                                                + str);
                                        // 返回结果为15时进入投保结果页
                                        if (str.equalsIgnoreCase("15")) {
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    MessageConfirmActivity.this,
                                                    InsuranceResultActivity.class);
                                            MessageConfirmActivity.this
                                                    .startActivity(intent);
                                        }
                                    } else if (result.getCode() == HttpCodes.INSURED_FAILURE) {
                                        // The duration 0 is Toast.LENGTH_SHORT.
                                        Toast.makeText(
                                                MessageConfirmActivity.this,
                                                R.string.insured_failure, 0)
                                                .show();
                                    } else {
                                        Toast.makeText(
                                                MessageConfirmActivity.this,
                                                result.getMsg(), 0).show();
                                    }
                                }
                            }, insuranceParams);
            break;
        case R.id.tv_look_up_insurance:// 查看保险，弹出 dialog
            // The dialog has only a confirm button; dismissing it any other way leaves the user on
            // this screen.
            CommonDialog dialog = new CommonDialog(this);
            dialog.setMessage(getString(R.string.clean_insurance_dialog));
            dialog.setConfirmButton(
                    getString(R.string.setting_password_save),
                    new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(View v, DialogInterface dialog) {
                            Intent intent = new Intent();
                            // Type 1 goes to MyInsuranceOrderActivity, type 2 to
                            // ElectricCarsInsuranceActivity with the device udid, and type 3 to
                            // InputActivationInsuranceActivity. Any other value starts nothing,
                            // but the flow below is still closed.
                            if (insuranceDateInfo.getDropOutType() == 1) {
                                intent.setClass(
                                        MessageConfirmActivity.this,
                                        MyInsuranceOrderActivity.class);
                                MessageConfirmActivity.this
                                        .startActivity(intent);
                            } else if (insuranceDateInfo.getDropOutType() == 2) {
                                intent.putExtra("udid",
                                        checkedDevice.getUdid());
                                intent.setClass(
                                        MessageConfirmActivity.this,
                                        ElectricCarsInsuranceActivity.class);
                                MessageConfirmActivity.this
                                        .startActivity(intent);
                            } else if (insuranceDateInfo.getDropOutType() == 3) {
                                intent.setClass(
                                        MessageConfirmActivity.this,
                                        InputActivationInsuranceActivity.class);
                                MessageConfirmActivity.this
                                        .startActivity(intent);
                            }
                            // This runs after startActivity, so the target screen is already
                            // launched before AppContext.exit runs; finish and dismiss then close
                            // this screen and its dialog.
                            AppContext.getInstance().exit();
                            MessageConfirmActivity.this.finish();
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            break;
        }
    }
}
