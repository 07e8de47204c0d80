package com.fentarex.niu.ui.ebicycle;

import android.content.Intent;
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
 * day, and a playback that reveals them one by one ({@code EbicycleFootMapActivity$19}).
 */
public class EbicycleFootMapActivity extends CommonActivity {

    private static final String TAG = EbicycleFootMapActivity.class.getSimpleName();

    private String udid;
    private FootDataRequest footDataRequest;
    private CMapView mapView;
    private Thread playThread;

    // Read by the playback thread and the runnables it posts.
    CMap map;
    Date selectedDate;
    List<DeviceLocation> locations = new ArrayList<DeviceLocation>();
    List<CMarker> pointMarkers = new ArrayList<CMarker>();
    SeekBar seekBar;
    View timeRangeContainer;
    TextView timeRangeText;
    volatile boolean playing;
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
            selectedDate = DataFormat.getDate(date + " 00:00:00");
        }
        footDataRequest = new FootDataRequest(this, EbicycleFootMapActivity.class);

        timeRangeContainer = findViewById(R.id.time_range_container);
        timeRangeText = (TextView) findViewById(R.id.tv_time_range);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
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
        mapView.getMapAsync(new OnCMapReadyCallback() {
            @Override
            public void onMapReady(CMap cMap) {
                map = cMap;
                map.getUiSettings().setRotateGesturesEnabled(false);
                loadFoot();
            }
        });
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
        if (DateUtils.compareDay(calendar.getTime(), new Date()) > 0) {
            return;
        }
        selectedDate = calendar.getTime();
        loadFoot();
    }

    private void loadFoot() {
        ((TextView) findViewById(R.id.foot_map_date)).setText(DataFormat.dateToString(selectedDate, "yyyy-MM-dd"));
        findViewById(R.id.eb_foot_next_day).setEnabled(DateUtils.compareDay(selectedDate, new Date()) < 0);
        footDataRequest.getFootList(udid, selectedDate, new DataRequestListener<LocationObject>() {
            @Override
            public void onSuccessResponse(LocationObject response, int type) {
                DeviceConfig device = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
                locations = LocationFilter.filterForFoot(device, selectedDate, response.getLocation());
                if (locations == null) {
                    locations = new ArrayList<DeviceLocation>();
                }
                drawLocations();
            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int type) {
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
        map.clear();
        pointMarkers = new ArrayList<CMarker>(locations.size());
        findViewById(R.id.foot_empty_view).setVisibility(locations.isEmpty() ? View.VISIBLE : View.GONE);
        seekBar.setProgress(100);
        if (locations.isEmpty()) {
            return;
        }
        int size = locations.size();
        int order = 0;
        List<CLatLng> points = new ArrayList<CLatLng>(size);
        for (int i = 0; i < size; i++) {
            DeviceLocation location = locations.get(i);
            int level = DeviceHelper.computeStayTimeLevel(selectedDate, location.getBegin(), location.getTime());
            location.setStayTimeLevel(level);
            if (level >= 2) {
                order++;
                location.setOrder(order);
            }
            CLatLng position = LocationHelper.getPosition(location);
            points.add(position);
            int icon;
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
            options.anchor(0.5f, i == 0 || i == size - 1 ? 1f : 0.5f);
            pointMarkers.add(map.addMarker(options));
        }
        if (size > 1) {
            map.addPolyline(new CPolylineOptions().color(getResources().getColor(R.color.color_3972be))
                    .width(UIHelper.convertDpToPx(this, 2)).add(points));
            map.getCameraUpdater().toLatLngBounds(points, UIHelper.convertDpToPxInt(this, 40));
        } else {
            map.getCameraUpdater().toLatLngZoom(points.get(0), MapApi.getParams().getDeviceLocationZoom());
        }
    }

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
        playing = true;
        findViewById(R.id.play_btn).setSelected(true);
        seekBar.setEnabled(false);
        timeRangeText.setText("");
        for (CMarker marker : pointMarkers) {
            marker.setVisible(false);
        }
        int progress = seekBar.getProgress() == 0 ? 100 : seekBar.getProgress();
        playThread = new EbicycleFootMapActivity$19(this, progress);
        playThread.start();
    }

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

    static int access$10900(EbicycleFootMapActivity activity, long seconds) {
        return activity.toProgress(seconds);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        destroyed = true;
        playing = false;
        mapView.onDestroy();
        super.onDestroy();
    }
}
