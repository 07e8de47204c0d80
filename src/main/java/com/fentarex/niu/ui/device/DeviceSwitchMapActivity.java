/*
 * Shows a transition screen while the map changes. If the map in use is Google's and Play services
 * are unavailable, it opens GooglePlayServicesGetActivity and closes. Otherwise it spins the icon
 * three turns over three seconds, then starts HomeActivity and finishes. The back key is ignored
 * the whole time.
 */
package com.fentarex.niu.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.jalrotor.map.impl.google.util.GoogleApiUtil;
import com.fentarex.niu.R;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.ui.BaseActivity;
import com.fentarex.niu.ui.GooglePlayServicesGetActivity;
import com.fentarex.niu.ui.HomeActivity;

public class DeviceSwitchMapActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_switch_map_activity);
		
		// Slide-to-finish is turned off, as is the back key below, so the screen closes only
		// through the paths in onCreate and onAnimationEnd.
		super.setSlideFinishEnable(false);

		//设置状态栏等参数
		getSystemBarTintManager().setStatusBarTintColor(getResources().getColor(R.color.care_status_bar_bg_transparent));
		getSystemBarTintManager().setStatusBarAlpha(0);

		if (MapApi.isGoogleMap() && !GoogleApiUtil.isGooglePlayServicesAvailable(this)) {
			startActivity(new Intent(this, GooglePlayServicesGetActivity.class));
			finish();
		}else
			startSwitchAnimation();
	}

	/**
	 * The empty body makes the back key do nothing.
	 */
	@Override
	public void onBackPressed() {
	}

	private void startSwitchAnimation() {
		// Rotates 0 to 1080 degrees around the view's centre over 3000 ms; the linear interpolator
		// keeps the speed steady at one turn per second.
		RotateAnimation switchAnimation = new RotateAnimation(0, 360 * 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		switchAnimation.setDuration(1000 * 3);
		switchAnimation.setInterpolator(new LinearInterpolator());
		switchAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// HomeActivity starts only once the rotation has finished.
				startActivity(new Intent(DeviceSwitchMapActivity.this, HomeActivity.class));
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		findViewById(R.id.switching_map_icon).startAnimation(switchAnimation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
