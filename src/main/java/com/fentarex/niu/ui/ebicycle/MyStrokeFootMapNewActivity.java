/*
 * Shows one day of a device's recorded trips on a map. It first finds, month by month, the days
 * that have trip data, then fetches that day's footprint points and paints the chosen trip as
 * speed-coloured OpenGL quads from the Baidu map's frame callback, with start and end icons and
 * rotated arrow views laid over the map. Control runs onCreate → month lookups → initMap → map
 * loaded → drawFoot → MyAsyncTask, whose onPreExecute fills locations and whose onPostExecute
 * builds latLngs, speedColors, polylines and markers under lock. The frame callback reads those
 * lists under the same lock and returns at once while the volatile drawing flag is set. Handler
 * messages sent from that callback place and move the arrow views, and the first arrow layout sets
 * switchEnabled, which the date arrows wait for.
 */
package com.fentarex.niu.ui.ebicycle;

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
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jalrotor.map.CMap;
import com.jalrotor.map.CMapOptions;
import com.jalrotor.map.CMapView;
import com.jalrotor.map.OnCMapReadyCallback;
import com.jalrotor.map.impl.baidu.BaiduMapImpl;
import com.jalrotor.map.model.CBitmapDescriptor;
import com.jalrotor.map.model.CCameraPosition;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarker;
import com.jalrotor.map.model.CMarkerOptions;
import com.jalrotor.map.model.CPolygon;
import com.jalrotor.map.model.CPolygonOptions;
import com.jalrotor.map.model.CPolyline;
import com.jalrotor.map.model.CPolylineOptions;
import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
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
import com.fentarex.niu.ui.ebicycle.adapter.DividerItemDecoration;
import com.fentarex.niu.util.ButtonUtils;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.ImageUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.UIHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class MyStrokeFootMapNewActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Request code for the trip list screen; onActivityResult reacts only to resultCode 1 and
     * ignores which request it answers.
     */
    private int requestCode = 2;
    private String udid;
    private static final String TAG = MyStrokeFootMapNewActivity.class.getSimpleName();

    private RecyclerView tripRecycler;
    private LinearLayout carTopLayout;

    private ImageView playButton;

    private FrameLayout mapLayout;
    private LinearLayout barLayout;
    private ImageView carIcon;
    private View lineView;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView startAddressText;
    private TextView endAddressText;
    private TextView contentText;
    private LinearLayout topLayout;
    private LinearLayout dateContent;
    private ImageView dateMoreButton;
    private ImageView headerRightIcon;
    private MyStorkeFootMapObject footMapObject;
    private AdapterStrokeFoot adapter;
    /**
     * Day passed in the "checkTime" extra; 0, which is also the default, means none was given, so
     * onCreate searches for the newest day with trips instead.
     */
    private Integer checkTime;
    private SlidingUpPanelLayout slidingLayout;
    private FootDataRequest footDataRequest;
    private static final String FOOT_MARK_TAG = TAG + "_FootMark";
    /**
     * Both ends of the known trip range, built by loadDateRange: maxDate is the last day with
     * trips at 00:00:00, minDate the first day with trips at 23:59:59. The date arrows do nothing
     * while either is still empty.
     */
    private StringBuffer minDate;
    private StringBuffer maxDate;
    /**
     * Days with trips in the month of the latest month lookup, each as "yyyy-MM-dd 10:00:00"; the
     * arrow clicks step to the entry before or after the selected day by list position.
     */
    private List<StringBuffer> dateList;
    private LinearLayout dateLeftLayout;
    private LinearLayout dateRightLayout;
    private ImageView dateToLeftIcon;
    private ImageView dateToRightIcon;
    /**
     * Playback range over segment indexes; -1 in either field means no range, so the frame
     * callback draws the whole route in speed colours. Volatile because the frame callback reads
     * them outside the main thread's code paths.
     */
    private volatile int startIndex = -1;
    private volatile int endIndex = -1;
    /**
     * Day currently shown; starts as today in initViews and is replaced once a day with trips is
     * found.
     */
    private Date selectedDate;
    private Calendar calendar;
    private List<StringBuffer> leftDates = new ArrayList<>();
    private List<StringBuffer> rightDates = new ArrayList<>();
    private boolean gSpeed;
    private CMapView mapView;
    private CMap map;
    /**
     * While true, onMapDrawFrame returns without drawing and without waiting on lock; it is raised
     * around clearing and from drawFootView until disposeTrip lowers it.
     */
    private volatile boolean drawing;
    /**
     * While true, date arrows, the calendar button and marker clicks are ignored.
     */
    private volatile boolean busy;
    /**
     * Set in onDestroy so that late month lookups in loadTripDate stop without touching views.
     */
    private boolean destroyed;
    /**
     * Filtered points of the trip on screen; filled by drawMapStartOrEndIcon and read by
     * drawRoute, addTripMarker and the handler's arrow layout.
     */
    private List<MyStorkeLocationBean> locations = new ArrayList<>();
    /**
     * One polyline per segment, each carrying length, sin, cos and segment index in its extra
     * info.
     */
    private List<CPolyline> polylines = new LinkedList<>();
    /**
     * Points the frame callback draws: the first location, then each segment end, so it holds
     * limitedCount(locations) entries after drawRoute.
     */
    private List<LatLng> latLngs = new ArrayList<>();
    /**
     * Runs parallel to latLngs: entry i is the colour of point i, and a segment from i-1 to i is
     * shaded from entry i-1 to entry i.
     */
    private List<Integer> speedColors = new ArrayList<>();
    private Dialog loadingDialog;
    private FrameLayout coincideContainer;
    private MyStrokeFootAnim footAnim;
    private volatile int drawStep;
    /**
     * Set by the arrow clicks so that the following clearMapState also calls map.clear(), once,
     * before the flag drops back.
     */
    private boolean clearMapPending;
    /**
     * 0 lets the frame callback draw route quads and icons; 1, set when fewer than two points
     * exist, stops that drawing and lets marker clicks reset playback.
     */
    private volatile int mode = 0;
    private boolean needRedraw;
    private CPolygon maskPolygon;
    private int initialTripIndex;
    private int tripIndex;
    private List<CMarker> directionMarkers;
    private List<CMarker> levelMarkers;
    private CMarker highlightMarker;
    private TextView dateText;
    private CBitmapDescriptor startIcon;
    private CBitmapDescriptor startMarkerIcon;
    private CBitmapDescriptor endIcon;
    private CBitmapDescriptor endMarkerIcon;
    private CBitmapDescriptor levelIcon;
    private CBitmapDescriptor outtimeIcon;
    private CBitmapDescriptor showAllEndIcon;
    /**
     * Colour for segments outside the playback range in buildRectangles.
     */
    int outtimeColor;
    /**
     * True until the arrow views have been laid out for the current route; clearMapState sets it
     * back so a new route gets fresh arrows.
     */
    private boolean firstDraw2 = true;
    private View emptyView;
    private TextView emptyText;
    /**
     * Full width of a route quad in GL units; buildRectangles offsets each side by half of it.
     */
    private float lineWidth;
    /**
     * Zoom of the latest route frame, read by handler message 4 to pick its step value.
     */
    private float currentZoom;
    private Set<Integer> colorIndexSet = new HashSet<>();
    /**
     * Zoom levels of successive route frames; emptied every three entries, whether or not they
     * matched.
     */
    private List<Float> zoomHistory = new ArrayList<>();
    /**
     * Set by disposeTrip once a day's route is ready; arrow clicks act only while it is true and
     * clear it once they start loading another day.
     */
    private boolean tripDataPending;
    /**
     * Becomes true when handler message 1 has laid out the arrows, and false again when an arrow
     * click starts a switch, so one switch runs at a time.
     */
    private boolean switchEnabled;
    private View noTripView;
    private Bitmap routeMarkerBitmap;
    private Bitmap startBitmap;
    private Bitmap endBitmap;
    /**
     * Pixel size of the start point image; moveCamera pads the bounds by this much so the icons
     * stay inside the view.
     */
    private int pointWidth;
    private int pointHeight;
    private int bitmapSize;
    private int screenHeight;
    private int screenWidth;
    /**
     * Screen position of the first point at the last arrow layout; message 2 shifts the arrow
     * container by how far that point has moved since.
     */
    private int firstPointX;
    private RelativeLayout arrowContent;
    private int firstPointY;
    /**
     * Set by the first arrow layout; from then on every route frame posts message 3 so the arrows
     * follow pans and zooms.
     */
    private boolean arrowVisible;
    /**
     * Inflated but never attached; getIconDescriptor renders it to a bitmap to make the small
     * circle marker icons.
     */
    private FrameLayout pointView;
    private FrameLayout pointNumParent;
    private int pointSizePx;
    private int pointSmallPx;

    public MyStrokeFootMapNewActivity() {
        super(TAG, R.string.my_stroke_foot_map_title, true);
    }
    /**
     * Reads udid and checkTime, then picks one of two start paths: a given day loads its month's
     * days and the map at once, otherwise the newest day with trips is searched first and the map
     * loads when it is found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setSlideFinishEnable(false);
        setContentView(R.layout.my_stroke_foot_map_new_activity);
        Intent intent = getIntent();
        this.udid = intent.getStringExtra("udid");
        this.checkTime = intent.getIntExtra("checkTime",0);
        DeviceConfig deviceOrMyPhone = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
        // gSpeed is set only when the device config has a non-null Gspeed equal to 1.
        if (deviceOrMyPhone.getGspeed() != null && deviceOrMyPhone.getGspeed().intValue() == 1) {
            gSpeed = true;
        }
        // Must run before any request, since it creates footDataRequest, dateList and the views
        // that the listeners write to.
        initViews();
        if (checkTime != null && checkTime != 0) {
            selectedDate = DataFormat.toDate(checkTime);
            Log.i(TAG, "onCreate: "+selectedDate);
            showDate(selectedDate);
            loadFootDates(selectedDate,savedInstanceState);
        } else {
            // Category 1 with firstLoad walks back from the current month to the newest month with
            // trips; the two range calls fill maxDate and minDate at the same time.
            loadTripDate(savedInstanceState, 1, true);
            loadDateRange(1);
            loadDateRange(2);
        }
        // Fills the sliding panel's trip list through showFoot.
        showTestData();
    }

    /**
     * Loads the map straight away for a day given by the caller, then fetches that day's month to
     * fill dateList and refreshes both range ends. selectedDate is left as given, so onMapLoaded
     * draws exactly that day.
     */
    private void loadFootDates(final Date selectedDate, final Bundle savedInstanceState) {
        //加载数据前加载地图
        initMap(savedInstanceState);
        DataRequestListener listener = new DataRequestListener<FootMark>() {
            @Override
            public void onSuccessResponse(FootMark footMark, int i) {
                // Replaces the list with this month's days; example: month 3 and day 7 are padded
                // to "03" and "07" before " 10:00:00" is appended.
                dateList.clear();
                int year = footMark.getYear();
                int month = footMark.getMonth();
                for (int j = 0; j < footMark.getDate().size(); j++) {
                    StringBuffer s = new StringBuffer();
                    int day = footMark.getDate().get(j);
                    s.append(year).append("-");
                    if (month < 10) {
                        s.append("0").append(month).append("-");
                    } else {
                        s.append(month).append("-");
                    }
                    if (day < 10) {
                        s.append("0").append(day).append(" ");
                    } else {
                        s.append(day).append(" ");
                    }
                    s.append("10:00:00");
                    dateList.add(s);
                }
                loadDateRange(1);
                loadDateRange(2);
            }

            @Override
            public boolean onErrorResponse(DataRequestException e, int i) {
                return false;
            }
        };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the 1 to 12 month that
        // getMyStrokeDate takes and FootMark returns.
        int month = calendar.get(Calendar.MONTH)+1;
        footDataRequest.getMyStrokeDate(udid, year, month, listener,true);
    }

    private void initViews() {
        playButton = (ImageView) findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);
        mapLayout = (FrameLayout) findViewById(R.id.foot_map_layoutMap);
        barLayout = (LinearLayout) findViewById(R.id.ll_bar);
        carIcon = (ImageView) findViewById(R.id.iv_car);
        lineView = findViewById(R.id.view_line);
        startTimeText = (TextView) findViewById(R.id.tv_time_start);
        endTimeText = (TextView) findViewById(R.id.tv_time_end);
        startAddressText = (TextView) findViewById(R.id.tv_start_address);
        endAddressText = (TextView) findViewById(R.id.tv_end_address);
        contentText = (TextView) findViewById(R.id.tv_text_content);
        topLayout = (LinearLayout) findViewById(R.id.ll_top_con);
        dateContent = (LinearLayout) findViewById(R.id.v_date_content);
        dateMoreButton = (ImageView) findViewById(R.id.iv_date_more);
        dateMoreButton.setOnClickListener(this);
        headerRightIcon = (ImageView) findViewById(R.id.common_header_iv_right);
        headerRightIcon.setImageResource(R.drawable.header_list_new_icon);//最右边圆点
        headerRightIcon.setOnClickListener(this);
        tripRecycler = (RecyclerView) findViewById(R.id.rv_stroke_foot);
        carTopLayout = (LinearLayout) findViewById(R.id.ll_car_top);
        // Requests are tagged with this class so clearMapState can cancel the ones still pending
        // when the day changes.
        footDataRequest = new FootDataRequest(this, MyStrokeFootMapNewActivity.class);
        footDataRequest.setFootMarkRequestTag(FOOT_MARK_TAG);
        dateToLeftIcon = (ImageView) findViewById(R.id.iv_date_to_left);
        dateToRightIcon = (ImageView) findViewById(R.id.iv_date_to_right);
        dateLeftLayout = (LinearLayout) findViewById(R.id.ll_date_left);
        dateRightLayout = (LinearLayout) findViewById(R.id.ll_date_right);
        dateLeftLayout.setOnClickListener(this);
        dateRightLayout.setOnClickListener(this);
        coincideContainer = (FrameLayout) findViewById(R.id.foot_map_coincide_container);
        dateText = (TextView) findViewById(R.id.foot_map_date);
        loadingView = (FrameLayout) findViewById(R.id.v_start_loading);
        emptyView = findViewById(R.id.foot_empty_view);
        // The empty view's first child is the text view that updateEmptyView writes its tip into.
        emptyText = (TextView) ((ViewGroup) emptyView).getChildAt(0);
        noTripView = findViewById(R.id.v_no_trip_content);
        arrowContent = (RelativeLayout) findViewById(R.id.v_arrow_content);
        pointView = (FrameLayout) View.inflate(this, R.layout.ebicycle_map_point, null);
        pointNumParent = (FrameLayout) pointView.findViewById(R.id.eb_num_parent);
        // Sizes for the dot markers: the rendered view is pointSizePx across and the circle inside
        // it pointSmallPx.
        pointSizePx = UIHelper.convertDpToPxInt(this, 30);
        pointSmallPx = UIHelper.convertDpToPxInt(this, 9);
        endMarkerIcon = CBitmapDescriptor.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.my_stroke_end_point_image));
        endIcon = CBitmapDescriptor.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.my_stroke_end_point_image));
        startIcon = CBitmapDescriptor.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.my_stroke_start_point_image));
        routeMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_route_marker_image);
        // Built once here so the six-index triangle list exists before any frame callback draws
        // quads.
        indexBuffer = createIndexBuffer();
        startMarkerIcon = CBitmapDescriptor.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.my_stroke_start_point_image));
        showAllEndIcon = CBitmapDescriptor.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.my_stroke_show_all_end_image));
        outtimeColor = ContextCompat.getColor(this,R.color.eb_foot_outtime);
        // Color.WHITE is a negative int, so getIconDescriptor takes its circle branch and, both
        // icons being null here, renders and caches a new bitmap for each.
        levelIcon = getIconDescriptor(true, Color.WHITE);
        outtimeIcon = getIconDescriptor(false, Color.WHITE);
        // Start image dimensions; pointHeight and pointWidth pad the camera bounds, bitmapSize
        // sizes the blank bitmap branch of getIconDescriptor.
        int[] size = ImageUtils.getSize(R.drawable.my_stroke_start_point_image);
        pointWidth = size[0];
        pointHeight = size[1];
        bitmapSize = size[1];
        // With 14 the quad edges lie 7 GL units either side of the route's centre line.
        lineWidth = 14F;
        screenWidth = PhoneInfoUtils.getScreenWidth(this);
        // Default day until a lookup finds a day with trips.
        selectedDate = new Date();
        dateList = new ArrayList<>();
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The top car bar hides while the panel is dragged or expanded and shows again when
        // collapsed; other panel states leave it as it is.
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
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
        slidingLayout.setScrollableViewHelper(new ScrollableViewHelper());
    }

    /**
     * Writes the day into the header using the eb_date_formats pattern; the arrow clicks compare
     * dateList entries against this same pattern.
     */
    private void showDate(Date date) {
        dateText.setText(DataFormat.dateToString(date, getString(R.string.eb_date_formats)));
    }

    /**
     * Finds one end of the range of days with trips. Flag 1 starts at the current month and steps
     * back until a month has days, taking its last day as maxDate; flag 2 starts at the first
     * month of 2017 and steps forward, taking its first day as minDate. Each call replaces both
     * buffers, so the two calls are made together before either answers, or one end would be lost.
     */
    private void loadDateRange(final int flag) {
        maxDate = new StringBuffer();
        minDate = new StringBuffer();
        leftDates.clear();
        rightDates.clear();
        Date nowDate = new Date();
        // Earliest month searched; both directions stop at this bound and the current month.
        String str = "2017-01-01 10:00:00";
        Date date = DataFormat.getDate(str);
        final Calendar cal = Calendar.getInstance();
        if (flag == 1) {
            cal.setTime(nowDate);
        } else {
            cal.setTime(date);
        }
        final int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        final DataRequestListener listener = new DataRequestListener<FootMark>() {
            @Override
            public void onSuccessResponse(FootMark footMark, int i) {
                // An empty month repeats the request for the neighbouring month with this same
                // listener, so cal keeps moving one month per answer.
                if (footMark.getDate().size() <= 0) {
                    if (flag == 1) {
                        cal.add(Calendar.MONTH, -1);
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        Date time = cal.getTime();
                        int yearMonth = DataFormat.getYearMonth(time);
                        int yearMonth1 = DataFormat.getYearMonth(DataFormat.getDate("2017-01-01 10:00:00"));
                        // Stepping back past the earliest month stops the search and leaves
                        // maxDate empty, so the date arrows stay inactive.
                        if (yearMonth1 > yearMonth) {
                            Log.i(TAG, "onSuccessResponse: 超过最早时间");
                        } else {
                            footDataRequest.getMyStrokeDate(udid, year, month, this,true);
                        }
                    } else {
                        cal.add(Calendar.MONTH, 1);
                        int year1 = cal.get(Calendar.YEAR);
                        int month1 = cal.get(Calendar.MONTH) + 1;
                        Date time1 = cal.getTime();
                        int yearMonth = DataFormat.getYearMonth(time1);
                        Date dateOld = DataFormat.getDate("2017-01-01 10:00:00");
                        int yearMonth2 = DataFormat.getYearMonth(new Date());
                        // Stepping forward past the current month stops the search and leaves
                        // minDate empty.
                        if (yearMonth > yearMonth2) {
                            Log.i(TAG, "onSuccessResponse:选择行程日期超过本月 ");
                        } else {
                            footDataRequest.getMyStrokeDate(udid, year1, month1, this,true);
                        }
                    }
                } else {
                    if (flag == 1) {//获取右区间时间
                        // maxDate becomes the month's last listed day at 00:00:00.
                        maxDate.append(footMark.getYear());
                        maxDate.append("-");
                        int month = footMark.getMonth();
                        if (month < 10) {
                            maxDate.append(0).append(month);
                        } else {
                            maxDate.append(month);
                        }
                        maxDate.append("-");
                        int day = footMark.getDate().get(footMark.getDate().size() - 1);
                        if (day < 10) {
                            maxDate.append("0").append(day);
                        } else {
                            maxDate.append(day);
                        }
                        maxDate.append(" ");
                        maxDate.append("00:00:00");
                        Date date = DataFormat.getDate(maxDate.toString());
                        // selectedDate carries 10:00, so on the newest day it is not before
                        // midnight of that day and the right arrow turns grey.
                        if (!selectedDate.before(date)) {
                            Log.i(TAG, "onSuccessResponse:before = ");
                            dateToRightIcon.setImageResource(R.drawable.my_stroke_foot_date_gray_to_right_image);
                        }
                        Log.i(TAG, "onSuccessResponse: maxData =" + String.valueOf(maxDate));
                    } else {//获取左区间时间
                        // minDate becomes the month's first listed day at 23:59:59.
                        minDate.append(footMark.getYear());
                        minDate.append("-");
                        int month = footMark.getMonth();
                        if (month < 10) {
                            minDate.append(0).append(month);
                        } else {
                            minDate.append(month);
                        }
                        minDate.append("-");
                        int day = footMark.getDate().get(0);
                        if (day < 10) {
                            minDate.append("0").append(day);
                        } else {
                            minDate.append(day);
                        }
                        minDate.append(" ");
                        minDate.append("23:59:59");
                        Date date = DataFormat.getDate(minDate.toString());
                        // On the earliest day a 10:00 selectedDate is before 23:59:59, so the left
                        // arrow turns grey.
                        if (selectedDate.before(date)) {
                            Log.i(TAG, "onSuccessResponse:before = ");
                            dateToLeftIcon.setImageResource(R.drawable.my_stroke_foot_date_gray_to_left_image);
                        }
                        // The date row is revealed only once the earliest end is known.
                        if (dateContent.getVisibility() != View.VISIBLE) {
                            dateContent.setVisibility(View.VISIBLE);
                        }
                        Log.i(TAG, "onSuccessResponse: minData =" + String.valueOf(minDate));
                    }
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException e, int i) {
                return false;
            }
        };
        footDataRequest.getMyStrokeDate(udid, year, month, listener,true);
    }


    /**
     * Looks for the nearest day with trips. Category 1 searches backward and takes a month's last
     * day, category 2 searches forward and takes its first day. With firstLoad the search includes
     * selectedDate's own month and ends in initMap; otherwise it starts one month away, because
     * arrow clicks come here only after the current month had no neighbour, and ends in drawFoot
     * with 999.
     */
    private void loadTripDate(final Bundle savedInstanceState, final int requestCateGory, final boolean firstLoad) {
        // Shared with the listener, which moves it one month for each empty answer.
        calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        DataRequestListener listener = new DataRequestListener<FootMark>() {
            @Override
            public void onSuccessResponse(FootMark footMark, int i) {
                if (destroyed) {
                    return;
                }
                // An empty month steps one month in the search direction and asks again, until the
                // step leaves the span from the first month of 2017 to the current month.
                if (footMark.getDate().size() <= 0) {
                    if (requestCateGory == 1) {
                        calendar.add(Calendar.MONTH, -1);
                    } else {
                        calendar.add(Calendar.MONTH, 1);
                    }

                    Date time = calendar.getTime();
                    long ls = calendar.getTimeInMillis();
                    Log.i("nowtimes", "getTimeData: " + ls + " nowTime = " + new Date().getTime());
                    int cTime = DataFormat.getYearMonth(time);
                    int nTime = DataFormat.getYearMonth(new Date());
                    Date oldtime = DataFormat.getDate("2017-01-01 10:00:00");
                    int oTime = DataFormat.getYearMonth(oldtime);
                    if (cTime > nTime) {
                        Log.i(TAG, "onSuccessResponse:选择行程日期超过本月 ");
                    } else {
                        if (oTime > cTime) {
                            Log.i(TAG, "onSuccessResponse: 超过最早时间");
                        } else {
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            footDataRequest.getMyStrokeDate(udid, year, month, this, true);
                        }
                    }
                } else {
                    // Clears the previous day's route and resets trip indexes before the found day
                    // replaces selectedDate.
                    clearMapState(true);
                    int year = footMark.getYear();
                    int month = footMark.getMonth();
                    int day;
                    // Going back the closest day is the month's last, going forward its first.
                    if (requestCateGory == 1) {
                        day = footMark.getDate().get(footMark.getDate().size() - 1);
                    } else {
                        day = footMark.getDate().get(0);
                    }
                    StringBuffer dates = new StringBuffer();
                    dates.append(year).append("-");
                    if (month < 10) {
                        dates.append("0").append(month).append("-");
                    } else {
                        dates.append(month).append("-");
                    }
                    if (day < 10) {
                        dates.append("0").append(day).append(" ");
                    } else {
                        dates.append(day).append(" ");
                    }
                    // 10:00 lies between the 00:00:00 of maxDate and the 23:59:59 of minDate,
                    // which is what makes the arrow checks grey an arrow on the end days.
                    dates.append("10:00:00");
                    Log.i(TAG, "getTimeData: " + dates.toString());
                    selectedDate = DataFormat.getDate(dates.toString());
                    // On the first load the map does not exist yet; its loaded callback draws
                    // selectedDate.
                    if (firstLoad) {
                        initMap(savedInstanceState);
                    } else {
                        drawFoot(udid, selectedDate, 999);
                    }
                    // dateList is rebuilt for the found month so later arrow clicks can step
                    // inside it without a lookup.
                    dateList.clear();
                    for (int j = 0; j < footMark.getDate().size(); j++) {
                        StringBuffer s = new StringBuffer();
                        int day1 = footMark.getDate().get(j);
                        s.append(year).append("-");
                        if (month < 10) {
                            s.append("0").append(month).append("-");
                        } else {
                            s.append(month).append("-");
                        }
                        if (day1 < 10) {
                            s.append("0").append(day1).append(" ");
                        } else {
                            s.append(day1).append(" ");
                        }
                        s.append("10:00:00");
                        dateList.add(s);
                    }

                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException e, int i) {
                return false;
            }
        };
        if (firstLoad) {

            Date time = calendar.getTime();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            footDataRequest.getMyStrokeDate(udid, year, month, listener,true);
        } else {
            if (requestCateGory == 1) {
                Calendar instance = Calendar.getInstance();
                instance.setTime(selectedDate);
                instance.add(Calendar.MONTH, -1);
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH) + 1;
                footDataRequest.getMyStrokeDate(udid, year, month, listener,true);
            } else {
                Calendar instance = Calendar.getInstance();
                instance.setTime(selectedDate);
                instance.add(Calendar.MONTH, 1);
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH) + 1;
                long ls = instance.getTimeInMillis();
                Log.i("nowtimes", "getTimeData: " + ls + " nowTime = " + new Date().getTime());
                footDataRequest.getMyStrokeDate(udid, year, month, listener,true);

            }
        }

    }

    /**
     * Resets all per-route state before another trip or day is shown. Callers hold lock while it
     * runs so the frame callback never sees half-cleared lists. With false, tripIndex and
     * initialTripIndex are kept, which drawMapStartOrEndIcon relies on while switching trips
     * within a day.
     */
    private void clearMapState(boolean clearStartAndEndPoint) {
        // Cancels requests still pending under these two tags, so answers for the previous day do
        // not arrive after the switch.
        MyVolley.cancelAllRequest(MyStorkeFootMapObject.class.getName());
        MyVolley.cancelAllRequest(MyStrokeFootMapNewActivity.class.getName());
        // The map's overlays are removed only when an arrow click asked for it; otherwise earlier
        // polylines and markers stay on the map while the lists below are emptied.
        if (clearMapPending) {
            if (map != null) {
                map.clear();
            }
            clearMapPending = false;
        }
        polylines.clear();
        locations.clear();
        latLngs.clear();
        speedColors.clear();
        coincideContainer.removeAllViews();
        drawStep = 0;
        endIndex = -1;
        startIndex = -1;
        // Back to route mode; updateEmptyView or drawRoute sets 1 again when the new data has
        // fewer than two points.
        mode = 0;
        if (levelMarkers != null) {
            levelMarkers.clear();
        }
        if (directionMarkers != null) {
            directionMarkers.clear();
        }
        needRedraw = true;
        if (clearStartAndEndPoint) {
            tripIndex = 0;
            initialTripIndex = 1;
        }
        // Removing the arrows and lowering arrowVisible stops message 3, and firstDraw2 lets the
        // next stable zoom lay them out again.
        arrowContent.removeAllViews();
        arrowVisible = false;
        firstDraw2 = true;
    }

    /**
     * Replaces the shaded mask with a polygon whose corners come from screen points far outside
     * the view, so it still covers the map after panning. Example: on a 1080 by 1920 screen width
     * is 5400 and mapWidth 32400, so x runs from -5400 to 32400 pixels. zIndex 0 keeps it below
     * the zIndex 1 polylines.
     */
    private void drawMapMask() {
        if (map != null) {
            if (maskPolygon != null) {
                Log.i(TAG, "drawMapMasking: ");
                maskPolygon.remove();
            }
            int width = PhoneInfoUtils.getScreenWidth(this) * 5;
            int height = PhoneInfoUtils.getScreenHeight(this) * 5;
            int mapWidth = width * 6;
            int mapHeight = height * 6;
            CPolygonOptions options = new CPolygonOptions();
            options.zIndex(0);
            options.fillColor(0x7F4A4A4A);
            options.strokeColor(0x7F4A4A4A);
            options.strokeWidth(1);
            options.add(map.getProjection().fromScreenLocation(new Point(0 - width, 0 - height)));
            options.add(map.getProjection().fromScreenLocation(new Point(mapWidth, 0 - width)));
            options.add(map.getProjection().fromScreenLocation(new Point(mapWidth, mapHeight)));
            options.add(map.getProjection().fromScreenLocation(new Point(0 - width, mapHeight)));
            maskPolygon = map.addPolygon(options);
        }
    }

    /**
     * 显示正在加载数据loading
     */
    private FrameLayout loadingView;

    /**
     * The dialog is built on the first call and only shown again afterwards.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = UIHelper.showCommonLoadingDiaLog(this, null, true);
        } else {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏loading界面
     */
    private void hideLoading() {
        // Runs on loadingView's message queue, so on the UI thread; the runnable blocks that
        // thread for 400 ms before hiding the start overlay and dismissing the dialog.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                    if (loadingView.getVisibility() != View.GONE) {
                        loadingView.setVisibility(View.GONE);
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
     * 如果没有数据就显示一个提示
     *
     * @param locationsSize
     */
    private void updateEmptyView(int locationsSize) {
        // Zero or fewer points shows the "none" tip. Playback needs at least two points: with
        // fewer, play is disabled and mode 1 stops the frame callback drawing the route.
        if (locationsSize <= 0) {
            emptyText.setText(R.string.foot_tip_none);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (locationsSize >= 2) {
            playButton.setEnabled(true);
        } else {
            mode = 1;
            playButton.setEnabled(false);
        }
    }


    /**
     * 画脚印
     *
     * @param udid
     * @param selectedDate
     */
    private void drawFoot(final String udid, final Date selectedDate, final int index) {
        // Switches the map to a day and asks for its footprints. index picks the trip once the
        // answer arrives: 99 is clamped to the last trip, 999 shows the first trip, any other
        // value n becomes trips.size() - n.
        Log.i(TAG, "开始绘制地图");
        showLoading();
        // drawing is raised first so the frame callback returns without waiting while lock is held
        // for clearing.
        drawing = true;//是否正在绘制地图
        synchronized (lock) {
            clearMapState(true);//clear掉上一个时间的行程点和行程信息数据
        }
        drawing = false;
        this.selectedDate = selectedDate;
        //当选择脚印时间变化之后，点击左右箭头之后判断是否到达最大和最小时间
        if (!TextUtils.isEmpty(maxDate) && !TextUtils.isEmpty(minDate) && this.selectedDate != null && index != 99) {
            Date maxD = DataFormat.getDate(maxDate.toString());
            Date minD = DataFormat.getDate(minDate.toString());
            if (this.selectedDate.before(maxD)) {
                dateToRightIcon.setImageResource(R.drawable.my_stroke_foot_date_to_right_image);
            } else {
                dateToRightIcon.setImageResource(R.drawable.my_stroke_foot_date_gray_to_right_image);
            }
            Log.i(TAG, "drawFoot: minData= " + minDate + " minD=");
            if (this.selectedDate.before(minD)) {
                dateToLeftIcon.setImageResource(R.drawable.my_stroke_foot_date_gray_to_left_image);
            } else {
                dateToLeftIcon.setImageResource(R.drawable.my_stroke_foot_date_to_left_image);
            }

        }
        showDate(this.selectedDate);
        DataRequestListener listener = new DataRequestListener<MyStorkeFootMapObject>() {
            @Override
            public void onSuccessResponse(MyStorkeFootMapObject myStorkeFootMapObject, int i) {
                // An answer that arrives after finish() is dropped.
                if (isFinishing()) {
                    return;
                }
                footMapObject = myStorkeFootMapObject;
                if (index == 99) {
                    showTrip(myStorkeFootMapObject, selectedDate, index, false, true, 1);
                } else if (index == 999) {//当向左或者向右滑动来切换时间时,正常应该显示第一个行程
                    showTrip(myStorkeFootMapObject, selectedDate, 0, false, true, 1);
                } else {
                    List<MyStrokeTripInfo> myStrokeTripInfos = footMapObject.getMyStrokeTripInfos();
                    // Maps a position from the trip list to an index here; example: with 5 trips,
                    // n = 2 gives 5 - 1 - 2 + 1 = 3.
                    tripIndex = myStrokeTripInfos.size() - 1 - index + 1;//选择其它行程
                    showTrip(myStorkeFootMapObject, selectedDate, tripIndex, false, true, 1);
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException e, int i) {
                // A failed request shows the empty tip and hides the loading dialog, leaving the
                // map cleared.
                updateEmptyView(0);
                hideLoading();
                return false;
            }
        };
        footDataRequest.getMyStrokeFootList(udid, this.selectedDate, listener);
    }

    /**
     * Starts MyAsyncTask for the chosen trip; its work happens in onPreExecute and onPostExecute,
     * on the main thread.
     */
    private void showTrip(MyStorkeFootMapObject myStorkeFootMapObject, Date selectedDate, int tripIndex, boolean mapShow, boolean bindData, int type) {
        Logger.debug(TAG, "地图显示不出来，啥玩意: showMapTrip  index:" + tripIndex);
        //显示地图行程数据
        new MyAsyncTask(myStorkeFootMapObject, selectedDate, tripIndex, mapShow, bindData, type).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Raises drawing from onPreExecute so frames are skipped until disposeTrip lowers it after the
     * route is built.
     */
    public void drawFootView(MyStorkeFootMapObject myStorkeFootMapObject, int tripIndex, boolean mapShow, boolean bindData, int type) {
        // drawing stays true until disposeTrip runs in onPostExecute, so frames are skipped while
        // the route build runs.
        drawing = true;
        myStorkeFootMapObject.getMyStrokeTripInfos();
    }

    /**
     * 画地图起点和终点
     *
     * @param myStorkeFootMapObject
     * @param tripIndex
     * @param mapShow
     * @param bindData
     * @param type
     */
    public void drawMapStartOrEndIcon(MyStorkeFootMapObject myStorkeFootMapObject, int tripIndex, boolean mapShow, boolean bindData, int type) {
        // Runs on the main thread before the route build. It fills locations, which drawRoute
        // then reads.
        List<MyStrokeTripInfo> myStrokeTripInfos = myStorkeFootMapObject.getMyStrokeTripInfos();
        // false keeps tripIndex, which onPreExecute has just clamped for this call.
        synchronized (lock) {
            clearMapState(false);
        }
        Log.w(TAG, "显示全部轨迹点:" + mapShow);
        // Decoded for each trip; the frame callback draws them as the start and end icons.
        startBitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.my_stroke_start_point_image);
        endBitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.my_stroke_end_point_image);
        noTripView.setVisibility(View.GONE);

        Log.w(TAG, "显示全部轨迹点:有没有行程：" + myStrokeTripInfos);
        Log.w(TAG, "显示全部轨迹点:有没有行程：" + myStrokeTripInfos.size() + " -index:" + tripIndex);
        // A valid trip index shows that trip's own points; otherwise, including an empty trip
        // list, the day's whole location list is shown and the no-trip panel gets its first and
        // last address.
        if (myStrokeTripInfos != null && myStrokeTripInfos.size() > 0 && myStrokeTripInfos.size() - 1 >= tripIndex) {
            Log.w(TAG, "显示全部轨迹点:有行程");
            //当状态时不是显示全部的情况下，位置信息才显示行程中间点，否者用的是显示全部的点
            MyStrokeTripInfo myStrokeTripInfo = myStrokeTripInfos.get(tripIndex);
            List<MyStorkeLocationBean> beanList = new ArrayList<>();
            List<MyStorkeLocationBean> location = myStorkeFootMapObject.getLocation();
            // The trip's point list goes through LocationFilter before it is copied into
            // locations.
            LocationFilter.filterForMyStrokeFoot(myStrokeTripInfo.getBeanList());
            locations.addAll(myStrokeTripInfo.getBeanList());
            Log.i(TAG, "drawFoot:if = " + locations.size());
        } else {
            Log.w(TAG, "显示全部轨迹点:没有行程");
            LocationFilter.filterForMyStrokeFoot(myStorkeFootMapObject.getLocation());
            locations.addAll(myStorkeFootMapObject.getLocation());
            Log.i(TAG, "drawFoot:else = " + locations.size());
            if (locations.size() > 0) {
                noTripView.setVisibility(View.VISIBLE);
                String begidnAddress = locations.get(0).getAddress();
                String endAddress = locations.get(locations.size() - 1).getAddress();
                startAddressText.setText(begidnAddress);
                endAddressText.setText(endAddress);
            }
        }
        // A route needs more than one point; with one or none the top bar hides and the no-trip
        // view shows.
        if (locations.size() > 1) {
            noTripView.setVisibility(View.GONE);
            carTopLayout.setVisibility(View.VISIBLE);
        } else {
            noTripView.setVisibility(View.VISIBLE);
            carTopLayout.setVisibility(View.GONE);
        }
        updateEmptyView(locations.size());
    }

    public void drawMapDoen() {

    }

    /**
     * Final step after the route is built: tripDataPending enables the date arrows, lowering
     * drawing lets frames draw the new lists, and drawStartPoint touches the map at the first
     * point.
     */
    public void disposeTrip(final MyStorkeFootMapObject myStorkeFootMapObject, int tripIndex, boolean mapShow, boolean bindData, int type) {
        tripDataPending = true;
        Log.i(TAG, "drawFoot: =" + locations.size());
        if (levelMarkers != null && levelMarkers.size() != 0 && directionMarkers != null && directionMarkers.size() == 0) {

        }

        drawing = false;
        drawStartPoint();
    }

    /**
     * Called from onPostExecute, so it runs on the main thread, holding lock while the lists the
     * frame callback reads are filled.
     */
    private void drawRouteInBackground() {
        synchronized (lock) {
            drawRoute(locations);
        }
    }

    /**
     * Shared by drawRoute, the clearMapState and resetDrawIndex callers, and onMapDrawFrame, so
     * the frame callback never reads latLngs or speedColors while they change.
     */
    private Object lock = new Object();

    /**
     * Draw start point
     */
    private void drawStartPoint() {
        // Does nothing on an empty route; otherwise hands the first point to flashPolyline.
        if (!locations.isEmpty()) {
            MyStorkeLocationBean locationBean = locations.get(0);
            CLatLng position = LocationHelper.getPosition1(locationBean);
            flashPolyline(position);
        }
    }

    /**
     * Adds a two-point polyline that starts and ends at the same position and removes it at once,
     * so nothing stays on the map and no field changes.
     */
    private void flashPolyline(CLatLng position) {
        CPolylineOptions polylineOptions = new CPolylineOptions().color(0x00000000)
                .zIndex(1).width(lineWidth)
                .add(position).add(position);
        CPolyline polyline = map.addPolyline(polylineOptions);
        polyline.remove();
    }

    /**
     * Display route on map and initialize related states
     */
    private void drawRoute(List<MyStorkeLocationBean> locations) {
        // Runs on the main thread under lock. It fills latLngs, speedColors and polylines,
        // and the GL frame callback draws from them.
        if (locations == null || locations.isEmpty()) {
            return;
        }

        // Builds everything the route needs from locations: the mask, latLngs and speedColors for
        // the GL quads, one polyline per segment, and two marker lists with one marker per point,
        // hidden at the start and end. At most 10000 points are used. It finishes by moving the
        // camera to fit the points.
        drawMapMask();

        int locationSize = locations.size();
        CLatLng position;
        if (locationSize > 0) {
            MyStorkeLocationBean firstLocation = locations.get(0);
            position = LocationHelper.getPosition1(firstLocation);
            // latLngs starts with the first point; the loop adds each segment end.
            latLngs.add(toLatLng(position));
        }

        if (locationSize >= 2) { // More than one location
            MyStorkeLocationBean startLocation = locations.get(0);
            int limitedSize = limitedCount(locations);
            directionMarkers = new ArrayList<>(limitedSize);
            // Direction markers are hidden start marker, hidden markers for interior points,
            // hidden end marker; example: 5 points give 1 + 3 + 1 = 5 markers.
            CMarker startMarker = addTripMarker(0, startMarkerIcon, true);
            startMarker.setVisible(false);
            directionMarkers.add(startMarker);//start
            CLatLng start = LocationHelper.getPosition1(startLocation);
            // The first point has no earlier segment, so its colour comes from its own speed, with
            // a missing speed counting as 0 and so the lowest band.
            speedColors.add(speedColor(startLocation.getSpeed() != null ? startLocation.getSpeed() : 0));
            Log.i(TAG, "drawFootAfterDataReady: " + limitedSize + "  locations= " + locations.size());
            CPolyline polyline;
            for (int index = 1; index < limitedSize; index++) {
                MyStorkeLocationBean endLocation = locations.get(index);
                // Segment length in kilometres; it later scales sin and cos and feeds the
                // time-based speed.
                float distance = calcDistanceKm(startLocation, endLocation);
                CLatLng end = LocationHelper.getPosition1(endLocation);
                CPolylineOptions polylineOptions = new CPolylineOptions().color(0x00000000)
                        .zIndex(1).width(lineWidth)
                        .add(start).add(end);
                polyline = map.addPolyline(polylineOptions);
                double disY = end.getLatitude() - start.getLatitude();
                double disX = end.getLongitude() - start.getLongitude();
                // sin and cos are degree differences divided by the length in km; a zero-length
                // segment stores 0 for both so nothing divides by zero.
                float sin = distance <= 0 ? 0 : (float) (disY / distance);
                float cos = distance <= 0 ? 0 : (float) (disX / distance);
                int speedColor;
                // A reported positive speed wins; otherwise speed is derived from distance and the
                // two points' times.
                if (endLocation.getSpeed() != null && endLocation.getSpeed() > 0) {
                    speedColor = speedColor(endLocation.getSpeed());
                } else {
                    speedColor = speedColorBetween(startLocation, endLocation, distance);
                }
                speedColors.add(speedColor);
                Bundle extraInfo = new Bundle();
                extraInfo.putFloat("length", distance);
                extraInfo.putFloat("sin", sin);
                extraInfo.putFloat("cos", cos);
                // The polyline for points index-1 and index stores index-1, so segment k joins
                // points k and k+1.
                extraInfo.putInt("index", index - 1);
                polyline.setExtraInfo(extraInfo);
                polylines.add(polyline);
                latLngs.add(toLatLng(end));
                // The last point gets the end marker after the loop instead of an interior marker.
                if (index < limitedSize - 1) {
                    directionMarkers.add(addTripMarker(index, outtimeIcon, false));
                }
                start = end;
                startLocation = endLocation;
            }
            CMarker endMarker = addTripMarker(limitedSize - 1, endMarkerIcon, true);
            endMarker.setVisible(false);
            directionMarkers.add(endMarker);//stop
            // Level markers follow the same layout: hidden start icon, an interior level icon per
            // middle point, hidden end icon.
            levelMarkers = new ArrayList<>(limitedSize);
            CMarker startPointMarker = addTripMarker(0, startIcon, true);
            startPointMarker.setVisible(false);
            levelMarkers.add(startPointMarker);
            for (int i = 1; i < limitedSize - 1; i++) {
                levelMarkers.add(addTripMarker(i, levelIcon, false));
            }
            CMarker finalMarker = addTripMarker(limitedSize - 1, endIcon, true);
            finalMarker.setVisible(false);
            levelMarkers.add(finalMarker);
        } else if (locationSize == 1) { // Only one locations
            levelMarkers = new ArrayList<>(1);
            directionMarkers = new ArrayList<>(1);
            mode = 1;
            CMarker marker = addTripMarker(0, outtimeIcon, false);
            marker.setVisible(true);
            directionMarkers.add(marker);
            CMarker marker2 = addTripMarker(0, showAllEndIcon, false);
            marker2.setVisible(true);
            levelMarkers.add(marker2);
        }

        computeBounds(locations);
    }

    /**
     * The map utilities return metres, divided by 1000; example: 2500 m gives 2.5.
     */
    private float calcDistanceKm(MyStorkeLocationBean startLocation, MyStorkeLocationBean endLocation) {
        CLatLng startPoint = LocationHelper.getPosition1(startLocation);
        CLatLng endPoint = LocationHelper.getPosition1(endLocation);
        float distance = MapApi.getMapUtils().calculateDistance(startPoint, endPoint);
        float disKm = distance / 1000;
        return disKm;
    }

    private LatLng toLatLng(CLatLng position) {
        return new LatLng(position.getLatitude(), position.getLongitude());
    }

    /**
     * Computes the bounding box of the first limitedCount points and hands every point to
     * moveCamera; with fewer than two points only the head is passed.
     */
    @SuppressWarnings({"ConstantConditions"})
    private void computeBounds(List<MyStorkeLocationBean> locations) {
        if (locations == null || locations.isEmpty()) {
            return;
        }

        List<CLatLng> latLngs = new LinkedList<>();
        CLatLng head = LocationHelper.getPosition1(locations.get(0));
        int limitedSize = limitedCount(locations);
        double minLat, maxLat, minLon, maxLon;
        minLat = maxLat = head.getLatitude();
        minLon = maxLon = head.getLongitude();
        if (limitedSize >= 2) {
            for (int gpId = 0; gpId < limitedSize; gpId++) {
                CLatLng position = LocationHelper.getPosition1(locations.get(gpId));
                double latitude = position.getLatitude();
                double longitude = position.getLongitude();
                if (maxLat < latitude)
                    maxLat = latitude;
                if (minLat > latitude)
                    minLat = latitude;
                if (maxLon < longitude)
                    maxLon = longitude;
                if (minLon > longitude)
                    minLon = longitude;
                latLngs.add(position);
            }
        } else {
            latLngs.add(head);
        }
        moveCamera(latLngs, minLat, maxLat, minLon, maxLon);
    }

    /**
     * Adds four corners padded by one start icon in degrees per pixel, then fits the camera.
     * Example: a latitude span of 0.02 over 2000 pixels and a 60 pixel icon pads by 0.0006
     * degrees. The padding is skipped while either screen size is 0. latLngSize is read before the
     * corners are added, so a single point zooms to the device zoom instead of fitting bounds.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void moveCamera(List<CLatLng> latLngs, double minLat, double maxLat, double minLon, double maxLon) {
        int latLngSize = latLngs.size();
        boolean multiPoints = latLngSize > 1;
        multiPoints &= screenHeight > 0;
        multiPoints &= screenWidth > 0;
        if (multiPoints) {
            double ratioLat = (double) (maxLat - minLat) / (double) screenHeight;
            double ratioLon = (double) (maxLon - minLon) / (double) screenWidth;
            double bottom = ratioLat * (double) pointHeight;
            double right = ratioLon * (double) pointWidth;
            CLatLng latLng0 = new CLatLng(minLat - bottom, minLon - right);
            CLatLng latLng1 = new CLatLng(minLat - bottom, maxLon + right);
            CLatLng latLng2 = new CLatLng(maxLat + bottom, maxLon + right);
            CLatLng latLng3 = new CLatLng(maxLat + bottom, minLon - right);
            latLngs.add(latLng0);
            latLngs.add(latLng1);
            latLngs.add(latLng2);
            latLngs.add(latLng3);
        }

        if (latLngSize == 1) {
            float zoom = MapApi.getParams().getDeviceLocationZoom();
            if (map != null) {
                map.getCameraUpdater().toLatLngZoom(latLngs.get(0), zoom, 400);
            }
        } else if (latLngSize > 1) {
            if (map != null) {
                map.getCameraUpdater().toLatLngBounds(latLngs, 0, 400);
            }
        }
    }

    /**
     * Caps the route at 10000 points; example: 12000 points give 10000, an empty or null list 0.
     */
    private int limitedCount(List<MyStorkeLocationBean> locations) {
        return locations == null || locations.isEmpty() ? 0 :
                Math.min(locations.size(), 10000);
    }

    /**
     * Reads the field locations, so it works only after drawMapStartOrEndIcon has filled it.
     * Markers with mutable true start visible with the default anchor; the others start hidden and
     * centred on the point. The point's index is stored under "index" for the click listener.
     */
    private CMarker addTripMarker(int index, CBitmapDescriptor bitmapDescriptor, boolean mutable) {
        MyStorkeLocationBean locationBean = locations.get(index);
        CMarkerOptions markerOptions = new CMarkerOptions();
        markerOptions.position(LocationHelper.getPosition1(locationBean));
        markerOptions.icon(bitmapDescriptor);
        if (mutable) {
            markerOptions.visible(true);
        } else {
            markerOptions.visible(false);
            markerOptions.anchor(0.5F, 0.5F);
        }
        CMarker levelMarker = map.addMarker(markerOptions);//Creates a marker object with specified options, and returns the current object.
        Bundle extraInfo = new Bundle();
        extraInfo.putInt("index", index);
        levelMarker.setExtraInfo(extraInfo);
        return levelMarker;
    }

    /**
     * Four colour bands split at 10, 20 and 30; example: 15 falls into the second band.
     * speedColorBetween feeds it kilometres per hour.
     */
    private int speedColor(float speed) {
        int color;
        if (speed < 10) {
            color = ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line1);
        } else if (speed < 20) {
            color = ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line2);
        } else if (speed < 30) {
            color = ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line3);
        } else {
            color = ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line4);
        }
        return color;
    }

    /**
     * Speed is distance in km over the time difference divided by 3600; example: 1.5 km over 300
     * gives 300 / 3600 ≈ 0.083 hours and 18, the second band. A zero or negative difference counts
     * as speed 0.
     */
    private int speedColorBetween(MyStorkeLocationBean startLocation, MyStorkeLocationBean endLocation, double distance) {
        double speed;
        int startTime = startLocation.getTime();
        int endTime = endLocation.getTime() == 0 ? endLocation.getTime() : endLocation.getTime();
        int duration = endTime - startTime;
        double hours = duration / 3600.0;
        if (hours <= 0) {
            speed = 0;
        } else {
            speed = distance / hours;
        }
        return speedColor((float) speed);
    }

    public void showTestData() {
        showFoot();
    }

    /**
     * Binds the sliding panel's list to a new object with ten trips whose addresses read
     * "AddStart0" to "AddEnd9"; it also replaces footMapObject.
     */
    public void showFoot() {
        footMapObject = new MyStorkeFootMapObject();
        List<MyStrokeTripInfo> footMapObjectMyStrokeTripInfos = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            MyStrokeTripInfo info = new MyStrokeTripInfo();
            info.setBegin(i);
            info.setStartAddress("AddStart" + i);
            info.setEndAddress("AddEnd" + i);
            footMapObjectMyStrokeTripInfos.add(info);
        }
        footMapObject.setMyStrokeTripInfos(footMapObjectMyStrokeTripInfos);
        adapter = new AdapterStrokeFoot(MyStrokeFootMapNewActivity.this, footMapObject.getMyStrokeTripInfos());
        tripRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        tripRecycler.setAdapter(adapter);
        tripRecycler.addItemDecoration(new DividerItemDecoration(this, 1));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_iv_right://历史轨迹列表
                try {
                    Intent intent = new Intent(this, MyStrokeFootTripListNewActivity.class);
                    intent.putExtra("udid", udid);
                    if (selectedDate != null) {
                        Calendar instance = Calendar.getInstance();
                        instance.setTime(selectedDate);
                        // The trip list gets the selected day as whole seconds since the epoch.
                        intent.putExtra("tripDate", (int) (instance.getTimeInMillis() / 1000));
                        footMapObject.getMyStrokeTripInfos();
                    }
                    startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, e.getMessage());
                }
                break;
            case R.id.play_btn:
                if (footAnim != null) {
                    footAnim.playCar();
                }
                break;
            case R.id.ll_date_left:
                // Double taps and taps during a load or before the arrows are laid out are
                // ignored.
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                if (busy || !switchEnabled) {
                    return;
                }
                Log.i(TAG, "onClick:switchFootLoading4 = " + switchEnabled);
                // A grey arrow marks the end of the range; the check compares the drawable's
                // constant state with the grey image's.
                if (dateToLeftIcon.getDrawable().getCurrent().getConstantState().
                        equals(getResources().getDrawable(R.drawable.my_stroke_foot_date_gray_to_left_image).getConstantState())) {
                    Log.i(TAG, "onClick:switchFootLoading7 = " + switchEnabled);
                    return;
                }
                if (!TextUtils.isEmpty(maxDate) && !TextUtils.isEmpty(minDate) && selectedDate != null) {
                    // Blocks further switches until handler message 1 lays out the next day's
                    // arrows.
                    switchEnabled = false;

                    if (tripDataPending) {
                        Log.i(TAG, "onClick:switchFootLoading9 = " + switchEnabled);
                        // Asks clearMapState to clear the map's overlays too; the mask is then
                        // drawn again because that clear removes it.
                        clearMapPending = true;
                        synchronized (lock) {
                            clearMapState(true);
                        }
                        drawMapMask();
                        String format = getString(R.string.eb_date_formats);
                        String s1 = DataFormat.dateToString(selectedDate, format);
                        boolean found = false;
                        // A match needs eb_date_formats to print the same text as the date part of
                        // the entries. Example: with entries for days 3, 8 and 20 and day 8
                        // selected, day 3 is drawn; when the first entry is selected no match is
                        // counted and loadTripDate searches earlier months.
                        for (int i = 0; i < dateList.size(); i++) {
                            String[] split = dateList.get(i).toString().split(" ");
                            if (split[0].equalsIgnoreCase(s1) && i > 0) {
                                StringBuffer time = dateList.get(i - 1);
                                Log.i("xcfdr", "onClick: " + time);
                                selectedDate = DataFormat.getDate(time.toString());
                                drawFoot(udid, selectedDate, 999);
                                tripDataPending = false;
                                Log.i(TAG, "onClick:switchFootLoading10 = " + switchEnabled);
                                found = true;
                                break;
                            }
                        }
                        // No earlier day in the loaded month: look in the previous months
                        if (!found) {
                            Log.i(TAG, "onClick:switchFootLoading11 = " + switchEnabled);
                            loadTripDate(null, 1, false);
                        }
                    }
                } else {
                    Log.i(TAG, "onClick:switchFootLoading8 = " + switchEnabled);
                }
                break;
            case R.id.ll_date_right:
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                if (busy || !switchEnabled) {
                    return;
                }
                Log.i(TAG, "onClick:switchFootLoading5 = " + switchEnabled);
                if (dateToRightIcon.getDrawable().getCurrent().getConstantState().
                        equals(getResources().getDrawable(R.drawable.my_stroke_foot_date_gray_to_right_image).getConstantState())) {
                    return;
                }
                if (!TextUtils.isEmpty(maxDate) && !TextUtils.isEmpty(minDate) && selectedDate != null) {
                    switchEnabled = false;
                    if (tripDataPending) {
                        clearMapPending = true;
                        synchronized (lock) {
                            clearMapState(true);
                        }
                        drawMapMask();
                        String format = getString(R.string.eb_date_formats);
                        String s1 = DataFormat.dateToString(selectedDate, format);
                        boolean found = false;
                        for (int i = 0; i < dateList.size(); i++) {
                            String[] split = dateList.get(i).toString().split(" ");
                            // Mirror of the left arrow: the next entry is drawn, and on the last
                            // entry loadTripDate searches later months.
                            if (split[0].equalsIgnoreCase(s1) && dateList.size() - 1 > i) {
                                StringBuffer time = dateList.get(i + 1);
                                Log.i("xcfdr", "onClick: " + time);
                                selectedDate = DataFormat.getDate(time.toString());
                                drawFoot(udid, selectedDate, 999);
                                tripDataPending = false;
                                found = true;
                                break;
                            }
                        }
                        // No later day in the loaded month: look in the following months
                        if (!found) {
                            loadTripDate(null, 2, false);
                        }
                    }

                }
                break;
            case R.id.iv_date_more:
                // The calendar opens on the selected day with a range from "00010101" to today,
                // under request code 1.
                if (busy) {
                    return;
                }
                Intent intent = new Intent(this, FootCalendarActivity.class);
                intent.putExtra("udid", udid);
                intent.putExtra("type", 0);
                intent.putExtra("foot.date", DataFormat.dateToString(selectedDate, "yyyy-MM-dd"));
                intent.putExtra("minDate", "00010101");
                intent.putExtra("maxDate", DataFormat.dateToString(Calendar.getInstance().getTime(), "yyyyMMdd"));
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The calendar answers 1 with the chosen day in "foot.date.new" (yyyy-MM-dd); it is shown
        // as a date switch from the arrows is.
        if (resultCode == 1) {
            drawFoot(udid, DataFormat.getDate(data.getStringExtra("foot.date.new") + " 00:00:00"), 999);
        }
    }

    /**
     * Creates the map view without scale and zoom controls, fills the map layout with it, and
     * forwards onCreate; the async ready callback wires the listeners and turns off compass,
     * rotate and tilt.
     */
    private void initMap(Bundle savedInstanceState) {
        CMapOptions mapOptions = new CMapOptions();
        //隐藏自带的百度地图图标
        mapOptions.setScaleControlEnabled(false);
        mapOptions.setZoomControlsEnabled(false);
        mapView = MapApi.getInstance().createMapView(this, mapOptions);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout mapLayoutMap = (FrameLayout) findViewById(R.id.foot_map_layoutMap);
        mapLayoutMap.setVisibility(View.VISIBLE);
        mapView.addTo(mapLayoutMap, layoutParams);
        mapView.getMapAsync(new OnCMapReadyCallback() {
            @Override
            public void onMapReady(CMap cMap) {
                MyStrokeFootMapNewActivity.this.setupMap(cMap);
                mapView.getMap().getUiSettings().setCompassEnabled(false);//设置指南针是否显示
                mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
                mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
            }
        });
        mapView.onCreate(savedInstanceState);
    }

    private void setupMap(CMap cMap) {
        this.map = cMap;
        this.map.setOnMapLoadedListener(new CMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Draws selectedDate with 99, so the last trip of the day is shown; example: 4
                // trips give index 3 after clamping.
                drawFoot(udid, selectedDate, 99);
                // GL drawing only works with the Baidu implementation. glScale is GL units per
                // screen pixel, measured between the left edge and the centre; example: 1080 GL
                // units over 540 pixels gives 2. The frame callback is registered only after this,
                // so drawIcon always has a scale.
                if (map instanceof BaiduMapImpl) {
                    Log.i(TAG, "onMapLoaded: ");
                    BaiduMap nativeMap = (BaiduMap) map.getNativeMap();
                    int halfScreenWidth = PhoneInfoUtils.getScreenWidth(MyStrokeFootMapNewActivity.this) / 2;
                    int halfScreenHeight = PhoneInfoUtils.getScreenHeight(MyStrokeFootMapNewActivity.this) / 2;
                    LatLng latLngA = nativeMap.getProjection().fromScreenLocation(new Point(0, halfScreenHeight));
                    LatLng latLngB = nativeMap.getProjection().fromScreenLocation(new Point(halfScreenWidth, halfScreenHeight));
                    PointF glA = nativeMap.getProjection().toOpenGLLocation(latLngA, nativeMap.getMapStatus());
                    PointF glB = nativeMap.getProjection().toOpenGLLocation(latLngB, nativeMap.getMapStatus());
                    glScale = Math.abs(glA.x - glB.x) / halfScreenWidth;
                    nativeMap.setOnMapDrawFrameCallback(drawFrameCallback);
                }

            }
        });
        this.map.setOnMapClickListener(new CMap.OnMapClickListener() {
            @Override
            public void onMapClick(CLatLng cLatLng) {
                // A tap on the map clears the highlight, shows level markers again in mode 1 and
                // resets playback under lock.
                clearSelectedMarker();
                drawing = true;
                synchronized (lock) {
                    resetDrawIndex();
                }
                drawing = false;
                drawStartPoint();
            }
        });

        this.map.setOnCameraChangeListener(new CMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CCameraPosition cCameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CCameraPosition cCameraPosition) {
                // Each finished camera move rebuilds the mask around the new view.
                drawMapMask();
            }
        });

        this.map.setOnMarkerClickListener(new CMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(CMarker marker) {
                // Only mode 1 uses marker taps; markers lacking "trip" read -1 and pass, those
                // lacking "index" are ignored, and a handled tap returns true so the map does not
                // act on it.
                if (marker == null || busy) {
                    return false;
                }
                Bundle extraInfo = marker.getExtraInfo();
                int tripIndex = extraInfo.getInt("trip", -1);
                int index = extraInfo.getInt("index", -1);
                switch (mode) {
                    case 1:
                        if (tripIndex > 0) {
                            break;
                        }
                        if (index < 0) {
                            break;
                        }
                        try {
                            drawing = true;
                            synchronized (lock) {
                                resetDrawIndex();
                            }
                            drawing = false;
                            drawStartPoint();
                        } catch (Exception e) {
                            break;
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        this.map.setOnPolylineClickListener(new CMap.OnPolylineClickListener() {
            @Override
            public boolean onPolylineClick(CPolyline cPolyline) {
                return false;
            }
        });
    }

    /**
     * Drops the playback range so the whole route is drawn again in speed colours.
     */
    private void resetDrawIndex() {
        drawStep = 0;
        endIndex = -1;
        startIndex = -1;
        drawStartPoint();
    }

    private void clearSelectedMarker() {
        if (highlightMarker != null) {
            highlightMarker.remove();
            highlightMarker = null;
        }
        // Only in mode 1 are hidden level markers shown again.
        if (mode == 1 && levelMarkers != null && levelMarkers.size() > 0) {
            for (CMarker marker : levelMarkers) {
                if (!marker.isVisible()) {
                    marker.setVisible(true);
                }
            }
        }
    }

    /**
     * Returns the cached level or outtime icon when colorIndex is negative and one exists.
     * Otherwise it sets the circle drawable and size on pointView, renders it to a bitmap and
     * caches the result by kind.
     */
    private CBitmapDescriptor getIconDescriptor(boolean level, int colorIndex) {
        if (colorIndex < 0 && level && levelIcon != null) {
            return levelIcon;
        } else if (colorIndex < 0 && !level && outtimeIcon != null) {
            return outtimeIcon;
        }
        FrameLayout.LayoutParams params;
        Bitmap bitmap;
        params = (FrameLayout.LayoutParams) pointNumParent.getLayoutParams();
        if (colorIndex < 0) {
            int drawableId = level ? R.drawable.device_foot_point_level1_circle :
                    R.drawable.device_foot_point_outtime_circle;
            pointNumParent.setBackgroundResource(drawableId);
            pointNumParent.setPadding(0, 0, 0, 0);
            params.width = pointSmallPx;
            params.height = params.width;
            pointNumParent.setLayoutParams(params);
            bitmap = ImageUtils.getBitmapFromView(pointView, pointSizePx);
        } else { // This part of code will never be invoked.
            bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0x00000000);
        }
        CBitmapDescriptor descriptor = CBitmapDescriptor.fromBitmap(bitmap);
        if (colorIndex < 0 && level) {
            levelIcon = descriptor;
        } else if (colorIndex < 0 && !level) {
            outtimeIcon = descriptor;
        }
        return descriptor;
    }

    private BaiduMap.OnMapDrawFrameCallback drawFrameCallback = new BaiduMap.OnMapDrawFrameCallback() {

        // Draws the route for each map frame. It skips while drawing is true, then under lock
        // builds quads from latLngs and draws them, counts stable zoom frames to trigger the arrow
        // layout, asks the handler to move the arrows, and draws the start and end icons.
        @Override
        public void onMapDrawFrame(GL10 gl, MapStatus status) {
            Log.i(TAG, "onMapDrawFrame: ");
            if (drawing) {
                return;
            }
            synchronized (lock) {
                if (latLngs == null || latLngs.isEmpty()) {
                    return;
                }
                // Without a Baidu native map or a projection there are no GL coordinates to draw
                // with.
                if (map.getNativeMap() == null
                        || !(map.getNativeMap() instanceof BaiduMap)
                        || map.getProjection() == null) {
                    return;
                }

                BaiduMap baiduMap = (BaiduMap) map.getNativeMap();
                int locationSize = latLngs.size();
                if (locationSize <= 0) {
                    return;
                }
                //绘制矩形，每两个相邻的点画一个矩形
                if (mode == 0 && locationSize > 1 && speedColors != null
                        && !speedColors.isEmpty()) {
                    List<RectangleInfo> rectangles = null;//所有点组成我矩形的数据
                    // Any index error while building, such as speedColors being shorter than
                    // latLngs, skips the frame.
                    try {
                        rectangles = buildRectangles(baiduMap, status, locationSize);
                    } catch (IndexOutOfBoundsException e) {
                        return;
                    }
                    if (rectangles == null) {
                        return;
                    }
                    // Playback splits the quads into before, after and within the range, drawing
                    // the within part last. Example: 10 points give 9 quads; with 2 to 5 it draws
                    // 0 to 1, 5 to 8, then 2 to 4.
                    if (startIndex < 0 || (endIndex <= startIndex)) {
                        drawRectangles(gl, rectangles);
                        Log.i(TAG, "onMapDrawFrame:else " + locationSize + "  mapStatus = " + status.zoom);
                    } else { // In playing animation, only draw part of rectangles
                        if (startIndex > 0) {
                            drawRectangles(gl, rectangles.subList(0, startIndex));
                            Log.i(TAG, "onMapDrawFrame:start " + locationSize);
                        }
                        if (endIndex < locationSize - 1) {
                            drawRectangles(gl, rectangles.subList(endIndex, rectangles.size()));
                            Log.i(TAG, "onMapDrawFrame:end " + locationSize);
                        }
                        drawRectangles(gl, rectangles.subList(startIndex, endIndex));
                    }
                }
                Log.i("wefdger", "onMapDrawFrame: " + locationSize);
                if (mode == 0 && locationSize >= 2) {
                    // createColorSets returns an empty array, so colorIndexSet stays empty and
                    // both icons are drawn every frame.
                    SparseArray<List<LinkedHashSet<Integer>>> colorSets = createColorSets(baiduMap, locationSize);
                    colorIndexSet = new HashSet<Integer>();
                    if (colorSets.size() > 0) {
                        for (int level = 2; level <= 6; level++) {
                            List<LinkedHashSet<Integer>> sets = colorSets.get(level);
                            if (sets != null) {
                                for (LinkedHashSet<Integer> integers : sets) {
                                    colorIndexSet.addAll(integers);
                                }
                            }
                        }
                    }
                    // Once the zoom stays the same for three frames, the arrows are laid out
                    zoomHistory.add(status.zoom);
                    // Three equal zooms in a row post message 1 once per route; the history is
                    // emptied every three frames whether they matched or not.
                    if (firstDraw2 && zoomHistory.size() >= 3) {
                        Log.i("zxcvaz", "onMapDrawFrame: " + zoomHistory.size());
                        if (zoomHistory.get(0).equals(zoomHistory.get(1)) && zoomHistory.get(0).equals(zoomHistory.get(2))) {
                            Log.i("zxcvaz", "onMapDrawFrame: handler" + zoomHistory.size());
                            firstDraw2 = false;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                        zoomHistory.clear();
                    }
                    if (arrowVisible) {
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                    // 359 is passed because drawIcon recycles the bitmap it draws, and a rotation
                    // of 0 would hand back, and recycle, startBitmap itself.
                    if (!colorIndexSet.contains(0)) {//起点样式
                        if (latLngs != null && latLngs.size() > 0) {
                            drawIcon(baiduMap, status, gl, latLngs.get(0), startBitmap, 359);
                            // drawIcon deletes its texture after drawing, so textureId goes back
                            // to -1 and the next icon generates its own.
                            textureId = -1;
                        }
                    }
                    if (!colorIndexSet.contains(-1)) {//终点样式
                        if (latLngs != null && latLngs.size() > 0) {
                            drawIcon(baiduMap, status, gl, latLngs.get(locationSize - 1), endBitmap, 359);
                            textureId = -1;
                        }
                    }
                    currentZoom = status.zoom;//缩放控制
                }
            }
        }
    };
    /**
     * Created with the activity on the main thread, so these messages update views there. 1 lays
     * out arrows, 2 shifts the arrow container, 3 moves each arrow to its point, 4 spaces arrows
     * along segments by a zoom-based step.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.i(TAG, "handleMessage: " + locations.size());
                    // Resets the container to the origin before placing each arrow by margins at
                    // its point's screen position, rotated by the point's course and offset 7
                    // pixels left and up.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    arrowContent.setLayoutParams(layoutParams);
                    for (int i = 0; i < locations.size(); i++) {
                        Point point1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
                        Log.i("point1XY", "onMapDrawFrame: x =" + point1.x + "   y=" + point1.y);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(point1.x - 7, point1.y - 7, 0, 0);
                        ImageView imageView = new ImageView(MyStrokeFootMapNewActivity.this);
                        imageView.setImageBitmap(rotateBitmap(routeMarkerBitmap, (int) locations.get(i).getCourse()));
                        imageView.setLayoutParams(lp);
                        arrowContent.addView(imageView);
                        if (i == 0) {
                            firstPointX = point1.x;
                            firstPointY = point1.y;
                            arrowVisible = true;
                        }
                    }
                    // Thins the arrows by count: 15 to 30 keep every second, 30 to 45 every third,
                    // 45 to 60 every fourth, above 60 every fifth; counts of exactly 30 and 45
                    // take the earlier branch. Example: 40 arrows keep indexes 0, 3, 6 and so on,
                    // 14 in all; fewer than 15 all stay visible.
                    if (arrowContent.getChildCount() >= 15 && arrowContent.getChildCount() <= 30) {
                        for (int i = 0; i < arrowContent.getChildCount(); i++) {
                            if (i % 2 != 0) {
                                View view1 = arrowContent.getChildAt(i);
                                view1.setVisibility(View.GONE);
                            }

                        }
                    } else if (arrowContent.getChildCount() >= 30 && arrowContent.getChildCount() <= 45) {
                        for (int i = 0; i < arrowContent.getChildCount(); i++) {
                            if (i % 3 != 0) {
                                View view1 = arrowContent.getChildAt(i);
                                view1.setVisibility(View.GONE);
                            }

                        }
                    } else if (arrowContent.getChildCount() >= 45 && arrowContent.getChildCount() <= 60) {
                        for (int i = 0; i < arrowContent.getChildCount(); i++) {
                            if (i % 4 != 0) {
                                View view1 = arrowContent.getChildAt(i);
                                view1.setVisibility(View.GONE);
                            }

                        }
                    } else if (arrowContent.getChildCount() > 60) {
                        for (int i = 0; i < arrowContent.getChildCount(); i++) {
                            if (i % 5 != 0) {
                                View view1 = arrowContent.getChildAt(i);
                                view1.setVisibility(View.GONE);
                            }

                        }
                    }
                    // Laying out the arrows is what unblocks the date arrows after a switch.
                    switchEnabled = true;
                    Log.i(TAG, "onClick:switchFootLoading6 = " + switchEnabled);
                    break;
                case 2:
                    if (locations.size() > 0) {
                        Point point1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(0)));
                        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Moves the whole container by how far the first point has moved on screen
                        // since the last layout.
                        layoutParams2.setMargins(point1.x - firstPointX, point1.y - firstPointY, 0, 0);
                        arrowContent.setLayoutParams(layoutParams2);
                    }
                    break;
                case 3:
                    // Re-places every arrow at its point's current screen position; arrows without
                    // a matching location are left where they are.
                    for (int i = 0; i < arrowContent.getChildCount(); i++) {
                        if (locations.size() > i) {
                            Point point1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
                            View childAt = arrowContent.getChildAt(i);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(point1.x - 7, point1.y - 7, 0, 0);
                            childAt.setLayoutParams(lp);
                            if (i == 0) {
                                firstPointX = point1.x;
                                firstPointY = point1.y;
                            }
                        }

                    }
                    break;
                case 4:
                    int type;
                    // Maps the whole-number zoom from 3 to 22 onto a step value; any other zoom
                    // gets 2.
                    switch ((int) currentZoom) {
                        case 3:
                            type = 2000000;
                            break;
                        case 4:
                            type = 1000000;
                            break;
                        case 5:
                            type = 500000;
                            break;
                        case 6:
                            type = 200000;
                            break;
                        case 7:
                            type = 100000;
                            break;
                        case 8:
                            type = 50000;
                            break;
                        case 9:
                            type = 25000;
                            break;
                        case 10:
                            type = 20000;
                            break;
                        case 11:
                            type = 10000;
                            break;
                        case 12:
                            type = 5000;
                            break;
                        case 13:
                            type = 2000;
                            break;
                        case 14:
                            type = 1000;
                            break;
                        case 15:
                            type = 500;
                            break;
                        case 16:
                            type = 200;
                            break;
                        case 17:
                            type = 100;
                            break;
                        case 18:
                            type = 50;
                            break;
                        case 19:
                            type = 20;
                            break;
                        case 20:
                            type = 10;
                            break;
                        case 21:
                            type = 5;
                            break;
                        case 22:
                            type = 2;
                            break;
                        default:
                            type = 2;
                            break;
                    }
                    arrowContent.removeAllViews();
                    if (latLngs.size() > 0) {
                        // For each pair of points, x and y are point1 moved toward point2 by step
                        // over distance of the pair's screen offset, with distance in metres from
                        // DistanceUtil. Then (int)(point2.x / x) views are added at running sums
                        // of x and y that start from 0, each rotated by the first point's course.
                        for (int i = 0; i < locations.size() - 1; i++) {
                            double distance = DistanceUtil.getDistance(latLngs.get(i), latLngs.get(i + 1));
                            Point point1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
                            Point point2 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i + 1)));
                            double x = (point2.x - point1.x) * (type / distance);
                            double y = (point2.y - point1.y) * (type / distance);
                            x = point1.x + x;
                            y = point1.y + y;
                            double x1 = 0;
                            double y1 = 0;
                            if (point2.x > x || point2.y > y) {
                                int a = (int) (point2.x / x);
                                for (int j = 0; j < a; j++) {
                                    x1 = x1 + x;
                                    y1 = y1 + y;
                                    Log.i("drawAtoB_x", "handleMessage: x = " + x + "  y = " + y);
                                    addPointView(x1, y1, (int) locations.get(i).getCourse());
                                }
                            }
                        }
                    }
                    break;
            }

        }
    };


    /**
     * Builds one rectangle in OpenGL coordinates for every two neighbouring points, and the joints between them
     */
    private List<RectangleInfo> buildRectangles(BaiduMap map, MapStatus status, int locationSize) {
        // Each segment becomes a quad whose edges sit half of lineWidth either side of the line
        // between two points in GL coordinates. Example: from (0,0) to (3,4) with half width 7,
        // distance is 5, so the start corners are 7 × 4/5 = 5.6 across and 7 × 3/5 = 4.2 up or
        // down, at (-5.6, 4.2) and (5.6, -4.2). The list holds locationSize - 1 quads, entry k for
        // points k and k+1.
        List<RectangleInfo> list = new ArrayList<>();
        float width = lineWidth / 2;//线的宽度
        PointF pointF0 = map.getProjection().toOpenGLLocation(latLngs.get(0), status);
        float x0 = pointF0.x;
        float y0 = pointF0.y;
        for (int index = 1; index < locationSize; index++) {
            PointF pointF1 = map.getProjection().toOpenGLLocation(latLngs.get(index), status);
            float x1 = pointF1.x;
            float y1 = pointF1.y;
            // Four corners of three floats each; z stays 0.
            float[] vertices = new float[12];
            float a = x1 - x0;
            float b = y1 - y0;
            // 就是一个矩形的两个点之间的距离
            float distance = (float) Math.sqrt(a * a + b * b);
            RectangleInfo rectangleInfo = new RectangleInfo();
            float[] colors = null;
            float[] endColor = null;
            float[] startColor = null;
            // Colour choice: inside playback, segments outside the range get the outtime colour,
            // and an empty range greys everything. Otherwise equal end colours give one flat
            // colour, and different ones give a 16-float gradient of four RGBA corners.
            if (startIndex >= 0 && endIndex > startIndex && (index - 1 < startIndex || index > endIndex)) {//不在播放范围内的部分用灰色填充
                rectangleInfo.setColor(outtimeColor);
                rectangleInfo.setJointColor(outtimeColor);
            } else if (startIndex >= 0 && endIndex == startIndex) {
                rectangleInfo.setColor(outtimeColor);
                rectangleInfo.setJointColor(outtimeColor);
            } else if (speedColors != null && speedColors.size() > 0) {//设置每个点两端矩形的颜色，颜色依旧是与速度速度等级变化
                int startSpeedColor = speedColors.get(index - 1);
                int endSpeedColor = speedColors.get(index);
                if (startSpeedColor == endSpeedColor) {//颜色相同则设置整个矩形的颜色为一个
                    rectangleInfo.setColor(startSpeedColor);
                } else {
                    startColor = colorToFloats(startSpeedColor);
                    endColor = colorToFloats(endSpeedColor);
                    colors = new float[16];
                }
                // The joint after this segment takes the end point's colour.
                rectangleInfo.setJointColor(endSpeedColor);
            }
            // (x0, y0) and (x2, y2) end up as the two corners at the start of the rectangle
            float x2;
            float y2;
            // Axis-aligned segments take one of four fixed layouts, diagonal ones one of four
            // quadrant layouts; each branch also orders the colour gradient to match its corner
            // order.
            if (b == 0 && a >= 0) {
                vertices[0] = x0;
                y2 = y0 + width;
                vertices[1] = y2;
                vertices[3] = x0;
                y0 -= width;
                vertices[4] = y0;
                vertices[6] = rectangleInfo.jointX1 = x1;
                vertices[7] = rectangleInfo.jointY1 = y1 - width;
                vertices[9] = rectangleInfo.jointX2 = x1;
                vertices[10] = rectangleInfo.jointY2 = y1 + width;
                if (colors != null) {
                    for (int i = 0; i < colors.length; i++) {
                        if (i < 4) {
                            colors[i] = startColor[i];
                        } else if (i < 8) {
                            colors[i] = startColor[i - 4];
                        } else if (i < 12) {
                            colors[i] = endColor[i - 8];
                        } else {
                            colors[i] = endColor[i - 12];
                        }
                    }
                }
                x2 = x0;
            } else if (b == 0 && a < 0) {
                vertices[0] = rectangleInfo.jointX1 = x1;
                vertices[1] = rectangleInfo.jointY1 = y1 + width;
                vertices[3] = rectangleInfo.jointX2 = x1;
                vertices[4] = rectangleInfo.jointY2 = y1 - width;
                vertices[6] = x0;
                float startY = y0 - width;
                vertices[7] = startY;
                vertices[9] = x0;
                y2 = y0 + width;
                vertices[10] = y2;
                if (colors != null) {
                    for (int i = 0; i < colors.length; i++) {
                        if (i < 4) {
                            colors[i] = endColor[i];
                        } else if (i < 8) {
                            colors[i] = endColor[i - 4];
                        } else if (i < 12) {
                            colors[i] = startColor[i - 8];
                        } else {
                            colors[i] = startColor[i - 12];
                        }
                    }
                }
                y0 = startY;
                x2 = x0;
            } else if (a == 0 && b >= 0) {
                vertices[0] = rectangleInfo.jointX1 = x1 - width;
                vertices[1] = rectangleInfo.jointY1 = y1;
                float startX = x0 - width;
                vertices[3] = startX;
                vertices[4] = y0;
                x2 = x0 + width;
                vertices[6] = x2;
                y2 = y1;
                vertices[7] = y2;
                vertices[9] = rectangleInfo.jointX2 = x1 + width;
                vertices[10] = rectangleInfo.jointY2 = y1;
                if (colors != null) {
                    for (int i = 0; i < colors.length; i++) {
                        if (i < 4) {
                            colors[i] = endColor[i];
                        } else if (i < 8) {
                            colors[i] = startColor[i - 4];
                        } else if (i < 12) {
                            colors[i] = startColor[i - 8];
                        } else {
                            colors[i] = endColor[i - 12];
                        }
                    }
                }
                x0 = startX;
            } else if (a == 0 && b < 0) {
                float startX = x0 - width;
                vertices[0] = startX;
                vertices[1] = y0;
                vertices[3] = rectangleInfo.jointX1 = x1 - width;
                vertices[4] = rectangleInfo.jointY1 = y1;
                vertices[6] = rectangleInfo.jointX2 = x1 + width;
                vertices[7] = rectangleInfo.jointY2 = y1;
                x2 = x0 + width;
                vertices[9] = x2;
                vertices[10] = y0;
                if (colors != null) {
                    for (int i = 0; i < colors.length; i++) {
                        if (i < 4) {
                            colors[i] = startColor[i];
                        } else if (i < 8) {
                            colors[i] = endColor[i - 4];
                        } else if (i < 12) {
                            colors[i] = endColor[i - 8];
                        } else {
                            colors[i] = startColor[i - 12];
                        }
                    }
                }
                x0 = startX;
                y2 = y0;
            } else if (a > 0 && b > 0) {// 第一象限，两点横纵坐标都大
                float startX = x0 - Math.abs(b / distance) * width;
                vertices[0] = startX;
                float startY = y0 + Math.abs(a / distance) * width;
                vertices[1] = startY;
                x2 = x0 + Math.abs(b / distance) * width;
                vertices[3] = x2;
                y2 = y0 - Math.abs(a / distance) * width;
                vertices[4] = y2;
                vertices[6] = rectangleInfo.jointX1 = x1 + Math.abs(b / distance) * width;
                vertices[7] = rectangleInfo.jointY1 = y1 - Math.abs(a / distance) * width;
                vertices[9] = rectangleInfo.jointX2 = x1 - Math.abs(b / distance) * width;
                vertices[10] = rectangleInfo.jointY2 = y1 + Math.abs(a / distance) * width;
                if (colors != null) {
                    for (int i = 0; i < colors.length; i++) {
                        if (i < 4) {
                            colors[i] = startColor[i];
                        } else if (i < 8) {
                            colors[i] = startColor[i - 4];
                        } else if (i < 12) {
                            colors[i] = endColor[i - 8];
                        } else {
                            colors[i] = endColor[i - 12];
                        }
                    }
                }
                y0 = startY;
                x0 = startX;
            } else if (a < 0 && b > 0) { //第二象限，第二个点横坐标小，纵坐标大
                vertices[0] = rectangleInfo.jointX1 = x1 - Math.abs(b / distance) * width;
                vertices[1] = rectangleInfo.jointY1 = y1 - Math.abs(a / distance) * width;
                float startX = x0 - Math.abs(b / distance) * width;
                vertices[3] = startX;
                float startY = y0 - Math.abs(a / distance) * width;
                vertices[4] = startY;
                x2 = x0 + Math.abs(b / distance) * width;
                vertices[6] = x2;
                y2 = Math.abs(a / distance) * width + y0;
                vertices[7] = y2;
                vertices[9] = rectangleInfo.jointX2 = x1 + Math.abs(b / distance) * width;
                vertices[10] = rectangleInfo.jointY2 = y1 + Math.abs(a / distance) * width;
                if (colors != null) {
                    for (int i = 0; i < colors.length; i++) {
                        if (i < 4) {
                            colors[i] = endColor[i];
                        } else if (i < 8) {
                            colors[i] = startColor[i - 4];
                        } else if (i < 12) {
                            colors[i] = startColor[i - 8];
                        } else {
                            colors[i] = endColor[i - 12];
                        }
                    }
                }
                y0 = startY;
                x0 = startX;
            } else if (a < 0 && b < 0) { //第三象限，横纵坐标都小
                float startX = x0 - Math.abs(b / distance) * width;
                vertices[0] = startX;
                float startY = y0 + Math.abs(a / distance) * width;
                vertices[1] = startY;
                vertices[3] = rectangleInfo.jointX1 = x1 - Math.abs(b / distance) * width;
                vertices[4] = rectangleInfo.jointY1 = y1 + Math.abs(a / distance) * width;
                vertices[6] = rectangleInfo.jointX2 = x1 + Math.abs(b / distance) * width;
                vertices[7] = rectangleInfo.jointY2 = y1 - Math.abs(a / distance) * width;
                x2 = x0 + Math.abs(b / distance) * width;
                vertices[9] = x2;
                y2 = y0 - Math.abs(a / distance) * width;
                vertices[10] = y2;
                if (colors != null) {
                    for (int i = 0; i < colors.length; i++) {
                        if (i < 4) {
                            colors[i] = startColor[i];
                        } else if (i < 8) {
                            colors[i] = endColor[i - 4];
                        } else if (i < 12) {
                            colors[i] = endColor[i - 8];
                        } else {
                            colors[i] = startColor[i - 12];
                        }
                    }
                }
                y0 = startY;
                x0 = startX;
            } else {
                float startX = x0 - Math.abs(b / distance) * width;
                vertices[0] = startX;
                float startY = y0 - Math.abs(a / distance) * width;
                vertices[1] = startY;
                vertices[3] = rectangleInfo.jointX1 = x1 - Math.abs(b / distance) * width;
                vertices[4] = rectangleInfo.jointY1 = y1 - Math.abs(a / distance) * width;
                vertices[6] = rectangleInfo.jointX2 = x1 + Math.abs(b / distance) * width;
                vertices[7] = rectangleInfo.jointY2 = y1 + Math.abs(a / distance) * width;
                x2 = x0 + Math.abs(b / distance) * width;
                vertices[9] = x2;
                y2 = Math.abs(a / distance) * width + y0;
                vertices[10] = y2;
                if (colors != null) {
                    for (int i = 0; i < colors.length; i++) {
                        if (i < 4) {
                            colors[i] = startColor[i];
                        } else if (i < 8) {
                            colors[i] = endColor[i - 4];
                        } else if (i < 12) {
                            colors[i] = endColor[i - 8];
                        } else {
                            colors[i] = startColor[i - 12];
                        }
                    }
                }
                y0 = startY;
                x0 = startX;
            }

            // Vertex buffer set; a colour buffer is added only for gradients, which drawRectangles
            // uses to choose between per-corner and flat colour.
            rectangleInfo.setBufferVertex(toFloatBuffer(vertices));
            if (colors != null) {
                rectangleInfo.setBufferColor(toFloatBufferCopy(colors));
            }
            list.add(rectangleInfo);

            /**
             * 每一个点的两个矩形串联
             */
            if (index >= 2) {
                RectangleInfo prevRectangleInfo = list.get(index - 2);
                prevRectangleInfo.setJointVertexBuffer1(toFloatBuffer(new float[]{
                        prevRectangleInfo.jointX1, prevRectangleInfo.jointY1, 0,
                        x0, y0, 0,
                        prevRectangleInfo.jointX2, prevRectangleInfo.jointY2, 0,
                        x2, y2, 0
                }));
                prevRectangleInfo.setJointVertexBuffer2(toFloatBuffer(new float[]{
                        prevRectangleInfo.jointX1, prevRectangleInfo.jointY1, 0,
                        x2, y2, 0,
                        prevRectangleInfo.jointX2, prevRectangleInfo.jointY2, 0,
                        x0, y0, 0
                }));
            }
            // The current end point becomes the next segment's start.
            x0 = x1;
            y0 = y1;
        }
        return list;
    }

    /**
     * Data for one route segment: its corner buffer, an optional per-corner colour buffer or a
     * flat colour, its end corners, and the buffers and colour of the joint to the next segment.
     */
    private class RectangleInfo {
        private FloatBuffer bufferVertex;
        private ShortBuffer bufferOrder;
        private FloatBuffer bufferColor;
        private int color;
        private boolean filledByColor = true;

        public float jointX1;
        public float jointY1;
        public float jointX2;
        public float jointY2;
        private FloatBuffer jointVertexBuffer1;
        private FloatBuffer jointVertexBuffer2;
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

    /**
     * GL pointer calls read direct buffers in native byte order, four bytes per float; position 0
     * makes the reads start at the first value.
     */
    private FloatBuffer toFloatBuffer(float[] floats) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(floats.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer bufferVertex = buffer.asFloatBuffer();
        bufferVertex.put(floats);
        bufferVertex.position(0);
        return bufferVertex;
    }

    private FloatBuffer toFloatBufferCopy(float[] floats) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(floats.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer bufferVertex = buffer.asFloatBuffer();
        bufferVertex.put(floats);
        bufferVertex.position(0);
        return bufferVertex;
    }

    /**
     * Splits an ARGB int into 0 to 1 floats in RGBA order; example: a red channel of 51 gives 0.2.
     */
    private float[] colorToFloats(int color) {
        float r = Color.red(color) / 255F;
        float g = Color.green(color) / 255F;
        float b = Color.blue(color) / 255F;
        float a = Color.alpha(color) / 255F;
        return new float[]{r, g, b, a};
    }

    /**
     * Draws each segment's joint quads first, with the joint colour, then the segment itself, with
     * smooth per-corner colours when a colour buffer exists and a flat colour otherwise. Back
     * faces are culled with counter-clockwise as front, so only quads whose corners run
     * counter-clockwise show. Vertex array and culling are turned off at the end, and the colour
     * array after each gradient segment.
     */
    private void drawRectangles(GL10 gl, List<RectangleInfo> rectangles) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glDisable(GL10.GL_DITHER);
        gl.glFrontFace(GL10.GL_CCW);
        for (RectangleInfo rectangleInfo : rectangles) {

            if (rectangleInfo.getJointVertexBuffer1() != null) { // Connection areas
                float[] color = colorToFloats(rectangleInfo.getJointColor());//这里将每个节点两个矩形之间的空隙用两个点之间的颜色填充
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, rectangleInfo.getJointVertexBuffer1());
                gl.glColor4f(color[0], color[1], color[2], color[3]);
                gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);

                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, rectangleInfo.getJointVertexBuffer2());
                gl.glColor4f(color[0], color[1], color[2], color[3]);
                gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
            }

            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, rectangleInfo.getBufferVertex());
            FloatBuffer bufferColor = rectangleInfo.getBufferColor();
            if (bufferColor != null) {
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl.glShadeModel(GL10.GL_SMOOTH);
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, bufferColor);
            } else {
                float[] color = colorToFloats(rectangleInfo.getColor());
                gl.glColor4f(color[0], color[1], color[2], color[3]);
            }
            gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);

            if (bufferColor != null) {
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            }
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_CULL_FACE);
    }

    /**
     * Shared by every quad: two triangles over corners 0, 1, 2 and 0, 2, 3.
     */
    private ShortBuffer indexBuffer;

    private ShortBuffer createIndexBuffer() {
        short[] orders = {0, 1, 2, 0, 2, 3};
        ByteBuffer buffer = ByteBuffer.allocateDirect(2 * orders.length);
        buffer.order(ByteOrder.nativeOrder());
        ShortBuffer orderBuffer = buffer.asShortBuffer();
        orderBuffer.put(orders);
        orderBuffer.position(0);
        return orderBuffer;
    }

    private SparseArray<List<LinkedHashSet<Integer>>> createColorSets(BaiduMap baiduMap, int locationSize) {
        return new SparseArray<>();
    }

    private int textureId = -1;
    private float glScale;

    /**
     * Draws a bitmap as a textured quad centred horizontally on the point, its bottom edge 5 GL
     * units below it. Example: glScale 2 and a 40 by 60 bitmap give x from -40 to +40 and a height
     * of 120. The rotated bitmap is uploaded to a new texture, drawn with alpha blending, and both
     * are freed afterwards, so a rotation of 0 would recycle the caller's own bitmap.
     */
    private void drawIcon(BaiduMap baiduMap, MapStatus status, GL10 gl10, LatLng latLng, Bitmap bitmap, int angle) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.i(TAG, "drawMarker:bitmap == null ");
            return;
        } else {
            bitmap = rotateBitmap(bitmap, angle);
        }
        PointF pointF = baiduMap.getProjection().toOpenGLLocation(latLng, status);
        pointF.y -= 5;
        final ByteBuffer quadVertexBuffer = ByteBuffer.allocateDirect(4 * 3 * 4);
        quadVertexBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer quadVerticeBuffer = quadVertexBuffer.asFloatBuffer();
        float width = (glScale * bitmap.getWidth()) / 2;
        float height = glScale * bitmap.getHeight();
        quadVerticeBuffer.put(new float[]{
                pointF.x - width, pointF.y, 0,
                pointF.x + width, pointF.y, 0,
                pointF.x - width, pointF.y + height, 0,
                pointF.x + width, pointF.y + height, 0
        });

        final ByteBuffer quadIndexBuffer = ByteBuffer.allocateDirect(2 * 3 * 2);
        quadIndexBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer quadIndicesBuffer = quadIndexBuffer.asShortBuffer();
        quadIndicesBuffer.put(new short[]{0, 1, 2, 1, 2, 3});

        final ByteBuffer quadTextureBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        quadTextureBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer quadTextureCoordsBuffer = quadTextureBuffer.asFloatBuffer();
        // Corners 0 and 1 take the bitmap's bottom row and corners 2 and 3 its top row, so the
        // image is upright in GL's upward y axis.
        quadTextureCoordsBuffer.put(new float[]{0, 1, 1, 1, 0, 0, 1, 0});

        quadIndicesBuffer.position(0);
        quadVerticeBuffer.position(0);
        quadTextureCoordsBuffer.position(0);
        if (textureId == -1) {
            int textures[] = new int[1];
            gl10.glGenTextures(1, textures, 0);
            textureId = textures[0];
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        }

        gl10.glEnable(GL10.GL_TEXTURE_2D);
        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glEnable(GL10.GL_BLEND);
        gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10.glColor4f(1, 1, 1, 1);
        gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, quadVerticeBuffer);
        gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, quadTextureCoordsBuffer);
        gl10.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT, quadIndicesBuffer);

        gl10.glDisable(GL10.GL_TEXTURE_2D);
        gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glDisable(GL10.GL_BLEND);
        gl10.glDeleteTextures(1, new int[]{textureId}, 0);
        bitmap.recycle();
    }

    /**
     * Returns the same bitmap for null or a zero angle, otherwise a filtered copy rotated about
     * its centre; example: 90 degrees turns 40 by 60 into 60 by 40.
     */
    public static Bitmap rotateBitmap(Bitmap origin, int alpha) {
        if (origin == null||alpha==0) {
            return origin;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha, width / 2, height / 2);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }
    //添加所有的点位置图标
    private void addPointView(double x, double y, int course) {
        // Places one rotated arrow at a screen position, offset 7 pixels left and up like the
        // other arrows.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) x - 7, (int) y - 7, 0, 0);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(rotateBitmap(routeMarkerBitmap, course));
        imageView.setLayoutParams(lp);
        arrowContent.addView(imageView);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (footAnim != null) {
            footAnim.onDestory();
        }
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Carries one trip request through the main thread. onPreExecute clamps the trip index, raises
     * drawing and fills locations; doInBackground does nothing; onPostExecute builds the route
     * under lock, lets frames draw and hides the loading dialog.
     */
    private class MyAsyncTask extends AsyncTask {
        private MyStorkeFootMapObject myStorkeFootMapObject;
        private Date selectedDate;
        private int tripIndex;
        private boolean mapShow;
        private boolean bindData;
        private int type;

        public MyAsyncTask(MyStorkeFootMapObject myStorkeFootMapObject, Date selectedDate, int tripIndex, boolean mapShow, boolean bindData, int type) {
            this.myStorkeFootMapObject = myStorkeFootMapObject;
            this.selectedDate = selectedDate;
            this.tripIndex = tripIndex;
            this.mapShow = mapShow;
            this.bindData = bindData;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute: "+this.mapShow);
            showLoading();
            // The dialog cannot be dismissed by outside taps, and its key listener returns true
            // for every key, so back does not close it either.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        Log.e(TAG, " mLoadingDialog 监听返回键 ");
                    }
                    return true;
                }
            });
            // Clamps the index into the trip list; example: 99 with 4 trips becomes 3 and -1
            // becomes 0. An empty list gives -1, and drawMapStartOrEndIcon then shows the day's
            // full location list.
            if (tripIndex < 0) {
                tripIndex = 0;
                MyStrokeFootMapNewActivity.this.tripIndex = 0;
            }
            List<MyStrokeTripInfo> myStrokeTripInfos = footMapObject.getMyStrokeTripInfos();
            if (tripIndex >= myStrokeTripInfos.size()) {
                tripIndex = myStrokeTripInfos.size() - 1;
                MyStrokeFootMapNewActivity.this.tripIndex = myStrokeTripInfos.size() - 1;
            }
            drawFootView(myStorkeFootMapObject, tripIndex, mapShow, bindData, type);
            // locations must be filled here, before onPostExecute builds the route from them.
            drawMapStartOrEndIcon(myStorkeFootMapObject, tripIndex, mapShow, bindData, type);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Log.e(TAG, "doInBackground: ");
            //显示地图行程数据
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            Log.e(TAG, "onPostExecute: " );
            drawMapDoen();
            drawRouteInBackground();
            disposeTrip(myStorkeFootMapObject, tripIndex, mapShow, bindData, type);
            hideLoading();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            Log.e(TAG, "onProgressUpdate: " );
        }
    }
}
