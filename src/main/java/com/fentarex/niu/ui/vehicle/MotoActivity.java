/*
 * Runs the remote power-supply or power-cut screen for the vehicle selected in UserMemoryCache.
 * initViews picks the wording from the cached moto state. A tap on the start text restarts the
 * ring and sends motoCharge or motoDischarge. The progress listener then holds the ring at about
 * 70% until a motoChargeInfo reply has set ready and the user state is no longer 1. Delayed
 * runnables on the UI-thread handler swap the hint text and, after 30s, re-query; a user state
 * still at 1 then calls cancelMotoCharge, which resets the screen for a retry. The flags
 * initialPhase, countdownActive and ready are shared by these callbacks and decide each branch.
 */
package com.fentarex.niu.ui.vehicle;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.MotoChargeStateResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.CircleTextProgressbar;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 远程断电
 */
public class MotoActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Passes null where MotoECUActivity passes a title string resource; the visible title is
     * written into titleText by initViews instead.
     */
    public MotoActivity() {
        super("MotoActivity", null, true);
    }

    /**
     * Selected vehicle, overwritten in place by queryChargeState; package-private because
     * MotoStateTimerTask reads its moto user state.
     */
    DeviceConfig deviceConfig;
    private TextView titleText;
    private TextView chargeText;
    /**
     * progressBar, startText and handler are package-private so MotoStateTimerTask can drive them
     * directly.
     */
    CircleTextProgressbar progressBar;
    private ImageView completeImage;
    private TextView completeText;
    TextView startText;
    Handler handler;
    /**
     * Hint line below the ring: hidden by updateButtons and by a successful cancel, shown with
     * changing text by the scheduleHints runnables.
     */
    private TextView waitText;

    /**
     * 远程电池的状态 0未断电 1断电
     */
    private int motoState;
    /**
     * Becomes true only from an OK reply to a non-cancel state query, and each start tap clears
     * it; the listener will not finish a run past 53.9 while it is false.
     */
    private boolean ready; // 状态查询完成标识


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moto_activity);

        initViews();

        // Must follow initViews, because it touches the bound views and reads deviceConfig.
        updateButtons();

        setupProgressListener();
    }

    /**
     * Registers the callback with id 1 that turns ring progress into a percentage and decides
     * whether to hold, finish or keep going; 77 is treated as the full value.
     */
    private void setupProgressListener() {
        progressBar.setCountdownProgressListener(1, new CircleTextProgressbar.OnCountdownProgressListener() {

            @Override
            public void onProgress(int what, float progress) {
                // Percentage of 77: for example 38.5 gives 50% and 77 gives 100%. The completion
                // branch below overwrites this text in the same call.
                completeText.setText((int) (progress / 77 * 100) + "%");

                // Runs on the first callback only while initialPhase is still true, in practice a
                // run restarted by initViews, because onClick and MotoStateTimerTask clear the
                // flag themselves. It sends the state query that can set ready and starts the hint
                // timers.
                if (initialPhase) {
                    initialPhase = false;

                    queryChargeState(false);

                    startText.setVisibility(View.INVISIBLE);
                    scheduleHints();
                }
                // 53.9 is 70% of 77, the point where the ring waits for the device state.
                if (progress >= 53.9f) {

                    // Finishing needs both a returned state query and a user state other than 1;
                    // otherwise the else branch pauses the ring at this point.
                    if (deviceConfig.getMotoUserState()!=1&&(ready)) {
                        // With countdownActive false, every pending hint runnable and the 30s
                        // re-query return without acting.
                        countdownActive = false;
                        progressBar.stopProgress(CircleTextProgressbar.ProgressType.COUNT);

                        // The success UI appears only once progress reaches the full 77.
                        if (progress >= 77) {
                            // 完成进度:车位图标与，车已经进入状态 完成文字显示
                            MotoActivity.this.progress = 77;

                            updateButtons();

                            startText.setText("完成");
                            completeText.setVisibility(View.VISIBLE);
                            // The title set in initViews tells which operation ran; the success
                            // image is the opposite of the image shown at the start.
                            if ("远程供电".equals(titleText.getText().toString())) {
                                completeText.setText("供电成功");
                                completeImage.setImageResource(R.drawable.moto_type_true_image);
                            } else {
                                completeText.setText("断电成功");
                                completeImage.setImageResource(R.drawable.moto_type_false_image);
                            }
                        }

                    }else{
                        // 进度停留到50-70% 之间 等待启动
                        progressBar.stopProgress(CircleTextProgressbar.ProgressType.PROGRESS_STOP);

                        // Keeps the hint runnables live while the ring waits here for the state.
                        countdownActive = true;
                    }
                }
            }
        });
    }

    /**
     * Binds the views, sets the ring to a 2.5s COUNT run, and chooses the texts and starting image
     * from the cached moto state.
     */
    private void initViews() {
        // 获取当前选中的车辆
        deviceConfig = UserMemoryCache.getInstance().getSelectedDevice();

        titleText = (TextView) findViewById(R.id.tv_title);
        chargeText = (TextView) findViewById(R.id.tv_charge_text);
        progressBar = (CircleTextProgressbar) findViewById(R.id.progress);
        completeImage = (ImageView) findViewById(R.id.iv_complete);
        completeText = (TextView) findViewById(R.id.tv_complete);
        startText = (TextView) findViewById(R.id.tv_start);
        startText.setOnClickListener(this);
        waitText = (TextView) findViewById(R.id.charge_wait_text);

        // 设置进度属性属性
        progressBar.setProgressLineWidth(23);
        progressBar.setTimeMillis(2500L);
        progressBar.setProgressColor(0xff000000);
        progressBar.setOutLineWidth(0);
        progressBar.setOutLineColor(0xFFFFFFFF);
        progressBar.setProgressType(CircleTextProgressbar.ProgressType.COUNT);

        // Created on the UI thread, so anything posted to it runs there, including posts from
        // MotoStateTimerTask on the timer thread.
        handler = new Handler();

        // 当前状态硬件判断 0通电  1 断电
        motoState = deviceConfig.getMotoState();
        // A value of 0 selects the supply wording and later requestCharge; any other value selects
        // the cut wording and requestDischarge.
        if (motoState == 0) {
            titleText.setText("远程供电");
            chargeText.setText(getResources().getString(R.string.moto_true_text));
            startText.setText("我知道了，确认供电");
            completeImage.setImageResource(R.drawable.moto_type_false_image);
        } else {
            titleText.setText("远程断电");
            chargeText.setText( getResources().getString(R.string.moto_false_text));
            startText.setText("我知道了，确认断电");
            completeImage.setImageResource(R.drawable.moto_type_true_image);
        }

        // 加速进度动画
        if (deviceConfig.getMotoUserState() == 1) {
            completeText.setVisibility(View.VISIBLE);
            // With user state 1 the ring restarts at once in PROGRESS_70 mode. The listener's
            // initialPhase branch then queries the state and starts the hints.
            progressBar.setProgressType(CircleTextProgressbar.ProgressType.PROGRESS_70);
            progressBar.reStart();
        }
    }

    /**
     * Returns the screen to idle, with the start text shown and the hint hidden. It re-reads
     * motoState so that a state refreshed by queryChargeState picks the next tap's request. It
     * leaves the start text's wording alone.
     */
    final void updateButtons() {
        if (startText.getVisibility() != View.VISIBLE) {
            startText.setVisibility(View.VISIBLE);
        }

        if (waitText.getVisibility() != View.GONE) {
            waitText.setVisibility(View.GONE);
        }

        // 根据当前状态判断
        motoState = deviceConfig.getMotoState();
    }

    /**
     * Cancels and nulls the task and the timer when they are set, so a second call does nothing.
     * It is called from onDestroy, the cancel path and MotoStateTimerTask.
     */
    final void cancelTimers() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Posts three delayed runnables on the handler. Each one returns early when the activity is
     * finishing or countdownActive is false, so a completed run silences any that are still
     * pending.
     */
    final void scheduleHints() {
        // 1s后显示提示
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()||!countdownActive)return;
                if (waitText.getVisibility() != View.VISIBLE) {
                    waitText.setVisibility(View.VISIBLE);
                }
                waitText.setText(getResources().getString(R.string.lock_text));
            }
        }, 1000);

        // 15s后更换提示内容
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()||!countdownActive)return;
                if (waitText.getVisibility() != View.VISIBLE) {
                    waitText.setVisibility(View.VISIBLE);
                }
                waitText.setText(getResources().getString(R.string.lock_text1));
            }
        }, 15000);

        // 30s后查询状态
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()||!countdownActive)return;
                // Passing true makes the reply call cancelCharge when the device still reports
                // user state 1 after 30s, instead of setting ready.
                queryChargeState(true);
            }
        }, 30000);

    }

    /**
     * Asks the server to cancel the pending operation. On an OK code the screen switches to a
     * retry state with a failure message; any other code leaves the screen unchanged.
     */
    private void cancelCharge() {
        UserSession user = UserMemoryCache.getInstance().getUser();
        String url = "https://api.motoservice.example/home/cancelMotoCharge?udid={udid}&uid={uid}&token={token}";

        HashMap<String, String> uriVariables = new HashMap<String, String>();
        uriVariables.put("udid", deviceConfig.getUdid());
        uriVariables.put("uid", user.getUid());
        uriVariables.put("token", user.getToken());

        RequestTemplate template = new RequestTemplate(getClass().getName());
        template.getForObject(url, BaseResponse.class, new DefaultHttpListener() {

            @Override
            protected void onResponseNormal(Object result) {
                BaseResponse bResponse = (BaseResponse) result;
                handleCancelResponse(bResponse);
            }

            protected final void handleCancelResponse(BaseResponse bResponse) {
                if (bResponse.getCode() == HttpCodes.OK) {
                    if (waitText.getVisibility() != View.GONE) {
                        waitText.setVisibility(View.GONE);
                    }

                    if (startText.getVisibility() != View.VISIBLE) {
                        startText.setVisibility(View.VISIBLE);
                    }

                    // Timers and ring are reset so that a later tap on the 重试 text goes through
                    // onClick's normal start path.
                    cancelTimers();
                    progressBar.setProgress(0);
                    progressBar.stop();

                    startText.setText("重试");

                    deviceConfig.getMotoState();
                    completeText.setVisibility(View.VISIBLE);
                    // Picks the failure message for the operation named in the title.
                    if ("远程供电".equals(titleText.getText().toString())) {
                        completeText.setText("供电失败");
                    } else {
                        completeText.setText("断电失败");
                    }
                }
            }
        }, uriVariables);
    }

    /**
     * Timer and task, cancelled and nulled together by cancelTimers; either may be null.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Sends motoCharge for the selected device, with udid, uid and token filled into the URL
     * template. On OK it starts the hint timers and a normal state query that will set ready.
     */
    private void requestCharge() {
        UserSession user = UserMemoryCache.getInstance().getUser();
        String url = "https://api.motoservice.example/home/motoCharge?udid={udid}&uid={uid}&token={token}";

        HashMap<String, String> uriVariables = new HashMap<String, String>();
        uriVariables.put("udid", deviceConfig.getUdid());
        uriVariables.put("uid", user.getUid());
        uriVariables.put("token", user.getToken());

        RequestTemplate template = new RequestTemplate(getClass().getName());
        template.getForObject(url, BaseResponse.class, new DefaultHttpListener() {

            @Override
            protected void onResponseNormal(Object result) {
                BaseResponse bResponse = (BaseResponse) result;
                handleChargeResponse(bResponse);
            }

            protected final void handleChargeResponse(BaseResponse bResponse) {
                if (bResponse.getCode() == HttpCodes.OK) {
                    scheduleHints();

                    queryChargeState(false);
                }
            }
        }, uriVariables);
    }

    /**
     * 请求断电
     */
    private void requestDischarge() {
        // Follows the same flow as requestCharge, but against motoDischarge. A non-OK code starts
        // no hints and leaves ready false, so the ring holds at 70%.
        UserSession user = UserMemoryCache.getInstance().getUser();
        String url = "https://api.motoservice.example/home/motoDischarge?udid={udid}&uid={uid}&token={token}";

        HashMap<String, String> uriVariables = new HashMap<String, String>();
        uriVariables.put("udid", deviceConfig.getUdid());
        uriVariables.put("uid", user.getUid());
        uriVariables.put("token", user.getToken());

        RequestTemplate template = new RequestTemplate(getClass().getName());
        template.getForObject(url, BaseResponse.class, new DefaultHttpListener() {

            @Override
            protected void onResponseNormal(Object result) {
                BaseResponse bResponse = (BaseResponse) result;
                handleDischargeResponse(bResponse);
            }

            protected final void handleDischargeResponse(BaseResponse bResponse) {
                if (bResponse.getCode() == HttpCodes.OK) {
                    scheduleHints();

                    queryChargeState(false);
                }
            }
        }, uriVariables);
    }

    /**
     * Fetches motoChargeInfo and copies state and user_state into the shared deviceConfig, which
     * the listener, updateButtons and MotoStateTimerTask read later.
     */
    private void queryChargeState(final boolean cancelWhenOpen){
        UserSession user = UserMemoryCache.getInstance().getUser();
        String url = "https://api.motoservice.example/home/motoChargeInfo?udid={udid}&uid={uid}&token={token}";

        HashMap<String, String> uriVariables = new HashMap<String, String>();
        uriVariables.put("udid", deviceConfig.getUdid());
        uriVariables.put("uid", user.getUid());
        uriVariables.put("token", user.getToken());

        RequestTemplate template = new RequestTemplate(getClass().getName());
        template.getForObject(url, MotoChargeStateResponse.class, new DefaultHttpListener() {

            @Override
            protected void onResponseNormal(Object result) {
                MotoChargeStateResponse bResponse = (MotoChargeStateResponse) result;
                handleChargeStateResponse(bResponse);
            }

            protected final void handleChargeStateResponse(MotoChargeStateResponse bResponse) {
                if (bResponse.getCode() == HttpCodes.OK) {
                    Log.i("MotoActivity", "onResponseNormal:  " + " MotoState = " + bResponse.getState() + " MotoUserState = " + bResponse.getUser_state());
                    deviceConfig.setMotoState(bResponse.getState());
                    deviceConfig.setMotoUserState(bResponse.getUser_state());

                    // 车为已经进行断电动作状态进行关闭,重置
                    if(cancelWhenOpen){
                        if (bResponse.getUser_state() == 1) {
                            cancelCharge();
                        }
                    }else{
                        // Only the normal query marks ready, which lets the listener's next
                        // callback past 53.9 complete the run.
                        ready = true;
                    }

                }
            }
        }, uriVariables);
    }

    /**
     * Handles taps on the start text. With no network it only shows a toast, and with the text 完成
     * it closes the screen. Otherwise it restarts the ring in COUNT mode and sends the request
     * chosen by motoState.
     */
    @Override
    public void onClick(View view) {
    	
    	
        switch (view.getId()) {
            case R.id.tv_start:
                // 判断网络状况
                if (!Networks.getInstance().isNetConnected()) {
                    Toast.makeText(this, R.string.care_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("完成".equals(startText.getText().toString())) {
                    this.finish();
                    return;
                }

                // 开启进度
                ready = false;
                completeText.setVisibility(View.VISIBLE);
                progress = 0;
                // ready was cleared so that a state from an earlier query cannot complete this
                // run. initialPhase is cleared so the listener skips its first-callback branch;
                // the request's OK reply schedules the hints and the state query instead.
                initialPhase = false;

                startText.setVisibility(View.INVISIBLE);

                progressBar.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
                progressBar.reStart();

                // 当前状态 0通电  1 断电
                if (motoState == 0) {
                    requestCharge();
                } else {
                    requestDischarge();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 是否初始阶段
     */
    boolean initialPhase = true;
    /**
     * 倒计时是否有效
     */
    private boolean countdownActive = true;

    /**
     * Set to 0 on each start and to 77 when the listener completes a run.
     */
    private int progress;

    /**
     * Cancels the timer and its task together with the activity's teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.cancelTimers();
    }
}
