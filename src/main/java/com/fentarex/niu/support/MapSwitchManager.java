/*
 * Takes one location fix for an activity and decides whether to suggest moving between the "baidu"
 * map service for mainland China and the "google" map service for overseas. The constructor builds
 * a location client, and that client's listener does the work. It asks again until a valid fix
 * arrives, then stops the client and compares whether the fix is in China with the current map
 * service. When they differ, it shows a dialog the user cannot cancel and reports the user's
 * choice to the SwitchListener. setSwitchListener must be called before start, which throws
 * otherwise.
 */
package com.fentarex.niu.support;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.jalrotor.map.CMapApiFactory;
import com.jalrotor.map.CMapConfig;
import com.jalrotor.map.location.CLocation;
import com.jalrotor.map.location.CLocationClient;
import com.jalrotor.map.location.CLocationClientOption;
import com.jalrotor.map.location.CLocationListener;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.util.ChinaLocation;
import com.fentarex.niu.AppConfig;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.SharedPreferencesConst;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.Validator;

import java.util.List;

/**
 * 地图切换管理器：根据当前定位提示用户切换国内地图或海外地图
 */
public class MapSwitchManager {
    private static final String logTag = MapSwitchManager.class.getSimpleName();

    /**
     * Receives the decisions; it is dereferenced in the location callback, so start refuses to run
     * while it is null.
     */
    private SwitchListener switchListener;
    /**
     * Created in the constructor and stopped by the listener itself, either after the first valid
     * fix or when the activity is gone.
     */
    private CLocationClient locationClient;
    private Activity activity;

    public MapSwitchManager(Activity activity) {
        this.switchListener = null;
        this.locationClient = null;
        this.activity = null;
        this.activity = activity;
        // Runs after the activity is assigned, because createLocationClient is handed the
        // activity.
        initLocationClient();
    }

    private void initLocationClient() {
        CLocationClientOption option = new CLocationClientOption();
        // GPS is on, and updates are requested every 30 seconds (30 * 1000 = 30000 ms), with the
        // fastest interval also 30 seconds.
        option.setPriority(100);
        option.setGpsEnable(true);
        option.setInterval(30 * 1000L);
        option.setFastestInterval(30 * 1000L);

        // The service type is fixed here, so only the Baidu key branch below runs.
        String serviceType = "baidu";

        Logger.debug(logTag, "使用定位服务：" + serviceType);
        CMapConfig config = new CMapConfig();
        if (serviceType.equals("baidu")) {
            config.setApiKey(AppConfig.getInstance().getBaiduLbsApikey());
        } else if (serviceType.equals("google")) {
            config.setApiKey(AppConfig.getInstance().getGoogleGeoApikey());
            config.setServerKey(AppConfig.getInstance().getGoogleGeoServerkey());
        }

        // The listener is registered and the options are set now, but no fixes arrive until
        // start() calls locationClient.start().
        this.locationClient = CMapApiFactory.create(AppContext.getInstance(), serviceType, config).createLocationClient(activity);
        this.locationClient.registerLocationListener(new LocationListenerImpl());
        this.locationClient.setLocationOption(option);
    }

    /**
     * 判断是否有关注的设备在国内
     *
     * @return 有关注的设备最后位置在国内时返回true
     */
   private  boolean hasCareDeviceInChina(){
       // A null or empty list gives false; otherwise the loop returns true as soon as any cared
       // device's last position is in China.
       List<DeviceConfig> deviceConfigs = UserMemoryCache.getInstance().getCareDevices();
       boolean inChina;
       if (deviceConfigs == null || deviceConfigs.size() == 0) {
           inChina=false;
       }else{
           //考虑有关注多个设备的可能
           inChina=false;
           ChinaLocation chinaLocation = new ChinaLocation();
           for (DeviceConfig deviceConfig : deviceConfigs) {
               CLatLng lastPosition = LocationHelper.getLastPosition(deviceConfig);
               if(chinaLocation.isInChina(lastPosition)){
                   inChina=true;
                   break;
               }
           }
       }

       return inChina;
   }



    public void setSwitchListener(SwitchListener listener) {
        this.switchListener = listener;
    }

    /**
     * Starts the client and asks for an immediate fix; the result comes back through
     * LocationListenerImpl.onReceiveLocation.
     */
    public void start() {
        if (this.switchListener == null) {
            throw new IllegalArgumentException("必须指定SwitchListener");
        }

        this.locationClient.start();
        this.locationClient.requestLocation();
    }

