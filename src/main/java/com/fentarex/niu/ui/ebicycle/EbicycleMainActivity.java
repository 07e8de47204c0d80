/*
 * Shows one e-bike's smart-mode dashboard, chosen by the "udid" intent extra, and routes taps to
 * its trip, statistics, message, remind, lock-tip and service screens. onCreate wires the views
 * and registers one broadcast receiver for refresh and lock events. It then starts three
 * independent loads: the info request that fills battery, range, mileage and lock fields through
 * updateInfo; the bike image, backed by a SharedPreferences URL cache; and the check items, whose
 * key-to-name map feeds the check-result request. The info request and the receiver write the
 * shared fields intelligentInfo, lockState, status and totalDistance, and the click handlers read
 * them later. onDestroy sets the destroyed flag, stops the refresh request, timer and animation,
 * and unregisters the receiver.
 */
package com.fentarex.niu.ui.ebicycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.HttpUtils;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.EbicycleIntelligentObject;
import com.fentarex.niu.entity.EbicycleResultData;
import com.fentarex.niu.entity.EbicycleResultObject;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.entity.ebicycle.EbicycleCheckData;
import com.fentarex.niu.entity.ebicycle.EbicycleCheckDataResponse;
import com.fentarex.niu.entity.ebicycle.EbicycleCheckItem;
import com.fentarex.niu.entity.ebicycle.EbicycleCheckSubItem;
import com.fentarex.niu.entity.ebicycle.EbicycleImgObject;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.MessageManager;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.support.data.EbicycleInfoRefreshDataRequest;
import com.fentarex.niu.ui.BaseActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.message.MessageActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * Description: 智能换新主页
 */
public class EbicycleMainActivity extends BaseActivity {

    private static final String TAG = EbicycleMainActivity.class.getSimpleName();
    /**
     * The session is read once, when the activity object is built, and every request below takes
     * uid and token from it.
     */
    private UserSession userSession = UserMemoryCache.getInstance().getUser();
    /**
     * 保存车辆编号
     */
    private String udid;

    /**
     * 设备当前状态，大于1时显示错误描述
     */
    private Integer status;
    /**
     * 保存"服务"菜单弹出框
     */
    private PopupWindow servicePopup = null;

    /**
     * Destroyed in onDestroy when present; nothing in this class assigns it, so it stays null
     * unless other code sets it.
     */
    private EbicycleLockWindow lockWindow = null;
    /**
     * Created by registerReceivers and unregistered in onDestroy, so it must never be registered
     * twice without a matching unregister.
     */
    private BroadcastReceiver infoReceiver = null;

    /**
     * Used in onResume to count this bike's unread messages for the badge.
     */
    private MessageManager messageManager = new MessageManager();


    /**
     * start(udid) returns whether a refresh began. Only then is the spinner started, and the
     * spinner is stopped again by the refresh-finish or stop-anim broadcast.
     */
    private EbicycleInfoRefreshDataRequest infoRefreshRequest = new EbicycleInfoRefreshDataRequest();


