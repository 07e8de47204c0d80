/*
 * Shows an onboarding screen with a single-page pager over a background image that, on devices
 * reporting an accelerometer, is made larger than the screen and shifted by gravity readings for a
 * parallax effect. onCreate builds everything through initViews, which decides whether the
 * enlarged layout is used and computes the scroll limits. onResume registers the gravity listener
 * and onPause removes it, so the sensor runs only while the screen is in the foreground. The two
 * buttons open registration or login, back goes to MyApp.exit, and onDestroy recycles the decoded
 * bitmap.
 */
package com.fentarex.niu.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentarex.niu.R;
import com.fentarex.niu.support.MyApp;
import com.fentarex.niu.ui.BaseActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.UIHelper;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

	private final static String TAG = GuideActivity.class.getSimpleName();

	private ViewPager viewPager;
	/**
	 * Sized for four entries; indicatorViews is filled from the first four children of pageList,
	 * while only slot 0 of backgroundViews is ever set.
	 */
	private ImageView[] indicatorViews = new ImageView[4];
	private ImageView[] backgroundViews = new ImageView[4];

	private int currentPage;
	private Bitmap backgroundBitmap;

	/**
	 * Farthest distance in pixels the background may scroll each way; set only when an
	 * accelerometer is reported, otherwise both stay 0.
	 */
	private int maxOffsetX;
	private int maxOffsetY;

	/**
	 * Non-null exactly while a listener is registered; registerSensorListener checks this to avoid
	 * registering twice, and unregisterSensorListener clears it.
	 */
	private SensorEventListener sensorListener;
	private boolean hasAccelerometer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.verbose(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		super.setSlideFinishEnable(false);
		getSystemBarTintManager().setStatusBarTintColor(
				ContextCompat.getColor(this, R.color.care_status_bar_bg_transparent));
		getSystemBarTintManager().setStatusBarAlpha(0);
		setContentView(R.layout.guide_activity);
		initViews();
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so the default finish of this activity is left to MyApp.exit.
		MyApp.exit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterSensorListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Parallax applies only to the background of page 0, so the sensor is used only while that
		// page is current.
		if (currentPage == 0) {
			registerSensorListener();
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug(TAG, "onDestory");
		super.onDestroy();
		// Recycled after super.onDestroy; the null check covers a failed decode and isRecycled
		// avoids recycling twice.
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
		}
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);

		backgroundViews[0] = (ImageView) findViewById(R.id.guide_bg0);

		backgroundBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.new_guide_bg001);
		backgroundViews[0].setImageBitmap(backgroundBitmap);
		hasAccelerometer = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_SENSOR_ACCELEROMETER);
		if (hasAccelerometer) {
			// Enlarge the background beyond the screen so it can be shifted by the sensor
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) backgroundViews[0]
					.getLayoutParams();
			float screenWidth = PhoneInfoUtils.getScreenWidth(this);
			float screenHeight = PhoneInfoUtils.getScreenHeight(this);
			maxOffsetY = UIHelper.convertDpToPxInt(this, 40);
			// Horizontal travel follows the screen aspect ratio, e.g. 40dp at density 2 gives
			// maxOffsetY 80, and a 1080x1920 screen gives 1080/1920*80+0.5 = 45.5, truncated to
			// 45.
			maxOffsetX = (int) (screenWidth / screenHeight * maxOffsetY + 0.5f);

			// Negative margins extend the image by the offsets past every edge of its parent, so
			// scrolling up to those amounts never exposes an empty border.
			lp.topMargin = lp.bottomMargin = 0 - maxOffsetY;
			lp.leftMargin = lp.rightMargin = 0 - maxOffsetX;
			backgroundViews[0].setLayoutParams(lp);
		}

		ViewGroup group = (ViewGroup) findViewById(R.id.pageList);
		for (int i = 0; i < indicatorViews.length; i++) {
			indicatorViews[i] = (ImageView) group.getChildAt(i);
		}

		ArrayList<View> pageViews = new ArrayList<View>();
		View page1 = LayoutInflater.from(this).inflate(R.layout.guide_image_view, null);
		ImageView guide = (ImageView) page1.findViewById(R.id.ivGuide);
		guide.setImageResource(R.drawable.new_guide01);
		pageViews.add(page1);

		Button newUserBtn = (Button) findViewById(R.id.new_user_btn);
		newUserBtn.setOnClickListener(buttonClickListener);
		Button loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(buttonClickListener);

		GuidePagerAdapter pa = new GuidePagerAdapter(pageViews);
		viewPager.setAdapter(pa);
	}

	// Scrolls the background image according to gravity for a parallax effect
	private void registerSensorListener() {
		// The feature flag is for the accelerometer but the sensor asked for is TYPE_GRAVITY; if
		// that sensor is absent nothing is registered and the background stays still.
		if (hasAccelerometer && sensorListener == null) {
			SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			if (sensorManager != null) {
				Sensor sensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_GRAVITY);
				if (sensor != null) {
					sensorListener = new SensorEventListener() {

						// Standard gravity in m/s², used as the full-scale reading for each axis.
						final float maxSensorValue = 9.8f;

						@Override
						public void onSensorChanged(SensorEvent event) {
							int curX = backgroundViews[0].getScrollX();
							int curY = backgroundViews[0].getScrollY();

							float x = clampValue(event.values[0]);
							float y = clampValue(event.values[1]);
							// Maps the reading linearly onto the offset, e.g. x = 4.9 with
							// maxOffsetX 45 gives 4.9/9.8*45+0.5 = 23.
							int offsetX = (int) (x / maxSensorValue
									* maxOffsetX + 0.5f);
							// Keeps the scroll within the margin added in initViews.
							if (offsetX > maxOffsetX) {
								offsetX = maxOffsetX;
							} else if (offsetX < 0 - maxOffsetX) {
								offsetX = 0 - maxOffsetX;
							}
							// The sign is flipped for Y only, so the vertical shift runs opposite
							// to the raw reading.
							int offsetY = 0 - (int) (y / maxSensorValue
									* maxOffsetY + 0.5f);
							if (offsetY > maxOffsetY) {
								offsetY = maxOffsetY;
							} else if (offsetY < 0 - maxOffsetY) {
								offsetY = 0 - maxOffsetY;
							}
							// Skips scrollTo when the rounded offsets are unchanged, avoiding
							// redundant redraws at the game-rate event stream.
							if (curX != offsetX  || curY != offsetY) {
								backgroundViews[0].scrollTo(offsetX, offsetY);
							}
						}

						@Override
						public void onAccuracyChanged(Sensor sensor,
								int accuracy) {
						}

						private float clampValue(float x) {
							if (x > maxSensorValue) {
								x = maxSensorValue;
							} else if (x < -maxSensorValue) {
								x = -maxSensorValue;
							}
							return x;
						}
					};
					sensorManager.registerListener(sensorListener, sensor,
							SensorManager.SENSOR_DELAY_GAME);
				}
			}
		}
	}

	private void unregisterSensorListener() {
		if (sensorListener != null) {
			SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensorManager.unregisterListener(sensorListener);
			sensorListener = null;
		}
	}

	/**
	 * Assigned during construction, so it is already set when initViews attaches it to both
	 * buttons.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both buttons share this listener; the clicked view's id picks which activity to
			// start.
			switch (v.getId()) {
				case R.id.new_user_btn:
					startActivity(new Intent(GuideActivity.this,
							RegisterActivity.class));
					break;
				case R.id.login_btn:
					startActivity(new Intent(GuideActivity.this,
							LoginActivity.class));
					break;
				default:
					break;
			}
		}
	};
}
