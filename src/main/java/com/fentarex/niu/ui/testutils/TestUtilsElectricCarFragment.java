/*
 * Shows electric-vehicle status for the device in the first entry of the shared inquiry list. When
 * the view is first inflated, initViews binds the labels and calls setData. setData requests
 * vehicle data for that device using the cached user id and token, and fills the labels from a
 * normal response. It does nothing before the view exists or when the shared list is empty, and
 * each later call sends a fresh request.
 */
package com.fentarex.niu.ui.testutils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.TestUtilsEbikeResponse;
import com.fentarex.niu.entity.TestUtilsInquireResponse;
import com.fentarex.niu.support.UserMemoryCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 调试助手 电动车数据界面
 *
 */
public class TestUtilsElectricCarFragment extends Fragment {
    //res
    private View rootView;
    private TextView dmStatusText;
    private TextView faultText;
    private TextView speedText;
    private TextView mileageText;
    private TextView voltageCurText;
    private TextView batteryText;
    private TextView spareTextView;
    private TextView voltageLevelText;

    //data
    TestUtilsInquireResponse inquireResponse;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept, so initViews and its first request run only on the first
        // onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.test_utils_electric_car_fragment, null);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        dmStatusText = (TextView) rootView.findViewById(R.id.tv_text01);
        faultText = (TextView) rootView.findViewById(R.id.tv_text02);
        speedText = (TextView) rootView.findViewById(R.id.tv_text03);
        mileageText = (TextView) rootView.findViewById(R.id.tv_text04);
        voltageCurText = (TextView) rootView.findViewById(R.id.tv_text05);
        batteryText = (TextView) rootView.findViewById(R.id.tv_text06);
        spareTextView = (TextView) rootView.findViewById(R.id.tv_text07);
        voltageLevelText = (TextView) rootView.findViewById(R.id.tv_text08);
        // The views are bound just before this call, so the first display always starts a request.
        setData();
    }

    /**
     * Public so the host can refresh; each call sends a new request, and the labels are
     * overwritten when its response arrives.
     */
    public void setData() {
        if (rootView != null) {
            if(TestUtilsInquireResponse.getListInstance().size() != 0){
                inquireResponse = (TestUtilsInquireResponse) TestUtilsInquireResponse.getListInstance().get(0);

                UserMemoryCache instance = UserMemoryCache.getInstance();
                // The three placeholders match the keys put into params below.
                String url = "https://api.tracker.example/demo/ebike?udid={udid}&uid={uid}&token={token}";
                Map<String, String> params = new HashMap<String, String>();
                params.put("udid", inquireResponse.getUdid());
                params.put("uid", instance.getUid());
                params.put("token", instance.getToken());

                RequestTemplate requestTemplate = new RequestTemplate();

                // Only the normal-response path is overridden; any other outcome is left to
                // DefaultHttpListener.
                DefaultHttpListener httpListener = new DefaultHttpListener(getActivity()) {
                    @Override
                    protected void onResponseNormal(Object result) {
                            TestUtilsEbikeResponse response = (TestUtilsEbikeResponse) result;
                            updateStatus(response);
                    }

                    protected void updateStatus(TestUtilsEbikeResponse response) {
                        Log.i("TestUtilsElectricCarFra", "onResponseNormal: " + response.toString());
                        StringBuffer stringBuffer = new StringBuffer();
                        // Labels change only for a non-null response whose code equals
                        // HttpCodes.OK; otherwise they keep their earlier text.
                        if (response != null && response.getCode() == HttpCodes.OK) {
                            // A dm_status of 1 shows on; any other value shows off.
                            if(response.getDm_status() == 1) {
                                dmStatusText.setText("开启");
                            } else {
                                dmStatusText.setText("关闭");
                            }
                            // Each flag equal to 1 appends its label, and all but the first start
                            // with a space. For example, controller 0, hall 1 and vol_low 2 give "
                            // 电机故障 电瓶断开", and with no flag set the label is cleared.
                            if (response.getController_status() == 1) {
                                stringBuffer.append("控制器故障");
                            }
                            if (response.getHall_status() == 1) {
                                stringBuffer.append(" 电机故障");
                            }
                            if (response.getSwitch_status() == 1) {
                                stringBuffer.append(" 转把故障");
                            }
                            // vol_low distinguishes two states, 1 and 2; any other value adds
                            // nothing.
                            if (response.getVol_low() == 1) {
                                stringBuffer.append(" 电瓶故障");
                            } else if (response.getVol_low() == 2) {
                                stringBuffer.append(" 电瓶断开");
                            }
                            faultText.setText(stringBuffer);
                            speedText.setText(response.getSpeed() + "km/h");
                            mileageText.setText(response.getMileage() + "km");
                            voltageCurText.setText(response.getVcur() + "v");
                            batteryText.setText(response.getBattery() + "%");
                            voltageLevelText.setText(response.getVlevel() + "v");
                        }
                    }
                };
                // The response is parsed as TestUtilsEbikeResponse, which is why onResponseNormal
                // can cast its result to that type.
                requestTemplate.getForObject(url, TestUtilsEbikeResponse.class, httpListener, params);
            }
        }
    }
}
