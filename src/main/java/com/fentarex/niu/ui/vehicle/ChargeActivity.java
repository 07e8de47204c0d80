/*
 * Shows the selected vehicle's charging state (battery as a ring progress, temperature as a marker
 * slid along a scale, a charging label) and lets the user start or end charging. Once the layout
 * is measured, a Timer ticks every 5 seconds and posts refreshState to the main thread, which
 * redraws only from the cached DeviceConfig; within this class that object is written only by
 * queryChargeInfo. A button tap sends endCharge or startCharge, whose success triggers a
 * chargeInfo query that records pendingAction. refreshState clears pendingAction once the device
 * reports the target state, and a 30-second follow-up query calls cancelCharge if a user operation
 * is still reported. The flags allowUpdate, pendingAction, setFailed and userState carry state
 * between these callbacks and the refresh.
 */
package com.fentarex.niu.ui.vehicle;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceGuardian;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.entity.VehicleChargeResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.CircleTextProgressbar;
import com.fentarex.niu.util.UIHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: ChargeActivity
 * @Description: 充电页面
 */

public class ChargeActivity extends CommonActivity implements View.OnClickListener {

    private CircleTextProgressbar progressBar; // 自定义进度条控件
    private TextView chargeButton; //充电按钮
    /**
     * Scale image whose measured pixel width maps a temperature of 0 to 100 onto a position along
     * it.
     */
    private ImageView temperatureLine;
    /**
     * Created in onCreate's thread, so it posts to the main thread; the timer tick and the delayed
     * checks go through it so views are only touched there.
     */
    private Handler handler;
    /**
     * Cached device object that queryChargeInfo overwrites field by field and refreshState reads
     * on every tick.
     */
    private DeviceConfig device;
    private LinearLayout temperatureLayout;
    /**
     * Captured once after layout; refreshState changes its left margin and reassigns it on each
     * tick.
     */
    private RelativeLayout.LayoutParams temperatureLayoutParams;
    private float temperatureOffset; // 温度指示的左间距偏移
    private TextView temperatureText; // 温度TV
    private TextView batteryText; // 电量百分比TV
    private TextView chargeStateText; // 充电状态TV
    /**
     * Stays 0 until the posted runnable in initProgress reads it, which is why the timer is only
     * scheduled from there.
     */
    private int temperatureLineWidth;

    /**
     * Created in initTimer but scheduled from initProgress's posted runnable; onDestroy cancels
     * and clears both.
     */
    private TimerTask timerTask;
    private Timer timer;

    private ImageView titleRightIcon;

    private int userState; // 首次显示充电状态后置为1

    /**
     * Holds only the dialog from the most recent showLoading call; dismissLoading acts on that
     * one.
     */
    private Dialog loadingDialog;

    /**
     * Null while no command awaits confirmation; set to finishAction or startAction only when the
     * post-command chargeInfo query returns OK, and cleared by refreshState or a successful
     * cancelCharge.
     */
    private String pendingAction;
    private final String finishAction = "FINISH_CHARGE"; // 关闭充电
    private final String startAction = "START_CHARGE"; // 开始充电
    /**
     * 定时刷新时是否可以更新充电状态：点击充电按钮后置为false，
     * 发送命令后查询到充电状态时置为true，命令或查询失败时也置为true。
     */
    private boolean allowUpdate;
    /**
     * 取消充电成功后置为true，下次刷新时提示用户设置失败
     */
    private boolean setFailed;

    public ChargeActivity() {
        super("ChargeActivity", null, true);
        // Starting true lets the first refresh show the real state and button label.
        allowUpdate = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_activity);

