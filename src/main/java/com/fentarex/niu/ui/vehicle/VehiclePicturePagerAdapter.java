/*
 * A ViewPager adapter that shows one photo page per car. setDevices() copies the given list, each
 * page builds a new ImageView that DeviceHelper fills, and getItemPosition() makes the pager
 * rebuild every page whenever the data changes.
 */
package com.fentarex.niu.ui.vehicle;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.ui.device.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版车辆页的车辆图片翻页：每页一辆车的照片。
 */
public class VehiclePicturePagerAdapter extends PagerAdapter {

    private final Context context;
    private List<DeviceConfig> devices = new ArrayList<DeviceConfig>();

    public VehiclePicturePagerAdapter(Context context) {
        this.context = context;
    }

    public void setDevices(List<DeviceConfig> devices) {
        // A null list becomes an empty list, and any other list is copied. Later changes to the
        // caller's list do not show up until setDevices() is called again; the caller then calls
        // notifyDataSetChanged() so the pager rereads the list.
        this.devices = devices == null ? new ArrayList<DeviceConfig>() : new ArrayList<DeviceConfig>(devices);
    }

    public List<DeviceConfig> getDevices() {
        // Returns the adapter's own copy, so changes to it change what the pager shows once it is
        // notified.
        return devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new ImageView is built for each page that comes into range; pages are not reused.
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        DeviceHelper.displayPhoto(devices.get(position), image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on each
        // notifyDataSetChanged(), so pages never keep a photo of a car that has moved or been
        // removed from the list.
        return POSITION_NONE;
    }
}
