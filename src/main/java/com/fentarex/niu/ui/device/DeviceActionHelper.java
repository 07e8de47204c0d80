/*
 * Static actions used from the device screens: dialing a device's contact and navigating to its
 * last position. Each checks its data first and shows a short toast instead of starting an
 * activity when the data is missing. nav also shows a toast when no app can handle the map intent.
 */
package com.fentarex.niu.ui.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.widget.toastcompat.ToastCompat;
import com.jalrotor.map.model.CLatLng;

import java.util.Locale;

/**
 * 设备列表和设备地图上的动作：给亲友/设备打电话，导航到设备最后的位置
 */
public class DeviceActionHelper {

    /**
     * 打开拨号界面：亲友拨其手机号，设备拨管理员手机号
     */
    public static void call(Activity activity, DeviceConfig device) {
        // A Friend uses its own phone number; any other device uses its admin phone.
        String phone = device instanceof Friend ? ((Friend) device).getPhone() : device.getAdmin_phone();
        if (StringUtils.isBlank(phone)) {
            ToastCompat.makeText(activity, activity.getString(R.string.device_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_DIAL only opens the dialer with the trimmed number and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        activity.startActivity(intent);
    }

    /**
     * 用地图应用导航到设备最后的位置。start为空时从当前位置出发
     *
     * @param start     出发点，可为null
     * @param startName 出发点名称，可为null
     */
    public static void nav(Activity activity, DeviceConfig device, CLatLng start, String startName) {
        CLatLng end = LocationHelper.getLastPosition(device);
        if (end == null) {
            ToastCompat.makeText(activity, activity.getString(R.string.device_location_no), Toast.LENGTH_SHORT).show();
            return;
        }
        // Falls back to the udid when the device name is blank.
        String label = StringUtils.isBlank(device.getName()) ? device.getUdid() : device.getName();
        String uri;
        if (start == null) {
            // Without a start point, the geo: URI centres on the end point and marks it. End
            // 31.2,121.5 labelled "Bike" gives
            // geo:31.200000,121.500000?q=31.200000,121.500000(Bike). Locale.US keeps '.' as the
            // decimal separator on every device locale.
            uri = String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", end.getLatitude(), end.getLongitude(),
                    end.getLatitude(), end.getLongitude(), Uri.encode(label));
        } else {
            // With a start point, a directions URL with saddr and daddr is built. A null startName
            // becomes an empty label.
            uri = String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f(%s)",
                    start.getLatitude(), start.getLongitude(), Uri.encode(startName == null ? "" : startName),
                    end.getLatitude(), end.getLongitude(), Uri.encode(label));
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            ToastCompat.makeText(activity, activity.getString(R.string.device_navigation_text2), Toast.LENGTH_SHORT).show();
        }
    }
}
