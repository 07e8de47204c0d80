/*
 * Loads one day's positions for a device once the map is ready, filters them, and draws a marker
 * for each position plus a connecting line. The locations and pointMarkers lists run in parallel
 * by index, and drawLocations rebuilds both each time a day loads. Each position's time maps to
 * the 0..100 seek-bar progress of its minute in the day, so dragging the bar shows only the
 * markers up to that time. Playback runs in a PlaybackThread that pauses one second per point and
 * posts runnables back to the UI thread. Those runnables reveal markers, move the time label, and
 * finally restore marker visibility and the controls through stopPlayback.
 */
package com.fentarex.niu.ui.ebicycle;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.LocationObject;
import com.fentarex.niu.support.LocationFilter;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.FootDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.ui.device.FootListActivity;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.DateUtils;
import com.fentarex.niu.util.UIHelper;
import com.jalrotor.map.CMap;
import com.jalrotor.map.CMapOptions;
import com.jalrotor.map.CMapView;
import com.jalrotor.map.OnCMapReadyCallback;
import com.jalrotor.map.model.CBitmapDescriptor;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarker;
import com.jalrotor.map.model.CMarkerOptions;
import com.jalrotor.map.model.CPolylineOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The footprint of an e-bike ("udid" extra) for one day ("foot.date" yyyy-MM-dd, default today):
 * its positions on the map joined by a line, a time bar that shows the positions up to a time of
 * day, and a playback that reveals them one by one ({@code PlaybackThread}).
 */
public class EbicycleFootMapActivity extends CommonActivity {

    private static final String TAG = EbicycleFootMapActivity.class.getSimpleName();

    /**
     * Taken from the "udid" extra and used for the request, the cached device lookup and the list
     * screen.
     */
    private String udid;
    /**
     * Created once in onCreate and reused for every day that is loaded.
     */
    private FootDataRequest footDataRequest;
    private CMapView mapView;
    /**
     * Kept only as the started thread; playback is stopped through the playing flag, never through
     * this field.
     */
    private Thread playThread;

    // Read by the playback thread and the runnables it posts.
    CMap map;
    /**
     * The day on show: now, or midnight of the "foot.date" extra, and moved only by changeDay.
     */
    Date selectedDate;
    /**
     * Replaced by loadFoot on every response, never with null; this is the source for the markers,
     * the bar filtering and the replay.
     */
    List<DeviceLocation> locations = new ArrayList<DeviceLocation>();
    /**
     * One marker for each entry of locations, at the same index; replaced in drawLocations.
     */
    List<CMarker> pointMarkers = new ArrayList<CMarker>();
    SeekBar seekBar;
    View timeRangeContainer;
    TextView timeRangeText;
    /**
     * Volatile because the playback thread reads this flag while the UI thread sets and clears it.
     */
    volatile boolean playing;
    /**
     * Set first in onDestroy, so that runnables posted by the thread and run later return without
     * touching views.
     */
    volatile boolean destroyed;

