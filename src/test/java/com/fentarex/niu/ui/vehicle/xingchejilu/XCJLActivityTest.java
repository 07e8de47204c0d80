/*
 * Follows the dash-cam flow in Robolectric, starting from the tab's video card, which opens the
 * Wi-Fi connect screen and sends the user to Wi-Fi settings. The test then fakes joining the
 * camera's hotspot: it sets the DHCP gateway, marks the camera SDK as connected, adds one clip and
 * broadcasts a connected Wi-Fi state. On resume the connect screen moves on to the camera screen,
 * whose grid lists the clip, and playing the clip starts the player with a URL built from the
 * gateway. Static connection flags are reset in tearDown so that later tests start disconnected.
 */
package com.fentarex.niu.ui.vehicle.xingchejilu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.vehicle.VehicleTab;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehiclePresenter;
import com.gknetsdk.GKDevice;
import com.gknetsdk.GKFileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class XCJLActivityTest {
    private VehicleTab tab;

    @Before
    public void setUp() {
        tab = VehicleTab.start();
    }

    @After
    public void tearDown() {
        GKDevice.CONNECT_STATE = 0;
        VehiclePresenter.isConnectedDVRAp = false;
        tab.stop();
    }

    @Test
    public void connectsToTheDashCamListsAndPlaysAClip() {
        tab.bindVehicle("d1", "scooter");
        // Video support makes the dash-cam card visible, which the wait below needs.
        tab.state.setDeviceField("d1", "support_video", 1);
        tab.open();
        TestApp.runUntil(() -> tab.view(R.id.cv_xing_che_ji_lu_yi).getVisibility() == View.VISIBLE);

        tab.click(R.id.cv_xing_che_ji_lu_yi);
        TestApp.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<XCJLConnectWiFiActivity> connect = Robolectric.buildActivity(XCJLConnectWiFiActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        connect.get().findViewById(R.id.tv_xcjl_open_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Pausing represents leaving for the Wi-Fi settings; the matching resume below brings the
        // user back.
        connect.pause();

        // the phone joins the dash cam's hotspot (gateway 192.168.63.9) and the dash cam answers there
        Context app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte, so the four octets are shifted by 0,
        // 8, 16 and 24 bits; the last octet is below 128, so the int stays positive.
        dhcp.gateway = 192 | 168 << 8 | 63 << 16 | 9 << 24;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Marks the camera SDK as connected and gives it one normal clip to list.
        GKDevice.CONNECT_STATE = 1;
        GKDevice.getInstance().addFile(new GKFileInfo("20240101_0800.mp4", false));
        Intent wifi = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifi.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connect screen reacts to this connected Wi-Fi broadcast, and idling the main looper
        // delivers it.
        app.sendBroadcast(wifi);
        shadowOf(Looper.getMainLooper()).idle();

        connect.resume(); // back from the Wi-Fi settings
        XCJLActivity camera = TestScreens.follow(XCJLActivity.class);
        GridView grid = (GridView) camera.findViewById(R.id.gv_xcjl_videos);
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Tapping a clip shows a popup, and its play action starts the player.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_xcjl_play).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewXCJLPlayActivity.class.getName(), play.getComponent().getClassName());
        // The expected URL is the gateway address followed by the normal-video folder and the file
        // name.
        assertEquals("http://192.168.63.9/sdcard/DVR/NORMAL/20240101_0800.mp4", play.getStringExtra("video_url"));
    }
}
