/*
 * Shows the user's current insurance records in a list and opens a details screen when one is
 * tapped. onCreateView binds the views and then issues a request for the user's orders. The
 * response handler merges card-code entries (order_append) and regular orders into one list, keeps
 * those whose end time is later than the server's current time or that have no start or end time,
 * and hands the result to the adapter. The click listener reads from the same list to pick the
 * target screen.
 */
package com.fentarex.niu.ui.myinsurance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.entity.InsuranceListResponse;
import com.fentarex.niu.entity.InsuranceListResponse2;
import com.fentarex.niu.entity.MyInsuranceListInfo;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.myinsurance.InsuranceAdapter.CurrentInsuranceAdapter;
import com.fentarex.niu.ui.myinsurance.InsuranceDetailsActivity;
import com.fentarex.niu.ui.myinsurance.InsuranceDetailsReadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  当前保险
 */
public class CurrentInsuranceFragment extends Fragment{

    public static final int INSURANCE_OK = 0X10;

    private ListView insuranceListView;

    private ImageView noInsuranceImage;


    private List<InsuranceListResponse.InfoBean> infoBeanList;

    private List<InsuranceListResponse.InfoBean> otherInfoBeanList;

    private List<MyInsuranceListInfo> allInsuranceInfos;

    /**
     * Created once in initViews and only appended to by the response handler; the adapter gets
     * this list and the click listener indexes it by position, so both see the same order.
     */
    private List<MyInsuranceListInfo> displayedInsuranceInfos;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before loadInsuranceData, since the latter sets a click listener on
        // insuranceListView and its handler appends to displayedInsuranceInfos, both created in
        // initViews.
        View view = inflater.inflate(R.layout.fragment_current_insurance,null);
        initViews(view);
        loadInsuranceData(view);
        return view;
    }

    private void initViews(View view){
        infoBeanList = new ArrayList<>();
        otherInfoBeanList = new ArrayList<>();
        insuranceListView = (ListView) view.findViewById(R.id.lv_insurance);
        noInsuranceImage = (ImageView)view.findViewById(R.id.iv_no_insurance);

        displayedInsuranceInfos = new ArrayList<>();
    }

    private void loadInsuranceData(View view){

        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();

        // The keys uid and token match the {uid} and {token} placeholders in the URL below.
        HashMap<String,String> parameterMap = new HashMap<>();
        parameterMap.put("uid",userMemoryCache.getUid());
        parameterMap.put("token",userMemoryCache.getToken());

        String url = "https://api.insurance-app.example/insurance/orderappend?uid={uid}&token={token}";

        new RequestTemplate().getForObject(url, InsuranceListResponse2.class, new DefaultHttpListener(getActivity()) {
            @Override
            protected void onResponseNormal(Object o) {
                handleResponse((InsuranceListResponse2)o);
            }
            protected void handleResponse(InsuranceListResponse2 response) {
                Log.i("CurrentInsurance","onResponseNormal: "+response.toString());

                // With any other code the list and the empty-state image are left as they were.
                if (response.getCode() == HttpCodes.OK){
                    // A fresh combined list per response: card-code entries go in first, then
                    // regular orders, which sets the order the adapter shows them in.
                    allInsuranceInfos = new ArrayList<MyInsuranceListInfo>();

                    List<InsuranceListResponse2.InfoBean.OrderAppendBean> orderAppendList = response.getInfo().getOrder_append();
                    for (int i=0;i<orderAppendList.size();i++){
                        MyInsuranceListInfo insuranceListInfo = new MyInsuranceListInfo();
                        InsuranceListResponse2.InfoBean.OrderAppendBean orderAppendBean = orderAppendList.get(i);

                        insuranceListInfo.setAtcode(orderAppendBean.getAtcode());

                        insuranceListInfo.setType(orderAppendBean.getType());
                        // The append type fills both type and insure_type; insure_type is what the
                        // click handler later passes to InsuranceDateInfo as the species.
                        insuranceListInfo.setInsure_type(orderAppendBean.getType());

                        insuranceListInfo.setUid(orderAppendBean.getUid());

                        insuranceListInfo.setUdid(orderAppendBean.getUdid());

                        // Creation and expiry times stand in as start and end, so the filter below
                        // treats card-code entries like regular orders.
                        insuranceListInfo.setInsure_start(orderAppendBean.getCreate_time());

                        insuranceListInfo.setInsure_end(orderAppendBean.getExpire_time());

                        insuranceListInfo.setNow_time(orderAppendBean.getNow_time());
                        insuranceListInfo.setStatus(orderAppendBean.getStatus());

                        //卡密时间
                        insuranceListInfo.setInsurance_time(orderAppendBean.getExpire());

                        allInsuranceInfos.add(insuranceListInfo);
                    }

                    List<InsuranceListResponse2.InfoBean.OrderBean> orderBeen = response.getInfo().getOrder();
                    for (int i=0;i<orderBeen.size();i++){
                        MyInsuranceListInfo insuranceListInfo = new MyInsuranceListInfo();
                        InsuranceListResponse2.InfoBean.OrderBean orderBean = orderBeen.get(i);

                        insuranceListInfo.setOrder_id(orderBean.getOrder_id());

                        insuranceListInfo.setUdid(orderBean.getUdid());

                        insuranceListInfo.setInsure_type(orderBean.getInsure_type());

                        insuranceListInfo.setInsure_name(orderBean.getInsure_name());

                        insuranceListInfo.setInsure_start(orderBean.getInsure_start());
                        insuranceListInfo.setInsure_end(orderBean.getInsure_end());

                        insuranceListInfo.setNow_time(orderBean.getNow_time());

                        insuranceListInfo.setStatus(orderBean.getStatus());

                        allInsuranceInfos.add(insuranceListInfo);

                    }
                    if (allInsuranceInfos.size() > 0){
                        int now_time,start_time;
                        // The first entry's now_time is the reference for every entry; it and each
                        // start and end must be integer strings, or parseInt and valueOf throw
                        // NumberFormatException.
                        now_time = Integer.parseInt(allInsuranceInfos.get(0).getNow_time());
                        for (int i=0;i<allInsuranceInfos.size();i++){

                            //结束时间晚于当前时间的，或没有起止时间的，都是当前保险
                            if (!TextUtils.isEmpty(allInsuranceInfos.get(i).getInsure_start())
                                    && !TextUtils.isEmpty(allInsuranceInfos.get(i).getInsure_end())){

                                // With now_time 1000: end 2000 and start 1200 is kept with status
                                // forced to "1", since it has not begun; end 2000 and start 500
                                // keeps its own status; end 900 is dropped here and listed by the
                                // history tab, whose test is end <= now.
                                if (Integer.valueOf(allInsuranceInfos.get(i).getInsure_end()) > now_time){
                                    start_time = Integer.parseInt(allInsuranceInfos.get(i).getInsure_start());
                                    if (now_time < start_time){
                                        allInsuranceInfos.get(i).setStatus("1");
                                    }
                                    displayedInsuranceInfos.add(allInsuranceInfos.get(i));
                                }

                            }else{
                                // An entry lacking a start or end time is always listed here,
                                // whatever its status.
                                displayedInsuranceInfos.add(allInsuranceInfos.get(i));
                            }



                        }
                    }
                    if (displayedInsuranceInfos.size() > 0){
                        insuranceListView.setVisibility(View.VISIBLE);
                        noInsuranceImage.setVisibility(View.GONE);

                        // The adapter is given mode 1 here; the history tab passes 2 to the same
                        // adapter class.
                        insuranceListView.setAdapter(new CurrentInsuranceAdapter(getActivity(),displayedInsuranceInfos,1));
                    }else{
                        insuranceListView.setVisibility(View.GONE);
                        noInsuranceImage.setVisibility(View.VISIBLE);
                    }


                }

            }
        },parameterMap);

        insuranceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The size check keeps a click from indexing displayedInsuranceInfos while it is
                // still empty.
                if (displayedInsuranceInfos.size() > 0){
                    MyInsuranceListInfo listInfo = displayedInsuranceInfos.get(position);
                    //充值卡密保险
                    if (!TextUtils.isEmpty(listInfo.getAtcode())){
                        // Card-code entries are passed on through the shared InsuranceDateInfo: it
                        // is cleaned, set to drop-out type 1, then filled with the species, the
                        // cached device for the entry's udid, the code and its time; the intent
                        // below carries no extras.
                        InsuranceDateInfo.cleanInstance();
                        InsuranceDateInfo.getInstance().setDropOutType(1);
                        InsuranceDateInfo insuranceDateInfo = InsuranceDateInfo.getInstance();
                        insuranceDateInfo.setInsuranceSpecies(listInfo.getInsure_type());
                        insuranceDateInfo.setCheckedDevice(UserMemoryCache.getInstance().getDevice(listInfo.getUdid()));
                        insuranceDateInfo.setActivationCode(listInfo.getAtcode());
                        insuranceDateInfo.setInsurance_time(listInfo.getInsurance_time());

                        //卡密保险
                        Intent cardInsuranceIntent = new Intent();
                        cardInsuranceIntent.setClass(getActivity(), InsuranceDetailsReadActivity.class);
                        startActivity(cardInsuranceIntent);

                    }else{
                        // Only entries with an order id or a status open the details screen; with
                        // both empty the tap does nothing. Order id, status and device udid are
                        // sent as extras.
                        if (!(TextUtils.isEmpty(listInfo.getOrder_id()) && TextUtils.isEmpty(listInfo.getStatus()))){
                            Intent intent = new Intent();
                            intent.putExtra("orderId",listInfo.getOrder_id());
                            intent.putExtra("status",listInfo.getStatus());
                            intent.putExtra("udid",listInfo.getUdid());
                            intent.setClass(getActivity(), InsuranceDetailsActivity.class);
                            startActivity(intent);
                        }
                    }

                }


            }
        });
    }
}
