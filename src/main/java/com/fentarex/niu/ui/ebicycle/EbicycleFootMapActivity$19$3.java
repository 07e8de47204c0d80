package com.fentarex.niu.ui.ebicycle;

import com.jalrotor.map.model.CMarker;
import com.fentarex.niu.entity.DeviceLocation;

/**
 * Runs once playback ends: sets the seek bar to the target, then shows markers at or before it and
 * hides the later ones.
 */
class EbicycleFootMapActivity$19$3 implements Runnable
{
    final EbicycleFootMapActivity$19 thread;

    EbicycleFootMapActivity$19$3(EbicycleFootMapActivity$19 thread)
    {
        this.thread = thread;
    }


    @Override
    public void run()
    {
        if (this.thread.activity.destroyed)
            return;
        this.thread.activity.seekBar.setProgress(this.thread.val$progress);
        if ((this.thread.activity.pointMarkers != null) && (!this.thread.activity.pointMarkers.isEmpty()))
        {
            int size = this.thread.activity.pointMarkers.size();
            int i = 0;
            // Rechecks destroyed on every pass because each step touches the activity's markers.
            while ((i < size) && (!this.thread.activity.destroyed))
            {
                // locations must hold at least as many entries as pointMarkers.
                DeviceLocation location = (DeviceLocation)this.thread.activity.locations.get(i);
                // Same time choice as the playback loop: begin when positive, otherwise time.
                long timeValue = location.getBegin() != null && location.getBegin().intValue() > 0 ? location.getBegin().intValue() : location.getTime().intValue();
                int progress = EbicycleFootMapActivity.access$10900(this.thread.activity, timeValue);
                CMarker marker = (CMarker)this.thread.activity.pointMarkers.get(i);
                if ((progress <= this.thread.val$progress) && (!marker.isVisible()))
                {
                    marker.setVisible(true);
                } else if ((progress > this.thread.val$progress) && (marker.isVisible()))
                {
                    marker.setVisible(false);
                }
                i++;
            }
        }
        if (!this.thread.activity.destroyed)
            this.thread.activity.stopPlayback();
    }
}
