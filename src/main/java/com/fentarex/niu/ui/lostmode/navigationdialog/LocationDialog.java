/*
 * Builds a dialog with one row for each installed map app among three fixed packages, plus a
 * notice when none is installed. Each row carries its package name as its tag. A tap builds that
 * app's route intent to the device's coordinates, converting them from bd09ll to gcj02 for the two
 * non-Baidu apps, then pins the intent to that package and starts it from the owning activity. The
 * cancel row and every launch close the dialog.
 */
package com.fentarex.niu.ui.lostmode.navigationdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;

/**
 * 导航到车：列出手机上已安装的地图应用（百度、高德、谷歌），点击后由该应用规划到车辆位置的路线。
 * 车辆坐标为百度坐标（bd09ll），高德和谷歌使用火星坐标（gcj02），打开前先转换。
 */
public class LocationDialog extends Dialog implements View.OnClickListener {

    static final String PACKAGE_BAIDU = "com.baidu.BaiduMap";
    static final String PACKAGE_GAODE = "com.autonavi.minimap";
    static final String PACKAGE_GOOGLE = "com.google.android.apps.maps";

    /**
     * Scale factor for the sine and cosine correction terms in bd09ToGcj02.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private Activity activity;
    private DeviceConfig device;

    public LocationDialog(Activity activity, DeviceConfig device) {
        super(activity);
        this.activity = activity;
        this.device = device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.location_dialog);
        setCanceledOnTouchOutside(true);

        LinearLayout appsLayout = (LinearLayout) findViewById(R.id.ll_location_dialog_apps);
        TextView noneView = (TextView) findViewById(R.id.tv_location_dialog_none);
        TextView cancelView = (TextView) findViewById(R.id.tv_location_dialog_cancel);
        cancelView.setOnClickListener(this);

        // Each addApp call returns 1 when it adds a row, so count ends as the number of installed
        // apps shown.
        int count = 0;
        count += addApp(appsLayout, PACKAGE_BAIDU, R.string.location_dialog_baidu);
        count += addApp(appsLayout, PACKAGE_GAODE, R.string.location_dialog_gaode);
        count += addApp(appsLayout, PACKAGE_GOOGLE, R.string.location_dialog_google);
        noneView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    private int addApp(LinearLayout appsLayout, String packageName, int nameResId) {
        if (!isInstalled(packageName)) {
            return 0;
        }
        TextView item = (TextView) getLayoutInflater().inflate(R.layout.location_dialog_item, appsLayout, false);
        item.setText(nameResId);
        // The tag is how onClick tells which app a row stands for.
        item.setTag(packageName);
        item.setOnClickListener(this);
        appsLayout.addView(item);
        return 1;
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is the only way this method returns false.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel view shares this listener, so it is picked out by id before the tag is read.
        if (v.getId() == R.id.tv_location_dialog_cancel) {
            dismiss();
            return;
        }
        String packageName = (String) v.getTag();
        double lat = device.getLat();
        double lng = device.getLng();
        // A null name is sent as an empty string, so the URI never contains the text "null".
        String name = device.getName() == null ? "" : device.getName();
        Intent intent;
        if (PACKAGE_BAIDU.equals(packageName)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=latlng:"
                    + lat + "," + lng + "|name:" + Uri.encode(name) + "&coord_type=bd09ll&mode=riding"));
        } else {
            // Baidu gets the stored bd09ll values together with coord_type, so only the other two
            // apps need converted coordinates.
            double[] gcj = bd09ToGcj02(lat, lng);
            if (PACKAGE_GAODE.equals(packageName)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication="
                        + Uri.encode(activity.getPackageName()) + "&dlat=" + gcj[0] + "&dlon=" + gcj[1]
                        + "&dname=" + Uri.encode(name) + "&dev=0&t=3"));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + gcj[0] + "," + gcj[1] + "&mode=b"));
            }
        }
        // Pinning the package stops the intent from resolving to another app that handles the same
        // URI.
        intent.setPackage(packageName);
        activity.startActivity(intent);
        dismiss();
    }

    /**
     * 百度坐标 bd09ll 转火星坐标 gcj02，返回 {lat, lng}
     */
    static double[] bd09ToGcj02(double lat, double lng) {
        // Subtracts the offsets, corrects the radius and angle with the sine and cosine terms, and
        // turns them back into latitude and longitude. For example, lat 0.006 and lng 0.0065 give
        // x = y = 0, so z = 0 and the result is {0, 0}.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // Index 0 holds latitude (z times sin theta) and index 1 holds longitude, matching how
        // onClick reads gcj.
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
