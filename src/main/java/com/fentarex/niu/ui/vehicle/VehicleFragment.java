/*
 * Drives the home screen for the user's vehicles: a ViewPager of cached devices, a VehicleDataView
 * that draws the selected one and handles BLE, weather for its last known address, a timed newbie
 * guide, an advert and an insurance prompt. Selection runs through selectDevice, which is reached
 * from pager page changes, broadcasts and fetch results, and which updates currentDevice, the
 * refresh spinner, the weather and dataView together. Broadcasts are registered in onCreateView
 * and removed in onDestroy, and they keep the pager in step with UserMemoryCache. The guide's
 * final overlay, or a guide already shown, leads to loadAd. Closing the advert enables
 * fetchPromptActivity, which the ten-minute timer from showInsuranceDialog repeats only after
 * that.
 */
package com.fentarex.niu.ui.vehicle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.AdObject;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.PromptActivityResponse;
import com.fentarex.niu.entity.WeatherNewResponse;
import com.fentarex.niu.entity.WeatherResponse;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.DeviceDataUtils;
import com.fentarex.niu.support.MyLocationManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.AdDataRequest;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbikeInfoFetchRequest;
import com.fentarex.niu.ui.BaseFragment;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.ui.message.PushTipHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VehicleFragment extends BaseFragment implements DataViewInterface {
	private static final String TAG = VehicleFragment.class.getSimpleName();
	/**
	 * Every action here is registered with BroadcastManager in registerReceivers and handled in
	 * actionReceiver; an action added here also needs a branch in onReceive to have any effect.
	 */
	private static final String[] intentActions = {
			"com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH",
			"com.fentarex.niu.intent.action.LOCATION_REVERSE_FINISH",
			"com.fentarex.niu.intent.action.DEVICE_CHANGED",
			"com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH",
			"com.fentarex.niu.intent.action.MESSAGE_CHANGED",
			"com.fentarex.niu.intent.action.ACTION_ERROR_VIBRATOR",
			"com.fentarex.niu.intent.action.ACTION_REFRESH_HOME_CAR",
			"com.fentarex.niu.intent.action.ACTION_GONE_INSURANCE_DIALOG" };
	/**
	 * Five minutes (300000 ms), used only as the duration of the refresh spinner started by
	 * startRefreshAnimation.
	 */
	private final long timeoutMillis = 5 * 60 * 1000;
	private View rootView = null;
	private DeviceConfig currentDevice = null;
	private VehicleDataView dataView = null;
	private VehicleLogicHandler logicHandler = null;
	private ViewPager devicePager = null;
	private VehiclePicturePagerAdapter pictureAdapter = null;
	private ImageView refreshIcon = null;
	private MyLocationManager locationManager = null;
	/**
	 * While true, stopTimer immediately restarts the guide timer; it turns false once the seventh
	 * step is reached, so the final stopTimer leaves the timer off.
	 */
	private boolean guideActive = true;
	private Timer guideTimer;
	private TimerTask guideTimerTask;
	/**
	 * Step code the guide timer posts next to guideHandler; it starts at 2 because setGuideView
	 * shows the first overlay directly, and each click or timer step moves it one ahead.
	 */
	private int nextGuideStep = 2;
	/**
	 * Both the initial delay and the repeat period of the guide timer, so each step stays up five
	 * seconds unless clicked.
	 */
	private long guideIntervalMillis = 5000;
	private GuideCustomView firstGuideView;
	private GuideCustomView secondGuideView;
	private GuideCustomView thirdGuideView;
	private GuideCustomView fourthGuideView;
	private GuideCustomView fifthGuideView;
	private GuideCustomView sixthGuideView;
	private GuideCustomView seventhGuideView;
	private GuideCustomView seventhExtraGuideView;
	private VehicleCarSelectListPopupWindow carSelectPopupWindow;
	/**
	 * Lets onResume skip refreshDevices on the first resume, because onCreateView has just built
	 * the pager from the same cache.
	 */
	private boolean firstResume = true;
	private BroadcastReceiver actionReceiver = null;
	private View guideWrapper;

	private TextView addCarText;
	private List<ImageView> guideImages;
	private int[] guideImageIds;
	/**
	 * Static copy of the last pager position reported by onPageSelected.
	 */
	public static int currentDervice = 0;
	private TextView weatherTextView;
	private ImageView weatherIcon;
	private View weatherWrapper;
	private LinearLayout carLocationWrapper;
	private Button guideButton;
	private TextView lockText;
	private ImageView infoIcon;
	private LinearLayout lastMileWrapper;
	LinearLayout remainWrapper;
	private String weatherTemperature;
	private String weatherText;
	private View popupTopAnchor;
	private TextView safetyInspectionText;
	private TextView mileText;
	private ImageView insuranceButton;
	private VehicleInsuranceDialog insuranceDialog;
	private ImageView advertImage;// 标题广告
	/**
	 * Becomes true once the advert is dismissed or reported closed; the insurance timer in
	 * showInsuranceDialog refetches the prompt only after that.
	 */
	private boolean adShown;
	private Timer insuranceTimer;
	private TimerTask insuranceTimerTask;
	View nameContent;
	ImageView carListIcon;

	@Override
	public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		Logger.verbose(TAG, "onCreateView");
		// Preliminary pick of the first cached device; initViews replaces it with whatever
		// dataView.setDefault returns.
		List<DeviceConfig> devices = UserMemoryCache.getInstance().getDevices();
		if (devices != null && devices.size() > 0) {
			currentDevice = devices.get(0);
		}
		rootView = inflator.inflate(R.layout.vehicle_fragment, container, false);

		refreshIcon = (ImageView) rootView.findViewById(R.id.vehicle_ivRefresh); // 刷新按钮
		insuranceButton = (ImageView) rootView
				.findViewById(R.id.iv_insurance_btn);
		// dataView must exist before initViews, which calls setDefault, bindBleService and the
		// prev/next switching on it.
		dataView = new VehicleDataView(getActivity(), rootView, this);
		dataView.bleScanDevice();
		popupTopAnchor = rootView.findViewById(R.id.v_popup_window_top);
		initViews();
		// Receivers are registered after initViews, so broadcast handlers find devicePager,
		// pictureAdapter and the other views already set.
		registerReceivers();// 注册广播
		PushTipHelper.showDialogIfNecessary(getActivity());
		return rootView;
	}

	/**
	 * 用户引导操作
	 * 
	 */
	public void setGuideView() {
		// Builds eight overlays and chains them so each click hides one and shows the next. It
		// then either starts the five-second auto-advance timer or, when the guide reports it was
		// already shown, goes straight to the advert.
		guideImages = new ArrayList<ImageView>();
		guideImageIds = new int[] { R.drawable.home_newbieguide_1_icon,
				R.drawable.home_newbieguide_2_icon,
				R.drawable.home_newbieguide_3_icon,
				R.drawable.home_newbieguide_4_icon,
				R.drawable.home_newbieguide_5_icon,
				R.drawable.home_newbieguide_6_icon,
				R.drawable.home_newbieguide_7_icon,
				R.drawable.home_newbieguide_7_1_icon };
		RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// One ImageView per drawable, in order, so guideImages index 0 to 7 matches the overlays
		// built below; all of them share the single imageLP instance.
		for (int i = 0; i < guideImageIds.length; i++) {
			ImageView itemImageView = new ImageView(getActivity());
			itemImageView.setImageResource(guideImageIds[i]);
			itemImageView.setLayoutParams(imageLP);
			guideImages.add(itemImageView);
		}

		// Each click handler below also sets nextGuideStep to the step after the one it shows and
		// calls stopTimer. While guideActive holds, stopTimer restarts the timer, so the next
		// automatic step comes a full five seconds after the click. For example, a click three
		// seconds into an interval puts the next step eight seconds after the previous one.
		firstGuideView = GuideCustomView.Builder
				.newInstance(getActivity())
				.setTargetView(infoIcon)
				.setCustomGuideView(guideImages.get(0))
				.setDirction(GuideCustomView.Direction.BOTTOM)
				.setShape(GuideCustomView.MyShape.CIRCULAR)
				.setBgColor(
						getResources().getColor(R.color.color_cc222222))
				.setOnclickListener(new GuideCustomView.OnClickCallback() {
					@Override
					public void onClickedGuideView() {
						firstGuideView.hide();
						secondGuideView.show();
						nextGuideStep = 3;
						stopTimer();
					}
				}).build();
		secondGuideView = GuideCustomView.Builder
				.newInstance(getActivity())
				.setTargetView(lastMileWrapper)
				.setCustomGuideView(guideImages.get(1))
				.setDirction(GuideCustomView.Direction.RIGHT_TOP)
				.setShape(GuideCustomView.MyShape.CIRCULAR)
				.setBgColor(
						getResources().getColor(R.color.color_cc222222))
				.setOnclickListener(new GuideCustomView.OnClickCallback() {
					@Override
					public void onClickedGuideView() {
						secondGuideView.hide();
						thirdGuideView.show();
						nextGuideStep = 4;
						stopTimer();

					}
				}).build();
		thirdGuideView = GuideCustomView.Builder
				.newInstance(getActivity())
				.setTargetView(carLocationWrapper)
				.setCustomGuideView(guideImages.get(2))
				.setDirction(GuideCustomView.Direction.TOP)
				.setShape(GuideCustomView.MyShape.CIRCULAR)
				.setBgColor(
						getResources().getColor(R.color.color_cc222222))
				.setOnclickListener(new GuideCustomView.OnClickCallback() {
					@Override
					public void onClickedGuideView() {
						thirdGuideView.hide();
						fourthGuideView.show();
						nextGuideStep = 5;
						stopTimer();

					}
				}).build();

		fourthGuideView = GuideCustomView.Builder

		.newInstance(getActivity())
				.setTargetView(guideButton)
				.setCustomGuideView(guideImages.get(3))

				.setDirction(GuideCustomView.Direction.TOP)
				.setShape(GuideCustomView.MyShape.ELLIPSE)
				.setBgColor(
						getResources().getColor(R.color.color_cc222222))
				.setOnclickListener(new GuideCustomView.OnClickCallback() {
					@Override
					public void onClickedGuideView() {
						fourthGuideView.hide();
						fifthGuideView.show();
						nextGuideStep = 6;
						stopTimer();

					}
				}).build();
		fifthGuideView = GuideCustomView.Builder

		.newInstance(getActivity()).setTargetView(lockText)
				.setCustomGuideView(guideImages.get(4))

				.setDirction(GuideCustomView.Direction.TOP).setShape(GuideCustomView.MyShape.CIRCULAR)
				.setBgColor(getResources().getColor(R.color.color_cc222222))
				.setOnclickListener(new GuideCustomView.OnClickCallback() {
					@Override
					public void onClickedGuideView() {
						fifthGuideView.hide();
						sixthGuideView.show();
						nextGuideStep = 7;
						stopTimer();

					}
				}).build();

		sixthGuideView = GuideCustomView.Builder

		.newInstance(getActivity()).setTargetView(safetyInspectionText)
				.setCustomGuideView(guideImages.get(5))

				.setDirction(GuideCustomView.Direction.TOP).setShape(GuideCustomView.MyShape.CIRCULAR)
				.setBgColor(getResources().getColor(R.color.color_cc222222))
				.setOnclickListener(new GuideCustomView.OnClickCallback() {
					@Override
					public void onClickedGuideView() {
						sixthGuideView.hide();
						seventhGuideView.show();
						// Step seven shows two overlays on the same mileText target, one pointing
						// up and one pointing down; clicking either one hides both.
						seventhExtraGuideView.show();
						// guideHandler has no case for 8, so timer ticks after this change
						// nothing.
						nextGuideStep = 8;

						stopTimer();

					}
				}).build();

		seventhGuideView = GuideCustomView.Builder

		.newInstance(getActivity()).setTargetView(mileText)
				.setCustomGuideView(guideImages.get(6))

				.setDirction(GuideCustomView.Direction.TOP).setShape(GuideCustomView.MyShape.CIRCULAR)
				.setBgColor(getResources().getColor(R.color.color_00222222))
				.setOnclickListener(new GuideCustomView.OnClickCallback() {
					@Override
					public void onClickedGuideView() {
						// 引导结束

						seventhGuideView.hide();
						seventhExtraGuideView.hide();

						// Clearing guideActive means any later stopTimer cancels without
						// restarting.
						guideActive = false;

						// showOnce is called on the first overlay, as when the timer reaches step
						// seven.
						firstGuideView.showOnce();

					}
				}).build();

		seventhExtraGuideView = GuideCustomView.Builder

		.newInstance(getActivity()).setTargetView(mileText)
				.setCustomGuideView(guideImages.get(7))

				.setDirction(GuideCustomView.Direction.BOTTOM).setShape(GuideCustomView.MyShape.CIRCULAR)
				.setBgColor(getResources().getColor(R.color.color_00test))
				.setOnclickListener(new GuideCustomView.OnClickCallback() {
					@Override
					public void onClickedGuideView() {
						seventhGuideView.hide();

						seventhExtraGuideView.hide();
						guideActive = false;

						firstGuideView.showOnce();

						// Unlike the seventh overlay's handler, this one also requests the advert.
						loadAd();
					}
				}).build();

		firstGuideView.show();// 第一次进来的时候

		// If hasShown is false, the timer auto-advances from step two; otherwise no timer starts
		// and the advert is requested at once.
		if (!firstGuideView.hasShown()) {// 如果引导未显示---需要计时器，---已显示取消引导时候需要停止计时器，---引导过显示广告
			startTimer();
		} else {
			loadAd();// 广告显示
		}
		Log.i("DEVTEST1", "setGuideView:");
	}

	/**
	 * 广告
	 */
	private void loadAd() {
		// Without a network connection nothing is requested, and adShown is not set by this call.
		if (Networks.getInstance().isNetConnected()) {
			int screenWidth = PhoneInfoUtils.getScreenWidth(getActivity());// 获取屏幕宽度
			int screenHeight = PhoneInfoUtils.getScreenHeight(getActivity());
			Log.i(TAG, "getAdvertising: width=" + screenWidth + "  height = "
					+ screenHeight);
			AdDataRequest adDataRequest = new AdDataRequest(AdDataRequest.class);
			// The screen width and height fill the {width} and {height} placeholders of the
			// request URL.
			adDataRequest
					.getAd(screenWidth,
							screenHeight,
							"http://api.service.example/ad/ad?width={width}&height={height}",
							new DataRequestListener<AdObject>() {
								@Override
								public void onSuccessResponse(final AdObject t,
										int code) {
									final String url = t.getCover().getImage();
									// Only a non-null cover image leads anywhere; a null one
									// leaves adShown unchanged.
									if (url != null) {
										// A close flag of 1 skips the advert dialog and goes
										// straight to the insurance prompt; intValue() compared
										// with 1f matches exactly when the value is 1.
										if (t.getClose().intValue() == 1f) {
											fetchPromptActivity();// 拉取保险活动
											adShown = true;// 广告已经弹出（控制保险弹出互斥）
										} else {
											Log.i(TAG, "onSuccessResponse: "
													+ url);
											String image = url;
											// The image is first loaded into advertImage, and the
											// dialog is built only in onLoadingComplete, so a
											// failed or cancelled load shows no advert and never
											// reaches fetchPromptActivity.
											MyUIL.displayImage(
													image,
													advertImage,
													R.drawable.default_car_icons,
													new ImageLoadingListener() {
														@Override
														public void onLoadingStarted(
																String imageUri,
																View view) {
														}

														@Override
														public void onLoadingFailed(
																String imageUri,
																View view,
																FailReason failReason) {
														}

														@Override
														public void onLoadingComplete(
																String imageUri,
																View view,
																Bitmap loadedImage) {
															// A NullPointerException while building or showing
															// the dialog is swallowed, leaving no dialog and no
															// insurance fetch.
															try {
																Log.i(TAG,
																		"onLoadingComplete: "
																				+ t.getCover()
																						.getClick_image());
																// The dialog receives advertImage plus the cover's
																// click image and title.
																VehicleAdvertisingDialog advertisingDialog = new VehicleAdvertisingDialog(
																		getActivity(),
																		R.style.vehicle_insurance_dialog,
																		advertImage,
																		t.getCover()
																				.getClick_image(),
																		t.getCover()
																				.getAd_title());
																// Dismissal is the only hook from the advert dialog
																// to the insurance prompt.
																advertisingDialog
																		.setOnDismissListener(new DialogInterface.OnDismissListener() {
																			@Override
																			public void onDismiss(
																					DialogInterface dialog) {
																				fetchPromptActivity();// 拉取保险活动
																				adShown = true;// 广告已经弹出（控制保险弹出互斥）
																			}
																		});
																// With touches outside ignored, the dialog can only
																// be closed through its own controls, so onDismiss
																// runs only after that.
																advertisingDialog
																		.setCanceledOnTouchOutside(false);
																advertisingDialog
																		.show();
															} catch (NullPointerException e) {

															}
														}

														@Override
														public void onLoadingCancelled(
																String imageUri,
																View view) {
														}
													});
										}
									}
								}

								@Override
								public boolean onErrorResponse(
										DataRequestException e, int errorCode) {
									// Errors change nothing on screen; false is handed back to the
									// request's caller.
									return false;
								}
							});
		}
	}

	public void startTimer() {
		// Timer and task are created lazily, and stopTimer nulls both, so each restart builds
		// fresh ones. Calling startTimer twice without stopTimer in between would pass the same
		// task to schedule again, which java.util.Timer rejects with IllegalStateException.
		if (guideTimer == null) {
			guideTimer = new Timer();
		}

		if (guideTimerTask == null) {
			guideTimerTask = new TimerTask() {

				@Override
				public void run() {// 显示引导界面
					// Runs on the Timer's background thread, so it only posts the step code and
					// leaves guideHandler to change the views. nextGuideStep is read at tick time,
					// so clicks made in between are respected.
					Message message = new Message();
					message.what = nextGuideStep;
					guideHandler.sendMessage(message);
				}
			};
		}

		if (guideTimer != null && guideTimerTask != null)
			guideTimer.schedule(guideTimerTask, guideIntervalMillis,
					guideIntervalMillis);
	}

	/**
	 * 取消计时器
	 */
	public void stopTimer() {
		// Cancelling and then restarting while guideActive holds resets the five-second countdown
		// rather than stopping the guide; the timer stays off only when guideActive is false.
		if (guideTimer != null) {
			guideTimer.cancel();
			guideTimer = null;
		}

		if (guideTimerTask != null) {
			guideTimerTask.cancel();
			guideTimerTask = null;
		}
		if (guideActive)
			startTimer();
	}

	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that built the fragment. Each case hides the previous overlay, shows the next one and
	 * advances nextGuideStep.
	 */
	Handler guideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {// 显示引导界面
			case 1:
				firstGuideView.show();

				nextGuideStep = 2;
				break;
			case 2:
				firstGuideView.hide();
				secondGuideView.show();

				nextGuideStep = 3;
				break;
			case 3:
				secondGuideView.hide();
				thirdGuideView.show();

				nextGuideStep = 4;
				break;
			case 4:
				thirdGuideView.hide();
				fourthGuideView.show();

				nextGuideStep = 5;
				break;
			case 5:
				fourthGuideView.hide();
				fifthGuideView.show();

				nextGuideStep = 6;
				break;
			case 6:
				fifthGuideView.hide();
				sixthGuideView.show();

				nextGuideStep = 7;
				break;

			case 7:
				sixthGuideView.hide();
				seventhGuideView.show();
				seventhExtraGuideView.show();

				// Reaching step seven ends the guide. guideActive goes false before stopTimer, so
				// that call cancels without restarting. Unlike a click on the second step-seven
				// overlay, this path does not request the advert.
				firstGuideView.showOnce();
				guideActive = false;

				stopTimer();

				break;// 仪表盘

			}
		}
	};

	private void adjustForNavigationBar() {
		// With a navigation bar, both remaining-range wrappers are shortened by 10dp and given the
		// same height; for example, a 300 px wrapper at density 3 becomes 270 px.
		boolean hasNavigationBar = PhoneInfoUtils
				.hasNavigationBar(getActivity());
		Logger.debug(TAG, "是否有虚拟导航栏：" + hasNavigationBar);
		if (hasNavigationBar) {
			remainWrapper = (LinearLayout) rootView
					.findViewById(R.id.vehicle_remainWrapper);
			LinearLayout remainNoneWrapper = (LinearLayout) rootView
					.findViewById(R.id.vehicle_remainNoneWrapper);

			ViewGroup.LayoutParams remainwrapperLp = remainWrapper
					.getLayoutParams();
			ViewGroup.LayoutParams remainNonewrapperLp = remainNoneWrapper
					.getLayoutParams();

			Logger.debug(TAG, "电量、预估里程的布局高度：" + remainwrapperLp.height);
			remainwrapperLp.height -= UIHelper.convertDpToPxInt(
					getActivity(), 10);
			// The none-wrapper copies the reduced height, so both layouts keep equal height.
			remainNonewrapperLp.height = remainwrapperLp.height;

			remainWrapper.setLayoutParams(remainwrapperLp);
			remainNoneWrapper.setLayoutParams(remainNonewrapperLp);
		}
	}

	private void initViews() {
		adjustForNavigationBar();

		// Looked up again here because adjustForNavigationBar assigns remainWrapper only when a
		// navigation bar is present.
		remainWrapper = (LinearLayout) rootView
				.findViewById(R.id.vehicle_remainWrapper);
		advertImage = (ImageView) rootView.findViewById(R.id.iv_advert_image);// 广告控件
		addCarText = (TextView) rootView.findViewById(R.id.tv_add_car);
		weatherIcon = (ImageView) rootView.findViewById(R.id.vehicle_ivWeather);
		weatherTextView = (TextView) rootView
				.findViewById(R.id.vehicle_tvWeather);
		weatherWrapper = rootView.findViewById(R.id.vehicle_weatherWrapper);
		carLocationWrapper = (LinearLayout) rootView
				.findViewById(R.id.ll_car_location);
		guideButton = (Button) rootView.findViewById(R.id.btn_guide);
		lockText = (TextView) rootView.findViewById(R.id.vehicle_tvLock);
		safetyInspectionText = (TextView) rootView
				.findViewById(R.id.tv_safety_inspection);
		mileText = (TextView) rootView.findViewById(R.id.vehicle_tvMile);
		guideWrapper = rootView.findViewById(R.id.fl_guide);
		carListIcon = (ImageView) rootView.findViewById(R.id.iv_car_list);
		nameContent = rootView.findViewById(R.id.l_name_content);
		infoIcon = (ImageView) rootView.findViewById(R.id.vehicle_ivInfo);
		lastMileWrapper = (LinearLayout) rootView
				.findViewById(R.id.vehicle_lastMileWrapper);

		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		// set(mat) replaces the saturation matrix configured just above. In the 4x5 row-major
		// layout the red, green and blue rows are all zero, and the alpha row has 1 at index 18,
		// so every pixel becomes black with its original alpha: the weather icon draws as a black
		// silhouette.
		float[] mat = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 1, 0 };
		colorMatrix.set(mat);
		ColorMatrixColorFilter matrixColorFilter = new ColorMatrixColorFilter(
				colorMatrix);
		weatherIcon.setColorFilter(matrixColorFilter);
		LinearLayout ll_test = (LinearLayout) rootView
				.findViewById(R.id.ll_test);
		LinearLayout ll_content = (LinearLayout) rootView
				.findViewById(R.id.ll_content);
		addCarText.setOnClickListener(new View.OnClickListener() {// 点击＋按钮

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),
								CaptureActivity.class);
						getActivity().startActivity(intent);
					}
				});

		// setDefault's return value becomes the current device and decides below whether the
		// content layout or the empty layout is shown.
		currentDevice = dataView.setDefault();// 设置默认情况
		dataView.bindBleService();
		if (currentDevice != null) {
			loadWeather(LocationHelper.getLastAddress(currentDevice));// 加载天气／天气预报
			loadWeatherForecast(LocationHelper.getLastAddress(currentDevice));

			ll_test.setVisibility(View.GONE);
			ll_content.setVisibility(View.VISIBLE);
			Log.i("DEVTEST1", "initView: ");
		} else {
			ll_test.setVisibility(View.VISIBLE);
			ll_content.setVisibility(View.GONE);
		}
		Log.i("DEVTEST1",
				"initView: TEST" + ll_test.getVisibility() + "```"
						+ ll_content.getVisibility());
		android.widget.ImageView prevImageView = (android.widget.ImageView) rootView
				.findViewById(R.id.vehicle_ivPrevEbike);
		ImageView nextImageView = (ImageView) rootView
				.findViewById(R.id.vehicle_ivNextEbike);

		// Prev and next only move the pager; the device switch itself happens in onPageSelected,
		// which calls selectDevice. If the index equals the current page, ViewPager reports no
		// selection and nothing changes.
		prevImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DeviceConfig prev = dataView.switchToPrev(currentDevice);
				if (prev != null) {
					int position = dataView.getIndex(prev);
					devicePager.setCurrentItem(position);
				}
			}
		});

		nextImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DeviceConfig next = dataView.switchToNext(currentDevice);
				if (next != null) {
					int position = dataView.getIndex(next);
					devicePager.setCurrentItem(position);
				}
			}
		});
		// Must run before the car-select popup is built below, because the popup receives
		// devicePager.
		initViewPager();// 加入图片滑动
		refreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a current device, the refresh button does nothing.
				if (currentDevice != null) {
					String udid = currentDevice.getUdid();
					refreshEbikeInfo(udid);// 刷新车辆信息
				}
			}
		});
		// 车辆选择弹窗
		carSelectPopupWindow = new VehicleCarSelectListPopupWindow(getActivity(), dataView,
				devicePager);

		setSelectorCarContent();
	}

	/**
	 * 顶部车辆选择弹窗内容确认 及其显示
	 */
	public void setSelectorCarContent() {
		// 显示车辆选择弹窗
		if (carSelectPopupWindow == null)
			return;
		// Opening the list switches the arrow icon to its off drawable; the dismiss listener below
		// switches it back.
		nameContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				carListIcon
						.setImageResource(R.drawable.home_car_list_off_image);
				carSelectPopupWindow.showAsDropDown(nameContent, 0, 0);

				carSelectPopupWindow.showAtLocation(
						(View) rootView.findViewById(R.id.vehicle_remainWrapper),
						Gravity.TOP, 0, 0);

			}

		});

		carSelectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				carListIcon
						.setImageResource(R.drawable.home_car_list_open_image);
			}
		});
		// The list arrow is shown only when there are two or more cached devices.
		if (UserMemoryCache.getInstance().getDevices().size() > 1) {
			carListIcon.setVisibility(View.VISIBLE);
		} else {
			carListIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 车辆图片滑动
	 */
	private void initViewPager() {
		devicePager = (ViewPager) rootView.findViewById(R.id.vehicle_vpPicture);
		pictureAdapter = new VehiclePicturePagerAdapter(getActivity());
		// The adapter starts with the plain cached list, while onPageSelected and refreshDevices
		// index into getDevicesWithAdd.
		pictureAdapter.setDevices(UserMemoryCache.getInstance().getDevices());
		devicePager.setAdapter(pictureAdapter);
		devicePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int position) {// 拖动监听ViewPager中的设备信息显示
				Logger.debug(TAG, "onPageSelected, position = " + position);
				currentDervice = position;
				List<DeviceConfig> devices = VehicleDataView
						.getDevicesWithAdd();
				// Positions outside the list from getDevicesWithAdd are ignored, and nothing is
				// selected for them.
				if (devices != null && position >= 0
						&& position < devices.size()) {
					selectDevice(devices.get(position));// 设备改变引起重绘

				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		Logger.debug(TAG,
				"ViewPager getChildCount = " + devicePager.getChildCount());
	}

	private void registerReceivers() {
		actionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Message and fetch-finish actions are handled on their own; the remaining actions
				// go through separate checks, each matching only its own action.
				String action = intent.getAction();
				if (Logger.isDebugEnabled())
					Logger.debug(TAG, "BroadcastReceiver, action = " + action);
				if ("com.fentarex.niu.intent.action.MESSAGE_CHANGED".equals(action)) {
					dataView.setMessage();
				} else if ("com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH"
						.equals(action)) {
					handleEbikeInfoFetch(intent);// 车辆信息拉取
				} else {
					if ("com.fentarex.niu.intent.action.DEVICE_CHANGED"
							.equals(action)) {// 设备改变重新刷新UI
						refreshDevices();
					}
					if ("com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH"
							.equals(action)
							|| "com.fentarex.niu.intent.action.LOCATION_REVERSE_FINISH"
									.equals(action)) {
						selectDevice(currentDevice);// 同步成功刷新UI
					}
					if ("com.fentarex.niu.intent.action.ACTION_ERROR_VIBRATOR".equals(action)) {
						String udid = intent.getStringExtra("udid");

						Log.i("DEVASD", "onReceive: 异常震动 主页选择指定车辆" + udid);
						List<DeviceConfig> list = UserMemoryCache.getInstance()
								.getDevices();
						for (int i = 0; i < list.size(); i++) {
							// udid is matched case-insensitively against the cached list, and the
							// pager jumps to that index, which selects the device through
							// onPageSelected; return ends onReceive at the first match, and a
							// missing udid matches nothing.
							if (list.get(i).getUdid().equalsIgnoreCase(udid)) {
								devicePager.setCurrentItem(i);
								return;
							}
						}
					}
					if ("com.fentarex.niu.intent.action.ACTION_REFRESH_HOME_CAR"
							.equals(action)) {
						Log.i("sdfjnsjkfnp", "onReceive: ACTION_REFRESH_HOME_CAR");
						List<DeviceConfig> devices = VehicleDataView
								.getDevicesWithAdd();
						// Rebinds the adapter with the list from getDevicesWithAdd and restores
						// the current device's position, falling back to 0 for a negative index;
						// nothing is selected for an empty list.
						pictureAdapter.setDevices(devices);
						pictureAdapter.notifyDataSetChanged();// 刷新界面
						devicePager.setAdapter(pictureAdapter);

						int index = UserMemoryCache.getInstance().getDeviceIndex(
								currentDevice);
						if (index < 0) {
							index = 0;
						}
						if (devices.size() > 0) {
							devicePager.setCurrentItem(index);
							selectDevice(devices.get(index));// 同步成功刷新UI
						}

					}
					if ("com.fentarex.niu.intent.action.ACTION_GONE_INSURANCE_DIALOG"
							.equals(action)) {
						if (insuranceButton != null) {
							// A later prompt fetch that returns activity 1 makes the button
							// visible again.
							insuranceButton.setVisibility(View.GONE);
						}
					}
				}
			}
		};
		// The same receiver is registered once per action, and onDestroy, not onDestroyView,
		// unregisters it.
		for (final String intentAction : intentActions) {
			BroadcastManager.getInstance().registerReceiver(actionReceiver,
					intentAction);
		}
	}

	private void loadWeather(String address) {
		// The wrapper is hidden first, so a blank address or a reply without a temperature leaves
		// it hidden.
		weatherWrapper.setVisibility(View.INVISIBLE);
		if (StringUtils.isBlank(address)) {
			return;
		}
		UserMemoryCache cache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		// uid, token and city fill the matching placeholders in the request URL.
		params.put("uid", cache.getUid());
		params.put("token", cache.getToken());
		params.put("city", address);

		newRequestTemplate().getForObject(
				"https://api.service.example/weather/city?city={city}&uid={uid}&token={token}",
				WeatherResponse.class, new DefaultHttpListener() {
					@Override
					protected void onResponseNormal(Object responseObject) {
						handleWeather((WeatherResponse) responseObject);
					}

					@Override
					protected void onResponseUnnormal(Object responseObject) {
						handleWeatherError(((WeatherResponse) responseObject));
					}

					protected void handleWeather(WeatherResponse response) {
						if (response.getWeather() != null) {
							// The wrapper reappears only when a temperature is present; the icon
							// is replaced only for a non-blank image URL, with the cloudy icon as
							// placeholder.
							if (response.getWeather().getTmp() != null) {
								weatherWrapper.setVisibility(View.VISIBLE);
								weatherTextView.setText(response.getWeather()
										.getTmp().toString() + "°C");// 更新界面
							}
							if (!StringUtils.isBlank(response.getWeather()
									.getImg())) {
								MyUIL.displayImageWithPlaceHolder(response
										.getWeather().getImg(), weatherIcon,
										R.drawable.home_weather_cloudy_icon,
										null);
							}
							// Text and temperature are kept for the forecast popup; with a null
							// temperature, the concatenation stores the string "null".
							weatherText = response.getWeather().getTxt();
							weatherTemperature = response.getWeather().getTmp()
									+ "";
						}
					}

					protected void handleWeatherError(WeatherResponse response) {
						Log.i("regreggsddd",
								"onResponseUnnormal: " + response.getCode());
						// After logging, the default DefaultHttpListener handling for an abnormal
						// response runs.
						super.onResponseUnnormal(response);

					}

				}, params);
	}

	private void loadWeatherForecast(String address) {
		// Unlike loadWeather, this leaves the wrapper's visibility alone.
		if (StringUtils.isBlank(address)) {
			return;
		}
		UserMemoryCache cache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", cache.getUid());
		params.put("token", cache.getToken());
		params.put("city", address);

		newRequestTemplate().getForObject(
				"https://api.service.example/weather/cityForecast?city={city}&uid={uid}&token={token}",
				WeatherNewResponse.class, new DefaultHttpListener() {
					@Override
					protected void onResponseNormal(Object responseObject) {
						handleForecast((WeatherNewResponse) responseObject); // 获取天气预报回复
					}

					@Override
					protected void onResponseUnnormal(Object responseObject) {
						handleForecastError(((WeatherNewResponse) responseObject));
					}

					protected void handleForecast(
							final WeatherNewResponse response) {
						// A successful forecast only installs the click listener. The popup is
						// built at click time, so it uses weatherText, weatherTemperature and
						// currentDevice as they are then, whichever of the two weather replies
						// arrived first.
						weatherWrapper
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										VehicleWeatherPopupWindow popupWindow = new VehicleWeatherPopupWindow(
												getActivity(), response,
												weatherText,
												weatherTemperature,
												currentDevice.getAddress());
										popupWindow.showAsDropDown(popupTopAnchor, 0, 0);
										popupWindow.showAtLocation(
												(View) rootView.findViewById(R.id.vehicle_weatherWrapper),
												Gravity.TOP, 0, 0);

									}

								});
					}

					protected void handleForecastError(
							WeatherNewResponse response) {
						Log.i("DEV",
								"onResponseUnnormal: " + response.getCode());
						super.onResponseUnnormal(response);
					}

				}, params);
	}

	private void handleEbikeInfoFetch(Intent intent) {
		EbikeInfoFetchRequest.Result result = EbikeInfoFetchRequest
				.extractResult(intent);
		// A missing result, or a udid no longer in the cache, is ignored.
		if (result != null) {
			DeviceConfig device = UserMemoryCache.getInstance().getDevice(
					result.getUdid());
			if (device == null) {
				return;
			}
			boolean selected = false;
			// The spinner stops only for the current device's result, whether it succeeded or not.
			if (currentDevice != null
					&& currentDevice.getUdid().equals(result.getUdid())) {// 结果是否属于当前车辆
				selected = true;
				refreshIcon.clearAnimation();
			}
			// Failures that carry a message are toasted for any device, current or not.
			if (!result.isSuccess() && !StringUtils.isBlank(result.getMessage())) {
				ToastCompat.makeText(getActivity(), result.getMessage(),
						Toast.LENGTH_LONG).show();
			}
			// Only a successful result for the current device redraws it.
			if (result.isSuccess() && selected) {
				selectDevice(device);
			}
		}
	}

	/**
	 * 刷新车辆信息
	 * 
	 * @param udid
	 */
	private void refreshEbikeInfo(String udid) {

		EbikeInfoFetchRequest req = EbikeInfoFetchRequest.getInstance();
		// When start returns false, only a log line is written and the spinner stays off.
		boolean success = req.start(udid);
		if (!success) {
			Logger.debug(TAG, "无法刷新信息");
		} else {
			startRefreshAnimation();
		}
	}

	/**
	 * 开启车辆刷新动画
	 */
	private void startRefreshAnimation() {
		// 108000 degrees over timeoutMillis (300000 ms) is 0.36 degrees per millisecond, one full
		// turn per second for up to five minutes; handleEbikeInfoFetch or selectDevice stops it
		// earlier with clearAnimation.
		RotateAnimation anim = new RotateAnimation(0, 300 * 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// With fillAfter false, the icon returns to its resting angle when the animation ends.
		anim.setFillAfter(false);
		anim.setRepeatCount(0);
		anim.setDuration(timeoutMillis);
		anim.setInterpolator(new LinearInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		refreshIcon.startAnimation(anim);
	}

	/**
	 * 刷新设备列表
	 */
	private synchronized void refreshDevices() {
		// Compares the udids of the cached list, including the add entry, with the adapter's list,
		// and rebuilds the pager only when they differ.
		if (pictureAdapter != null) {
			List<DeviceConfig> devices = VehicleDataView.getDevicesWithAdd();// 查询得到当前设备列表
			List<DeviceConfig> devices2 = pictureAdapter.getDevices();
			if (DeviceDataUtils.isSameUdids(devices, devices2)) {// 判断列表变化先后是否相同
				Logger.debug(
						TAG,
						"Pager中设备和缓存中的设备完全一致，只需刷新当前设备视图即可  改 DEV防止刷新Bug不刷新");
				// When the lists match, only an empty list changes state, by clearing
				// currentDevice.
				if (devices.size() == 0) {
					currentDevice = null;
				}

			} else {
				// Coming from an empty pager, dataView is reset to its default before the new list
				// is shown.
				if (devices2.size() == 0) {// 判断之前是否有设备
					dataView.setDefault();
				}
				Logger.debug(TAG,
						"Pager中设备个数和缓存中的设备个数不相等，需要改变ViewPager");
				pictureAdapter.setDevices(devices);
				pictureAdapter.notifyDataSetChanged();// 刷新界面
				// Setting the adapter again resets the pager, so the current item is restored
				// right after.
				devicePager.setAdapter(pictureAdapter);

				int index = UserMemoryCache.getInstance().getDeviceIndex(
						currentDevice);
				// A negative index falls back to 0, so the first entry becomes current.
				if (index < 0) {
					index = 0;
				}
				if (devices.size() > 0) {
					devicePager.setCurrentItem(index);
					selectDevice(devices.get(index));// 同步成功刷新UI
				} else {
					// With no devices left, dataView shows its default state and currentDevice is
					// cleared.
					dataView.setDefault();
					currentDevice = null;

				}
			}

		}

	}

	/**
	 * 更新选择的设备的额外信息
	 * 
	 * @param device
	 */
	private void selectDevice(DeviceConfig device) {
		// A null device is ignored.
		if (device != null) {
			// The spinner mirrors whether a fetch for this device is still running.
			if (EbikeInfoFetchRequest.getInstance().isOnFetching(
					device.getUdid())) {
				startRefreshAnimation();// 开启刷新动画
			} else {
				refreshIcon.clearAnimation();// 不需要刷新的情况下关闭动画
			}
			// Only a real device loads weather; the add entry (isShowAdd) hides the weather
			// wrapper instead.
			if (!device.isShowAdd()) {
				String address = LocationHelper.getLastAddress(device);// 加载天气，天气预报
				loadWeather(address);// 加载天气
				loadWeatherForecast(address);// 加载天气预报
			} else {
				weatherWrapper.setVisibility(View.INVISIBLE);// 隐藏
			}
			// currentDevice is updated after the weather calls, then dataView is reset: BLE status
			// 0, the new device, a fresh scan and mSwitchFlag cleared.
			currentDevice = device;

			dataView.setBleStatus(0);
			dataView.set(device);
			dataView.startBleScanDevice();
			dataView.mSwitchFlag = false;
		}

	}

	/**
	 * 拉取保险弹窗
	 */
	private void fetchPromptActivity() {
		// Requests the insurance prompt with uid and token; it is run from the advert flow and by
		// the insurance timer every ten minutes.
		final UserMemoryCache cache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", cache.getUid());
		params.put("token", cache.getToken());
		RequestTemplate template = new RequestTemplate();
		template.getForObject(
				"https://api.service.example/prompt/activity?uid={uid}&token={token}",
				PromptActivityResponse.class, new DefaultHttpListener() {
					/**
					 * 弹窗控制 0关闭 1弹窗
					 */
					@Override
					protected void onResponseNormal(Object responseObject) {
						handlePromptResponse((PromptActivityResponse) responseObject);
					}

					protected void handlePromptResponse(
							PromptActivityResponse activity) {
						// Only a non-null reply with code HttpCodes.OK is handled; anything else
						// changes nothing.
						if (activity != null
								&& activity.getCode().intValue() == HttpCodes.OK) {
							Log.i(TAG, "onResponseNormal: ");
							int act = activity.getActivity();
							// Activity 1 replaces any earlier dialog, after clearing its timer,
							// and shows the button; activity 0 hides the button but keeps any
							// dialog already held.
							if (act == 1) {
								if (insuranceDialog != null) {
									insuranceDialog.clearTimer();
								}
								insuranceDialog = new VehicleInsuranceDialog(
										getActivity(),
										R.style.vehicle_insurance_dialog,
										activity, insuranceButton);

								insuranceButton.setVisibility(View.VISIBLE);
								insuranceButton
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Log.i(TAG, "onClick: dialog");
												// Opening from the button hides it with INVISIBLE,
												// which keeps its layout space; the dismiss listener
												// set below shows it again.
												insuranceDialog
														.setCanceledOnTouchOutside(false);
												insuranceDialog.show();
												insuranceButton
														.setVisibility(View.INVISIBLE);
											}
										});
							} else if (act == 0) {
								insuranceButton.setVisibility(View.GONE);
							}
							// A private preferences file per uid records whether the dialog was
							// shown automatically; the first handled reply for a user shows it
							// once, and commit writes the flag synchronously.
							SharedPreferences preferences = getActivity()
									.getSharedPreferences(
											"show_insurance_dialog_"
													+ cache.getUid(),
											android.content.Context.MODE_PRIVATE);
							if (!preferences.getBoolean("is_show", false)) {
								// Any dialog still held is shown here, whatever this reply's
								// activity value.
								if (insuranceDialog != null) {
									insuranceDialog
											.setCanceledOnTouchOutside(false);
									insuranceDialog.show();
									insuranceButton
											.setVisibility(View.INVISIBLE);
									preferences.edit()
											.putBoolean("is_show", true)
											.commit();
								}
							}
							// The dismiss listener is set on every handled reply and brings the
							// button back when the dialog closes.
							if (insuranceDialog != null) {
								insuranceDialog
										.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface dialog) {
												insuranceButton
														.setVisibility(View.VISIBLE);
											}
										});
							}
						}
					}
				}, params);
	}

	@Override
	public void onDestroyView() {
		Logger.debug(TAG, "onDestoryView");
		// dataView is torn down together with the view; logicHandler is destroyed only if it was
		// set.
		dataView.destroy();
		if (logicHandler != null) {
			logicHandler.destroy();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Logger.debug(TAG, "onDestory");
		super.onDestroy();
		// Stops the shared fetch request, removes the broadcast receiver and cancels the insurance
		// timer and its task.
		EbikeInfoFetchRequest.getInstance().stop();
		if (actionReceiver != null) {
			BroadcastManager.getInstance().unregisterReceiver(actionReceiver);
		}

		if (dataView != null) {
			dataView.onDestory();
		}
		if (insuranceTimerTask != null) {
			insuranceTimerTask.cancel();
			insuranceTimerTask = null;
		}
		if (insuranceTimer != null) {
			insuranceTimer.cancel();
			insuranceTimer = null;
		}
	}

	@Override
	public void onResume() {
		Logger.debug(TAG, "onResume");
		super.onResume();
		// The TCAgent page timing opened here is closed in onPause with the same page name.
		TCAgent.onPageStart(getActivity(), getResources().getString(
				R.string.VehicleFragment_text));
		// Every resume after the first re-syncs the pager with the cache, picking up devices added
		// or removed elsewhere.
		if (!firstResume) {
			refreshDevices();
		}
		firstResume = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), getResources().getString(
				R.string.VehicleFragment_text));
	}

	@Override
	public void dataGuideView() {
		setGuideView();
	}

	/**
	 * These lock and BLE callbacks take no action in this fragment.
	 */
	@Override
	public void startBleLock(int obeject, DataViewInterface self) {

	}

	@Override
	public void startBluetoothLockDevice() {

	}

	@Override
	public void stopBluetoothLockDevice() {

	}

	@Override
	public void getBleResult() {

	}

	@Override
	public void bleLockResult(final String udid, final boolean success,
			final int lockStatus, final int task) {
	}

	@Override
	public void showInsuranceDialog() {// 拉取保险界面
		// Each call starts a new timer whose first run and period are both ten minutes (600000
		// ms); each run happens on the Timer's thread and fetches the prompt only once adShown is
		// true.
		insuranceTimer = new Timer();
		insuranceTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (adShown) {// 广告弹出拉去保险按钮互斥
					fetchPromptActivity();
				}
			}
		};
		insuranceTimer
				.schedule(insuranceTimerTask, 10 * 60 * 1000, 10 * 60 * 1000);// 10分钟刷新一次
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For request code 1, scanning restarts only if Bluetooth is now enabled.
		if (requestCode == 1) {
			if (dataView.bleIsEnabled()) {
				dataView.startBleScanDevice();
			}
		}
	}

}
