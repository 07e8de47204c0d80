/*
 * Shows one device's ride track for a chosen day on a map and lets the user step between trips and
 * ride days, switch between a coloured line and point markers, and replay the ride. Server
 * callbacks fill the day's points and trip list, and MyAsyncTask then draws one trip: its
 * onPreExecute fills locations on the main thread, drawFoot builds latLngs, segmentColors,
 * polylines and markers under lock, and disposeTrip sets the final icons and mode. The Baidu frame
 * callback reads those lists under the same lock and skips any frame while isBusy is set, so every
 * change is wrapped in isBusy plus lock and followed by refreshStartDot to force a redraw.
 * Direction arrows, the 50-second load timeout and the replay path are driven from uiHandler
 * messages and the map's render callbacks.
 */
package com.fentarex.niu.ui.ebicycle;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jalrotor.map.CMap;
import com.jalrotor.map.CMapOptions;
import com.jalrotor.map.CMapView;
import com.jalrotor.map.CUiSettings;
import com.jalrotor.map.OnCMapReadyCallback;
import com.jalrotor.map.impl.baidu.BaiduMapImpl;
import com.jalrotor.map.model.CBitmapDescriptor;
import com.jalrotor.map.model.CCameraPosition;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarker;
import com.jalrotor.map.model.CMarkerOptions;
import com.jalrotor.map.model.CPolyline;
import com.jalrotor.map.model.CPolylineOptions;
import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.FootMark;
import com.fentarex.niu.entity.MyStorkeFootMapObject;
import com.fentarex.niu.entity.MyStorkeLocationBean;
import com.fentarex.niu.entity.MyStrokeTripInfo;
import com.fentarex.niu.support.LocationFilter;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.FootDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.ui.device.FootCalendarActivity;
import com.fentarex.niu.ui.ebicycle.adapter.AdapterStrokeFoot;
import com.fentarex.niu.ui.ebicycle.helper.StrokeFootPopupWindow;
import com.fentarex.niu.util.ButtonUtils;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.DateUtils;
import com.fentarex.niu.util.ImageUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.mtoast.MyMessageUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * 电动车轨迹
 */
public class MyStrokeFootMapActivity2 extends CommonActivity implements DialogInterface.OnCancelListener {

    /**
     * Used as the log tag and passed to the CommonActivity constructor; footMarkTag is built from
     * it to tag the month date-list requests, so onDestroy can cancel them by that tag.
     */
    private final static String TAG = MyStrokeFootMapActivity2.class.getSimpleName();

    private final static String footMarkTag = TAG + "_FootMark";

    /**
     * Raised by the main thread around every block that changes drawing state under lock.
     * onMapDrawFrame checks it before taking lock and draws nothing for that frame while it is
     * true, so the frame callback neither waits on the main thread nor draws half-cleared lists.
     * drawFootView raises it and disposeTrip lowers it, so frames are skipped for the whole of a
     * draw.
     */
    private volatile boolean isBusy;

    /**
     * Created in loadFoot's success callback. loadFoot, the trip arrows, checkTrip and
     * onActivityResult cancel it before they clear, so a response that has not yet been applied is
     * not posted after a newer load has started.
     */
    private AsyncTask<MyStorkeFootMapObject, Integer, Void> drawTask = null;
    /**
     * Guards locations, latLngs, segmentColors, the marker lists and the range fields, which are
     * shared by the main thread, the background step of MyAsyncTask and the map's OpenGL frame
     * callback.
     */
    private Object lock = new Object();

    // 0: 轨迹由地图的 OpenGL 帧绘制, 1: 显示轨迹点图标
    private volatile int mapMode = 0;

    /**
     * Point-mode markers built by drawFoot: a start icon, one level circle for each interior point
     * and an end icon. For n capped points the list has n entries, and entry i sits at
     * locations[i] with i stored in its extra info.
     */
    private List<CMarker> footMarkers; // 轨迹图标
    /**
     * Built alongside footMarkers from the same indices (start dot, out-time circles, end dot), so
     * both lists have the same length when no marker fails. The mode-switch loops index
     * lineMarkers with footMarkers' size and rely on this.
     */
    private List<CMarker> lineMarkers; // 线上点

    /**
     * Baidu-typed copies of the drawn points, one for each location up to the 10000 cap. The frame
     * callback projects them to OpenGL coordinates on every frame, and segmentColors runs parallel
     * to this list.
     */
    private List<LatLng> latLngs = new ArrayList<LatLng>();
    /**
     * One colour per point. Entry 0 comes from the first point's speed, and entry i comes from the
     * segment that ends at point i. buildRectangles blends entries i-1 and i across segment i-1→i.
     */
    private List<Integer> segmentColors = new ArrayList<Integer>();

    /**
     * Points of the trip or day currently shown. drawMapStartOrEndIcon fills this list on the main
     * thread. drawFoot, the direction arrows, the replay path and the bottom info panel all read
     * it by index.
     */
    private List<MyStorkeLocationBean> locations = new ArrayList<MyStorkeLocationBean>();
    /**
     * One helper polyline per segment, added by drawFoot. Each carries the segment's length in km,
     * its direction ratios and its start index in its extra info.
     */
    private List<CPolyline> polylines = new LinkedList<CPolyline>();

    /**
     * Highlighted point range in line mode; -1 means no range. When rangeEnd is greater than
     * rangeStart, buildRectangles paints segments outside the range in outtimeColor and the frame
     * callback draws the range last. resetDrawIndex and clearTrips set both fields back to -1.
     */
    private volatile int rangeStart = -1;
    private volatile int rangeEnd = -1;
    private double secondsPerDay = 24 * 3600.0;

    private CBitmapDescriptor startIcon;
    private CBitmapDescriptor startDotIcon;
    private CBitmapDescriptor endIcon;
    private CBitmapDescriptor endDotIcon;
    private CBitmapDescriptor levelCircleIcon;//中圈
    private CBitmapDescriptor outtimeCircleIcon;//大圈
    private CBitmapDescriptor arrowIcon;
    private CBitmapDescriptor showAllStartIcon;
    private CBitmapDescriptor showAllEndIcon;

    /**
     * Textures drawn at the first and last point in line mode. drawMapStartOrEndIcon swaps them
     * between the whole-day images and the single-trip images before each draw.
     */
    private Bitmap startBitmap;
    private Bitmap endBitmap;
    /**
     * Rotated by each point's course to make the direction arrows that uiHandler and addArrowView
     * place over the map.
     */
    private Bitmap routeMarkerBitmap;
    private Bitmap showAllStartBitmap;
    private Bitmap showAllEndBitmap;
    /**
     * Pixel size of the start-point image. fitBounds uses these values to pad the camera bounds so
     * that icons at the edge of the box stay inside the view.
     */
    private int iconWidth, iconHeight;
    /**
     * Colour used for segments outside the highlighted range and for a one-point range.
     */
    int outtimeColor;
    private ImageView dateLeftArrow, dateRightArrow;
    private LinearLayout dateLeftLayout, dateRightLayout;
    private Calendar nowCalendar;
    private Date today;
    /**
     * Becomes true once a draw has finished in disposeTrip or a request has failed. The day-arrow
     * handlers and onActivityResult only start a new day load while it is true, and they set it
     * false when they do, so a second day switch is refused until the first one has drawn.
     */
    private boolean isDateLoadPending;
    private float iconHeight_2;
    private View bottomFootView;
    /**
     * Arrow marker added over the tapped point in point mode. clearSelection and showMarkerInfo
     * remove the old one first, so at most one exists at a time.
     */
    private CMarker selectedMarker;
    private TextView bottomTimeText;
    private TextView bottomNameText1;
    private TextView bottomNameText2;
    private TextView bottomSpeedText;
    private TextView accuracyText;
    private View noTripView;
    private View guideView;
    /**
     * Month cursor for loadDateTrips. The listener steps it one month for each empty response.
     */
    private Calendar pickerCalendar;

    /**
     * Ride days of the loaded month, as yyyy-MM-dd 10:00:00 strings in the order the server
     * returned them. The day arrows find the shown day in this list and move to its neighbour; at
     * either end of the list they fall back to loadDateTrips.
     */
    private List<StringBuffer> dateStrings;

    private RelativeLayout arrowLayout;
    /**
     * Zoom level of the last line-mode frame; uiHandler case 4 reads it to pick the spacing
     * between arrows.
     */
    private float lastZoom;
    // 1: 绘制轨迹线, 2: 显示轨迹点
    private int nextMapMode;

    /**
     * Created once by showLoading and reused afterwards. MyAsyncTask makes it ignore keys and
     * outside taps, and the timeout turns outside taps back on.
     */
    private Dialog loadingDialog;//加载动画

    private FrameLayout startLoadingLayout;

    /**
     * OpenGL units per screen pixel, measured once in onMapLoaded. drawEndpointTexture multiplies
     * bitmap sizes by it so the endpoint icons keep roughly their pixel size at that zoom.
     */
    private float metersPerPixel;
    private volatile int pendingIndex;

    private TextView tripSummaryText, startAddressText, endAddressText;
    /**
     * Index of the shown trip in footMapObject's trip list. The trip arrows can move it out of
     * range; MyAsyncTask.onPreExecute clamps it back to the range 0 to size-1.
     */
    private int tripIndex;
    /**
     * Last day response, kept so that trip switches can redraw without another request.
     */
    private MyStorkeFootMapObject footMapObject;
    private boolean isCleared;
    private FrameLayout pointLayout;
    private FrameLayout pointNumLayout;
    private int pointSize;
    private FootDataRequest footDataRequest;
    /**
     * True while the line replay or the point reveal runs. Most navigation clicks are refused
     * while it is set, and the reveal thread stops once it turns false.
     */
    private volatile boolean isAnimPlaying;
    /**
     * Set by setAnimPoint after the replay path is built, and cleared on every map frame.
     * startPlayLoop only plays when no frame has drawn since the path was computed from screen
     * positions.
     */
    private volatile boolean isAnimReady = false;

    /**
     * Point-mode reveal thread; the play button starts no new animation while this thread is
     * alive.
     */
    private Thread animThread;
    /**
     * Set at the very end of onDestroy; the reveal thread and its posted runnables check it before
     * touching views.
     */
    private boolean isDestroyed;
    private AnimatorSet animatorSet;
    /**
     * Records whether the last draw showed the whole day's points (true) or a single trip. The
     * iv_trip click draws the other mode.
     */
    private boolean tripLoadMode;
    private ImageView startStatusIcon, endStatusIcon;
    /**
     * Earliest ride day at 23:59:59, built by loadDateRange(2). It is null until then, and while
     * it is null the day-arrow clicks do nothing.
     */
    private StringBuffer minDateText;

    /**
     * Run the 50-second load timeout, which setTimeOut arms and removeTimeOut cancels.
     */
    private Handler timeOutHandler;
    private Runnable timeOutRunnable;
    private FrameLayout actGuideLayout;

    /**
     * One-shot request for clearTrips to call map.clear(). It is set before a redraw that must
     * drop the old markers and polylines, and clearTrips resets it after use.
     */
    private boolean needClearMap;
    /**
     * Gate for the switching clicks. It is cleared when a switch starts and set again when the map
     * has rendered (render callback, uiHandler case 1, or disposeTrip when no markers were built)
     * or when a request fails.
     */
    private boolean canClick;

    private LinearLayout dateContentLayout;

    private SlidingUpPanelLayout slidingPanel;
    private LinearLayout carTopLayout;
    private ImageView carImage;
    private View carLineView;
    private MyStrokeFootAnim mWalkingAnim;
    private ImageView dateMoreIcon;

    private RecyclerView tripRecyclerView;
    private AdapterStrokeFoot tripAdapter;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout carViewLayout;
    private TextView carTimeText;

    private String udid;
    private Integer checkTime;
    /**
     * Set when the device config's gspeed value equals 1; only showMarkerInfo reads it.
     */
    private boolean isGspeedDevice;
    private CMapView mapView;
    private CMap map;
    /**
     * Day being shown. Days loaded from the month lists are given a time of 10:00 on that day.
     */
    private Date selectedDate;
    /**
     * Shared index buffer for two triangles per quad, reused by every drawRectangles call.
     */
    private ShortBuffer indexBuffer;
    private int screenWidth;
    private int screenHeight;
    private int pointViewSize;
    private int pointCircleSize;
    /**
     * Full width of the track. buildRectangles offsets the quad edges by half of it, and it is
     * also the width of the helper polylines.
     */
    private float lineWidth;
    private TextView dateText;
    private View tripAnimArrow;
    private View playButton;
    private ImageView linePointButton;
    private View emptyView;
    private TextView emptyText;
    private Bitmap arrowBitmap;
    private FrameLayout coincideContainer;

    /**
     * GL texture name of the current endpoint texture, or -1 when none exists. drawEndpointTexture
     * creates a texture and deletes it within each call.
     */
    private int textureId = -1;
    /**
     * Point indices counted as covered. The frame callback skips the start texture when this set
     * holds 0 and the end texture when it holds -1.
     */
    private Set<Integer> visibleIndexSet = new HashSet<>();
    private List<BitmapInfo> bitmapInfos = new ArrayList<>();
    /**
     * Request code used to open the trip list. onActivityResult compares this value with
     * resultCode.
     */
    private int tripRequestCode = 2;
    boolean firstDraw = true;
    long timestamp = 0L;

    public MyStrokeFootMapActivity2() {
        super(TAG, R.string.my_stroke_foot_map_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setSlideFinishEnable(false);

        setContentView(R.layout.my_stroke_foot_map_activity2);

        Intent intent = getIntent();
        udid = intent.getStringExtra("udid");
        checkTime = intent.getIntExtra("checkTime", 0);
        // Looks up the device config. A gspeed value of 1 marks the device for the rotation branch
        // in showMarkerInfo.
        DeviceConfig config = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);

        if (config.getGspeed() != null && config.getGspeed() == 1) {
            isGspeedDevice = true;
        }

        // 初始化UI
        initViews();

        // Without a checkTime, the screen searches back from selectedDate's month for the latest
        // ride day and creates the map once that day is found. With a checkTime, it shows that
        // day: it creates the map first and loads the date list and the date bounds at the same
        // time.
        if (checkTime == null || checkTime == 0) {
            loadDateTrips(savedInstanceState, 1, true);
        } else {
            selectedDate = DataFormat.toDate(checkTime);
            Log.i(TAG, "onCreate: " + selectedDate);
            initDateList(selectedDate, savedInstanceState);
        }

        // Arms the 50-second timeout. Map frames re-arm it, and the render-finished callback
        // removes it.
        setTimeOut();
    }

    private void noop() {
    }

