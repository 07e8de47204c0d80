package com.fentarex.niu.ui.ebicycle;

import android.graphics.BitmapFactory;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceLocation;

// Replays the foot points one per second until the given progress is reached.
class EbicycleFootMapActivity$19 extends Thread
{
    final EbicycleFootMapActivity activity;
    final int val$progress;
    volatile int index = 0;

    EbicycleFootMapActivity$19(EbicycleFootMapActivity activity, int progress)
    {
        this.activity = activity;
        this.val$progress = progress;
    }


    @Override
    public void run()
    {
        if (this.activity.destroyed)
            return;
        // A bounds-only decode reads the start icon height without allocating the bitmap. It
        // becomes the label offset for the first and last points.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.foot_start_icon1, options);
        int outHeight = options.outHeight;
        try
        {
            // One-second pause before the first point is shown.
            sleep(1000L);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        final int size = this.activity.pointMarkers == null ? 0 : this.activity.pointMarkers.size();
        // Stops after the last point, when playing is switched off, or on destroy. index is
        // volatile because the posted UI runnables read it.
        while ((size > 0) && (this.index < size) && (this.activity.playing) && (!this.activity.destroyed))
        {
            final DeviceLocation location = (DeviceLocation)this.activity.locations.get(this.index);
            long timeValue = (location.getBegin() != null) && (location.getBegin().intValue() > 0) ? location.getBegin().intValue() : location.getTime().intValue();
            final int progress = EbicycleFootMapActivity.access$10900(this.activity, timeValue);
            // The first point past the target ends the replay, and $19$1 snaps the seek bar to the
            // target.
            if (progress > this.val$progress)
            {
                this.activity.runOnUiThread(new EbicycleFootMapActivity$19$1(this));
                break;
            }
            this.activity.runOnUiThread(new EbicycleFootMapActivity$19$2(this, location, progress, outHeight));
            try
            {
                sleep(1000L);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            this.index += 1;
        }
        // Runs after the loop in every case, including break, to sync marker visibility with the
        // target.
        this.activity.runOnUiThread(new EbicycleFootMapActivity$19$3(this));
    }
}
