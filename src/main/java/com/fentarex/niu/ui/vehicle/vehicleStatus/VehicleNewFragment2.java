/*
 * Drives the home screen for the selected vehicle. It inflates the layout, looks up the widgets
 * and fills them from the current DeviceConfig through a VehiclePresenter that is given this
 * fragment as its view; the VehicleContract.View methods further down receive what the presenter
 * delivers. Three java.util.Timer jobs and a few background threads never touch views themselves.
 * They only post Message codes to the handler: one job re-runs initViews every 5 s until a vehicle
 * exists, one requests a status refresh every 5 s while autoRefresh is true, and one steps the
 * first-run guide. A remote start/stop control animates a progress ring. Its outcome is tracked in
 * bleTurnon and bleStartState, which the click handler, the ring's listener and the Bluetooth
 * callbacks all read and write. Picking another car re-runs initData, refreshStatus and refreshMap
 * for the new currentDevice, and onDestroy releases the timers, receiver and service binding that
 * initViews set up.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.google.zxing.client.android.CaptureActivity;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.R;
import com.fentarex.niu.SharedPreferencesConst;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceConfigUdid;
import com.fentarex.niu.entity.NewVehicleInfpResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.entity.VehicleInfo;
import com.fentarex.niu.entity.WeatherNewResponse;
import com.fentarex.niu.shenzhou.SpeedModeActivity;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.BaseFragment;
import com.fentarex.niu.ui.ImageViewSwitchover;
import com.fentarex.niu.ui.WelcomeActivity;
import com.fentarex.niu.ui.device.DeviceSettingActivity;
import com.fentarex.niu.ui.device.SafeRegionListActivity;
import com.fentarex.niu.ui.ebicycle.EbicycleStatisticalActivity;
import com.fentarex.niu.ui.ebicycle.EbicycleTripActivity;
import com.fentarex.niu.ui.keyboard.BlueKeyAddActivity;
import com.fentarex.niu.ui.lostmode.newlostmode.LostModeMapActivityNew;
import com.fentarex.niu.ui.message.MessageActivity;
import com.fentarex.niu.ui.vehicle.ChargeActivity;
import com.fentarex.niu.ui.vehicle.GuideCustomView;
import com.fentarex.niu.ui.vehicle.MotoActivity;
import com.fentarex.niu.ui.vehicle.MotoECUActivity;
import com.fentarex.niu.ui.vehicle.VehicleLogicHandler;
import com.fentarex.niu.ui.vehicle.navigateSend.NavigateSendActivity;
import com.fentarex.niu.ui.vehicle.xingchejilu.XCJLActivity;
import com.fentarex.niu.ui.vehicle.xingchejilu.XCJLConnectWiFiActivity;
import com.fentarex.niu.util.ArrayUtils;
import com.fentarex.niu.util.BLETools;
import com.fentarex.niu.util.BadgeUtil;
import com.fentarex.niu.util.BleService;
import com.fentarex.niu.util.ButtonUtils;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.VehicleMapImgStorageUtils;
import com.fentarex.niu.widget.BubbleAnimView;
import com.fentarex.niu.widget.WaveView;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页车辆详情
 */
public class VehicleNewFragment2 extends BaseFragment implements View.OnClickListener, VehicleContract.View {

    /**
     * The six guide overlays form one sequence built in setGuideView. Each tap or timer tick hides
     * one overlay and shows the next, and the start-control step is skipped unless both the phone
     * check and the vehicle's bluetooth_support allow it.
     */
    private GuideCustomView infoGuide;
    private GuideCustomView startGuide;
    private GuideCustomView lockGuide;
    private GuideCustomView batteryGuide;
    private GuideCustomView mileageGuide;
    private GuideCustomView mileageTipGuide;
    /**
     * Drawables for the six overlays, in order. setGuideView turns entry i into the custom view of
     * the i-th overlay, so the array needs at least six entries and the order must match the
     * overlays.
     */
    private int[] guideImageRes;
    private List<ImageView> guideImages;
    /**
     * Ticks every guideInterval milliseconds and posts guideStep as the message code. The handler
     * therefore advances to whichever step is current when the tick fires.
     */
    private Timer guideTimer;
    private TimerTask guideTask;
    /**
     * While true, stopTimer schedules a new guide timer right after cancelling the old one. The
     * final step sets it false, and after that cancelling ends the automatic advance.
     */
    private boolean loopGuide = true;
    /**
     * Handler code of the next automatic guide step. It starts at 2 (hide the info overlay), and
     * the tap callbacks and handler cases move it on to 3, 4, 5 or 6 depending on which overlay is
     * showing.
     */
    private int guideStep = 2;
    /**
     * Used both as the first delay and as the period, so the first automatic step comes 5 s after
     * the guide appears and then one step every 5 s.
     */
    private long guideInterval = 5000L;      //引导时间
    private View rootView;
    private BLETools bleTools;
    private VehiclePresenter presenter;
    private TextView customItemText;             //自定义项
    private MapView mapView;
    private View mapClickView;                 //地图点击
    private ImageView carImage;            //车辆图片
    private TextView carNameText;             //车辆名称
    private ImageView messageIcon;                 //消息
    private ImageView infoIcon;                        //状态信息
    private TextView batteryValueText;                         //剩余电量
    private TextView mileageText;                         //剩余里程
    private TextView cardCountText;                         //卡片数量
    private TextView addressText;                         //位置地址
    private TextView refreshTimeText;                         //刷新时间
    /**
     * Snapshot of the cached device list. initViews reads it again on every run and always takes
     * element 0 as the current vehicle.
     */
    private List<DeviceConfig> devices;               //设备列表
    /**
     * The vehicle that every callback and click reads. It is replaced by initViews (first cached
     * device), selectCar and getDeviceDetail, and is written back to UserMemoryCache as the
     * selected device.
     */
    private DeviceConfig currentDevice;                     //当前选中车
    private View batteryContent;                             //剩余电量
    private View mileageContent;                             //剩余里程
    private View lockWrapper;                             //v_lockWrapper_content

    private CardView lastMileCard;                         //cv_last_mile_content
    private CardView mileStatCard;                         //cv_mileWrapper_content
    private CardView safeRegionCard;                         //cv_safe_content
    private CardView checkCard;                         //cv_check_content
    private CardView speedCard;                         //cv_speed_content
    private View homeCarGuide;                             //标题头部
    private TextView lastMileText;                         //上次里程
    private TextView totalMileText;                         //总里程
    /**
     * Its spinner is stopped by message 201, by setMapGrayGuide and by mapNoPosition, whichever
     * comes first after a pull.
     */
    private PullScrollView pullRefresh;                  //刷新控件
    private ImageView carStartBg;                        //启动
    private TextView carStartText;                         //车启动状态
    /**
     * Registered on the activity in registerBleReceiver and forwards every matching broadcast to
     * the presenter. It is kept in a field so the next registration and onDestroy can unregister
     * it.
     */
    private BroadcastReceiver bleReceiver;                //接收广播
    private LinearLayout carListContent;                     //车辆切换布局
    private ImageView selectCarIcon;                        //车辆切换
    /**
     * Rebuilt with the current device in initListeners, selectCar and setOnResume, so the list
     * always opens for the vehicle on screen. Its dismiss listener resets the arrow icon to the
     * open state.
     */
    private VehicleCarListPopupWindow carListPopup;        //车辆列表切换
    private ImageView grayMapImage;                        //地图
    /**
     * The last bitmap handed in by setMapGrayGuide. It is recycled when the next one arrives, so
     * nothing else may keep drawing it after that.
     */
    private Bitmap grayMapBitmap;                           //地图灰色图片
    private ImageView weatherIcon;                        //天气图标
    private TextView temperatureText;                        //今日天气
    private TextView startStatusText;                        //远程启动文字
    /**
     * Created in initViews over infoIcon with the arguments 0 and 1000. setHttpHomePage uses it to
     * show the default info icon when no exception needs showing.
     */
    private ImageViewSwitchover infoSwitchover = null;  //状态图标切换
    private View noPositionView;                            //无定位视图
    private View noCarContent;                            //添加车辆视图
    /**
     * Set on each initViews run. setOnResume uses it to retry initViews and to skip map, card and
     * badge work, because those views are only looked up in the branch that found a vehicle.
     */
    private boolean noCar; //是否无车
    private TextView addCarButton;                        //添加车辆按钮

    /**
     * addCarTimer polls for a first vehicle and is cancelled as soon as initViews finds one.
     * refreshTimer drives the periodic status refresh. Both run on their own threads and only post
     * messages to the handler.
     */
    private Timer addCarTimer, refreshTimer;                  //添加车辆计时器、状态刷新计时器
    private TimerTask addCarTask, refreshTask;             //添加车辆定时器任务、状态刷新任务
    private ImageView insuranceButton;                       //保险按钮
    private ImageView advertImage;                       //广告图片
    private RelativeLayout titleContent;                  //TITLE内容块
    /**
     * Computed in refreshCarListVisibility from both the loaded device list and the cached udid
     * list. The car-list click does nothing while it is false.
     */
    private boolean canSwitchCar;                         //true 表示大于1大于显示。false,否则隐藏

    private ImageView locationIcon;                       //定位图标
    private TextView lockStatusText;                        //锁车状态
    private ImageView lockStateIcon;                       //锁车状态图标
    private View bottomContent, bottomContent2;                        //底部栏内容
    private TextView batteryLabel;                        //文本
    private LinearLayout itemContent;                    //卡片项内容
    private ImageView closeWeatherButton;                       //关闭
    private CardView weatherCard;                        //天气view
    private View weatherButtonContent;                            //右侧天气按钮

    private TextView currentWeatherText, weatherDateText, humidityText, visibilityText, windText;        //实时温度，日期，湿度，能见度，风力
    private ImageView currentWeatherIcon;                       //天气图片
    private ImageView carStartStatusIcon;                       //车启动状态

    private LinearLayout lastMileWrapper;                    //里程
    private ImageView mileageIcon;                       //里程图标
    /**
     * showGuide makes the guide run on the first initViews only. pageVisible is set in onResume
     * and cleared in onPause, so an initViews triggered by the add-car timer while the page is
     * hidden skips the guide and leaves showGuide true for a later run.
     */
    private boolean showGuide = true, pageVisible = true;       //是否显示引导、界面是否可见

    private TextView infoGuideText;                     //状态信息引导目标
    private TextView lockGuideText;                     //锁车引导目标
    private LinearLayout infoContent;                   //状态信息

    /**
     * Result reported through setBleStartState. While it is -1 (no result yet) the ring holds at
     * 90%, and the progress listener treats 2 as a failure. The start/stop click resets it to -1
     * before each new run.
     */
    private int bleStartState = -1;                        //蓝牙启动状态
    //启动停止动画
    private CarStartAnimation carStartAnimation;
    private TextView weatherTitleText;
    /**
     * Gate on the 5 s status refresh. setBleAnimation clears it while a start/stop runs, so polled
     * data cannot overwrite the animation. setBleAnimationStatus, verifyFailedBluetooth and
     * selectCar set it again.
     */
    private boolean autoRefresh = true;

    //进度圈
    private int startProgress = 100; //进度
    //启动停止
    private int bleTurnon = -1; //启动 0   停止 1

    /**
     * Parsed from the info response on each popup build. A null or zero time leaves the popup's
     * two time fields empty.
     */
    private Date updateTime = null;           //更新时间
    private Date nowTime = null;           //当前时间

    /**
     * Inflated afresh on every showInfoPopupWindow call and wrapped in a new statePopupWindow each
     * time.
     */
    private View infoPopupView;                            //底部弹窗布局

    /**
     * Stays null until the first info popup has been built. The status-info click uses that null
     * to tell the user the state is still loading instead of showing a popup.
     */
    private TextView infoBottomText;                        //底部弹窗开关

    private View popupAnchor;                            //弹窗位置
    private FrameLayout gifContent;                     //GIF

    //滑动栏
    private MyScroll myScroll;
    private LinearLayout cardContent; //顶部内容

    private TextView gearText;                        //档位
    private TextView gearStateText;                        //档位状态
    private View chargeContent;                            //电池充电，离线状态
    private ProgressBar chargeProgress;                     //电池进度
    private ImageView chargeStateIcon;                       //电池状态
    private TextView chargeStateText;                        //电池状态文本
    private View remainWrapper;                            //剩余电量

    private ImageView motoIcon;                       //摩托车
    private BubbleAnimView bubbleView;                  //电量气泡动画
    private WaveView waveView;                        //电量水波纹
    private LinearLayout noConnectionBattery;                    //无连接布局
    private TextView remainingBatteryText;                        //剩余电量

    private CardView ecuCard;                         //摩托车ECU
    private CardView guideCard, recorderCard, navigateCard, bluetoothCard;            //is_moto 等于1隐藏，行车记录仪，定位发送，蓝牙
    private ImageView startStatusImage;                       //启动状态图标

    /**
     * Asks the next setHttpHomePage that gets past its state check to recount the cards once. Set
     * by initViews and selectCar.
     */
    private boolean refreshCards; //true 刷新卡片


    /**
     * Only used to log elapsed milliseconds since the view was created.
     */
    private long createTime, resumeEndTime, resumeStartTime; //创建时间、onResume结束时间、onResume开始时间
    /**
     * Created by selectCar only when the chosen udid is not in the memory cache. Together with
     * deviceListCallback it fetches the device detail, which then comes back into selectCar.
     */
    private VehicleNewUtil vehicleNewUtil;  //查询设备信息
    private MyDeviceList deviceListCallback;    //设备列表
    /**
     * Recreated on every initViews run. onResume asks it to read and bind an invite code, and
     * onDestroy destroys the one held at that moment.
     */
    private VehicleLogicHandler logicHandler = null;
    /**
     * Passed to carStartAnimation.setTimeout each time setBleAnimation starts the ring, in either
     * direction.
     */
    private long bleTimeout = 10000; //蓝牙操作超时时间


