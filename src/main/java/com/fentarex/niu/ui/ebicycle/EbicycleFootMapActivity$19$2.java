package com.fentarex.niu.ui.ebicycle;

import android.graphics.Point;
import android.view.View;

import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarker;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.ui.device.DeviceHelper;

/**
 * Posted once per replayed point: shows the time-range label above that point's marker, reveals
 * the marker and moves the seek bar to its progress.
 */
class EbicycleFootMapActivity$19$2 implements Runnable
{
    final EbicycleFootMapActivity$19 thread;
    final DeviceLocation val$location;
    final int val$progress;
    final int val$outHeight;

    EbicycleFootMapActivity$19$2(EbicycleFootMapActivity$19 thread, DeviceLocation location, int progress, int outHeight)
    {
        this.thread = thread;
        this.val$location = location;
        this.val$progress = progress;
        this.val$outHeight = outHeight;
    }


    @Override
    public void run()
    {
        if (this.thread.activity.destroyed)
            return;
        if (this.thread.activity.timeRangeContainer.getVisibility() != View.VISIBLE)
            this.thread.activity.timeRangeContainer.setVisibility(View.VISIBLE);
        String timeRange = DeviceHelper.formatTimeOfFoot(this.thread.activity.selectedDate, this.val$location.getBegin(), this.val$location.getTime())[0];
        this.thread.activity.timeRangeText.setText(timeRange);
        // Unspecified measure specs give a measured width and height before any layout pass; both
        // are used to place the label.
        this.thread.activity.timeRangeContainer.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        CLatLng latLng = ((CMarker)this.thread.activity.pointMarkers.get(this.thread.index)).getPosition();
        Point screenPoint = this.thread.activity.map.getProjection().toScreenLocation(latLng);
        // Centres the label on the marker, e.g. marker x 300 and label width 120 gives x 240.
        this.thread.activity.timeRangeContainer.setX(screenPoint.x - this.thread.activity.timeRangeContainer.getMeasuredWidth() / 2);
        ((CMarker)this.thread.activity.pointMarkers.get(this.thread.index)).setVisible(true);
        this.thread.activity.seekBar.setProgress(this.val$progress);
        // First and last markers are lifted by the start icon height; other points by half the
        // foot-point height for their stay level.
        if ((this.thread.index == 0) || (this.thread.index == this.thread.activity.pointMarkers.size() - 1))
        {
            this.thread.activity.timeRangeContainer.setY(screenPoint.y - this.thread.activity.timeRangeContainer.getMeasuredHeight() - this.val$outHeight);
        } else
        {
            int[] widthHeight = DeviceHelper.getFootPointWidthHeight(this.val$location.getStayTimeLevel(), this.val$location.getOrder(), -2);
            this.thread.activity.timeRangeContainer.setY(screenPoint.y - this.thread.activity.timeRangeContainer.getMeasuredHeight() - widthHeight[1] / 2);
        }
    }
}