        // initViews must run first because initProgress uses progressBar and temperatureLine;
        // initTimer may follow initProgress because the posted runnable that schedules the timer
        // runs only after onCreate returns.
        initViews();
        initProgress();
        initTimer();
    }

    private void initViews() {
        progressBar = (CircleTextProgressbar) findViewById(R.id.progress);
        chargeButton = (TextView) findViewById(R.id.tv_close_or_start_charge);
        chargeButton.setOnClickListener(this);
        temperatureLine = (ImageView) findViewById(R.id.iv_temperature_line);
        // Must exist before the delayed post below and before the first timer tick.
        handler = new Handler();
        device = UserMemoryCache.getInstance().getSelectedDevice();

        temperatureLayout = (LinearLayout) findViewById(R.id.v_index_contet);
        temperatureText = (TextView) findViewById(R.id.tv_temperature);
        batteryText = (TextView) findViewById(R.id.tv_battery);
        chargeStateText = (TextView) findViewById(R.id.tv_charge_state);
        titleRightIcon = (ImageView) findViewById(R.id.iv_title_right);
        titleRightIcon.setOnClickListener(this);
        // If a user operation is already in progress on entry, loading is shown and the state is
        // queried once after 25 seconds without recording an action. This is skipped if a refresh
        // has already shown the state or the activity is finishing. That query cancels the request
        // if the user operation is still in progress.
        if (device.getChargeUserState() == 1) {
            showLoading();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && userState == 0) {
                        queryChargeInfo(null, false);
                    }
                }
            }, 25000);
        }
    }

    private void initProgress() {
        progressBar.setProgressLineWidth(23);
        progressBar.setTimeMillis(2500);
        progressBar.setProgressColor(getResources().getColor(R.color.color_1e74b6));
        progressBar.setOutLineWidth(0);
        progressBar.setOutLineColor(Color.WHITE);
        progressBar.setProgressType(CircleTextProgressbar.ProgressType.COUNT);

        // Posting to the view defers this until it is laid out, so getWidth returns the measured
        // width and the layout params exist before any refresh uses them.
        temperatureLine.post(new Runnable() {
            @Override
            public void run() {
                temperatureLayoutParams = (RelativeLayout.LayoutParams) temperatureLayout.getLayoutParams();
                temperatureLineWidth = temperatureLine.getWidth();
                // 获取偏移数据
                temperatureOffset = getResources().getDimension(R.dimen.DIMEN_25DP);
                // Delay 0 gives an immediate first refresh, then one every 5000 ms until onDestroy
                // cancels the timer.
                timer.schedule(timerTask, 0, 5000);
            }
        });
    }

    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view work is handed to the
                // main-thread handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshState();
                    }
                });
            }
        };
    }

    private void refreshState() {
        //设置温度
        float offset = (temperatureLineWidth / 100f) * device.getTemp() - temperatureOffset;
        temperatureLayoutParams.setMargins((int) offset, 0, 0, 0);
        temperatureLayout.setLayoutParams(temperatureLayoutParams);
        Log.i("ChargeActivity", "run: temp = " + device.getTemp());
        temperatureText.setText(device.getTemp() + "℃");
        //设置电量
        int percent = (int) ((device.getChargeBattery() / 100D) * 77);
        //设置进度
        progressBar.setProgress(percent);
        batteryText.setText(device.getChargeBattery() + "%");
        // Labels are rewritten only when the device reports no user operation and no command is
        // waiting on its follow-up; otherwise the waiting text is shown, which also makes onClick
        // ignore taps.
        if (device.getChargeUserState() == 0 && allowUpdate) {
            // Marks that the state has been shown, so the 25-second entry check in initViews sends
            // nothing.
            userState = 1;
            dismissLoading();
            // One-shot notice raised by a successful cancelCharge; clearing it first keeps the
            // toast from repeating on later ticks.
            if (setFailed) {
                setFailed = false;
                Toast.makeText(this, "设置失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            if (device.getChargeState() == 1) {
                if (chargeStateText.getVisibility() != View.VISIBLE) {
                    chargeStateText.setVisibility(View.VISIBLE);
                }
                chargeButton.setText("结束充电");

            } else {
                if (chargeStateText.getVisibility() != View.GONE) {
                    chargeStateText.setVisibility(View.GONE);
                }
                chargeButton.setText("开始充电");

            }


            // A pending command is confirmed once the cached state matches it: ending needs
            // chargeState other than 1, starting needs exactly 1; until then pendingAction stays
            // set for the 30-second follow-up.
            if (finishAction.equals(pendingAction)) {
                if (device.getChargeState() != 1) {
                    dismissLoading();
                    pendingAction = null;
                }

            } else if (startAction.equals(pendingAction)) {
                if (device.getChargeState() == 1) {
                    dismissLoading();
                    pendingAction = null;
                }
            }
        } else {
            // The waiting text doubles as a lock: onClick compares the button text against it and
            // sends nothing while it is shown.
            chargeButton.setText("信号传输中，请耐心等待");
        }

    }

    private void finishCharge() {
        Log.i("ChargeActivity", "finishCharge: ");
        // The dialog stays up until a failure handler or refreshState dismisses it.
        showLoading();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        HashMap<String, String> param = new HashMap<>();
        param.put("udid", device.getUdid());
        param.put("uid", userMemoryCache.getUid());
        param.put("token", userMemoryCache.getToken());
        RequestTemplate template = new RequestTemplate(getClass().getName());
        // The braces are filled from param by key, so the map keys must match the placeholder
        // names.
        template.getForObject("https://api.vehicle-service.example/home/endCharge?udid={udid}&uid={uid}&token={token}",
                DeviceGuardian.class, new DefaultHttpListener() {
                    @Override
                    protected void onResponseNormal(Object response) {
                        handleResponse((DeviceGuardian) response);
                    }

                    protected void handleResponse(DeviceGuardian response) {
                        // Records the sent action once the chargeInfo query succeeds, and re-enables
                        // refreshes when that query ends. The command's own response is not
                        // inspected.
                        queryChargeInfo(finishAction, true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If the device still has not reached the requested state 30
                                // seconds later, a plain query follows, and it calls cancelCharge
                                // while the user operation is still in progress.
                                if (!isFinishing() && !TextUtils.isEmpty(pendingAction)) {
                                    queryChargeInfo(null, false);
                                }
                            }
                        }, 30000);
                    }

                    @Override
                    protected void onResponseUnnormal(Object response) {
                        super.onResponseUnnormal(response);
                        // Refresh is re-enabled so the next tick replaces the waiting text with
                        // the real state; unlike onErrorResponse, this override adds no toast.
                        dismissLoading();
                        allowUpdate = true;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoading();
                        allowUpdate = true;
                        Toast.makeText(ChargeActivity.this, "设置失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }, param);
    }

    private void startCharge() {
        Log.i("ChargeActivity", "startCharge: ");
        showLoading();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        HashMap<String, String> param = new HashMap<>();
        param.put("udid", device.getUdid());
        param.put("uid", userMemoryCache.getUid());
        param.put("token", userMemoryCache.getToken());
        RequestTemplate template = new RequestTemplate(getClass().getName());
        template.getForObject("https://api.vehicle-service.example/home/startCharge?udid={udid}&uid={uid}&token={token}",
                DeviceGuardian.class, new DefaultHttpListener() {
                    @Override
                    protected void onResponseNormal(Object response) {
                        handleResponse((DeviceGuardian) response);
                    }

                    protected void handleResponse(DeviceGuardian response) {
                        // Same follow-up as finishCharge, but records startAction, which
                        // refreshState clears once chargeState reads 1.
                        queryChargeInfo(startAction, true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && !TextUtils.isEmpty(pendingAction)) {
                                    queryChargeInfo(null, false);
                                }
                            }
                        }, 30000);
                    }

                    @Override
                    protected void onResponseUnnormal(Object response) {
                        super.onResponseUnnormal(response);
                        dismissLoading();
                        // Re-enabling refresh restores the button label on the next tick, so the
                        // user can tap again.
                        allowUpdate = true;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoading();
                        allowUpdate = true;
                        Toast.makeText(ChargeActivity.this, "设置失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }, param);
    }

    /**
     * 查询充电状态
     *
     * @param action     查询成功后记录的待完成操作
     * @param setPending 是否记录待完成操作
     */
    private void queryChargeInfo(final String action, final boolean setPending) {
        UserSession userSession = UserMemoryCache.getInstance().getUser();
        HashMap<String, String> param = new HashMap<>();
        param.put("udid", device.getUdid());
        param.put("uid", userSession.getUid());
        param.put("token", userSession.getToken());
        RequestTemplate template = new RequestTemplate(getClass().getName());
        // Plain queries (action null, setPending false) come from the 25-second entry check and
        // the 30-second follow-up; the commands call with their action and true.
        template.getForObject("https://api.vehicle-service.example/home/chargeInfo?udid={udid}&uid={uid}&token={token}",
                VehicleChargeResponse.class, new DefaultHttpListener() {
                    @Override
                    protected void onResponseNormal(Object response) {
                        handleResponse((VehicleChargeResponse) response);
                    }

                    protected void handleResponse(VehicleChargeResponse response) {
                        // Responses with any other code leave the cached device fields and
                        // pendingAction unchanged.
                        if (response.getCode() == HttpCodes.OK) {

                            device.setChargeState(response.getState()); //是否充电中
                            device.setIs_offline(response.getIs_offline()); // 设备是否在线
                            device.setChargeBattery(response.getBattery()); //充电电池百分比
                            device.setTemp(response.getTemp()); // 温度
                            device.setChargeUserState(response.getUser_state()); // 用户操作充电状态
                            // After a command the action is recorded and refreshes resume; a plain
                            // query instead asks the server to cancel when the freshly stored user
                            // state is nonzero.
                            if (setPending) {
                                pendingAction = action;
                                allowUpdate = true;
                            } else if (device.getChargeUserState() != 0) {
                                cancelCharge();
                            }

                        }
                    }

                    @Override
                    public void onFinish(Object response, boolean normal) {
                        // A failed follow-up query also ends the wait, so the button can be
                        // tapped again.
                        if (setPending && !normal) {
                            allowUpdate = true;
                        }
                    }
                }, param);
    }

    private void cancelCharge() {
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        HashMap<String, String> param = new HashMap<>();
        param.put("udid", device.getUdid());
        param.put("uid", userMemoryCache.getUid());
        param.put("token", userMemoryCache.getToken());
        RequestTemplate template = new RequestTemplate(getClass().getName());
        template.getForObject("https://api.vehicle-service.example/home/cancelCharge?udid={udid}&uid={uid}&token={token}",
                DeviceGuardian.class, new DefaultHttpListener() {
                    @Override
                    protected void onResponseNormal(Object response) {
                        handleResponse((DeviceGuardian) response);
                    }

                    protected void handleResponse(DeviceGuardian response) {
                        // A successful cancel stops refreshState waiting for a target state and
                        // sets setFailed so the next refresh that shows the state tells the user
                        // the setting failed.
                        if (response.getCode() == HttpCodes.OK) {
                            Log.i("ChargeActivity", "onResponseNormal: ");
                            pendingAction = null;
                            setFailed = true;
                        }
                    }
                }, param);
    }

    /**
     * 显示loading框
     */
    private void showLoading() {
        // Passing false as the last argument to the shared helper; the returned dialog is kept so
        // dismissLoading can close it.
        loadingDialog = UIHelper.showCommonLoadingDiaLog(this, null, false);
    }

    /**
     * 取消loading框
     */
    private void dismissLoading() {
        // Guards calls made before any dialog was shown, such as refreshState's first tick after a
        // plain entry.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_right: // 标题：充电电池时状态页面

                // Opens the battery status page for the same device, identified by its udid extra.
                Intent intent = new Intent(ChargeActivity.this, BatteryInfoActivity.class);
                intent.putExtra("udid", device.getUdid());
                startActivity(intent);
                break;
            case R.id.tv_close_or_start_charge: // 关闭或开始充电
                Log.i("ChargeActivity", "onClick: 111");
                // The button's own text is the state: the waiting text blocks taps, and the two
                // charge labels choose which command to send, so the strings here and in
                // refreshState must stay identical.
                if (!"信号传输中，请耐心等待".equals(chargeButton.getText().toString())) {
                    // Without a connection nothing is sent and allowUpdate is left untouched, so
                    // the label keeps following the device state.
                    if (Networks.getInstance().isNetConnected()) {
                        // Keeps the timer refresh from overwriting the waiting text until the
                        // command fails or its follow-up chargeInfo query ends.
                        allowUpdate = false;
                        if ("结束充电".equals(chargeButton.getText().toString())) {
                            finishCharge();

                        } else if ("开始充电".equals(chargeButton.getText().toString())) {
                            startCharge();
                        }

                        // Set after the request is dispatched; it stays until a failure re-enables
                        // refresh or the follow-up query lets refreshState rewrite the label.
                        chargeButton.setText("信号传输中，请耐心等待");

                    } else {
                        Toast.makeText(ChargeActivity.this, R.string.care_network_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the 5-second refresh; the delayed 25- and 30-second checks are guarded
        // by isFinishing instead.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