    /**
     * 旋转动画
     */
    private Animation rotateAnimation = null;
    /**
     * Latest info payload, from either the initial request or a refresh broadcast. openRemindPage
     * reads it for the extras it passes, and requestGuard updates its guard value after a
     * successful switch.
     */
    private EbicycleIntelligentObject intelligentInfo = null;
    /**
     * Kept in a field so resetSwitch can detach it and reattach the same instance around a
     * programmatic setChecked.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = null;
    /**
     * -1 means no lock state known yet. updateLostLockButton ignores -1, and requestLock acts only
     * on 10 or 20.
     */
    private int lockState = -1;
    /**
     * Bound to this activity's class, and used for the check items and the bike image.
     * loadCheckResult builds its own instance bound to the checking activity instead.
     */
    private EbicycleDataRequest dataRequest = new EbicycleDataRequest(this, EbicycleMainActivity.class);
    /**
     * The switch and the three texts next to it are used by the guard toggle flow: the checked
     * listener, requestGuard and resetSwitch.
     */
    private EbSwitchButton switchButton;
    private TextView switchStatusText;
    TextView slideHintText;
    /**
     * 设备的总里程
     */
    private String totalDistance;
    /**
     * 安全模式
     */
    private TextView safeModeText;
    /**
     * Set in onDestroy so that a late image-load callback does not touch the views of a finished
     * activity.
     */
    private boolean destroyed;
    /**
     * 定时器
     */
    private Timer timer;
    /**
     * One listener serves the card wrappers and the trip button. eb_data_wrapper is registered in
     * initViews but reaches the default branch, so tapping it does nothing here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When isFastClick reports a tap too soon after the previous one, the tap is dropped,
            // so repeated taps do not open several screens or send several requests.
            if (!UIHelper.isFastClick()) {
                switch (v.getId()) {
                    // The trip button gets this listener only from updateInfo, and only while the
                    // last trip's mileage is above zero.
                    case R.id.eb_trip_btn:
                        //跳转到骑行轨迹
                        Intent tripIntent = new Intent(EbicycleMainActivity.this, EbicycleTripActivity.class);
                        tripIntent.putExtra("udid", udid);
                        startActivity(tripIntent);
                        break;
                    // The check card sends the lock request instead of opening a screen. What
                    // happens next depends on lockState at the moment the response arrives.
                    case R.id.eb_check_wrapper:
                        requestLock(v);
                        break;
                    // totalDistance is still null here until an info response has carried a
                    // mileage value.
                    case R.id.eb_mile_wrapper://骑行统计
                        Intent mileStatisticsIntent = new Intent(EbicycleMainActivity.this, EbicycleStatisticalActivity.class);
                        mileStatisticsIntent.putExtra("udid", udid);
                        mileStatisticsIntent.putExtra("totalDistance", totalDistance);
                        startActivity(mileStatisticsIntent);
                        break;
                    case R.id.eb_remind_wrapper://提醒
                        openRemindPage();
                        break;
                    // Dims the activity window to half opacity behind the popup. The popup's
                    // dismiss listener and its buttons restore full opacity.
                    case R.id.eb_service_wrapper://服务弹出框
                        showServicePopup();
                        setWindowAlpha(0.5f);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebicycle_main_activity);
        // Every request, receiver filter and cache key below depends on this extra; loadMainImage
        // skips its work when it is empty.
        udid = getIntent().getStringExtra("udid");
        initViews();
        // Built before any info arrives so that resetSwitch always has a listener to reattach.
        checkedListener = createCheckedListener();
        registerReceivers();
        // Registered before the first request, so a refresh or lock broadcast sent while that
        // request is in flight is not missed.
        requestInfo(false);

        loadMainImage(udid);
        //获取车辆检测项目并加载检测结果

        loadCheckItems(udid);



    }

    @Override
    public void onResume() {
        // The badge is recounted on every resume, so returning from the message screen updates it
        // without a reload.
        super.onResume();

        Logger.debug(TAG, "onResume");

        ImageView icmUnreadTip = (ImageView) findViewById(R.id.eb_ivBadge);
        // Any count above zero shows the badge; zero or a negative value hides it.
        int unreadNum = messageManager.countUnreadMessage(UserMemoryCache.getInstance().getUid(), udid);
        if (unreadNum > 0) {
            Logger.debug(TAG, "设备[" + udid + "]未读消息数目为：" + unreadNum);
            icmUnreadTip.setVisibility(View.VISIBLE);
        } else {
            icmUnreadTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
        // Set right after super.onDestroy so that later image callbacks see it and skip
        // setImageBitmap.
        destroyed = true;

        if (lockWindow != null) {
            lockWindow.destroy();
        }

        if (infoRefreshRequest != null) {
            infoRefreshRequest.stop();
        }

        if (infoReceiver != null) {
            BroadcastManager.getInstance().unregisterReceiver(infoReceiver);
        }
        // Both stop calls check for null first, so they are harmless when no timer or animation
        // was ever started.
        stopTimer();
        stopRotateAnimation();
    }

    private void initViews() {
        findViewById(R.id.eb_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right-hand title-bar icon opens the message list for this bike, which is the list
        // whose unread count drives the badge.
        TextView titleView = (TextView) findViewById(R.id.eb_tv_title);
        titleView.setText(getString(R.string.eb_smart_mode));
        ImageView addMileView = (ImageView) findViewById(R.id.eb_iv_right);
        addMileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent messageIntent = new Intent(EbicycleMainActivity.this, MessageActivity.class);
                messageIntent.putExtra("udid", udid);
                startActivity(messageIntent);
            }
        });

        final ImageView refreshView = (ImageView) findViewById(R.id.ebicycle_ivRefresh);

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh also stops the timer. The spinner runs until the receiver sees the
                // refresh-finish or stop-anim action, or until its 40-second run ends.
                if (infoRefreshRequest.start(udid)) {
                    stopTimer();//点击刷新按钮时停止定时器
                    startRotateAnimation(refreshView);
                }
            }
        });

        // eb_trip_btn is left out of this list; updateInfo adds or removes its listener depending
        // on the last trip's mileage.
        int[] ids = {R.id.eb_data_wrapper,
                R.id.eb_check_wrapper,
                R.id.eb_mile_wrapper,
                R.id.eb_remind_wrapper,
                R.id.eb_service_wrapper
        };

        for (int id : ids) {
            findViewById(id).setOnClickListener(clickListener);
        }
    }

    /**
     * cancel() stops the spin but leaves the field set, so a later start replaces the old
     * animation with a new one.
     */
    private void stopRotateAnimation() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    /**
     * purge() is called before cancel(). cancel() makes the Timer unusable, so a new Timer would
     * be needed to schedule again.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
    }

    //加载车辆检查项目，并获取车辆检测数据
    private void loadCheckItems(final String udid) {
        // Flattens every check item's sub-items into a key-to-name map, then asks for the latest
        // check result, which is labelled by those names.
        dataRequest.getCheckItems(udid, false, new DataRequestListener<EbicycleCheckDataResponse>() {
            @Override
            public void onSuccessResponse(EbicycleCheckDataResponse response, int id) {
                EbicycleCheckData data = response.getData();
                if (null != data && null != data.getItems()) {
                    List<EbicycleCheckItem> receivedItems = data.getItems();
                    if (null != receivedItems && receivedItems.size() > 0) {
                        // When two sub-items share a key, the later one overwrites the earlier
                        // name.
                        Map<Integer, String> items = new HashMap<>();
                        for (EbicycleCheckItem ckItem : receivedItems) {
                            if (ckItem != null) {
                                List<EbicycleCheckSubItem> subItems = ckItem.getSubItems();
                                if (null != subItems && !subItems.isEmpty()) {
                                    for (EbicycleCheckSubItem subItem : subItems) {
                                        Integer key = subItem.getKey();
                                        String name = subItem.getName();
                                        // Sub-items with a null key or an empty name are skipped,
                                        // so they can never appear in the abnormal list.
                                        if (null != key && !StringUtils.isEmpty(name)) {
                                            items.put(key, name);
                                        }
                                    }
                                }
                            }
                        }
                        // No result request is sent when no usable names came back, and the lock
                        // card keeps its layout text.
                        if (!items.isEmpty()) {
                            //获取车辆检测数据
                            loadCheckResult(udid, items);
                        }
                    }
                }

            }

            @Override
            public boolean onErrorResponse(DataRequestException exception, int id) {
                return false;
            }
        });
    }

    /**
     * 1，加载车辆检测数据
     * 2，根据数据更新UI的"车锁"区域
     */
    private void loadCheckResult(String udid, final Map<Integer, String> items) {
        // Builds a separate data request bound to the checking activity class rather than reusing
        // the dataRequest field.
        EbicycleDataRequest dataRequest = new EbicycleDataRequest(this, EbicycleCheckingActivity.class);
        dataRequest.getCheckResult(udid, "0", false, new DataRequestListener<EbicycleResultObject>() {
            @Override
            public void onSuccessResponse(EbicycleResultObject response, int id) {
                EbicycleResultData data = response.getData();
                // A blank check time leaves the lock card unchanged, as if no check had been
                // recorded.
                if (data != null && !StringUtils.isBlank(data.getCheckTime())) {
                    Integer situationCode = data.getSituationCode();
                    boolean normal = false;
                    List<String> abnormalItems = new LinkedList<>();
                    // Situation 11 marks the check normal without looking at items. Situation 10
                    // marks it not normal with an empty list, which falls through to the unknown
                    // text. Any other code, null included, decides from the per-item statuses.
                    if (situationCode != null && situationCode == 11) {
                        normal = true;
                    } else if (situationCode != null && situationCode == 10) {
                        normal = false;
                    } else {
                        Map<Integer, Integer> itemsMap = data.getItems();
                        if (null != itemsMap && !itemsMap.isEmpty()) {
                            Set<Integer> keys = itemsMap.keySet();
                            for (Integer key : keys) {
                                Integer status = itemsMap.get(key);
                                // Only status 0 counts as abnormal, and a key missing from the
                                // names map is dropped. For example, names {3:"Brake", 5:"Light"}
                                // and results {3:0, 5:1} give the list ["Brake"].
                                if (status != null && status == 0) {
                                    //异常
                                    String name = items.get(key);
                                    if (null != name) {
                                        abnormalItems.add(name);
                                    }
                                }
                            }
                        }
                    }

                    // Normal uses a 27sp normal-colour label. Abnormal items use 17sp so several
                    // names fit. Anything else shows the unknown text at 27sp.
                    TextView lockBtn = (TextView) findViewById(R.id.eb_lock_btn);
                    if (normal) {
                        lockBtn.setTextSize(27f);
                        lockBtn.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.eb_status_normal_text));
                        lockBtn.setText(getString(R.string.eb_status_normal));
                    } else if (!abnormalItems.isEmpty()) {
                        lockBtn.setTextSize(17f);
                        lockBtn.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.eb_status_abnormal_item_text));
                        // Names are joined one per line with no trailing newline, so
                        // ["Brake","Light"] becomes "Brake\nLight". The order follows the
                        // HashMap's key iteration.
                        StringBuilder builder = new StringBuilder();
                        int size = abnormalItems.size();
                        for (int i = 0; i < size; i++) {
                            builder.append(abnormalItems.get(i));
                            if (i != (size - 1)) {
                                builder.append("\n");
                            }
                        }
                        lockBtn.setText(builder.toString());
                    } else {
                        lockBtn.setTextSize(27f);
                        lockBtn.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.eb_status_abnormal_item_text));
                        lockBtn.setText(getString(R.string.eb_status_unkonwn));
                    }
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException exception, int id) {
                return false;
            }
        });
    }

    /**
     * 加载主页面电车图片
     */
    private void loadMainImage(final String udid) {
        if (!StringUtils.isEmpty(udid)) {

            // The key is suffixed with udid, so each bike keeps its own cached main image URL in
            // this private store.
            final SharedPreferences prefs = getSharedPreferences("eb_img_url_store",
                    Context.MODE_PRIVATE);

            final String cachedUrl = prefs.getString("eb_main_img_url_" + udid, null);

            // A cached URL is shown at once, before the network answer. rightUrl is passed as
            // null, so this load never rewrites the cache.
            if (!StringUtils.isEmpty(cachedUrl)) {
                loadImageAndCache(udid, cachedUrl, null, prefs);
            }

            dataRequest.getEbImgUrl(udid, new DataRequestListener<EbicycleImgObject.EbicycleImg>() {
                @Override
                public void onSuccessResponse(EbicycleImgObject.EbicycleImg img, int id) {
                    // Both URLs are asked for index 0. The second is the one the cache is allowed
                    // to store; the first is the one that is displayed.
                    String rightImgUrl = img.getRightImgUrl(0, EbicycleMainActivity.this);
                    String imgUrl = img.getImgUrl(0, EbicycleMainActivity.this);
                    // The image is reloaded only when the server URL is non-empty and differs from
                    // the cached one, so an unchanged URL costs no second download.
                    if (!StringUtils.isEmpty(imgUrl) && !imgUrl.equals(cachedUrl)) {
                        loadImageAndCache(udid, imgUrl, rightImgUrl, prefs);
                    }
                }

                @Override
                public boolean onErrorResponse(DataRequestException exception, int id) {
                    return false;
                }
            });

        }
    }

    /**
     * Loads the bitmap, shows it if the activity is still alive, and stores the URL only after a
     * successful load whose URL equals rightUrl.
     */
    private void loadImageAndCache(final String udid, final String url, final String rightUrl, final SharedPreferences prefs) {
        MyUIL.loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Checks destroyed because the load finishes asynchronously and may complete after
                // onDestroy.
                if(null != loadedImage && !destroyed){
                    ((ImageView)findViewById(R.id.eb_img)).setImageBitmap(loadedImage);
                }
                // With rightUrl null (the cached path) or different from url, nothing is written,
                // so a URL the server did not mark as the right one is never cached.
                if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(rightUrl) && url.equals(rightUrl) &&
                        loadedImage != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("eb_main_img_url_" + udid, url);
                    editor.apply();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * One receiver handles every action it is registered for. The lock-finish action reaches it
     * but matches no branch, so it is only logged.
     */
    private void registerReceivers() {
        infoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, "onReceive,action = " + action);
                }

                if (!StringUtils.isBlank(action)) {
                    // A refresh result replaces intelligentInfo only when it parses from the
                    // intent. The spinner is stopped either way, so a failed parse still ends the
                    // animation.
                    if (action.equals("com.fentarex.niu.intent.action.EBICYCLE_INFO_REFRESH_FINISH")) {
                        EbicycleIntelligentObject info = EbicycleIntelligentObject.getFromIntent(intent);
                        if (info != null) {
                            intelligentInfo = info;
                            updateInfo(info);
                        }

                        stopRotateAnimation();
                    } else if ("com.fentarex.niu.intent.action.EBICYCLE_LOCK_OR_UNLOCK_SUCCESS".equals(action)) {
                        String receivedUdid = intent.getStringExtra("udid");
                        // Lock broadcasts for other bikes are ignored. The "state" extra defaults
                        // to the current lockState, so a broadcast without it changes nothing.
                        if (udid.equals(receivedUdid)) {
                            lockState = intent.getIntExtra("state", lockState);
                            updateLostLockButton(lockState);
                        }
                    } else if ("com.fentarex.niu.ACTION_EB_MAIN_STOP_ANIM".equals(action)) {
                        stopRotateAnimation();
                    }
                }
            }
        };

        // Each action is registered separately on the same receiver, and onDestroy removes them
        // with one unregister call.
        BroadcastManager.getInstance().registerReceiver(infoReceiver,
                "com.fentarex.niu.intent.action.EBICYCLE_LOCK_FINISH");
        BroadcastManager.getInstance().registerReceiver(infoReceiver,
                "com.fentarex.niu.intent.action.EBICYCLE_INFO_REFRESH_FINISH");
        BroadcastManager.getInstance().registerReceiver(infoReceiver,
                "com.fentarex.niu.intent.action.EBICYCLE_LOCK_OR_UNLOCK_SUCCESS");
        BroadcastManager.getInstance().registerReceiver(infoReceiver,
                "com.fentarex.niu.ACTION_EB_MAIN_STOP_ANIM");
    }

    private void updateLockState(int state) {
        TextView lockStateBtn = (TextView) findViewById(R.id.eb_tv_lock_state);
        // 0 shows the off label with the lock icon and 1 shows the on label with the unlock icon.
        // Any other value, including -1 for a missing turnon field, clears both text and icon.
        switch (state) {
            case 0:
                lockStateBtn.setText(getString(R.string.eb_turn_off));
                lockStateBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eb_lock, 0, 0);
                break;
            case 1:
                lockStateBtn.setText(getString(R.string.eb_turn_on));
                lockStateBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eb_unlock, 0, 0);
                break;
            default:
                lockStateBtn.setText("");
                lockStateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }
    }

    //根据车辆状态更新遗失后锁车的文字
    private void updateLostLockButton(int state) {
        // Only 10 and 20 change the label. -1 and any other value leave the text from the layout
        // or from the last update.
        if (state != -1) {
            TextView lostLockBtn = (TextView) findViewById(R.id.eb_lost_lock_btn);
            switch (state) {
                case 10://显示解锁遗失锁车
                    lostLockBtn.setText(getString(R.string.eb_unlock_lost_lock));
                    break;
                case 20://显示遗失锁车
                    lostLockBtn.setText(getString(R.string.eb_lost_lock));
                    break;
            }
        }
    }

    //更新详情
    private void updateInfo(EbicycleIntelligentObject info) {

        // Does nothing when there is no data block. Otherwise battery and remain are read without
        // null checks.
        if (info != null && info.getData() != null) {

            EbicycleIntelligentObject.EbicycleIntelligentInner inner = info.getData();
            TextView powerView = (TextView) findViewById(R.id.eb_power);
            TextView leftMileView = (TextView) findViewById(R.id.eb_left_mile);
            powerView.setText(inner.getBattery().toString());
            leftMileView.setText(inner.getRemain().toString());

            // The last trip mileage is truncated toward zero, so 3.7 shows "3" and 0.6 becomes 0,
            // which counts as no trip.
            int intLastMile = inner.getLastmile()!=null?(int)inner.getLastmile().floatValue():0;

            TextView todayMileView = (TextView) findViewById(R.id.eb_today_mile);
            TextView kmView = (TextView) findViewById(R.id.eb_tv_km);
            View tripBtn = findViewById(R.id.eb_trip_btn);
            View zView = findViewById(R.id.eb_tv_last_trip_view);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) zView.getLayoutParams();

            // With no trip, the trip button loses its listener, the km unit is hidden and the
            // no-trip text is shown at 16sp. The layout margin is reset to 0.
            if (intLastMile <= 0) {
                tripBtn.setOnClickListener(null);
                kmView.setVisibility(View.GONE);
                todayMileView.setText(getString(R.string.eb_no_trip));
                todayMileView.setTextColor(ContextCompat.getColor(this, R.color.care_normal_text_color));
                todayMileView.setTextSize(16f);
                lp.topMargin = 0;
            } else {
                tripBtn.setOnClickListener(clickListener);
                kmView.setVisibility(View.VISIBLE);
                todayMileView.setText(String.valueOf(intLastMile));
                todayMileView.setTextColor(Color.parseColor("#06a9ef"));
                todayMileView.setTextSize(30f);
                // With a trip, the 30sp number is pulled up by 3dp through a negative top margin.
                // setLayoutParams below applies the change in both branches.
                lp.topMargin = -1 * UIHelper.convertDpToPxInt(this, 3f);
            }

            zView.setLayoutParams(lp);
            // totalDistance keeps its previous value when mileage is missing, so the statistics
            // screen may get an older total.
            Float mileage = info.getData().getMileage();
            if (mileage != null) {
                totalDistance = String.valueOf(mileage);
            }


            status = inner.getStatus();
            View detailView = findViewById(R.id.eb_data_wrapper);
            TextView detailBtn = (TextView) findViewById(R.id.eb_more_btn);

            TextView dataErrorInfoTv = (TextView) findViewById(R.id.eb_data_error_tvTip);
            // Any status above 1 swaps the data card for the server's description text. Status 0
            // uses the normal colour for the details button, and any other value of 1 or less uses
            // the light colour.
            if (status != null && status > 1) {
                detailView.setVisibility(View.GONE);
                dataErrorInfoTv.setVisibility(View.VISIBLE);
                dataErrorInfoTv.setText(inner.getDesc());
            } else {
                detailView.setVisibility(View.VISIBLE);
                dataErrorInfoTv.setVisibility(View.GONE);
                if (status != null) {
                    switch (status) {
                        case 0:
                            detailBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.care_normal_text_color));
                            break;
                        default:
                            detailBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.care_light_text_color));
                            break;
                    }
                }
            }

            // Keeps the last known lock state when the payload omits it, so the lost-lock button
            // does not lose its label.
            lockState = inner.getLock() != null ? inner.getLock().intValue() : lockState;
            updateLostLockButton(lockState);

            int lockLabel = inner.getTurnon() != null ? inner.getTurnon().intValue() : -1;
            updateLockState(lockLabel);
        }
    }

    /**
     * Fetches the bike info with udid, uid and token. A normal response fills the screen; a token
     * timeout goes to the login-timeout handling; any other failure shows a blocking dialog that
     * closes this screen.
     */
    private void requestInfo(final boolean isLostLock) {
        final ImageView refreshView = (ImageView) findViewById(R.id.ebicycle_ivRefresh);

        HashMap<String, String> uriVariables = new HashMap<>();
        uriVariables.put("udid", udid);
        uriVariables.put("uid", userSession.getUid());
        uriVariables.put("token", userSession.getToken());
        RequestTemplate requestTemplate = newRequestTemplate();
        final long startTime = System.currentTimeMillis();
        // Placeholders in the URL template are filled by name from uriVariables, and the response
        // is parsed as EbicycleIntelligentObject.
        requestTemplate.getForObject("https://api.example/ev/info?token={token}&udid={udid}&uid={uid}", EbicycleIntelligentObject.class,
                new DefaultHttpListener(this) {

                    @Override
                    protected void onResponseNormal(Object response) {
                        handleInfo((EbicycleIntelligentObject) response);
                    }

                    @Override
                    protected void onResponseUnnormal(Object response) {
                        EbicycleIntelligentObject result = (EbicycleIntelligentObject) response;
                        handleInfoError(result);
                    }


                    protected void handleInfo(EbicycleIntelligentObject result) {
                        // Runs the base listener's normal handling first, since the
                        // onResponseNormal override above does not call it, and then stores and
                        // shows the result.
                        super.onResponseNormal(result);
                        intelligentInfo = result;
                        updateInfo(result);
                    }


                    protected void handleInfoError(EbicycleIntelligentObject result) {
                        // A token timeout stops the spinner and hands the server message to the
                        // shared login-timeout handling without showing the error dialog.
                        if (result.getCode() == HttpCodes.TOKEN_TIMEOUT) {
                            stopRotateAnimation();

                            HttpUtils.handleLoginTimeout(EbicycleMainActivity.this, result.getMsg());
                        } else {
                            String noDataTip = getString(R.string.eb_no_data_tip);
                            // Uses the server's message when it is not blank, and the local
                            // no-data text otherwise.
                            String errorTip = result != null && !StringUtils.isBlank(result.getMsg()) ? result.getMsg() : noDataTip;
                            showErrorDialog(errorTip);
                        }
                    }

                    @Override
                    public boolean onPreRequest() {
                        return super.onPreRequest();
                    }
                }, uriVariables);

    }

    /**
     * 添加遗失后锁车
     */
    private void requestLock(View v) {
        // Sends the "lock" method for this bike. The response body is not inspected; only
        // lockState decides whether a follow-up screen opens.
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "lock");
        params.put("udid", udid);
        params.put("uid", userSession.getUid());
        params.put("token", userSession.getToken());

        RequestTemplate requestTemplate = newRequestTemplate();
        requestTemplate.getForObject("https://api.example/ebike/status?uid={uid}&token={token}&udid={udid}&method={method}", BaseResponse.class, new DefaultHttpListener(this) {

            @Override
            protected void onResponseNormal(Object response) {
                handleLockResponse((BaseResponse) response);
            }


            protected void handleLockResponse(BaseResponse response) {
                // Opens the tip screen with the opposite operation: state 10 passes 20 and state
                // 20 passes 10. Any other state, such as -1 before info has loaded, opens nothing.
                if (lockState == 10 || lockState == 20) {
                    Intent intentData = new Intent(EbicycleMainActivity.this, EbicycleLockOrUnlockTipActivity.class);
                    intentData.putExtra("operation", lockState == 10 ? 20 : 10);
                    intentData.putExtra("udid", udid);
                    startActivity(intentData);
                }
            }
        }, params);
    }


    /**
     * Sends the "notice" method first, and only after a normal response opens the remind screen.
     */
    private void openRemindPage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "notice");
        params.put("udid", udid);
        params.put("uid", userSession.getUid());
        params.put("token", userSession.getToken());

        RequestTemplate requestTemplate = newRequestTemplate();
        requestTemplate.getForObject("https://api.example/ebike/status?uid={uid}&token={token}&udid={udid}&method={method}", BaseResponse.class, new DefaultHttpListener(this) {

            @Override
            protected void onResponseNormal(Object response) {
                handleRemindResponse((BaseResponse) response);
            }


            protected void handleRemindResponse(BaseResponse response) {
                Intent intentData = new Intent(EbicycleMainActivity.this, EbicycleRemindActivity.class);
                intentData.putExtra("udid", udid);
                // Each setting is passed only when present, so a missing guard, remind, notice or
                // abmove extra leaves the remind screen's default in place.
                if (null != intelligentInfo && null != intelligentInfo.getData()) {
                    if (null != intelligentInfo.getData().getGuard()) {
                        intentData.putExtra("guard", intelligentInfo.getData().getGuard());
                    }
                    if (null != intelligentInfo.getData().getRemind()) {
                        intentData.putExtra("remind", intelligentInfo.getData().getRemind());
                    }
                    if (null != intelligentInfo.getData().getNotice()) {
                        intentData.putExtra("notice", intelligentInfo.getData().getNotice());
                    }
                    if (null != intelligentInfo.getData().getAbmove()) {
                        intentData.putExtra("abmove", intelligentInfo.getData().getAbmove());
                    }
                }
                startActivity(intentData);
            }
        }, params);
    }

    /**
     * 当接口调用异常时弹出提示框
     */
    private void showErrorDialog(String tip) {
        // The dialog cannot be cancelled, so its positive button is the only way out, and that
        // button dismisses the dialog and finishes the activity.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(tip);
        dialog.setPositiveButton(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sends the new guard value. On success it updates the cached info and the switch texts; on
     * any unsuccessful finish it flips the switch back through resetSwitch.
     */
    private void requestGuard(final int guard) {
        HashMap<String, String> params = new HashMap<>();
        params.put("udid", udid);
        params.put("uid", userSession.getUid());
        params.put("token", userSession.getToken());
        params.put("guard", String.valueOf(guard));
        RequestTemplate requestTemplate = new RequestTemplate();
        requestTemplate.getForObject("https://api.example/ev/guard?token={token}&udid={udid}&uid={uid}&guard={guard}", BaseResponse.class, new DefaultHttpListener(this) {

            @Override
            public void onFinish(Object response, boolean success) {
                // The cast makes Java pick the BaseResponse overload below rather than this method
                // again, so the call does not recurse.
                onFinish((BaseResponse) response, success);
            }

            @Override
            protected void onResponseNormal(Object response) {
                handleGuardResponse((BaseResponse) response);
            }


            protected void handleGuardResponse(BaseResponse response) {
                super.onResponseNormal(response);

                // Keeps intelligentInfo in step with the server, so the remind screen opened later
                // receives the new guard value.
                if (intelligentInfo != null && intelligentInfo.getData() != null) {
                    intelligentInfo.getData().setGuard(guard);
                }
                // Re-enables the switch that the checked listener disabled while the request was
                // pending.
                slideHintText.setVisibility(View.VISIBLE);
                switchStatusText.setVisibility(View.VISIBLE);
                switchButton.setEnabled(true);
                // Guard 1 shows the open state with a white slide-to-close hint. Any other value
                // shows the closed state with a light slide-to-open hint.
                if (guard == 1) {
                    switchStatusText.setText(getString(R.string.eb_open));
                    slideHintText.setText(getString(R.string.eb_slide_close));
                    slideHintText.setTextColor(getResources().getColor(R.color.white));
                    safeModeText.setText(getString(R.string.eb_open_safemodel));
                } else {
                    switchStatusText.setText(getString(R.string.eb_close));
                    slideHintText.setText(getString(R.string.eb_slide_open));
                    slideHintText.setTextColor(getResources().getColor(R.color.care_light_text_color));
                    safeModeText.setText(getString(R.string.eb_close_safemodel));
                }
            }


            // Only failure matters here. Success is handled in handleGuardResponse, so this method
            // does nothing when success is true.
            public void onFinish(BaseResponse response, boolean success) {
                if (!success) {
                    //设置不成功时将开关设置成之前的状态
                    resetSwitch();
                }

            }
        }, params);
    }

    private void resetSwitch() {
        // The listener is removed before the flip, so restoring the old checked state does not
        // fire another guard request, and it is reattached afterwards.
        switchButton.setOnCheckedChangeListener(null);
        // Inverts the current state, which undoes exactly one toggle. This assumes the switch has
        // not been toggled again while the request was pending.
        switchButton.setChecked(!switchButton.isChecked());
        slideHintText.setVisibility(View.VISIBLE);
        switchButton.setOnCheckedChangeListener(checkedListener);
        switchButton.setEnabled(true);
    }

    /**
     * 初始化弹出框，各个选项操作
     */
    private void showServicePopup() {
        // Inflates a new popup view on every open, so each popup gets fresh listeners and replaces
        // the servicePopup reference.
        View popupView = getLayoutInflater().inflate(R.layout.ebicycle_serve_popwindow, null);
        showPopupWindow(popupView);

        TextView serveTv = (TextView) popupView.findViewById(R.id.ebicycle_serve_tv);
        serveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent serviceIntent = new Intent(EbicycleMainActivity.this, EbicycleServiceActivity.class);
                serviceIntent.putExtra("udid", udid);
                startActivity(serviceIntent);
                // Closes the popup after starting the next screen and restores full window
                // opacity.
                servicePopup.dismiss();
                setWindowAlpha(1.0f);
            }
        });

        TextView tvMerchant = (TextView) popupView.findViewById(R.id.ebicycle_serve_tvMerchant);
        tvMerchant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EbicycleMainActivity.this, EbicycleSellActivity.class);
                intent.putExtra("udid", udid);
                startActivity(intent);
                servicePopup.dismiss();
                setWindowAlpha(1.0f);
            }
        });

        TextView cancelTv = (TextView) popupView.findViewById(R.id.ebicycle_serve_tvCancel);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                servicePopup.dismiss();
                setWindowAlpha(1.0f);
            }
        });

    }

    /**
     * 安全模式开关处理
     */
    private CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hides the hint and disables the switch until the request finishes, which blocks
                // a second toggle while one is pending.
                slideHintText.setVisibility(View.GONE);
                switchButton.setEnabled(false);
                // Checking the switch requests guard 0, and unchecking it requests guard 1.
                if (isChecked) {
                    switchStatusText.setText(getString(R.string.eb_sliding_close));
                    requestGuard(0);
                } else {
                    switchStatusText.setText(getString(R.string.eb_sliding_open));
                    requestGuard(1);
                }
            }
        };
    }

    private void showPopupWindow(View popupView) {
        servicePopup = new PopupWindow(popupView);
        servicePopup.setFocusable(true);
        // Focusable, outside-touchable and a background drawable are set together so that a tap
        // outside the popup dismisses it.
        servicePopup.setOutsideTouchable(true);
        servicePopup.setBackgroundDrawable(new ColorDrawable());
        servicePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        servicePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View mainView = findViewById(R.id.ebicycle_parent);
        servicePopup.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);

        // The dismiss listener restores opacity for every dismissal path, including outside taps
        // and the back key that bypass the buttons.
        servicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }


    /**
     * 开始旋转动画
     */
    private void startRotateAnimation(ImageView view) {
        // 40 full turns over 40 seconds with a linear interpolator gives one turn per second. With
        // repeat count 0 the spin ends after 40 s unless it is cancelled sooner.
        rotateAnimation = new RotateAnimation(0f, 40 * 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(40 * 1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(0);

        view.startAnimation(rotateAnimation);

    }

    /**
     * Changes the whole activity window's alpha: 0.5 dims the screen behind the service popup and
     * 1.0 restores it.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Only dismisses the dialog. Unlike showErrorDialog's button, it does not finish the activity.
     */
    static class DismissListener implements CommonDialog.OnClickListener {

        @Override
        public void onClick(View v, DialogInterface dialog) {
            dialog.dismiss();
        }
    }

    static class DismissListener2 implements CommonDialog.OnClickListener {

        @Override
        public void onClick(View v, DialogInterface dialog) {
            dialog.dismiss();
        }
    }

    /**
     * 8 is View.GONE and 0 is View.VISIBLE, so the hint hides while the switch is toggled on and
     * shows otherwise.
     */
    static class SlideHintListener implements EbSwitchButton.OnSlideListener {
        /**
         * Must be set before onSlide runs, because onSlide reads slideHintText through it.
         */
        EbicycleMainActivity activity;

        @Override
        public void onSlide(boolean toggleOn) {
            if (toggleOn) {
                activity.slideHintText.setVisibility(8);
            } else {
                activity.slideHintText.setVisibility(0);
            }

        }
    }
}