    public EbicycleFootMapActivity() {
        super(TAG, R.string.device_foot_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideFinishEnable(false);
        setContentView(R.layout.ebicycle_foot_map_activity);

        udid = getIntent().getStringExtra("udid");
        selectedDate = new Date();
        String date = getIntent().getStringExtra("foot.date");
        if (date != null) {
            // Appending midnight lets a yyyy-MM-dd extra parse as the start of that day.
            selectedDate = DataFormat.getDate(date + " 00:00:00");
        }
        footDataRequest = new FootDataRequest(this, EbicycleFootMapActivity.class);

        timeRangeContainer = findViewById(R.id.time_range_container);
        timeRangeText = (TextView) findViewById(R.id.tv_time_range);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // With 100 steps, each step covers about 14.4 minutes of the day (1439 / 100).
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only the user's own drags filter markers; the setProgress calls made during
                // drawing and playback are ignored here.
                if (fromUser) {
                    showMarkersUpTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        findViewById(R.id.play_btn).setOnClickListener(clickListener);
        findViewById(R.id.eb_foot_prev_day).setOnClickListener(clickListener);
        findViewById(R.id.eb_foot_next_day).setOnClickListener(clickListener);
        ImageView listButton = (ImageView) findViewById(R.id.common_header_iv_right);
        listButton.setVisibility(View.VISIBLE);
        listButton.setImageResource(R.drawable.header_list_new_icon);
        listButton.setOnClickListener(clickListener);

        CMapOptions mapOptions = new CMapOptions();
        mapOptions.setScaleControlEnabled(false);
        mapOptions.setZoomControlsEnabled(false);
        mapView = MapApi.getInstance().createMapView(this, mapOptions);
        mapView.addTo((FrameLayout) findViewById(R.id.foot_map_layoutMap),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // loadFoot draws on map, so the first load waits for this callback, and changeDay checks
        // map for the same reason.
        mapView.getMapAsync(new OnCMapReadyCallback() {
            @Override
            public void onMapReady(CMap cMap) {
                map = cMap;
                map.getUiSettings().setRotateGesturesEnabled(false);
                loadFoot();
            }
        });
        // The map view must receive each of the activity's lifecycle calls, starting with this
        // onCreate; the overrides further down forward the rest.
        mapView.onCreate(savedInstanceState);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_btn:
                    if (playing) {
                        // The thread ends its loop and posts stopPlayback.
                        playing = false;
                    } else if (!locations.isEmpty()) {
                        // Only starts when there are positions to replay; with none, the button
                        // does nothing.
                        startPlayback();
                    }
                    break;
                case R.id.eb_foot_prev_day:
                    changeDay(-1);
                    break;
                case R.id.eb_foot_next_day:
                    changeDay(1);
                    break;
                case R.id.common_header_iv_right: {
                    Intent intent = new Intent(EbicycleFootMapActivity.this, FootListActivity.class);
                    intent.putExtra("udid", udid);
                    // The list screen gets the same day, in the same yyyy-MM-dd form that this
                    // screen reads from "foot.date".
                    intent.putExtra("foot.date", DataFormat.dateToString(selectedDate, "yyyy-MM-dd"));
                    intent.putExtra("isEbicycle", true);
                    intent.putExtra("tripStartArray", new int[0]);
                    intent.putExtra("tripEndArray", new int[0]);
                    intent.putExtra("tripMarkerArray", new int[0]);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Moves to the day before or after; never past today. Ignored while playing or before the map is ready.
     */
    private void changeDay(int days) {
        if (playing || map == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        calendar.add(Calendar.DATE, days);
        // A positive result means the new day is after today; from today, +1 is rejected and -1 is
        // accepted.
        if (DateUtils.compareDay(calendar.getTime(), new Date()) > 0) {
            return;
        }
        // selectedDate changes only after the check passes, so a rejected step leaves the shown
        // day untouched.
        selectedDate = calendar.getTime();
        loadFoot();
    }

    private void loadFoot() {
        ((TextView) findViewById(R.id.foot_map_date)).setText(DataFormat.dateToString(selectedDate, "yyyy-MM-dd"));
        // The next-day button stays enabled only while the shown day is before today.
        findViewById(R.id.eb_foot_next_day).setEnabled(DateUtils.compareDay(selectedDate, new Date()) < 0);
        footDataRequest.getFootList(udid, selectedDate, new DataRequestListener<LocationObject>() {
            @Override
            public void onSuccessResponse(LocationObject response, int type) {
                DeviceConfig device = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
                // Filters using the config for udid, whether a device or the user's own phone; a
                // null result becomes an empty list so drawing and playback can rely on a non-null
                // list.
                locations = LocationFilter.filterForFoot(device, selectedDate, response.getLocation());
                if (locations == null) {
                    locations = new ArrayList<DeviceLocation>();
                }
                drawLocations();
            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int type) {
                // An error draws an empty day rather than leaving the previous day's markers on
                // the map.
                locations = new ArrayList<DeviceLocation>();
                drawLocations();
                return false;
            }
        });
    }

    /**
     * One marker per position (start and end flags at the ends), parallel to locations, and a
     * line through them.
     */
    private void drawLocations() {
        // Clearing the map removes the old markers and line, so pointMarkers is rebuilt from
        // scratch to stay parallel to locations.
        map.clear();
        pointMarkers = new ArrayList<CMarker>(locations.size());
        // The empty view shows exactly when there is nothing to draw.
        findViewById(R.id.foot_empty_view).setVisibility(locations.isEmpty() ? View.VISIBLE : View.GONE);
        // Full progress means every marker starts out visible after a load.
        seekBar.setProgress(100);
        if (locations.isEmpty()) {
            return;
        }
        int size = locations.size();
        int order = 0;
        List<CLatLng> points = new ArrayList<CLatLng>(size);
        for (int i = 0; i < size; i++) {
            DeviceLocation location = locations.get(i);
            // Positions at stay level 2 or higher get a running order; for example, levels
            // 1,2,3,1,2 give the 2nd, 3rd and 5th positions orders 1, 2 and 3.
            int level = DeviceHelper.computeStayTimeLevel(selectedDate, location.getBegin(), location.getTime());
            location.setStayTimeLevel(level);
            if (level >= 2) {
                order++;
                location.setOrder(order);
            }
            CLatLng position = LocationHelper.getPosition(location);
            points.add(position);
            int icon;
            // The start and end flags take the two ends; a single position gets only the start
            // flag, because i == 0 is checked first.
            if (i == 0) {
                icon = R.drawable.eb_foot_start;
            } else if (i == size - 1) {
                icon = R.drawable.eb_foot_end_normal;
            } else {
                icon = level >= 2 ? R.drawable.device_foot_point_level2_circle : R.drawable.device_foot_point_level1_circle;
            }
            CMarkerOptions options = new CMarkerOptions();
            options.position(position);
            options.icon(CBitmapDescriptor.fromResource(icon));
            // The flags are anchored at their bottom centre so they stand on the position, while
            // the circles are centred on it.
            options.anchor(0.5f, i == 0 || i == size - 1 ? 1f : 0.5f);
            pointMarkers.add(map.addMarker(options));
        }
        // With two or more points, the camera fits them all with 40dp of padding; a single point
        // is centred at the device-location zoom.
        if (size > 1) {
            map.addPolyline(new CPolylineOptions().color(getResources().getColor(R.color.color_3972be))
                    .width(UIHelper.convertDpToPx(this, 2)).add(points));
            map.getCameraUpdater().toLatLngBounds(points, UIHelper.convertDpToPxInt(this, 40));
        } else {
            map.getCameraUpdater().toLatLngZoom(points.get(0), MapApi.getParams().getDeviceLocationZoom());
        }
    }

    /**
     * Uses begin when it is positive and time otherwise, so a stay shows from when it began;
     * progress 50 keeps markers up to 11:59 (719 * 100 / 1439 is about 49.97).
     */
    private void showMarkersUpTo(int progress) {
        for (int i = 0; i < pointMarkers.size(); i++) {
            DeviceLocation location = locations.get(i);
            long seconds = location.getBegin() != null && location.getBegin() > 0 ? location.getBegin() : location.getTime();
            pointMarkers.get(i).setVisible(toProgress(seconds) <= progress);
        }
    }

    /**
     * Replays the positions up to the time the bar is set to.
     */
    private void startPlayback() {
        // playing is set before the thread starts, so its loop condition already holds at the
        // first check.
        playing = true;
        findViewById(R.id.play_btn).setSelected(true);
        seekBar.setEnabled(false);
        timeRangeText.setText("");
        // All markers are hidden, so the replay reveals them one at a time.
        for (CMarker marker : pointMarkers) {
            marker.setVisible(false);
        }
        // At 0 the replay would stop after points from the first 15 minutes (minutes 0 to 14 give
        // progress 0), so 0 is treated as the whole day.
        int progress = seekBar.getProgress() == 0 ? 100 : seekBar.getProgress();
        playThread = new PlaybackThread(this, progress);
        playThread.start();
    }

    /**
     * Runs on the UI thread, either directly or posted by the playback runnables. It resets the
     * button, re-enables the bar and hides the time label.
     */
    void stopPlayback() {
        playing = false;
        findViewById(R.id.play_btn).setSelected(false);
        seekBar.setEnabled(true);
        timeRangeContainer.setVisibility(View.GONE);
    }

    /**
     * Epoch seconds to the 0..100 position of that minute in the shown day; times of other days
     * clamp to 00:00 and 23:59.
     */
    private int toProgress(long seconds) {
        // For example, 12:00 is minute 720, and 720 * 100 / 1439 is about 50.03, which truncates
        // to 50; 23:59 gives exactly 100.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        int compare = DateUtils.compareDay(calendar.getTime(), selectedDate);
        int minute;
        if (compare < 0) {
            minute = 0;
        } else if (compare > 0) {
            minute = 23 * 60 + 59;
        } else {
            minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        }
        return (int) ((minute * 100) / 1439f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the map view, as onPause, onSaveInstanceState and
        // onDestroy do below.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // destroyed is set before the map is destroyed, so runnables that arrive afterwards return
        // early; clearing playing also ends the thread's loop at its next check.
        destroyed = true;
        playing = false;
        mapView.onDestroy();
        super.onDestroy();
    }

    // Replays the foot points one per second until the given progress is reached.
    static class PlaybackThread extends Thread
    {
        /**
         * The nested class is static and holds the activity explicitly; every view change goes
         * through runnables posted with runOnUiThread.
         */
        final EbicycleFootMapActivity activity;
        final int targetProgress;
        /**
         * Index of the point currently shown; only this thread advances it, after each one-second
         * pause.
         */
        volatile int index = 0;

        PlaybackThread(EbicycleFootMapActivity activity, int progress)
        {
            this.activity = activity;
            this.targetProgress = progress;
        }


        @Override
        public void run()
        {
            // A destroyed activity gets no runnables at all, not even the final one.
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
                // An interrupt is only logged, and playback carries on.
                e.printStackTrace();
            }
            // size is read once; changeDay refuses to run while playing, which keeps locations and
            // pointMarkers unchanged for the whole replay.
            final int size = this.activity.pointMarkers == null ? 0 : this.activity.pointMarkers.size();
            // Stops after the last point, when playing is switched off, or on destroy. index is
            // volatile because the posted UI runnables read it.
            while ((size > 0) && (this.index < size) && (this.activity.playing) && (!this.activity.destroyed))
            {
                final DeviceLocation location = this.activity.locations.get(this.index);
                // The same begin-or-time choice as showMarkersUpTo, so the replay stops where the
                // bar's filtering would.
                long timeValue = (location.getBegin() != null) && (location.getBegin().intValue() > 0) ? location.getBegin().intValue() : location.getTime().intValue();
                final int progress = this.activity.toProgress(timeValue);
                // The first point past the target ends the replay, and StopAtTargetRunnable snaps the seek bar to the
                // target.
                if (progress > this.targetProgress)
                {
                    // After the break, FinishPlaybackRunnable is posted as well, so the bar is set
                    // to the target, and stopPlayback runs, once from each runnable.
                    this.activity.runOnUiThread(new StopAtTargetRunnable(this));
                    break;
                }
                // The runnable reads thread.index when it runs, not when it is posted; the
                // one-second sleep lets it run before the index advances.
                this.activity.runOnUiThread(new ShowPointRunnable(this, location, progress, outHeight));
                try
                {
                    sleep(1000L);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // Advances only after the pause, and the loop then checks playing and destroyed
                // again before the next point.
                this.index += 1;
            }
            // Runs after the loop in every case, including break, to sync marker visibility with the
            // target.
            this.activity.runOnUiThread(new FinishPlaybackRunnable(this));
        }
    }

    static class StopAtTargetRunnable implements Runnable
    {
        final PlaybackThread thread;

        StopAtTargetRunnable(PlaybackThread thread)
        {
            this.thread = thread;
        }


        @Override
        public void run()
        {
            // Posted from the playback thread, so the activity may already be destroyed when this
            // runs.
            if (this.thread.activity.destroyed)
                return;
            // The bar lands on the target, not on the overshooting point; for example, a target of
            // 60 with the next point at 72 leaves the bar at 60.
            this.thread.activity.seekBar.setProgress(this.thread.targetProgress);
            this.thread.activity.stopPlayback();
        }
    }

    /**
     * Posted once per replayed point: shows the time-range label above that point's marker, reveals
     * the marker and moves the seek bar to its progress.
     */
    static class ShowPointRunnable implements Runnable
    {
        final PlaybackThread thread;
        final DeviceLocation location;
        final int progress;
        /**
         * Height of the start icon in pixels, from the bounds-only decode; used as the lift for
         * the first and last labels.
         */
        final int outHeight;

        ShowPointRunnable(PlaybackThread thread, DeviceLocation location, int progress, int outHeight)
        {
            this.thread = thread;
            this.location = location;
            this.progress = progress;
            this.outHeight = outHeight;
        }


        @Override
        public void run()
        {
            if (this.thread.activity.destroyed)
                return;
            // The label first becomes visible here during a replay, and stopPlayback hides it
            // again.
            if (this.thread.activity.timeRangeContainer.getVisibility() != View.VISIBLE)
                this.thread.activity.timeRangeContainer.setVisibility(View.VISIBLE);
            // Only the first string of formatTimeOfFoot's result is shown.
            String timeRange = DeviceHelper.formatTimeOfFoot(this.thread.activity.selectedDate, this.location.getBegin(), this.location.getTime())[0];
            this.thread.activity.timeRangeText.setText(timeRange);
            // Unspecified measure specs give a measured width and height before any layout pass; both
            // are used to place the label.
            this.thread.activity.timeRangeContainer.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            // The marker is found by thread.index, which still points at this location because the
            // thread sleeps before advancing.
            CLatLng latLng = this.thread.activity.pointMarkers.get(this.thread.index).getPosition();
            // The screen point comes from the current projection, so the label is placed for the
            // camera as it stands when this runs.
            Point screenPoint = this.thread.activity.map.getProjection().toScreenLocation(latLng);
            // Centres the label on the marker, e.g. marker x 300 and label width 120 gives x 240.
            this.thread.activity.timeRangeContainer.setX(screenPoint.x - this.thread.activity.timeRangeContainer.getMeasuredWidth() / 2);
            this.thread.activity.pointMarkers.get(this.thread.index).setVisible(true);
            this.thread.activity.seekBar.setProgress(this.progress);
            // First and last markers are lifted by the start icon height; other points by half the
            // foot-point height for their stay level.
            if ((this.thread.index == 0) || (this.thread.index == this.thread.activity.pointMarkers.size() - 1))
            {
                this.thread.activity.timeRangeContainer.setY(screenPoint.y - this.thread.activity.timeRangeContainer.getMeasuredHeight() - this.outHeight);
            } else
            {
                // Only the height, widthHeight[1], is used for the lift.
                int[] widthHeight = DeviceHelper.getFootPointWidthHeight(this.location.getStayTimeLevel(), this.location.getOrder(), -2);
                this.thread.activity.timeRangeContainer.setY(screenPoint.y - this.thread.activity.timeRangeContainer.getMeasuredHeight() - widthHeight[1] / 2);
            }
        }
    }

    /**
     * Runs once playback ends: sets the seek bar to the target, then shows markers at or before it and
     * hides the later ones.
     */
    static class FinishPlaybackRunnable implements Runnable
    {
        final PlaybackThread thread;

        FinishPlaybackRunnable(PlaybackThread thread)
        {
            this.thread = thread;
        }


        @Override
        public void run()
        {
            if (this.thread.activity.destroyed)
                return;
            // The bar ends at the target whether the loop ran to the last point, broke at the
            // target, or was stopped by the button.
            this.thread.activity.seekBar.setProgress(this.thread.targetProgress);
            if ((this.thread.activity.pointMarkers != null) && (!this.thread.activity.pointMarkers.isEmpty()))
            {
                int size = this.thread.activity.pointMarkers.size();
                int i = 0;
                // Rechecks destroyed on every pass because each step touches the activity's markers.
                while ((i < size) && (!this.thread.activity.destroyed))
                {
                    // locations must hold at least as many entries as pointMarkers.
                    DeviceLocation location = this.thread.activity.locations.get(i);
                    // Same time choice as the playback loop: begin when positive, otherwise time.
                    long timeValue = location.getBegin() != null && location.getBegin().intValue() > 0 ? location.getBegin().intValue() : location.getTime().intValue();
                    int progress = this.thread.activity.toProgress(timeValue);
                    CMarker marker = this.thread.activity.pointMarkers.get(i);
                    // Visibility changes only where it differs from the target; with a target of
                    // 50, a point at 13:00 (progress 54) is hidden and one at 11:00 (45) is shown.
                    if ((progress <= this.thread.targetProgress) && (!marker.isVisible()))
                    {
                        marker.setVisible(true);
                    } else if ((progress > this.thread.targetProgress) && (marker.isVisible()))
                    {
                        marker.setVisible(false);
                    }
                    i++;
                }
            }
            // destroyed is checked again because the loop above may have ended on it.
            if (!this.thread.activity.destroyed)
                this.thread.activity.stopPlayback();
        }
    }
}
