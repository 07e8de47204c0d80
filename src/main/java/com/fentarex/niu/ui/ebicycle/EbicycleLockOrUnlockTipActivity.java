/*
 * Sends a lock or unlock command for the vehicle named by the udid extra, then shows progress on a
 * circular countdown bar and the result on the same screen. A tap on the button sends the command
 * over Bluetooth through the static DataViewInterface, or to the server through
 * EbicycleLockDataRequest; a successful send restarts the bar. The bar's progress listener decides
 * the outcome. Near the end it may hand off to a background thread that polls lock status, posts
 * waiting hints through the Handler and cancels after 30 seconds. At the end it either shows a
 * retry state or calls upateLock to fetch and show the final lock state. Shared fields such as
 * lockResult, progressStop, mLockStatus, mBleStatus and mRemotelyLockFailure carry state between
 * the button, network callbacks, Bluetooth callbacks and the progress listener, and the button
 * handler resets them before each attempt.
 */
package com.fentarex.niu.ui.ebicycle;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.NewLockResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleLockDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.lostmode.LostModeMapActivity;
import com.fentarex.niu.ui.vehicle.DataViewInterface;
import com.fentarex.niu.util.ButtonUtils;
import com.fentarex.niu.util.CircleTextProgressbar;
import com.fentarex.niu.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Implements DataViewInterface so a Bluetooth component can report results back through
 * bleLockResult; the interface's other callbacks are left empty on this screen.
 */
public class EbicycleLockOrUnlockTipActivity extends CommonActivity implements DataViewInterface {
    private static final String TAG = EbicycleLockOrUnlockTipActivity.class.getSimpleName();
    /**
     * Set true on every progress tick and set false when upateLock shows the final state.
     */
    private boolean progressbaeIsRuning;
    private CircleTextProgressbar progressbar;
    private ImageView mLockImage;
    private TextView mText;
    private TextView btnLock;
    private ImageView mCommonHeaderIbBack;
    /**
     * Read from the intent with default 10, where 10 means lock and 20 means unlock; the retry
     * state overwrites it with LOCK_ERROR, and each button tap reads it from the intent again.
     */
    private int operation;
    private String udid;
    /**
     * Action for the current attempt, 1 to lock and 0 to unlock; getSuccessText also uses it to
     * pick the failure wording.
     */
    private int lockStart;
    /**
     * Read from the intent; the code treats 0 as online and 4 as offline, and offline blocks the
     * server path so that only Bluetooth is left.
     */
    private int deviceState = 0;
    /**
     * When 1, a tap tries Bluetooth first, but only if the adapter is on.
     */
    private int startBle;
    /**
     * Last flag passed to bleLockResult (0 done, 1 connected), reset to -1 on each tap; 1 at the
     * end of the bar means the device connected but never confirmed.
     */
    private int mBleStatus;
    /**
     * Set to 1 when the current attempt goes through Bluetooth and to -1 otherwise; it picks the
     * branch taken when the bar is full.
     */
    private int mLockStatus;
    private EbicycleLockDataRequest dataRequest = new EbicycleLockDataRequest();
    private boolean againLockFlag;
    /**
     * Set when the cancel request after 30 seconds succeeds; a full bar then shows retry instead
     * of fetching the device state.
     */
    private boolean mRemotelyLockFailure;
    /**
     * Static hook to the Bluetooth side; every use checks it for null, so with nothing assigned
     * the screen works only through the server.
     */
    public static DataViewInterface mDataViewInterface;
    private TextView mTvLockText;
    private TextView mTvUnlockText;
    /**
     * Device type from the intent; 5 selects the Bluetooth codes 97 and 98 instead of 1 and 2.
     */
    private int statusDataDeviceType;
    /**
     * Set by openBle so that the enable-Bluetooth dialog's dismiss listener does not close the
     * screen.
     */
    private boolean bleFlag;
    private TextView mTvBleLockTip;
    /**
     * Last lock_act and lock_status values from a successful status poll.
     */
    private Integer recursiveLockAct = 0;
    private Integer recursiveLockStatus = 0;
    /**
     * Both read from the intent; lock_mode NEW_LOCK_NO selects the polling flow, and with lock_act
     * NEW_LOCK_YES the command is also sent as soon as the view is built.
     */
    private int lock_act;
    private int lock_mode;
    /**
     * Becomes true when a poll reports lock_act 20 or a cancel succeeds; it ends the polling loop
     * and blocks the random early stop. A tap clears it only after the bar has ticked once.
     */
    private boolean lockResult;
    public EbicycleLockOrUnlockTipActivity() {
        // Passes TAG and the remote-lock title to CommonActivity; initView changes the title for
        // unlock.
        super(TAG, R.string.remote_lock, true);
    }

