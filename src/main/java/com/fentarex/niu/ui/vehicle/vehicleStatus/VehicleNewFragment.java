/*
 * Runs the home screen for one selected vehicle. It binds a large layout and shows battery,
 * mileage, weather, map position, lock state and start state. It passes data requests and
 * Bluetooth actions to a VehiclePresenter, which answers through the VehicleContract.View methods
 * here. Three timers post codes to messageHandler: one re-runs initViews every five seconds while
 * no device is cached, one posts a refresh every five seconds while refreshEnabled is set, and one
 * advances the first-use guide overlays. The start/stop control is a small state machine shared
 * through bleTurnState, bleStartState and refreshEnabled by setBleAnimation, the ring listener,
 * setBleCarStartStatus and onClick. initViews must run before any callback that touches views or
 * the presenter, and a device switch goes through selectCar.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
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
 * 主页车辆详情界面
 *
 */
public class VehicleNewFragment extends BaseFragment implements View.OnClickListener, VehicleContract.View {

    private static final String TAG = "VehicleNewFragment";
    /**
     * Set in onCreateView; the timing logs subtract it to report milliseconds since the view was
     * created.
     */
    private long startTime;
    private long resumeStartTime;
    private long resumeEndTime;

    private TextView customItemText;
    /**
     * Snapshot of the cached device list, reread on every initViews run; its first entry becomes
     * the current device there.
     */
    private List<DeviceConfig> devices;

	/**
	 * Created in selectCar only when the chosen udid is missing from the cache; MyDeviceList
	 * reuses this helper and the callback below for its follow-up request.
	 */
	private VehicleNewUtil vehicleUtil;
	private MyDeviceList deviceListCallback;

    private View rootView;
    private TextView cardNumberText;

    private TextView vehicleAddressText;
    private TextView mapRefreshTimeText;

    private RelativeLayout titleLayout;
    /**
     * The device that every view update and presenter call refers to. It is set from the list head
     * in initViews, by selectCar, or by a fetched detail in MyDeviceList, and it stays null while
     * no device exists, which onClick and setOnResume check.
     */
    private DeviceConfig currentDevice;
    private MapView mapView;
    private View mapClickView;
    private ImageView homeCarImage;
    private TextView homeCarNameText;
    private ImageView messageIcon;
    private ImageView infoIcon;
    private ImageViewSwitchover infoIconSwitch = null;
    private TextView homeBatteryText;
    private TextView mileageText;
    private View batteryContent;
    private View mileageContent;
    /**
     * Cleared once initGuides has run, so the guide overlays are built at most once per fragment
     * instance even though initViews runs many times.
     */
    private boolean isFirstGuide = true;
    private VehiclePresenter presenter;
    /**
     * True from onResume until onPause. initViews builds the guides only while it is true, so a
     * timer-driven rebuild while the page is paused leaves them for a later run.
     */
    private boolean pageResumed = true;
    private LinearLayout itemContent;

    private CardView lastMileCard;
    private CardView mileWrapperCard;
    private CardView safeCard;
    private CardView checkCard;
    private CardView speedCard;

    private View carGuideView;
    private TextView lastMileText;
    private TextView mileText;
    private PullScrollView refreshScroll;
    private ImageView carStartBgImage;
    private TextView carStartStatusText;
    private ImageView selectCarArrow;
    private LinearLayout carListContent;
    /**
     * Gates the car-list popup in onClick; updateCarListVisibility keeps it in step with the
     * arrow's visibility.
     */
    private boolean hasMultipleCars;
    /**
     * Rebuilt whenever the current device may have changed (initRefreshListener, selectCar,
     * setOnResume), so the popup is always constructed with the device now shown.
     */
    private VehicleCarListPopupWindow carListPopup;
    private ImageView grayMapImage;
    /**
     * The last bitmap given to setMapGrayGuide; it is recycled there before the next one replaces
     * it.
     */
    private Bitmap grayMapBitmap;
    private ImageView weatherIcon;
    private TextView temperatureText;
    /**
     * These weather fields, together with weatherDesc, are filled by setWeather and setItemWeather
     * and cleared in selectCar. The weather card opens its dialog only when all of them are
     * non-null.
     */
    private String temperature;
    private String weatherCode;
    private WeatherNewResponse weatherResponse;
    private TextView dateText;
    private TextView weatherDescText;
    /**
     * Description saved by setWeather and written into the forecast area by setItemWeather, so
     * that area shows the description from the latest setWeather call.
     */
    private String lastWeatherDesc;
    private TextView humidityText;
    private TextView visibilityText;
    private TextView windScaleText;
    private ImageView carStartStatusIcon;
    private LinearLayout lastMileWrapper;
    private ImageView mileageIcon;
    private ImageView currentWeatherImage;
    private TextView currentWeatherText;
    private GuideCustomView infoGuide;

    /**
     * Start result reported by the presenter through setBleStartState. It is reset to -1 on each
     * accepted tap of the start control and read by the ring listener once progress reaches 90.
     */
    private int bleStartState = -1;
    private boolean refreshEnabled = true;//这个值是判断动画的进行状态，没有执行的时候，上面的刷新控件有没有刷新的开关
    private ImageView startStatusImage;
    private TextView startStatusText;
    private View noPositionView;
    private ImageView locationIcon;
    private TextView lockStatusText;
    private View bottomContent;
    private View bottomContent2;
    private TextView batteryText;
    private ImageView closeWeatherButton;
    private CardView weatherCard;
    private View weatherButtonContent;
    private View noCarContent;
    private TextView addCarText;
    private int carStartProgress = 100;//动画执行时，进度条显示的默认位置，为了记录最后多少秒结束的动画
    private CarStartAnimation carStartAnimation;
    private ImageView lockStateImage;
    private VehicleStatePopupWindow statePopup;
    private LinearLayout infoContent;

    private BLETools bleTools;
    private BroadcastReceiver bleReceiver;
    private ServiceConnection bleConnection;
    private TextView infoGuideText;
    private TextView lockGuideText;
    private VehicleLogicHandler logicHandler;
    /**
     * Car timer: polls for a device list. Refresh timer: drives the five-second data refresh. Both
     * post to messageHandler and are cancelled in initViews and onDestroy.
     */
    private Timer carTimer;
    private TimerTask carTimerTask;
    private Timer refreshTimer;
    private TimerTask refreshTimerTask;
    private View infoPopupView;
    private TextView infoBottomText;
    private View infoStateView;
    private TextView speedText;
    private TextView speedStateText;
    private FrameLayout gifContent;
    private View lockContent;
    private ImageView advertImage;
    private View chargeContent;
    private ProgressBar chargeProgress;
    private ImageView chargeStateImage;
    private TextView chargeStateText;
    private View remainWrapper;
    private BubbleAnimView bubbleView;
    private WaveView waveView;
    private LinearLayout noConnectionBattery;
    private TextView remainingBatteryText;
    private ImageView motoImage;

    private LinearLayout cardContent;
    private CardView ecuCard;
    private CardView guideCard;
    private CardView drivingRecordCard;
    private CardView navigateCard;
    /**
     * While true, stopTimer restarts the guide timer after cancelling it. The last guide step
     * clears it, so auto-advancing ends there.
     */
    private boolean timerEnabled = true;

    private GuideCustomView startGuide;
    private GuideCustomView lockGuide;
    private GuideCustomView batteryGuide;
    private GuideCustomView mileageGuide;
    private GuideCustomView advertGuide;

    /**
     * Message code the guide timer posts next. It starts at 2, which hides the info guide first,
     * and each handled step or guide click sets the following one.
     */
    private int guideStep = 2;

    /**
     * Filled by initGuides in the order of guideImageIds, so guideImages.get(i) is the picture for
     * the i-th guide built there.
     */
    private List<ImageView> guideImages;
    private int[] guideImageIds;
    private Timer guideTimer;
    private TimerTask guideTimerTask;
    private long timerPeriod = 5 * 1000;//设置循环每5秒执行一次

    private ImageView insuranceButton;
    /**
     * True when the cached list was empty at the last initViews run. setOnResume retries initViews
     * while it holds and skips the map, card and badge updates.
     */
    private boolean noCar;
    private MyScroll myScrollView;

