/*
 * Shows a full-screen alert for a device push message and keeps sound and vibration going until
 * the user responds. onCreate reads the push type, udid and time from the launching intent and
 * resolves the device from UserMemoryCache. It then picks image, text and buttons by type: 1001
 * gets a single acknowledge button, while 1002 and 1003 choose between acknowledge, lock the car
 * and calling the admin, based on the user's role and the bike's lock state. onResume starts a
 * looping alarm tone and vibration, and onPause stops both. The buttons and dialog that close the
 * screen go through dismissPush; locking chains two requests before the lock tip screen opens.
 */
package com.fentarex.niu.ui.pushwindow;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.NewLockResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.PushInterface;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.ebicycle.EbicycleLockOrUnlockTipActivity;
import com.fentarex.niu.ui.setting.SettingMessageActivity;
import com.fentarex.niu.util.DataFormat;

import java.io.IOException;
import java.util.HashMap;

public class MessagePushActivity extends CommonActivity implements View.OnClickListener {
    private ImageView contentImage;
    private TextView contentText;
    private TextView knowButton, ignoreButton, lockCarButton, settingButton;
    private TextView carNameText;
    private MediaPlayer player;
    private boolean soundOn;
    private Vibrator vibrator = null;
    private LinearLayout buttonLayout;//两个按钮
    private String udid;
    private String msgDesc;
    private String addTime;
    private DeviceConfig device;
    private Integer owner;// 设备版主：1主；0副
    private Integer pushType;
    /**
     * Stays null when the intent carries no addtime.
     */
    private String formattedTime;

    public MessagePushActivity() {
        super("MessagePushActivity", null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_push_activity);
        initView();
        showContent();
    }

    private void initView() {
        Intent intent = getIntent();
        // A missing type extra gives 0, which matches no case in showContent.
        pushType = intent.getIntExtra("type", 0);
        udid = intent.getStringExtra("udid");
        msgDesc = intent.getStringExtra("msg_desc");
        addTime = intent.getStringExtra("addtime");
        Log.i("MessagePushActivity", "initView: udid =" + udid + "type = " + pushType);
        device = UserMemoryCache.getInstance().getDevice(udid);
        // An unknown udid hands off to TestMessagePushActivity instead. The views are never looked
        // up here, and showContent's null check on device keeps it from touching them.
        if (null == device) {
            Intent intent1 = new Intent();
            intent1.setClass(MessagePushActivity.this, TestMessagePushActivity.class);
            startActivity(intent1);
            finish();
            return;
        }
        // Type 1004 closes the screen at once. showContent has no 1004 case, so it reaches no
        // views, though it still makes the BroadcastManager call for this device.
        if (pushType == 1004) {
            finish();
            return;
        }
        Log.i("MessagePushActivity", "initView: mDevice = " + device.toString());
        knowButton = (TextView) findViewById(R.id.btn_i_know);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_two_btn);
        contentImage = (ImageView) findViewById(R.id.content_imager);
        ignoreButton = (TextView) findViewById(R.id.tv_ignore);
        lockCarButton = (TextView) findViewById(R.id.tv_lock_the_car);
        settingButton = (TextView) findViewById(R.id.message_push_set);
        carNameText = (TextView) findViewById(R.id.tv_car__name);
        contentText = (TextView) findViewById(R.id.content_text);

        knowButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
        lockCarButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        // 版主
        owner = device.getOwner().intValue();
        carNameText.setText(device.getName());
        // Resets the shared PushInterface.isStartVibrator flag each time an alert is set up.
        PushInterface.isStartVibrator = false;
    }

    private void showContent() {
        if (null != device) {
            if (!TextUtils.isEmpty(addTime)) {
                // DataFormat.stampToDate turns the addtime stamp into the text placed before the
                // message.
                formattedTime = DataFormat.stampToDate(addTime);
            }
            BroadcastManager.getInstance().sendErrorVibratorDevice(device.getUdid());

            switch (pushType) {
                case 1001://电源被拔开
                    contentImage.setImageResource(R.drawable.message_push_battery_disconnect_image);
                    contentText.setText(formattedTime +
                            getResources().getString(R.string.message_push_text1));
                    buttonLayout.setVisibility(View.GONE);
                    knowButton.setVisibility(View.VISIBLE);
                    break;
                case 1002:
                case 1003:
                    // The lock state comes from the device's ebike; per the inline note, 0 means
                    // the car is not locked.
                    Integer lock = device.getEbike().getLock();
                    if (pushType == 1002) {
                        contentImage.setImageResource(R.drawable.message_push_error_vibrator_image);
                        contentText.setText(formattedTime + getResources().getString(R.string.message_push_text2));
                    } else {
                        contentImage.setImageResource(R.drawable.message_push_forget_key_image);
                        contentText.setText(formattedTime + getResources().getString(R.string.message_push_forget_key_text));
                    }
                    // Owner with an unlocked car gets two buttons, the second labelled to lock the
                    // car. Owner with a locked car gets only the acknowledge button. A non-owner
                    // gets two buttons, the second labelled as a notice that leads to the admin
                    // call dialog in onClick.
                    if (owner == 1) {// 版主
                        if (lock == 0) {// 此时车未锁
                            lockCarButton.setText(getResources().getString(R.string.message_push_lock_the_car));
                            knowButton.setVisibility(View.GONE);
                            buttonLayout.setVisibility(View.VISIBLE);
                        } else {
                            buttonLayout.setVisibility(View.GONE);
                            knowButton.setVisibility(View.VISIBLE);
                        }
                    } else {// 副主
                        lockCarButton.setText(getResources().getString(R.string.message_push_notice));
                        knowButton.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    private void startAlarm() {
        // Routes the volume keys to the music stream the alarm plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            soundOn = false;
        }

        // Rewinds to the start when playback ends; setLooping(true) after start also repeats the
        // sound.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                arg0.seekTo(0);
            }
        });

        AssetFileDescriptor file = getResources().openRawResourceFd(
                R.raw.error_vibrator);
        try {
            player.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(), file.getLength());
            // The descriptor is closed once setDataSource has taken its offset and length.
            file.close();
            player.prepare();
        } catch (IOException e) {
            Log.w("MessagePushActivity", e);
            player.release();
            player = null;
            return;
        }

        player.start();

        player.setLooping(true);
    }

    /**
     * Null-checked and reset to null, so it can run from onPause, from dismissPush, or twice in a
     * row with no effect after the first.
     */
    private void stopAlarm() {
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private void startVibrate() {
        vibrator = (Vibrator) getApplication().getSystemService(
                Service.VIBRATOR_SERVICE);
        // With repeat index 0 the pattern waits 1000 ms, vibrates for 1000 ms, then loops from the
        // start until cancel() is called.
        long[] pattern = {1000, 1000};
        vibrator.vibrate(pattern, 0);
    }

    /**
     * Uses the same null guard as stopAlarm, so dismissPush after onPause does not cancel twice.
     */
    private void stopVibrate() {
        if (null != vibrator) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_i_know:
                dismissPush();
                break;
            case R.id.tv_ignore:
                dismissPush();
                break;
            case R.id.message_push_set:
                startActivity(new Intent(MessagePushActivity.this, SettingMessageActivity.class));
                dismissPush();
                break;
            case R.id.tv_lock_the_car: // 锁车
                // The lock button acts only for types 1002 and 1003: the owner sends a lock
                // command, and anyone else gets the admin call dialog.
                if ((pushType == 1003 || pushType == 1002)) {
                    if (owner == 1) { // 版主
                        lockDevice(device);
                    } else { // 副主
                        showCallAdminDialog();
                    }
                }
                break;
        }
    }

    /**
     * 锁车
     *
     * @param device
     */
    private void lockDevice(DeviceConfig device) {
        // Sends the lock command as a GET on ebike/status with method=lock. Any normal response,
        // whatever its code, goes on to openLockTip to read the resulting lock state.
        UserSession user = UserMemoryCache.getInstance().getUser();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "lock");
        params.put("udid", device.getUdid());
        params.put("uid", user.getUid());
        params.put("token", user.getToken());
        String url =
                "https://api.backend.example/ebike/status?uid={uid}&token={token}&udid={udid}&method={method}";
        RequestTemplate requestTemplate = new RequestTemplate(getClass().getName());
        requestTemplate.getForObject(url, BaseResponse.class,
                new DefaultHttpListener(this) {
                    @Override
                    protected void onResponseNormal(Object result) {
                        handleResponse((BaseResponse) result);
                    }

                    protected void handleResponse(BaseResponse response) {
                        openLockTip(device);
                    }
                }, params);
    }


    /**
     * 开锁锁车的界面显示
     *
     * @param device
     */
    private void openLockTip(final DeviceConfig device) {
        // Queries ev/lockstatus for the device. Only on an OK code does it open
        // EbicycleLockOrUnlockTipActivity and close the alert; otherwise the alert stays up with
        // sound and vibration running.
        UserSession user = UserMemoryCache.getInstance().getUser();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("udid", device.getUdid());
        params.put("uid", user.getUid());
        params.put("token", user.getToken());
        String url = "https://api.backend.example/ev/lockstatus?udid={udid}&uid={uid}&token={token}";
        RequestTemplate requestTemplate = new RequestTemplate(getClass().getName());
        requestTemplate.getForObject(url, NewLockResponse.class, new DefaultHttpListener() {
            @Override
            protected void onResponseNormal(Object result) {
                handleResponse((NewLockResponse) result);
            }

            protected void handleResponse(NewLockResponse response) {
                Log.i("TZLS", "onResponseNormal: " + response.toString());
                if (response.getCode() == HttpCodes.OK) {
                    Intent intent = new Intent(MessagePushActivity.this, EbicycleLockOrUnlockTipActivity.class);
                    // The lock status is passed under the key "operation", alongside udid,
                    // lock_act and lock_mode.
                    intent.putExtra("operation", response.getLock_status());
                    intent.putExtra("udid", device.getUdid());
                    intent.putExtra("lock_act", response.getLock_act());
                    intent.putExtra("lock_mode", response.getLock_mode());
                    startActivity(intent);
                    dismissPush();
                }
            }
        }, params);
    }

    private void showCallAdminDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("呼叫确认");
        dialog.setMessage("即将呼叫管理员电话\n" + device.getAdmin_phone());
        // Confirming places a call with ACTION_CALL to the admin's number, which needs the
        // CALL_PHONE permission.
        dialog.setConfirmButton(getString(R.string.device_friend_call_positive), new CommonDialog.OnClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialog) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("tel:" + device.getAdmin_phone()));
                startActivity(intent);
                // dismiss() also fires the dismiss listener below, so dismissPush runs twice; the
                // null guards in stopAlarm and stopVibrate make the second stop do nothing.
                dialog.dismiss();
                dismissPush();
            }
        });
        // Whenever the dialog is dismissed, the alert screen closes too.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissPush();
            }
        });
        dialog.show();
    }

    private void dismissPush() {
        // Sound and vibration are stopped before finish, so they end at once rather than waiting
        // for onPause.
        stopAlarm();
        stopVibrate();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume and stopped in onPause, so coming back to this screen restarts
        // the tone from the beginning.
        startAlarm();
        startVibrate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAlarm();
        stopVibrate();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (null != player) {
            player.pause();
        }
        super.onDestroy();
    }
}