    private TextView mTvTitle;
    /**
     * Holds the return value of the latest dataRequest.start call.
     */
    boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebicycle_lock_or_unlock_activitys);
        initView();
        // initView must run first, because initData attaches listeners to the views that initView
        // looks up.
        initData();
        Logger.debug(TAG, "没有锁车车辆状态："+mDataViewInterface);
        // Starts the Bluetooth session only when a hook is set; onDestroy stops it through the
        // same hook.
        if(mDataViewInterface != null){
            mDataViewInterface.startBluetoothLockDevice();
        }
    }

    /**
     * Elapsed-time marks for the polling thread: the first hint at 1 s, the second hint at 15 s,
     * and the cancel request from 30 s on.
     */
    private static final long PROMPT_TIME_1_S = 1 * 1000L;
    private static final long PROMPT_TIME_15_S = 15 * 1000L;
    private static final long PROMPT_TIME_30_S = 30 * 1000L;
    /**
     * Codes 10 and 20 are shared by operation, lock_act and lock_mode; only operation is ever set
     * to LOCK_ERROR.
     */
    private static final int NEW_LOCK_YES = 10;
    private static final int NEW_LOCK_NO = 20;
    private static final int LOCK_ERROR = 30;       //点击重试 该状态下的更新展示UI

    private void initData() {
        progressbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Runs on each tick of a bar run started by reStart. Progress is scaled against 77, so
        // progress 38.5 gives pro 0.5 and shows 50%, and progress 77 is where the outcome checks
        // fire.
        progressbar.setCountdownProgressListener(1, new CircleTextProgressbar
                .OnCountdownProgressListener() {
            @Override
            public void onProgress(int what, final float progress) {
                progressbaeIsRuning = true;
                float pro = progress / 77;
                int nums = (int) (pro * 100);

                // Records that the bar has ticked at least once, which lets the next tap clear
                // lockResult.
                isFristStatrLock = true;
                Log.i(TAG, "onProgress:isFristStatrLock " + isFristStatrLock);

                // Picks a new stop threshold on every tick: nextInt(85) gives 0..84, % 16 gives
                // 0..15, and + 70 gives 70..85. For example, a draw of 37 gives 37 % 16 = 5, so
                // the threshold is 75%.
                Random rand = new Random();
                final int nextInt = rand.nextInt(85) % 16 + 70;
                // Fires at most once per attempt, because progressStop is set here and only a tap
                // clears it; lockResult already true also skips it.
                if (nums >= nextInt && !progressStop && !lockResult) {
                    Log.i(TAG, "onProgress: progressStop=" + progressStop + "  lockResult=" + lockResult);
                    progressStop = true;
                    // Only polling mode freezes the bar here; in any other mode the tick falls
                    // through and the bar runs on to 77.
                    if (lock_mode == NEW_LOCK_NO) {
                        progressbar.stopProgress(CircleTextProgressbar
                                .ProgressType.PROGRESS_STOP);
                        // The worker polls status through openRecursive every 500 ms; each call is
                        // a separate request, so several can be in flight at once.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // These flags are one-element arrays so that the anonymous
                                // listener below can change them even though the locals themselves
                                // are final.
                                boolean sending[] = {true}; //true 未发送过，false 已发送过
                                long time = 0;
                                boolean sendingRetry1s[] = {true}; //true 未发送过，false 已发送过
                                boolean sendingRetry15s[] = {true}; //true 未发送过，false 已发送过
                                // The loop ends when the screen is destroyed or when lockResult
                                // turns true. The latter happens when
                                // a status poll reports lock_act 20, or when a cancel request
                                // returns code 200.
                                while (!lockResult && !destroyed) {
                                    try {
                                        Thread.sleep(500);
                                        time += 500;
                                        //开始发送轮询接口
                                        openRecursive();
                                        // The first pass past 1 s posts hint 2; the continue skips
                                        // the later checks on that pass, so each hint uses its own
                                        // iteration.
                                        if (time >= PROMPT_TIME_1_S && sendingRetry1s[0]) {
                                            sendingRetry1s[0] = false;
                                            Message message = new Message();
                                            message.what = 2;
                                            handler.sendMessage(message);
                                            continue;
                                        }


                                        if (time >= PROMPT_TIME_15_S && sendingRetry15s[0]) {
                                            sendingRetry15s[0] = false;
                                            Message message = new Message();
                                            message.what = 3;
                                            handler.sendMessage(message);
                                            continue;
                                        }
                                        // From 30 s on, a cancel request goes out on every 500 ms
                                        // pass until one returns OK and clears sending[0], so a
                                        // slow server can receive several cancels.
                                        if (time >= PROMPT_TIME_30_S && sending[0]) {
                                            UserMemoryCache cache = UserMemoryCache.getInstance();
                                            UserSession user = cache.getUser();
                                            Map<String, String> params = new HashMap<>();
                                            params.put("udid", udid);
                                            params.put("uid", user.getUid());
                                            params.put("token", user.getToken());
                                            new RequestTemplate(getClass().getName()).getForObject(
                                                    "https://api.ebike-service.example/ev/cancelLock?udid={udid}&uid={uid}" +
                                                            "&token={token}",
                                                    BaseResponse.class, new DefaultHttpListener() {
                                                        @Override
                                                        protected void onResponseNormal(Object data) {
                                                            BaseResponse baseResponse = (BaseResponse) data;
                                                            handleCancelResponse(baseResponse);

                                                        }

                                                        protected void handleCancelResponse(BaseResponse baseResponse) {
                                                            // A successful cancel marks the remote failure and
                                                            // sets lockResult, which ends the loop; the progress
                                                            // listener later reads mRemotelyLockFailure to
                                                            // choose the retry state.
                                                            if (baseResponse.getCode() == HttpCodes.OK) {
                                                                Log.i("xcxcfss", "run:重新发送 ");
                                                                mRemotelyLockFailure = true;
                                                                sending[0] = false;
                                                                lockResult = true;
                                                                againLockFlag = true;
                                                            }
                                                        }
                                                    }, params);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // After onDestroy no message is posted; otherwise message 1 stops
                                // the bar on the Handler's thread.
                                if (destroyed) {
                                    return;
                                }
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }).start();
                        return;
                    }
                }

                // The percent text is updated on every tick that did not hand off to the polling
                // thread.
                mText.setVisibility(View.VISIBLE);
                mText.setText(nums + "%");

                // When the bar is full: in a Bluetooth attempt, mBleStatus 1 (connected but no
                // result) shows retry, and any other value, including success 0 and the reset
                // value -1, fetches the device state.
                if (progress >= 77) {
                    // 说明蓝牙离线锁车开关
                    if (mLockStatus == 1) {
                        if (mBleStatus == 1) {
                            // post runs the changes on the view's thread. Setting operation to
                            // LOCK_ERROR makes getSuccessText return failure wording chosen by
                            // lockStart; for example, lockStart 1 shows "锁车失败".
                            btnLock.post(new Runnable() {
                                @Override
                                public void run() {
                                    operation = LOCK_ERROR;
                                    mText.setVisibility(View.VISIBLE);
                                    mText.setText(getSuccessText());
                                    btnLock.setText("重试");
                                    btnLock.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            upateLock(udid);
                        }
                    } else {
                        Log.i("xcxcfss", "run:远程锁车 ");
                        // In a remote attempt, retry is shown only when the 30 s cancel has
                        // succeeded; otherwise the final state is fetched.
                        if (mRemotelyLockFailure) {
                            btnLock.post(new Runnable() {
                                @Override
                                public void run() {
                                    lock_wait_text.setVisibility(View.GONE);
                                    operation = LOCK_ERROR;
                                    mText.setVisibility(View.VISIBLE);
                                    mText.setText(getSuccessText());
                                    btnLock.setText("重试");
                                    btnLock.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            upateLock(udid);
                        }
                    }
                }
            }
        });

        mCommonHeaderIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends the command at once without a tap; it is used when the screen opens in polling mode
     * with lock_act 10, and it skips the tap handler's network and Bluetooth checks.
     */
    private void startLock() {

        btnLock.setVisibility(View.INVISIBLE);
        int lockAction = 0; // 默认是开锁
        // Only NEW_LOCK_YES locks. Every other operation value sends 0. On success the bar
        // restarts with type PROGRESS_70. On error the button comes back and the message is toasted.
        if (operation == NEW_LOCK_YES) {
            lockAction = 1; // 1:加锁
        } else if (operation == NEW_LOCK_NO) {
            lockAction = 0;
        }
        started = dataRequest.start(udid, lockAction,
                new DataRequestListener<String>() {
                    @Override
                    public void onSuccessResponse(String data, int action) {

                        progressbar.setProgressType(CircleTextProgressbar.ProgressType.PROGRESS_70);
                        progressbar.reStart();

                    }

                    @Override
                    public boolean onErrorResponse(DataRequestException e, int action) {
                        btnLock.setVisibility(View.VISIBLE);
                        Toast.makeText(EbicycleLockOrUnlockTipActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });
    }


    private boolean isFristStatrLock = false;
    private TextView lock_wait_text;

    /**
     * Reads every intent extra and looks up the views; udid, operation and deviceState must be set
     * here before any listener uses them.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initView() {
        Intent intent = getIntent();
        udid = intent.getStringExtra("udid");
        operation = intent.getIntExtra("operation", 10);
        lock_act = intent.getIntExtra("lock_act", 0);
        lock_mode = intent.getIntExtra("lock_mode", 0);
        deviceState = intent.getIntExtra("deviceState", 0);
        startBle = intent.getIntExtra("startBle", 0);
        statusDataDeviceType = intent.getIntExtra("statusDataDeviceType", 0);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        progressbar = (CircleTextProgressbar) findViewById(R.id.test);
        mLockImage = (ImageView) findViewById(R.id.iv_complete);
        mText = (TextView) findViewById(R.id.tv_complete);
        mTvLockText = (TextView) findViewById(R.id.tv_lock_text1);
        mTvBleLockTip = (TextView) findViewById(R.id.tv_ble_lock_tip);
        mTvUnlockText = (TextView) findViewById(R.id.tv_unlock_text);
        mCommonHeaderIbBack = (ImageView) findViewById(R.id.common_header_ib_back);
        lock_wait_text = (TextView) findViewById(R.id.lock_wait_text);
        progressbar.setProgressLineWidth(23);
        progressbar.setTimeMillis(2500);
        progressbar.setProgressColor(Color.BLACK);
        progressbar.setOutLineWidth(0);
        progressbar.setOutLineColor(Color.WHITE);
        progressbar.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
        btnLock = (TextView) findViewById(R.id.eb_enable_lost_lock_btn);
        // Operation 20 switches the title, button text and tips to unlock wording.
        if (operation == 20) {
            mTvTitle.setText(R.string.remote_unlock);
            btnLock.setText(getString(R.string.eb_unlock_btn_text));
            mLockImage.setImageResource(R.drawable.lock_car_icon);
            mTvLockText.setVisibility(View.GONE);
            mTvUnlockText.setVisibility(View.VISIBLE);
            mTvBleLockTip.setText(getString(R.string.enable_ble_unlock_tip));
        }

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Offline device with Bluetooth off: the dialog offers to turn it on. Any dismissal that
        // does not go through the confirm button leaves bleFlag false, so the screen closes.
        if (deviceState == 4 && !bluetoothAdapter.isEnabled()) {
            CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle("蓝牙未开启");
            dialog.setMessage("设备离线，请开启蓝牙后进行操作");
            dialog.setConfirmButton("开启", new CommonDialog.OnClickListener() {
                @Override
                public void onClick(View view, DialogInterface dialog) {
                    openBle();
                    dialog.dismiss();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    Log.i(TAG, "onDismiss: ");
                    if (!bleFlag) {
                        finish();
                    }
                }
            });
            dialog.show();
        }
        UserMemoryCache cache = UserMemoryCache.getInstance();
        DeviceConfig deviceConfig = cache.getDevice(udid);
        // Shows the Bluetooth tip only above API 21 and when the cached config for udid reports
        // bluetooth_support 1; the cache must hold a config for this udid.
        if (judgmentVersion() && deviceConfig.getBluetooth_support() == 1) {
            mTvBleLockTip.setVisibility(View.VISIBLE);
        } else {
            mTvBleLockTip.setVisibility(View.GONE);
        }

        btnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores a tap that comes within 3000 ms of the previous one.
                if (ButtonUtils.isFastDoubleClick(-1, 3000)) {
                    return;
                }
                Networks networks = Networks.getInstance();
                if (!networks.isNetConnected()) {
                    showToast(getString(R.string.care_network_error));
                    return;
                }

                // Resets the per-attempt flags so that the random stop, the cancel outcome and the
                // retry checks start fresh.
                if (EbicycleLockOrUnlockTipActivity.this.isFristStatrLock) {
                    lockResult = false;
                }
                progressStop = false;
                againLockFlag = false;
                mRemotelyLockFailure = false;
                // Reads operation from the intent again, because the retry state replaced it with
                // LOCK_ERROR.
                Intent intent = getIntent();
                operation = intent.getIntExtra("operation", 10);
                mLockStatus = -1;
                mBleStatus = -1;
                lockStart = 0;
                // lockStart becomes 1 for operation 10 and 0 for 20 or any other value.
                if (operation == NEW_LOCK_YES) {
                    TCAgent.onEvent(EbicycleLockOrUnlockTipActivity.this, getResources().getString(R.string
                            .talking_data_event_30));
                    lockStart = 1;
                } else if (operation == NEW_LOCK_NO) {
                    TCAgent.onEvent(EbicycleLockOrUnlockTipActivity.this, getResources().getString(R.string
                            .talking_data_event_31));
                    lockStart = 0;
                }

                if (startBle == 1) {
                    // 启动蓝牙连接
                    if (bleIsEnabled()) {
                        int lockBle = 0;
                        // Chooses the Bluetooth code: type 5 uses 97 to lock and 98 to unlock,
                        // other types use 1 to lock and 2 to unlock; for example, type 3 unlocking
                        // gives 2.
                        if (statusDataDeviceType == 5) {
                            if (lockStart == 0) {
                                lockBle = 98;
                            } else {
                                lockBle = 97;
                            }
                        } else {
                            if (lockStart == 0) {
                                lockBle = 2;
                            } else {
                                lockBle = 1;
                            }
                        }
                        // Passes flag 2 to bleLockResult, which takes its failure branch: an
                        // online device (0) also starts the server request, and an offline one (4)
                        // toasts the connecting text.
                        Log.i(TAG, "onClick: if " + lockBle);
                        // 启动蓝牙锁车流程
                        mLockStatus = 1;
                        // 离线蓝牙锁车
                        bleLockResult("蓝牙连接中", false, lockBle, 2);
                        if (mDataViewInterface != null) {
                            mDataViewInterface.startBleLock(lockBle, EbicycleLockOrUnlockTipActivity.this);
                        }
                    } else {
                        // Bluetooth is off: an offline device can only be reached after enabling
                        // it, so the tap ends at the enable prompt; otherwise the command goes to
                        // the server.
                        if (deviceState == 4) { // 离线
                            openBle();
                            return;
                        }
                        btnLock.setVisibility(View.INVISIBLE);
                        started = dataRequest.start(udid, lockStart,
                                dataRequestListener);
                    }
                } else {
                    // With Bluetooth disabled for this vehicle, an offline device does nothing
                    // here, because initView already offered to enable Bluetooth.
                    if (deviceState == 4) { // 离线直接返回，因为已经提示是否开启蓝牙
                        return;
                    }
                    btnLock.setVisibility(View.INVISIBLE);
                    started = dataRequest.start(udid, lockStart,
                            dataRequestListener);
                }
            }
        });
        if (lock_mode == NEW_LOCK_NO) {
            if (lock_act == NEW_LOCK_YES) {
                Log.i(TAG, "initView: 111121");
                startLock();
            }
        }
    }

    /**
     * Shared by taps and by the Bluetooth fallback. On success it restarts the bar and polls
     * status once; on error it shows the button again for a retry and toasts the message.
     */
    private DataRequestListener dataRequestListener = new DataRequestListener() {

        @Override
        public void onSuccessResponse(Object data, int action) {
            Log.i(TAG, "onSuccessResponse: 11111223");
            progressbar.reStart();
            openRecursive();

        }

        @Override
        public boolean onErrorResponse(DataRequestException e, int action) {
            btnLock.setVisibility(View.VISIBLE);
            String m = e.getMessage();
            Toast.makeText(EbicycleLockOrUnlockTipActivity.this, m, Toast.LENGTH_SHORT).show();
            return false;
        }
    };

    /**
     * Fetches lock status for udid. On an OK reply, lock_act 10 clears lockResult and 20 sets it;
     * other values and non-OK replies leave lockResult unchanged.
     */
    private void openRecursive() {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        UserSession user = cache.getUser();
        Map<String, String> params = new HashMap<>();
        params.put("udid", udid);
        params.put("uid", user.getUid());
        params.put("token", user.getToken());
        new RequestTemplate(getClass().getName()).getForObject("https://api.ebike-service.example/ev/lockstatus?udid={udid}&uid={uid}&token={token}",
                NewLockResponse.class, new DefaultHttpListener() {
                    @Override
                    protected void onResponseNormal(Object data) {
                        NewLockResponse response = (NewLockResponse) data;
                        handleLockStatus(response);
                    }

                    protected void handleLockStatus(NewLockResponse response) {
                        if (response != null && response.getCode() == HttpCodes.OK) {
                            recursiveLockAct = response.getLock_act();
                            recursiveLockStatus = response.getLock_status();

                            Log.i(TAG, "onResponseNormal: " + response.getLock_act());
                            if (response.getLock_act() == 10) {
                                lockResult = false;
                            } else if (response.getLock_act() == 20) {
                                lockResult = true;
                            }

                        }
                    }
                }, params);
    }

    /**
     * Left empty; this screen only receives Bluetooth results and does not start them for others.
     */
    @Override
    public void startBleLock(int lockBle, DataViewInterface dataViewInterface) {
    }

    /**
     * Created during field setup on the activity's thread, so messages from the polling thread
     * change the views on that thread: 1 stops the bar, 2 and 3 show the two waiting texts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 停止进度条
                    progressbar.stopProgress(CircleTextProgressbar.ProgressType.COUNT);
                    break;
                case 2:
                    lock_wait_text.setVisibility(View.VISIBLE);
                    lock_wait_text.setText(getResources().getString(R.string.lock_text));
                    break;
                case 3:
                    lock_wait_text.setVisibility(View.VISIBLE);
                    lock_wait_text.setText(getResources().getString(R.string.lock_text1));
                    break;
            }
        }
    };

    /**
     * Returns null for any operation value other than 10, 20 and LOCK_ERROR.
     */
    private String getSuccessText() {
        String successText = null;
        switch (operation) {
            case 10:
                successText = getString(R.string.lock_car_success);
                break;
            case 20:
                successText = getString(R.string.unlock_success);
                break;
            case LOCK_ERROR:
                successText = (lockStart == 1) ? "锁车失败" : "解锁失败";
                break;
        }
        return successText;
    }

    /**
     * Returns 0 for LOCK_ERROR or any other value that is not 10 or 20.
     */
    private int getSuccessLockImge() {
        int imgId = 0;
        switch (operation) {
            case 10:
                imgId = R.drawable.lock_car_icon;
                break;
            case 20:
                imgId = R.drawable.unlock_icon;
                break;
        }
        return imgId;
    }

    /**
     * Fetches the device record. handleDeviceConfig is empty, so all the work happens in onFinish,
     * which runs only after a successful reply that contains an ebike.
     */
    public void upateLock(final String udid) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        params.put("udid", udid);
        new RequestTemplate(getClass().getName()).getForObject("https://api.ebike-service.example/ebike/device?udid={udid}&uid={uid}&token={token}",
                DeviceConfig.class, new DefaultHttpListener() {

                    @Override
                    protected void onResponseNormal(Object data) {
                        DeviceConfig response = (DeviceConfig) data;
                        handleDeviceConfig(response);
                    }

                    protected void handleDeviceConfig(DeviceConfig response) {

                    }

                    // Narrows the result to the typed overload below.
                    @Override
                    public void onFinish(Object data, boolean success) {
                        onFinish((DeviceConfig) data, success);
                    }

                    public void onFinish(DeviceConfig response, boolean state) {
                        // Stores the returned lock in LostModeMapActivity.IS_LOCK and
                        // DeviceManager. The texts and image shown come from operation, not from
                        // the returned lock value.
                        if (state && response != null && response.getEbike() != null) {
                            LostModeMapActivity.IS_LOCK = response.getEbike().getLock();
                            mCommonHeaderIbBack.setClickable(true);
                            progressbaeIsRuning = false;
                            mText.setVisibility(View.VISIBLE);
                            mText.setText(getSuccessText());
                            mLockImage.setImageResource(getSuccessLockImge());
                            DeviceManager deviceManager = new DeviceManager();
                            deviceManager.updateLock(udid, response.getEbike().getLock());
                            btnLock.setText("完成");
                            btnLock.setVisibility(View.VISIBLE);
                            lock_wait_text.setVisibility(View.INVISIBLE);
                            // Replaces the tap handler, so from here on the button only closes the
                            // screen and cannot send another command.
                            btnLock.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });
                            //锁车完成状态广播
                            Intent lockActionIntent = new Intent();
                            lockActionIntent.setAction("ACTION_CAR_START_STATUS");
                            // The broadcast carries 10 when the returned lock is 0 and 20 for any
                            // other value.
                            if (response.getEbike().getLock() == 0) {
                                lockActionIntent.putExtra("", 10);
                            } else {
                                //解锁完成状态广播
                                lockActionIntent.putExtra("", 20);
                            }
                            sendBroadcast(lockActionIntent);
                        }
                    }

                }, params);
    }

    /**
     * True on API 22 and above.
     */
    private boolean judgmentVersion() {
        if (Build.VERSION.SDK_INT > 21) {
            return true;
        } else {

            return false;
        }
    }

    @Override
    public void dataGuideView() {
    }

    @Override
    public void getBleResult() {
    }

    /**
     * Reads the adapter state on every call, so the result reflects the moment of the call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean bleIsEnabled() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        boolean isEnable = bluetoothAdapter.isEnabled();
        return isEnable;
    }

    /**
     * Sets bleFlag first so that a dialog closed after this call does not finish the screen. It
     * launches the system enable prompt with request code 1 and returns the adapter state before
     * the user answers.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean openBle() {
        bleFlag = true;
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        boolean isEnable = bluetoothAdapter.isEnabled();
        if (!isEnable) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
        return bluetoothAdapter.isEnabled();
    }

    @Override
    public void showInsuranceDialog() {
    }

    @Override
    public void startBluetoothLockDevice() {

    }

    @Override
    public void stopBluetoothLockDevice() {

    }

    /**
     * 蓝牙锁车成功之后，更新锁车状态
     *
     * @param lock 0 : 开锁 1 ：加锁
     */
    private void setCarLockStatus(final int lock) {

        // Reports a Bluetooth result with lock 0 or 1; the reply is only logged, so a failure here
        // leaves the screen unchanged.
        UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("udid", udid);
        params.put("lock", lock + "");
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        new RequestTemplate().getForObject("https://api.ebike-service.example/ebike/lockWhenOffline?udid={udid}&lock={lock}" +
                        "&uid={uid}&token={token}",
                BaseResponse.class, new DefaultHttpListener() {

                    @Override
                    protected void onResponseNormal(Object data) {
                        BaseResponse response = (BaseResponse) data;
                        handleLockResponse(response);
                    }

                    protected void handleLockResponse(BaseResponse response) {
                        if (response != null && response.getCode() == HttpCodes.OK) {
                            Log.i(TAG, "setCarStartStatus: ");
                        }
                    }
                }, params);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1 the adapter is checked again, and the screen closes if Bluetooth is
        // still off.
        if (requestCode == 1) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            boolean isEnable = bluetoothAdapter.isEnabled();
            if (!isEnable) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // The page-start event here pairs with the page-end event in onPause, using the same
        // label.
        super.onResume();
        TCAgent.onPageStart(this, getResources().getString(R.string.EbicycleLockOrUnlockTipActivity_text));
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getResources().getString(R.string.EbicycleLockOrUnlockTipActivity_text));
    }

    /**
     * progressStop is set once the random threshold fires and is cleared on each tap; destroyed is
     * volatile because the polling thread reads it.
     */
    private boolean progressStop;
    private volatile boolean destroyed;

    /**
     * bleFlag 0 means the Bluetooth command succeeded, 1 means the device connected, and any other
     * value is treated as failure.
     */
    @Override
    public void bleLockResult(String message, boolean isSuccess, final int lockAct, final int bleFlag) {

        Log.i(TAG, "bleLockResult: ＝＝＝＝＝＝");
        if (bleFlag == 0) {
            Log.i(TAG, "bleLockResult: 锁车／解锁成功");
            mBleStatus = bleFlag;

            // Runs on the view's thread: restarts the bar so that a full bar fetches the final
            // state, and reports the result to the server.
            btnLock.post(new Runnable() {
                @Override
                public void run() {
                    btnLock.setVisibility(View.INVISIBLE);
                    progressbar.reStart();
                    int lock = 0;
                    // lockAct 1 reports 1 and lockAct 2 reports 0; any other value leaves 0.
                    if (lockAct == 1) {// 加锁
                        lock = 1;
                    } else if (lockAct == 2) {// 开锁
                        lock = 0;
                    }
                    setCarLockStatus(lock);
                }
            });

        } else if (bleFlag == 1) { // 1: 连接上设备
            // Records the connection only; a full bar with this value shows retry.
            mBleStatus = bleFlag;
        } else { // 蓝牙失败
            // On failure, an online device (0) falls back to the server request, and an offline
            // device (4) can only toast the message.
            btnLock.post(new Runnable() {
                @Override
                public void run() {

                    // deviceState == 0 时是在线
                    if (deviceState == 0) {
                        btnLock.setVisibility(View.INVISIBLE);
                        started = dataRequest.start(udid, lockStart,
                                dataRequestListener);
                    } else if (deviceState == 4) { // 离线
                        Toast.makeText(EbicycleLockOrUnlockTipActivity.this,
                                message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: 1");
        // Setting destroyed first ends the polling loop at its next check; removing messages drops
        // hints already posted.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Log.i(TAG, "onDestroy: 2");
        // Stops the Bluetooth session started in onCreate, when a hook is set.
        if (mDataViewInterface != null) {
            mDataViewInterface.stopBluetoothLockDevice();
        }
    }
}