    /**
     * Set by initViews and selectCar and consumed by setHttpHomePage, which then recounts the
     * function cards once for the current device.
     */
    private  boolean needsRefresh;
    /**
     * 引导步骤、数据刷新和启动动画的消息处理
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 2 to 5 are guide steps posted by the guide timer. 101 comes from the car timer
            // and 102 from the refresh timer; 103 reloads the map and car image. 104 and 105 end a
            // start/stop animation in the settled started or stopped look, and 201 ends the
            // pull-to-refresh spinner. Any other code, such as guide step 6, does nothing.
            switch (msg.what) {
                // Moves to the start-button guide only when that button is shown, using the same
                // test as updateStartButtonVisibility; otherwise it skips straight to the lock
                // guide.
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
                // The last automatic step shows the mileage and advert guides together and clears
                // timerEnabled. With timerEnabled cleared, stopTimer only cancels and does not
                // reschedule.
                case 5:
                    batteryGuide.hide();
                    mileageGuide.show();
                    advertGuide.show();
                    infoGuide.showOnce();
                    timerEnabled = false;
                    stopTimer();
                    break;
                case 201:
                    refreshScroll.stopRefresh();
                    break;
                case 101:
                    initViews();
                    break;
                    //刷新数据  ，检测蓝牙状态：
                case 102:
                    refreshAll();
                    Log.i(TAG, "handleMessage: 刷新");
                    break;
                //启动云端请求地图的数据
                case 103:
                    loadMapAndCar();
                    break;
                // Posted after a transition or a timeout. It empties and stops the ring and shows
                // the settled started image and 已启动; 105 below does the same for the stopped look
                // and 未启动.
                case 104:
                    carStartAnimation.setProgress(0);
                    carStartAnimation.stop();
                    carStartBgImage.setImageResource(R.drawable.home_car_start_new_1_image);
                    carStartStatusText.setText("已启动");
                    break;
                case 105:
                    carStartAnimation.setProgress(0);
                    carStartAnimation.stop();
                    carStartBgImage.setImageResource(R.drawable.home_car_is_end_image);
                    carStartStatusText.setText("未启动");
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        Logger.debug(TAG, "界面是不是消失掉了      VehicleNewFragment      onResume");
        rootView = inflater.inflate(R.layout.vehicle_new_fragment, container, false);
        devices = UserMemoryCache.getInstance().getDevices();
        initTitleBar();
        // The car timer is armed before initViews. If initViews finds devices it cancels the timer
        // at once; otherwise the timer keeps re-running initViews.
        startCarTimer();
        initViews();
        return rootView;
    }

    /**
     * Builds or rebuilds the whole screen for the first cached device. It runs from onCreateView,
     * from the car timer while no device exists, from setOnResume while noCar holds, and from
     * MyDeviceList after a fetch. Each run first shuts down the previous presenter, receiver,
     * service binding and refresh timer, then creates new ones, so repeated runs do not stack
     * them.
     */
    private void initViews() {
        Log.i(TAG, "initView: 1");
        logicHandler = new VehicleLogicHandler(getActivity());
        Logger.debug(TAG, "进入到车辆详情界面数据耗时 initView 开始：" + (System.currentTimeMillis() - startTime) + "毫秒 ");
        devices = UserMemoryCache.getInstance().getDevices();
        Logger.debug(TAG, "我就想知道到底还有什么地方在修改数据  initView ： " + devices.size());
        noCarContent = rootView.findViewById(R.id.v_no_car_content);
        // An empty or null list shows the add-car view and returns before any other view lookup.
        // Most view fields therefore stay null until a later run finds a device.
        if (devices != null && devices.size() > 0) {
            Logger.debug(TAG, "进入到车辆详情界面数据耗时 initView 有数据");
            noCar = false;
            noCarContent.setVisibility(View.GONE);
        } else {
            Logger.debug(TAG, "进入到车辆详情界面数据耗时 initView 没数据 ");
            noCar = true;
            showNoCarView();
            return;
        }
        //devices are there: stop polling for them
        if (carTimerTask != null) {
            carTimerTask.cancel();
            carTimerTask = null;
        }
        if (carTimer != null) {
            carTimer.cancel();
            carTimer = null;
        }
        // Checked only after the car timer has been cancelled. A detached or finishing fragment
        // stops here, before any view or presenter is created.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        bleTools = BLETools.getInstance();
            // The list head becomes the current device here, even when MyDeviceList called this
            // method. That caller then calls selectCar to switch to the device it fetched.
            currentDevice = devices.get(0);
            Logger.debug(TAG, "获取当前车的信息：" + currentDevice.getUdid() + " - 设备数：" + devices.size() + " - mDevices:" + devices.toString());
            Logger.debug(TAG, "获取车辆蓝牙信息 initView  bluetooth_support：" + currentDevice.getBluetooth_support());
            UserMemoryCache.getInstance().setSelectedDevice(currentDevice);
            insuranceButton = (ImageView) rootView.findViewById(R.id.iv_insurance_btn);
            advertImage = (ImageView) rootView.findViewById(R.id.iv_advert_image);
            // Shuts down the presenter left by a previous run before a new one replaces it.
            if (presenter != null) {
                presenter.presenteronDestroy();
            }
            // Unregistering or unbinding something not registered throws. The exception is
            // swallowed so the rebuild continues, and both are registered again further down.
            try {
                if (bleReceiver != null) {
                    getActivity().unregisterReceiver(bleReceiver);
                }
            } catch (Exception e) {
            }
            try {
                if (bleConnection != null) {
                    getActivity().unbindService(bleConnection);
                    bleConnection = null;
                }
            } catch (Exception e) {
            }
            // Timer.cancel also discards its scheduled refresh task; startRefreshTimer further
            // down creates a new timer and task.
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            // The presenter takes the insurance and advert image views directly, so those two
            // lookups must happen before it is constructed.
            presenter = new VehiclePresenter(getActivity(), this, currentDevice, insuranceButton, advertImage);

            customItemText = (TextView) rootView.findViewById(R.id.tv_custom_item);
            customItemText.setOnClickListener(this);
            mapView = (MapView) rootView.findViewById(R.id.vehicle_mapview);
            mapClickView = rootView.findViewById(R.id.mapview_onclick);
            mapClickView.setOnClickListener(this);
            homeCarImage = (ImageView) rootView.findViewById(R.id.iv_home_car);
            homeCarImage.setOnClickListener(this);
            homeCarNameText = (TextView) rootView.findViewById(R.id.tv_home_car_name);
            messageIcon = (ImageView) rootView.findViewById(R.id.vehicle_ivMessage);
            messageIcon.setOnClickListener(this);
            infoIcon = (ImageView) rootView.findViewById(R.id.vehicle_ivInfo);

            homeBatteryText = (TextView) rootView.findViewById(R.id.tv_home_battery);
            mileageText = (TextView) rootView.findViewById(R.id.vehicle_tvMileage);
            batteryContent = rootView.findViewById(R.id.v_home_battery_content);
            batteryContent.setOnClickListener(this);
            mileageContent = rootView.findViewById(R.id.v_mileage_content);
            mileageContent.setOnClickListener(this);
            lastMileCard = (CardView) rootView.findViewById(R.id.cv_last_mile_content);
            lastMileCard.setOnClickListener(this);
            mileWrapperCard = (CardView) rootView.findViewById(R.id.cv_mileWrapper_content);
            mileWrapperCard.setOnClickListener(this);
            safeCard = (CardView) rootView.findViewById(R.id.cv_safe_content);
            safeCard.setOnClickListener(this);
            checkCard = (CardView) rootView.findViewById(R.id.cv_check_content);
            checkCard.setOnClickListener(this);
            speedCard = (CardView) rootView.findViewById(R.id.cv_speed_content);
            speedCard.setOnClickListener(this);
            carGuideView = rootView.findViewById(R.id.v_home_car_guide);
            lastMileText = (TextView) rootView.findViewById(R.id.vehicle_tvLastMile);
            mileText = (TextView) rootView.findViewById(R.id.vehicle_tvMile_text);
            refreshScroll = (PullScrollView) rootView.findViewById(R.id.pull_refresh);
            carStartBgImage = (ImageView) rootView.findViewById(R.id.iv_car_start_status_bg);
            carStartBgImage.setOnClickListener(this);
            carStartStatusText = (TextView) rootView.findViewById(R.id.tv_car_start_status);
            carListContent = (LinearLayout) rootView.findViewById(R.id.v_car_list_content);
            carListContent.setOnClickListener(this);
            selectCarArrow = (ImageView) rootView.findViewById(R.id.iv_select_car);
            grayMapImage = (ImageView) rootView.findViewById(R.id.iv_gray_map);
            cardNumberText = (TextView) rootView.findViewById(R.id.tv_card_number);
            vehicleAddressText = (TextView) rootView.findViewById(R.id.tv_vehicle_address);
            mapRefreshTimeText = (TextView) rootView.findViewById(R.id.tv_map_refresh_time);
            weatherIcon = (ImageView) rootView.findViewById(R.id.new_vehicle_ivWeather);
            temperatureText = (TextView) rootView.findViewById(R.id.new_vehicle_tvWeather);
            startStatusText = (TextView) rootView.findViewById(R.id.vehicle_new_tvStartStatus);
            startStatusText.setOnClickListener(this);
            infoIconSwitch = new ImageViewSwitchover(infoIcon, 0, 1000);
            noPositionView = rootView.findViewById(R.id.v_map_no_position);
            noPositionView.setOnClickListener(this);
            locationIcon = (ImageView) rootView.findViewById(R.id.iv_location);
            lockStatusText = (TextView) rootView.findViewById(R.id.tv_lock_status);
            bottomContent = rootView.findViewById(R.id.v_car_buttom_content);
            bottomContent2 = rootView.findViewById(R.id.v_car_buttom_content02);
            batteryText = (TextView) rootView.findViewById(R.id.battery_text1);
            itemContent = (LinearLayout) rootView.findViewById(R.id.v_item_content);
            closeWeatherButton = (ImageView) rootView.findViewById(R.id.iv_close_weather);
            closeWeatherButton.setOnClickListener(this);
            weatherCard = (CardView) rootView.findViewById(R.id.cv_weather_content);
            weatherCard.setOnClickListener(this);
            weatherButtonContent = rootView.findViewById(R.id.v_weather_btn_content);
            currentWeatherText = (TextView) rootView.findViewById(R.id.tv_current_weather);
            currentWeatherImage = (ImageView) rootView.findViewById(R.id.iv_current_weather_img);
            dateText = (TextView) rootView.findViewById(R.id.tv_weather_text);
            humidityText = (TextView) rootView.findViewById(R.id.tv_vehicle_humidity);
            visibilityText = (TextView) rootView.findViewById(R.id.tv_weather_status3);
            windScaleText = (TextView) rootView.findViewById(R.id.tv_weather_status4);
            carStartStatusIcon = (ImageView) rootView.findViewById(R.id.iv_car_start_statuis);
            lastMileWrapper = (LinearLayout) rootView.findViewById(R.id.vehicle_lastMileWrapper);
            mileageIcon = (ImageView) rootView.findViewById(R.id.iv_mileage01);
            carStartAnimation = (CarStartAnimation) rootView.findViewById(R.id.custom_car_start_status);
            lockStateImage = (ImageView) rootView.findViewById(R.id.iv_lock_state);
            infoContent = (LinearLayout) rootView.findViewById(R.id.vehicle_ivInfo_content);
            infoGuideText = (TextView) rootView.findViewById(R.id.tv_info_guide);
            lockGuideText = (TextView) rootView.findViewById(R.id.tv_lock_guide);

            infoStateView = rootView.findViewById(R.id.v_show_info_state);
            speedText = (TextView) rootView.findViewById(R.id.vehicle_tvSpeed);
            speedStateText = (TextView) rootView.findViewById(R.id.tv_speed_state);
            chargeContent = rootView.findViewById(R.id.v_charge_content);
            chargeContent.setOnClickListener(this);
            chargeProgress = (ProgressBar) rootView.findViewById(R.id.pb_charge);
            chargeStateImage = (ImageView) rootView.findViewById(R.id.iv_charge_state);
            chargeStateText = (TextView) rootView.findViewById(R.id.tv_charge_state);
            remainWrapper = rootView.findViewById(R.id.vehicle_remainWrapper);
            remainWrapper.setOnClickListener(this);
            motoImage = (ImageView) rootView.findViewById(R.id.iv_moto);
            lockContent = rootView.findViewById(R.id.v_lockWrapper_content);
            lockContent.setOnClickListener(this);
            bubbleView = (BubbleAnimView) rootView.findViewById(R.id.vehicle_bubble_view);
            waveView = (WaveView) rootView.findViewById(R.id.vehicle_wave_view);
            noConnectionBattery = (LinearLayout) rootView.findViewById(R.id.vehicle_no_connection_battery);
            noConnectionBattery.setOnClickListener(this);
            remainingBatteryText = (TextView) rootView.findViewById(R.id.tv_remaining_battery);
            ecuCard = (CardView) rootView.findViewById(R.id.cd_ecu_content);
            ecuCard.setOnClickListener(this);
            guideCard = (CardView) rootView.findViewById(R.id.cv_guide);
            startStatusImage = (ImageView) rootView.findViewById(R.id.vehicle_new_ivStartStatus);
            startStatusImage.setOnClickListener(this);
            drivingRecordCard = (CardView) rootView.findViewById(R.id.cv_xing_che_ji_lu_yi);
            drivingRecordCard.setOnClickListener(this);
            navigateCard = (CardView) rootView.findViewById(R.id.cv_navigate_to_send);
            navigateCard.setOnClickListener(this);
            infoContent.setOnClickListener(this);
            carStartAnimation.setOnClickListener(this);
            // The ring runs for 6000 ms and starts empty with a transparent outline.
            // setBleAnimation later sets its colour, type and a 10-second timeout for each tap.
            carStartAnimation.setProgressLineWidth(6);
            carStartAnimation.setTimeMillis(6000);
            carStartAnimation.setOutLineColor(Color.TRANSPARENT);
            carStartAnimation.setProgress(0);
            carStartAnimation.setCountdownProgressListener(1, new CarStartAnimation.OnCountdownProgressListener() {
                @Override
                public void onProgress(int what, int progress) {
                    // Records the latest progress value reported by the ring.
                    carStartProgress = progress;
                    // At 90 or more, the outcome depends on bleStartState. If nothing has been
                    // reported yet (-1), the bar just stops. If a state has arrived, it switches
                    // to COUNT, and state 2 also sends the failure command, drops the pending
                    // target and resets the ring.
                    if (progress >= 90) {//隐藏或者显示进度条
                        if (bleStartState == -1) {
                            carStartAnimation.stopProgress(CarStartAnimation.ProgressType.PROGRESS_STOP);
                        } else {
                            carStartAnimation.stopProgress(CarStartAnimation.ProgressType.COUNT);
                            if (bleStartState == 2) {
                                verifyFailedBluetooth();
                                bleTurnState = -1; // the next refresh shows the state the server reports
                                carStartAnimation.setProgress(0);
                                carStartAnimation.stop();
                            }
                        }
                    }
                }

                // Called when the ring completes, with the time left. For target 1 the background
                // cross-fades over that time and, 100 ms after it ends, message 105 shows the
                // stopped look. Target 0 does the same with message 104 and the started look. With
                // no pending target (-1) nothing changes here.
                @Override
                public void onProgressSucced(long time) {
                    Log.i("VehiclePresenter", "执行成功，剩余的时间time:" + time);
                    if (bleTurnState == 1) {
                        TransitionDrawable drawable = (TransitionDrawable) getResources().getDrawable(R.drawable.testfortzl1);
                        drawable.startTransition((int) time);
                        carStartBgImage.setImageDrawable(drawable);
                        carStartBgImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 105;
                                messageHandler.sendMessage(message);
                            }
                        }, time + 100);
                    } else if (bleTurnState == 0) {
                        TransitionDrawable drawable = (TransitionDrawable) getResources().getDrawable(R.drawable.testfottzl);
                        drawable.startTransition((int) time);
                        carStartBgImage.setImageDrawable(drawable);
                        carStartBgImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 104;
                                messageHandler.sendMessage(message);
                            }
                        }, time + 100);
                    }
                }

                // Runs when no result arrives within the 10-second timeout. The Bluetooth session
                // is stopped and verifyFailedBluetooth sends the failure command for the pending
                // target; it must run before the flip because it reads bleTurnState. The target is
                // then flipped back to the state before the tap, and the matching settled look is
                // posted 100 ms later. Example: a stop (target 1) times out, the state becomes 0
                // and message 104 shows 已启动 again.
                @Override
                public void onProgressTimeout() {
                    Log.i("VehiclePresenter", "执行超时");
                    presenter.stopBluetoothDevice();
                    verifyFailedBluetooth();
                    if (bleTurnState == 1) {
                        bleTurnState = 0;
                        carStartBgImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 104;
                                messageHandler.sendMessage(message);
                            }
                        }, 100);
                    } else if (bleTurnState == 0) {
                        bleTurnState = 1;
                        carStartBgImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 105;
                                messageHandler.sendMessage(message);
                            }
                        }, 100);
                    }
                }
            });

            myScrollView = (MyScroll) rootView.findViewById(R.id.my_scroll);
            myScrollView.setOnScrollListener(new MyScroll.OnScrollListener() {
                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {
                    // Fades in the guide bar background as the page scrolls: alpha is the scroll
                    // offset divided by the title height, capped at 0.7. With a 200 px title, t =
                    // 70 gives 0.35, and any t of 140 or more gives 0.7. Both scroll views get the
                    // same offset.
                    float alpha = 0.0f;
                    float height = titleLayout.getHeight();
                    if (t > 0) alpha = (t / height) * 1.0f;
                    alpha = (alpha > 0.7f) ? 0.7f : alpha;
                    carGuideView.setBackgroundColor(withAlpha(getResources().getColor(R.color.niu_most_light_color), alpha));
                    refreshScroll.setMonve(t);
                    myScrollView.setMonve(t);
                }
            });
            // The title height is only valid after layout, so it is read in a posted runnable and
            // passed to both scroll views.
            titleLayout.post(new Runnable() {
                @Override
                public void run() {
                    myScrollView.setTopHeight(titleLayout.getHeight());
                    refreshScroll.setTopHeight(titleLayout.getHeight());
                }
            });
            weatherDescText = (TextView) rootView.findViewById(R.id.tv_weather_text1);
            gifContent = (FrameLayout) rootView.findViewById(R.id.gif_view_content);

            // The receiver is registered now; the service is bound about one second later on a
            // background thread. Both are removed at the top of the next initViews run and in
            // onDestroy.
            registerBleReceiver();
            bindBleService();

            // Shows a map image stored for this udid straight away, before the network position
            // arrives; without a stored image the view keeps what it had.
            Bitmap imgFromSDRoot = VehicleMapImgStorageUtils.getImgFromSDRoot(currentDevice.getUdid());
            if (imgFromSDRoot != null) {
                grayMapImage.setImageBitmap(imgFromSDRoot);
            }
            // Guides are built only on the first run that happens while the page is resumed.
            if (isFirstGuide && pageResumed) {
                initGuides();
                isFirstGuide = false;
            }
            //初始化数据
            refreshBasicInfo();
            Logger.debug(TAG, "进入到车辆详情界面数据耗时 initView initData：" + (System.currentTimeMillis() - startTime) + "毫秒 ");
            // 请求数据
            loadMapAndCar();
            // Besides the pull-to-refresh listener, this also rebuilds the car-list popup for the
            // new current device.
            initRefreshListener();
            Logger.debug(TAG, "进入到车辆详情界面数据耗时 initView setData：" + (System.currentTimeMillis() - startTime) + "毫秒 ");

            //刷新数据  ，检测蓝牙状态：
            startRefreshTimer();

            // Motorcycles show the ECU card instead of the guide card; refreshAll repeats this
            // toggle on every refresh.
            if (currentDevice.getIs_moto() == 1) {
                if (ecuCard.getVisibility() != View.VISIBLE) {
                    ecuCard.setVisibility(View.VISIBLE);
                }
                if (guideCard.getVisibility() != View.GONE) {
                    guideCard.setVisibility(View.GONE);
                }
            } else {
                if (ecuCard.getVisibility() != View.GONE) {
                    ecuCard.setVisibility(View.GONE);
                }
                if (guideCard.getVisibility() != View.VISIBLE) {
                    guideCard.setVisibility(View.VISIBLE);
                }
            }
        // Asks setHttpHomePage to recount the function cards after the next home page response.
        needsRefresh = true;
    }

    /**
     * The timer fires at once and then every 5000 ms on its own thread. Each tick posts 102 only
     * while refreshEnabled is true, so polling pauses during a start/stop animation until
     * setBleAnimationStatus or verifyFailedBluetooth set it back. Callers must cancel any previous
     * refreshTimer first, as initViews does, or two timers post refreshes.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (refreshEnabled) {
                    Message message = new Message();
                    message.what = 102;
                    messageHandler.sendMessage(message);
                }
            }
        };
        refreshTimer.schedule(refreshTimerTask, 0, 5000);
    }

    /**
     * Any running car timer is cancelled before a new one is made, so repeated calls from
     * updateCarListVisibility leave a single timer. The first run comes 5000 ms after scheduling,
     * not at once.
     */
    private void startCarTimer() {
        //每5秒重新执行 initViews，直到获取到车辆列表
        if (carTimerTask != null) {
            carTimerTask.cancel();
            carTimerTask = null;
        }
        if (carTimer != null) {
            carTimer.cancel();
            carTimer = null;
        }
        carTimer = new Timer();
        carTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "run: addCarTask");
                Message message = new Message();
                message.what = 101;
                messageHandler.sendMessage(message);
            }
        };
        carTimer.schedule(carTimerTask, 5000, 5000);
    }

    /**
     * The add-car button gets its own listener that opens the QR capture screen. The onClick
     * switch cannot do this because it returns early when no current device exists.
     */
    private void showNoCarView() {
        //没车时候的逻辑
        noCarContent.setVisibility(View.VISIBLE);
        addCarText = (TextView) rootView.findViewById(R.id.tv_add_car);
        addCarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * The presenter is given the current device first, so the weather, last-trip, total-mile and
     * forecast requests after it are made for the device selected now. Also sets the car name, the
     * start-control visibility, the date line, and the lock visuals or the motorcycle image.
     */
    private void refreshBasicInfo() {
        Log.i(TAG, "initData: ");
        homeCarNameText.setText(currentDevice.getName());
        presenter.setCurrentDevice(currentDevice);
        presenter.getWeather();
        presenter.getHttpHomeLastTrip();
        presenter.getHttpHomeTotalMile();
        presenter.getItemWeather();
        updateStartButtonVisibility();
        // Day, week and time all come from one Date, so the three parts of the line agree.
        Date date = new Date();
        String day = DataFormat.stampToDate1(date.getTime() + "");
        String time = DataFormat.stampToDate2(date.getTime() + "");
        String currentWeek = DataFormat.getWeekOfDate(date);
        dateText.setText(day + " " + currentWeek + " " + time);
        // Motorcycles hide the lock image and text and show the motorcycle image; other vehicles
        // show the reverse.
        if (currentDevice.getIs_moto() == 1) {
            if (lockStateImage.getVisibility() != View.GONE) {
                lockStateImage.setVisibility(View.GONE);
            }
            if (lockStatusText.getVisibility() != View.GONE) {
                lockStatusText.setVisibility(View.GONE);
            }
            if (motoImage.getVisibility() != View.VISIBLE) {
                motoImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (lockStateImage.getVisibility() != View.VISIBLE) {
                lockStateImage.setVisibility(View.VISIBLE);
            }
            if (lockStatusText.getVisibility() != View.VISIBLE) {
                lockStatusText.setVisibility(View.VISIBLE);
            }
            if (motoImage.getVisibility() != View.GONE) {
                motoImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Body of the periodic refresh (message 102). It requests home page, Bluetooth button and info
     * popup data for any device, then charge data for motorcycles, or charge and lock data for
     * other vehicles. It does nothing until initViews has created the presenter.
     */
    private void refreshAll() {
        if (presenter != null) {
            presenter.getHttpHomePage();
            presenter.refreshBleBtn();
            presenter.getInfoPopupWindow();
            if (currentDevice.getIs_moto() == 1) {
                presenter.getMotoChargeInfo();
                if (ecuCard.getVisibility() != View.VISIBLE) {
                    ecuCard.setVisibility(View.VISIBLE);
                }
                if (guideCard.getVisibility() != View.GONE) {
                    guideCard.setVisibility(View.GONE);
                }
            } else {
                presenter.getHomeChargeInfo();
                presenter.getHttpHomeLock();
                if (ecuCard.getVisibility() != View.GONE) {
                    ecuCard.setVisibility(View.GONE);
                }
                if (guideCard.getVisibility() != View.VISIBLE) {
                    guideCard.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Chooses one of three battery displays, in priority order. An offline device or a charging
     * one shows the charge panel. Otherwise, state 6, 7, 8 or 10, or a battery_status of 1, shows
     * the backup-battery line with chip_power. Otherwise the bubble and wave animations run with
     * the battery level. An offline device shows the offline text even while it is also charging.
     */
    private void updateBatteryView(DeviceConfig deviceConfig) {
        Log.i(TAG, "setBatteryAnim: 1");
        if (deviceConfig.getIs_offline() == 1 || deviceConfig.getChargeState() == 1) {
            bubbleView.stop();
            waveView.stop();
            Log.i(TAG, "setBatteryAnim: 2");
            if (bubbleView.getVisibility() != View.GONE) {
                bubbleView.setVisibility(View.GONE);
            }
            if (waveView.getVisibility() != View.GONE) {
                waveView.setVisibility(View.GONE);
            }
            chargeContent.setVisibility(View.VISIBLE);
            if (deviceConfig.getIs_offline() == 1) {
                Log.i(TAG, "setBatteryAnim: 3");
                chargeProgress.setProgress(0);
                chargeStateImage.setImageResource(R.drawable.new_vehicle_battery_outline_image);
                chargeStateText.setText("设备离线时间较长，暂无电池信息！");
            } else if (deviceConfig.getChargeState() == 1) {
                Log.i(TAG, "setBatteryAnim: 4");
                chargeProgress.setProgress(deviceConfig.getChargeBattery());
                chargeStateImage.setImageResource(R.drawable.new_vehicle_battery_charge_image);
                chargeStateText.setText("充电中...");
            }
        } else {
            // getState() is checked for null first because the comparisons unbox it.
            if (deviceConfig.getState() != null &&
                    (deviceConfig.getState() == 6 || deviceConfig.getState() == 7 || deviceConfig.getState() == 8 ||
                            deviceConfig.getState() == 10 || deviceConfig.getBattery_status() == 1
                    )) {
                bubbleView.stop();
                waveView.stop();
                Log.i(TAG, "setBatteryAnim: 5");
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
                remainingBatteryText.setText("备用电池已启动（剩余电量" + deviceConfig.getChip_power() + "%）");
            } else {
                // A null battery counts as 0.
                int battery = 0;
                if (deviceConfig != null) {
                    if (deviceConfig.getBattery() != null) {
                        battery = deviceConfig.getBattery();
                    }
                }
                if (deviceConfig != null) {
                    Log.i(TAG, "setBatteryAnim: 6");
                    String udid = deviceConfig.getUdid();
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
                    bubbleView.start(udid, battery);
                    // The wave gets the empty fraction: battery 80 gives 1 − 0.8 = 0.2, and
                    // battery 0 gives 1.
                    waveView.start(udid, 1f - (battery / 100.0f));
                }
            }
        }

    }

    /**
     * The car image view is handed to the presenter before the position request is sent.
     */
    private void loadMapAndCar() {
        Log.i(TAG, "initMapAndCarImage: ");
        // 然后执行网络请求
        presenter.setHomeCarImage(homeCarImage);
        presenter.getHttpHomePosition(mapView);
    }

    /**
     * Pull-to-refresh does not wait for responses before ending. Message 201 stops the spinner
     * after 2 s when offline, or after 10 s otherwise, unless setMapGrayGuide or mapNoPosition
     * stop it sooner when map data arrives.
     */
    private void initRefreshListener() {
        refreshScroll.setOnRefreshListener(new PullScrollView.onRefreshListener() {
            @Override
            public void refresh() {
                // Offline: only a toast and the delayed stop. Online: the basic info and the map
                // are reloaded while the 10-second stop is pending.
                if (!Networks.getInstance().isNetConnected()) {
                    Toast.makeText(getActivity(), getString(R.string.care_network_error), Toast.LENGTH_SHORT).show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                Message message = new Message();
                                message.what = 201;
                                messageHandler.sendMessage(message);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // onRefresh
                    Log.i(TAG, "onRefresh: ");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(10000);
                                Message message = new Message();
                                message.what = 201;
                                messageHandler.sendMessage(message);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    refreshBasicInfo();
                    loadMapAndCar();
                }
            }
        });
        // The popup's dismiss listener puts back the open-arrow image that onClick swaps out while
        // the list is shown.
        carListPopup = new VehicleCarListPopupWindow(getActivity(), this, currentDevice);
        carListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectCarArrow.setImageResource(R.drawable.home_car_list_open_image);
            }
        });
    }

    /**
     * Switches the screen to another device. A non-null device is used directly. With a null
     * device, a position other than -1 and a udid, the cached device is looked up. If it is
     * missing, its detail is fetched and this method returns, to be called again by MyDeviceList
     * with the fetched device. A null device with position -1 or a null udid keeps the current
     * device but still resets and reloads.
     */
    @Override
    public void selectCar(DeviceConfig device, int position, String udid) {
        if (device == null) {
			Logger.info(TAG,"是不是你偷偷的修改了数据 选择设备的时候获取设备信息：-position:"+position + " - udid:" +udid);
            Logger.info(TAG, "选择设备的时候获取设备信息：-position:" + position + " - udid:" + udid);
            if (position != -1 && udid != null) {
                DeviceConfig selectedDevice = UserMemoryCache.getInstance().getDevice(udid);
				Logger.info(TAG,"是不是你偷偷的修改了数据 选择设备的时候获取设备信息：- mDevices.size():"+devices.size() + "-选择的设备是否为空来：" + selectedDevice);
                if (selectedDevice == null) {
                    vehicleUtil = new VehicleNewUtil(getActivity());
                    deviceListCallback = new MyDeviceList();
                    vehicleUtil.AsycDeviceDetail(1,udid, deviceListCallback);
					Logger.info(TAG,"是不是你偷偷的修改了数据 选择设备的时候获取设备信息：- ==== 获取设备信息" );
                    return;
                }
                currentDevice = selectedDevice;
            }
        } else {
            currentDevice = device;
			Logger.info(TAG,"是不是你偷偷的修改了数据  切换的设备信息：" + currentDevice);
        }
		// The pending start/stop target, the ring and the polling pause refer to the old device,
		// so they are reset before the cards, basic info, refresh data and map are reloaded.
		needsRefresh = true;
        carStartProgress = 100;
        bleTurnState = -1;
        carStartAnimation.setProgress(0);
        carStartAnimation.stop();
		refreshEnabled = true;
		updateFunctionCards();
        // 网络请求
        refreshBasicInfo();
        refreshAll();
        // 网络请求
        loadMapAndCar();

        /* update the selected device */
        SharedPreferencesConst.saveSelectedDevice(UserMemoryCache.getInstance().getUid(), currentDevice.getUdid());
        // Besides the cache, the selection is stored per user id through SharedPreferencesConst.
        UserMemoryCache.getInstance().setSelectedDevice(currentDevice);
        // 弹窗
        carListPopup = new VehicleCarListPopupWindow(getActivity(), this, currentDevice);
        carListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectCarArrow.setImageResource(R.drawable.home_car_list_open_image);
            }
        });
        // Weather from the old device is dropped, so the weather card ignores taps until weather
        // for the new device has arrived.
        temperature = null;
        weatherCode = null;
        weatherDesc = null;
        weatherResponse = null;
        weatherExtra = null;
    }

    /**
     * Lock type 10 shows the unlock icon with 远程锁车; any other value shows the lock icon with 远程解锁.
     */
    @Override
	public void setHttpHomeLock(int lockType) {
        if (lockType == 10) {
            lockStateImage.setImageResource(R.drawable.home_unlock_icon1);
            lockStatusText.setText("远程锁车");
        } else {
            lockStateImage.setImageResource(R.drawable.home_lock_icon1);
            lockStatusText.setText("远程解锁");
        }
    }

    /**
     * Does nothing; the service is bound only through bindBleService during initViews.
     */
    @Override
    public void againBindBleService() {

    }

    /**
     * Starts the ring for one tap and pauses polling until an outcome arrives. The current state
     * is the pending target if there is one, else the server's turnon. The ring gets a colour per
     * direction, COUNT type and a 10-second timeout that leads to onProgressTimeout.
     */
    @Override
    public void setBleAnimation() {
		refreshEnabled = false;
        Log.i(TAG, "setBleAnimation: " + refreshEnabled);
        VehicleInfo ebike = currentDevice.getEbike();
        int turnon = bleTurnState == -1 ? ebike.getTurnon() : bleTurnState;
        if (turnon == 0) {
            bleTurnState = 1;
            carStartAnimation.setProgressColor(getActivity().getResources().getColor(R.color.color_333333));
            carStartAnimation.setProgressType(CarStartAnimation.ProgressType.COUNT);
            carStartAnimation.reStart();
            carStartAnimation.setTimeout(10 * 1000);
            carStartStatusText.setText("关闭中");
        } else {
            bleTurnState = 0;
            carStartAnimation.setProgressColor(getActivity().getResources().getColor(R.color.color_1e74b6));
            carStartAnimation.setProgressType(CarStartAnimation.ProgressType.COUNT);
            carStartAnimation.reStart();
            carStartAnimation.setTimeout(10 * 1000);
            carStartStatusText.setText("启动中");
        }
    }

    /**
     * Resumes the five-second polling that setBleAnimation paused.
     */
    @Override
    public void setBleAnimationStatus() {
		refreshEnabled = true;
        Log.i(TAG, "setBleAnimationStatus: " + refreshEnabled);
    }

    @Override
    public void setBleStartState(int status) {
        bleStartState = status;
    }

    /**
     * Device report time and server time from the last info response; their difference is
     * formatted as the age text in the popup.
     */
    private Date deviceTime1 = null;
    private Date serverNowTime1 = null;
    @Override
    public void showInfoPopupWindow(NewVehicleInfpResponse data, int bleState) {
        deviceTime1 = DataFormat.toDate(data.getTime());
        serverNowTime1 = DataFormat.toDate(data.getNow_time());
        if (getActivity() != null) {
            infoPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.vehicle_info_popup_window, null);
            ImageView iv_info_gps = (ImageView) infoPopupView.findViewById(R.id.iv_info_gps);
            ImageView iv_info_gsm = (ImageView) infoPopupView.findViewById(R.id.iv_info_gsm);
            TextView tv_gps_text = (TextView) infoPopupView.findViewById(R.id.tv_gps_text);
            TextView tv_gsm_text = (TextView) infoPopupView.findViewById(R.id.tv_gsm_text);
            TextView tv_ble_state_text = (TextView) infoPopupView.findViewById(R.id.tv_ble_state_text);
            ImageView iv_gps = (ImageView) infoPopupView.findViewById(R.id.iv_gps);
            ImageView iv_gsm = (ImageView) infoPopupView.findViewById(R.id.iv_gsm);

            View errorOneContent = infoPopupView.findViewById(R.id.v_error_1_content);
            View errorTwoContent = infoPopupView.findViewById(R.id.v_error_2_content);
            View errorThreeContent = infoPopupView.findViewById(R.id.v_error_3_content);
            View errorFourContent = infoPopupView.findViewById(R.id.v_error_4_content);
            View errorFiveContent = infoPopupView.findViewById(R.id.v_error_5_content);
            View errorSixContent = infoPopupView.findViewById(R.id.v_error_6_content);
            View bleContent = infoPopupView.findViewById(R.id.v_ble_content);

            TextView tv_time = (TextView) infoPopupView.findViewById(R.id.tv_time);
            TextView tv_time2 = (TextView) infoPopupView.findViewById(R.id.tv_time2);

            Log.i(TAG, "showInfoPopupWindow: " + deviceTime1.getTime());
            // A missing or zero device time leaves both age labels empty.
            if (deviceTime1 != null && deviceTime1.getTime() != 0) {
                String oldTime = DataFormat.formatLastTime(serverNowTime1, deviceTime1);
                tv_time.setText(oldTime);
                tv_time2.setText(oldTime);
            } else {
                tv_time.setText("");
                tv_time2.setText("");
            }
            bleContent.setVisibility(View.GONE);
            // State 0 shows signal icons. Each signal value is halved into a bucket: values 0–3
            // give bucket 0 or 1 and the weakest image, 7 gives bucket 3, 10–11 give 5, and 12 or
            // more match no case and keep the layout's image.
            if (currentDevice.getState() != null && currentDevice.getState() == 0) {
                int gps = data.getGps();
                int gsm = data.getGsm();
                int temp = gps / 2;
                int temp1 = gsm / 2;
                iv_info_gps.setVisibility(View.VISIBLE);
                iv_info_gsm.setVisibility(View.VISIBLE);
                switch (temp) {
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
                    default:
                        break;
                }
                switch (temp1) {
                    case 0:
                    case 1:
                        iv_info_gsm.setImageResource(R.drawable.location_new_gps_1_image);
                        break;
                    case 2:
                        iv_info_gsm.setImageResource(R.drawable.location_new_gps_2_image);
                        break;
                    case 3:
                        iv_info_gsm.setImageResource(R.drawable.location_new_gps_3_image);
                        break;
                    case 4:
                        iv_info_gsm.setImageResource(R.drawable.location_new_gps_4_image);
                        break;
                    case 5:
                        iv_info_gsm.setImageResource(R.drawable.location_new_gps_5_image);
                        break;
                    default:
                        break;
                }
            } else if (currentDevice.getState() != null && currentDevice.getState() == 7) {
                tv_gps_text.setVisibility(View.VISIBLE);
                tv_gsm_text.setVisibility(View.VISIBLE);
                iv_gps.setImageResource(R.drawable.home_vehicle_info_gsm_red_image);
                iv_gsm.setImageResource(R.drawable.home_vehicle_info_gps_red_image);
                tv_gps_text.setText("未激活");
                tv_gsm_text.setText("未激活");

            } else {
                tv_gps_text.setVisibility(View.VISIBLE);
                tv_gsm_text.setVisibility(View.VISIBLE);
                iv_gps.setImageResource(R.drawable.home_vehicle_info_gsm_red_image);
                iv_gsm.setImageResource(R.drawable.home_vehicle_info_gps_red_image);
                tv_gps_text.setText("已离线");
                tv_gsm_text.setText("已离线");

            }
            // Link states 0–2 read as 未连接 and 3 as 已连接; other values keep the layout's text.
            if (bleState == 0 || bleState == 1 || bleState == 2) {
                tv_ble_state_text.setText("未连接");
            } else if (bleState == 3) {
                tv_ble_state_text.setText("已连接");
            }
            // Each fault flag equal to 1 reveals its row; rows five and six follow device states 8
            // and 6. Rows are only ever made visible, each time on a freshly inflated layout.
            if(data.getController_status() == 1){
                errorOneContent.setVisibility(View.VISIBLE);
            }
            if(data.getSwitch_status() == 1){
                errorTwoContent.setVisibility(View.VISIBLE);
            }

            if(data.getHall_status() == 1){
                errorThreeContent.setVisibility(View.VISIBLE);
            }
            if(data.getBattery_status() == 1){
                errorFourContent.setVisibility(View.VISIBLE);
            }
            if (currentDevice.getState() != null && currentDevice.getState() == 8) {
                errorFiveContent.setVisibility(View.VISIBLE);
            }
            if (currentDevice.getState() != null && currentDevice.getState() == 6) {
                errorSixContent.setVisibility(View.VISIBLE);
            }
            // Measured with unspecified size so the content's dimensions can be read before the
            // popup is shown.
            infoPopupView.measure(0, 0);
            statePopup = new VehicleStatePopupWindow(getActivity(),infoPopupView);

            infoBottomText = (TextView) rootView.findViewById(R.id.tv_info_bottom);
        }
    }


    @Override
    public void setBatteryAnim() {
        // The battery display is always drawn from currentDevice, whose fields the presenter has
        // updated by then.
        updateBatteryView(currentDevice);
    }

    @Override
    public void setMotoChargeInfo() {
        Log.i(TAG, "setMotoChargeInfo: " + currentDevice.getChargeState());
        // motoState 0 selects the motorcycle "true" image; any other value selects the "false"
        // image.
        if (currentDevice.getMotoState() == 0) {
            motoImage.setImageResource(R.drawable.vehicle_motorcycle_true_2_image);
        } else {
            motoImage.setImageResource(R.drawable.vehicle_motorcycle_false_2_image);
        }
    }

    @Override
    public void initProgress() {
        // Puts the recorded ring progress back to its default of 100.
        carStartProgress = 100;
    }

    @Override
    public void selectCarUdid(String udid) {

    }

    /**
     * Below API 19, the title bar gets a fixed 20 px top margin and the card list is padded by the
     * title height. On API 19 and above the inflated layout is left unchanged.
     */
    private void initTitleBar() {
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.v_title_content);
        cardContent = (LinearLayout) rootView.findViewById(R.id.v_card_content);
        if (Build.VERSION.SDK_INT < 19) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            layoutParams.setMargins(0, 20, 0, 0);
            titleLayout.setLayoutParams(layoutParams);
            cardContent.setPadding(0, (int) getResources().getDimension(R.dimen.vehicle_titlt_height), 0, 0);
        }
    }

    /**
     * Callback for VehicleNewUtil requests started from selectCar. A type-1 detail makes the
     * fetched device current and rebuilds the screen with initViews. It then calls selectCar with
     * that device, because initViews has reset currentDevice to the list head.
     */
    protected class MyDeviceList implements VehicleContract.deviceList {

		@Override
		public void getDeviceList(DeviceConfigUdid deviceConfig) {
			Logger.info(TAG, "getDeviceList");

            Logger.debug(TAG, "进入到车辆详情界面数据耗时 getDeviceList ：" + (System.currentTimeMillis() - startTime) + "毫秒 ");
			// Chains a type-1 detail request for the listed udid through the same callback, so its
			// result arrives in getDeviceDetail. vehicleUtil must already exist, which selectCar
			// ensures.
			vehicleUtil.AsycDeviceDetail(1,deviceConfig.getUdid(),deviceListCallback);
		}

		@Override
		public void getDeviceDetail(int type,DeviceConfig deviceConfig) {
			Logger.info(TAG, "getDeviceDetail");

            Logger.debug(TAG, "进入到车辆详情界面数据耗时 getDeviceDetail ：" + (System.currentTimeMillis() - startTime) + "毫秒 ");
			Logger.info(TAG,"是不是你偷偷的修改了数据 选择设备的时候获取设备信息 网络请求得到的设备信息 deviceConfig:"+deviceConfig);
			currentDevice = deviceConfig;
            // Detail results of any other type only replace currentDevice, without a rebuild or
            // refresh.
            if (type == 1){

                Logger.debug(TAG, "进入到车辆详情界面数据 进入选中界面选择的设备 ："+currentDevice.getUdid());
			initViews();
            selectCar(deviceConfig,-1,null);
			}
		}

		@Override
		public void getLoginError() {

		}
	}

    @Override
    public void setPresenter(VehicleContract.Presenter presenter) {
    }

    /**
     * Scales the colour's own alpha by a factor capped at 1 and keeps its RGB. Example: an opaque
     * colour (alpha 255) with factor 0.35 gives (int) 89.25 = 89.
     */
    private int withAlpha(int color, float alpha) {
        float a = alpha > 1 ? 1 : alpha;
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb((int) (Color.alpha(color) * a), red, green, blue);
    }

    /**
     * Handles the clicks registered in initViews. Every click is ignored while there is no current
     * device or the device is no longer in the cache. Most cards first call showDeviceStateTip for
     * states 6, 7 and 8 and stop when it returns true. Several actions also need ownership
     * (getOwner() == 1) unless the session phone equals a fixed value.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View view) {
        // save for using
        final UserSession user = UserMemoryCache.getInstance().getUser();
        if (currentDevice == null || UserMemoryCache.getInstance().getDevice(currentDevice.getUdid()) == null) {
            return;
        }
        switch (view.getId()) {
            //无车  去添加
            case R.id.tv_add_car:
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.vehicle_remainWrapper:
                if(presenter.showDeviceStateTip(new int[]{6, 7, 8})){
                    return;
                }
                // 判断电池
                if (currentDevice.getChargeState() == 2) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(getActivity(), ChargeActivity.class);
                    startActivity(mIntent);
                } else {
                    presenter.checkBatteryRightAndOpen();
                }

                break;
            case R.id.vehicle_no_connection_battery:
                // This row only runs the state check; nothing else follows it.
                if(presenter.showDeviceStateTip(new int[]{6, 7, 8})){
                    return;
                }
                break;
            case R.id.vehicle_ivMessage:
                Intent mesIntent = new Intent(getActivity(), MessageActivity.class);
                getActivity().startActivity(mesIntent);
                break;
            case R.id.iv_home_car:
                if (currentDevice.getUdid() != null) {
                    TCAgent.onEvent(getActivity(), getActivity().getResources().getString(R.string.talking_data_event_2));
                    Intent intent1 = new Intent(getActivity(), DeviceSettingActivity.class);
                    intent1.putExtra("udid", currentDevice.getUdid());
                    getActivity().startActivity(intent1);
                }
                break;
            case R.id.v_car_list_content:
                // The popup opens only when more than one car is available. The arrow switches to
                // its off image here, and the dismiss listener restores it.
                if (hasMultipleCars) {
                    selectCarArrow.setImageResource(R.drawable.home_car_list_off_image);
                    carListPopup.showAsDropDown(carListContent, 0, 0);
                }
                break;
            case R.id.vehicle_ivInfo_content:
                // infoBottomText stays null until showInfoPopupWindow has built statePopup, so a
                // tap before the first info response only shows a wait message.
                if (infoBottomText == null) {
                    Toast.makeText(getActivity(), "状态获取中，请稍后", Toast.LENGTH_SHORT).show();
                    return;
                }
                int[] location = new int[2];
                infoBottomText.getLocationOnScreen(location);
                int height = statePopup.getContentView().getMeasuredHeight();
                int width = statePopup.getContentView().getMeasuredWidth();
                Log.i(TAG, "onClick: popupWindow.getHeight = " + height + " hei = " + statePopup.getHeight());
                statePopup.showAtLocation(infoStateView, Gravity.BOTTOM,0,0);
                break;
            case R.id.custom_car_start_status:
                // Taps within 2000 ms of each other (key -2) are dropped. A tap is accepted only
                // while the label shows a settled state, 已启动 or 未启动, so taps during an animation
                // do nothing. A target still set is written into turnon first, so the next toggle
                // starts from what the screen shows, and the previous start result is cleared.
                if (!ButtonUtils.isFastDoubleClick(-2, 2000)){
                    if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})){
                        if ("已启动".equals(carStartStatusText.getText().toString()) ||
                                "未启动".equals(carStartStatusText.getText().toString())) {
                            carStartProgress = 0;
                            if(bleTurnState != -1){
                                currentDevice.getEbike().setTurnon(bleTurnState);
                            }
                            bleStartState = -1;
                            toggleCarStart();
                        }
                    }
                }

                break;
            case R.id.v_lockWrapper_content:
                if(presenter.showDeviceStateTip(new int[]{6, 7, 8})){
                    return;
                }
                // Motorcycles open the motorcycle screen when motoState is not -1 and the owner
                // check passes; other vehicles call openRemotelyLock.
                if (currentDevice.getIs_moto() == 1){
                    if (currentDevice.getMotoState() != -1){
                        if (!user.getPhone().equals("10000000001") && currentDevice.getOwner() != 1) {
                            Toast.makeText(getActivity(), "只有管理员才能操作呦~", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent motoIntent = new Intent();
                        motoIntent.setClass(getActivity(), MotoActivity.class);
                        startActivity(motoIntent);
                    }
                }else {
                    presenter.openRemotelyLock();
                }
                break;
            case R.id.cd_ecu_content:
                Intent mIntent = new Intent();
                mIntent.setClass(getActivity(), MotoECUActivity.class);
                startActivity(mIntent);
                break;
            case R.id.v_home_battery_content:
                if(presenter.showDeviceStateTip(new int[]{6, 7, 8})){
                    return;
                }
                // 判断电池
                if (currentDevice.getChargeState() == 2) {
                    Intent mIntent1 = new Intent();
                    mIntent1.setClass(getActivity(), ChargeActivity.class);
                    startActivity(mIntent1);
                } else {
                    presenter.checkBatteryRightAndOpen();
                }
                break;
            //里程点击
            case R.id.v_mileage_content:
                if(presenter.showDeviceStateTip(new int[]{6, 7, 8})){
                    return;
                }
                // 判断电池
                if (currentDevice.getChargeState() == 2) {
                    Intent mIntent2 = new Intent();
                    mIntent2.setClass(getActivity(), ChargeActivity.class);
                    startActivity(mIntent2);
                } else {
                    showMileDialog();
                }
                break;
            case R.id.v_charge_content:
                if(presenter.showDeviceStateTip(new int[]{6, 7, 8})){
                    return;
                }
                // Offline devices ignore the tap; others need the owner check before the charge
                // screen opens.
                if (currentDevice.getIs_offline() == 1) {
                    return;
                } else {
                    if (!user.getPhone().equals("10000000001") && currentDevice.getOwner() != 1) {
                        Toast.makeText(getActivity(), "只有管理员才能操作呦~", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent mIntent3 = new Intent();
                    mIntent3.setClass(getActivity(), ChargeActivity.class);
                    startActivity(mIntent3);
                }
                break;
            //地图点击
            case R.id.mapview_onclick:
            {
                if(presenter.showDeviceStateTip(new int[]{6, 7, 8})){
                    return;
                }
                // mapNoPosition hides the location icon when the position is unavailable. A tap
                // then shows a toast, and only for a second fixed phone value does it also start a
                // Bluetooth scan and open the lost-mode map anyway.
                if (locationIcon.getVisibility() == View.GONE) {
                    Toast.makeText(getActivity(), "暂无定位数据", Toast.LENGTH_SHORT).show();
                    if (user.getPhone().equals("10000000002")) {
                        presenter.startBleScanDevice();
                        Intent intentDetail = new Intent();
                        intentDetail.setClass(getActivity(), LostModeMapActivityNew.class);
                        intentDetail.putExtra("udid", currentDevice.getUdid());
                        getActivity().startActivity(intentDetail);
                    }
                } else {
                    Intent gotoMap = new Intent(getActivity(), LostModeMapActivityNew.class);
                    gotoMap.putExtra("udid", currentDevice.getUdid());
                    getActivity().startActivity(gotoMap);
                }
            }
                break;
            case R.id.v_map_no_position:
                Toast.makeText(getActivity(), "暂无定位数据", Toast.LENGTH_SHORT).show();
                return;
            case R.id.cv_weather_content:
                if(presenter.showDeviceStateTip(new int[]{6, 7, 8})){
                    return;
                }
                // The dialog needs all four weather values, so the tap does nothing until both
                // weather responses have arrived for this device.
                if (weatherResponse == null || weatherCode == null || weatherDesc == null || temperature == null) {
                    return;
                }
                String exterme = weatherExtra;
                WeatherDialog weatherDialog = new WeatherDialog(getActivity(), R.style.weather_dialog, weatherResponse, weatherCode, weatherDesc, temperature, exterme);
                weatherDialog.show();
                break;
            case R.id.iv_close_weather:
                weatherCard.setVisibility(View.GONE);
                break;
            case R.id.cv_last_mile_content:
                showLastTrip();
                break;
            case R.id.cv_mileWrapper_content:
                showMileStatistics();
                break;
            case R.id.cv_navigate_to_send: { // 发送导航

                if(presenter.showDeviceStateTip(new int[]{6, 7, 8})){
                    return;
                }
                // State 4 (offline, per the note on setHttpHomePage) and a missing position both
                // block navigation sending, and both checks come before the owner check.
                if (currentDevice.getState() == 4) {
                    Toast.makeText(getActivity(), "设备离线，不可操作", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (locationIcon.getVisibility() == View.GONE) {
                        Toast.makeText(getActivity(), "暂无定位数据", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (!user.getPhone().equals("10000000001") && currentDevice.getOwner() != 1) {
                            Toast.makeText(getActivity(), "只有管理员才能操作呦~", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent navigationIntent = new Intent();
                        navigationIntent.setClass(getActivity(), NavigateSendActivity.class);
                        navigationIntent.putExtra("udid",currentDevice.getUdid());
                        startActivity(navigationIntent);
                    }
                }
            }
                break;
            case R.id.cv_xing_che_ji_lu_yi:
                if(presenter.showDeviceStateTip(new int[]{6, 7, 8})){
                    return;
                }
                if (!user.getPhone().equals("10000000001") && currentDevice.getOwner() != 1) {
                    Toast.makeText(getActivity(), "只有管理员才能操作呦~", Toast.LENGTH_SHORT).show();
                    return;
                }
                // VehiclePresenter.isConnectedDVRAp chooses between XCJLActivity when true and
                // XCJLConnectWiFiActivity otherwise, after the owner check.
                if (VehiclePresenter.isConnectedDVRAp) {
                    Intent mIntent4 = new Intent();
                    mIntent4.setClass(getActivity(), XCJLActivity.class);
                    startActivity(mIntent4);
                } else {
                    Intent mIntent4 = new Intent();
                    mIntent4.setClass(getActivity(), XCJLConnectWiFiActivity.class);
                    startActivity(mIntent4);
                }
                break;
            case R.id.cv_check_content:
                presenter.openCheck();
                break;
            case R.id.cv_safe_content:
                if(presenter.showDeviceStateTip(new int[]{6, 7, 8})){
                    return;
                }
                startActivity(new Intent(getActivity(), SafeRegionListActivity.class));
                break;
            case R.id.cv_speed_content:
                // With gear 0, updateFunctionCards hides this card and a tap does nothing;
                // otherwise the speed screen gets the gear and udid.
                int gear = currentDevice.getGear();
                if (gear != 0) {
                    Intent mIntent5 = new Intent();
                    mIntent5.setClass(getActivity(), SpeedModeActivity.class);
                    mIntent5.putExtra("gear", currentDevice.getGear());
                    mIntent5.putExtra("udid", currentDevice.getUdid());
                    startActivity(mIntent5);
                }

                break;
            case R.id.tv_custom_item:
                // The item screen receives the device's uid, category and its navigation and video
                // support flags.
                Integer category = currentDevice.getCategory();
                Intent custmIntent = new Intent();
                custmIntent.setClass(getActivity(), VehicleItemControllerActivity.class);
                custmIntent.putExtra("user_id",currentDevice.getUid());
                custmIntent.putExtra("category",category);
                custmIntent.putExtra("navigation",currentDevice.getSupport_send_navigation());
                custmIntent.putExtra("video",currentDevice.getSupport_video());
                startActivity(custmIntent);
                break;

        }
    }

    /**
     * pageResumed is set before setOnResume, so an initViews run from there may build the guides.
     * WelcomeActivity is then closed, and the logic handler, if initViews created one, runs
     * readInviteCodeAndBind.
     */
    @Override
    public void onResume() {
        Logger.debug(TAG, "界面是不是消失掉了      VehicleNewFragment      onResume");
        resumeStartTime = System.currentTimeMillis();
		Logger.debug(TAG, "进入到车辆详情界面数据耗时 onResume 开始：" + (resumeStartTime - startTime) + "毫秒 ");
        super.onResume();
        pageResumed = true;
        setOnResume();
        MyScreenManager.getInstance().finishActivity(WelcomeActivity.class);

        if (logicHandler != null) {
            logicHandler.readInviteCodeAndBind();
        }
    }

    /**
     * The two noCar checks are separate so that, when the first initViews run finds devices and
     * clears noCar, the second block resumes the map and updates the cards and badge in the same
     * pass. The basic info, the map and the car-list popup are refreshed whenever a current device
     * exists.
     */
    public  void setOnResume() {
        if (noCar) {
            initViews();
        }
        if (!noCar) {
            mapView.onResume();
            updateFunctionCards();
            // 消息提示
            int messageAmount = UserMemoryCache.getInstance().getUnreadMessageAmount();
            if (messageAmount > 0) {
                messageIcon.setImageResource(R.drawable.home_message_new_icon);
                BadgeUtil.setBadgeCount(getActivity(), messageAmount);
            } else {
                messageIcon.setImageResource(R.drawable.home_message_defult_icon);
                BadgeUtil.resetBadgeCount(getActivity());
            }
        }
        if (currentDevice != null) {
            // 请求数据
            refreshBasicInfo();
            loadMapAndCar();
        }

        if (currentDevice != null) {
            carListPopup = new VehicleCarListPopupWindow(getActivity(), this, currentDevice);
            carListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    selectCarArrow.setImageResource(R.drawable.home_car_list_open_image);
                }
            });
        }
        // May restart the car timer when the list is empty or the current device has left the
        // cache.
        updateCarListVisibility();
        Log.i(TAG, "onResume: ");
        //重置显示进度条
        carStartProgress = 100;

        // The presenter exists only after a successful initViews run.
        if (presenter != null){
            presenter.clearRssi();
        }
        resumeEndTime = System.currentTimeMillis();
        Logger.debug(TAG, "进入到车辆详情界面数据耗时 onResume 结束：" + (resumeEndTime - startTime) + "毫秒 ");
    }

    /**
     * Pauses the map and clears pageResumed; the data and guide timers keep running.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        pageResumed = false;
        Log.i(TAG, "onPause: ");

        Logger.debug(TAG, "进入到车辆详情界面 onPause" + System.currentTimeMillis());
    }

    /**
     * Releases what onCreateView and initViews started: the map, the Bluetooth scan, the receiver,
     * the service binding, both data timers, the presenter and the logic handler. Unregister and
     * unbind errors are swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //map
        if (mapView != null) {
            mapView.getMap().clear();
            mapView.onDestroy();
        }
        Log.i(TAG, "onDestroy: ");

        if (bleTools != null) {
            bleTools.stopScan();
        }
        try {
            if (bleReceiver != null) {
                getActivity().unregisterReceiver(bleReceiver);
            }
            if (bleConnection != null) {
                getActivity().getApplicationContext().unbindService(bleConnection);
            }
        } catch (Exception e) {
        }
        if (carTimerTask != null) {
            carTimerTask.cancel();
            carTimerTask = null;
        }
        if (carTimer != null) {
            carTimer.cancel();
            carTimer = null;
        }
        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
            refreshTimerTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (presenter != null) {
            presenter.presenteronDestroy();
        }
        if (logicHandler != null) {
            logicHandler.destroy();
        }
    }

    /**
     * 更新车辆列表按钮的显示
     */
    private void updateCarListVisibility() {
        // An empty list restarts the car timer, so initViews keeps retrying. One device hides the
        // arrow; more than one shows it and enables the popup.
        List<DeviceConfig> mDevices = UserMemoryCache.getInstance().getDevices();
        if (mDevices.size() <= 0) {
            Log.i(TAG, "refreshCurrentOrChangeView: size");
            startCarTimer();
        } else if (mDevices.size() <= 1) {
            selectCarArrow.setVisibility(View.GONE);
            hasMultipleCars = false;
        } else {
            selectCarArrow.setVisibility(View.VISIBLE);
            hasMultipleCars = true;
        }
        // With at most one full device, the udid list decides. At most one udid hides the arrow; a
        // null list or more than one udid shows it and enables the popup.
        if (!hasMultipleCars) {
            List<DeviceConfigUdid> mDevices1 = UserMemoryCache.getInstance().getDeviceUdid();
            if (mDevices1 != null && mDevices1.size() <= 1) {
                if (selectCarArrow != null){
                    selectCarArrow.setVisibility(View.GONE);
                    hasMultipleCars = false;
                }
            } else {
                if (selectCarArrow != null){
                    selectCarArrow.setVisibility(View.VISIBLE);
                    hasMultipleCars = true;
                }
            }
        }

        // A current device missing from the cache also restarts the car timer. The next initViews
        // run then selects the list head and cancels the timer.
        if (UserMemoryCache.getInstance().getDeviceIndex(currentDevice) == -1) {
            Log.i(TAG, "refreshCurrentOrChangeView: index");
            startCarTimer();
        }
    }

    private void showMileDialog() {
        // Confirming the dialog closes it before gotoSettingInfo is called.
        final VehicleMileDialog mileDialog = new VehicleMileDialog(getActivity());
        mileDialog.onClick(new VehicleMileDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                mileDialog.dismiss();
                presenter.gotoSettingInfo();
            }
        });
        mileDialog.show();

    }

    private void showLastTrip() {
        // The trip screen opens only when the last-trip mileage is positive; a missing ebike, a
        // null value or zero shows a no-last-trip toast.
        if(presenter.showDeviceStateTip(new int[]{6, 7, 8})){
            return;
        }
        if (currentDevice.getEbike() != null && currentDevice.getEbike().getLastMile() != null && currentDevice.getEbike().getLastMile() > 0) {
            Intent intent = new Intent(getActivity(), EbicycleTripActivity.class);
            intent.putExtra("udid", currentDevice.getUdid());
            getActivity().startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "暂无上次行程", Toast.LENGTH_SHORT).show();
        }

    }

    private void showMileStatistics() {
        // The state check runs first; a null current device then shows the no-mileage tip instead
        // of opening the statistics screen.
        if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})){
            if (currentDevice == null) {
                ToastCompat.makeText(getActivity(), R.string.vehicle_mile_none_tip, Toast.LENGTH_LONG).show();
            }else{
                Intent intent = new Intent(getActivity(), EbicycleStatisticalActivity.class);
                intent.putExtra("udid", currentDevice.getUdid());
                getActivity().startActivity(intent);
            }
        }
    }

    private void updateStartButtonVisibility() {
        // The animated start control needs both a passing judgmentVersion() check and
        // bluetooth_support == 1; otherwise the static start image shows instead. INVISIBLE keeps
        // the hidden views' layout space, so the header does not shift.
        if (bleTools.judgmentVersion() && currentDevice.getBluetooth_support() == 1) {
            carStartAnimation.setVisibility(View.VISIBLE);
            carStartBgImage.setVisibility(View.VISIBLE);
            carStartStatusText.setVisibility(View.VISIBLE);
            startStatusImage.setVisibility(View.INVISIBLE);
        } else {
            carStartAnimation.setVisibility(View.INVISIBLE);
            carStartBgImage.setVisibility(View.INVISIBLE);
            carStartStatusText.setVisibility(View.INVISIBLE);
            startStatusImage.setVisibility(View.VISIBLE);
        }
    }

    private void toggleCarStart() {
        // Non-owners get a toast. For owners, any running Bluetooth session is stopped before the
        // start/stop request is sent.
        if (!presenter.showDeviceStateTip(new int[]{6, 7, 8})){
            if(currentDevice.getOwner() == 1){
                presenter.stopBluetoothDevice();
				presenter.startBleElectricDoor();
            } else {
                Toast.makeText(getActivity(), "只有管理员才能操作呦~", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void registerBleReceiver() {
        // Each action from createBleIntentFilter goes straight to the presenter. The presenter
        // must already exist before registration, as it does in initViews.
        bleReceiver = new BroadcastReceiver() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onReceive(Context context, Intent intent) {
               presenter.startBroadcastReceiver(intent);
            }
        };
        getActivity().registerReceiver(bleReceiver, createBleIntentFilter());
    }

    private void bindBleService() {
        // Binding happens on a new thread after a 1000 ms sleep, and the connection object is
        // created there too, so bleConnection stays null until then. Once connected, the service
        // is passed to the presenter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    bleConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder service) {
                            BleService bleService = ((BleService.LocalBinder) service).getService();
                            presenter.getBleService(bleService);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {

                        }
                    };
                    // An activity that has gone away or is finishing by the end of the delay skips
                    // binding.
                    if (getActivity() == null || getActivity().isFinishing())
                        return;
                    Intent intent = new Intent(getActivity(), BleService.class);
                    getActivity().bindService(intent, bleConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private IntentFilter createBleIntentFilter() {

        // Combines the service's GATT actions, the app's own Bluetooth actions, the system adapter
        // state change and the Wi-Fi state change into one filter for registerBleReceiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.ble.service.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.ble.service.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.ble.service.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.ble.service.ACTION_GATT_SERVICE_RED");

        intentFilter.addAction("ACTION_START_BLE");
        intentFilter.addAction("ACTION_STOP_BLE");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.fentarex.niu.intent.action.ACTION_ERROR_VIBRATOR");
        intentFilter.addAction("com.fentarex.niu.intent.action.ACTION_GONE_INSURANCE_DIALOG");

        intentFilter.addAction("ACTION_GATT_SERVICE_READ_ERROR");
        intentFilter.addAction("ACTION_CAR_START_STATUS");
        intentFilter.addAction("ACTION_BLE_IS_USE");
        intentFilter.addAction("ACTION_START_GETRSSI");

        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        return intentFilter;
    }
    @Override
    public void startActivityFor(boolean mBluetoothAdapter) {
        // When the adapter is off, the system enable-Bluetooth request starts with request code 1
        // through the activity, so its result goes to the hosting activity.
        if (!mBluetoothAdapter) {
            //未打开蓝牙，弹对话框提示打开蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getActivity().startActivityForResult(enableBtIntent, 1);
        }
    }

    /**
     * Target turnon value of a start/stop that is still pending, or -1 when none is.
     * setBleAnimation() sets it to the opposite of the current turnon (current 0 gives 1, shown as
     * "关闭中"). setBleCarStartStatus() clears it when the reported turnon matches it, a failure
     * reported before the ring reaches 90% clears it, and onProgressTimeout() flips it back.
     */
    private int bleTurnState = -1;

    /**
     * Applies the reported turnon to the start control. With a pending target, only a report equal
     * to it ends the animation and settles the look; other reports are ignored and the ring keeps
     * running. With no target, the look simply follows the report. Example: a tap while 已启动 sets
     * target 1; reports of 0 change nothing, and the first report of 1 shows 未启动 and clears the
     * target.
     */
    @Override
    public void setBleCarStartStatus(boolean blStartFlag, int bluetooth_support) {
        int turnon = currentDevice.getEbike().getTurnon();
        Log.i(TAG, "setBleCarStartStatus: isBleTurnon=" + bleTurnState  + "  turnon=" + turnon);
        if(bleTurnState != -1){
            if(bleTurnState == turnon){
                carStartAnimation.setProgress(0);
                carStartAnimation.stop();
                try {
                    carStartStatusText.setTextColor(getActivity().getResources().getColor(R.color.niu_activity_bg));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    Logger.error(TAG, "设置字体颜色错误1：" + e);
                }
                bleTurnState = -1;
                if (turnon == 0) {
                    carStartBgImage.setImageResource(R.drawable.home_car_start_new_1_image);
                    carStartStatusText.setText("已启动");
                } else {
                    carStartBgImage.setImageResource(R.drawable.home_car_is_end_image);
                    carStartStatusText.setText("未启动");
                }
            }
        }else {
            carStartAnimation.setProgress(0);
            carStartAnimation.stop();
            try {
                carStartStatusText.setTextColor(getActivity().getResources().getColor(R.color.niu_activity_bg));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "设置字体颜色错误2：" + e);
            }
            if (turnon == 0) {
                carStartBgImage.setImageResource(R.drawable.home_car_start_new_1_image);
                carStartStatusText.setText("已启动");
            } else {
                carStartBgImage.setImageResource(R.drawable.home_car_is_end_image);
                carStartStatusText.setText("未启动");
            }
        }
    }
    @Override
    public void setMapGrayGuide(Bitmap src) {
        // The previous bitmap is recycled before being replaced, so the view must stop using it in
        // the same step.
        if (grayMapBitmap != null) {
            grayMapBitmap.recycle();
        }
        grayMapBitmap = src;
        grayMapImage.setImageBitmap(src);

        // A map image arriving ends pull-to-refresh and hides the loading animation.
        refreshScroll.stopRefresh();
        if (gifContent.getVisibility() != View.GONE) {
            gifContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPositionAddressAndTime(String address, String refreshTime) {
        vehicleAddressText.setText(address);
        mapRefreshTimeText.setText(refreshTime);
    }

    /*****
     * 设置天气的显示
     */
    private String weatherDesc;
    /**
     * Extra text from setWeather that is passed to WeatherDialog; cleared in selectCar.
     */
    private String weatherExtra;
    @Override
    public void setWeather(String status, String tmp, String weatherDesc, String exterme) {
        weatherCode = status;
        temperature = tmp;
        this.weatherDesc = weatherDesc;
        this.weatherExtra = exterme;
        String substring = status.substring(status.length() - 7, status.length() - 4);
        try {
            presenter.setWeatherImage(Integer.parseInt(substring), weatherIcon, 1);
        } catch (Exception e) {

        }
        temperatureText.setText(tmp + "°C");

        try {
            presenter.setWeatherImage(Integer.parseInt(substring), currentWeatherImage, 2);
        } catch (Exception e) {

        }
        currentWeatherText.setText(tmp);
        lastWeatherDesc = weatherDesc;
    }

    @Override
    public void setItemWeather(WeatherNewResponse response) {
        this.weatherResponse = response;
        WeatherNewResponse.DailyForecastBean dailyForecastBean = (WeatherNewResponse.DailyForecastBean) response.getDaily_forecast().get(0);

        weatherDescText.setText(lastWeatherDesc);
        humidityText.setText(dailyForecastBean.getHum() + "%");
        visibilityText.setText(dailyForecastBean.getVis() + "km");
        if (ArrayUtils.HasDigit(dailyForecastBean.getSc())) {
            windScaleText.setText(dailyForecastBean.getSc() + "级");
        } else {
            windScaleText.setText(dailyForecastBean.getSc());
        }
    }

    /**
     * currentDevice.getState() 4->离线 7->未激活
     */
    @Override
    public void setHttpHomePage() {
        // Applies home page data already stored on currentDevice: the start image, gear, battery
        // and mileage, then the exception icon, then a pending card recount.
        int gear = currentDevice.getGear();
        VehicleInfo ebike = currentDevice.getEbike();
        if (ebike != null) {
            // turnon 0 selects the started image, the same mapping setBleCarStartStatus uses for
            // 已启动.
            if (ebike.getTurnon() == 0) {
                startStatusImage.setImageResource(R.drawable.vehicle_no_start_state_true_image);
            } else {
                startStatusImage.setImageResource(R.drawable.vehicle_no_start_state_false_image);
            }
        }
        // Gear 0 shows a dash. Gears 1–3 map to the low, medium and high speed labels, and any
        // other value shows a double dash.
        if (gear == 0) {
            speedText.setText("—");
        } else {
            speedText.setText(gear + "");
        }

        if (gear == 1) {
            speedStateText.setText("低速");
        } else if (gear == 2) {
            speedStateText.setText("中速");
        } else if (gear == 3) {
            speedStateText.setText("高速");
        } else {
            speedStateText.setText("——");
        }
        // A null or non-positive battery shows 0, and so does a missing mileage.
        if (currentDevice.getBattery() != null && currentDevice.getBattery() > 0) {
            homeBatteryText.setText(currentDevice.getBattery() + "");
        } else {
            homeBatteryText.setText(0 + "");
        }
        if (currentDevice.getEbike() != null && currentDevice.getEbike().getMileage() != null) {
            mileageText.setText(currentDevice.getEbike().getMileage() + "");
        } else {
            mileageText.setText(0 + "");
        }
        // The exception icon is set when the presenter reports exception info; otherwise the
        // switcher shows the default icon, and the checks below may still change it.
        boolean isShowException = presenter.shouldShowExceptionInfo();
        if (isShowException) {
            infoIcon.setImageResource(R.drawable.home_vehicle_new_icon);
        } else {
            infoIconSwitch.display(new int[]{R.drawable.home_vehicle_defult_icon});
        }
        if (currentDevice.getState() != null) {
            // binarySearch needs a sorted array, so the states are sorted to {2, 3, 4, 6, 7, 8}. A
            // state in that set forces the exception icon and returns, which also skips the fault
            // check and the pending card recount below.
            int[] ErrorType = {4, 2, 6, 7, 8, 3};
            Arrays.sort(ErrorType);
            if (Arrays.binarySearch(ErrorType, currentDevice.getState()) >= 0) {
                if (!isShowException) {
                    infoIcon.setImageResource(R.drawable.home_vehicle_new_icon);
                }
                return;
            }
        }

        if (currentDevice.getEbike() != null) {
            if (currentDevice.getEbike().getFault() != null && currentDevice.getEbike().getFault().size() > 0) {
                if (!isShowException) {
                    infoIcon.setImageResource(R.drawable.home_vehicle_new_icon);
                }
            }
        }
		// The cards are recounted once per initViews or selectCar run, on the first home page
		// response that gets this far.
		if(needsRefresh){
			needsRefresh = false;
			updateFunctionCards();
		}
    }

    @Override
    public void setHttpHomeLastTrip() {
        lastMileText.setText("" + currentDevice.getEbike().getLastMile());
    }

    @Override
    public void setHttpHomeTotalMile() {
        mileText.setText("" + currentDevice.getEbike().getMileage_1());
    }
    @Override
    public void mapNoPosition(boolean isNo) {
        refreshScroll.stopRefresh();
        if (gifContent.getVisibility() != View.GONE) {
            gifContent.setVisibility(View.GONE);
        }
        // true shows the location icon, address and time. false hides them and shows a stored
        // default map image, or, when none is stored, asks the presenter to draw the default map.
        // Both branches hide the no-position view.
        if (isNo) {
            locationIcon.setVisibility(View.VISIBLE);
            if (noPositionView.getVisibility() != View.GONE) {
                noPositionView.setVisibility(View.GONE);
            }
            if (mapRefreshTimeText.getVisibility() != View.VISIBLE) {
                mapRefreshTimeText.setVisibility(View.VISIBLE);
            }
            if (vehicleAddressText.getVisibility() != View.VISIBLE) {
                vehicleAddressText.setVisibility(View.VISIBLE);
            }
        } else {
            if (mapRefreshTimeText.getVisibility() != View.GONE) {
                mapRefreshTimeText.setVisibility(View.GONE);
            }
            if (vehicleAddressText.getVisibility() != View.GONE) {
                vehicleAddressText.setVisibility(View.GONE);
            }

            locationIcon.setVisibility(View.GONE);
            Bitmap imgFromSDRoot = VehicleMapImgStorageUtils.getImgFromSDRoot("default_beijing_map06");
            if (imgFromSDRoot != null) {
                grayMapImage.setImageBitmap(imgFromSDRoot);
            } else {
                // 设置默认北京的图片
                presenter.initBeiJingMap(mapView);
            }
            if (noPositionView.getVisibility() != View.GONE) {
                noPositionView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Shows or hides each function card from a preferences file named by the device's uid (mode
     * 0): a stored 1 hides a card, and 0 or a missing key shows it. The speed, navigation and
     * video cards also need device support, and only then count as available. The header shows
     * visible/available, with five cards always available. With gear ≠ 0, navigation and video
     * support and default preferences it reads (8/8); hiding the weather card then gives (7/8).
     */
    private void updateFunctionCards() {
        if (currentDevice != null) {
            int defaultValue = 0;
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(currentDevice.getUid(), defaultValue);
            int weather = sharedPreferences.getInt("weather", defaultValue);
            int stroke = sharedPreferences.getInt("stroke", defaultValue);
            int mileage = sharedPreferences.getInt("mileage", defaultValue);
            int safeRegion = sharedPreferences.getInt("safeRegion", defaultValue);
            int safe = sharedPreferences.getInt("safe", defaultValue);
            int speed = sharedPreferences.getInt("speed", defaultValue);
            int navigate = sharedPreferences.getInt("navigate", defaultValue);
            int xcjl = sharedPreferences.getInt("xcjl", defaultValue);
            int visibleOne = 0;
            int visibleTwo = 0;
            if (weather == 1){
                weatherCard.setVisibility(View.GONE);
            } else {
                weatherCard.setVisibility(View.VISIBLE);
                visibleOne ++;
            }
            if (stroke == 1){
                lastMileCard.setVisibility(View.GONE);
            } else {
                lastMileCard.setVisibility(View.VISIBLE);
                visibleOne ++;
            }
            if (mileage == 1){
                mileWrapperCard.setVisibility(View.GONE);
            } else {
                mileWrapperCard.setVisibility(View.VISIBLE);
                visibleOne ++;
            }
            if (safeRegion == 1){
                safeCard.setVisibility(View.GONE);
            } else {
                safeCard.setVisibility(View.VISIBLE);
                visibleOne ++;
            }
            if (safe == 1){
                checkCard.setVisibility(View.GONE);
            } else {
                checkCard.setVisibility(View.VISIBLE);
                visibleOne ++;
            }
            int gear = currentDevice.getGear();
            int navigateFlag = currentDevice.getSupport_send_navigation();
            int videoFlag = currentDevice.getSupport_video();
            // A gear of 0 hides the speed card whatever the preference says, and it is not counted
            // as available.
            if (gear != 0) {
                visibleTwo ++;
                if (speed == 1){
                    speedCard.setVisibility(View.GONE);
                } else {
                    speedCard.setVisibility(View.VISIBLE);
                    visibleOne ++;
                }
            } else {
                speedCard.setVisibility(View.GONE);
            }
            if (navigateFlag == 1) {
                visibleTwo ++;
                if (navigate == 1){
                    if (navigateCard.getVisibility() != View.GONE){
                        navigateCard.setVisibility(View.GONE);
                    }
                } else {
                    if (navigateCard.getVisibility() != View.VISIBLE){
                        navigateCard.setVisibility(View.VISIBLE);
                    }
                    visibleOne ++;
                }
            } else {

                if (navigateCard.getVisibility() != View.GONE){
                    navigateCard.setVisibility(View.GONE);
                }
            }

            if (videoFlag == 1) {
                visibleTwo ++;
                if (xcjl == 1){
                    if (drivingRecordCard.getVisibility() != View.GONE){
                        drivingRecordCard.setVisibility(View.GONE);
                    }
                } else {
                    if (drivingRecordCard.getVisibility() != View.VISIBLE){
                        drivingRecordCard.setVisibility(View.VISIBLE);
                    }
                    visibleOne ++;
                }
            } else {
                if (drivingRecordCard.getVisibility() != View.GONE){
                    drivingRecordCard.setVisibility(View.GONE);
                }
            }
            // Adds the five cards that are available on every device.
            visibleTwo += 5;
            cardNumberText.setText("("+visibleOne + "/" + visibleTwo +")");
        }
    }

    /**
     * 验证失败发送的蓝牙信
     */
    public void verifyFailedBluetooth() {
        // Sends the failure command for the pending target (target 1 sends 2, target 0 sends 1)
        // and resumes polling. With no target nothing is sent and refreshEnabled is unchanged.
        // Callers must run it before they change bleTurnState.
        if (bleTurnState == 1) {
            presenter.doBuleDm(2);
            refreshEnabled = true;
        } else if (bleTurnState == 0) {
            presenter.doBuleDm(1);
            refreshEnabled = true;
        }
    }

    /**
     * Builds six guide overlays in a fixed chain: info, then start (or lock), then lock, then
     * battery, then mileage with the advert. Each click hides the current overlay, shows the next,
     * sets guideStep and calls stopTimer, which restarts the five-second auto-advance. The battery
     * click sets step 6, which the handler ignores, so the last overlays wait for a click.
     */
    private void initGuides() {
        guideImages = new ArrayList<>();
        guideImageIds = new int[]{R.drawable.new_vehicle_guide_view_1_image, R.drawable.new_vehicle_guide_view_2_image,
                R.drawable.new_vehicle_guide_view_3_image, R.drawable.new_vehicle_guide_view_4_image,
                R.drawable.new_vehicle_guide_view_5_image, R.drawable.home_new_vehicle_guide_5_1_icon};
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        //自定义引导图动态加入
        for (int i = 0; i < guideImageIds.length; i++) {
            ImageView image = new ImageView(getActivity());
            image.setImageResource(guideImageIds[i]);
            image.setLayoutParams(params);
            guideImages.add(image);
        }

        infoGuide = GuideCustomView.Builder.newInstance(getActivity())
                .setTargetView(infoGuideText)
                .setCustomGuideView(guideImages.get(0))
                .setDirction(GuideCustomView.Direction.TOP)
                .setShape(GuideCustomView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.color_cc222222)) //四周背景颜色
                .setOnclickListener(new GuideCustomView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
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
                }).build();

        startGuide = GuideCustomView.Builder.newInstance(getActivity())
                .setTargetView(carStartAnimation)
                .setCustomGuideView(guideImages.get(1))
                .setDirction(GuideCustomView.Direction.TOP)//放置引导图相对于指定view的方向
                .setShape(GuideCustomView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.color_cc222222)) //四周背景颜色
                .setOnclickListener(new GuideCustomView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        startGuide.hide();
                        lockGuide.show();
                        guideStep = 4;
                        stopTimer();
                    }
                }).build();
        lockGuide = GuideCustomView.Builder.newInstance(getActivity())
                .setTargetView(lockGuideText)
                .setCustomGuideView(guideImages.get(2))
                .setDirction(GuideCustomView.Direction.TOP)//放置引导图相对于指定view的方向
                .setShape(GuideCustomView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.color_cc222222)) //四周背景颜色
                .setOnclickListener(new GuideCustomView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        lockGuide.hide();
                        batteryGuide.show();
                        guideStep = 5;
                        stopTimer();
                    }
                }).build();
        batteryGuide = GuideCustomView.Builder.newInstance(getActivity())
                .setTargetView(batteryContent)
                .setCustomGuideView(guideImages.get(3))
                .setDirction(GuideCustomView.Direction.TOP)//放置引导图相对于指定view的方向
                .setShape(GuideCustomView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.color_cc222222)) //四周背景颜色
                .setOnclickListener(new GuideCustomView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        batteryGuide.hide();
                        mileageGuide.show();
                        advertGuide.show();
                        guideStep = 6;
                        stopTimer();
                    }
                }).build();
        mileageGuide = GuideCustomView.Builder.newInstance(getActivity())
                .setTargetView(mileageIcon)
                .setCustomGuideView(guideImages.get(4))
                .setDirction(GuideCustomView.Direction.TOP)//放置引导图相对于指定view的方向
                .setShape(GuideCustomView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.color_cc222222)) //四周背景颜色
                .setOnclickListener(new GuideCustomView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // A click on either the mileage or the advert overlay closes both and ends
                        // auto-advancing. Only the advert click also requests advertising and
                        // calls stopTimer, which with timerEnabled cleared just cancels the timer.
                        mileageGuide.hide();
                        advertGuide.hide();
                        timerEnabled = false;
                        infoGuide.showOnce();
                    }
                }).build();

        advertGuide = GuideCustomView.Builder.newInstance(getActivity())
                .setTargetView(mileageIcon)
                .setCustomGuideView(guideImages.get(5))
                .setDirction(GuideCustomView.Direction.BOTTOM)//放置引导图相对于指定view的方向
                .setShape(GuideCustomView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.color_00test)) //四周背景颜色
                .setOnclickListener(new GuideCustomView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        mileageGuide.hide();
                        advertGuide.hide();
                        timerEnabled = false;
                        infoGuide.showOnce();
                        presenter.getAdvertising();
                        stopTimer();
                    }
                }).build();

        // Motorcycles use showOnce and other vehicles use show. hasShown() then decides between
        // starting the auto-advance timer and requesting advertising at once.
        if (currentDevice.getIs_moto() == 1) {
            infoGuide.showOnce();

        } else {
            infoGuide.show();
        }

        if (!infoGuide.hasShown()) {
            Log.i(TAG, "setGuideView:1 ");
            startTimer();
        } else {
            presenter.getAdvertising();
        }
        Log.i("TZLTEST1", "setGuideView:");
    }

    /**
     * Cancels the guide timer and, while timerEnabled is true, starts a new one at once. This
     * gives the current step a fresh five seconds; after the last step clears timerEnabled it only
     * cancels.
     */
    public void stopTimer() {
        if (guideTimerTask != null) {
            guideTimerTask.cancel();
            guideTimerTask = null;
        }
        if (guideTimer != null) {
            guideTimer.cancel();
            guideTimer = null;
        }
        if (timerEnabled) {
            startTimer();
        }
    }

    /**
     * The first post comes after timerPeriod (5000 ms) and then every 5000 ms. guideStep is read
     * at each tick, so a step changed by a click takes effect on the next tick. Use stopTimer when
     * a timer may already be running, since this method does not cancel the old one.
     */
    public void startTimer() {
        guideTimer = new Timer();
        guideTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = guideStep;
                messageHandler.sendMessage(message);
            }
        };
        if (guideTimer != null && guideTimerTask != null)
            guideTimer.schedule(guideTimerTask, timerPeriod, timerPeriod);
    }
}
