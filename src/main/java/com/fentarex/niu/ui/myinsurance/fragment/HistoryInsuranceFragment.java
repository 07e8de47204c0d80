/*
 * Lists the user's expired insurance records. It sends the same order request as the current tab,
 * merges regular orders and card-code entries into one list, and keeps only entries whose start
 * and end are both set and whose end time is at or before the server's current time. Each kept
 * entry is marked with status "3" before it goes to the adapter. Tapping a regular order with an
 * order id or status opens its details; card-code entries are not opened from here.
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
import com.fentarex.niu.entity.InsuranceListResponse;
import com.fentarex.niu.entity.InsuranceListResponse2;
import com.fentarex.niu.entity.MyInsuranceListInfo;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.myinsurance.InsuranceAdapter.CurrentInsuranceAdapter;
import com.fentarex.niu.ui.myinsurance.InsuranceDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  历史保险
 */

public class HistoryInsuranceFragment extends Fragment{

    private ImageView noInsuranceImage;

    private ListView insuranceListView;

    private List<InsuranceListResponse.InfoBean> infoBeanList;

    private List<InsuranceListResponse.InfoBean> otherInfoBeanList;

    private List<MyInsuranceListInfo> allInsuranceInfos;

    /**
     * Created once in initViews and only appended to by the response handler; it feeds the adapter
     * and is indexed by the click listener, so positions match.
     */
    private List<MyInsuranceListInfo> expiredInsuranceInfos;

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history_insurance,null);
        initViews(rootView);
        // Runs after initViews, because it sets a click listener on insuranceListView and its
        // handler fills expiredInsuranceInfos, both created there.
        loadInsuranceData();
        return rootView;
    }

    private void initViews(View view){

        infoBeanList = new ArrayList<>();
        otherInfoBeanList = new ArrayList<>();

        expiredInsuranceInfos = new ArrayList<>();

        noInsuranceImage = (ImageView)view.findViewById(R.id.iv_no_insurance);
        insuranceListView = (ListView) view.findViewById(R.id.lv_insurance);
    }

    private void loadInsuranceData(){

        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();

        HashMap<String,String> parameterMap = new HashMap<>();
        // The keys uid and token fill the {uid} and {token} placeholders in the URL below.
        parameterMap.put("uid",userMemoryCache.getUid());
        parameterMap.put("token",userMemoryCache.getToken());

        String url = "https://api.insurance-app.example/insurance/orderappend?uid={uid}&token={token}";

        new RequestTemplate().getForObject(url, InsuranceListResponse2.class, new DefaultHttpListener(getActivity()) {
            @Override
            protected void onResponseNormal(Object o) {
                handleResponse((InsuranceListResponse2)o);
            }
            protected void handleResponse(InsuranceListResponse2 response) {
                Log.i("HistoryInsuranceFragmen","onResponseNormal: "+response.toString());

                // With any other code the list and the empty-state image keep their current
                // visibility.
                if (response.getCode() == HttpCodes.OK){
                    // Built fresh per response; regular orders come first, then card-code entries,
                    // the reverse of the current tab's order.
                    allInsuranceInfos = new ArrayList<MyInsuranceListInfo>();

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

                    List<InsuranceListResponse2.InfoBean.OrderAppendBean> orderAppendList = response.getInfo().getOrder_append();
                    for (int i=0;i<orderAppendList.size();i++){
                        MyInsuranceListInfo insuranceListInfo = new MyInsuranceListInfo();
                        InsuranceListResponse2.InfoBean.OrderAppendBean orderAppendBean = orderAppendList.get(i);

                        insuranceListInfo.setAtcode(orderAppendBean.getAtcode());

                        insuranceListInfo.setType(orderAppendBean.getType());
                        // The append type is copied into insure_type too, so both kinds of entry
                        // carry a type for the adapter.
                        insuranceListInfo.setInsure_type(orderAppendBean.getType());

                        insuranceListInfo.setUid(orderAppendBean.getUid());

                        insuranceListInfo.setUdid(orderAppendBean.getUdid());

                        // Creation and expiry times act as start and end, so card-code entries go
                        // through the same expiry test as orders.
                        insuranceListInfo.setInsure_start(orderAppendBean.getCreate_time());

                        insuranceListInfo.setInsure_end(orderAppendBean.getExpire_time());

                        insuranceListInfo.setNow_time(orderAppendBean.getNow_time());
                        insuranceListInfo.setStatus(orderAppendBean.getStatus());

                        allInsuranceInfos.add(insuranceListInfo);
                    }


                    if (allInsuranceInfos.size() > 0){
                        int now_time;
                        // The first entry's now_time serves as the reference for all entries; it
                        // and each end time must parse as integers, or a NumberFormatException is
                        // thrown.
                        now_time = Integer.parseInt(allInsuranceInfos.get(0).getNow_time());
                        for (int i=0;i<allInsuranceInfos.size();i++){

                            //历史保险时开始时间和结束时间不为空
                            if (!TextUtils.isEmpty(allInsuranceInfos.get(i).getInsure_start()) && !TextUtils.isEmpty(allInsuranceInfos.get(i).getInsure_end())){
                                // With now_time 1000, end 1000 or 900 counts as expired while end
                                // 1001 does not, which complements the current tab's end > now
                                // test so each timed entry lands in exactly one tab.
                                if (Integer.valueOf(allInsuranceInfos.get(i).getInsure_end()) <= now_time){
                                    // The status is overwritten with "3" on every expired entry,
                                    // whatever the server sent.
                                    allInsuranceInfos.get(i).setStatus("3");
                                    expiredInsuranceInfos.add(allInsuranceInfos.get(i));
                                }

                            }
                        }
                    }

                    if (expiredInsuranceInfos.size() > 0){
                        insuranceListView.setVisibility(View.VISIBLE);
                        noInsuranceImage.setVisibility(View.GONE);

                        // Mode 2 is passed to the adapter here, where the current tab passes 1.
                        insuranceListView.setAdapter(new CurrentInsuranceAdapter(getActivity(),expiredInsuranceInfos,2));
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

                // The size check stops a tap from indexing an empty list.
                if (expiredInsuranceInfos.size() > 0) {
                    MyInsuranceListInfo listInfo = expiredInsuranceInfos.get(position);
                    //有订单或者订单状态才可以点击跳转详情
                    if (TextUtils.isEmpty(listInfo.getAtcode())) {
                        // Opens details only when the order id or the status is non-empty; unlike
                        // the current tab, no udid extra is sent.
                        if (!(TextUtils.isEmpty(listInfo.getOrder_id()) && TextUtils.isEmpty(listInfo.getStatus()))) {
                            Intent intent = new Intent();
                            intent.putExtra("orderId", listInfo.getOrder_id());
                            intent.putExtra("status", listInfo.getStatus());
                            intent.setClass(getActivity(), InsuranceDetailsActivity.class);
                            startActivity(intent);
                        }
                    }

                }
            }
        });
    }
}