    /**
     * onSwitch is called with the triggering fix just before a dialog is shown. switchTo gets
     * "baidu" or "google" when the user accepts. showSwitchButton is called only for fixes outside
     * China.
     */
    public interface SwitchListener {
        public abstract void onSwitch(CLocation currentLocation);

        public abstract void switchTo(String targetMapService);

        public abstract void showSwitchButton(boolean show);
    }

    private class LocationListenerImpl implements CLocationListener {

        public LocationListenerImpl() {
        }

        @Override
        public void onReceiveLocation(CLocation location) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, "onReceiveLocation,location.lat=" + location.getLatitude() + ", lng = " + location.getLongitude());
            }

            // Stops the client so that no further fixes try to build a dialog on an activity that
            // is closing.
            if (activity == null || activity.isFinishing()) {
                Logger.debug(logTag, "activity is null or finishing");

                locationClient.stop();
                return;
            }

            // An invalid position triggers a new request without stopping the client, so it keeps
            // trying until a valid fix arrives.
            if (!Validator.isPositionValid(location.getLatitude(), location.getLongitude())) {
                locationClient.requestLocation();
                return;
            }

            // After the first valid fix the client stops, so the check below runs once per
            // start().
            locationClient.stop();

            String currentMapService = MapApi.getCurrentMapService(); //当前地图
            String lastMapService = SharedPreferencesConst.getString(activity, "map_service_tip");
            // A missing preference counts as no earlier choice.
            lastMapService = (lastMapService == null ? "" : lastMapService);
            boolean inChina = new ChinaLocation().isInChina(new CLatLng(location.getLatitude(), location.getLongitude()));

            // Outside China, the button shows only if a cared device was last seen in China.
            // Inside China, showSwitchButton is not called.
            if (!inChina) {
                //当前不在国内时，有关注的设备在国内才显示切换地图按钮
                switchListener.showSwitchButton(hasCareDeviceInChina());
            }

            // In China while the "google" service is in use, the prompt is skipped if "baidu" is
            // stored; otherwise a one-button dialog appears. Accepting clears the stored tip and
            // switches to "baidu".
            if (inChina && currentMapService.equals("google")) {
                if ("baidu".equals(lastMapService)) {
                    return;
                }

                switchListener.onSwitch(location);

                CommonDialog dlg = new CommonDialog(activity);
                dlg.setTitle(activity.getString(R.string.device_map_switch_map_dialog_title));
                dlg.setMessage(activity.getString(R.string.device_map_switch_to_mainland_map));
                dlg.setCancelable(false);
                dlg.setPositiveButton(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(View view, DialogInterface dialog) {
                        dialog.dismiss();
                        SharedPreferencesConst.putString(activity, "map_service_tip", "");
                        switchListener.switchTo("baidu");
                    }
                });
                dlg.show();
            }

            // Outside China while the "baidu" service is in use, the prompt is skipped if "google"
            // is stored. This branch and the one above never both run, because they need opposite
            // inChina values.
            if (!inChina && currentMapService.equals("baidu")) {
                if ("google".equals(lastMapService)) {
                    return;
                }
                switchListener.onSwitch(location);
                CommonDialog dlg = new CommonDialog(activity);
                dlg.setTitle(activity.getString(R.string.device_map_switch_map_dialog_title));
                dlg.setMessage(activity.getString(R.string.device_map_switch_to_oversea_map));
                dlg.setCancelable(false);
                // Labels and listeners are matched by position: the first is the negative button
                // and the second is the positive button.
                dlg.setButtons(new String[]{activity.getString(R.string.care_negative), activity.getString(R.string.care_positive)},
                        new CommonDialog.OnClickListener[]{new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(View view, DialogInterface dialog) {
                                dialog.dismiss();
                                // Declining stores "google", and the check at the start of this
                                // branch then skips the prompt on later fixes.
                                SharedPreferencesConst.putString(activity, "map_service_tip", "google");
                            }
                        }, new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(View view, DialogInterface dialog) {
                                dialog.dismiss();
                                SharedPreferencesConst.putString(activity, "map_service_tip", "");

                                switchListener.switchTo("google");
                            }
                        }});
                dlg.show();
            }
        }
    }
}
