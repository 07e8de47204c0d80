/*
 * Shows a device owner's sport profile (gender, birthday, height, weight and daily step target)
 * with step statistics derived from it, and lets each field be edited. onCreate wires the views
 * and builds one bottom popup that holds two shared PickerViews. Each row's click handler seeds
 * editedInfo from ownerInfo, fills the pickers, sets pickerType and shows the popup, while picker
 * listeners write each choice back into editedInfo. The confirm button turns pickerType into a
 * property name, and uploadProperty sends that field of editedInfo. A normal response updates
 * ownerInfo, the row label and, for some fields, a broadcast. loadOwnerInfo runs last in onCreate;
 * it fills ownerInfo, applying defaults, and copies it into editedInfo.
 */
package com.fentarex.niu.ui.sport;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.OwnerInfoObject;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.SportOwnerInfoRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.util.MathUtils;
import com.fentarex.niu.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportMessage extends CommonActivity {
    /**
     * Passed to the CommonActivity constructor together with the title resource.
     */
    private static final String TAG = SportMessage.class.getSimpleName();

    private TextView sexText, birthdayText, heightText, weightText, targetText, daysText, stepCountText, distanceText,
            sureView, cancelView;
    private LinearLayout sexLayout, birthdayLayout, heightLayout, weightLayout, targetLayout;

    /**
     * Both pickers live inside the one popup and are reused by every row; each row handler sets
     * their visibility, data and listener afresh.
     */
    PickerView primaryPicker;
    PickerView secondaryPicker;
    private View pickerView;

    /**
     * Current year and month of the birthday pickers, kept in fields so either picker's listener
     * can rebuild the full birthday from both halves; these starting values are overwritten each
     * time the birthday row opens.
     */
    private int selectedYear = 1970;
    private int selectedMonth = 1;
    /**
     * Says which row opened the popup: 1 gender, 2 birthday, 3 height, 4 weight, 5 target. Row
     * handlers set it and the confirm button reads it; any other value makes confirm do nothing
     * and leaves the popup open.
     */
    private int pickerType = 1;

    private ImageView photoView;
    private String deviceUdid;
    /**
     * ownerInfo holds the last loaded or confirmed values, and editedInfo holds the pending picker
     * choice, which is sent only on confirm. Both start as empty objects, so rows can be opened
     * before loading finishes.
     */
    private OwnerInfoObject ownerInfo = new OwnerInfoObject();
    private OwnerInfoObject editedInfo = new OwnerInfoObject();

    public SportMessage() {
        super(TAG, R.string.sport_message, true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_message);

        sexLayout = (LinearLayout) findViewById(R.id.setting_sex);
        birthdayLayout = (LinearLayout) findViewById(R.id.setting_birthday);
        heightLayout = (LinearLayout) findViewById(R.id.setting_height);
        weightLayout = (LinearLayout) findViewById(R.id.setting_weight);
        targetLayout = (LinearLayout) findViewById(R.id.setting_objective);

        sexText = (TextView) findViewById(R.id.choose_sex);
        birthdayText = (TextView) findViewById(R.id.choose_birthday);
        heightText = (TextView) findViewById(R.id.choose_height);
        weightText = (TextView) findViewById(R.id.choose_weight);
        targetText = (TextView) findViewById(R.id.choose_objective);
        stepCountText = (TextView) findViewById(R.id.stepCount);
        daysText = (TextView) findViewById(R.id.days);
        distanceText = (TextView) findViewById(R.id.distanceKm);

        // Inflated with no parent because it becomes the content of the PopupWindow rather than
        // part of the activity layout.
        pickerView = LayoutInflater.from(this).inflate(R.layout.sport_pickerview, null);
        sureView = (TextView) pickerView.findViewById(R.id.item_sure);
        cancelView = (TextView) pickerView.findViewById(R.id.item_cancel);
        primaryPicker = (PickerView) pickerView.findViewById(R.id.minute_pv);
        secondaryPicker = (PickerView) pickerView.findViewById(R.id.second_pv);

        // The device id from the launching intent picks the photo and title and is sent with the
        // load request and with every upload.
        deviceUdid = getIntent().getStringExtra("udid");

        DeviceConfig device = UserMemoryCache.getInstance().getDeviceOrMyPhone(deviceUdid);
        photoView = (ImageView) findViewById(R.id.sport_ivPhoto);
        DeviceHelper.displayCenteredPhoto(device, photoView);
        setTitle(DeviceHelper.formatName(device));

        // The window is created non-focusable and made focusable before it is first shown. The
        // background drawable is set along with outside-touchable, which the platform needs before
        // a touch outside the window dismisses it.
        final PopupWindow popupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // Every way of closing the popup (cancel, confirm, back key, outside touch) ends here, so
        // the 0.8 dimming each row applies is always undone.
        popupWindow.setOnDismissListener(new poponDosimssListener());
        pickerView.setFocusable(true);
        pickerView.setFocusableInTouchMode(true);
        // Back dismisses the popup; returning false leaves the key event unconsumed for other
        // handlers.
        pickerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        // Each case uploads and then dismisses at once, without waiting for the response.
        // uploadProperty reads editedInfo synchronously, so the value sent is fixed at this
        // moment. ParseException is only declared, and catching it here still lets the popup
        // close.
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switch (pickerType) {
                    case 1:
                        try {
                            uploadProperty("gender");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        popupWindow.dismiss();
                        break;
                    case 2:
                        try {
                            uploadProperty("birthday");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        popupWindow.dismiss();
                        break;
                    case 3:
                        try {
                            uploadProperty("height");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        popupWindow.dismiss();
                        break;
                    case 4:
                        try {
                            uploadProperty("weight");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        popupWindow.dismiss();
                        break;
                    case 5:
                        try {
                            uploadProperty("target");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        popupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                List<String> data = new ArrayList<String>();
                data.add(getString(R.string.sport_data_gender_male));
                data.add(getString(R.string.sport_data_gender_female));
                primaryPicker.setVisibility(View.VISIBLE);
                // Resetting editedInfo from ownerInfo discards any unconfirmed choice from an
                // earlier opening. Gender 1 preselects the first entry (male), and any other
                // value, including 0, preselects the second.
                editedInfo.setGender(ownerInfo.getGender());
                if (ownerInfo.getGender() == 1) {
                    primaryPicker.setSelected(0);
                } else {
                    primaryPicker.setSelected(1);
                }
                primaryPicker.setData(data);

                secondaryPicker.setVisibility(View.GONE);
                backgroundAlpha(0.8f);
                popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pickerType = 1;
                // The listener is replaced on every opening so the shared picker writes only to
                // the field of the row now shown. It matches the localized label text; a text
                // matching neither label leaves editedInfo unchanged.
                primaryPicker.setOnSelectListener(new PickerView.onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        if (text.equals(getString(R.string.sport_data_gender_female))) {
                            editedInfo.setGender(0);
                        } else if (text.equals(getString(R.string.sport_data_gender_male))) {
                            editedInfo.setGender(1);
                        }
                    }
                });
            }
        });
        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // A missing birthday falls back to DEFAULT_BIRTHDAY. The stored integer is split
                // into year and month strings and parsed into selectedYear and selectedMonth, so
                // both pickers open on the stored value.
                int editYearMonth = ownerInfo.getBirthday() == null ? OwnerInfoObject.DEFAULT_BIRTHDAY : ownerInfo
                        .getBirthday();
                String[] editTimeInt = OwnerInfoObject.convertBirthdayToYearMonth(editYearMonth);

                editedInfo.setBirthday(editYearMonth);
                selectedYear = Integer.parseInt(editTimeInt[0]);
                selectedMonth = Integer.parseInt(editTimeInt[1]);
                primaryPicker.setVisibility(View.VISIBLE);
                primaryPicker.setData(OwnerInfoObject.makeYearList(), String.valueOf(selectedYear));

                secondaryPicker.setVisibility(View.VISIBLE);
                // The preselected month is padded to two digits before it is handed to the picker,
                // e.g. month 3 becomes "03".
                String selectedMonthStr = StringUtils.leftPad(String.valueOf(selectedMonth), 2, '0');
                secondaryPicker.setData(OwnerInfoObject.makeMonthList(), selectedMonthStr);

                // 弹出选择器

                backgroundAlpha(0.8f);
                popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pickerType = 2;
                // Each picker updates only its own half and then recombines both, so changing only
                // the month keeps the year already chosen, and the other way round.
                primaryPicker.setOnSelectListener(new PickerView.onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        selectedYear = Integer.parseInt(text);
                        editedInfo.setBirthday(OwnerInfoObject
                                .convertYearMonthToBirthday(selectedYear, selectedMonth));
                    }
                });
                secondaryPicker.setOnSelectListener(new PickerView.onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        selectedMonth = Integer.parseInt(text);
                        editedInfo.setBirthday(OwnerInfoObject
                                .convertYearMonthToBirthday(selectedYear, selectedMonth));
                    }
                });
            }
        });
        heightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A missing or non-positive height opens at 120. The preselected item is the
                // number plus "CM", e.g. 175 gives "175CM". The listener strips the two-character
                // suffix: "175CM" has length 5, so substring(0, 3) yields "175".
                if (ownerInfo.getHeight() == null || ownerInfo.getHeight() <= 0) {
                    editedInfo.setHeight(120);
                } else {
                    editedInfo.setHeight(ownerInfo.getHeight());
                }

                primaryPicker.setVisibility(View.VISIBLE);
                String editHeightStr = editedInfo.getHeight() + "CM";
                primaryPicker.setData(OwnerInfoObject.makeHeightList("CM"), editHeightStr);

                secondaryPicker.setVisibility(View.GONE);
                backgroundAlpha(0.8f);
                popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pickerType = 3;
                primaryPicker.setOnSelectListener(new PickerView.onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        editedInfo.setHeight(Integer.parseInt(text.substring(0,
                                text.length() - "CM".length())));
                    }
                });
            }
        });
        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same scheme as height, with a default of 25 and a "KG" suffix, e.g. "60KG"
                // parses back to 60.
                if (ownerInfo.getWeight() == null || ownerInfo.getWeight() <= 0) {
                    editedInfo.setWeight(25);
                } else {
                    editedInfo.setWeight(ownerInfo.getWeight());
                }

                primaryPicker.setVisibility(View.VISIBLE);
                String editWeightStr = editedInfo.getWeight() + "KG";
                primaryPicker.setData(OwnerInfoObject.makeWeightList("KG"), editWeightStr);

                secondaryPicker.setVisibility(View.GONE);
                backgroundAlpha(0.8f);
                popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pickerType = 4;
                primaryPicker.setOnSelectListener(new PickerView.onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        editedInfo.setWeight(Integer.parseInt(text
                                .substring(0, text.length() - "KG".length())));
                    }
                });
            }
        });
        targetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The localized step word serves as the suffix both when building the list and
                // when stripping it, so the two must stay the same string. A missing or
                // non-positive target opens at 3000.
                final String stepUnit = getString(R.string.sport_step);
                if (ownerInfo.getTarget() == null || ownerInfo.getTarget() <= 0) {
                    editedInfo.setTarget(3000);
                } else {
                    editedInfo.setTarget(ownerInfo.getTarget());
                }

                primaryPicker.setVisibility(View.VISIBLE);
                String editTargetStr = editedInfo.getTarget() + stepUnit;
                primaryPicker.setData(OwnerInfoObject.makeTargetList(stepUnit), editTargetStr);

                secondaryPicker.setVisibility(View.GONE);
                backgroundAlpha(0.8f);
                popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pickerType = 5;
                primaryPicker.setOnSelectListener(new PickerView.onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        editedInfo.setTarget(Integer
                                .parseInt(text.substring(0, text.length() - stepUnit.length())));
                    }
                });
            }
        });
        // Starts after every listener is installed. Until the response arrives, rows work on the
        // initial empty objects.
        loadOwnerInfo(deviceUdid);
    }

    /**
     * Restores full window opacity when the picker popup closes.
     */
    class poponDosimssListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Changes the opacity of the whole activity window through its layout attributes: 0.8 while a
     * picker is shown, 1 otherwise.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Sends one profile field. The URL carries {udid}, {uid} and {token} placeholders plus one
     * named after the property, and params holds one entry for each placeholder, keyed by its
     * name. For example, property "height" ends the URL with "&height={height}" and puts
     * editedInfo's height, say "175", under key "height".
     */
    private void uploadProperty(final String property) throws ParseException {
        final UserSession userSession = UserMemoryCache.getInstance().getUser();

        String url = "https://api.devicecloud.example/step/property_set?" + "udid={udid}&uid={uid}&token={token}&"
                + property + "={" + property + "}";
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userSession.getUid());
        params.put("token", userSession.getToken());
        params.put("udid", deviceUdid);
        // The value comes from editedInfo according to the property name; a name outside the five
        // handled ones leaves it null.
        String finalValue = null;
        if (property.equals("height")) {
            finalValue = String.valueOf(editedInfo.getHeight());
        } else if (property.equals("birthday")) {
            finalValue = String.valueOf(editedInfo.getBirthday());
        } else if (property.equals("weight")) {
            finalValue = String.valueOf(editedInfo.getWeight());
        } else if (property.equals("target")) {
            finalValue = String.valueOf(editedInfo.getTarget());
        } else if (property.equals("gender")) {
            finalValue = String.valueOf(editedInfo.getGender());
        }
        params.put(property, finalValue);
        // Captured as a final copy, so the callback shows and stores exactly the value that was
        // sent, even if editedInfo changes before the response arrives.
        final String valueToSend = finalValue;

        newRequestTemplate().getForObject(url, BaseResponse.class, new DefaultHttpListener(this) {
            @Override
            protected void onResponseNormal(Object data) {
                handleResponse((BaseResponse) data);
            }

            // The response body is not inspected; any normal response counts as success. Each
            // branch updates the label and ownerInfo. Height also reruns the step statistics
            // because the distance depends on height. Height, weight and target are broadcast;
            // birthday and gender are not.
            protected void handleResponse(BaseResponse response) {
                if (property.equals("height")) {
                    heightText.setText(valueToSend + "CM");
                    ownerInfo.setHeight(Integer.parseInt(valueToSend));
                    updateStepStats(ownerInfo);
                    broadcastChange(property, valueToSend);
                } else if (property.equals("birthday")) {
                    // The label shows the year and month parts of the sent birthday joined by a
                    // hyphen, the same format refreshInfoViews uses.
                    String[] birthStr = OwnerInfoObject.convertBirthdayToYearMonth(Integer.parseInt(valueToSend));

                    birthdayText.setText(birthStr[0] + "-" + birthStr[1]);
                    ownerInfo.setBirthday(Integer.parseInt(valueToSend));
                } else if (property.equals("weight")) {
                    weightText.setText(valueToSend + "KG");
                    ownerInfo.setWeight(Integer.parseInt(valueToSend));
                    broadcastChange(property, valueToSend);
                } else if (property.equals("gender")) {
                    sexText.setText(OwnerInfoObject.genderInt2String(Integer.parseInt(valueToSend)));
                    ownerInfo.setGender(Integer.parseInt(valueToSend));
                } else if (property.equals("target")) {
                    targetText.setText(valueToSend + getString(R.string.sport_step) + "/" + getString(R.string.sport_day));
                    ownerInfo.setTarget(Integer.parseInt(valueToSend));
                    broadcastChange(property, valueToSend);
                }

            }
        }, params);
    }

    /**
     * On success with non-null data, ownerInfo is replaced and gaps are filled: height 120, weight
     * 25 and target 3000 when missing or non-positive, and gender 1 when missing. Birthday gets no
     * default. editedInfo is then copied field by field from ownerInfo (also when data is null),
     * and the views are refreshed.
     */
    private void loadOwnerInfo(String udid) {
        SportOwnerInfoRequest dataRequest = new SportOwnerInfoRequest(this, SportMessage.class);
        dataRequest.getOwnerInfo(udid, new DataRequestListener<OwnerInfoObject>() {
            @Override
            public void onSuccessResponse(OwnerInfoObject data, int requestCode) {
                if (data != null) {
                    ownerInfo = data;
                    if (ownerInfo.getHeight() == null || ownerInfo.getHeight() <= 0) {
                        ownerInfo.setHeight(120);
                    }
                    if (ownerInfo.getWeight() == null || ownerInfo.getWeight() <= 0) {
                        ownerInfo.setWeight(25);
                    }
                    if (ownerInfo.getTarget() == null || ownerInfo.getTarget() <= 0) {
                        ownerInfo.setTarget(3000);
                    }
                    if (ownerInfo.getGender() == null) {
                        ownerInfo.setGender(1);
                    }
                }
                editedInfo.setHeight(ownerInfo.getHeight());
                editedInfo.setWeight(ownerInfo.getWeight());
                editedInfo.setBirthday(ownerInfo.getBirthday());
                editedInfo.setGender(ownerInfo.getGender());
                editedInfo.setTarget(ownerInfo.getTarget());
                refreshInfoViews(ownerInfo);
            }

            @Override
            public boolean onErrorResponse(DataRequestException e, int requestCode) {
                return false;
            }
        });
    }

    /**
     * Redraws every label from info. A null gender shows an empty label and a birthday of 0 shows
     * an empty label; weight, height and target always get their unit suffixes.
     */
    private void refreshInfoViews(OwnerInfoObject info) {
        updateStepStats(info);

        if (info.getGender() == null) {
            sexText.setText("");
        } else {
            sexText.setText(OwnerInfoObject.genderInt2String(info.getGender()));
        }

        // Converted before the zero check; the result is used only when the birthday is non-zero.
        String[] birthArr = OwnerInfoObject.convertBirthdayToYearMonth(info.getBirthday());
        if (info.getBirthday() == 0) {
            birthdayText.setText("");
        } else {
            birthdayText.setText(birthArr[0] + "-" + birthArr[1]);
        }
        weightText.setText(info.getWeight() + "KG");
        heightText.setText(info.getHeight() + "CM");
        targetText.setText(info.getTarget() + getString(R.string.sport_step) + "/" + getString(R.string.sport_day));
    }

    /**
     * adorn is the day count shown in daysText, and counter is the step total. Nothing is updated
     * unless adorn is positive, which also keeps the divisions below from dividing by zero.
     */
    private void updateStepStats(OwnerInfoObject info) {
        int adorn = info.getAdorn() == null ? 0 : info.getAdorn();
        if (adorn > 0) {
            daysText.setText(String.valueOf(adorn));

            int height = info.getHeight();
            int total = info.getCounter() == null ? 0 : info.getCounter();
            // Daily average. Examples: 10000 steps over 3 days gives 3333.33, shown as 3333. A
            // total of 2 over 3 days gives 0.67, raised to 1 so a small non-zero total never shows
            // 0. One day shows the raw total.
            float avg = (float) total / adorn;
            int avgSteps = (avg > 0 && avg < 1) ? 1 : Math.round(avg);
            if (adorn == 1) {
                avgSteps = total;
            }
            stepCountText.setText(String.valueOf(avgSteps));

            // Step length estimated from height and step frequency
            float avgPerHour = (float) total / (adorn * 24 * 60 * 30);
            float stepWidth = 0.0F;
            if (avgPerHour < 2) {
                stepWidth = height / 5F;
            } else if (avgPerHour < 3) {
                stepWidth = height / 4F;
            } else if (avgPerHour < 4) {
                stepWidth = height / 3F;
            } else if (avgPerHour < 5) {
                stepWidth = height / 2F;
            } else if (avgPerHour < 6) {
                stepWidth = height / 1.2F;
            } else if (avgPerHour < 8) {
                stepWidth = height / 1F;
            } else {
                stepWidth = height * 1.2F;
            }
            // Stride is in centimetres, so dividing by 100000 gives kilometres. Example: 35 *
            // 10000 / 100000 = 3.5.
            float avgDistance = stepWidth * total / 100000;

            String distance = "0";
            // Distances under 0.01 show "0"; larger ones are formatted to two decimal places.
            if (avgDistance >= 0.01) {
                distance = MathUtils.formatDecimalToString(avgDistance, 2);
            }
            distanceText.setText(distance);
        }
    }

    /**
     * Tells other components about an edited field through action "Sport.OwnerInfo", with the
     * property name and new value as extras. Passing the permission restricts delivery to
     * receivers that hold it.
     */
    private void broadcastChange(String editedProperty, String editedValue) {
        Intent intent = new Intent("Sport.OwnerInfo");
        intent.putExtra("Sport.OwnerInfo.name", editedProperty);
        intent.putExtra("Sport.OwnerInfo.value", editedValue);
        sendBroadcast(intent, "com.fentarex.niu.permission.RECEIVER_BROAD_CAST");
    }
}
