/*
 * Gate screen before HomeActivity: it moves on at once when the map provider is not Google or when
 * Google Play services are available, and otherwise stays to offer switching the map provider.
 * Back either continues or exits the app.
 */
package com.fentarex.niu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrotor.map.impl.google.util.GoogleApiUtil;
import com.fentarex.niu.R;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.support.MyApp;
import com.fentarex.niu.util.Logger;

/**
 * 获取google play services sdk
 */
public class GooglePlayServicesGetActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = GooglePlayServicesGetActivity.class.getSimpleName();

    /**
     * No-argument constructor required for Android to instantiate the activity; it shows a titled
     * header without a back button.
     */
    public GooglePlayServicesGetActivity() {
        super(TAG, R.string.google_play_services_get_title, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "oncreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.google_play_services_get_activity);
        // The listener is registered before the checks, so the button works whenever this screen
        // stays open.
        findViewById(R.id.google_map_btnUserBaidu).setOnClickListener(this);
        //第一步：判断是否是使用的谷歌地图
        if (!MapApi.isGoogleMap()) {
            goHomeActivity();
            return;
        }

        //第二步：在使用谷歌地图的前提下判断谷歌google play services是否可用，
        // 可用则进入下一个activity，不可用则在此页展示
        //若该手机已经安装好了google play service，就不用显示此界面
        if (GoogleApiUtil.isGooglePlayServicesAvailable(this)) {
            goHomeActivity();
        } else {
            Logger.debug(TAG, "google play services is unavailable");
        }

    }

    @Override
    public void onBackPressed() {
        if (GoogleApiUtil.isGooglePlayServicesAvailable(this)) {
            goHomeActivity();
        } else {
            MyApp.exit();
        }
    }

    /**
     * finish keeps this screen out of the back stack after moving on.
     */
    private void goHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.google_map_btnUserBaidu) {
            // Switches the map provider using the application context before continuing to
            // HomeActivity.
            MapApi.switchTo("baidu", getApplicationContext());
            goHomeActivity();
        }
    }
}
