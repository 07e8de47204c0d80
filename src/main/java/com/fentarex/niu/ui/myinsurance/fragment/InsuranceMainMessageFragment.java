/*
 * Collects the insured person's name, ID card number, phone and address as one step of an
 * insurance flow, and checks them before moving on. One shared TextWatcher keeps the next button
 * disabled until all four fields hold text, and the current user session prefills name and phone.
 * On click, the name, ID card and phone checks run in that order. The values then go into the
 * InsuranceDateInfo singleton and the host activity is told to advance. Finally a GET asks whether
 * this activation code and device already have an order, and the confirmation screen opens only
 * when the answer is "0".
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
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.common.validator.Form;
import com.fentarex.niu.common.validator.MobileRule;
import com.fentarex.niu.common.validator.Validate;
import com.fentarex.niu.entity.InsuranceCarBrandResponse;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.BaseFragment;
import com.fentarex.niu.ui.myinsurance.MessageConfirmActivity;
import com.fentarex.niu.util.IDCardUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InsuranceMainMessageFragment extends BaseFragment implements View.OnClickListener {
    private EditText idCardEdit, phoneEdit, addressEdit, nameEdit;
    private InsuranceCarMessageFragment.NextCallBack nextCallBack;
    private TextView nextButton;
    private InsuranceDateInfo insuranceDateInfo;
    /**
     * All four fields share this watcher, so any edit re-checks every field. The button stays grey
     * and unclickable while any field is empty; for example, name and phone filled but address
     * empty keeps it disabled.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (TextUtils.isEmpty(nameEdit.getText().toString())
                    || TextUtils.isEmpty(idCardEdit.getText().toString())
                    || TextUtils.isEmpty(phoneEdit.getText().toString())
                    || TextUtils.isEmpty(addressEdit.getText().toString())) {
                nextButton.setBackgroundColor(getResources().getColor(R.color.color_b6b7bd));
                nextButton.setClickable(false);
            } else {
                nextButton.setBackgroundColor(getResources().getColor(R.color.color_363840));
                nextButton.setClickable(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.insurance_main_message_fragment, null);
        initViews(contentView);
        setupViews(contentView);
        return contentView;
    }


    private void initViews(View view) {
        insuranceDateInfo = InsuranceDateInfo.getInstance();
        // The host activity must implement InsuranceCarMessageFragment.NextCallBack, otherwise
        // this cast throws ClassCastException when the view is created.
        nextCallBack = (InsuranceCarMessageFragment.NextCallBack) getActivity();
        nextButton = (TextView) view.findViewById(R.id.tv_next);
        idCardEdit = (EditText) view.findViewById(R.id.edt_id_card);
        phoneEdit = (EditText) view.findViewById(R.id.edt_phone);
        addressEdit = (EditText) view.findViewById(R.id.edt_address);
        nameEdit = (EditText) view.findViewById(R.id.edt_name);
    }

    private void setupViews(View view) {
        nextButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it for the
        // button to start disabled.
        nextButton.setClickable(false);
        nameEdit.addTextChangedListener(textWatcher);
        idCardEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        addressEdit.addTextChangedListener(textWatcher);
        // The watchers are attached before prefilling, so the setText calls below also run the
        // watcher and update the button state.
        UserSession userSession = UserMemoryCache.getInstance().getUser();
        String realName = userSession.getRealname();
        String phone = userSession.getPhone();
        if (!TextUtils.isEmpty(realName)) {
            nameEdit.setText(realName);
        }
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        // Places each cursor after any prefilled text.
        nameEdit.setSelection(nameEdit.getText().length());
        idCardEdit.setSelection(idCardEdit.getText().length());
        phoneEdit.setSelection(phoneEdit.getText().length());
        addressEdit.setSelection(addressEdit.getText().length());
    }

    /**
     * matches() needs the whole string to match, and the leading and trailing .* let a digit sit
     * anywhere. So "Li3" gives true and "Li" gives false, which means a name is rejected if it
     * contains any digit.
     */
    public boolean hasDigit(String content) {
        boolean flag = false;
        Pattern p = Pattern.compile(".*\\d+.*");
        Matcher m = p.matcher(content);
        if (m.matches()) {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                if (hasDigit(nameEdit.getText().toString())) {
                    Toast.makeText(getActivity(), R.string.name_failure, Toast.LENGTH_SHORT).show();
                } else {
                    // IDCardValidate returns an empty string for a valid number and a message
                    // otherwise. If it throws ParseException, this non-empty default stays, so the
                    // ID card counts as invalid.
                    String result = "notNull";
                    try {
                        result = IDCardUtils.IDCardValidate(idCardEdit.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // 表单验证工具类
                    Form form = new Form(getActivity());
                    // The phone is checked with MobileRule through Form; form.validate() only runs
                    // once the ID card has passed, because of the else-if below.
                    Validate validate = new Validate(phoneEdit);
                    validate.addRule(new MobileRule());
                    form.addValidate(validate);
                    if (!TextUtils.isEmpty(result)) {
                        Toast.makeText(getActivity(), R.string.idcard_failure, Toast.LENGTH_SHORT).show();
                    } else if (form.validate()) {
                        // The host is told to advance before the values are stored and before the
                        // server check returns.
                        nextCallBack.performNext(101);
                        insuranceDateInfo.setName(nameEdit.getText().toString());
                        insuranceDateInfo.setIdCard(idCardEdit.getText().toString());
                        insuranceDateInfo.setPhone(phoneEdit.getText().toString());
                        insuranceDateInfo.setAddress(addressEdit.getText().toString());
                        // With no selected device the fields are still saved, but no existence
                        // check is sent, so MessageConfirmActivity is not opened from here.
                        if (insuranceDateInfo.getCheckedDevice() == null) {
                            break;
                        }
                        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
                        // Each key matches a {name} placeholder in the URL below.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("active_code", insuranceDateInfo.getActivationCode());
                        params.put("udid", insuranceDateInfo.getCheckedDevice().getUdid());
                        params.put("uid", userMemoryCache.getUid());
                        params.put("token", userMemoryCache.getToken());
                        String url = "https://api.backend.example/insurance/insureorderexists?active_code={active_code}&udid={udid}&uid={uid}&token={token}";
                        new RequestTemplate().getForObject(url, InsuranceCarBrandResponse.class, new DefaultHttpListener(getActivity()) {
                            protected void onResponseNormal(Object result) {
                                handleResponse((InsuranceCarBrandResponse) result);
                            }

                            protected void handleResponse(InsuranceCarBrandResponse response) {
                                // Only an OK code is acted on; any other code leaves the user on
                                // this step with no message from this handler.
                                if (response.getCode() == HttpCodes.OK) {
                                    String result = response.getResult();
                                    if (response != null) {
                                        Log.i("InsuranceMainMessageFra", "onResponseNormal: " + result);
                                        // "0" means no existing order, so the flow continues to
                                        // MessageConfirmActivity. Any other value shows a toast
                                        // saying this insurance is already taken.
                                        if (result.equalsIgnoreCase("0")) {
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), MessageConfirmActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(getActivity(), "该险种已经投保了，无需重复投保哦", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                }
                            }

                        }, params);

                    }
                }
                break;
        }
    }
}