    /**
     * onCreateView
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createTime anchors the elapsed-time logs. startAddCarTimer runs before initViews, so
        // initViews can cancel it straight away when the cache already holds devices; otherwise
        // the poll keeps re-running initViews every 5 s.
        createTime = System.currentTimeMillis();
        Logger.debug("VehicleNewFragment", "界面是不是消失掉了      VehicleNewFragment      onResume");
        rootView = inflater.inflate(R.layout.vehicle_new_fragment, container, false);
        devices = UserMemoryCache.getInstance().getDevices();
        // titleContent has to be found before initViews, because the scroll listener and the
        // posted runnable set up there read its height.
        initTitleLayout();
        startAddCarTimer();
        initViews();
        return rootView;
    }

    /**
     * 更新数据
     */
    Handler handler = new Handler() {
        // Timers and background threads reach the UI only by sending codes here. The handler was
        // created without an explicit Looper, so it runs on the thread that constructed the
        // fragment. Code 101 re-runs initViews, 102 refreshes status, 103 reloads the map, 104 and
        // 105 settle the start ring as started or stopped, 201 stops the pull spinner, and 2 to 5
        // advance the guide.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the add-car timer every 5 s. Once initViews finds a vehicle it cancels
                // that timer, so this code stops arriving.
                case 101:
                    initViews();
                    break;
                // Sent by the refresh timer only while autoRefresh is true, so no refresh runs
                // during a start/stop animation.
                case 102:
                    refreshStatus();
                    Log.i("VehicleNewFragment", "handleMessage: 刷新");
                    break;
                // Final started state: full ring, started background and label. The label text is
                // also what onClick checks before it lets a new start/stop begin.
                case 104: //启动
                    carStartAnimation.setProgress(100);
                    carStartAnimation.stop();
                    carStartBg.setImageResource(R.drawable.home_car_no_start_image);
                    carStartText.setText("已启动");
                    break;
                // Final stopped state. Reached after a successful stop or after a timed-out start;
                // the empty ring and label unlock the control for the next tap.
                case 105: //关闭
                    carStartAnimation.setProgress(0);
                    carStartAnimation.stop();
                    carStartBg.setImageResource(R.drawable.home_car_no_end_image);
                    carStartText.setText("未启动");
                    break;
                case 103:
                    refreshMap();
                    break;
                // Ends the pull-to-refresh spinner. Sent by the two sleeper threads in the refresh
                // listener after 2 s offline or 10 s online.
                case 201:
                    pullRefresh.stopRefresh();
                    break;
                // Automatic counterpart of the info overlay's tap handler. The start-control step
                // appears only when bleTools.judgmentVersion() is true and the vehicle reports
                // bluetooth_support 1; otherwise the guide jumps to the lock step.
                case 2:
                    infoGuide.hide();
                    if (bleTools.judgmentVersion() && currentDevice.getBluetooth_support() == 1) {
                        startGuide.show();
                        guideStep = 3;
                    } else {
                        lockGuide.show();
                        guideStep = 4;
                    }
                    break;
                // Reached only when the start-control overlay was shown. It moves on to the lock
                // overlay and sets guideStep 4 so the next tick shows the battery overlay.
                case 3:
                    startGuide.hide();
                    lockGuide.show();
                    guideStep = 4;
                    break;
                case 4:
                    lockGuide.hide();
                    batteryGuide.show();
                    guideStep = 5;
                    break;
                // Last automatic step. It shows both mileage overlays together, shows the info
                // overlay again through showOnce, and clears loopGuide before calling stopTimer,
                // so the timer is cancelled and not rescheduled.
                case 5:
                    batteryGuide.hide();
                    mileageGuide.show();
                    mileageTipGuide.show();
                    infoGuide.showOnce();
                    loopGuide = false;
                    stopTimer();
                    break;
            }
        }
    };

    /**
     * 刷新界面
     */
    private void initViews() {
        // Runs from onCreateView, the add-car poll (101), setOnResume while noCar, and
        // getDeviceDetail, so every step must tolerate repeating. Each run finds the views again,
        // builds a new presenter, registers the receiver again, binds the service and restarts the
        // refresh timer.
        Log.i("VehicleNewFragment", "initView: 1");
        logicHandler = new VehicleLogicHandler(getActivity());
        Logger.debug("VehicleNewFragment", "进入到车辆详情界面数据耗时 initView 开始：" + (System.currentTimeMillis() - createTime) + "毫秒 ");
        // Read again here because the add-car poll relies on this call to notice a vehicle added
        // elsewhere since the previous run.
        devices = UserMemoryCache.getInstance().getDevices();
        Logger.debug("VehicleNewFragment", "我就想知道到底还有什么地方在修改数据  initView ： " + devices.size());
        noCarContent = rootView.findViewById(R.id.v_no_car_content);
        if (devices != null && devices.size() > 0) { //有车
            Logger.debug("VehicleNewFragment", "进入到车辆详情界面数据耗时 initView 有数据");
            noCar = false;
            noCarContent.setVisibility(View.GONE);
            // Once a vehicle exists the add-car poll has nothing more to find, so it is cancelled
            // before any other setup and before the activity check below.
            if (addCarTask != null) {
                addCarTask.cancel();
                addCarTask = null;
            }
            if (addCarTimer != null) {
                addCarTimer.cancel();
                addCarTimer = null;
            }
            // A detached or finishing fragment stops here: the poll is already cancelled, but no
            // view, receiver or service has been touched.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            bleTools = BLETools.getInstance();
            // The first cached device always becomes current, even if another was selected before.
            // getDeviceDetail therefore calls selectCar after initViews to put its own device
            // back.
            currentDevice = devices.get(0);
            Logger.debug("VehicleNewFragment", "获取当前车的信息：" + currentDevice.getUdid() + " - 设备数：" + devices.size() + " - mDevices:" + devices.toString());
            Logger.debug("VehicleNewFragment", "获取车辆蓝牙信息 initView  bluetooth_support：" + currentDevice.getBluetooth_support());
            UserMemoryCache.getInstance().setSelectedDevice(currentDevice);
            //---------------------------------控件--------------------------------------
            //保险
            insuranceButton = (ImageView) rootView.findViewById(R.id.iv_insurance_btn);
            advertImage = (ImageView) rootView.findViewById(R.id.iv_advert_image);
            // A new presenter for each run, bound to this device and to the two image views it
            // manages. Everything later in initViews, and every timer message, uses this
            // presenter.
            presenter = new VehiclePresenter(getActivity(), this, currentDevice, insuranceButton, advertImage);
            //自定义项
            customItemText = (TextView) rootView.findViewById(R.id.tv_custom_item);
            customItemText.setOnClickListener(this);
            //地图
            mapView = (MapView) rootView.findViewById(R.id.vehicle_mapview);
            mapClickView = (View) rootView.findViewById(R.id.mapview_onclick);
            mapClickView.setOnClickListener(this);
            //车辆
            carImage = (ImageView) rootView.findViewById(R.id.iv_home_car);
            carImage.setOnClickListener(this);
            carNameText = (TextView) rootView.findViewById(R.id.tv_home_car_name);
            //消息
            messageIcon = (ImageView) rootView.findViewById(R.id.vehicle_ivMessage);
            messageIcon.setOnClickListener(this);
            infoIcon = (ImageView) rootView.findViewById(R.id.vehicle_ivInfo);
            //剩余电量
            batteryValueText = (TextView) rootView.findViewById(R.id.tv_home_battery);
            //剩余里程
            mileageText = (TextView) rootView.findViewById(R.id.vehicle_tvMileage);
            //剩余电量
            batteryContent = rootView.findViewById(R.id.v_home_battery_content);
            batteryContent.setOnClickListener(this);
            //剩余里程
            mileageContent = rootView.findViewById(R.id.v_mileage_content);
            mileageContent.setOnClickListener(this);
            lastMileCard = (CardView) rootView.findViewById(R.id.cv_last_mile_content);
            lastMileCard.setOnClickListener(this);
            mileStatCard = (CardView) rootView.findViewById(R.id.cv_mileWrapper_content);
            mileStatCard.setOnClickListener(this);
            safeRegionCard = (CardView) rootView.findViewById(R.id.cv_safe_content);
            safeRegionCard.setOnClickListener(this);
            checkCard = (CardView) rootView.findViewById(R.id.cv_check_content);
            checkCard.setOnClickListener(this);
            speedCard = (CardView) rootView.findViewById(R.id.cv_speed_content);
            speedCard.setOnClickListener(this);
            //标题头
            homeCarGuide = rootView.findViewById(R.id.v_home_car_guide);
            //上次里程
            lastMileText = (TextView) rootView.findViewById(R.id.vehicle_tvLastMile);
            //总里程
            totalMileText = (TextView) rootView.findViewById(R.id.vehicle_tvMile_text);
            //刷新控件
            pullRefresh = (PullScrollView) rootView.findViewById(R.id.pull_refresh);
            carStartBg = (ImageView) rootView.findViewById(R.id.iv_car_start_status_bg);
            carStartBg.setOnClickListener(this);
            carStartText = (TextView) rootView.findViewById(R.id.tv_car_start_status);
            //车列表切换
            carListContent = (LinearLayout) rootView.findViewById(R.id.v_car_list_content);
            carListContent.setOnClickListener(this);
            selectCarIcon = (ImageView) rootView.findViewById(R.id.iv_select_car);
            grayMapImage = (ImageView) rootView.findViewById(R.id.iv_gray_map);
            cardCountText = (TextView) rootView.findViewById(R.id.tv_card_number);
            addressText = (TextView) rootView.findViewById(R.id.tv_vehicle_address);
            refreshTimeText = (TextView) rootView.findViewById(R.id.tv_map_refresh_time);
            weatherIcon = (ImageView) rootView.findViewById(R.id.new_vehicle_ivWeather);
            temperatureText = (TextView) rootView.findViewById(R.id.new_vehicle_tvWeather);
            startStatusText = (TextView) rootView.findViewById(R.id.vehicle_new_tvStartStatus);
            startStatusText.setOnClickListener(this);
            infoSwitchover = new ImageViewSwitchover(infoIcon, 0, 1000);
            noPositionView = rootView.findViewById(R.id.v_map_no_position); //没有位置信息
            noPositionView.setOnClickListener(this);
            locationIcon = (ImageView) rootView.findViewById(R.id.iv_location);
            lockStatusText = (TextView) rootView.findViewById(R.id.tv_lock_status);
            bottomContent = rootView.findViewById(R.id.v_car_buttom_content);
            bottomContent2 = rootView.findViewById(R.id.v_car_buttom_content02);
            batteryLabel = (TextView) rootView.findViewById(R.id.battery_text1);
            itemContent = (LinearLayout) rootView.findViewById(R.id.v_item_content);
            closeWeatherButton = (ImageView) rootView.findViewById(R.id.iv_close_weather);
            closeWeatherButton.setOnClickListener(this);
            weatherCard = (CardView) rootView.findViewById(R.id.cv_weather_content);
            weatherCard.setOnClickListener(this);
            weatherButtonContent = rootView.findViewById(R.id.v_weather_btn_content);
            currentWeatherText = (TextView) rootView.findViewById(R.id.tv_current_weather);
            currentWeatherIcon = (ImageView) rootView.findViewById(R.id.iv_current_weather_img);
            weatherDateText = (TextView) rootView.findViewById(R.id.tv_weather_text);
            humidityText = (TextView) rootView.findViewById(R.id.tv_vehicle_humidity);
            visibilityText = (TextView) rootView.findViewById(R.id.tv_weather_status3);
            windText = (TextView) rootView.findViewById(R.id.tv_weather_status4);
            carStartStatusIcon = (ImageView) rootView.findViewById(R.id.iv_car_start_statuis);
            lastMileWrapper = (LinearLayout) rootView.findViewById(R.id.vehicle_lastMileWrapper);
            mileageIcon = (ImageView) rootView.findViewById(R.id.iv_mileage01);
            carStartAnimation = (CarStartAnimation) rootView.findViewById(R.id.custom_car_start_status);
            lockStateIcon = (ImageView) rootView.findViewById(R.id.iv_lock_state);
            infoContent = (LinearLayout) rootView.findViewById(R.id.vehicle_ivInfo_content);

            infoGuideText = (TextView) rootView.findViewById(R.id.tv_info_guide);
            lockGuideText = (TextView) rootView.findViewById(R.id.tv_lock_guide);

            popupAnchor = rootView.findViewById(R.id.v_show_info_state);
            //档位
            gearText = (TextView) rootView.findViewById(R.id.vehicle_tvSpeed);
            gearStateText = (TextView) rootView.findViewById(R.id.tv_speed_state);

            chargeContent = rootView.findViewById(R.id.v_charge_content);
            chargeContent.setOnClickListener(this);
            chargeProgress = (ProgressBar) rootView.findViewById(R.id.pb_charge);
            chargeStateIcon = (ImageView) rootView.findViewById(R.id.iv_charge_state);
            chargeStateText = (TextView) rootView.findViewById(R.id.tv_charge_state);
            remainWrapper = rootView.findViewById(R.id.vehicle_remainWrapper);
            remainWrapper.setOnClickListener(this);

            motoIcon = (ImageView) rootView.findViewById(R.id.iv_moto);

            lockWrapper = rootView.findViewById(R.id.v_lockWrapper_content);
            lockWrapper.setOnClickListener(this);

            bubbleView = (BubbleAnimView) rootView.findViewById(R.id.vehicle_bubble_view);
            waveView = (WaveView) rootView.findViewById(R.id.vehicle_wave_view);
            noConnectionBattery = (LinearLayout) rootView.findViewById(R.id.vehicle_no_connection_battery);
            noConnectionBattery.setOnClickListener(this);
            remainingBatteryText = (TextView) rootView.findViewById(R.id.tv_remaining_battery);
            ecuCard = (CardView) rootView.findViewById(R.id.cd_ecu_content);
            ecuCard.setOnClickListener(this);

            guideCard = (CardView) rootView.findViewById(R.id.cv_guide);

            startStatusImage = (ImageView) this.rootView.findViewById(R.id.vehicle_new_ivStartStatus);
            startStatusImage.setOnClickListener(this);

            recorderCard = (CardView) rootView.findViewById(R.id.cv_xing_che_ji_lu_yi);
            recorderCard.setOnClickListener(this);
            navigateCard = (CardView) rootView.findViewById(R.id.cv_navigate_to_send);
            navigateCard.setOnClickListener(this);
            bluetoothCard = (CardView) rootView.findViewById(R.id.cv_bluebooth_content);
            bluetoothCard.setOnClickListener(this);
            // The Bluetooth key card is hidden on every initViews run; its click opens
            // BlueKeyAddActivity with the udid.
            bluetoothCard.setVisibility(View.GONE);

            infoContent.setOnClickListener(this);
            /*进度条圈*/
            carStartAnimation.setOnClickListener(this);
            carStartAnimation.setProgressLineWidth(26); //进度宽度
            carStartAnimation.setTimeMillis(6000); // 默认总时间
            carStartAnimation.setOutLineColor(0);      // 外圆环颜色

            // Starting at 0 keeps the ring empty until setBleCarStartStatus or a handler message
            // reports the real state.
            carStartAnimation.setProgress(0);          //进度
            // 监听正向动画的进度的变化
            carStartAnimation.setCountdownProgressListener(1, new CarStartAnimation.OnCountdownProgressListener() {
                @Override
                public void onProgress(int what, int progress) {
                    // 正向动画的回调，这里是途中进度的回调
                    startProgress = progress;
                    // At 90% the ring waits for the Bluetooth result. With no result yet
                    // (bleStartState -1) it switches to PROGRESS_STOP and holds; once any result
                    // is in it keeps counting, and result 2 counts as failure. Example: progress
                    // 92 with bleStartState 2 calls verifyFailedBluetooth and empties the ring.
                    if (progress >= 90) {
                        if (bleStartState == -1) {
                            carStartAnimation.stopProgress(CarStartAnimation.ProgressType.PROGRESS_STOP);
                        } else {
                            carStartAnimation.stopProgress(CarStartAnimation.ProgressType.COUNT);
                            if (bleStartState == 2) {
                                verifyFailedBluetooth();
                                carStartAnimation.setProgress(0);
                                carStartAnimation.stop();
                            }
                        }
                    }
                }

                @Override
                public void onProgressSucced(long time) {
                    // 正向动画的回调，这里执行成功，返回剩余的time
                    Log.i("VehiclePresenter", "执行成功，剩余的时间time:" + time);
                    // time is the ring's remaining time, spent cross-fading the background
                    // drawable. Example: a stop (bleTurnon 1) with 400 ms left fades testfortzl1
                    // over 400 ms and posts 105 after 500 ms, ending on the stopped image and
                    // label. A start (0) does the same with the other drawable and message 104.
                    if (bleTurnon == 1) {
                        TransitionDrawable td = (TransitionDrawable) getResources()
                                .getDrawable(
                                        R.drawable.testfortzl1);
                        td.startTransition((int) time);
                        carStartBg.setImageDrawable(td);
                        carStartBg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 105;
                                handler.sendMessage(msg);
                            }
                        }, time + 100);
                    } else if (bleTurnon == 0) {
                        TransitionDrawable td = (TransitionDrawable) getResources()
                                .getDrawable(
                                        R.drawable.testfottzl);
                        td.startTransition((int) time);
                        carStartBg.setImageDrawable(td);
                        carStartBg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 104;
                                handler.sendMessage(msg);
                            }
                        }, time + 100);
                    }
                }

                @Override
                public void onProgressTimeout() {
                    //执行超时
                    Log.i("VehiclePresenter", "执行超时");
                    // On timeout the presenter's Bluetooth work is stopped and the state rolled
                    // back through verifyFailedBluetooth. bleTurnon is then flipped back to the
                    // state the car was in, and that state's final message is posted 100 ms later.
                    // A timed-out stop (1) thus ends as started (0, message 104).
                    presenter.stopBluetoothDevice();
                    verifyFailedBluetooth();
                    if (bleTurnon == 1) {
                        bleTurnon = 0;
                        carStartBg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 104;
                                handler.sendMessage(msg);
                            }
                        }, 100);
                    } else if (bleTurnon == 0) {
                        bleTurnon = 1;
                        carStartBg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 105;
                                handler.sendMessage(msg);
                            }
                        }, 100);
                    }
                }

            });

            myScroll = (MyScroll) rootView.findViewById(R.id.my_scroll);
            myScroll.setOnScrollListener(new MyScroll.OnScrollListener() {
                @Override
                public void onScroll(int top, int oldTop, int right, int oldRight) {
                    // Header tint grows with scroll distance relative to the title height and is
                    // capped at 0.7. Example: height 200 and oldTop 100 give 0.5, so a colour with
                    // alpha 255 gets alpha 127; oldTop 300 gives 1.5, capped to 0.7. The same
                    // offset is passed to both scroll containers so they stay in step.
                    float h = titleContent.getHeight();
                    float dis = 0;  //移动的距离
                    if (oldTop > 0) {
                        dis = oldTop / h * 1.0f;
                    }
                    if (dis > 0.7f) {
                        dis = 0.7f;
                    }
                    homeCarGuide.setBackgroundColor(applyAlpha(getResources().getColor(R.color.niu_most_light_color), dis));
                    pullRefresh.setMonve(oldTop);
                    myScroll.setMonve(oldTop);
                }
            });
            // The height is read inside a posted runnable because titleContent has no measured
            // height until layout has run; read directly here it could still be 0.
            titleContent.post(new Runnable() {
                @Override
                public void run() {
                    myScroll.setTopHeight(titleContent.getHeight());
                    pullRefresh.setTopHeight(titleContent.getHeight());
                }
            });

            weatherTitleText = (TextView) rootView.findViewById(R.id.tv_weather_text1);
            gifContent = (FrameLayout) rootView.findViewById(R.id.gif_view_content);

            /*初始化广播*/
            registerBleReceiver();
            /*注册服务*/
            bindBleService();
            /*获取地图    查看本地，有存 无存*/
            Bitmap bitmap = VehicleMapImgStorageUtils.getImgFromSDRoot(currentDevice.getUdid());
            // A map image cached for this udid is shown at once, before the network map arrives
            // through setMapGrayGuide.
            if (bitmap != null)
                grayMapImage.setImageBitmap(bitmap);
            //首次进入且界面可见时显示引导
            if (showGuide && pageVisible) {
                /*初始化引导页面*/
                setGuideView();
                // Cleared right after building, so later initViews runs do not build the overlays
                // again.
                showGuide = false;
            }
            /*init数据*/
            initData();
            Logger.debug("VehicleNewFragment", "进入到车辆详情界面数据耗时 initView initData：" + (System.currentTimeMillis() - createTime) + "毫秒 ");
            /*刷新地图*/
            refreshMap();
            /*设置监听*/
            initListeners();
            Logger.debug("VehicleNewFragment", "进入到车辆详情界面数据耗时 initView setData：" + (System.currentTimeMillis() - createTime) + "毫秒 ");
            /*开启定时刷新*/
            startRefreshTimer();
            /*摩托车显示ECU卡片*/
            if (currentDevice.getIs_moto() == 1) {
                // Motorcycles (is_moto 1) get the ECU card in place of the guide card.
                // refreshStatus repeats this on every refresh, and visibility is only written when
                // it differs.
                if (ecuCard.getVisibility() != View.VISIBLE)
                    ecuCard.setVisibility(View.VISIBLE);
                if (guideCard.getVisibility() != View.GONE)
                    guideCard.setVisibility(View.GONE);
            } else {
                if (ecuCard.getVisibility() != View.GONE)
                    ecuCard.setVisibility(View.GONE);
                if (guideCard.getVisibility() != View.VISIBLE)
                    guideCard.setVisibility(View.VISIBLE);
            }
            // Makes the next successful setHttpHomePage recount the cards for this device.
            refreshCards = true;
        } else {
            Logger.debug("VehicleNewFragment", "进入到车辆详情界面数据耗时 initView 没数据 ");
            // No vehicle cached: the add-car view is shown and the add-car poll keeps running, so
            // a vehicle added elsewhere is picked up within about 5 s.
            noCar = true;
            showNoCarView();
        }
    }

    /**
     * 定时刷新
     */
    private void startRefreshTimer() {
        // Any previous timer is cancelled first, because initViews can call this many times and
        // each run would otherwise add another 5 s poller.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks that find autoRefresh false are skipped, not queued, so nothing piles up
                // during a start/stop animation.
                if (autoRefresh) {
                    Message msg = new Message();
                    msg.what = 102;
                    handler.sendMessage(msg);
                }
            }
        };
        // A delay of 0 makes the first refresh fire right after each initViews run, then every
        // 5000 ms.
        refreshTimer.schedule(refreshTask, 0, 5000);
    }

    /**
     * 检测车
     */
    private void startAddCarTimer() {
        // Restarting cancels the old pair, so refreshCarListVisibility can call this repeatedly
        // without stacking pollers.
        if (addCarTask != null) {
            addCarTask.cancel();
            addCarTask = null;
        }
        if (addCarTimer != null) {
            addCarTimer.cancel();
            addCarTimer = null;
        }
        addCarTimer = new Timer();
        addCarTask = new TimerTask() {
            @Override
            public void run() {
                Log.i("VehicleNewFragment", "run: addCarTask");
                Message msg = new Message();
                msg.what = 101;
                handler.sendMessage(msg);
            }

        };
        // First tick 5 s after starting, then every 5 s. Each tick posts 101, so initViews runs on
        // the handler's thread; initViews cancels this timer once devices exist.
        addCarTimer.schedule(addCarTask, 5000L, 5000L); //开启定时刷新
    }

    /**
     * 没车视图
     */
    private void showNoCarView() {
        // The add-car button gets its own listener because onClick ignores every click unless a
        // current device is in the cache, and that cannot hold before the first vehicle exists.
        noCarContent.setVisibility(View.VISIBLE);
        addCarButton = (TextView) rootView.findViewById(R.id.tv_add_car);
        addCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //扫描二维码
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 设置数据
     */
    private void initData() {
        // Pushes the current device into the presenter and starts its weather, last-trip,
        // total-mileage and item-weather requests. The results arrive later through the set
        // methods further down.
        Log.i("VehicleNewFragment", "initData: ");
        //车辆名称
        carNameText.setText(currentDevice.getName());
        //车列表
        presenter.setCurrentDevice(currentDevice);
        //获取天气
        presenter.getWeather();
        //请求车辆orUDID
        presenter.getHttpHomeLastTrip();
        presenter.getHttpHomeTotalMile();

        presenter.getItemWeather();
        //动画初始显示
        initStartButton();
        //时间
        String time, month, week;
        // The weather card's date line is the month part, weekday and time of the current moment.
        // DataFormat formats each part from the millisecond timestamp passed as a string.
        Date date = new Date();
        month = DataFormat.stampToDate1(date.getTime() + "");
        time = DataFormat.stampToDate2(date.getTime() + "");
        week = DataFormat.getWeekOfDate(date);
        weatherDateText.setText(month + " " + week + " " + time);
        // Motorcycles swap the lock icon and label for the motorcycle icon. The same is_moto flag
        // decides which polls refreshStatus makes.
        if (currentDevice.getIs_moto() == 1) {
            if (lockStateIcon.getVisibility() != View.GONE)
                lockStateIcon.setVisibility(View.GONE);
            if (lockStatusText.getVisibility() != View.GONE) {
                lockStatusText.setVisibility(View.GONE);
            }
            if (motoIcon.getVisibility() != View.VISIBLE)
                motoIcon.setVisibility(View.VISIBLE);
        } else {
            if (lockStateIcon.getVisibility() != View.VISIBLE)
                lockStateIcon.setVisibility(View.VISIBLE);
            if (lockStatusText.getVisibility() != View.VISIBLE) {
                lockStatusText.setVisibility(View.VISIBLE);
            }
            if (motoIcon.getVisibility() != View.GONE)
                motoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新状态
     */
    private void refreshStatus() {
        //json数据
        if (presenter != null) {
            // Runs every 5 s through message 102 and on each car selection. The presenter is null
            // until initViews has found a vehicle, so this does nothing in the no-car state.
            presenter.getHttpHomePage();
            presenter.refreshBleBtn();
            presenter.getInfoPopupWindow();
            // Motorcycles poll the motorcycle charge info. Other vehicles poll charge state and
            // lock state instead.
            if (currentDevice.getIs_moto() == 1) {
                presenter.getMotoChargeInfo();
                if (ecuCard.getVisibility() != View.VISIBLE)
                    ecuCard.setVisibility(View.VISIBLE);
                if (guideCard.getVisibility() != View.GONE)
                    guideCard.setVisibility(View.GONE);
            } else {
                //充电状态
                presenter.getHomeChargeInfo();
                //锁车状态
                presenter.getHttpHomeLock();
                if (ecuCard.getVisibility() != View.GONE)
                    ecuCard.setVisibility(View.GONE);
                if (guideCard.getVisibility() != View.VISIBLE)
                    guideCard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 备用电池
     *
     * @param tempMDevice
     */
    private void updateBatteryAnim(DeviceConfig tempMDevice) {
        // Chooses one of three battery displays. The charge panel shows when the device is offline
        // or charging, and offline wins if both hold. Otherwise the bubble and wave animation
        // shows for a normal state, or the spare-battery banner for the states listed below.
        Log.i("VehicleNewFragment", "setBatteryAnim: 1");
        if (tempMDevice.getIs_offline() == 1 || tempMDevice.getChargeState() == 1) {
            bubbleView.stop();
            waveView.stop();
            Log.i("VehicleNewFragment", "setBatteryAnim: 2");
            if (bubbleView.getVisibility() != View.GONE) {
                bubbleView.setVisibility(View.GONE);
            }
            if (waveView.getVisibility() != View.GONE) {
                waveView.setVisibility(View.GONE);
            }
            chargeContent.setVisibility(View.VISIBLE);
            // Offline shows an empty bar and a fixed message whatever the charge state; only an
            // online charging device shows chargeBattery as progress.
            if (tempMDevice.getIs_offline() == 1) { //设备离线 不管是什么状态都显示
                Log.i("VehicleNewFragment", "setBatteryAnim: 3");
                chargeProgress.setProgress(0);
                chargeStateIcon.setImageResource(R.drawable.new_vehicle_battery_outline_image);
                chargeStateText.setText("设备离线时间较长，暂无电池信息！");
            } else if (tempMDevice.getChargeState() == 1) { //设备充电中
                Log.i("VehicleNewFragment", "setBatteryAnim: 4");
                chargeProgress.setProgress(tempMDevice.getChargeBattery());
                chargeStateIcon.setImageResource(R.drawable.new_vehicle_battery_charge_image);
                chargeStateText.setText("充电中...");
            }
        } else {
            // A null battery level animates as 0.
            Integer tempBatteryAnim = 0;
            if (tempMDevice != null) {
                if (tempMDevice.getBattery() != null)
                    tempBatteryAnim = tempMDevice.getBattery();
            }
            // The animated branch runs when state is null, or when state is none of 6, 7, 8 or 10
            // and battery_status is not 1. Any of those values shows the spare-battery banner with
            // chip_power instead.
            if (tempMDevice != null && (tempMDevice.getState() == null
                    || tempMDevice.getState().intValue() != 6 && tempMDevice.getState().intValue() != 7 && tempMDevice.getState().intValue() != 8 && tempMDevice.getState().intValue() != 10 && tempMDevice.getBattery_status().intValue() != 1)) {
                Log.i("VehicleNewFragment", "setBatteryAnim: 6");
                String udid = tempMDevice.getUdid();
                if (bubbleView.getVisibility() != View.VISIBLE) {
                    bubbleView.setVisibility(View.VISIBLE);
                }
                if (waveView.getVisibility() != View.VISIBLE) {
                    waveView.setVisibility(View.VISIBLE);
                }
                if (noConnectionBattery.getVisibility() != View.GONE) {
                    noConnectionBattery.setVisibility(View.GONE);
                }
                if (chargeContent.getVisibility() != View.GONE) {
                    chargeContent.setVisibility(View.GONE);
                }
                //启动动画
                bubbleView.start(udid, tempBatteryAnim);
                // The wave receives the empty fraction: battery 80 gives 1 - 0.8 = 0.2, and
                // battery 0 gives 1.0.
                waveView.start(udid, 1 - (tempBatteryAnim / 100f));
            } else {
                bubbleView.stop();
                waveView.stop();
                Log.i("VehicleNewFragment", "setBatteryAnim: 5");
                if (bubbleView.getVisibility() != View.GONE) {
                    bubbleView.setVisibility(View.GONE);
                }
                if (waveView.getVisibility() != View.GONE) {
                    waveView.setVisibility(View.GONE);
                }
                if (chargeContent.getVisibility() != View.GONE) {
                    chargeContent.setVisibility(View.GONE);
                }
                noConnectionBattery.setVisibility(View.VISIBLE);
                // The banner shows chip_power, not the main battery, as the remaining percentage.
                remainingBatteryText.setText("备用电池已启动（剩余电量" + tempMDevice.getChip_power() + "%）");
            }

        }
    }

    /**
     * 刷新地图
     */
    private void refreshMap() {
        // Called from initViews, message 103, the pull refresh, selectCar and setOnResume. The
        // presenter loads the car image into carImage and the position onto mapView for the
        // current device.
        Log.i("VehicleNewFragment", "initMapAndCarImage: ");
        presenter.setHomeCarImage(carImage);   //车辆图片
        presenter.getHttpHomePosition(mapView); //请求车辆地图
    }

    /**
     * 设置监听
     */
    private void initListeners() {
        // Offline: a toast, then a background sleep of 2 s before message 201 stops the spinner.
        // Online: data and map reload, and a separate thread stops the spinner after 10 s at the
        // latest, though setMapGrayGuide or mapNoPosition may stop it sooner.
        pullRefresh.setOnRefreshListener(new PullScrollView.onRefreshListener() {
            @Override
            public void refresh() {
                if (!Networks.getInstance().isNetConnected()) {
                    Toast.makeText(getActivity(), getString(R.string.care_network_error), Toast.LENGTH_SHORT).show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                Message msg = new Message();
                                msg.what = 201;
                                handler.sendMessage(msg);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    Log.i("VehicleNewFragment", "onRefresh: ");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //隐藏图标
                            try {
                                Thread.sleep(10000);
                                Message msg = new Message();
                                msg.what = 201;
                                handler.sendMessage(msg);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    initData();
                    refreshMap();
                }
            }
        });
        // Built once the listeners are in place. selectCar and setOnResume replace it whenever the
        // current device may have changed.
        carListPopup = new VehicleCarListPopupWindow(getActivity(), this, currentDevice);
        carListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectCarIcon.setImageResource(R.drawable.home_car_list_open_image);
            }
        });
    }

    /**
     * There are three ways in. A non-null deviceConfig is used directly. A null one with a real
     * position and udid is looked up in the cache, and if it is missing the detail is fetched over
     * the network and this method returns early, so MyDeviceList can call back with the result. A
     * null one with position -1 or a null udid keeps the current device.
     */
    @Override
    public void selectCar(DeviceConfig deviceConfig, int position, String udid) {
        if (deviceConfig == null) {
            Logger.info("VehicleNewFragment", "是不是你偷偷的修改了数据 选择设备的时候获取设备信息：-position:" + position + " - udid:" + udid);
            Logger.info("VehicleNewFragment", "选择设备的时候获取设备信息：-position:" + position + " - udid:" + udid);
            if (position != -1 && udid != null) {
                DeviceConfig mCurrentDevice = UserMemoryCache.getInstance().getDevice(udid);
                Logger.info("VehicleNewFragment", "是不是你偷偷的修改了数据 选择设备的时候获取设备信息：- mDevices.size():" + devices.size() + "-选择的设备是否为空来：" + mCurrentDevice);
                if (mCurrentDevice == null) { //数据库没有获取网络
                    //获取网络数据
                    vehicleNewUtil = new VehicleNewUtil(getActivity());
                    deviceListCallback = new MyDeviceList();
                    vehicleNewUtil.AsycDeviceDetail(1, udid, deviceListCallback);
                    Logger.info("VehicleNewFragment", "是不是你偷偷的修改了数据 选择设备的时候获取设备信息：- ==== 获取设备信息");
                    return;
                } else {
                    currentDevice = mCurrentDevice;
                }
            }
        } else { //不为空就改变
            currentDevice = deviceConfig;
            Logger.info("VehicleNewFragment", "是不是你偷偷的修改了数据  切换的设备信息：" + currentDevice);
        }
        //设置数据
        refreshCards = true;
        // Clearing bleTurnon and emptying the ring drop any start/stop still animating for the
        // previous vehicle. autoRefresh is switched back on for the same reason.
        startProgress = 100; //进度归为
        bleTurnon = -1; //还原
        carStartAnimation.setProgress(0);  //进度圈
        carStartAnimation.stop();
        autoRefresh = true;
        //还原
        refreshItemCards();
        //刷新数据
        initData();
        //状态
        refreshStatus();
        refreshMap();
        //保存到内存中服务中调用
        SharedPreferencesConst.saveSelectedDevice(UserMemoryCache.getInstance().getUid(), currentDevice.getUdid());
        UserMemoryCache.getInstance().setSelectedDevice(currentDevice);
        //Popupwindow关闭监听
        carListPopup = new VehicleCarListPopupWindow(getActivity(), this, currentDevice);
        carListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectCarIcon.setImageResource(R.drawable.home_car_list_open_image);
            }
        });
        //清除天气数据
        weatherTemperature = null;//温度
        weatherCode = null;//icon
        weatherTitle = null;//标题
        weatherResponse = null;//json
        weatherExtra = null;//附加信息
    }

    @Override
    public void selectCarUdid(String udid) {

    }

    /**
     * 锁车状态
     *
     * @param lockState
     */
    @Override
    public void setHttpHomeLock(int lockState) {
        // Only lock state 10 shows the unlocked icon with the remote-lock label. Every other
        // value, unknown ones included, shows the locked icon with the remote-unlock label.
        if (lockState == 10) {
            lockStateIcon.setImageResource(R.drawable.home_unlock_icon1);
            lockStatusText.setText("远程锁车");
        } else {
            lockStateIcon.setImageResource(R.drawable.home_lock_icon1);
            lockStatusText.setText("远程解锁");
        }
    }

    /**
     * 蓝牙 再搜索服务
     */
    @Override
    public void againBindBleService() {

    }

    /**
     * 设置动画
     */
    @Override
    public void setBleAnimation() {
        // Pauses the 5 s refresh, then takes the direction from the pending target if one exists,
        // else from the reported turnon. Example: nothing pending and turnon 0 (started) sets
        // bleTurnon 1, a dark ring and the stopping label, while any other turnon starts a blue
        // ring towards started. A second call mid-run flips direction, because bleTurnon is then
        // no longer -1.
        autoRefresh = false;
        Log.i("VehicleNewFragment", "setBleAnimation: " + autoRefresh);
        VehicleInfo eBike = currentDevice.getEbike();
        int eBikeTurnon = (bleTurnon == -1 ? eBike.getTurnon() : bleTurnon);
        if (eBikeTurnon == 0) { //关闭
            bleTurnon = 1;
            carStartAnimation.setProgressColor(getActivity().getResources().getColor(R.color.color_333333));
            carStartAnimation.setProgressType(CarStartAnimation.ProgressType.COUNT);
            carStartAnimation.reStart();
            carStartAnimation.setTimeout(bleTimeout);
            carStartText.setText("关闭中");
        } else { //启动
            bleTurnon = 0;
            carStartAnimation.setProgressColor(getActivity().getResources().getColor(R.color.color_1e74b6));
            carStartAnimation.setProgressType(CarStartAnimation.ProgressType.COUNT);
            carStartAnimation.reStart();
            carStartAnimation.setTimeout(bleTimeout);
            carStartText.setText("启动中");
        }
    }

    /**
     * 回复动画刷新状态
     */
    @Override
    public void setBleAnimationStatus() {
        // Lets the 5 s refresh run again. setBleAnimation is what paused it.
        autoRefresh = true;
        Log.i("VehicleNewFragment", "setBleAnimationStatus: " + autoRefresh);
    }

    /**
     * 设置标志位 动画 启动
     *
     * @param what 蓝牙启动状态
     */
    @Override
    public void setBleStartState(int what) {
        // Read by the ring's progress listener once progress reaches 90; a later click resets it
        // to -1.
        bleStartState = what;
    }

    /**
     * 信息弹窗
     */
    @Override
    public void showInfoPopupWindow(NewVehicleInfpResponse response, int state) {
        //获取网络时间
        updateTime = DataFormat.toDate(response.getTime());
        //当前时间
        nowTime = DataFormat.toDate(response.getNow_time());

        // The times are parsed before the activity check, so they update even when no popup can be
        // built. The whole layout is inflated afresh on each call and ends up in a new
        // statePopupWindow, which the status-info click shows.
        if (getActivity() != null) {
            infoPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.vehicle_info_popup_window, null);
            //GPS
            ImageView iv_info_gps = (ImageView) infoPopupView.findViewById(R.id.iv_info_gps);
            ImageView iv_gsm = (ImageView) infoPopupView.findViewById(R.id.iv_info_gsm);
            TextView tv_gps_text = (TextView) infoPopupView.findViewById(R.id.tv_gps_text);
            TextView tv_gsm_text = (TextView) infoPopupView.findViewById(R.id.tv_gsm_text);
            TextView tvBleStateText = (TextView) infoPopupView.findViewById(R.id.tv_ble_state_text);

            ImageView iv_gps = (ImageView) infoPopupView.findViewById(R.id.iv_gps);
            ImageView iv_gsm1 = (ImageView) infoPopupView.findViewById(R.id.iv_gsm);

            View v_error_1_content = infoPopupView.findViewById(R.id.v_error_1_content);
            View v_error_2_content = infoPopupView.findViewById(R.id.v_error_2_content);
            View v_error_3_content = infoPopupView.findViewById(R.id.v_error_3_content);
            View v_error_4_content = infoPopupView.findViewById(R.id.v_error_4_content);
            View v_error_5_content = infoPopupView.findViewById(R.id.v_error_5_content);
            View v_error_6_content = infoPopupView.findViewById(R.id.v_error_6_content);

            View v_ble_content = infoPopupView.findViewById(R.id.v_ble_content);

            TextView tv_time = (TextView) infoPopupView.findViewById(R.id.tv_time);
            TextView tvTime2 = (TextView) infoPopupView.findViewById(R.id.tv_time2);
            Log.i("VehicleNewFragment", "showInfoPopupWindow: " + updateTime.getTime());
            // formatLastTime turns the pair (now, update) into the elapsed text shown in both time
            // fields. A zero timestamp is treated like a missing one.
            if (updateTime != null && updateTime.getTime() != 0) {
                String time = DataFormat.formatLastTime(nowTime, updateTime);               //时间
                String time2 = time;                                                        //时间
                tv_time.setText(time);
                tvTime2.setText(time2);
            } else {
                tv_time.setText("");
                tvTime2.setText("");
            }

            // The Bluetooth row is hidden on every build; connection state is shown only through
            // tvBleStateText.
            v_ble_content.setVisibility(View.GONE);
            //GPS
            if (currentDevice.getState() == null || currentDevice.getState().intValue() != 0) {
                // Any state other than 0, null included, turns both signal icons red. State 7
                // labels them not activated, and every other state labels them offline.
                if (currentDevice.getState() == null || currentDevice.getState().intValue() != 7) {
                    tv_gps_text.setVisibility(View.VISIBLE);
                    tv_gsm_text.setVisibility(View.VISIBLE);
                    iv_gps.setImageResource(R.drawable.home_vehicle_info_gsm_red_image);
                    iv_gsm1.setImageResource(R.drawable.home_vehicle_info_gps_red_image);
                    tv_gps_text.setText("已离线");
                    tv_gsm_text.setText("已离线");
                } else {
                    tv_gps_text.setVisibility(View.VISIBLE);
                    tv_gsm_text.setVisibility(View.VISIBLE);
                    iv_gps.setImageResource(R.drawable.home_vehicle_info_gsm_red_image);
                    iv_gsm1.setImageResource(R.drawable.home_vehicle_info_gps_red_image);
                    tv_gps_text.setText("未激活");
                    tv_gsm_text.setText("未激活");
                }
            } else {
                iv_info_gps.setVisibility(View.VISIBLE);
                iv_gsm.setVisibility(View.VISIBLE);
                // Only state 0 reaches the signal bars. Each raw value is halved with integer
                // division to pick one of five images. Example: gps 7 gives gsm1 3 and the level-3
                // image on iv_info_gps, and gsm 3 gives gps2 1 and the first image on iv_gsm. A
                // halved value outside 0 to 5 matches no case and keeps the layout's image.
                int gps = response.getGps();      //GPS
                int gsm = response.getGsm();      //移动通信

                int gsm1 = gps / 2;
                int gps2 = gsm / 2;
                switch (gsm1) {
                    case 0:
                    case 1:
                        iv_info_gps.setImageResource(R.drawable.location_new_gsm_1_image);
                        break;
                    case 2:
                        iv_info_gps.setImageResource(R.drawable.location_new_gsm_2_image);
                        break;
                    case 3:
                        iv_info_gps.setImageResource(R.drawable.location_new_gsm_3_image);
                        break;
                    case 4:
                        iv_info_gps.setImageResource(R.drawable.location_new_gsm_4_image);
                        break;
                    case 5:
                        iv_info_gps.setImageResource(R.drawable.location_new_test1_image);
                        break;
                }

                switch (gps2) {
                    case 0:
                    case 1:
                        iv_gsm.setImageResource(R.drawable.location_new_gps_1_image);
                        break;
                    case 2:
                        iv_gsm.setImageResource(R.drawable.location_new_gps_2_image);
                        break;
                    case 3:
                        iv_gsm.setImageResource(R.drawable.location_new_gps_3_image);
                        break;
                    case 4:
                        iv_gsm.setImageResource(R.drawable.location_new_gps_4_image);
                        break;
                    case 5:
                        iv_gsm.setImageResource(R.drawable.location_new_gps_5_image);
                        break;
                }
            }

            // Connection state 3 shows connected; 0, 1 and 2 show not connected. Any other value
            // leaves the layout's default text.
            switch (state) {
                case 0:
                    tvBleStateText.setText("未连接");
                    break;
                case 2:
                    tvBleStateText.setText("未连接");
                    break;
                case 1:
                    tvBleStateText.setText("未连接");
                    break;
                case 3:
                    tvBleStateText.setText("已连接");
                    break;
            }

            // Each fault flag equal to 1, and device states 8 and 6, reveals its own row. The
            // layout is fresh on every call, so rows from an earlier build never carry over.
            if (response.getController_status() == 1) {
                v_error_1_content.setVisibility(View.VISIBLE);
            }
            if (response.getSwitch_status() == 1) {
                v_error_2_content.setVisibility(View.VISIBLE);
            }
            if (response.getHall_status() == 1) {
                v_error_3_content.setVisibility(View.VISIBLE);
            }
            if (response.getBattery_status() == 1) {
                v_error_4_content.setVisibility(View.VISIBLE);
            }
            if (currentDevice.getState() != null && currentDevice.getState().intValue() == 8) {
                v_error_5_content.setVisibility(View.VISIBLE);
            }
            if (currentDevice.getState() != null && currentDevice.getState().intValue() == 6) {
                v_error_6_content.setVisibility(View.VISIBLE);
            }

            // A measure with 0 specs (UNSPECIFIED) gives the content its natural size, which
            // onClick reads back through getMeasuredHeight and getMeasuredWidth.
            infoPopupView.measure(0, 0);
            statePopupWindow = new VehicleStatePopupWindow(getActivity(), infoPopupView);
            // Assigning this last is what lets the status-info click go past its still-loading
            // toast from now on.
            infoBottomText = (TextView) rootView.findViewById(R.id.tv_info_bottom); //滑动方块
        }
    }

    /**
     * 状态信息弹窗
     */
    private VehicleStatePopupWindow statePopupWindow;

    /**
     * 电池
     */
    @Override
    public void setBatteryAnim() {
        // The presenter asks for a battery refresh, and the current device's fields decide which
        // display updateBatteryAnim picks.
        updateBatteryAnim(currentDevice);
    }

    /**
     * 摩托车状态
     */
    @Override
    public void setMotoChargeInfo() {
        Log.i("VehicleNewFragment", "setMotoChargeInfo: " + currentDevice.getChargeState());
        // motoState 0 shows the true motorcycle image and any other value the false one. The lock
        // click separately treats motoState -1 as not openable.
        if (currentDevice.getMotoState() == 0) { //开关
            motoIcon.setImageResource(R.drawable.vehicle_motorcycle_true_2_image);
        } else {
            motoIcon.setImageResource(R.drawable.vehicle_motorcycle_false_2_image);
        }
    }

    /**
     * 初始化进度条
     */
    @Override
    public void initProgress() {
        // Resets only the stored progress value; the ring itself is not touched.
        startProgress = 100;
    }

    /**
     * 初始化首页车辆
     */
    private void initTitleLayout() {
        //title 内容
        titleContent = (RelativeLayout) rootView.findViewById(R.id.v_title_content);
        cardContent = (LinearLayout) rootView.findViewById(R.id.v_card_content);

        // Below API 19 the title bar gets a 20 px top margin and the card column is padded by the
        // title height dimension. From API 19 on, the inflated layout is left as it is.
        if (Build.VERSION.SDK_INT < 19) {
            RelativeLayout.LayoutParams paramss = (RelativeLayout.LayoutParams) titleContent.getLayoutParams();
            paramss.setMargins(0, 20, 0, 0);
            titleContent.setLayoutParams(paramss);
            cardContent.setPadding(0, (int) getResources().getDimension(R.dimen.vehicle_titlt_height), 0, 0);
        }
    }

    /**
     * 初始化引导页面
     */
    private void setGuideView() {
        // Builds six overlays that share one LayoutParams object. Each ImageView is created from
        // guideImageRes in order, and guideImages.get(i) is attached to the i-th overlay, so index
        // order and overlay order must match.
        guideImages = new ArrayList<>();
        guideImageRes = new int[]{
                R.drawable.new_vehicle_guide_view_1_image,
                R.drawable.new_vehicle_guide_view_2_image,
                R.drawable.new_vehicle_guide_view_3_image,
                R.drawable.new_vehicle_guide_view_4_image,
                R.drawable.new_vehicle_guide_view_5_image,
                R.drawable.home_new_vehicle_guide_5_1_icon};

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < guideImageRes.length; i++) {
            ImageView view = new ImageView(getActivity());
            view.setImageResource(guideImageRes[i]);
            view.setLayoutParams(params);
            guideImages.add(view);
        }

        //第一部分
        infoGuide = GuideCustomView.Builder.newInstance(getActivity())
                .setTargetView(infoGuideText)
                .setCustomGuideView(guideImages.get(0))
                .setDirction(GuideCustomView.Direction.TOP)
                .setShape(GuideCustomView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.color_cc222222))
                .setOnclickListener(new GuideCustomView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // A tap runs the same branch as handler case 2 and then stopTimer, which
                        // cancels the timer and, while looping, starts the 5 s countdown again
                        // from this tap.
                        infoGuide.hide();
                        if (bleTools.judgmentVersion() && currentDevice.getBluetooth_support() == 1) {
                            startGuide.show();
                            guideStep = 3;
                        } else {
                            lockGuide.show();
                            guideStep = 4;
                        }
                        stopTimer();
                    }
                })
                .build();
        //第二部分
        startGuide = GuideCustomView.Builder.newInstance(getActivity())
                .setTargetView(carStartAnimation)
                .setCustomGuideView(guideImages.get(1))
                .setDirction(GuideCustomView.Direction.TOP)
                .setShape(GuideCustomView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.color_cc222222))
                .setOnclickListener(new GuideCustomView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // Same step as handler case 3, followed by a fresh countdown through
                        // stopTimer.
                        startGuide.hide();
                        lockGuide.show();
                        guideStep = 4;
                        stopTimer();
                    }
                })
                .build();
        //第三部分
        lockGuide = GuideCustomView.Builder.newInstance(getActivity())
                .setTargetView(lockGuideText)
                .setCustomGuideView(guideImages.get(2))
                .setDirction(GuideCustomView.Direction.TOP)
                .setShape(GuideCustomView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.color_cc222222))
                .setOnclickListener(new GuideCustomView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // Same step as handler case 4, followed by a fresh countdown through
                        // stopTimer.
                        lockGuide.hide();
                        batteryGuide.show();
                        guideStep = 5;
                        stopTimer();
                    }
                })
                .build();
        //第四部分
        batteryGuide = GuideCustomView.Builder.newInstance(getActivity())
                .setTargetView(batteryContent)
                .setCustomGuideView(guideImages.get(3))
                .setDirction(GuideCustomView.Direction.TOP)
                .setShape(GuideCustomView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.color_cc222222))
                .setOnclickListener(new GuideCustomView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // Unlike handler case 5, a tap here leaves loopGuide true and sets
                        // guideStep 6. The finishing actions then run only when one of the two
                        // mileage overlays is tapped.
                        batteryGuide.hide();
                        mileageGuide.show();
                        mileageTipGuide.show();
                        guideStep = 6;
                        stopTimer();
                    }
                })
                .build();
        //第五部分
        mileageGuide = GuideCustomView.Builder.newInstance(getActivity())
                .setTargetView(mileageIcon)
                .setCustomGuideView(guideImages.get(4))
                .setDirction(GuideCustomView.Direction.TOP)
                .setShape(GuideCustomView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.color_cc222222))
                .setOnclickListener(new GuideCustomView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // Ends the sequence by clearing loopGuide and showing the info overlay
                        // once more. The guide timer is not cancelled here.
                        mileageGuide.hide();
                        mileageTipGuide.hide();
                        loopGuide = false;
                        infoGuide.showOnce();
                    }
                })
                .build();
        //第六部分
        mileageTipGuide = GuideCustomView.Builder.newInstance(getActivity())
                .setTargetView(mileageIcon)
                .setCustomGuideView(guideImages.get(5))
                .setDirction(GuideCustomView.Direction.BOTTOM)
                .setShape(GuideCustomView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.color_00test))
                .setOnclickListener(new GuideCustomView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // Same finish as the mileage overlay, plus an advertising request and a
                        // final stopTimer. With loopGuide already false, stopTimer cancels without
                        // rescheduling.
                        mileageGuide.hide();
                        mileageTipGuide.hide();
                        loopGuide = false;
                        infoGuide.showOnce();
                        presenter.getAdvertising();
                        stopTimer();
                    }
                })
                .build();


        // Motorcycles call showOnce on the first overlay, other vehicles call show. hasShown then
        // decides: if it reports false the 5 s countdown starts, and if true the presenter is
        // asked for advertising without any guide timer.
        if (currentDevice.getIs_moto() == 1) {
            infoGuide.showOnce();
        } else {
            infoGuide.show();
        }
        if (!infoGuide.hasShown()) {
            Log.i("VehicleNewFragment", "setGuideView:1 ");
            startTimer();
        } else {
            presenter.getAdvertising();
        }
        Log.i("TZLTEST1", "setGuideView:");
    }

    /**
     * 停止计时器
     */
    public void stopTimer() {
        // Both fields are cleared so startTimer can fill them again.
        if (guideTask != null) {
            guideTask.cancel();
            guideTask = null;
        }
        if (guideTimer != null) {
            guideTimer.cancel();
            guideTimer = null;
        }
        // Each guide click cancels the timer, and while looping a new one is scheduled. The
        // 5-second countdown therefore restarts after every tap. Once loopGuide is false,
        // cancelling here ends the auto-advance for good.
        if (loopGuide) {
            startTimer();
        }
    }

    /**
     * 开始计时器
     */
    public void startTimer() {
        // The fields are overwritten without cancelling an older pair, so repeat starts go through
        // stopTimer, which cancels first.
        guideTimer = new Timer();
        guideTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                // msg.what is read from guideStep when the tick fires, not when the task is
                // scheduled, so a tap that moves guideStep changes what the next tick does.
                msg.what = guideStep;
                handler.sendMessage(msg);
            }
        };
        if (guideTimer != null && guideTask != null)
            //延迟guideInterval执行，之后每隔guideInterval循环执行run方法
            guideTimer.schedule(guideTask, guideInterval, guideInterval);
    }

    @Override
    public void setPresenter(VehicleContract.Presenter presenter) {

    }

    /**
     * 顶部控件透明度
     *
     * @param color
     * @param alphaValue
     * @return
     */
    private int applyAlpha(int color, float alphaValue) {
        // Scales the colour's own alpha instead of replacing it, and only the upper end is
        // clamped. Example: a colour with alpha 255 and a factor of 0.7 gives alpha 178, with red,
        // green and blue unchanged.
        int alpha, red, green, blue;
        alphaValue = alphaValue > 1 ? 1 : alphaValue;//防止越界
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        alpha = (int) (Color.alpha(color) * alphaValue);
        return Color.argb(alpha, red, green, blue);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View view) {
        // Every click first needs a current device that is still in the memory cache; once it is
        // gone, all taps are ignored. Most branches then call showDeviceStateTip with states 6, 7
        // and 8 and go ahead only when it returns false.
        UserSession user = UserMemoryCache.getInstance().getUser();
        if (currentDevice != null && UserMemoryCache.getInstance().getDevice(currentDevice.getUdid()) != null) {
            Intent intent;
            switch (view.getId()) {
                case R.id.tv_add_car:
                    //扫描二维码
                    intent = new Intent(getActivity(), CaptureActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.tv_custom_item:
                    // The item editor receives the device's uid, category and its navigation and
                    // video support flags, which decide its card options.
                    Integer category = currentDevice.getCategory();
                    intent = new Intent();
                    intent.setClass(getActivity(), VehicleItemControllerActivity.class);
                    intent.putExtra("user_id", currentDevice.getUid());
                    intent.putExtra("category", category);
                    intent.putExtra("navigation", currentDevice.getSupport_send_navigation());
                    intent.putExtra("video", currentDevice.getSupport_video());
                    startActivity(intent);
                    break;
                case R.id.vehicle_remainWrapper://剩余电量
                    // chargeState 2 opens the charge screen directly. Any other value goes through
                    // presenter.checkBatteryRightAndOpen.
                    if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
                        if (currentDevice.getChargeState() == 2) {
                            intent = new Intent();
                            intent.setClass(getActivity(), ChargeActivity.class);
                            startActivity(intent);
                        } else {
                            presenter.checkBatteryRightAndOpen();
                        }
                    }
                    break;
                case R.id.vehicle_no_connection_battery: //无连接
                    // The spare-battery banner only shows the state tip; there is no further
                    // action.
                    presenter.showDeviceStateTip(new int[]{6, 7, 8});
                    break;
                case R.id.vehicle_ivMessage:
                    //消息
                    intent = new Intent(getActivity(), MessageActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.iv_home_car: //车辆设置
                    // A null udid returns before the analytics event and the settings screen.
                    if (currentDevice.getUdid() == null) {
                        return;
                    }
                    TCAgent.onEvent(getActivity(), getActivity().getResources().getString(R.string.talking_data_event_2));
                    Intent intentCarSetting = new Intent(getActivity(), DeviceSettingActivity.class);
                    intentCarSetting.putExtra("udid", currentDevice.getUdid());
                    getActivity().startActivity(intentCarSetting);
                    break;
                case R.id.v_car_list_content:   //车列表
                    // The popup opens below the car-list row only when switching is possible. The
                    // arrow icon flips, and the popup's dismiss listener flips it back.
                    if (canSwitchCar) {
                        selectCarIcon.setImageResource(R.drawable.home_car_list_off_image);
                        carListPopup.showAsDropDown(carListContent, 0, 0);
                    }
                    break;
                case R.id.vehicle_ivInfo_content: //状态信息
                    // infoBottomText is set by showInfoPopupWindow, so a tap before the first info
                    // response only shows a loading toast. After that the last built popup opens
                    // at the bottom of popupAnchor.
                    if (infoBottomText == null) {
                        Toast.makeText(getActivity(), "状态获取中，请稍后", Toast.LENGTH_SHORT).show();
                    } else {
                        int[] position = new int[2];
                        infoBottomText.getLocationOnScreen(position);
                        int hei = statePopupWindow.getContentView().getMeasuredHeight();
                        int wid = statePopupWindow.getContentView().getMeasuredWidth();
                        Log.i("VehicleNewFragment", "onClick: popupWindow.getHeight = " + hei + " hei = " + statePopupWindow.getHeight());
                        statePopupWindow.showAtLocation(popupAnchor, Gravity.BOTTOM, 0, 0);
                    }
                    break;
                case R.id.custom_car_start_status:  //远程启停
                    // isFastDoubleClick with key -2 and 2000 drops a second tap within 2 s. The
                    // state tip can also stop the action here.
                    if (ButtonUtils.isFastDoubleClick(-2, 2000)) {
                        break;
                    }
                    if (presenter.showDeviceStateTip(new int[]{6, 7, 8})) { //出现提示框
                        break;
                    }
                    // Only the two settled labels let a tap through, so a tap during starting or
                    // stopping does nothing. A pending target is copied into the ebike's turnon
                    // first, so the model agrees with where the last run aimed before the next one
                    // starts.
                    if ("已启动".equals(carStartText.getText().toString()) || "未启动".equals(carStartText.getText().toString())) {
                        //查询当前状态
                        startProgress = 0;
                        if (bleTurnon != -1) {
                            currentDevice.getEbike().setTurnon(bleTurnon);
                        }
                        bleStartState = -1;
                        toggleCarStart();
                    }
                    break;
                case R.id.v_lockWrapper_content: //远程锁车
                    if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
                        // Motorcycles open MotoActivity only when motoState is not -1 and the user
                        // is the owner or has the fixed phone string checked here. Other vehicles
                        // toggle the lock through the presenter.
                        if (currentDevice.getIs_moto() == 1) {
                            if (currentDevice.getMotoState() != -1) {
                                if (user.getPhone().equals("10000000001") || currentDevice.getOwner() == 1) {
                                    intent = new Intent();
                                    intent.setClass(getActivity(), MotoActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), "只有管理员才能操作啦~", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else {
                            //数据
                            presenter.openRemotelyLock();
                        }
                    }
                    break;

                case R.id.cd_ecu_content://摩托车
                    intent = new Intent();
                    intent.setClass(getActivity(), MotoECUActivity.class);
                    startActivity(intent);
                    break;
                case R.id.v_home_battery_content:
                    if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
                        // Same choice as the remaining-battery tile: chargeState 2 goes to the
                        // charge screen, anything else to the presenter's check.
                        if (currentDevice.getChargeState() == 2) {
                            intent = new Intent();
                            intent.setClass(getActivity(), ChargeActivity.class);
                            startActivity(intent);
                        } else {
                            presenter.checkBatteryRightAndOpen();
                        }
                    }
                    break;
                case R.id.v_mileage_content:
                    if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
                        // chargeState 2 again wins and opens the charge screen; otherwise the
                        // mileage dialog opens and can lead on to settings.
                        if (currentDevice.getChargeState() == 2) {
                            intent = new Intent();
                            intent.setClass(getActivity(), ChargeActivity.class);
                            startActivity(intent);
                        } else {
                            openMileDialog();
                        }
                    }
                    break;
                case R.id.v_charge_content:
                    if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
                        // An offline device ignores the tap silently. Online, only the owner or
                        // the fixed phone string reaches the charge screen.
                        if (currentDevice.getIs_offline() != 1) {
                            if (user.getPhone().equals("10000000001") || currentDevice.getOwner() == 1) {
                                intent = new Intent();
                                intent.setClass(getActivity(), ChargeActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), "只有管理员才能操作啦~", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case R.id.mapview_onclick:
                    if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
                        // locationIcon's visibility, set by mapNoPosition, is the only position
                        // check here. With a position the lost-mode map opens for this udid;
                        // without one the user gets a toast.
                        if (locationIcon.getVisibility() != View.GONE) {
                            Intent intentOpenMaps = new Intent(getActivity(), LostModeMapActivityNew.class);
                            intentOpenMaps.putExtra("udid", currentDevice.getUdid());
                            getActivity().startActivity(intentOpenMaps);
                        } else {
                            Toast.makeText(getActivity(), "暂无定位数据", Toast.LENGTH_SHORT).show();
                            // For this one fixed phone string, a Bluetooth scan starts and the map
                            // opens even without position data.
                            if (user.getPhone().equals("10000000002")) {
                                presenter.startBleScanDevice();
                                intent = new Intent();
                                intent.setClass(getActivity(), LostModeMapActivityNew.class);
                                intent.putExtra("udid", currentDevice.getUdid());
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                    break;
                case R.id.v_map_no_position:
                    Toast.makeText(getActivity(), "暂无定位数据", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.cv_weather_content: //天气
                    if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
                        // All four weather strings and the response must be present; weatherExtra
                        // may be null. Until setWeather and setItemWeather have both run, the tap
                        // does nothing.
                        if (weatherResponse != null && weatherCode != null && weatherTitle != null && weatherTemperature != null) {
                            new WeatherDialog(getActivity(), R.style.weather_dialog, weatherResponse, weatherCode, weatherTitle, weatherTemperature, weatherExtra).show();
                        }
                    }
                    break;
                case R.id.iv_close_weather: //天气关闭
                    weatherCard.setVisibility(View.GONE);
                    break;
                case R.id.cv_last_mile_content: //上次行程
                    openLastTrip();
                    break;
                case R.id.cv_mileWrapper_content: //统计
                    openStatistics();
                    break;
                case R.id.cv_navigate_to_send: //定位发送
                    if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
                        // State 4 refuses with an offline toast, and a missing position refuses
                        // too. Both return out of onClick entirely.
                        if (currentDevice.getState().intValue() == 4) {
                            Toast.makeText(getActivity(), "设备离线，不可操作", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (locationIcon.getVisibility() == View.GONE) {
                            Toast.makeText(getActivity(), "暂无定位数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (user.getPhone().equals("10000000001") || currentDevice.getOwner() == 1) {
                            intent = new Intent();
                            intent.setClass(getActivity(), NavigateSendActivity.class);
                            intent.putExtra("udid", currentDevice.getUdid());
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "只有管理员才能操作啦~", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.cv_xing_che_ji_lu_yi: //行车记录仪
                    if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
                        if (user.getPhone().equals("10000000001") || currentDevice.getOwner() == 1) {
                            // VehiclePresenter.isConnectedDVRAp is a static flag. When it is set
                            // the recorder screen opens, otherwise the Wi-Fi connection screen
                            // does.
                            if (VehiclePresenter.isConnectedDVRAp) {
                                intent = new Intent();
                                intent.setClass(getActivity(), XCJLActivity.class);
                                startActivity(intent);
                            } else {
                                intent = new Intent();
                                intent.setClass(getActivity(), XCJLConnectWiFiActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getActivity(), "只有管理员才能操作啦~", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.cv_check_content: //车况检查
                    // Unlike most cards, the condition check goes to the presenter without the
                    // state tip.
                    presenter.openCheck();
                    break;
                case R.id.cv_safe_content: //安全区域
                    if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
                        startActivity(new Intent(getActivity(), SafeRegionListActivity.class));
                    }
                    break;
                case R.id.cv_speed_content: //档位模式
                    // Only a non-zero gear opens the speed mode screen, which receives the gear
                    // and udid. refreshItemCards hides this card for gear 0 as well.
                    if (currentDevice.getGear() != 0) {
                        intent = new Intent();
                        intent.setClass(getActivity(), SpeedModeActivity.class);
                        intent.putExtra("gear", currentDevice.getGear());
                        intent.putExtra("udid", currentDevice.getUdid());
                        startActivity(intent);
                    }
                    break;
                case R.id.cv_bluebooth_content:
                    intent = new Intent();
                    intent.setClass(getActivity(), BlueKeyAddActivity.class);
                    intent.putExtra("udid", currentDevice.getUdid());
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Decides whether the car-switch arrow shows, and restarts the add-car poll when the list is
     * empty or the current device is no longer in it. Example: one loaded device but three cached
     * udids shows the arrow; one and one hides it; a null udid list also shows it.
     */
    private void refreshCarListVisibility() {
        //切换车辆
        List<DeviceConfig> mDevices = UserMemoryCache.getInstance().getDevices();
        if (mDevices.size() <= 0) {
            Log.i("VehicleNewFragment", "refreshCurrentOrChangeView: size");
            startAddCarTimer();
        } else {
            if (mDevices.size() <= 1) {
                selectCarIcon.setVisibility(View.GONE);
                canSwitchCar = false;
            } else {
                selectCarIcon.setVisibility(View.VISIBLE);
                canSwitchCar = true;
            }
        }
        if (!canSwitchCar) {
            List<DeviceConfigUdid> deviceUdid = UserMemoryCache.getInstance().getDeviceUdid();
            if (deviceUdid == null || deviceUdid.size() > 1) {
                if (selectCarIcon != null) {
                    selectCarIcon.setVisibility(View.VISIBLE);
                    canSwitchCar = true;
                }
            } else {
                if (selectCarIcon != null) {
                    selectCarIcon.setVisibility(View.GONE);
                    canSwitchCar = false;
                }
            }
        }
        //查看是否存在
        int deviceIndex = UserMemoryCache.getInstance().getDeviceIndex(currentDevice);
        // A current device missing from the cache restarts the poll. The next 101 tick re-runs
        // initViews, which takes the first cached device.
        if (deviceIndex == -1) {
            Log.i("VehicleNewFragment", "refreshCurrentOrChangeView: index");
            startAddCarTimer();
        }
    }

    @Override
    public void onResume() {
        // pageVisible is set before setOnResume, so an initViews run that it triggers may start
        // the guide. The welcome activity is finished, and any invite code is bound after the UI
        // refresh.
        Logger.debug("VehicleNewFragment", "界面是不是消失掉了      VehicleNewFragment      onResume");
        resumeStartTime = System.currentTimeMillis();
        Logger.debug("VehicleNewFragment", "进入到车辆详情界面数据耗时 onResume 开始：" + (resumeStartTime - createTime) + "毫秒 ");
        super.onResume();
        pageVisible = true;
        setOnResume();
        //关闭欢迎页
        MyScreenManager.getInstance().finishActivity(WelcomeActivity.class);
        //读取邀请码并绑定
        if (logicHandler != null) {
            logicHandler.readInviteCodeAndBind();
        }
    }

    public void setOnResume() {
        // A no-car page retries initViews first. The second check is a separate if, so the has-car
        // work runs at once when that retry found a vehicle.
        if (noCar) {
            initViews();
        }
        if (!noCar) {
            //地图
            mapView.onResume();
            //刷新卡片
            refreshItemCards();
            //消息
            int number = UserMemoryCache.getInstance().getUnreadMessageAmount();
            // A positive unread count switches to the new-message icon and sets the launcher
            // badge; zero restores the default icon and resets the badge.
            if (number > 0) {
                messageIcon.setImageResource(R.drawable.home_message_new_icon);
                BadgeUtil.setBadgeCount(getActivity(), number);
            } else {
                messageIcon.setImageResource(R.drawable.home_message_defult_icon);
                BadgeUtil.resetBadgeCount(getActivity());
            }
        }
        // Data and map reload on every resume whenever a device exists, including right after an
        // initViews run that already did both.
        if (currentDevice != null) {
            initData();
            refreshMap();
        }
        if (currentDevice != null) {
            carListPopup = new VehicleCarListPopupWindow(getActivity(), this, currentDevice);
            carListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    selectCarIcon.setImageResource(R.drawable.home_car_list_open_image);
                }
            });
        }

        refreshCarListVisibility();
        Log.i("VehicleNewFragment", "onResume: ");
        // The ring's stored progress is reset and the presenter's RSSI data cleared on every
        // resume.
        startProgress = 100;
        //清除RSSI
        if (presenter != null)
            presenter.clearRssi();
        resumeEndTime = System.currentTimeMillis();
        Logger.debug("VehicleNewFragment", "进入到车辆详情界面数据耗时 onResume 结束：" + (resumeEndTime - createTime) + "毫秒 ");
    }

    @Override
    public void onPause() {
        // pageVisible false keeps an initViews run from the add-car poll from starting the guide
        // while the page is hidden.
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        pageVisible = false;
        Log.i("VehicleNewFragment", "onPause: ");
        Logger.debug("VehicleNewFragment", "进入到车辆详情界面 onPause" + System.currentTimeMillis());
    }

    @Override
    public void onDestroy() {
        // Tears down in order: map, Bluetooth scan, receiver and service binding (exceptions
        // swallowed so the rest still runs), both poll timers, then presenter and logic handler.
        super.onDestroy();
        if (mapView != null) {
            mapView.getMap().clear();
            mapView.onDestroy();
        }
        Log.i("VehicleNewFragment", "onDestroy: ");
        if (bleTools != null) {
            bleTools.stopScan();
        }

        try {
            if (bleReceiver != null)
                getActivity().unregisterReceiver(bleReceiver);
            if (bleServiceConnection != null) {
                getActivity().getApplicationContext().unbindService(bleServiceConnection);
            }
        } catch (Exception e) {

        }
        if (addCarTask != null) {
            addCarTask.cancel();
            addCarTask = null;
        }
        if (addCarTimer != null) {
            addCarTimer.cancel();
            addCarTimer = null;
        }
        //状态
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (presenter != null) {
            presenter.presenteronDestroy();
        }

        if (logicHandler != null)
            logicHandler.destroy();
    }

    /**
     * 里程弹窗
     */
    private void openMileDialog() {
        // The dialog's button closes it before the presenter opens the settings screen.
        final VehicleMileDialog dialog = new VehicleMileDialog(getActivity());
        dialog.onClick(new VehicleMileDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                presenter.gotoSettingInfo();
            }
        });
        dialog.show();
    }

    /**
     * 上次行程
     */
    private void openLastTrip() {
        // Needs a positive lastMile on the ebike. Null, zero or a negative value shows the
        // no-last-trip toast.
        if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
            if (currentDevice.getEbike() != null && currentDevice.getEbike().getLastMile() != null && currentDevice.getEbike().getLastMile() > 0) {
                Intent intent = new Intent(getActivity(), EbicycleTripActivity.class);
                intent.putExtra("udid", currentDevice.getUdid());
                getActivity().startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "暂无上次行程", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 统计
     */
    private void openStatistics() {
        // A state tip returning true stops here; otherwise the statistics screen opens for this
        // udid.
        if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
            if (currentDevice == null) {
                ToastCompat.makeText(getActivity(), R.string.vehicle_mile_none_tip, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(getActivity(), EbicycleStatisticalActivity.class);
                intent.putExtra("udid", currentDevice.getUdid());
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * 设置图标
     */
    private void initStartButton() {
        // The animated ring needs both bleTools.judgmentVersion() and the vehicle's
        // bluetooth_support 1; otherwise the static status image takes its place. INVISIBLE
        // instead of GONE keeps the layout the same size in both modes.
        if (bleTools.judgmentVersion() && currentDevice.getBluetooth_support() == 1) {
            carStartAnimation.setVisibility(View.VISIBLE);
            carStartBg.setVisibility(View.VISIBLE);
            carStartText.setVisibility(View.VISIBLE);
            startStatusImage.setVisibility(View.INVISIBLE);

        } else {
            carStartAnimation.setVisibility(View.INVISIBLE);
            carStartBg.setVisibility(View.INVISIBLE);
            carStartText.setVisibility(View.INVISIBLE);
            startStatusImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 启动车辆
     */
    private void toggleCarStart() {
        // Owners go straight to presenter.stopBluetoothDevice. Others get the admin-only toast,
        // but the fixed phone string checked here still goes ahead.
        if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})) {
            if (currentDevice.getOwner() == 1) {
                presenter.stopBluetoothDevice();
            } else {
                Toast.makeText(getActivity(), "只有管理员才能操作啦~", Toast.LENGTH_SHORT).show();
                if (UserMemoryCache.getInstance().getUser().getPhone().equals("10000000002")) {
                    presenter.stopBluetoothDevice();
                }

            }
        }
    }

    /**
     * 初始化广播
     */
    private void registerBleReceiver() {
        // The old receiver is unregistered first because initViews runs many times; each extra
        // registered instance would hand the same broadcast to the presenter again.
        if (bleReceiver != null) {
            getActivity().unregisterReceiver(bleReceiver);
        }
        //接收
        bleReceiver = new BroadcastReceiver() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            public void onReceive(Context context, Intent intent) {
                presenter.startBroadcastReceiver(intent);
            }
        };
        getActivity().registerReceiver(bleReceiver, makeBleIntentFilter());
    }

    /**
     * 注册服务
     */
    private void bindBleService() {
        // A background thread waits 1 s, then creates the connection and binds BleService with
        // BIND_AUTO_CREATE if the activity is still live. On connect, the LocalBinder's service
        // goes to the presenter; disconnects are ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    bleServiceConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            BleService mBleService = ((BleService.LocalBinder) iBinder).getService();
                            presenter.getBleService(mBleService);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {

                        }
                    };
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Intent gattServiceIntent = new Intent(getActivity(), BleService.class);
                        getActivity().
                                bindService(gattServiceIntent, bleServiceConnection, getActivity().
                                        BIND_AUTO_CREATE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 服务
     */
    private ServiceConnection bleServiceConnection;

    /**
     * 广播过滤器
     */
    private IntentFilter makeBleIntentFilter() {
        // Custom BLE service actions, app-specific notices, and the system Bluetooth adapter
        // STATE_CHANGED and Wi-Fi STATE_CHANGE broadcasts all go to the single receiver, which
        // leaves telling them apart to the presenter.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.ble.service.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.ble.service.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.ble.service.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.ble.service.ACTION_GATT_SERVICE_RED");
        intentFilter.addAction("ACTION_START_BLE");
        intentFilter.addAction("ACTION_STOP_BLE");
        //蓝牙是否打开 系统广播
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("com.fentarex.niu.intent.action.ACTION_ERROR_VIBRATOR");       //震动提醒
        intentFilter.addAction("com.fentarex.niu.intent.action.ACTION_GONE_INSURANCE_DIALOG");     //隐藏保险弹窗
        intentFilter.addAction("ACTION_GATT_SERVICE_READ_ERROR"); //读服务失败
        intentFilter.addAction("ACTION_CAR_START_STATUS");        //连接上蓝牙，车辆启动状态
        intentFilter.addAction("ACTION_BLE_IS_USE");              //蓝牙是否已经被使用
        intentFilter.addAction("ACTION_START_GETRSSI");

        //wifi状态变化
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        return intentFilter;
    }

    /**
     * 开启蓝牙
     *
     * @param path
     */
    @Override
    public void startActivityFor(boolean path) {
        // false means Bluetooth is off. The system enable-Bluetooth request starts on the activity
        // with request code 1, so its result goes to the activity's onActivityResult, not to this
        // fragment.
        if (!path) {
            Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            getActivity().startActivityForResult(enableBtIntent, 1);
        }
    }

    /**
     * 设备蓝牙启动状态
     */
    @Override
    public void setBleCarStartStatus(boolean isBleTurnon, int bleConnectionStatus) {
        // With a run pending (bleTurnon not -1), only a report equal to the target settles the
        // ring and clears bleTurnon; a report that differs is ignored, so the animation keeps
        // going. With nothing pending, every report is shown. turnon 0 shows started with a full
        // ring, and any other value shows stopped with an empty one.
        int turnon = currentDevice.getEbike().getTurnon();
        Log.i("VehicleNewFragment", "setBleCarStartStatus: isBleTurnon=" + bleTurnon + "  turnon=" + turnon);

        if (bleTurnon != -1) {
            if (bleTurnon == turnon) {
                carStartAnimation.setProgress(0);
                carStartAnimation.stop();
                try {
                    carStartText.setTextColor(getActivity().getResources().getColor(R.color.niu_status_bar_bg));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    Logger.error("VehicleNewFragment", "设置字体颜色错误1：" + e);
                }
                if (turnon == 0) {
                    carStartBg.setImageResource(R.drawable.home_car_no_start_image); //蓝色
                    carStartText.setText("已启动");
                    carStartAnimation.setProgress(100);
                } else {
                    carStartBg.setImageResource(R.drawable.home_car_no_end_image); //白色
                    carStartText.setText("未启动");
                    carStartAnimation.setProgress(0);
                }
                bleTurnon = -1;
            }
        } else {
            carStartAnimation.setProgress(0);
            carStartAnimation.stop();
            try {
                carStartText.setTextColor(getActivity().getResources().getColor(R.color.niu_status_bar_bg));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("VehicleNewFragment", "设置字体颜色错误2：" + e);
            }
            if (turnon == 0) {
                carStartBg.setImageResource(R.drawable.home_car_no_start_image); //蓝色
                carStartText.setText("已启动");
                carStartAnimation.setProgress(100);
            } else {
                carStartBg.setImageResource(R.drawable.home_car_no_end_image); //白色
                carStartText.setText("未启动");
                carStartAnimation.setProgress(0);
            }
        }
    }

    /**
     * 灰色地图
     *
     * @param mapImg
     */
    @Override
    public void setMapGrayGuide(Bitmap mapImg) {
        // The previous bitmap is recycled before the new one is shown. Arrival of a map also ends
        // the pull spinner and hides the loading GIF.
        if (grayMapBitmap != null)
            grayMapBitmap.recycle();
        grayMapBitmap = mapImg;
        grayMapImage.setImageBitmap(mapImg);
        pullRefresh.stopRefresh();
        gifContent.setVisibility(View.GONE);
    }

    /**
     * 地址位置
     *
     * @param address
     * @param updateTime
     */
    @Override
    public void setPositionAddressAndTime(String address, String updateTime) {
        // Both strings are shown exactly as the presenter formatted them.
        addressText.setText(address);
        refreshTimeText.setText(updateTime);
    }

    /**
     * 展示天气信息
     *
     * @param conditionCode
     * @param temperature
     * @param title
     * @param extra
     */
    private String weatherCode, weatherTemperature, weatherTitle, weatherExtra, currentWeatherTitle;   //天气实时存储
    /**
     * Cached so the weather card's dialog can open without another request; selectCar clears them
     * when the car changes.
     */
    private WeatherNewResponse weatherResponse;       //天气数据

    @Override
    public void setWeather(String conditionCode, String temperature, String title, String extra) {
        // The full condition code is stored for the dialog before its local copy is cut down
        // below.
        weatherCode = conditionCode;
        weatherTemperature = temperature;
        weatherTitle = title;
        weatherExtra = extra;
        // Keeps the three characters that end four before the end of the code; for a 20-character
        // code that is indices 13 to 15. The code needs at least seven characters. A slice that is
        // not numeric makes parseInt throw inside the try blocks, which leaves the icons unchanged
        // while the texts still update.
        conditionCode = conditionCode.substring(conditionCode.length() - 7, conditionCode.length() - 4);
        try {
            presenter.setWeatherImage(Integer.parseInt(conditionCode), weatherIcon, 1);
        } catch (Exception e) {

        }
        temperatureText.setText(temperature + "°C");        //温度
        try {
            presenter.setWeatherImage(Integer.parseInt(conditionCode), currentWeatherIcon, 2);
        } catch (Exception e) {

        }
        currentWeatherText.setText(temperature);               //顶部温度
        currentWeatherTitle = title;
    }

    /**
     * 天气数据
     *
     * @param weatherNewResponse
     */
    @Override
    public void setItemWeather(WeatherNewResponse weatherNewResponse) {
        // Only the first daily forecast is used, so the list must hold at least one entry. The
        // title comes from the most recent setWeather call, which may still be null.
        weatherResponse = weatherNewResponse;
        List<WeatherNewResponse.DailyForecastBean> forecastBeanList = weatherNewResponse.getDaily_forecast();
        WeatherNewResponse.DailyForecastBean dailyForecast = forecastBeanList.get(0);
        weatherTitleText.setText(currentWeatherTitle);
        humidityText.setText(dailyForecast.getHum() + "%");       //湿度
        visibilityText.setText(dailyForecast.getVis() + "km");    //能见度

        String sc = dailyForecast.getSc();              //风力
        // The level suffix is added only if the wind text contains a digit: 3-4 becomes 3-4级,
        // while text without digits stays as it is.
        if (ArrayUtils.HasDigit(sc)) {
            windText.setText(dailyForecast.getSc() + "级");
        } else {
            windText.setText(dailyForecast.getSc());
        }

    }

    @Override
    public void setHttpHomePage() {
        // Status callback. It updates the start image, gear, battery and mileage, then picks the
        // info icon. Gears 1, 2 and 3 have labels; gear 0 shows a dash for the number, and any
        // other value shows the number with the double-dash label.
        int gear = currentDevice.getGear();
        VehicleInfo eBike = currentDevice.getEbike();
        if (eBike != null) {
            if (eBike.getTurnon() == 0) { //待启动
                startStatusImage.setImageResource(R.drawable.vehicle_no_start_state_true_image);
            } else { //启动
                startStatusImage.setImageResource(R.drawable.vehicle_no_start_state_false_image);
            }
        }
        if (gear == 0) {
            gearText.setText("—");
        } else {
            gearText.setText(gear + "");
        }
        if (gear == 1) {
            gearStateText.setText("低速");
        } else if (gear == 2) {
            gearStateText.setText("中速");
        } else if (gear == 3) {
            gearStateText.setText("高速");
        } else {
            gearStateText.setText("——");
        }
        // A null, zero or negative battery level all show 0.
        if (currentDevice.getBattery() != null && currentDevice.getBattery() > 0) {
            batteryValueText.setText(currentDevice.getBattery().toString());
        } else {
            batteryValueText.setText("0");
        }
        if (currentDevice.getEbike() != null && currentDevice.getEbike().getMileage() != null) {
            mileageText.setText(currentDevice.getEbike().getMileage().toString());
        } else {
            mileageText.setText("0");
        }
        //非常见状态需要单独判断
        boolean isShowExceptionInfo = presenter.shouldShowExceptionInfo();
        // When the presenter reports an uncommon exception, the alert icon is set here and the
        // checks below leave it alone.
        if (isShowExceptionInfo) {
            infoIcon.setImageResource(R.drawable.home_vehicle_new_icon);
        } else {
            infoSwitchover.display(new int[]{R.drawable.home_vehicle_defult_icon});
        }
        if (currentDevice.getState() != null) {
            // States 2, 3, 4, 6, 7 and 8 return early after setting the alert icon; the sort is
            // there because binarySearch needs sorted input. Example: state 6 gives index 3 and
            // returns, while state 5 gives a negative index and falls through. An early return
            // leaves refreshCards set, so the card recount waits for a response in another state.
            int[] commonState = {4, 2, 6, 7, 8, 3};
            Arrays.sort(commonState);
            int index = Arrays.binarySearch(commonState, currentDevice.getState().intValue());
            if (index >= 0) {
                if (!isShowExceptionInfo) {
                    infoIcon.setImageResource(R.drawable.home_vehicle_new_icon);
                }
                return;
            }
        }
        // A non-empty fault list on the ebike also raises the alert icon.
        if (currentDevice.getEbike() != null && currentDevice.getEbike().getFault() != null && currentDevice.getEbike().getFault().size() > 0 && !isShowExceptionInfo) {
            infoIcon.setImageResource(R.drawable.home_vehicle_new_icon);
        }

        // Cleared before refreshing so the recount runs once per request.
        if (refreshCards) {
            refreshCards = false;
            refreshItemCards();
        }
    }

    @Override
    public void setHttpHomeLastTrip() {
        // Concatenation with an empty string turns the Number into text without a null check on
        // the value itself.
        lastMileText.setText(currentDevice.getEbike().getLastMile() + "");
    }

    @Override
    public void setHttpHomeTotalMile() {
        totalMileText.setText(currentDevice.getEbike().getMileage_1() + "");
    }

    /**
     * 没有位置信息
     * fasle 隐藏  true显示
     */
    @Override
    public void mapNoPosition(boolean hasPosition) {
        // Either outcome ends the pull spinner and hides the loading GIF. locationIcon's
        // visibility set here is what the map and navigation clicks use to tell whether a position
        // exists.
        pullRefresh.stopRefresh();
        gifContent.setVisibility(View.GONE);
        if (hasPosition) {
            locationIcon.setVisibility(View.VISIBLE);
            if (noPositionView.getVisibility() != View.GONE)
                noPositionView.setVisibility(View.GONE);
            if (refreshTimeText.getVisibility() != View.VISIBLE)
                refreshTimeText.setVisibility(View.VISIBLE);
            if (addressText.getVisibility() != View.VISIBLE)
                addressText.setVisibility(View.VISIBLE);
        } else {
            if (refreshTimeText.getVisibility() != View.GONE)
                refreshTimeText.setVisibility(View.GONE);
            if (addressText.getVisibility() != View.GONE)
                addressText.setVisibility(View.GONE);
            locationIcon.setVisibility(View.GONE);
            // Without a position, an image cached under this fixed key is shown; if it is not
            // cached, the presenter draws a default map into mapView.
            Bitmap beijing_tag = VehicleMapImgStorageUtils.getImgFromSDRoot("default_beijing_map06");
            if (beijing_tag != null)
                grayMapImage.setImageBitmap(beijing_tag);
            else {
                /*获取北京的坐标图*/
                presenter.initBeiJingMap(mapView);
            }
            if (noPositionView.getVisibility() != View.GONE)
                noPositionView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新首页卡片显示及数量
     */
    private void refreshItemCards() {
        if (currentDevice != null) {
            // A preferences file named after the device's uid holds 1 for each card the user hid.
            // The five base cards always count toward the total, and gear, navigation and video
            // support each add one more. Example: nothing hidden, gear 2, navigation 1 and video 0
            // gives (7/7); hiding weather makes it (6/7).
            SharedPreferences prefs = getActivity().getSharedPreferences(currentDevice.getUid(), Context.MODE_PRIVATE);
            int weather = prefs.getInt("weather", 0);
            int strokeTip = prefs.getInt("stroke", 0);
            int mileageTip = prefs.getInt("mileage", 0);
            int safeTip = prefs.getInt("safeRegion", 0);
            int safeUpdateTip = prefs.getInt("safe", 0);
            int speedTip = prefs.getInt("speed", 0);
            int navigateTip = prefs.getInt("navigate", 0);
            int video = prefs.getInt("xcjl", 0);
            int limitCount = 0;
            int maxLimitCount = 5; //总数量
            //天气
            if (weather == 1) {
                weatherCard.setVisibility(View.GONE);
            } else {
                weatherCard.setVisibility(View.VISIBLE);
                limitCount++;
            }
            //上次行程
            if (strokeTip == 1) {
                lastMileCard.setVisibility(View.GONE);
            } else {
                lastMileCard.setVisibility(View.VISIBLE);
                limitCount++;
            }
            //统计
            if (mileageTip == 1) {
                mileStatCard.setVisibility(View.GONE);
            } else {
                mileStatCard.setVisibility(View.VISIBLE);
                limitCount++;
            }
            //安全区域
            if (safeTip == 1) {
                safeRegionCard.setVisibility(View.GONE);
            } else {
                safeRegionCard.setVisibility(View.VISIBLE);
                limitCount++;
            }
            //车况检查
            if (safeUpdateTip == 1) {
                checkCard.setVisibility(View.GONE);
            } else {
                checkCard.setVisibility(View.VISIBLE);
                limitCount++;
            }
            //档位模式
            int gear = currentDevice.getGear();
            int support_send_navigation = currentDevice.getSupport_send_navigation();
            int support_video = currentDevice.getSupport_video();
            if (gear != 0) {
                if (speedTip == 1) {
                    speedCard.setVisibility(View.GONE);
                } else {
                    speedCard.setVisibility(View.VISIBLE);
                    limitCount++;
                }
                maxLimitCount++;
            } else {
                //隐藏
                speedCard.setVisibility(View.GONE);
            }
            if (support_send_navigation == 1) {
                maxLimitCount++;
                if (navigateTip == 1) {
                    if (navigateCard.getVisibility() != View.GONE) {
                        navigateCard.setVisibility(View.GONE);
                    }
                } else {
                    if (navigateCard.getVisibility() != View.VISIBLE) {
                        navigateCard.setVisibility(View.VISIBLE);
                    }
                    limitCount++;
                }
            } else {
                if (navigateCard.getVisibility() != View.GONE) {
                    navigateCard.setVisibility(View.GONE);
                }
            }
            if (support_video == 1) {
                maxLimitCount++;
                if (video == 1) {
                    if (recorderCard.getVisibility() != View.GONE) {
                        recorderCard.setVisibility(View.GONE);
                    }
                } else {
                    if (recorderCard.getVisibility() != View.VISIBLE) {
                        recorderCard.setVisibility(View.VISIBLE);
                    }
                    limitCount++;
                }
            } else {
                if (recorderCard.getVisibility() != View.GONE) {
                    recorderCard.setVisibility(View.GONE);
                }
            }
            cardCountText.setText("(" + limitCount + "/" + maxLimitCount + ")");
        }
    }

    /**
     * 验证蓝牙失败
     */
    public void verifyFailedBluetooth() {
        // Rolls the start/stop state back through presenter.doBuleDm: 2 when stopping (bleTurnon
        // 1), 1 when starting (0). Either way the refresh is switched back on; with nothing
        // pending it does nothing.
        if (bleTurnon == 1) {
            presenter.doBuleDm(2); //关闭
            autoRefresh = true;
        } else if (bleTurnon == 0) {
            presenter.doBuleDm(1); //开启
            autoRefresh = true;
        }
    }
/*设备列表*/
    protected class MyDeviceList implements VehicleContract.deviceList {

        /**
         * Callback object for VehicleNewUtil. A list result is answered by requesting the detail
         * of that udid with index 1, reusing this same callback.
         */
        @Override
        public void getDeviceList(DeviceConfigUdid deviceConfigUdid) {
            Logger.info("VehicleNewFragment", "getDeviceList");
            Logger.debug("VehicleNewFragment", "进入到车辆详情界面数据耗时 getDeviceList ：" + (System.currentTimeMillis() - createTime) + "毫秒 ");
            vehicleNewUtil.AsycDeviceDetail(1, deviceConfigUdid.getUdid(), deviceListCallback);
        }

        /**
         * Index 1 marks a detail fetched for a selection. initViews rebuilds the screen and resets
         * currentDevice to the first cached device, so selectCar has to come after it to switch
         * back to deviceConfig.
         */
        @Override
        public void getDeviceDetail(int udidIndex, DeviceConfig deviceConfig) {
            Logger.info("VehicleNewFragment", "getDeviceDetail");
            Logger.debug("VehicleNewFragment", "进入到车辆详情界面数据耗时 getDeviceDetail ：" + (System.currentTimeMillis() - createTime) + "毫秒 ");
            Logger.info("VehicleNewFragment", "是不是你偷偷的修改了数据 选择设备的时候获取设备信息 网络请求得到的设备信息 deviceConfig:" + deviceConfig);
            currentDevice = deviceConfig;
            if (udidIndex == 1) {
                Logger.debug("VehicleNewFragment", "进入到车辆详情界面数据 进入选中界面选择的设备 ：" + currentDevice.getUdid());
                initViews();
                selectCar(deviceConfig, -1, null);
            }
        }

        @Override
        public void getLoginError() {

        }
    }

}
