/*
 * Switches the activity to the trip whose entry was tapped. It ignores rapid repeat taps, taps
 * during playback and taps before a previous switch is ready. It then cancels any pending load,
 * clears the map data under the activity lock, and shows the chosen trip for the selected date.
 */
package com.fentarex.niu.ui.ebicycle;

import android.util.Log;
import android.view.View;

import com.fentarex.niu.entity.MyStorkeFootMapObject;
import com.fentarex.niu.util.ButtonUtils;

import java.util.Date;

 class MyStrokeFootMapActivity$9 implements View.OnClickListener
{
    MyStorkeFootMapObject mapObject;
    MyStrokeFootMapActivity activity;

     @Override
     public void onClick(View view) {
        if (ButtonUtils.isFastDoubleClick() || activity.playing || !activity.switchReady) {
            return;
        }
        activity.switchReady = false;
        Log.i("MyStrokeFootMapActivity", "onClick:switchFootLoading1 = " + activity.switchReady);
        activity.reloading = true;
        // The tag must hold an Integer; casting anything else throws.
        activity.tripIndex = (int)view.getTag();
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
        }
        activity.mapBusy = true;
        synchronized ( activity.lock) {
            activity.resetMapData(false);
        }
        activity.mapBusy = false;
        activity.clearSelection();
        activity.showDate( activity.selectedDate);
         activity.showTrip(mapObject, new Date(), activity.tripIndex, false, false, activity.playMode);
    }
}