    /**
     * Finds a month that has ride days and picks a day in it. sure 1 searches backwards and takes
     * the month's last day; any other value searches forwards and takes the first day. On the
     * first load the request is for selectedDate's own month and the map is created once a day is
     * found. Otherwise the request starts one month before or after selectedDate, and the day's
     * points load directly with tripIndex 999, which means the first trip.
     */
    private void loadDateTrips(final Bundle savedInstanceState, final int sure, final boolean firstLoad) {
        // Shared with the listener below, which steps this calendar one month for each empty
        // response and asks again.
        pickerCalendar = Calendar.getInstance();

        pickerCalendar.setTime(selectedDate);

        DataRequestListener<FootMark> dateListener = new DataRequestListener<FootMark>() {

            @Override
            public void onSuccessResponse(FootMark response, int requestId) {
                if (!isDestroyed) {
                    int year;
                    int month;
                    int day;

                    // An empty month moves the cursor one month in the search direction and asks
                    // again. The search stops silently once it passes the current month or falls
                    // before the fixed earliest month.
                    if (response.getDate().size() <= 0) {

                        if (sure == 1) {
                            pickerCalendar.add(Calendar.MONTH, -1);
                        } else {
                            pickerCalendar.add(Calendar.MONTH, 1);
                        }
                        Log.i("nowtimes", "getTimeData: " + pickerCalendar.getTimeInMillis()
                                + " nowTime = " + new Date().getTime());

                        // 继续判断是否超出行程的选择范围（超出本月、骑行最早时间）
                        int yearMonth = DataFormat.getYearMonth(pickerCalendar.getTime());
                        if (yearMonth > DataFormat.getYearMonth(new Date())) {
                            Log.i(TAG, "onSuccessResponse:选择行程日期超过本月 ");
                        } else if (DataFormat.getYearMonth(DataFormat.getDate("2017-01-01 10:00:00")) > yearMonth) {
                            Log.i(TAG, "onSuccessResponse: 超过最早时间");
                        } else {
                            year = pickerCalendar.get(Calendar.YEAR);
                            month = pickerCalendar.get(Calendar.MONTH) + 1;
                            // Passes this same listener again, so the search continues until a
                            // month with rides turns up or a bound is reached.
                            footDataRequest.getMyStrokeDate(udid, year, month, this, true);
                        }

                    } else {

                        // A month with rides was found: the old track is cleared, then the day
                        // string is built with leading zeros so DataFormat.getDate receives
                        // yyyy-MM-dd HH:mm:ss. For example, month 3 and day 7 become 03 and 07.
                        clearTrips(true);
                        year = response.getYear();
                        month = response.getMonth();
                        // A backward search lands on the month's last ride day and a forward
                        // search on its first, so the day arrows move to the nearest ride day
                        // across the month boundary.
                        if (sure == 1) {
                            day = (Integer) response.getDate().get(response.getDate().size() - 1);
                        } else {
                            day = (Integer) response.getDate().get(0);
                        }

                        StringBuffer dateTime = new StringBuffer();
                        dateTime.append(year);
                        dateTime.append("-");
                        if (month < 10) {
                            dateTime.append("0");
                            dateTime.append(month);
                            dateTime.append("-");
                        } else {
                            dateTime.append(month);
                            dateTime.append("-");
                        }
                        if (day < 10) {
                            dateTime.append("0");
                            dateTime.append(day);
                            dateTime.append(" ");
                        } else {
                            dateTime.append(day);
                            dateTime.append(" ");
                        }

                        dateTime.append("10:00:00");
                        Log.i(TAG, "getTimeData: " + dateTime.toString());
                        // The 10:00 time matches the format of the dateStrings entries, so the day
                        // arrows' date-part comparison finds this day.
                        selectedDate = DataFormat.getDate(dateTime.toString());

                        if (firstLoad) {
                            // 初始化地图，并加载数据，绘制出足迹来
                            initMapView(savedInstanceState);
                        } else {
                            // 999 tells loadFoot to draw the first trip of the new day.
                            loadFoot(udid, selectedDate, 999);
                        }

                        // Rebuilds the month's day list that the day arrows walk through, in
                        // server order.
                        dateStrings.clear();
                        for (int i = 0; i < response.getDate().size(); i++) {
                            StringBuffer dateString = new StringBuffer();
                            int day1 = (Integer) response.getDate().get(i);
                            dateString.append(year);
                            dateString.append("-");
                            if (month < 10) {
                                dateString.append("0");
                                dateString.append(month);
                                dateString.append("-");
                            } else {
                                dateString.append(month);
                                dateString.append("-");
                            }
                            if (day1 < 10) {
                                dateString.append("0");
                                dateString.append(day1);
                                dateString.append(" ");
                            } else {
                                dateString.append(day1);
                                dateString.append(" ");
                            }

                            StringBuffer dat = dateString.append("10:00:00");
                            dateStrings.add(dat);
                        }
                    }
                }
            }

            // Turns off loading, allows clicks again and sets isDateLoadPending, so the day arrows
            // work again after a failed request.
            @Override
            public boolean onErrorResponse(DataRequestException ex, int requestId) {
                hideLoading();
                updateEmptyState(0);
                showToastMsg(ex.getMessage());
                canClick = true;
                isDateLoadPending = true;
                return false;
            }
        };

        // The first load asks for selectedDate's own month. Later loads start one month before it
        // (sure 1) or one month after it, because the caller only gets here when the current month
        // has no nearer day in that direction.
        if (firstLoad) {
            pickerCalendar.getTime();
            int nowYear = pickerCalendar.get(Calendar.YEAR);
            int nowMonth = pickerCalendar.get(Calendar.MONTH) + 1;
            footDataRequest.getMyStrokeDate(udid, nowYear, nowMonth, dateListener, true);
        } else {

            if (sure == 1) {
                Calendar instance = Calendar.getInstance();
                instance.setTime(selectedDate);
                instance.add(Calendar.MONTH, -1);
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH) + 1;
                footDataRequest.getMyStrokeDate(udid, year, month, dateListener, true);
            } else {
                Calendar instance = Calendar.getInstance();
                instance.setTime(selectedDate);
                instance.add(Calendar.MONTH, 1);
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH) + 1;
                Log.i("nowtimes", "getTimeData: " + instance.getTimeInMillis() + " nowTime = " + new Date().getTime());
                footDataRequest.getMyStrokeDate(udid, year, month, dateListener, true);
            }
        }

    }

    /**
     * Creates the map view with the zoom and scale controls off and adds it to fill the map
     * container. It then asks for the map asynchronously; bindMap runs when the map is ready. The
     * saved state is passed on to the map view's onCreate.
     */
    private void initMapView(Bundle savedInstanceState) {
        CMapOptions options = new CMapOptions();
        options.setScaleControlEnabled(false);
        options.setZoomControlsEnabled(false);
        mapView = MapApi.getInstance().createMapView(this, options);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout mapLayout = (FrameLayout) findViewById(R.id.foot_map_layoutMap);
        mapLayout.setVisibility(View.VISIBLE);
        mapView.addTo(mapLayout, params);

        mapView.getMapAsync(new OnCMapReadyCallback() {
            @Override
            public void onMapReady(CMap map) {
                // 绑定地图
                bindMap(map);
                // Compass, rotation and tilt are turned off here, and setMapGesturesEnabled keeps
                // them off whenever it turns gestures back on.
                mapView.getMap().getUiSettings().setCompassEnabled(false);
                mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
                mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
            }
        });

        mapView.onCreate(savedInstanceState);
    }

    /**
     * Stores the map and registers its listeners. The map-loaded callback starts the first day
     * load with tripIndex 99, which onPreExecute clamps to the last trip when the day has fewer
     * than 100 trips. On the Baidu implementation it also hooks up the OpenGL frame callback that
     * draws the track, the render-finished callback that ends loading and prepares the replay, and
     * a touch listener. The click listeners clear a point selection or show one.
     */
    private void bindMap(CMap map) {
        this.map = map;

        this.map.setOnMapLoadedListener(new CMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                loadFoot(udid, selectedDate, 99);
                // Only the Baidu implementation gets the line-mode drawing, because it needs the
                // native projection's OpenGL coordinates and its frame callback.
                if (MyStrokeFootMapActivity2.this.map instanceof BaiduMapImpl) {
                    Log.i(TAG, "onMapLoaded: ");
                    final BaiduMap baiduMap = (BaiduMap) MyStrokeFootMapActivity2.this.map.getNativeMap();

                    // Converts the left edge and the centre of the middle screen row to OpenGL
                    // coordinates. Their x gap divided by half the screen width in pixels gives
                    // OpenGL units per pixel at the load zoom. For example, a 540 px half-width
                    // and an x gap of 1080 units give 2.0.
                    int centerX = PhoneInfoUtils.getScreenWidth(MyStrokeFootMapActivity2.this) / 2;
                    int centerY = PhoneInfoUtils.getScreenHeight(MyStrokeFootMapActivity2.this) / 2;
                    LatLng left = baiduMap.getProjection().fromScreenLocation(new Point(0, centerY));
                    LatLng center = baiduMap.getProjection().fromScreenLocation(new Point(centerX, centerY));
                    PointF gl1 = baiduMap.getProjection().toOpenGLLocation(left, baiduMap.getMapStatus());
                    PointF gl2 = baiduMap.getProjection().toOpenGLLocation(center, baiduMap.getMapStatus());
                    metersPerPixel = Math.abs(gl1.x - gl2.x) / centerX;

                    // The line-mode track, the arrow updates and the endpoint textures are drawn
                    // from this callback on every frame.
                    baiduMap.setOnMapDrawFrameCallback(drawFrameCallback);
                    baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            Log.i(TAG, "地图加载完成回调接口 setOnMapLoadedCallback: ");
                        }
                    });
                    // When rendering finishes, loading ends, the replay path is built from the
                    // points' current screen positions, clicks are allowed again and the timeout
                    // is removed.
                    baiduMap.setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback() {
                        @Override
                        public void onMapRenderFinished() {
                            Log.i(TAG, "地图渲染完成回调接口 setOnMapRenderCallbadk: ");
                            Logger.debug(TAG, "开始加载动画显示");
                            hideLoading();
                            setAnimPoint();
                            canClick = true;
                            removeTimeOut();
                        }
                    });

                    baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                        }

                        @Override
                        public boolean onMapPoiClick(MapPoi mapPoi) {
                            return false;
                        }
                    });
                    // Any touch hides the replay arrow unless the replay is playing, because the
                    // arrow is positioned in screen pixels computed before the touch.
                    baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

                        @Override
                        public void onTouch(MotionEvent event) {
                            Logger.debug(TAG, "地图触摸事件 setOnMapTouchListener");
                            if (!isAnimPlaying && tripAnimArrow.getVisibility() != View.INVISIBLE) {
                                tripAnimArrow.setVisibility(View.INVISIBLE);
                            }
                        }
                    });

                }
            }
        });

        // Tapping empty map drops the selected point and any highlight range, then forces a
        // redraw. isBusy is raised before lock is taken, so the frame callback skips frames
        // instead of waiting on the lock.
        this.map.setOnMapClickListener(new CMap.OnMapClickListener() {

            @Override
            public void onMapClick(CLatLng point) {
                clearSelection();
                isBusy = true;
                synchronized (lock) {
                    resetDrawIndex();
                }
                isBusy = false;
                refreshStartDot();
            }

        });

        this.map.setOnCameraChangeListener(new CMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CCameraPosition position) {
            }

            @Override
            public void onCameraChangeFinish(CCameraPosition position) {
                noop();
            }
        });

        // Only point mode (mapMode 1) reacts, and only while no animation plays. Point markers
        // carry an index and no trip key, so trip reads -1 and passes the check. showMarkerInfo
        // fills the bottom panel and the range is cleared. Returning true consumes the click; any
        // exception falls through to returning false.
        this.map.setOnMarkerClickListener(new CMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(CMarker marker) {
                if (marker != null && !isAnimPlaying) {
                    Bundle data = marker.getExtraInfo();
                    int trip = data.getInt("trip", -1);
                    int index = data.getInt("index", -1);

                    switch (mapMode) {
                        case 1:
                            if (trip <= 0 && index >= 0) {
                                try {
                                    showMarkerInfo(marker, true);
                                    isBusy = true;
                                    synchronized (lock) {
                                        resetDrawIndex();
                                    }
                                    isBusy = false;
                                    refreshStartDot();
                                    return true;
                                } catch (Exception e) {
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                return false;
            }
        });

        this.map.setOnPolylineClickListener(new CMap.OnPolylineClickListener() {

            @Override
            public boolean onPolylineClick(CPolyline polyline) {
                return false;
            }
        });

    }

    /**
     * Removes the selection arrow, hides the bottom info panel and, in point mode, shows again
     * every point marker that showMarkerInfo hid.
     */
    private void clearSelection() {
        if (selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker = null;
        }

        //收起底部地址信息
        if (bottomFootView.getVisibility() != View.GONE) {
            bottomFootView.setVisibility(View.GONE);
        }

        if (mapMode == 1 && footMarkers != null && footMarkers.size() > 0) {
            for (CMarker m : footMarkers) {
                if (!m.isVisible()) {
                    m.setVisible(true);
                }
            }
        }
    }

    /**
     * Shows the bottom panel for the tapped point, unless that point is already selected. It hides
     * every point marker, shows the tapped one again, adds an arrow marker above interior points
     * or above a lone single point, and pans the camera to the point over 400 ms. The index comes
     * from the marker's extra info and indexes locations.
     */
    private void showMarkerInfo(CMarker marker, boolean isMoveToCenter) {

        if (marker.getExtraInfo() != null) {
            int index = marker.getExtraInfo().getInt("index", -1);

            if (index >= 0
                    && (selectedMarker == null || selectedMarker.getExtraInfo() == null || selectedMarker
                    .getExtraInfo().getInt("index", -1) != index)) {

                //显示底部地址信息
                if (bottomFootView.getVisibility() != View.VISIBLE) {
                    bottomFootView.setVisibility(View.VISIBLE);
                }

                // The previous arrow is removed before a new one may be added, so at most one
                // selection marker exists.
                if (selectedMarker != null) {
                    selectedMarker.remove();
                    selectedMarker = null;
                }

                final MyStorkeLocationBean bean = locations.get(index);
                CLatLng point = LocationHelper.getPosition1(bean);

                String time = DataFormat.stampToDate(bean.getTime() + "");
                bottomTimeText.setText(time);
                bottomNameText1.setText(bean.getLandmark());
                bottomNameText2.setText(bean.getLandmark());
                bottomSpeedText.setText(" | " + "速度" + bean.getSpeed() + "km/h");
                accuracyText.setText("精度" + bean.getAccuracy() + "米内");

                // Every point marker is hidden so that only the tapped one stays visible;
                // clearSelection shows them all again.
                if (footMarkers != null && footMarkers.size() > 0) {
                    for (CMarker m : footMarkers) {
                        if (m.isVisible()) {
                            m.setVisible(false);
                        }
                    }
                }

                marker.setVisible(true);

                // Uses the same 10000 cap as drawFoot, so index comparisons match the markers that
                // were actually built.
                int count = getCappedSize(locations);

                // Only interior points, or a point that is alone, get the arrow. With 5 points,
                // indices 1 to 3 qualify and indices 0 and 4 do not.
                if (count > 1 && index > 0 && index < count - 1 || count == 1 && index == 0) {
                    CMarkerOptions markerOptions = new CMarkerOptions();
                    markerOptions.position(point);
                    markerOptions.icon(this.arrowIcon);
                    // Anchoring at the bottom centre puts the arrow's tip on the point.
                    markerOptions.anchor(0.5f, 1.0f);
                    selectedMarker = this.map.addMarker(markerOptions);
                    // In line mode the arrow marker exists but stays hidden.
                    if (mapMode == 0) {
                        selectedMarker.setVisible(false);
                    }
                    Bundle data = new Bundle();
                    data.putInt("index", index);

                    if (isGspeedDevice) {
                        Integer degree = 0;
                        if (degree != null && degree > 0) {
                            selectedMarker.setRotation(-degree);
                            data.putFloat("degree", degree);
                            data.putBoolean("hasDegree", true);
                        }
                    }

                    selectedMarker.setExtraInfo(data);
                }

                // Runs for every newly selected point, even when no arrow was added.
                this.map.getCameraUpdater().toLatLng(point, 400);

            }
        }
    }

    /**
     * Starts loading one day's points and trips. It shows the loading dialog, cancels a pending
     * draw, clears the track under lock, refreshes the day-arrow images from the date bounds and
     * requests the day. tripIndex chooses what is drawn on success: 99 the last trip (after
     * clamping), 999 the first trip, and any other value that trip.
     */
    private void loadFoot(final String udid, final Date date, final int tripIndex) {
        // 加载足迹（先获取数据，再进行绘制）
        showLoading();

        if (drawTask != null) {
            drawTask.cancel(true);
        }

        // isBusy goes up before lock is taken, so the frame callback skips frames rather than
        // waiting while clearTrips empties the shared lists.
        isBusy = true;
        synchronized (lock) {
            clearTrips(true);
        }

        isBusy = false;
        refreshStartDot();

        selectedDate = date;

        // Skipped for the initial load (99) and until loadDateRange has filled both bounds. The
        // right arrow shows its plain image once selectedDate is on or after midnight of the
        // latest ride day. The left arrow shows its plain image when selectedDate is before the
        // end of the earliest ride day. The day-arrow click handlers treat the plain image as the
        // boundary.
        if (!TextUtils.isEmpty(maxDateText) && !TextUtils.isEmpty(minDateText) && selectedDate != null && tripIndex != 99) {
            Date maxD = DataFormat.getDate(maxDateText.toString());
            Date minD = DataFormat.getDate(minDateText.toString());

            if (selectedDate.before(maxD)) {
                dateRightArrow.setImageResource(R.drawable.my_stroke_foot_date_gray_to_right_image);
            } else {
                dateRightArrow.setImageResource(R.drawable.my_stroke_foot_date_to_right_image);
            }
            Log.i(TAG, "drawFoot: minData= " + minDateText + " minD=");

            if (!selectedDate.before(minD)) {
                dateLeftArrow.setImageResource(R.drawable.my_stroke_foot_date_gray_to_left_image);
            } else {
                dateLeftArrow.setImageResource(R.drawable.my_stroke_foot_date_to_left_image);
            }

        }

        // Updates the header straight away, before the request returns.
        showDate(selectedDate);

        DataRequestListener<MyStorkeFootMapObject> dateListener = new DataRequestListener<MyStorkeFootMapObject>() {

            @Override
            public void onSuccessResponse(final MyStorkeFootMapObject response, int requestId) {

                Logger.debug(TAG, "地图显示不出来，啥玩意: 请求数据 成功 getMyStrokeFootList ");

                // doInBackground only publishes progress, so onProgressUpdate, which runs on the
                // main thread, applies the response. Cancelling drawTask before then keeps that
                // progress callback from being posted.
                drawTask = new AsyncTask<MyStorkeFootMapObject, Integer, Void>() {

                    @Override
                    protected Void doInBackground(MyStorkeFootMapObject... params) {
                        publishProgress();
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... progress) {
                        Log.i(TAG, "onProgressUpdate: ");
                        // Ignored if the activity is finishing. The trip list adapter is rebuilt
                        // from the response before the draw starts.
                        if (!isFinishing()) {
                            footMapObject = response;
                            //初始化行程
                            initTripList(response);
                            // 99 is passed on unchanged and clamped later to the last trip; 999
                            // becomes trip 0; any other value is stored as the current trip.
                            if (tripIndex == 99) {
                                startAsyncDraw(response, date, tripIndex, false, true, 1);
                            } else if (tripIndex == 999) {
                                startAsyncDraw(response, date, 0, false, true, 1);
                            } else {
                                footMapObject.getMyStrokeTripInfos();
                                MyStrokeFootMapActivity2.this.tripIndex = tripIndex;
                                startAsyncDraw(response, date, MyStrokeFootMapActivity2.this.tripIndex, false, true, 1);
                            }
                        }
                    }

                    @Override
                    protected void onPostExecute(Void result) {

                    }
                };
                // Runs on the shared thread pool, so it does not queue behind other serial
                // AsyncTasks.
                drawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public boolean onErrorResponse(DataRequestException ex, int requestId) {
                Logger.debug(TAG, "地图显示不出来，啥玩意: 请求数据 成功 onErrorResponse ");
                hideLoading();
                updateEmptyState(0);
                showToastMsg(ex.getMessage());
                canClick = true;
                isDateLoadPending = true;
                return false;
            }
        };
        DataFormat.dateToString(date, "yyyyMMdd");
        footDataRequest.getMyStrokeFootList(udid, selectedDate, dateListener);
    }

    /**
     * Builds the drawing data for beanList, which is always the locations field and is used under
     * lock. It produces latLngs and segmentColors for the frame callback, one helper polyline per
     * segment, and both marker lists. With a single point it shows that point's markers at once
     * and switches to point mode. At most 10000 points are used, and the camera is then fitted to
     * the points.
     */
    private void drawFoot(List<MyStorkeLocationBean> beanList) {

        if (beanList == null || beanList.isEmpty()) {
            return;
        }

        noop();
        int count = beanList.size();

        // 生成百度坐标点集合
        if (count > 0) {
            CLatLng first = LocationHelper.getPosition1(beanList.get(0));
            this.latLngs.add(toLatLng4(first));
        }

        if (count >= 2) {
            MyStorkeLocationBean lastBean = beanList.get(0);
            MyStorkeLocationBean currentBean;
            // Capping after the first point keeps every list below in step: latLngs,
            // segmentColors, lineMarkers and footMarkers each get count entries.
            count = getCappedSize(beanList);

            this.lineMarkers = new ArrayList<CMarker>(count);

            // 添加起点
            CMarker firstDot = addPointMarker(0, this.startDotIcon, true);
            if (firstDot != null) {
                firstDot.setVisible(false);
                this.lineMarkers.add(firstDot);
            }

            CLatLng lastPoint = LocationHelper.getPosition1(lastBean);

            // The first point's colour comes from its own speed, or 0 when the speed is missing,
            // so segmentColors has one entry per point.
            this.segmentColors.add(getSpeedColor(lastBean.getSpeed() != null ? lastBean.getSpeed().intValue() : 0.0f));
            Log.i(TAG, "drawFootAfterDataReady: " + count + "  locations= " + beanList.size());
            for (int i = 1; i < count; i++) {
                currentBean = beanList.get(i);
                // Distance in km between consecutive points. The two ratios below divide degree
                // differences by this distance, which makes them degrees per km; both are 0 for
                // points that coincide.
                float distanceKm = calcDistanceKm(lastBean, currentBean);

                CLatLng currentPoint = LocationHelper.getPosition1(currentBean);

                // Helper polyline with colour 0 at z-index 1. The coloured track itself is drawn
                // by the frame callback; these polylines hold per-segment data in their extra
                // info.
                CPolylineOptions polylineOptions = new CPolylineOptions()
                        .color(0).zIndex(1.0f)
                        .width(this.lineWidth).add(lastPoint).add(currentPoint);

                CPolyline polyline = this.map.addPolyline(polylineOptions);
                double latLen = currentPoint.getLatitude() - lastPoint.getLatitude();
                double lngLen = currentPoint.getLongitude() - lastPoint.getLongitude();

                float sin = distanceKm <= 0 ? 0.0f : (float) (latLen / distanceKm);
                float cos = distanceKm <= 0 ? 0.0f : (float) (lngLen / distanceKm);

                // A reported positive speed picks the colour directly; otherwise the speed is
                // derived from the distance and the elapsed time between the two points.
                int color;
                if (currentBean.getSpeed() != null && currentBean.getSpeed() > 0) {
                    color = getSpeedColor((float) currentBean.getSpeed().intValue());
                } else {
                    color = getSegmentColor(lastBean, currentBean, distanceKm);
                }

                this.segmentColors.add(color);

                // 保存对应的数据
                Bundle data = new Bundle();
                data.putFloat("length", distanceKm);
                data.putFloat("sin", sin);
                data.putFloat("cos", cos);
                // Stores i - 1, the index of the segment's starting point.
                data.putInt("index", i - 1);
                polyline.setExtraInfo(data);

                polylines.add(polyline);

                // 添加百度地图坐标点
                this.latLngs.add(toLatLng4(currentPoint));

                // 添加中间点
                if (i < count - 1) {
                    // Interior points only. The start and end dots are added outside the loop, so
                    // each index appears once in lineMarkers.
                    CMarker marker = addPointMarker(i, this.outtimeCircleIcon, false);
                    if (marker != null) {
                        this.lineMarkers.add(marker);
                    }
                }

                lastBean = currentBean;
                lastPoint = currentPoint;
            }

            CMarker marker;

            // 添加终点
            marker = addPointMarker(count - 1, this.endDotIcon, true);
            if (marker != null) {
                marker.setVisible(false);
                this.lineMarkers.add(marker);
            }

            // Point-mode markers: the start and end icons are set hidden, and the interior level
            // circles are created hidden by addPointMarker. Point mode therefore shows nothing
            // until a mode switch makes these markers visible.
            this.footMarkers = new ArrayList<CMarker>(count);

            // 添加起点
            marker = addPointMarker(0, this.startIcon, true);
            if (marker != null) {
                marker.setVisible(false);
                this.footMarkers.add(marker);
            }

            // 添加中间点
            for (int i = 1; i < count - 1; i++) {
                marker = addPointMarker(i, this.levelCircleIcon, false);
                if (marker != null) {
                    this.footMarkers.add(marker);
                }
            }

            // 添加终点
            marker = addPointMarker(count - 1, this.endIcon, true);
            if (marker != null) {
                marker.setVisible(false);
                this.footMarkers.add(marker);
            }

        } else if (count == 1) {

            // A single point cannot form a segment, so point mode is forced and both of its
            // markers are shown immediately.
            this.footMarkers = new ArrayList<CMarker>(1);
            this.lineMarkers = new ArrayList<CMarker>(1);
            this.mapMode = 1;

            CMarker marker = addPointMarker(0, this.outtimeCircleIcon, false);
            if (marker != null) {
                marker.setVisible(true);
                this.lineMarkers.add(marker);
            }

            marker = addPointMarker(0, this.showAllEndIcon, false);
            if (marker != null) {
                marker.setVisible(true);
                this.footMarkers.add(marker);
            }

        }

        // Runs for every non-empty list, including the single-point case.
        moveCameraToLocations(beanList);
    }

    /**
     * Adds a marker at locations[index] with the given icon and stores index in its extra info,
     * which is the key that marker clicks and showMarkerInfo read. With showName true the marker
     * is visible and uses the default anchor; with false it is hidden and centred on the point.
     * Any exception, such as an index past the end of locations, returns null, and callers skip
     * null markers.
     */
    private CMarker addPointMarker(int index, CBitmapDescriptor icon, boolean showName) {
        CMarker marker = null;

        try {
            MyStorkeLocationBean bean = locations.get(index);
            CMarkerOptions options = new CMarkerOptions();
            options.position(LocationHelper.getPosition1(bean));
            options.icon(icon);
            if (showName) {
                options.visible(true);
            } else {
                options.visible(false);
                options.anchor(0.5f, 0.5f);
            }
            marker = this.map.addMarker(options);
            Bundle data = new Bundle();
            data.putInt("index", index);
            marker.setExtraInfo(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            marker = null;
        }

        return marker;
    }

    /**
     * Returns the cached circle icon when index is negative and the cache is already filled.
     * Otherwise a negative index renders pointLayout with the medium circle background (middle
     * true) or the large one at pointCircleSize and caches the result. A non-negative index gives
     * a transparent square of pointSize. initViews only calls it with -1, to fill both caches.
     */
    private CBitmapDescriptor createPointIcon(boolean middle, int index) {
        CBitmapDescriptor result;
        if (index < 0 && middle && this.levelCircleIcon != null) {
            result = this.levelCircleIcon;
        } else if (index < 0 && !middle && this.outtimeCircleIcon != null) {
            result = this.outtimeCircleIcon;
        } else {
            Bitmap bitmap;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.pointNumLayout.getLayoutParams();
            if (index < 0) {// 无数字的图标
                this.pointNumLayout
                        .setBackgroundResource(middle ? R.drawable.device_foot_point_level1_circle
                                : R.drawable.device_foot_point_outtime_circle);
                // 去除间距
                this.pointNumLayout.setPadding(0, 0, 0, 0);

                params.width = this.pointCircleSize;
                params.height = params.width;

                this.pointNumLayout.setLayoutParams(params);

                // The bitmap is rendered from an off-screen layout at pointViewSize, so the circle
                // is drawn with its drawable background rather than by hand.
                bitmap = ImageUtils.getBitmapFromView(pointLayout, pointViewSize);
            } else {
                bitmap = Bitmap.createBitmap(pointSize, pointSize, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.TRANSPARENT);
            }

            result = CBitmapDescriptor.fromBitmap(bitmap);

            if (index < 0 && middle) {
                // 中圈
                this.levelCircleIcon = result;
            } else if (index < 0 && !middle) {
                // 大圈
                this.outtimeCircleIcon = result;
            }
        }

        return result;
    }

    /**
     * Copies a wrapper coordinate into the Baidu type that the Baidu projection and the distance
     * utilities need.
     */
    private LatLng toLatLng4(CLatLng pt) {
        return new LatLng(pt.getLatitude(), pt.getLongitude());
    }

    /**
     * Number of points to use: 0 for a null or empty list, otherwise the size capped at 10000. For
     * example, 12000 points give 10000.
     */
    private int getCappedSize(List<?> list) {
        return list == null || list.isEmpty() ? 0 : Math.min(list.size(), 10000);
    }

    /**
     * Forces a map redraw through drawDot at the first point after the drawing state changes; it
     * does nothing when no points are loaded.
     */
    private void refreshStartDot() {
        if (!this.locations.isEmpty()) {
            CLatLng firstPoint = LocationHelper.getPosition1(this.locations.get(0));
            drawDot(firstPoint);
        }
    }

    // 添加并立即移除一条空线段，促使地图重绘
    private void drawDot(CLatLng point) {
        CPolylineOptions polylineOptions = new CPolylineOptions()
                .color(0).zIndex(1.0f)
                .width(this.lineWidth).add(point).add(point);
        CPolyline polyline = this.map.addPolyline(polylineOptions);
        polyline.remove();
    }

    /**
     * Shows the empty hint when count is 0 or less. Fewer than two points also disable play and
     * force point mode, because line mode and the replay need at least one segment.
     */
    private void updateEmptyState(int count) {
        if (count <= 0) {
            this.emptyText.setText(R.string.foot_tip_none);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }

        if (count >= 2) {
            this.playButton.setEnabled(true);
        } else {
            this.mapMode = 1;
            this.playButton.setEnabled(false);
        }
    }

    /**
     * Derives the average speed in km/h, treating point times as seconds. For example, 0.5 km over
     * 120 s is 0.5 / (120 / 3600) = 15 km/h, which falls in the second colour band. A zero or
     * negative elapsed time gives speed 0 and the first band.
     */
    private int getSegmentColor(MyStorkeLocationBean startBean, MyStorkeLocationBean endBean, double distanceKm) {
        int startTime = startBean.getTime();
        int endTime = endBean.getTime() == 0 ? endBean.getTime() : endBean.getTime();

        double durationHours = (endTime - startTime) / 3600.0;
        float speed = (float) (durationHours <= 0 ? 0 : (distanceKm / durationHours));

        return getSpeedColor(speed);
    }

    /**
     * Maps km/h to four colour bands: below 10, 10 up to 20, 20 up to 30, and 30 or more. For
     * example, 29.9 gives the third colour and 30 gives the fourth; zero and negative speeds get
     * the first.
     */
    private int getSpeedColor(float speed) {
        if (speed < 10) {
            return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line1);
        } else if (speed < 20) {
            return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line2);
        } else if (speed < 30) {
            return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line3);
        } else {
            return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line4);
        }
    }

    /**
     * Computes the latitude and longitude bounding box of the first capped points and passes the
     * points and the box to fitBounds. With one point the box collapses to that point, and
     * fitBounds zooms to it instead.
     */
    private void moveCameraToLocations(List<MyStorkeLocationBean> beanList) {

        if (beanList == null || beanList.isEmpty()) {
            return;
        }

        List<CLatLng> points = new LinkedList<CLatLng>();
        MyStorkeLocationBean bean;
        CLatLng point;

        double minLat;
        double minLng;
        double maxLat;
        double maxLng;

        int count;

        bean = beanList.get(0);
        point = LocationHelper.getPosition1(bean);
        count = getCappedSize(beanList);
        minLat = point.getLatitude();
        minLng = point.getLongitude();
        if (count >= 2) {

            maxLat = minLat;
            maxLng = minLng;

            double lat, lng;
            for (int i = 0; i < count; i++) {
                bean = beanList.get(i);
                point = LocationHelper.getPosition1(bean);
                lat = point.getLatitude();
                lng = point.getLongitude();

                if (maxLat < lat) {
                    maxLat = lat;
                }

                if (minLat > lat) {
                    minLat = lat;
                }

                if (maxLng < lng) {
                    maxLng = lng;
                }

                if (minLng > lng) {
                    minLng = lng;
                }

                points.add(point);
            }
        } else {
            points.add(point);
            maxLat = minLat;
            maxLng = minLng;
        }
        fitBounds(points, minLat, maxLat, minLng, maxLng);

    }

    /**
     * Clears the highlight range so the whole track draws in its speed colours, then forces a
     * redraw. Callers hold lock with isBusy raised.
     */
    private void resetDrawIndex() {
        this.pendingIndex = 0;
        this.rangeEnd = -1;
        this.rangeStart = -1;

        refreshStartDot();
    }

    /**
     * Frames the camera on the points over 400 ms. For two or more points with a known screen
     * size, it appends the four corners of the box, padded on each axis by one icon's share of the
     * span. For example, a 0.01° latitude span on a 2000 px screen with a 60 px icon pads by
     * 0.0003°. size is read before the corners are added, so one point zooms to itself at the
     * device-location zoom, and more points use toLatLngBounds.
     */
    private void fitBounds(List<CLatLng> points, double minLat, double maxLat, double minLng, double maxLng) {
        boolean fitBounds = false;

        int size = points.size();

        // 如果有两点以上的点
        fitBounds = size > 1;

        fitBounds &= this.screenHeight > 0;

        fitBounds &= this.screenWidth > 0;

        if (fitBounds) {
            double vLat = (maxLat - minLat) / this.screenHeight * this.iconHeight;
            double vLng = (maxLng - minLng) / this.screenWidth * this.iconWidth;

            points.add(new CLatLng(minLat - vLat, minLng - vLng));
            points.add(new CLatLng(minLat - vLat, maxLng + vLng));

            points.add(new CLatLng(maxLat + vLat, maxLng + vLng));
            points.add(new CLatLng(maxLat + vLat, minLng - vLng));
        }

        if (size == 1) {
            float defaultZoom = MapApi.getParams().getDeviceLocationZoom();

            if (this.map != null) {
                this.map.getCameraUpdater().toLatLngZoom(points.get(0), defaultZoom, 400);
            }
        } else if (size > 1) {
            if (this.map != null) {
                this.map.getCameraUpdater().toLatLngBounds(points, 0, 400);
            }
        }
    }

    /**
     * Divides the map utilities' distance in meters by 1000; for example, 1250 m gives 1.25 km.
     */
    private float calcDistanceKm(MyStorkeLocationBean start, MyStorkeLocationBean end) {
        CLatLng startPoint = LocationHelper.getPosition1(start);
        CLatLng endPoint = LocationHelper.getPosition1(end);
        return MapApi.getMapUtils().calculateDistance(startPoint, endPoint) / 1000.0f;
    }

    /**
     * Binds views, loads icons and bitmaps, sets sizes and picks the starting selectedDate: today,
     * or the intent's foot.date in yyyy-MM-dd, falling back to today when it does not parse. It
     * runs before any load, because footDataRequest, dateStrings, the circle icon caches and the
     * index buffer used later are all created here.
     */
    private void initViews() {
        this.carViewLayout = (LinearLayout) findViewById(R.id.ll_car_view);
        this.carTimeText = (TextView) findViewById(R.id.tv_car_time);
        this.startTimeText = (TextView) findViewById(R.id.tv_time_start);
        this.endTimeText = (TextView) findViewById(R.id.tv_time_end);
        this.tripRecyclerView = (RecyclerView) findViewById(R.id.rv_stroke_foot);
        this.carTopLayout = (LinearLayout) findViewById(R.id.ll_car_top);
        this.dateContentLayout = (LinearLayout) findViewById(R.id.v_date_content);
        this.tripSummaryText = (TextView) findViewById(R.id.tv_text_content);
        this.startAddressText = (TextView) findViewById(R.id.tv_start_address);
        this.endAddressText = (TextView) findViewById(R.id.tv_end_address);
        this.bottomFootView = findViewById(R.id.v_bottom_foot_content);
        this.screenWidth = PhoneInfoUtils.getScreenWidth(this);

        this.pointCircleSize = UIHelper.convertDpToPxInt(this, 9);
        this.pointViewSize = UIHelper.convertDpToPxInt(this, 30);
        // Date-list requests made through this object get footMarkTag, so onDestroy can cancel
        // them.
        this.footDataRequest = new FootDataRequest(this, MyStrokeFootMapActivity2.class);
        this.footDataRequest.setFootMarkRequestTag(footMarkTag);

        // The width is fixed at 14 with a floor of 10; buildRectangles uses half of it on each
        // side of the track.
        this.lineWidth = 14;
        Log.i(TAG, "initView:lineWidth = " + lineWidth);

        if (this.lineWidth < 10) {
            this.lineWidth = 10;
        }

        this.dateText = (TextView) findViewById(R.id.foot_map_date);
        showDate(this.selectedDate);

        ImageView rightButton = (ImageView) findViewById(R.id.common_header_iv_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.header_list_new_icon);
        rightButton.setOnClickListener(clickListener);

        this.tripAnimArrow = findViewById(R.id.eb_trip_anim_arrow);
        this.playButton = findViewById(R.id.play_btn);
        this.linePointButton = (ImageView) findViewById(R.id.line_point_btn);
        this.linePointButton.setVisibility(View.GONE);

        this.emptyView = findViewById(R.id.foot_empty_view);//无数据时显示的文字
        this.emptyText = (TextView) ((ViewGroup) this.emptyView).getChildAt(0);

        // These views share clickListener; the day-arrow layouts and the more icon are attached
        // separately below.
        int[] buttonIds = new int[]{R.id.common_header_iv_right, R.id.line_point_btn,
                R.id.play_btn, R.id.foot_map_date};
        for (int id : buttonIds) {
            View button = findViewById(id);
            button.setOnClickListener(clickListener);
        }

        this.arrowBitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.my_stroke_eb_foot_arrow);

        this.coincideContainer = (FrameLayout) findViewById(R.id.foot_map_coincide_container);

        this.arrowIcon = CBitmapDescriptor.fromResource(R.drawable.my_stroke_eb_foot_arrow);
        this.coincideContainer.setVisibility(View.GONE);

        this.startDotIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.my_stroke_start_point_image));
        // Size of the start-point image: the width and height become iconWidth and iconHeight for
        // camera padding, and the height also sets pointSize.
        final int[] size = ImageUtils.getSize(R.drawable.my_stroke_start_point_image);
        this.iconHeight_2 = size[1] / 2.0f;

        this.startBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.my_stroke_start_point_image);
        this.endBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.my_stroke_end_point_image);
        this.routeMarkerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.my_stroke_route_marker_image);
        this.showAllStartBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.my_stroke_show_all_start_image);
        this.showAllEndBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.my_stroke_show_all_end_image);
        this.outtimeColor = ContextCompat.getColor(this, R.color.eb_foot_outtime);
        this.endDotIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.my_stroke_end_point_image));
        this.startIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.my_stroke_start_point_image));
        this.endIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.my_stroke_end_point_image));
        this.showAllStartIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.my_stroke_show_all_start_image));
        this.showAllEndIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.my_stroke_show_all_end_image));

        this.pointLayout = (FrameLayout) View.inflate(this,
                R.layout.ebicycle_map_point, null);
        this.pointNumLayout = (FrameLayout) this.pointLayout
                .findViewById(R.id.eb_num_parent);

        this.iconWidth = size[0];
        this.iconHeight = size[1];
        this.pointSize = size[1];

        // Fills both circle caches now, so drawFoot can use levelCircleIcon and outtimeCircleIcon
        // directly.
        this.levelCircleIcon = createPointIcon(true, -1);
        this.outtimeCircleIcon = createPointIcon(false, -1);

        this.startStatusIcon = (ImageView) findViewById(R.id.iv_start_status);
        this.endStatusIcon = (ImageView) findViewById(R.id.iv_end_status);
        this.dateLeftArrow = (ImageView) findViewById(R.id.iv_date_to_left);
        this.dateRightArrow = (ImageView) findViewById(R.id.iv_date_to_right);
        this.dateLeftLayout = (LinearLayout) findViewById(R.id.ll_date_left);
        this.dateRightLayout = (LinearLayout) findViewById(R.id.ll_date_right);

        this.dateLeftLayout.setOnClickListener(clickListener);
        this.dateRightLayout.setOnClickListener(clickListener);
        this.nowCalendar = Calendar.getInstance();
        this.today = new Date();

        this.bottomTimeText = (TextView) findViewById(R.id.tv_bottom_foot_time);
        this.bottomNameText1 = (TextView) findViewById(R.id.tv_bottom_foot_name1);
        this.bottomNameText2 = (TextView) findViewById(R.id.tv_bottom_foot_name2);
        this.bottomSpeedText = (TextView) findViewById(R.id.tv_bottom_foot_speed);
        this.accuracyText = (TextView) findViewById(R.id.tv_accuracy);

        this.noTripView = findViewById(R.id.v_no_trip_content);
        this.arrowLayout = (RelativeLayout) findViewById(R.id.v_arrow_content);
        this.startLoadingLayout = (FrameLayout) findViewById(R.id.v_start_loading);
        this.actGuideLayout = (FrameLayout) findViewById(R.id.v_act_guide);

        this.dateMoreIcon = (ImageView) findViewById(R.id.iv_date_more);
        this.dateMoreIcon.setOnClickListener(clickListener);
        this.dateMoreIcon.setVisibility(View.INVISIBLE);

        this.dateStrings = new ArrayList<>();

        this.guideView = findViewById(R.id.guide);
        // 拦截引导层上的点击
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.selectedDate = new Date();

        // Built once here; every quad draw reuses it.
        this.indexBuffer = createIndexBuffer();

        String newFootDate = getIntent().getStringExtra("foot.date");

        if (!StringUtils.isBlank(newFootDate)) {
            try {
                this.selectedDate = DataFormat.stringToDate(newFootDate, "yyyy-MM-dd");
                showDate(this.selectedDate);
            } catch (ParseException ex) {
                Logger.error(TAG, ex.getMessage());
                this.selectedDate = new Date();
            }
        }
        this.carImage = (ImageView) findViewById(R.id.iv_car);
        this.carLineView = findViewById(R.id.view_line);

        // MyStrokeFootAnim drives the car timeline at the top and the replay arrow; setAnimPoint
        // later gives it the path and the duration.
        this.mWalkingAnim = new MyStrokeFootAnim(this, carTopLayout, carLineView, carImage, carViewLayout, this.carTimeText);

        this.slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The car bar is hidden while the panel is being dragged or is expanded, and shown again
        // when the panel collapses.
        this.slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(TAG, "onPanelStateChanged " + newState);
                if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    carTopLayout.setVisibility(View.GONE);

                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    carTopLayout.setVisibility(View.GONE);

                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    carTopLayout.setVisibility(View.VISIBLE);

                }
            }
        });
        // Lets the sliding panel pass scroll gestures on to the trip list.
        this.slidingPanel.setScrollableView(this.tripRecyclerView);
        this.slidingPanel.setScrollableViewHelper(new ScrollableViewHelper());

    }

    /**
     * Direct, native-order buffer, which OpenGL client arrays require, at two bytes per short.
     * Indices 0,1,2 and 0,2,3 split a quad whose four vertices are stored in order around its edge
     * into two triangles.
     */
    private ShortBuffer createIndexBuffer() {
        // 两个三角形组成矩形的顶点索引
        short indices[] = {0, 1, 2, 0, 2, 3};

        ByteBuffer iByteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
        iByteBuffer.order(ByteOrder.nativeOrder());

        ShortBuffer indexBuffer = iByteBuffer.asShortBuffer();

        indexBuffer.put(indices);
        indexBuffer.position(0);

        return indexBuffer;
    }

    /**
     * Single handler for the header, mode, play, date and trip buttons. Most actions are refused
     * while isAnimPlaying is set. The switching actions also need canClick and a passed
     * fast-double-click check, and they clear canClick until the new draw finishes.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Opens the trip list. toTrip is the trip count minus tripIndex, so 5 trips with
                // tripIndex 1 give 4, and tripDate is selectedDate in seconds. If footMapObject or
                // its trip list is null, the NullPointerException is caught and nothing opens.
                case R.id.common_header_iv_right:
                    if (isAnimPlaying) {
                        showToastMsg("请暂停动画或者结束动画");
                        return;
                    }
                    if (!ButtonUtils.isFastDoubleClick() && canClick) {

                        if (isAnimPlaying && footMapObject == null && footMapObject.getMyStrokeTripInfos() == null) {
                            showToastMsg("请稍等，数据缓慢加载中");
                            return;
                        }
                        if (tripAnimArrow.getVisibility() != View.INVISIBLE) {
                            tripAnimArrow.setVisibility(View.INVISIBLE);
                        }

                        // 跳转到行程列表页面
                        try {
                            TCAgent.onEvent(MyStrokeFootMapActivity2.this, getResources().getString(
                                    R.string.talking_data_event_24));
                            Intent intent = new Intent(MyStrokeFootMapActivity2.this,
                                    MyStrokeFootTripListNewActivity.class);
                            intent.putExtra("udid", udid);
                            if (MyStrokeFootMapActivity2.this.selectedDate != null) {
                                // 把selectedDate转换为时间戳传递给下个页面
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(MyStrokeFootMapActivity2.this.selectedDate);
                                int checkTime = (int) (calendar.getTimeInMillis() / 1000);
                                intent.putExtra("tripDate", checkTime);
                                intent.putExtra("toTrip", MyStrokeFootMapActivity2.this.footMapObject.getMyStrokeTripInfos().size() - 1 - MyStrokeFootMapActivity2.this.tripIndex + 1);
                            }
                            startActivityForResult(intent, tripRequestCode);
                        } catch (NullPointerException e) {
                        }
                    }
                    break;

                // Opens the calendar with the shown day, a minimum of 00010101 and today as the
                // maximum; its result arrives in onActivityResult with resultCode 1.
                case R.id.foot_map_date: {// 切换日期
                    Log.i(TAG, "onClick:点击了 切换日期控件 isPlayingAnim:" + isAnimPlaying);
                    if (isAnimPlaying) {
                        showToastMsg("请暂停动画或者结束动画");
                        return;
                    }
                    if (tripAnimArrow.getVisibility() != View.INVISIBLE) {
                        tripAnimArrow.setVisibility(View.INVISIBLE);
                    }
                    Intent intent = new Intent(MyStrokeFootMapActivity2.this,
                            FootCalendarActivity.class);
                    intent.putExtra("udid", udid);
                    intent.putExtra("type", 0);
                    intent.putExtra("foot.date", DataFormat
                            .dateToString(selectedDate, "yyyy-MM-dd"));
                    String minDate = "00010101";
                    intent.putExtra("minDate", minDate);
                    intent.putExtra("maxDate",
                            DataFormat.dateToString(Calendar.getInstance().getTime(), "yyyyMMdd"));
                    startActivityForResult(intent, 1);

                    break;
                }

                // Switches between line mode (0: quads drawn by the frame callback, direction
                // arrows shown) and point mode (1: markers shown, arrows hidden). nextMapMode
                // records the choice, 2 for points and 1 for lines, so later trip switches keep
                // it. Both branches re-frame the camera and reset the highlight range.
                case R.id.line_point_btn:

                    // 没有动画时，点击按钮才生效
                    if (!isAnimPlaying) {
                        clearSelection();
                        isBusy = true;
                        synchronized (lock) {

                            // Needs drawn data: segmentColors stays empty until drawFoot has run.
                            if (mapMode == 0 && !segmentColors.isEmpty()) {
                                nextMapMode = 2;
                                arrowLayout.setVisibility(View.GONE);
                                moveCameraToLocations(locations);
                                // Indexes lineMarkers with footMarkers' size; drawFoot builds both
                                // lists with the same length.
                                if (footMarkers != null && lineMarkers != null) {
                                    int footSize = footMarkers.size();
                                    for (int i = 0; i < footSize; i++) {
                                        CMarker footMarker = footMarkers.get(i);
                                        CMarker lineMarker = lineMarkers.get(i);

                                        if (!footMarker.isVisible()) {
                                            footMarker.setVisible(true);
                                        }
                                        if (!lineMarker.isVisible()) {
                                            lineMarker.setVisible(true);
                                        }
                                    }
                                }
                                ((ImageView) v).setImageResource(R.drawable.my_stroke_map_line_btn);

                                mapMode = 1;
                                resetDrawIndex();

                                // Leaving line mode hides any views in coincideContainer and
                                // forgets the visible indices.
                                int childCount = coincideContainer.getChildCount();
                                View view;
                                for (int i = 0; i < childCount; i++) {
                                    view = coincideContainer.getChildAt(i);
                                    if (view.getVisibility() != View.INVISIBLE) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                                visibleIndexSet.clear();
                            } else if (mapMode == 1 && !segmentColors.isEmpty()) {
                                nextMapMode = 1;
                                arrowLayout.setVisibility(View.VISIBLE);
                                moveCameraToLocations(locations);
                                if (footMarkers != null && lineMarkers != null) {
                                    int footSize = footMarkers.size();
                                    for (int i = 0; i < footSize; i++) {
                                        CMarker footMarker = footMarkers.get(i);
                                        CMarker lineMarker = lineMarkers.get(i);
                                        if (footMarker.isVisible()) {
                                            footMarker.setVisible(false);
                                        }
                                        if (lineMarker.isVisible()) {
                                            lineMarker.setVisible(false);
                                        }
                                    }
                                }
                                ((ImageView) v).setImageResource(R.drawable.my_stroke_map_foot_btn);
                                mapMode = 0;
                                resetDrawIndex();
                            }
                        }
                        isBusy = false;
                        refreshStartDot();
                    }
                    break;

                // Needs at least two points. In point mode the markers are revealed one per second
                // on animThread; in line mode the car replay plays. Nothing starts while
                // animThread is alive.
                case R.id.play_btn:
                    TCAgent.onEvent(MyStrokeFootMapActivity2.this, getResources().getString(R.string.talking_data_event_27));
                    if (locations != null && locations.size() > 1) {
                        if (mapMode == 1
                                && (animThread == null || !animThread.isAlive())) {
                            startPointAnim();
                        } else if (mapMode == 0
                                && (animThread == null || !animThread.isAlive())) {
                            startPlayLoop();
                        }
                    } else {
                        showToast(getString(R.string.device_foot_cannot_play));
                    }
                    break;

                // Previous trip of the same day. tripIndex drops by one here, and
                // MyAsyncTask.onPreExecute clamps it into range, so -1 becomes 0. The map is
                // cleared once through needClearMap, and the saved response is redrawn in the
                // current nextMapMode.
                case R.id.v_to_left://向左切换行程
                    if (isAnimPlaying) {
                        showToastMsg("请暂停动画或者结束动画");
                        return;
                    }
                    if (!ButtonUtils.isFastDoubleClick() && canClick) {
                        canClick = false;
                        Log.i(TAG, "onClick:switchFootLoading2 = " + canClick);
                        needClearMap = true;
                        tripIndex -= 1;

                        if (drawTask != null) {
                            drawTask.cancel(true);
                        }

                        isBusy = true;
                        synchronized (lock) {
                            clearTrips(false);
                        }

                        isBusy = false;
                        refreshStartDot();
                        showDate(selectedDate);
                        startAsyncDraw(footMapObject, new Date(), tripIndex, false, false, nextMapMode);
                    }
                    break;

                // Next trip. An index past the end is clamped to the last trip in onPreExecute, so
                // repeated presses at the end redraw the same trip.
                case R.id.v_to_right://向右切换行程
                    if (isAnimPlaying) {
                        showToastMsg("请暂停动画或者结束动画");
                        return;
                    }
                    if (!ButtonUtils.isFastDoubleClick() && canClick) {
                        canClick = false;

                        Log.i(TAG, "onClick:switchFootLoading3 = " + canClick);
                        needClearMap = true;
                        tripIndex += 1;
                        if (drawTask != null) {
                            drawTask.cancel(true);
                        }
                        isBusy = true;
                        synchronized (lock) {
                            clearTrips(false);
                        }

                        isBusy = false;
                        refreshStartDot();
                        showDate(selectedDate);
                        startAsyncDraw(footMapObject, new Date(), tripIndex, false, false, nextMapMode);

                    }

                    break;

                // Switches between one trip and the whole day's points. When tripLoadMode is true
                // (whole day shown) it draws the trip; when false it draws every point with isTrip
                // true.
                case R.id.iv_trip:
                    if (!isAnimPlaying) {
                        needClearMap = true;
                        if (tripLoadMode) {
                            startAsyncDraw(footMapObject, new Date(), tripIndex, false, false, nextMapMode);
                        } else {
                            startAsyncDraw(footMapObject, new Date(), tripIndex, true, false, nextMapMode);
                        }
                    }
                    break;

                // Earlier ride day. The click is refused when the left arrow shows its plain
                // image, which loadFoot and loadDateRange set once selectedDate is before the end
                // of the earliest ride day. Otherwise, once the bounds exist and the last draw has
                // finished, it clears the track and loads the previous dateStrings entry, or
                // searches earlier months when the shown day is the first one in its month.
                case R.id.ll_date_left: {//向左切换日期
                    Log.i(TAG, "onClick:点击了向 左 切换行程 -2:" + isAnimPlaying + "-3:" + canClick);
                    if (isAnimPlaying) {
                        showToastMsg("请暂停动画或者结束动画");
                        return;
                    }
                    if (!ButtonUtils.isFastDoubleClick() && canClick) {
                        Log.i(TAG, "onClick:switchFootLoading4 = " + canClick);

                        // Compares drawable constant states, so only the plain boundary image
                        // matches and the gray image does not.
                        if (dateLeftArrow.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.my_stroke_foot_date_to_left_image).getConstantState())) {
                            Log.i(TAG, "onClick:switchFootLoading7 = " + canClick);

                            showToastMsg("已经切换到最小行程日期");
                            return;
                        }

                        // Needs both bounds from loadDateRange; canClick stays false from here
                        // until the load completes.
                        if (!TextUtils.isEmpty(maxDateText) && !TextUtils.isEmpty(minDateText) && selectedDate != null) {
                            canClick = false;
                            if (isDateLoadPending) {
                                Log.i(TAG, "onClick:switchFootLoading9 = " + canClick);

                                // 切换日期，退出小地图
                                if (bottomFootView.getVisibility() == View.VISIBLE) {
                                    bottomFootView.setVisibility(View.GONE);
                                }
                                needClearMap = true;
                                clearTrips(true);
                                noop();
                                // The shown day, formatted with eb_date_formats, is compared
                                // case-insensitively with the date part of each entry, the text
                                // before the space.
                                String dateString = DataFormat.dateToString(selectedDate, getString(R.string.eb_date_formats));

                                boolean found = false;
                                for (int i = 0; i < dateStrings.size(); i++) {
                                    String s = dateStrings.get(i).toString();

                                    // Requires i > 0 so that an earlier entry exists; entry 0
                                    // falls through to the previous-month search.
                                    if (s.split(" ")[0].equalsIgnoreCase(dateString) && i > 0) {
                                        StringBuffer buffer = dateStrings.get(i - 1);
                                        Log.i("xcfdr", "onClick: " + buffer);
                                        Date date = DataFormat.getDate(buffer.toString());
                                        selectedDate = date;
                                        isDateLoadPending = false;
                                        loadFoot(udid, selectedDate, 999);
                                        Log.i(TAG, "onClick:switchFootLoading10 = " + canClick);
                                        found = true;
                                        break;
                                    }
                                }

                                // 本月没有更早的日期，查询上一个月
                                if (!found) {
                                    Log.i(TAG, "onClick:switchFootLoading11 = " + canClick);
                                    // sure 1 searches backwards and lands on the last ride day of
                                    // the nearest earlier month.
                                    loadDateTrips(null, 1, false);
                                }
                            }

                        } else {
                            Log.i(TAG, "onClick:switchFootLoading8 = " + canClick);
                        }

                    }
                    break;
                }

                // Later ride day, the mirror of the left case. The click is refused when the right
                // arrow shows its plain image, meaning selectedDate is on or after the latest ride
                // day; otherwise it moves to the next dateStrings entry or searches later months.
                case R.id.ll_date_right: {//向右切换日期
                    Log.i(TAG, "onClick:点击了向 右 切换行程 -2:" + isAnimPlaying + "-3:" + canClick);
                    if (isAnimPlaying) {
                        showToastMsg("请暂停动画或者结束动画");
                        return;
                    }
                    if (!ButtonUtils.isFastDoubleClick() && canClick) {
                        Log.i(TAG, "onClick:switchFootLoading5 = " + canClick);

                        if (dateRightArrow.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.my_stroke_foot_date_to_right_image).getConstantState())) {
                            showToastMsg("已经切换到最大行程日期");
                            return;
                        }
                        if (!TextUtils.isEmpty(maxDateText) && !TextUtils.isEmpty(minDateText) && selectedDate != null) {
                            canClick = false;
                            if (isDateLoadPending) {
                                // 切换日期，退出小地图
                                if (bottomFootView.getVisibility() == View.VISIBLE) {
                                    bottomFootView.setVisibility(View.GONE);
                                }
                                needClearMap = true;
                                clearTrips(true);
                                noop();
                                String dateString = DataFormat.dateToString(selectedDate, getString(R.string.eb_date_formats));

                                boolean found = false;
                                for (int i = 0; i < dateStrings.size(); i++) {
                                    String s = dateStrings.get(i).toString();

                                    // Needs an entry after i; the last entry falls through to the
                                    // next-month search.
                                    if (s.split(" ")[0].equalsIgnoreCase(dateString) && dateStrings.size() - 1 > i) {
                                        StringBuffer buffer = dateStrings.get(i + 1);
                                        Log.i("xcfdr", "onClick: " + buffer);
                                        Date date = DataFormat.getDate(buffer.toString());
                                        selectedDate = date;
                                        isDateLoadPending = false;
                                        loadFoot(udid, selectedDate, 999);
                                        found = true;
                                        break;
                                    }
                                }

                                // 本月没有更晚的日期，查询下一个月
                                if (!found) {
                                    loadDateTrips(null, 2, false);
                                }
                            }
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    private void showDate(Date date) {
        dateText.setText(DataFormat.dateToString(date, getString(R.string.eb_date_formats)));
    }

    /**
     * Starts the line-mode replay after 40 ms if setAnimPoint has prepared a path since the last
     * map frame. Otherwise it undoes the playing state, shows a wait message and tries again after
     * 1500 ms, repeating until the path is ready. Gestures stay off while playing, because the
     * path is in screen pixels.
     */
    private void startPlayLoop() {
        //播放动画轨迹
        isAnimPlaying = true;
        moveCameraToLocations(locations);
        setMapGesturesEnabled(false);
        playButton.setSelected(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAnimReady) {
                    mWalkingAnim.playCar();
                } else {
                    playButton.setSelected(false);
                    setMapGesturesEnabled(true);
                    isAnimPlaying = false;
                    showToastMsg("请等待动画路径规划完成");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startPlayLoop();
                        }
                    }, 1500);
                }
            }
        }, 40);

    }

    /**
     * Point-mode replay: hides every point marker, then a background thread waits 1 s and shows
     * marker i on the main thread once a second. It stops when all markers are shown,
     * isAnimPlaying turns false or the activity is destroyed, and stopAnim then restores gestures
     * and the button. For example, 4 markers finish about 5 s after the press.
     */
    private void startPointAnim() {
        isAnimPlaying = true;
        moveCameraToLocations(locations);
        setMapGesturesEnabled(false);//禁用地图手势
        playButton.setSelected(true);

        for (CMarker m : footMarkers) {
            if (m.isVisible()) {
                m.setVisible(false);
            }
        }

        // 每隔一秒依次显示一个轨迹点
        animThread = new Thread() {
            volatile int pointIndex = 0;

            @Override
            public void run() {
                if (!isDestroyed) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeResource(getResources(), R.drawable.foot_start_icon1, options);
                    final int height = options.outHeight;

                    // The marker count is read once. footMarkers and locations share indices, so
                    // locations.get(pointIndex) matches the marker being shown.
                    int size = footMarkers == null ? 0 : footMarkers.size();

                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    while (size > 0 && pointIndex < size && isAnimPlaying && !isDestroyed) {

                        Log.i("TzlTest", "run:while= i = " + pointIndex + "  size = " + size);
                        final MyStorkeLocationBean locationBean = locations.get(pointIndex);

                        // Marker visibility changes are posted to the main thread; the thread only
                        // sleeps and counts.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!isDestroyed) {
                                    CLatLng position = footMarkers.get(pointIndex).getPosition();
                                    map.getProjection().toScreenLocation(position);
                                    footMarkers.get(pointIndex).setVisible(true);

                                    Log.i("TzlTest", "run:runOnUiThread= ");
                                }
                            }
                        });

                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        pointIndex++;
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isDestroyed) {
                                stopAnim();
                            }
                        }
                    });

                }

            }
        };

        animThread.start();
    }

    /**
     * Ends any animation state: clears isAnimPlaying, which also stops the reveal loop, turns
     * gestures back on and cancels animatorSet if one was set.
     */
    private void stopAnim() {
        isAnimPlaying = false;
        setMapGesturesEnabled(true);
        playButton.setSelected(false);
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
    }

    /**
     * Turns all map gestures on or off, and keeps compass, rotation and tilt off in either case.
     */
    private void setMapGesturesEnabled(boolean isEnabled) {

        if (mapView != null) {
            CUiSettings settings = mapView.getMap().getUiSettings();

            settings.setAllGesturesEnabled(isEnabled);
            settings.setCompassEnabled(false);
            settings.setRotateGesturesEnabled(false);//旋转禁用
            settings.setTiltGesturesEnabled(false);//倾斜禁用
        }
    }

    /**
     * Splits an ARGB colour int into r, g, b, a floats from 0 to 1 for OpenGL. For example,
     * 0xFF336699 gives 0.2, 0.4, 0.6 and 1.0.
     */
    private float[] colorToFloats(int color) {
        return new float[]{Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f, Color.alpha(color) / 255.0f};
    }

    /**
     * Turns the first size points into one quad per segment in OpenGL coordinates for the current
     * map status. Each quad gets either a flat colour or a per-vertex gradient, and from the
     * second segment on, the previous quad gets joint quads that fill the gap at the bend. An
     * IndexOutOfBoundsException from a short segmentColors list is left for the caller to catch.
     */
    private List<RectangleInfo> buildRectangles(BaiduMap baiduMap, MapStatus mapStatus, int size) {

        List<RectangleInfo> result = new ArrayList<>();

        float lineWidth = this.lineWidth / 2.0f;

        // Points are projected again on every frame, because OpenGL coordinates depend on
        // mapStatus.
        PointF last = baiduMap.getProjection().toOpenGLLocation(latLngs.get(0), mapStatus);

        float startX = last.x;
        float startY = last.y;
        PointF current;
        for (int i = 1; i < size; i++) {
            current = baiduMap.getProjection().toOpenGLLocation(latLngs.get(i), mapStatus);
            float vertices[] = new float[12];
            float startX2 = current.x;
            float startY2 = current.y;
            float lenX = (startX2 - startX);
            float lenY = (startY2 - startY);
            float distance = (float) Math.sqrt(lenX * lenX + lenY * lenY);//距离
            float colors[] = null;
            float colorFrom[] = null;
            float colorTo[] = null;

            RectangleInfo rec = new RectangleInfo();

            // Segment i-1→i lies outside the highlight when its start is before rangeStart or its
            // end is after rangeEnd. For example, range 2 to 5 paints segments 0→1, 1→2 and 5→6
            // onwards in outtimeColor.
            if (rangeStart >= 0 && rangeEnd > rangeStart && ((i - 1) < rangeStart || i > rangeEnd)) {
                rec.setColor(outtimeColor);
                rec.setJointColor(outtimeColor);
            } else if (rangeStart >= 0 && rangeEnd == rangeStart) {// 特殊情况，重合点时，显示为超时点的颜色
                rec.setColor(outtimeColor);
                rec.setJointColor(outtimeColor);
            } else if (segmentColors != null && segmentColors.size() > 0) {
                // Equal end colours draw the quad flat. Different colours build a 16-float array,
                // four RGBA vertices, so OpenGL blends the colour along the segment. The joint
                // after this segment takes the end colour.
                int colorFrom_ = segmentColors.get(i - 1);
                int colorTo_ = segmentColors.get(i);
                if (colorFrom_ == colorTo_) {
                    rec.setColor(colorFrom_);
                } else {
                    colors = new float[16];
                    colorFrom = colorToFloats(colorFrom_);
                    colorTo = colorToFloats(colorTo_);
                }

                rec.setJointColor(colorTo_);
            }

            // 本段起始边的两个端点，用于填充与上一段之间的接缝
            float edgeX1;
            float edgeY1;
            float edgeX2;
            float edgeY2;

            // Rightward horizontal segment: corners above and below each end, listed start-top,
            // start-bottom, end-bottom, end-top. The end corners become the joint edge, and the
            // start corners form the edge that meets the previous segment's joint.
            if (lenY == 0 && lenX >= 0) {
                vertices[0] = startX;
                vertices[1] = startY + lineWidth;
                vertices[3] = startX;
                vertices[4] = startY - lineWidth;
                vertices[6] = current.x;
                vertices[7] = current.y - lineWidth;
                vertices[9] = current.x;
                vertices[10] = current.y + lineWidth;

                rec.jointX1 = vertices[6];
                rec.jointY1 = vertices[7];

                rec.jointX2 = vertices[9];
                rec.jointY2 = vertices[10];

                edgeX1 = vertices[3];
                edgeY1 = vertices[4];
                edgeX2 = vertices[0];
                edgeY2 = vertices[1];

                // The two start-side vertices get colorFrom and the two end-side vertices get
                // colorTo, matching the vertex order above.
                if (colors != null) {
                    for (int c = 0; c < colors.length; c++) {
                        if (c < 4) {
                            colors[c] = colorFrom[c];
                        } else if (c < 8) {
                            colors[c] = colorFrom[c - 4];
                        } else if (c < 12) {
                            colors[c] = colorTo[c - 8];
                        } else {
                            colors[c] = colorTo[c - 12];
                        }
                    }
                }

            } else if (lenY == 0 && lenX < 0) {
                vertices[0] = current.x;
                vertices[1] = current.y + lineWidth;
                vertices[3] = current.x;
                vertices[4] = current.y - lineWidth;
                vertices[6] = startX;
                vertices[7] = startY - lineWidth;
                vertices[9] = startX;
                vertices[10] = startY + lineWidth;

                rec.jointX1 = vertices[0];
                rec.jointY1 = vertices[1];

                rec.jointX2 = vertices[3];
                rec.jointY2 = vertices[4];

                edgeX1 = vertices[6];
                edgeY1 = vertices[7];
                edgeX2 = vertices[9];
                edgeY2 = vertices[10];

                if (colors != null) {
                    for (int c = 0; c < colors.length; c++) {
                        if (c < 4) {
                            colors[c] = colorTo[c];
                        } else if (c < 8) {
                            colors[c] = colorTo[c - 4];
                        } else if (c < 12) {
                            colors[c] = colorFrom[c - 8];
                        } else {
                            colors[c] = colorFrom[c - 12];
                        }
                    }
                }

            } else if (lenX == 0 && lenY >= 0) {
                vertices[0] = current.x - lineWidth;
                vertices[1] = current.y;
                vertices[3] = startX - lineWidth;
                vertices[4] = startY;
                vertices[6] = startX + lineWidth;
                vertices[7] = current.y;
                vertices[9] = current.x + lineWidth;
                vertices[10] = current.y;

                rec.jointX1 = vertices[0];
                rec.jointY1 = vertices[1];

                rec.jointX2 = vertices[9];
                rec.jointY2 = vertices[10];

                edgeX1 = vertices[3];
                edgeY1 = vertices[4];
                edgeX2 = vertices[6];
                edgeY2 = vertices[7];

                if (colors != null) {
                    for (int c = 0; c < colors.length; c++) {
                        if (c < 4) {
                            colors[c] = colorTo[c];
                        } else if (c < 8) {
                            colors[c] = colorFrom[c - 4];
                        } else if (c < 12) {
                            colors[c] = colorFrom[c - 8];
                        } else {
                            colors[c] = colorTo[c - 12];
                        }
                    }
                }

            } else if (lenX == 0 && lenY < 0) {
                vertices[0] = startX - lineWidth;
                vertices[1] = startY;
                vertices[3] = current.x - lineWidth;
                vertices[4] = current.y;
                vertices[6] = current.x + lineWidth;
                vertices[7] = current.y;
                vertices[9] = startX + lineWidth;
                vertices[10] = startY;

                rec.jointX1 = vertices[3];
                rec.jointY1 = vertices[4];

                rec.jointX2 = vertices[6];
                rec.jointY2 = vertices[7];

                edgeX1 = vertices[0];
                edgeY1 = vertices[1];
                edgeX2 = vertices[9];
                edgeY2 = vertices[10];

                if (colors != null) {
                    for (int c = 0; c < colors.length; c++) {
                        if (c < 4) {
                            colors[c] = colorFrom[c];
                        } else if (c < 8) {
                            colors[c] = colorTo[c - 4];
                        } else if (c < 12) {
                            colors[c] = colorTo[c - 8];
                        } else {
                            colors[c] = colorFrom[c - 12];
                        }
                    }
                }

            } else if (lenX > 0 && lenY > 0) {
                vertices[0] = startX - Math.abs(lenY / distance) * lineWidth;
                vertices[1] = startY + Math.abs(lenX / distance) * lineWidth;
                vertices[3] = startX + Math.abs(lenY / distance) * lineWidth;
                vertices[4] = startY - Math.abs(lenX / distance) * lineWidth;
                vertices[6] = current.x + Math.abs(lenY / distance) * lineWidth;
                vertices[7] = current.y - Math.abs(lenX / distance) * lineWidth;
                vertices[9] = current.x - Math.abs(lenY / distance) * lineWidth;
                vertices[10] = current.y + Math.abs(lenX / distance) * lineWidth;

                rec.jointX1 = vertices[6];
                rec.jointY1 = vertices[7];

                rec.jointX2 = vertices[9];
                rec.jointY2 = vertices[10];

                edgeX1 = vertices[0];
                edgeY1 = vertices[1];
                edgeX2 = vertices[3];
                edgeY2 = vertices[4];

                if (colors != null) {
                    for (int c = 0; c < colors.length; c++) {
                        if (c < 4) {
                            colors[c] = colorFrom[c];
                        } else if (c < 8) {
                            colors[c] = colorFrom[c - 4];
                        } else if (c < 12) {
                            colors[c] = colorTo[c - 8];
                        } else {
                            colors[c] = colorTo[c - 12];
                        }
                    }
                }

            } else if (lenX < 0 && lenY > 0) {
                vertices[0] = current.x - Math.abs(lenY / distance) * lineWidth;
                vertices[1] = current.y - Math.abs(lenX / distance) * lineWidth;
                vertices[3] = startX - Math.abs(lenY / distance) * lineWidth;
                vertices[4] = startY - Math.abs(lenX / distance) * lineWidth;
                vertices[6] = startX + Math.abs(lenY / distance) * lineWidth;
                vertices[7] = startY + Math.abs(lenX / distance) * lineWidth;
                vertices[9] = current.x + Math.abs(lenY / distance) * lineWidth;
                vertices[10] = current.y + Math.abs(lenX / distance) * lineWidth;

                rec.jointX1 = vertices[0];
                rec.jointY1 = vertices[1];

                rec.jointX2 = vertices[9];
                rec.jointY2 = vertices[10];

                edgeX1 = vertices[3];
                edgeY1 = vertices[4];
                edgeX2 = vertices[6];
                edgeY2 = vertices[7];

                if (colors != null) {
                    for (int c = 0; c < colors.length; c++) {
                        if (c < 4) {
                            colors[c] = colorTo[c];
                        } else if (c < 8) {
                            colors[c] = colorFrom[c - 4];
                        } else if (c < 12) {
                            colors[c] = colorFrom[c - 8];
                        } else {
                            colors[c] = colorTo[c - 12];
                        }
                    }
                }

            } else if (lenX < 0 && lenY < 0) {
                vertices[0] = startX - Math.abs(lenY / distance) * lineWidth;
                vertices[1] = startY + Math.abs(lenX / distance) * lineWidth;
                vertices[3] = current.x - Math.abs(lenY / distance) * lineWidth;
                vertices[4] = current.y + Math.abs(lenX / distance) * lineWidth;
                vertices[6] = current.x + Math.abs(lenY / distance) * lineWidth;
                vertices[7] = current.y - Math.abs(lenX / distance) * lineWidth;
                vertices[9] = startX + Math.abs(lenY / distance) * lineWidth;
                vertices[10] = startY - Math.abs(lenX / distance) * lineWidth;

                rec.jointX1 = vertices[3];
                rec.jointY1 = vertices[4];

                rec.jointX2 = vertices[6];
                rec.jointY2 = vertices[7];

                edgeX1 = vertices[0];
                edgeY1 = vertices[1];
                edgeX2 = vertices[9];
                edgeY2 = vertices[10];

                if (colors != null) {
                    for (int c = 0; c < colors.length; c++) {
                        if (c < 4) {
                            colors[c] = colorFrom[c];
                        } else if (c < 8) {
                            colors[c] = colorTo[c - 4];
                        } else if (c < 12) {
                            colors[c] = colorTo[c - 8];
                        } else {
                            colors[c] = colorFrom[c - 12];
                        }
                    }
                }

            } else {
                vertices[0] = startX - Math.abs(lenY / distance) * lineWidth;
                vertices[1] = startY - Math.abs(lenX / distance) * lineWidth;
                vertices[3] = current.x - Math.abs(lenY / distance) * lineWidth;
                vertices[4] = current.y - Math.abs(lenX / distance) * lineWidth;
                vertices[6] = current.x + Math.abs(lenY / distance) * lineWidth;
                vertices[7] = current.y + Math.abs(lenX / distance) * lineWidth;
                vertices[9] = startX + Math.abs(lenY / distance) * lineWidth;
                vertices[10] = startY + Math.abs(lenX / distance) * lineWidth;

                rec.jointX1 = vertices[3];
                rec.jointY1 = vertices[4];

                rec.jointX2 = vertices[6];
                rec.jointY2 = vertices[7];

                edgeX1 = vertices[0];
                edgeY1 = vertices[1];
                edgeX2 = vertices[9];
                edgeY2 = vertices[10];

                if (colors != null) {
                    for (int c = 0; c < colors.length; c++) {
                        if (c < 4) {
                            colors[c] = colorFrom[c];
                        } else if (c < 8) {
                            colors[c] = colorTo[c - 4];
                        } else if (c < 12) {
                            colors[c] = colorTo[c - 8];
                        } else {
                            colors[c] = colorFrom[c - 12];
                        }
                    }
                }

            }

            // The z components at every third position stay 0, which puts the track flat on the
            // map plane.
            rec.setBufferVertex(toFloatBuffer(vertices));

            if (colors != null) {
                rec.setBufferColor(toColorBuffer(colors));
            }

            result.add(rec);

            // From the second segment on, the previous quad (result index i-2) gets two joint
            // quads built from its end corners and this segment's start corners, covering the
            // wedge at the bend. The two buffers list the same four points with opposite winding,
            // so one of them survives back-face culling whichever way the track turns.
            if (i >= 2) {
                RectangleInfo lastRec = result.get(i - 2);

                lastRec.setJointVertexBuffer1(toFloatBuffer(new float[]{
                        lastRec.jointX1, lastRec.jointY1, 0, edgeX1, edgeY1, 0, lastRec.jointX2, lastRec.jointY2, 0,
                        edgeX2, edgeY2, 0
                }));

                lastRec.setJointVertexBuffer2(toFloatBuffer(new float[]{
                        lastRec.jointX1, lastRec.jointY1, 0, edgeX2, edgeY2, 0,
                        lastRec.jointX2, lastRec.jointY2, 0, edgeX1, edgeY1, 0
                }));

            }

            // This segment's end becomes the next segment's start.
            startX = current.x;
            startY = current.y;

        }

        return result;
    }

    /**
     * Copies the floats into a direct native-order buffer, 4 bytes each, and rewinds it to
     * position 0, which is the form glVertexPointer reads.
     */
    private FloatBuffer toFloatBuffer(float[] value) {

        ByteBuffer cByteBuffer = ByteBuffer.allocateDirect(value.length * 4);
        cByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer result = cByteBuffer.asFloatBuffer();

        result.put(value);
        result.position(0);

        return result;
    }

    /**
     * Same as toFloatBuffer; used for the per-vertex colour arrays.
     */
    private FloatBuffer toColorBuffer(float[] value) {

        ByteBuffer cByteBuffer = ByteBuffer.allocateDirect(value.length * 4);
        cByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer result = cByteBuffer.asFloatBuffer();

        result.put(value);
        result.position(0);

        return result;
    }

    /**
     * Draws each quad and its joint quads with the shared indexBuffer, culling back faces and
     * treating counter-clockwise as front. Joint quads use the joint colour; the body uses the
     * per-vertex colour array when there is one, otherwise a flat colour. The vertex array and
     * culling are switched off at the end.
     */
    private void drawRectangles(GL10 gl, List<RectangleInfo> rec) {

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_CULL_FACE);//背面剪裁
        gl.glCullFace(GL10.GL_BACK);
        gl.glDisable(GL10.GL_DITHER);
        gl.glFrontFace(GL10.GL_CCW);

        for (RectangleInfo r : rec) {

            FloatBuffer jointVertexBuffer1 = r.getJointVertexBuffer1();

            if (jointVertexBuffer1 != null) {
                float[] color = colorToFloats(r.getJointColor());
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, jointVertexBuffer1);
                gl.glColor4f(color[0], color[1], color[2], color[3]);
                gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);

                // The second joint buffer has the opposite winding; after culling, only whichever
                // one faces front is drawn.
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, r.getJointVertexBuffer2());
                gl.glColor4f(color[0], color[1], color[2], color[3]);
                gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
            }

            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, r.getBufferVertex());

            FloatBuffer color = r.getBufferColor();

            if (color != null) {
                // The colour array is enabled only for gradient quads and disabled right after
                // each one, so the next flat glColor4f takes effect.
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl.glShadeModel(GL10.GL_SMOOTH);
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, color);
            } else {
                float[] single = colorToFloats(r.getColor());
                gl.glColor4f(single[0], single[1], single[2], single[3]);
            }

            gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);

            if (color != null) {
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            }

        }

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_CULL_FACE);

    }

    @Override
    protected void onPause() {
        // The map view is paused before the base class is.
        if (this.mapView != null) {
            this.mapView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (this.mapView != null) {
            this.mapView.onResume();
        }
        super.onResume();
    }

    /**
     * Tears down the map view, cancels animations and tagged requests, and drops queued uiHandler
     * messages. isDestroyed is set last; the reveal thread and its runnables check it before
     * touching views.
     */
    @Override
    protected void onDestroy() {
        if (this.mapView != null) {
            this.mapView.onDestroy();
            this.mapView = null;
        }
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        MyVolley.cancelAllRequest(MyStorkeFootMapObject.class.getName());
        MyVolley.cancelAllRequest(footMarkTag);
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * Resets all drawing state for a new draw. It cancels in-flight requests, clears the map only
     * when needClearMap is set, empties the points, colours, polylines and marker lists, resets
     * the range and returns to line mode. It also shows the guide overlay, removes the direction
     * arrows and re-arms the zoom-stability check. resetTrip true also returns to the first trip
     * and to line mode for the next draw.
     */
    private void clearTrips(boolean resetTrip) {
        MyVolley.cancelAllRequest(MyStorkeFootMapObject.class.getName());
        MyVolley.cancelAllRequest(MyStrokeFootMapActivity2.class.getName());
        // map.clear runs only when a caller asked for it, and the flag is consumed here so the
        // next clear keeps the map's contents.
        if (needClearMap) {
            if (map != null) {
                map.clear();
            }
            needClearMap = false;
        }
        polylines.clear();
        locations.clear();
        latLngs.clear();
        segmentColors.clear();
        this.coincideContainer.removeAllViews();
        pendingIndex = 0;
        rangeEnd = -1;
        rangeStart = -1;
        mapMode = 0;
        if (footMarkers != null) {
            footMarkers.clear();
        }
        if (lineMarkers != null) {
            lineMarkers.clear();
        }
        isCleared = true;
        // The guide overlay stays up until drawMapDoen hides it after the draw.
        if (guideView != null) {
            guideView.setVisibility(View.VISIBLE);
        }
        if (resetTrip) {
            tripIndex = 0;
            nextMapMode = 1;
        }
        arrowLayout.removeAllViews();
        // hasStartPoint false stops the per-frame arrow updates, and waitingZoomStable true lets
        // the next stable zoom place new arrows once.
        hasStartPoint = false;
        waitingZoomStable = true;
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Adds a direction arrow rotated by rotate degrees, with its top-left corner 7 px up and to
     * the left of the screen point.
     */
    private void addArrowView(double startX, double startY, int rotate) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) startX - 7, (int) startY - 7, 0, 0);
        ImageView imageView = new ImageView(MyStrokeFootMapActivity2.this);
        Bitmap btp = rotateBitmap(routeMarkerBitmap, rotate);

        imageView.setImageBitmap(btp);
        imageView.setLayoutParams(params);
        arrowLayout.addView(imageView);
    }

    /**
     * Draws bitmap as a textured quad anchored at its bottom centre, 5 units below the point,
     * sized as bitmap pixels × metersPerPixel. For example, a 40 × 60 px bitmap at 2.0 units per
     * pixel spans 80 units across and 120 up. A texture is created, uploaded, drawn with alpha
     * blending and deleted within each call.
     */
    private void drawEndpointTexture(BaiduMap baiduMap, MapStatus mapStatus, GL10 gl, LatLng baiduLatLng, Bitmap bitmap, int rotate) {
        // The rotated copy is recycled at the end, which relies on rotate being non-zero.
        // rotateBitmap returns its input unchanged for 0, so the caller's own bitmap would be
        // recycled; the frame callback passes 359.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = rotateBitmap(bitmap, rotate);

            PointF glLocLeftBottom = baiduMap.getProjection().toOpenGLLocation(baiduLatLng, mapStatus);
            glLocLeftBottom.y -= 5;

            // 12 floats (4 vertices × xyz) take 48 bytes, 6 shorts take 12 bytes and 8 texture
            // floats (4 × uv) take 32 bytes.
            ByteBuffer vByteBuffer = ByteBuffer.allocateDirect(48);
            vByteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer vertex = vByteBuffer.asFloatBuffer();

            float halfWidth = metersPerPixel * bitmap.getWidth() / 2f;
            float floatHeight = metersPerPixel * bitmap.getHeight();

            vertex.put(new float[]{
                    glLocLeftBottom.x - halfWidth, glLocLeftBottom.y, 0,
                    glLocLeftBottom.x + halfWidth, glLocLeftBottom.y, 0,
                    glLocLeftBottom.x - halfWidth, glLocLeftBottom.y + floatHeight, 0,
                    glLocLeftBottom.x + halfWidth, glLocLeftBottom.y + floatHeight, 0
            });

            ByteBuffer vIndexBuffer = ByteBuffer.allocateDirect(12);
            vIndexBuffer.order(ByteOrder.nativeOrder());

            ShortBuffer indexBuffer = vIndexBuffer.asShortBuffer();

            indexBuffer.put(new short[]{
                    0, 1, 2, 1, 2, 3
            });

            ByteBuffer vTextureBuffer = ByteBuffer.allocateDirect(32);
            vTextureBuffer.order(ByteOrder.nativeOrder());

            FloatBuffer textureBuffer = vTextureBuffer.asFloatBuffer();

            // v is 1 for the bottom vertices and 0 for the top ones, so the bitmap's first row
            // appears at the top.
            textureBuffer.put(new float[]{
                    0, 1, 1, 1, 0, 0, 1, 0
            });

            indexBuffer.position(0);
            vertex.position(0);
            textureBuffer.position(0);

            // A texture is generated only when none is held. Because it is deleted and reset
            // below, this happens on every call.
            if (textureId == -1) {
                int textureIds[] = new int[1];
                gl.glGenTextures(1, textureIds, 0);

                textureId = textureIds[0];
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                        GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                        GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

            }

            gl.glEnable(GL10.GL_TEXTURE_2D);

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            // Blending uses source alpha, so the icon's transparent pixels let the map and track
            // show through.
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(1, 1, 1, 1);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertex);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);

            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_BLEND);

            gl.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;

            bitmap.recycle();
        } else {
            Log.i(TAG, "drawMarker:bitmap == null ");
        }

    }

    /**
     * Returns bitmap unchanged for 0 degrees or for null; otherwise returns a new, filtered bitmap
     * rotated about its centre.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {

        if (rotate == 0 || bitmap == null) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(rotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Always returns an empty map, so the level loop in onMapDrawFrame adds nothing,
     * visibleIndexSet stays empty, and both endpoint textures are drawn on every line-mode frame.
     */
    private SparseArray<List<LinkedHashSet<Integer>>> createLevelMap(BaiduMap baiduMap, int size) {
        return new SparseArray<>();
    }

    /**
     * Finds the latest ride day (sure 1, searching back month by month from now) or the earliest
     * (any other value, searching forward from the fixed earliest month). It stores the day in
     * maxDateText at 00:00:00 or in minDateText at 23:59:59, then sets the matching day-arrow
     * image against selectedDate. Each call replaces both buffers, and the listeners write through
     * the fields when the response arrives, so calling with 1 and then 2 fills both.
     */
    private void loadDateRange(final int sure) {
        maxDateText = new StringBuffer();
        minDateText = new StringBuffer();

        prevDateList.clear();
        nextDateList.clear();

        Date nowDate = new Date();
        final Date minDate = DataFormat.getDate("2017-01-01 10:00:00");

        final Calendar cal = Calendar.getInstance();
        if (sure == 1) {
            cal.setTime(nowDate);
        } else {
            cal.setTime(minDate);
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        cal.get(Calendar.DATE);

        DataRequestListener<FootMark> dateListener = new DataRequestListener<FootMark>() {

            @Override
            public void onSuccessResponse(FootMark footMark, int requestId) {
                // An empty month moves one month and asks again, stopping at the fixed earliest
                // month when searching back and at the current month when searching forward.
                if (footMark.getDate().size() <= 0) {
                    if (sure == 1) {
                        cal.add(Calendar.MONTH, -1);
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        if (DataFormat.getYearMonth(minDate) > DataFormat.getYearMonth(cal.getTime())) {
                            Log.i(TAG, "onSuccessResponse: 超过最早时间");
                        } else {
                            footDataRequest.getMyStrokeDate(udid, year, month, this, true);
                        }
                    } else {
                        cal.add(Calendar.MONTH, 1);
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int yearMonth = DataFormat.getYearMonth(cal.getTime());

                        if (yearMonth > DataFormat.getYearMonth(new Date())) {
                            Log.i(TAG, "onSuccessResponse:选择行程日期超过本月 ");
                        } else {
                            footDataRequest.getMyStrokeDate(udid, year, month, this, true);
                        }

                    }

                } else {

                    // Latest day: the last entry of the month list. With 00:00:00, any time on
                    // that day counts as not before it, so selectedDate at 10:00 that day shows
                    // the right arrow's plain image.
                    if (sure == 1) {
                        maxDateText.append(footMark.getYear());
                        maxDateText.append("-");
                        int mon = footMark.getMonth();
                        if (mon < 10) {
                            maxDateText.append(0);
                            maxDateText.append(mon);
                        } else {
                            maxDateText.append(mon);
                        }
                        maxDateText.append("-");
                        int nowDay = (Integer) footMark.getDate().get(footMark.getDate().size() - 1);

                        if (nowDay < 10) {
                            maxDateText.append("0");
                            maxDateText.append(nowDay);
                        } else {
                            maxDateText.append(nowDay);
                        }

                        maxDateText.append(" ");
                        maxDateText.append("00:00:00");
                        Date maxDate = DataFormat.getDate(maxDateText.toString());

                        if (!selectedDate.before(maxDate)) {
                            Log.i(TAG, "onSuccessResponse:before = ");
                            dateRightArrow.setImageResource(R.drawable.my_stroke_foot_date_to_right_image);
                        } else {
                            dateRightArrow.setImageResource(R.drawable.my_stroke_foot_date_gray_to_right_image);
                        }

                        Log.i(TAG, "onSuccessResponse: maxData =" + String.valueOf(maxDateText));

                    } else {

                        // Earliest day: the first entry. With 23:59:59, any time on that day
                        // counts as before it, so the left arrow shows its plain image. The date
                        // bar becomes visible once this bound is known.
                        minDateText.append(footMark.getYear());
                        minDateText.append("-");
                        int mon = footMark.getMonth();
                        if (mon < 10) {
                            minDateText.append(0);
                            minDateText.append(mon);
                        } else {
                            minDateText.append(mon);
                        }
                        minDateText.append("-");
                        int nowDay = (Integer) footMark.getDate().get(0);

                        if (nowDay < 10) {
                            minDateText.append("0");
                            minDateText.append(nowDay);
                        } else {
                            minDateText.append(nowDay);
                        }

                        minDateText.append(" ");
                        minDateText.append("23:59:59");
                        Date firstDate = DataFormat.getDate(minDateText.toString());

                        if (selectedDate.before(firstDate)) {
                            Log.i(TAG, "onSuccessResponse:before = ");
                            dateLeftArrow.setImageResource(R.drawable.my_stroke_foot_date_to_left_image);
                        } else {
                            dateLeftArrow.setImageResource(R.drawable.my_stroke_foot_date_gray_to_left_image);
                        }
                        if (dateContentLayout.getVisibility() != View.VISIBLE) {
                            dateContentLayout.setVisibility(View.VISIBLE);
                        }

                        Log.i(TAG, "onSuccessResponse: minData =" + String.valueOf(minDateText));

                    }
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException ex, int requestId) {
                hideLoading();
                updateEmptyState(0);
                showToastMsg(ex.getMessage());
                canClick = true;
                isDateLoadPending = false;
                return false;
            }
        };
        footDataRequest.getMyStrokeDate(udid, year, month, dateListener, true);

    }

    /**
     * Start path for a given day: creates the map, whose load callback loads that day, then loads
     * the month's ride days into dateStrings and both date bounds.
     */
    private void initDateList(Date selectedDate, Bundle savedInstanceState) {
        initMapView(savedInstanceState);

        DataRequestListener<FootMark> dateListener = new DataRequestListener<FootMark>() {

            @Override
            public void onSuccessResponse(FootMark footMark, int requestId) {

                dateStrings.clear();
                //要展示的日期是服务器获取的年和月。
                int year = footMark.getYear();
                int month = footMark.getMonth();
                for (int i = 0; i < footMark.getDate().size(); i++) {
                    StringBuffer dateString = new StringBuffer();
                    int day = (Integer) footMark.getDate().get(i);
                    dateString.append(year);
                    dateString.append("-");
                    if (month < 10) {
                        dateString.append("0");
                        dateString.append(month);
                        dateString.append("-");
                    } else {
                        dateString.append(month);
                        dateString.append("-");
                    }
                    if (day < 10) {
                        dateString.append("0");
                        dateString.append(day);
                        dateString.append(" ");
                    } else {
                        dateString.append(day);
                        dateString.append(" ");
                    }

                    StringBuffer dat = dateString.append("10:00:00");
                    dateStrings.add(dat);
                }

                // The bounds are loaded only after dateStrings is filled, so the day arrows have
                // both a list and bounds once they enable.
                loadDateRange(1);
                loadDateRange(2);
            }

            @Override
            public boolean onErrorResponse(DataRequestException ex, int requestId) {
                showToastMsg(ex.getMessage());
                hideLoading();
                updateEmptyState(0);

                return false;
            }
        };

        Calendar instance = Calendar.getInstance();
        instance.setTime(selectedDate);
        footDataRequest.getMyStrokeDate(udid, instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1, dateListener, true);
    }

    /**
     * Shows a day picked in the calendar, given as yyyy-MM-dd. Text that does not parse and the
     * day already shown are ignored. Otherwise the day's month list is reloaded into dateStrings
     * and the day is loaded with its first trip.
     */
    public void switchDay(String newDate) {

        if (!StringUtils.isBlank(newDate)) {
            final Date date;

            try {
                date = DataFormat.stringToDate(newDate, "yyyy-MM-dd");
            } catch (ParseException ex) {
                Logger.error(TAG, ex.getMessage());
                return;
            }

            if (DateUtils.isSameDay(date, this.selectedDate)) {
                Logger.debug(TAG, "swithToDay，和当前显示的日期为同一天，不执行任何操作");
            } else {
                //选择日历换日期

                DataRequestListener<FootMark> dateListener = new DataRequestListener<FootMark>() {

                    @Override
                    public void onSuccessResponse(FootMark footMark, int requestId) {

                        dateStrings.clear();
                        //要展示的日期是服务器获取的年和月。
                        int year = footMark.getYear();
                        int month = footMark.getMonth();
                        for (int i = 0; i < footMark.getDate().size(); i++) {
                            StringBuffer dateString = new StringBuffer();
                            int day = (Integer) footMark.getDate().get(i);
                            dateString.append(year);
                            dateString.append("-");
                            if (month < 10) {
                                dateString.append("0");
                                dateString.append(month);
                                dateString.append("-");
                            } else {
                                dateString.append(month);
                                dateString.append("-");
                            }
                            if (day < 10) {
                                dateString.append("0");
                                dateString.append(day);
                                dateString.append(" ");
                            } else {
                                dateString.append(day);
                                dateString.append(" ");
                            }

                            StringBuffer dat = dateString.append("10:00:00");
                            dateStrings.add(dat);
                        }

                        loadFoot(udid, date, 999);

                    }

                    @Override
                    public boolean onErrorResponse(DataRequestException ex, int requestId) {
                        hideLoading();
                        updateEmptyState(0);
                        showToastMsg(ex.getMessage());
                        canClick = true;

                        return false;
                    }
                };

                Calendar minDate = Calendar.getInstance();
                minDate.setTime(date);
                int nowYear = minDate.get(Calendar.YEAR);
                int nowMonth = minDate.get(Calendar.MONTH) + 1;
                footDataRequest.getMyStrokeDate(udid, nowYear, nowMonth, dateListener, true);

            }
        }
    }

    /**
     * Creates the loading dialog on first use, with this activity as its cancel listener; later
     * calls show the same dialog again.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = UIHelper.showCommonLoadingDiaLog(this, null, true);
            loadingDialog.setOnCancelListener(this);
        } else {
            loadingDialog.show();
        }
    }

    /**
     * Posts its work, so it runs on the main thread whichever thread calls it. It waits 400 ms
     * there, hides the start-loading layer only once points exist, and dismisses the dialog.
     */
    private void hideLoading() {
        startLoadingLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                    if (latLngs != null && latLngs.size() > 0 && startLoadingLayout.getVisibility() != View.GONE) {
                        startLoadingLayout.setVisibility(View.GONE);
                    }

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Branches on resultCode. 1 comes from the calendar and switches the day. tripRequestCode
     * comes from the trip list with the day string, the trip position and a time in milliseconds.
     * On the same day it redraws that trip from the saved response; on another day it loads that
     * day with that trip, but only when no animation plays and the last draw has finished.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            String newFootDate = data.getStringExtra("foot.date.new");
            switchDay(newFootDate);
        } else if (resultCode == tripRequestCode) {
            String newFootDate = data.getStringExtra("dateTime");
            int tripIndex = data.getIntExtra("datePosition", 0);
            long getTime = data.getLongExtra("getTime", 0);
            Logger.debug(TAG, "返回回来的数据 dateTime：" + newFootDate + "- getTime:" + getTime + " - datePosition:" + tripIndex);

            String curDate = DataFormat.dateToString(this.selectedDate, getString(R.string.eb_date_formats));

            Date toDate = null;
            // Formatting and parsing again drops the milliseconds; for example, a getTime ending
            // in 789 ms yields a Date on the whole second. If parsing fails, toDate stays null.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(new Long(getTime));
            try {
                toDate = formatter.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Same day: no request is needed, so footMapObject is redrawn in line mode (1).
            if (newFootDate.equalsIgnoreCase(curDate)) {//如果获取的时间和选择的时间是同一天
                footMapObject.getMyStrokeTripInfos();
                this.tripIndex = tripIndex;
                if (!isAnimPlaying) {
                    needClearMap = true;
                    if (this.drawTask != null) {
                        this.drawTask.cancel(true);
                    }
                    isBusy = true;
                    synchronized (lock) {
                        clearTrips(false);
                    }
                    isBusy = false;
                    refreshStartDot();
                    showDate(selectedDate);
                    startAsyncDraw(footMapObject, new Date(), this.tripIndex, false, false, 1);
                }
            } else if (!isAnimPlaying && isDateLoadPending) {
                this.tripIndex = tripIndex;
                this.clearTrips(true);
                Logger.debug(TAG, "查找地址 dateTime：" + newFootDate + "- toDate:" + toDate + " - datePosition:" + tripIndex);

                isDateLoadPending = false;
                loadFoot(udid, toDate, tripIndex);
            }

        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug(TAG, "点击会让dialog 消失");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs MyAsyncTask on the thread pool. onPreExecute prepares locations on the main thread,
     * doInBackground builds the geometry and markers under lock, and onPostExecute sets the icons
     * and the mode. mapMode here is the requested next mode, 1 for lines and 2 for points, and
     * isTrip true draws the whole day's points.
     */
    private void startAsyncDraw(final MyStorkeFootMapObject response, final Date date, final int tripIndex,
                                final boolean isTrip, final boolean isClick, final int mapMode) {
        Logger.debug(TAG, "选择的是显示第几条轨迹:" + tripIndex);
        new MyAsyncTask(response, date, tripIndex, isTrip, isClick, mapMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One draw of the saved response. Its fields hold the arguments, and onPreExecute may correct
     * tripIndex before anything is drawn.
     */
    private class MyAsyncTask extends AsyncTask<Void, Integer, Void> {

        private MyStorkeFootMapObject footObject;
        private Date startDate;
        private int tripIndex;
        private boolean showTripMode;
        private boolean showAllPoints;
        private int requestMode;

        public MyAsyncTask(final MyStorkeFootMapObject response, final Date date, final int tripIndex,
                           final boolean isTrip, final boolean isClick, final int mapMode) {
            this.footObject = response;
            this.startDate = date;
            this.tripIndex = tripIndex;
            this.showTripMode = isTrip;
            this.showAllPoints = isClick;
            this.requestMode = mapMode;
        }

        @Override
        protected Void doInBackground(Void... values) {
            Log.e(TAG, "doInBackground: ");
            drawFootAfterLock();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.e(TAG, "onProgressUpdate: ");
        }

        /**
         * Runs on the main thread before the background step. It shows a loading dialog that
         * consumes every key, Back included, clamps tripIndex into the trip list (updating the
         * activity's copy too), and fills the trip text and locations. For example, tripIndex 4
         * with 3 trips becomes 2; with no trips it becomes -1, and the draw falls back to the
         * whole day.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute: " + showTripMode);
            Logger.debug(TAG, "地图显示不出来，啥玩意: onPreExecute  0 ");
            showLoading();

            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        Log.e(TAG, " mLoadingDialog 监听返回键 ");
                    }
                    return true;
                }
            });
            if (tripIndex < 0) {
                tripIndex = 0;
                MyStrokeFootMapActivity2.this.tripIndex = 0;
            }

            List<MyStrokeTripInfo> myStrokeTripInfos = MyStrokeFootMapActivity2.this.footMapObject.getMyStrokeTripInfos();
            if (tripIndex >= myStrokeTripInfos.size()) {
                tripIndex = myStrokeTripInfos.size() - 1;
                MyStrokeFootMapActivity2.this.tripIndex = myStrokeTripInfos.size() - 1;
            }

            Logger.debug(TAG, "地图显示不出来，啥玩意: onPreExecute  1 ");
            // drawFootView raises isBusy, which stays up until disposeTrip, so frames are skipped
            // for the whole draw.
            drawFootView(footObject, tripIndex, showTripMode, showAllPoints, requestMode);

            Logger.debug(TAG, "地图显示不出来，啥玩意: onPreExecute  2 ");
            drawMapStartOrEndIcon(footObject, tripIndex, showTripMode, showAllPoints, requestMode);
        }

        /**
         * Hides the guide overlay after 500 ms, then applies the start and end icons and the
         * requested mode.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Logger.debug(TAG, "地图显示不出来，啥玩意: onPostExecute  3 ");
            Log.e(TAG, "onPostExecute: ");

            drawMapDoen();

            disposeTrip(footObject, tripIndex, showTripMode, showAllPoints, requestMode);
        }
    }

    /**
     * Fills the trip summary (duration, distance, average speed, energy), the start and end
     * addresses and times, and passes the begin and end times to the car timeline. tripIndex must
     * be inside the list, which onPreExecute ensures; with an empty list only isBusy and the arrow
     * layer change.
     */
    public void drawFootView(final MyStorkeFootMapObject response, int tripIndex, boolean isTrip,
                             boolean isClick, int mapMode) {
        this.arrowLayout.setVisibility(View.VISIBLE);
        isBusy = true;

        this.tripLoadMode = isTrip;

        List<MyStrokeTripInfo> myStrokeTripInfos = response.getMyStrokeTripInfos();//整个行程列表
        if (myStrokeTripInfos != null && myStrokeTripInfos.size() > 0) {

            MyStrokeTripInfo tripInfo = myStrokeTripInfos.get(tripIndex);//当前行程详情对象

            String duration = DataFormat.secToTime(tripInfo.getDuration());

            tripSummaryText.setText("用时：" + duration + "|" + "里程：" + tripInfo.getMile() + "km" + "|" + "均速：" + tripInfo.getSpeed() + "km/h" + "|" + "耗电：" + tripInfo.getEnergy() + "kw.h");

            startAddressText.setText(tripInfo.getStartAddress());
            endAddressText.setText(tripInfo.getEndAddress());

            startTimeText.setText(DataFormat.stampToDate3(tripInfo.getBegin() + ""));
            endTimeText.setText(DataFormat.stampToDate3(tripInfo.getEnd() + ""));
            mWalkingAnim.setStartEndTime(tripInfo.getBegin(), tripInfo.getEnd());

        }
    }

    /**
     * Clears the track and fills locations for the draw. isTrip true takes every point of the day,
     * unfiltered, with the whole-day icons. Otherwise it takes the chosen trip's points after
     * LocationFilter, or the whole day, filtered, with the no-trip view when the list is empty or
     * tripIndex is out of range. It finishes by updating the empty state from the point count.
     */
    public void drawMapStartOrEndIcon(final MyStorkeFootMapObject response, int tripIndex, boolean isTrip, boolean isClick, int mapMode) {

        List<MyStrokeTripInfo> myStrokeTripInfos = response.getMyStrokeTripInfos();//整个行程列表
        this.clearTrips(false);
        Log.w(TAG, "显示全部轨迹点:" + isTrip);
        if (isTrip) {
            this.startBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.my_stroke_show_all_start_image);
            this.endBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.my_stroke_show_all_end_image);

            this.locations.addAll(response.getLocation());
            Log.i(TAG, "drawFoot:all = " + this.locations.size());
            startAddressText.setText(locations.get(0).getLandmark());
            endAddressText.setText(locations.get(locations.size() - 1).getLandmark());
            startStatusIcon.setImageResource(R.drawable.my_stroke_show_all_start_image);
            endStatusIcon.setImageResource(R.drawable.my_stroke_show_all_end_image);

        } else {
            this.startBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.my_stroke_start_point_image);
            this.endBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.my_stroke_end_point_image);
            this.noTripView.setVisibility(View.GONE);
            this.carTopLayout.setVisibility(View.VISIBLE);
            this.startStatusIcon.setImageResource(R.drawable.my_stroke_text_start_image1);
            this.endStatusIcon.setImageResource(R.drawable.my_stroke_text_end_image);

            Log.w(TAG, "显示全部轨迹点:有没有行程：" + myStrokeTripInfos);
            Log.w(TAG, "显示全部轨迹点:有没有行程：" + myStrokeTripInfos.size() + " -index:" + tripIndex);

            // An index of -1, from an empty trip list, fails the size check and falls into the
            // whole-day branch.
            if (myStrokeTripInfos != null && myStrokeTripInfos.size() > 0 && myStrokeTripInfos.size() - 1 >= tripIndex) {

                Log.w(TAG, "显示全部轨迹点:有行程");
                MyStrokeTripInfo tripInfo = myStrokeTripInfos.get(tripIndex);//当前行程详情对象
                new ArrayList<>();
                response.getLocation();
                LocationFilter.filterForMyStrokeFoot(tripInfo.getBeanList());

                this.locations.addAll(tripInfo.getBeanList());
                Log.i(TAG, "drawFoot:if = " + this.locations.size());

            } else {

                Log.w(TAG, "显示全部轨迹点:没有行程");
                //如果没有行程信息 显示全部点
                LocationFilter.filterForMyStrokeFoot(response.getLocation());
                this.locations.addAll(response.getLocation());
                Log.i(TAG, "drawFoot:else = " + this.locations.size());

                this.noTripView.setVisibility(View.VISIBLE);
                this.carTopLayout.setVisibility(View.GONE);
                if (this.locations.size() > 0) {
                    this.startStatusIcon.setImageResource(R.drawable.my_stroke_show_all_start_image);
                    this.endStatusIcon.setImageResource(R.drawable.my_stroke_show_all_end_image);

                    String nowStartAddress = locations.get(0).getLandmark();
                    String nowEndAddress = locations.get(locations.size() - 1).getLandmark();
                    startAddressText.setText(nowStartAddress);
                    endAddressText.setText(nowEndAddress);
                }
                hideLoading();

            }
        }

        updateEmptyState(this.locations.size());
    }

    /**
     * Hides the guide overlay that clearTrips shows, after waiting 500 ms on the main thread.
     */
    public void drawMapDoen() {
        guideView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    guideView.setVisibility(View.GONE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Finishes a draw on the main thread. It reopens day switching, sets the start and end icons
     * on both marker lists (whole-day or trip images), and when nextMapMode is 2 switches to point
     * mode just as the mode button does. canClick is set here only when no markers were built;
     * otherwise uiHandler case 1 or the render callback sets it. It then lowers isBusy and forces
     * a redraw.
     */
    public void disposeTrip(final MyStorkeFootMapObject response, int tripIndex, boolean isTrip, final boolean isClick, int nextMapMode) {
        isDateLoadPending = true;
        Log.i(TAG, "drawFoot: =" + locations.size());

        //当footMarkers对象完全生成，再对相应起点终点图标赋值
        if (footMarkers != null && footMarkers.size() != 0 && lineMarkers != null && lineMarkers.size() != 0) {
            if (isTrip) {
                footMarkers.get(0).setIcon(showAllStartIcon);
                footMarkers.get(footMarkers.size() - 1).setIcon(showAllEndIcon);
                lineMarkers.get(0).setIcon(showAllStartIcon);
                lineMarkers.get(footMarkers.size() - 1).setIcon(showAllEndIcon);
            } else {
                footMarkers.get(0).setIcon(startIcon);
                footMarkers.get(footMarkers.size() - 1).setIcon(endIcon);
                lineMarkers.get(0).setIcon(startIcon);
                lineMarkers.get(footMarkers.size() - 1).setIcon(endIcon);
            }
        } else {
            canClick = true;
        }
        if (nextMapMode == 2 && !segmentColors.isEmpty()) {
            arrowLayout.setVisibility(View.GONE);
            moveCameraToLocations(locations);
            if (footMarkers != null && lineMarkers != null) {
                int footSize = footMarkers.size();
                for (int i = 0; i < footSize; i++) {
                    CMarker footMarker = footMarkers.get(i);
                    CMarker lineMarker = lineMarkers.get(i);

                    if (!footMarker.isVisible()) {
                        footMarker.setVisible(true);
                    }
                    if (!lineMarker.isVisible()) {
                        lineMarker.setVisible(true);
                    }
                }
            }
            linePointButton.setImageResource(R.drawable.my_stroke_map_line_btn);

            mapMode = 1;
            resetDrawIndex();

            int childCount = this.coincideContainer.getChildCount();
            View view;
            for (int i = 0; i < childCount; i++) {
                view = coincideContainer.getChildAt(i);
                if (view.getVisibility() != View.INVISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
            visibleIndexSet.clear();
        }
        isBusy = false;
        refreshStartDot();
    }

    /**
     * Runs drawFoot on locations while holding lock, so the frame callback does not read
     * half-built lists.
     */
    private void drawFootAfterLock() {
        synchronized (lock) {
            drawFoot(locations);
        }
    }

    /**
     * Rebuilds the trip list adapter for each day response; tapping a row calls checkTrip with
     * that row's position as the trip index.
     */
    private void initTripList(final MyStorkeFootMapObject response) {
        tripAdapter = new AdapterStrokeFoot(this, response.getMyStrokeTripInfos());
        tripRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        tripRecyclerView.setAdapter(tripAdapter);
        tripAdapter.SetOnRecycleClick(new AdapterStrokeFoot.OnRecycleClick() {

            @Override
            public void onClick(int position) {
                Logger.info(TAG, "点击行程轨迹的第几天数据： position:" + position);
                checkTrip(position);
            }
        });
    }

    /**
     * Switches to trip tripIndex of the saved day behind the same gates as the trip arrows,
     * keeping the current nextMapMode.
     */
    public void checkTrip(int tripIndex) {
        Log.i(TAG, "点击了 checkTrip :" + isAnimPlaying + "-3:" + canClick);
        if (!ButtonUtils.isFastDoubleClick() && !isAnimPlaying && canClick) {
            canClick = false;
            Log.i(TAG, "onClick: 切换了行程 = " + canClick);
            needClearMap = true;
            this.tripIndex = tripIndex;
            if (this.drawTask != null) {
                this.drawTask.cancel(true);
            }
            isBusy = true;
            synchronized (lock) {
                clearTrips(false);
            }
            isBusy = false;
            refreshStartDot();
            showDate(selectedDate);
            startAsyncDraw(footMapObject, new Date(), this.tripIndex, false, false, nextMapMode);
        }
    }

    /**
     * Builds the replay path from the current screen positions of locations. Each point is shifted
     * by half the arrow image and by a screen-size-based offset, then given its segment length and
     * its start and end distance along the path. The duration is 1000 ms per point, up to 10000
     * ms: 7 points give 7000 and 25 give 10000. The path and duration go to MyStrokeFootAnim, and
     * isAnimReady stays set until the next map frame.
     */
    public void setAnimPoint() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tripAnimArrow.setVisibility(View.INVISIBLE);
            }
        });

        List<MyStrokePoint1> mList = new ArrayList<>();
        int size = locations.size();
        int duration;
        if (size > 10) {
            duration = 10000;
        } else {
            duration = size * 1000;
        }
        int[] arrowSize = ImageUtils.getSize(R.drawable.my_stroke_eb_foot_arrow);

        float arrowRotateX = arrowSize[0] / 2f;
        float arrowRotateY = arrowSize[1] / 2f;

        for (int i = 0; i < size; i++) {
            Point clcr = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Pixel offsets scaled from the screen size; screens exactly 720 px wide or 1280 px
            // tall use their own values.
            float transX = (float) (dm.widthPixels * 0.00425925926);
            float transY = (float) (dm.heightPixels * 0.0288541667);
            if (dm.widthPixels == 720) {
                transX = (float) (dm.widthPixels * 0.00925925926 - 6);
            }
            if (dm.heightPixels == 1280) {
                transY = (float) (dm.heightPixels * 0.0338541667 - 8);
            }
            MyStrokePoint1 point1 = new MyStrokePoint1(clcr.x - arrowRotateX - transX, clcr.y - arrowRotateY - transY);
            mList.add(point1);
        }

        MyStrokePoint1 previous;
        MyStrokePoint1 next;
        float distance;
        float sl = 0;//累计距离
        // For example, screen points (0,0), (30,40) and (30,100) give lengths 50 and 60, spans 0
        // to 50 and 50 to 110, and a total sl of 110.
        for (int i = 1; i < mList.size(); i++) {
            previous = mList.get(i - 1);
            next = mList.get(i);
            distance = (float) Math.hypot(next.getX() - previous.getX(), next.getY() - previous.getY());
            next.setL(distance);
            next.setSl(sl);
            sl += distance;
            next.setEl(sl);
        }
        Logger.debug(TAG, "设置动画 lines：" + polylines.size() + "-locations:" + locations.size() + "-mList:" + mList.size());

        //设置播放动画所需参数
        mWalkingAnim.setCarAnim(carLineView, carViewLayout);
        mWalkingAnim.setMapAnim(sl, tripAnimArrow, mList, new MyStrokeFootAnim.MapAnimListener() {
            @Override
            public void onLayout(int left, int top, int right, int bottom) {
                tripAnimArrow.layout(left, top, right, bottom);
            }
        });
        mWalkingAnim.setAnimDuration(duration);
        mWalkingAnim.showCar();

        // Any later map frame clears this again, because the screen positions above would no
        // longer match.
        isAnimReady = true;
        Logger.debug(TAG, "设置动画 - 完成");

        // Pause and end give gestures back and clear isAnimPlaying. The info callbacks show a
        // popup for the point nearest to the timeline time.
        mWalkingAnim.setListener(new MyStrokeFootAnim.AnimListener() {
            @Override
            public void onAnimPause(long timeStamp) {
                Log.i(TAG, "动画被 暂停 ");
                playButton.setSelected(false);
                isAnimPlaying = false;
                setMapGesturesEnabled(true);
            }

            @Override
            public void onAnimEnd() {
                Log.i(TAG, "动画  结束");
                playButton.setSelected(false);
                isAnimPlaying = false;
                setMapGesturesEnabled(true);
            }

            @Override
            public void onAnimRestart() {
                Log.i(TAG, "动画被 重新播放 ");
                if (tripAnimArrow.getVisibility() != View.VISIBLE) {
                    tripAnimArrow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void showMapInfo(long time) {
                Log.i(TAG, "显示的是某一刻的时间：" + DataFormat.stampToDate(time + ""));

                mWalkingAnim.showMoveMapIcon(tripAnimArrow);
                MyStorkeLocationBean bean = getPauseTimeStrokeInfo(time);
                new StrokeFootPopupWindow(MyStrokeFootMapActivity2.this, bean).showPopupWindow(tripAnimArrow);

                isAnimPlaying = false;
            }

            @Override
            public void showPauseMapInfo(long time) {
                MyStorkeLocationBean bean = getPauseTimeStrokeInfo(time);
                new StrokeFootPopupWindow(MyStrokeFootMapActivity2.this, bean).showPopupWindow(tripAnimArrow);

                isAnimPlaying = false;
            }

            @Override
            public void heidMapIcon() {
                if (tripAnimArrow.getVisibility() != View.INVISIBLE) {
                    tripAnimArrow.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void moveMapIcon(int left, int top, int right, int bottom) {
                Logger.debug(TAG, "手指滑动时候图片位置坐标：l:" + left + "-t:" + top + "-r:" + right + "-b:" + bottom);
                if (tripAnimArrow.getVisibility() != View.VISIBLE) {
                    tripAnimArrow.setVisibility(View.VISIBLE);
                }
                tripAnimArrow.layout(left, top, right, bottom);
            }
        });
    }

    public void showToastMsg(String msg) {
        MyMessageUtil.getInstance(this).setMessage(msg);
    }

    /**
     * Returns the point nearest in time. It finds the first point at or after time and returns
     * that point or the one before it, with the earlier one winning ties. For example, with points
     * at 100 and 160, time 130 returns the first and time 140 the second. Times before the first
     * point return the first point, times after the last point return the last. locations must not
     * be empty.
     */
    public MyStorkeLocationBean getPauseTimeStrokeInfo(long time) {
        Logger.info(TAG, "locations.size:" + locations.size() + " -lines:" + polylines.size() + " - baiduLatLng:" + latLngs.size());

        for (int j = 1; j < locations.size(); j++) {
            MyStorkeLocationBean bean = locations.get(j);
            MyStorkeLocationBean preBean = locations.get(j - 1);
            if (time <= bean.getTime()) {
                long disPre = time - preBean.getTime();
                long disNow = bean.getTime() - time;
                // 取时间上更近的一个点
                if (disPre <= disNow) {
                    return preBean;
                }
                if (disNow <= disPre) {
                    return bean;
                }
            }
        }
        return locations.get(locations.size() - 1);
    }

    /**
     * Restarts the 50-second load timeout. It cancels a pending run, creates the handler and
     * runnable when they are missing, and posts again. Each map frame calls it, so while it is
     * armed it only fires after 50 s without a frame. When it fires, the loading dialog can be
     * cancelled by an outside tap and a load-error message is shown.
     */
    public void setTimeOut() {
        if (timeOutHandler == null) {
            timeOutHandler = new Handler();
        } else {
            if (timeOutRunnable != null) {
                timeOutHandler.removeCallbacks(timeOutRunnable);
            }
        }
        if (timeOutRunnable == null) {
            timeOutRunnable = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.e(TAG, "超时线程 - 做一些超时操作");

                            if (loadingDialog != null) {
                                loadingDialog.setCanceledOnTouchOutside(true);
                            }

                            showToastMsg("地图加载错误，请退出重新加载");

                        }
                    });
                }
            };
        }
        timeOutHandler.postDelayed(timeOutRunnable, 50000);
    }

    /**
     * Cancels the timeout and drops the handler and runnable; a later setTimeOut call builds new
     * ones.
     */
    public void removeTimeOut() {
        Log.e(TAG, "超时线程 - 结束掉超时线程");
        if (timeOutHandler != null && timeOutRunnable != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutHandler = null;
            timeOutRunnable = null;
        }
    }

    /**
     * Holds a bitmap together with its map position, a trip index and count, an end-of-trip flag,
     * and a second trip index that starts at -1.
     */
    private class BitmapInfo {

        private Bitmap bitmap;
        private LatLng latLng;
        private boolean tripEnd;
        private int tripIndex;
        private int tripNum;
        private int tripIndex2 = -1;

        public BitmapInfo(Bitmap bitmap, LatLng latLng, int tripIndex, boolean tripEnd, int tripNum) {
            this.bitmap = bitmap;
            this.latLng = latLng;
            this.tripIndex = tripIndex;
            this.tripEnd = tripEnd;
            this.tripNum = tripNum;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public LatLng getLatLng() {
            return latLng;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setLatLng(LatLng latLng) {
            this.latLng = latLng;
        }

        public boolean isTripEnd() {
            return tripEnd;
        }

        public void setIsTripEnd(boolean tripEnd) {
            this.tripEnd = tripEnd;
        }

        public int getTripIndex() {
            return tripIndex;
        }

        public void setTripIndex(int tripIndex) {
            this.tripIndex = tripIndex;
        }

        public int getTripNum() {
            return tripNum;
        }

        public int getTripIndex2() {
            return tripIndex2;
        }

        public void setTripIndex2(int tripIndex2) {
            this.tripIndex2 = tripIndex2;
        }

        public void setTripNum(int tripNum) {
            this.tripNum = tripNum;
        }

    }

    /**
     * Per-segment draw data from buildRectangles: the quad's vertex buffer, either a per-vertex
     * colour buffer or a flat colour, and the joint quads to the next segment with their colour.
     * jointX/Y are written directly as the quad's end corners.
     */
    private class RectangleInfo {
        private FloatBuffer bufferVertex;
        private ShortBuffer bufferOrder;
        private FloatBuffer bufferColor;
        private int color;
        /**
         * Starts true and turns false once a vertex buffer is set.
         */
        private boolean filledByColor = true;

        private FloatBuffer jointVertexBuffer1;
        public float jointX1;
        public float jointY1;
        private FloatBuffer jointVertexBuffer2;
        public float jointX2;
        public float jointY2;
        private ShortBuffer jointOrderBuffer1;
        private ShortBuffer jointOrderBuffer2;
        private int jointColor;

        public FloatBuffer getBufferVertex() {
            return bufferVertex;
        }

        public ShortBuffer getBufferOrder() {
            return bufferOrder;
        }

        public FloatBuffer getBufferColor() {
            return bufferColor;
        }

        public int getColor() {
            return color;
        }

        public void setBufferVertex(FloatBuffer bufferVertex) {
            this.bufferVertex = bufferVertex;
            this.filledByColor = false;
        }

        public void setBufferOrder(ShortBuffer bufferOrder) {
            this.bufferOrder = bufferOrder;
        }

        public void setBufferColor(FloatBuffer bufferColor) {
            this.bufferColor = bufferColor;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public boolean isFilledByColor() {
            return filledByColor;
        }

        public FloatBuffer getJointVertexBuffer1() {
            return jointVertexBuffer1;
        }

        public FloatBuffer getJointVertexBuffer2() {
            return jointVertexBuffer2;
        }

        public void setJointVertexBuffer1(FloatBuffer jointVertexBuffer1) {
            this.jointVertexBuffer1 = jointVertexBuffer1;
        }

        public void setJointVertexBuffer2(FloatBuffer jointVertexBuffer2) {
            this.jointVertexBuffer2 = jointVertexBuffer2;
        }

        public ShortBuffer getJointOrderBuffer1() {
            return jointOrderBuffer1;
        }

        public ShortBuffer getJointOrderBuffer2() {
            return jointOrderBuffer2;
        }

        public void setJointOrderBuffer1(ShortBuffer jointOrderBuffer1) {
            this.jointOrderBuffer1 = jointOrderBuffer1;
        }

        public void setJointOrderBuffer2(ShortBuffer jointOrderBuffer2) {
            this.jointOrderBuffer2 = jointOrderBuffer2;
        }

        public int getJointColor() {
            return jointColor;
        }

        public void setJointColor(int jointColor) {
            this.jointColor = jointColor;
        }
    }

    private int drawCount = 0;
    // 记录缩放大小
    private List<Float> zoomHistory = new ArrayList<>();
    /**
     * True until a stable zoom has triggered arrow placement after a clear; clearTrips sets it to
     * true again.
     */
    private boolean waitingZoomStable = true;

    /**
     * Called by the Baidu map for every frame with its GL context. It posts hiding the replay
     * arrow and restarting the timeout to the main thread, and marks the replay path stale. Unless
     * isBusy is set, it takes lock and, in line mode with two or more points, draws the track
     * quads, triggers arrow placement once the zoom is stable, keeps the arrows aligned, and draws
     * the start and end textures.
     */
    private BaiduMap.OnMapDrawFrameCallback drawFrameCallback = new BaiduMap.OnMapDrawFrameCallback() {

        @Override
        public void onMapDrawFrame(GL10 gl, MapStatus mapStatus) {
            Log.i(TAG, "onMapDrawFrame: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tripAnimArrow.getVisibility() != View.INVISIBLE) {
                        tripAnimArrow.setVisibility(View.INVISIBLE);
                    }
                    setTimeOut();
                }
            });
            // A frame means the map moved or redrew, so the screen-space replay path from
            // setAnimPoint no longer holds.
            isAnimReady = false;
            if (!isBusy) {
                synchronized (lock) {
                    if (latLngs != null && !latLngs.isEmpty() && map.getNativeMap() != null
                            && map.getNativeMap() instanceof BaiduMap && map.getProjection() != null && latLngs.size() > 0) {
                        BaiduMap baiduMap = (BaiduMap) map.getNativeMap();
                        int size = latLngs.size();

                        if (mapMode == 0 && size > 1 && segmentColors != null && !segmentColors.isEmpty()) {
                            List<RectangleInfo> rectangles = null;

                            try {
                                rectangles = buildRectangles(baiduMap, mapStatus, size);
                            } catch (IndexOutOfBoundsException ex) {
                                // 忽略
                            }

                            // A null list, after an index error, skips the rest of the frame, the
                            // endpoint textures included.
                            if (rectangles == null) {
                                return;
                            }

                            // With a highlight range, the segments before and after it are drawn
                            // first and the range last, so the highlighted segments lie on top.
                            // For example, range 2 to 5 draws quads 0 and 1, then 5 onwards, then
                            // 2 to 4.
                            if (rangeStart >= 0 && rangeEnd > rangeStart) {
                                if (rangeStart > 0) {
                                    drawRectangles(gl, rectangles.subList(0, rangeStart));
                                    Log.i(TAG, "onMapDrawFrame:start " + size);
                                }

                                if (rangeEnd < size - 1) {
                                    drawRectangles(gl, rectangles.subList(rangeEnd, rectangles.size()));
                                    Log.i(TAG, "onMapDrawFrame:end " + size);
                                }

                                drawRectangles(gl, rectangles.subList(rangeStart, rangeEnd));
                            } else {
                                drawRectangles(gl, rectangles);
                                Log.i(TAG, "onMapDrawFrame:else " + size + "  mapStatus = " + mapStatus.zoom);
                            }
                        }
                        Log.i("wefdger", "onMapDrawFrame: " + size);
                        // Marker overlays below are drawn only in line mode.
                        if (mapMode == 0 && size >= 2) {
                            SparseArray<List<LinkedHashSet<Integer>>> levelMap = createLevelMap(baiduMap, size);
                            visibleIndexSet = new HashSet<>();

                            if (levelMap.size() > 0) {
                                for (int i = 2; i <= 6; i++) {
                                    List<LinkedHashSet<Integer>> e = levelMap.get(i);
                                    if (e != null) {
                                        for (LinkedHashSet<Integer> children : e) {
                                            visibleIndexSet.addAll(children);
                                        }
                                    }
                                }
                            }

                            zoomHistory.add(mapStatus.zoom);
                            // Zoom is checked in groups of three samples, and the list is cleared
                            // after each check whether or not the values matched.
                            // waitingZoomStable keeps message 1 from being sent twice for one
                            // draw.
                            if (waitingZoomStable && zoomHistory.size() >= 3) {

                                Log.i("zxcvaz", "onMapDrawFrame: " + zoomHistory.size());
                                // 连续3帧缩放级别一致，认为缩放停止后再绘制点坐标
                                if (zoomHistory.get(0).equals(zoomHistory.get(1)) && zoomHistory.get(0).equals(zoomHistory.get(2))) {
                                    Log.i("zxcvaz", "onMapDrawFrame: handler" + zoomHistory.size());
                                    waitingZoomStable = false;
                                    Message msg = new Message();
                                    msg.what = 1;
                                    uiHandler.sendMessage(msg);
                                }

                                zoomHistory.clear();
                            }

                            // Once arrows have been placed, every frame asks uiHandler to move
                            // them to the points' new screen positions.
                            if (hasStartPoint) {
                                Message msg = new Message();
                                msg.what = 3;
                                uiHandler.sendMessage(msg);
                            }

                            // Angle 359 makes rotateBitmap return a copy, which
                            // drawEndpointTexture recycles, so startBitmap and endBitmap are left
                            // intact. In visibleIndexSet, 0 stands for the start and -1 for the
                            // end.
                            if (!visibleIndexSet.contains(0) && latLngs != null && latLngs.size() > 0) {
                                drawEndpointTexture(baiduMap, mapStatus, gl, latLngs.get(0), startBitmap, 359);
                                textureId = -1;
                            }

                            if (!visibleIndexSet.contains(-1) && latLngs != null && latLngs.size() > 0) {
                                drawEndpointTexture(baiduMap, mapStatus, gl, latLngs.get(size - 1), endBitmap, 359);
                                textureId = -1;
                            }

                            lastZoom = mapStatus.zoom;

                            Logger.error(TAG, "绘制地图 1 ");
                        }
                    }
                }
            }
        }
    };

    /**
     * Main-thread handler for the direction-arrow views over the map. Message 1 creates one arrow
     * per point and thins them out; 2 shifts the whole layer by the start point's movement; 3
     * moves each arrow to its point; 4 places arrows along the segments at a zoom-based spacing.
     * onDestroy removes pending messages.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // 在每个轨迹点上放置方向箭头
                    Log.i(TAG, "handleMessage: " + locations.size());

                    // The arrow layer is reset to the top-left corner with no margin, so child
                    // margins equal screen coordinates.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    arrowLayout.setLayoutParams(params);

                    for (int i = 0; i < locations.size(); i++) {
                        Point point1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
                        Log.i("point1XY", "onMapDrawFrame: x =" + point1.x + "   y=" + point1.y);
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(point1.x - 7, point1.y - 7, 0, 0);
                        ImageView imageView = new ImageView(MyStrokeFootMapActivity2.this);

                        // Each arrow is rotated by the point's course, used as degrees.
                        Bitmap btp = rotateBitmap(routeMarkerBitmap, locations.get(i).getCourse());

                        imageView.setImageBitmap(btp);
                        imageView.setLayoutParams(params1);
                        arrowLayout.addView(imageView);
                        // The first point's screen position is kept for case 2, and hasStartPoint
                        // turns on the per-frame repositioning.
                        if (i == 0) {
                            lastPointX = point1.x;
                            lastPointY = point1.y;
                            hasStartPoint = true;
                        }
                    }
                    // 箭头过多时按间隔隐藏一部分
                    if (arrowLayout.getChildCount() >= 15 && arrowLayout.getChildCount() <= 30) {
                        for (int i = 0; i < arrowLayout.getChildCount(); i++) {
                            if (i % 2 != 0) {
                                arrowLayout.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    } else if (arrowLayout.getChildCount() >= 30 && arrowLayout.getChildCount() <= 45) {
                        for (int i = 0; i < arrowLayout.getChildCount(); i++) {
                            if (i % 3 != 0) {
                                arrowLayout.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    } else if (arrowLayout.getChildCount() >= 45 && arrowLayout.getChildCount() <= 60) {
                        for (int i = 0; i < arrowLayout.getChildCount(); i++) {
                            if (i % 4 != 0) {
                                arrowLayout.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    } else if (arrowLayout.getChildCount() > 60) {
                        for (int i = 0; i < arrowLayout.getChildCount(); i++) {
                            if (i % 5 != 0) {
                                arrowLayout.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    }
                    // Arrow placement ends a draw, so the switching clicks are allowed again.
                    canClick = true;
                    Log.i(TAG, "onClick:switchFootLoading6 = " + canClick);

                    Logger.error(TAG, "绘制地图 2 ");
                    break;
                }
                // Offsets the whole layer by how far the start point has moved on screen since
                // lastPointX/Y were recorded.
                case 2:
                    // 整体平移箭头布局
                    if (locations.size() > 0) {
                        Point point1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(0)));

                        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(point1.x - lastPointX, point1.y - lastPointY, 0, 0);

                        arrowLayout.setLayoutParams(params1);
                    }

                    break;
                // Arrow i belongs to point i, because case 1 added them in order; lastPointX/Y
                // follow the first point.
                case 3:
                    // 按当前投影更新每个箭头的位置
                    for (int i = 0; i < arrowLayout.getChildCount(); i++) {
                        if (locations.size() > i) {
                            Point point1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
                            View childAt = arrowLayout.getChildAt(i);
                            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params1.setMargins(point1.x - 7, point1.y - 7, 0, 0);
                            childAt.setLayoutParams(params1);
                            if (i == 0) {
                                lastPointX = point1.x;
                                lastPointY = point1.y;
                            }
                        }
                    }
                    Logger.error(TAG, "绘制地图 3 ");
                    break;
                // Maps the whole-number part of lastZoom to a spacing in meters; for example, zoom
                // 15.7 becomes 15 and gives 500 m. Zooms outside 3 to 22 use 2 m.
                case 4: {
                    // 按缩放级别对应的比例尺距离沿线段放置箭头
                    int scaleMeters;
                    switch ((int) lastZoom) {
                        case 3:
                            scaleMeters = 2000000;
                            break;
                        case 4:
                            scaleMeters = 1000000;
                            break;
                        case 5:
                            scaleMeters = 500000;
                            break;
                        case 6:
                            scaleMeters = 200000;
                            break;
                        case 7:
                            scaleMeters = 100000;
                            break;
                        case 8:
                            scaleMeters = 50000;
                            break;
                        case 9:
                            scaleMeters = 25000;
                            break;
                        case 10:
                            scaleMeters = 20000;
                            break;
                        case 11:
                            scaleMeters = 10000;
                            break;
                        case 12:
                            scaleMeters = 5000;
                            break;
                        case 13:
                            scaleMeters = 2000;
                            break;
                        case 14:
                            scaleMeters = 1000;
                            break;
                        case 15:
                            scaleMeters = 500;
                            break;
                        case 16:
                            scaleMeters = 200;
                            break;
                        case 17:
                            scaleMeters = 100;
                            break;
                        case 18:
                            scaleMeters = 50;
                            break;
                        case 19:
                            scaleMeters = 20;
                            break;
                        case 20:
                            scaleMeters = 10;
                            break;
                        case 21:
                            scaleMeters = 5;
                            break;
                        case 22:
                            scaleMeters = 2;
                            break;
                        default:
                            scaleMeters = 2;
                            break;
                    }

                    // Rebuilds the arrows. For each segment, temEnd is the screen point
                    // scaleMeters along it from its start, found by scaling the screen vector by
                    // scaleMeters / distance; a 400 m segment at 100 m spacing uses a quarter of
                    // it. num arrows go at the running sums of temEndX and temEndY, each rotated
                    // by the segment start's course.
                    arrowLayout.removeAllViews();
                    if (latLngs.size() > 0) {
                        for (int i = 0; i < locations.size() - 1; i++) {
                            double allDistance = DistanceUtil.getDistance(latLngs.get(i), latLngs.get(i + 1));

                            Point arrowStartPoint = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
                            Point arrowEnd = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i + 1)));

                            double temEndX = (arrowEnd.x - arrowStartPoint.x) * (scaleMeters / allDistance) + arrowStartPoint.x;
                            double temEndY = scaleMeters / allDistance * (arrowEnd.y - arrowStartPoint.y) + arrowStartPoint.y;
                            if (arrowEnd.x > temEndX || arrowEnd.y > temEndY) {
                                double arrowEndTemX = 0;
                                double arrowEndTemY = 0;
                                int num = (int) (arrowEnd.x / temEndX);
                                for (int j = 0; j < num; j++) {
                                    arrowEndTemX += temEndX;
                                    arrowEndTemY += temEndY;

                                    Log.i("drawAtoB_x", "handleMessage: x = " + temEndX + "  y = " + temEndY);
                                    addArrowView(arrowEndTemX, arrowEndTemY, locations.get(i).getCourse().intValue());
                                }
                            }
                        }
                    }

                    break;
                }
                default:
                    break;
            }

        }
    };
    private List<StringBuffer> prevDateList = new ArrayList<>();
    private List<StringBuffer> nextDateList = new ArrayList<>();
    /**
     * Screen position of the first point when the arrows were last placed or moved; case 2 offsets
     * the layer from it.
     */
    private int lastPointX;
    private int lastPointY;
    /**
     * Set once arrows exist; while it is true, line-mode frames send message 3.
     */
    private boolean hasStartPoint;
    /**
     * Latest ride day at 00:00:00, built by loadDateRange(1). Together with minDateText it enables
     * the day arrows and their boundary images; it is null until loadDateRange runs.
     */
    private StringBuffer maxDateText;
}
