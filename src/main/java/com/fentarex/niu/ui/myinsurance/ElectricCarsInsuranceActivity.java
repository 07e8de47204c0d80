/*
 * Lists the insurance records of one device, whose udid arrives as the "udid" intent extra, or
 * shows an empty-state image when no record is current. onCreate runs initViews first, which
 * resets the shared InsuranceDateInfo and creates the views and lists, then loadInsuranceData,
 * which wires the clicks and requests the user's activation-code and order records. The response
 * handler keeps only this device's records in allInsuranceInfos, moves the unexpired ones into
 * currentInsuranceInfos and binds that list to the adapter. A click reads the same list by
 * position and opens a details screen, passing data through either the shared InsuranceDateInfo or
 * intent extras.
 */
package com.fentarex.niu.ui.myinsurance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.ActivationCodeScanActivity;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.entity.InsuranceListResponse;
import com.fentarex.niu.entity.InsuranceListResponse2;
import com.fentarex.niu.entity.MyInsuranceListInfo;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.myinsurance.InsuranceAdapter.CurrentInsuranceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ElectricCarsInsuranceActivity extends CommonActivity {

    private static final String TAG = ElectricCarsInsuranceActivity.class.getSimpleName();

    /**
     * Holds the records shown in the list view, in adapter order, so a clicked row's position
     * indexes straight into it.
     */
    private List<MyInsuranceListInfo> currentInsuranceInfos;
    /**
     * Holds every record of this device, in both forms, before expiry filtering; it is filled once
     * per response and never cleared here.
     */
    private List<MyInsuranceListInfo> allInsuranceInfos;
    private List<InsuranceListResponse.InfoBean> orderAppendInfoList;
    private List<InsuranceListResponse.InfoBean> orderInfoList;
    private ListView insuranceListView;
    private TextView activationButton;
    private ImageView noInsuranceImage;

    /**
     * Device id from the launching intent, compared case-insensitively against each record's udid;
     * a null extra matches no record.
     */
    private String udid;

    public ElectricCarsInsuranceActivity() {
        super(TAG, R.string.electric_car_insurance_title, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_electric_caes_activity);
        setSlideFinishEnable(false);

        // initViews must run first, because loadInsuranceData and its callbacks use the lists and
        // views it creates.
        initViews();
        loadInsuranceData();
    }

    /**
     * 加载保险信息
     */
    private void loadInsuranceData() {
        activationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ElectricCarsInsuranceActivity.this, ActivationCodeScanActivity.class);
                startActivity(intent);
            }
        });

        UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> urlVariables = new HashMap<>();
        urlVariables.put("uid", cache.getUid());
        urlVariables.put("token", cache.getToken());

        // The uid and token from the user cache fill the {uid} and {token} placeholders of the
        // URL; the listener handles the parsed InsuranceListResponse2.
        new RequestTemplate().getForObject(
                "https://api.service.example/insurance/orderappend?uid={uid}&token={token}",
                InsuranceListResponse2.class,
                new DefaultHttpListener(this) {
                    @Override
                    protected void onResponseNormal(Object object) {
                        InsuranceListResponse2 result = (InsuranceListResponse2) object;
                        handleInsuranceResponse(result);
                    }

                    /**
                     * 处理响应的数据.
                     */
                    protected void handleInsuranceResponse(InsuranceListResponse2 result) {
                        int requestCode = result.getCode();

                        // Only code 200 is handled, so any other code leaves the list view and the
                        // image as the layout set them.
                        switch (requestCode) {
                            case 200: // 请求成功
                                // orderAppend --> [激活码]的形式
                                List<InsuranceListResponse2.InfoBean.OrderAppendBean> orderAppendInfoBeans = result.getInfo().getOrder_append();
                                int orderCount = orderAppendInfoBeans.size();


                                // Activation-code records are copied with their atcode, which the
                                // item click later uses to tell them apart from order records.
                                for (int i = 0; i < orderCount; i++) {
                                    InsuranceListResponse2.InfoBean.OrderAppendBean data = orderAppendInfoBeans.get(i);
                                    //根据获取的UDID索筛选相应设备的激活码
                                    if (data.getUdid().equalsIgnoreCase(udid)) {
                                        MyInsuranceListInfo insuranceInfo = new MyInsuranceListInfo();
                                        insuranceInfo.setAtcode(data.getAtcode());
                                        insuranceInfo.setType(data.getType());
                                        // This record kind has a single type value, so it fills
                                        // both type and insure_type.
                                        insuranceInfo.setInsure_type(data.getType());
                                        insuranceInfo.setUid(data.getUid());
                                        insuranceInfo.setUdid(data.getUdid());
                                        //获取保险的起始时间.
                                        insuranceInfo.setInsure_start(data.getCreate_time());
                                        //保险结束时间
                                        insuranceInfo.setInsure_end(data.getExpire_time());

                                        //当前时间,时间戳形式
                                        insuranceInfo.setNow_time(data.getNow_time());

                                        //保险的激活状态
                                        insuranceInfo.setStatus(data.getStatus());

                                        // The validity period is kept so a click can pass it on to
                                        // InsuranceDateInfo.
                                        insuranceInfo.setInsurance_time(data.getExpire()); // 设置保险的有效时间

                                        allInsuranceInfos.add(insuranceInfo);

                                    }
                                }

                                // order --> [订单号]的形式
                                List<InsuranceListResponse2.InfoBean.OrderBean> orderInfoBeans = result.getInfo().getOrder();
                                int orderAppendCount = orderInfoBeans.size();

                                // Order records carry an order_id and a status instead of an
                                // atcode, which routes their clicks to InsuranceDetailsActivity.
                                for (int i = 0; i < orderAppendCount; i++) {
                                    InsuranceListResponse2.InfoBean.OrderBean data = orderInfoBeans.get(i);
                                    //根据获取的UDID索筛选相应设备的订单
                                    if (data.getUdid().equalsIgnoreCase(udid)) {

                                        MyInsuranceListInfo insuranceInfo = new MyInsuranceListInfo();
                                        insuranceInfo.setOrder_id(data.getOrder_id());
                                        insuranceInfo.setUdid(data.getUdid());
                                        insuranceInfo.setInsure_type(data.getInsure_type());
                                        insuranceInfo.setInsure_name(data.getInsure_name());
                                        insuranceInfo.setInsure_start(data.getInsure_start()); // 起保时间
                                        insuranceInfo.setInsure_end(data.getInsure_end()); // 有效截止时间;
                                        insuranceInfo.setNow_time(data.getNow_time());
                                        insuranceInfo.setStatus(data.getStatus());  // 订单状态

                                        allInsuranceInfos.add(insuranceInfo);
                                    }
                                }

                                if (allInsuranceInfos.size() > 0) {
                                    // The server's time from the first record is the reference
                                    // time for all records; the times are parsed as integer
                                    // timestamp strings, and a non-numeric value makes the parse
                                    // throw NumberFormatException.
                                    int currentTime = Integer.parseInt(allInsuranceInfos.get(0).getNow_time());
                                    for (int i = 0; i < allInsuranceInfos.size(); i++) {
                                        // Records with both dates are kept only while the end is
                                        // later than the reference time. For example, with
                                        // reference time 1000, start 1200 and end 2000, the record
                                        // is kept and its status becomes "1" because coverage has
                                        // not started yet; with end 900 it is dropped.
                                        if (!TextUtils.isEmpty(allInsuranceInfos.get(i).getInsure_start()) && !TextUtils.isEmpty(allInsuranceInfos.get(i).getInsure_end())) {
                                            if (Integer.valueOf(allInsuranceInfos.get(i).getInsure_end()) > currentTime) { // 时间没有超过保险有效期
                                                // A kept record whose start is still in the future
                                                // is marked "1" (not yet started) in place,
                                                // overriding the server status.
                                                if (currentTime < Integer.parseInt(allInsuranceInfos.get(i).getInsure_start())) {
                                                    allInsuranceInfos.get(i).setStatus("1"); // 未起保
                                                }
                                                currentInsuranceInfos.add(allInsuranceInfos.get(i));
                                            }
                                        } else {
                                            // A record missing either date cannot be judged for
                                            // expiry, so it is always shown.
                                            currentInsuranceInfos.add(allInsuranceInfos.get(i));
                                        }

                                    }
                                }

                                // The list and the empty-state image are toggled together, so
                                // exactly one of them is visible after a 200 response.
                                if (currentInsuranceInfos.size() > 0) {
                                    insuranceListView.setVisibility(View.VISIBLE);
                                    noInsuranceImage.setVisibility(View.GONE);
                                    insuranceListView.setAdapter(new CurrentInsuranceAdapter(ElectricCarsInsuranceActivity.this, currentInsuranceInfos, 3));
                                } else {
                                    insuranceListView.setVisibility(View.GONE);
                                    noInsuranceImage.setVisibility(View.VISIBLE);
                                }

                                break;
                        }
                    }
                },
                urlVariables);

        // The click listener is set right after the request is sent, before any data arrives; the
        // size check below covers clicks on an empty list.
        insuranceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentInsuranceInfos.size() > 0) {
                    MyInsuranceListInfo info = currentInsuranceInfos.get(position);
                    // A non-empty atcode marks an activation-code record: its type, device, code
                    // and validity period go into the shared InsuranceDateInfo, which
                    // InsuranceDetailsReadActivity is opened to read.
                    if (!TextUtils.isEmpty(info.getAtcode())) {
                        InsuranceDateInfo insuranceInfo = InsuranceDateInfo.getInstance();
                        insuranceInfo.setInsuranceSpecies(info.getInsure_type());
                        insuranceInfo.setCheckedDevice(UserMemoryCache.getInstance().getDevice(info.getUdid()));
                        insuranceInfo.setActivationCode(info.getAtcode());
                        insuranceInfo.setInsurance_time(info.getInsurance_time()); // 保险有效期
                        Intent intent = new Intent();
                        intent.setClass(ElectricCarsInsuranceActivity.this, InsuranceDetailsReadActivity.class);
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(info.getOrder_id()) || !TextUtils.isEmpty(info.getStatus())) {
                        Intent intent = new Intent();
                        intent.putExtra("orderId", info.getOrder_id());
                        intent.putExtra("status", info.getStatus());
                        intent.setClass(ElectricCarsInsuranceActivity.this, InsuranceDetailsActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    /**
     * 初始化组件
     */
    private void initViews() {
        // Registers this screen with the application-wide activity collection.
        AppContext.getInstance().addActivity(this);
        // Discards any InsuranceDateInfo left by an earlier screen, so the values set here and on
        // item clicks start from a fresh instance.
        InsuranceDateInfo.cleanInstance();
        InsuranceDateInfo.getInstance().setDropOutType(2);
        udid = getIntent().getStringExtra("udid");

        orderInfoList = new ArrayList<>();
        orderAppendInfoList = new ArrayList<>();
        noInsuranceImage = (ImageView) findViewById(R.id.iv_no_insurance); // 无保险图片
        insuranceListView = (ListView) findViewById(R.id.lv_insurance);
        activationButton = (TextView) findViewById(R.id.btn_activation_insurance);
        // Both lists start empty here; the response handler appends to them.
        allInsuranceInfos = new ArrayList<>();
        currentInsuranceInfos = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts in onResume and ends in onPause under the same label string, so
        // each visible period is recorded as one page view.
        TCAgent.onPageStart(this,   getResources().getString(R.string.ElectricCarsInsuranceActivity_text));
    }
    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getResources().getString(R.string.ElectricCarsInsuranceActivity_text));
    }
}
