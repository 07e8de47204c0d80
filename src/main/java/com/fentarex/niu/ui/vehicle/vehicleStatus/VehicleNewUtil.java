/*
 * Fetches device details over HTTP, keeps the device list in UserMemoryCache in step, and reports
 * through a deviceList callback. getFirstDeviceData takes the first cached udid and hands it to
 * AsycDeviceDetail. That method sends uid, token and udid and, on a normal answer, replaces or
 * adds the device before calling getDeviceDetail. A refused start, an abnormal answer and a
 * network error each end in getLoginError, so a caller waiting on the load is told on every path.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.content.Context;

import com.android.volley.VolleyError;
import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceConfigUdid;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.util.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * Loads the details of the user's vehicles into UserMemoryCache: the first one right after a login
 * (every login waits for it before opening Home), and one by udid when the vehicle tab selects a car
 * that is not cached yet.
 */
public class VehicleNewUtil {

    private static final String TAG = VehicleNewUtil.class.getSimpleName();

    /** The type getFirstDeviceData passes back to getDeviceDetail. */
    public static final int TYPE_FIRST_DEVICE = 0;

    private Context context;

    public VehicleNewUtil(Context context) {
        this.context = context;
    }

    /**
     * Loads the detail of the first of the user's udids (as the login answer listed them):
     * getDeviceList with that udid, then getDeviceDetail(TYPE_FIRST_DEVICE, device), or
     * getLoginError when the load fails. A user without vehicles gets getDeviceDetail with a null
     * device at once.
     */
    public void getFirstDeviceData(VehicleContract.deviceList callback) {
        List<DeviceConfigUdid> udids = UserMemoryCache.getInstance().getDeviceUdid();
        // Having no vehicles is reported as a result with a null device, not as an error.
        if (udids.isEmpty()) {
            Logger.debug(TAG, "用户没有设备");
            callback.getDeviceDetail(TYPE_FIRST_DEVICE, null);
            return;
        }
        DeviceConfigUdid first = udids.get(0);
        // Called before the request starts, so it always comes before the detail or error
        // callback.
        callback.getDeviceList(first);
        AsycDeviceDetail(TYPE_FIRST_DEVICE, first.getUdid(), callback);
    }

    /**
     * Fetches one vehicle's detail, puts it into UserMemoryCache in place of the cached one (or
     * adds it), then calls back getDeviceDetail(type, device); getLoginError when refused or failed.
     */
    public void AsycDeviceDetail(final int type, final String udid, final VehicleContract.deviceList callback) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        params.put("udid", udid);

        new RequestTemplate().getForObject(HttpConstants.URL_HOME_DETAIL, DeviceConfig.class,
                new DefaultHttpListener<DeviceConfig>(context, false) {

                    @Override
                    public boolean onPreRequest() {
                        // When the listener's own check refuses to start, no request goes out, so
                        // the error is reported here instead.
                        boolean begin = super.onPreRequest();
                        if (!begin) {
                            callback.getLoginError();
                        }
                        return begin;
                    }

                    @Override
                    protected void onResponseNormal(DeviceConfig device) {
                        // The cache is updated before the callback, so the receiver can already
                        // read the new device from UserMemoryCache.
                        putToCache(device);
                        callback.getDeviceDetail(type, device);
                    }

                    @Override
                    protected void onResponseUnnormal(DeviceConfig response) {
                        super.onResponseUnnormal(response);
                        // Called after the listener's default handling of the abnormal answer.
                        callback.getLoginError();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // Called after the listener's default error handling.
                        callback.getLoginError();
                    }
                }, params);
    }

    private void putToCache(DeviceConfig device) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        // Devices are matched by udid, so a fresh object replaces the cached one instead of being
        // added a second time.
        DeviceConfig old = cache.getDevice(device.getUdid());
        if (old == null) {
            cache.addDevice(device);
        } else {
            // An identity check: the selection refers to the old object, which is about to leave
            // the list.
            boolean selected = cache.getSelectedDevice() == old;
            // The index is taken before removal so the device goes back in the same place.
            // Example: old at index 2 of 4; the list shrinks to 3, and the new device is inserted
            // at 2.
            int index = cache.getDeviceIndex(old);
            cache.removeDevice(old);
            cache.addDevice(index, device);
            if (selected) {
                // Points the selection at the new object; otherwise it would still refer to the
                // removed one.
                cache.setSelectedDevice(device);
            }
        }
    }
}
