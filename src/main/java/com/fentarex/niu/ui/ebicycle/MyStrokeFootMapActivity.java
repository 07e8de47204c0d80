package com.fentarex.niu.ui.ebicycle;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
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
import com.jalrotor.map.CUiSettings;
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
import com.fentarex.niu.ui.device.FootCalendarActivity;
import com.fentarex.niu.util.ButtonUtils;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.DateUtils;
import com.fentarex.niu.util.ImageUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.MathUtils;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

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

import static com.fentarex.niu.ui.common.LocationHelper.getPosition1;

/**
 * 脚印页
 */
public class MyStrokeFootMapActivity extends CommonActivity implements DialogInterface.OnCancelListener {
    /**
     * Set to true around every block that changes the shared lists under lock, and reset to false
     * afterwards. drawFrameCallback returns at once while it is true, so a render frame neither
     * waits on lock nor reads lists that are half cleared.
     */
    volatile boolean mapBusy;

    /**
     * Two marker lists filled by drawFootPath in location order. pointMarkers uses the start,
     * level-circle and end icons, and routeMarkers uses the line-start, outtime-circle and
     * line-end icons. Loops index both lists with pointMarkers' size, so they are expected to stay
     * the same length.
     */
    private List<CMarker> pointMarkers, routeMarkers;


    // 起始点与路线起始点的图标
    private CBitmapDescriptor pointStartIcon, lineStartIcon;

    /**
     * Both end descriptors are decoded from the same end-point drawable in initViews; disposeTrip
     * puts pointEndIcon or showAllEndIcon back on the last markers.
     */
    private CBitmapDescriptor pointEndIcon, lineEndIcon;

    /**
     * Cached circle descriptors made by createPointIcon with index -1; once set, later calls with
     * index -1 return them instead of rendering again.
     */
    private CBitmapDescriptor levelCircleIcon, outtimeCircleIcon;

    // 箭头
    private CBitmapDescriptor arrowIcon;

    //查看全部行程
    private CBitmapDescriptor showAllStartIcon, showAllEndIcon;

    /**
     * startBitmap and endBitmap are uploaded as GL textures by drawEndpoint and are swapped by
     * drawMapStartOrEndIcon depending on tripMode; routeMarkerBitmap is rotated once per location
     * to build the arrow overlay.
     */
    private Bitmap startBitmap, endBitmap, routeMarkerBitmap, showAllStartBitmap, showAllEndBitmap;

    /**
     * Pixel size of the start-point drawable; fitBounds widens the camera bounds by this many
     * pixels' worth of degrees so that edge icons are not cut off.
     */
    private int iconWidth, iconHeight;

    /**
     * GL units per screen pixel, measured once in onMapLoaded; drawEndpoint multiplies bitmap
     * pixel sizes by it to size its textured quad.
     */
    private float glUnitsPerPixel;

    // 脚印过期线条颜色
    int outtimeColor;

    private View bottomTextContent;

    private ImageView tripIconView;

    /**
     * True while the whole day's locations are shown instead of a single trip; set by drawFootView
     * and flipped through the iv_trip button.
     */
    private boolean tripMode;


    private ImageView startStatusIcon, endStatusIcon;

    /* 日期切换区域 */
    private View bottomDataContent;
    private ImageView dateToLeftIcon;
    private ImageView dateToRightIcon;
    private TextView selectedTimeText, selectedName1Text, selectedName2Text;
    private TextView selectedSpeedText, selectedAccuracyText;
    private Calendar calendar;
    private Date nowDate;
    /**
     * Set to true in disposeTrip once a trip has been drawn. The day arrows and a trip-list result
     * load a new day only while it is true, and they set it back to false until that load is
     * drawn.
     */
    private boolean tripReady;

    private float halfStartIconHeight;

    /* 脚印当前选中点信息区域 */
    private View bottomFootContent;

    /**
     * The extra arrow marker that selectMarker places on the chosen point; clearSelection removes
     * it, and selecting another point replaces it.
     */
    private CMarker selectedMarker;

    private TextView tripTimeText;
    private TextView tripInfoText;

    private TextView startAddressText;
    private TextView endAddressText;

    /**
     * Index into getMyStrokeTripInfos of the trip on screen. MyAsyncTask clamps it into range. The
     * trip list screen numbers trips from the other end, so conversions use size - tripIndex.
     */
    int tripIndex;

    /**
     * Last successful day response; switching trips within the same day re-reads it instead of
     * requesting the day again.
     */
    private MyStorkeFootMapObject footMapObject;

    private View noTripContent;

    private View bottomView;

    /**
     * Overlay of ImageView arrows placed at the screen positions of the locations; uiHandler
     * builds it and moves it, and resetMapData empties it.
     */
    private RelativeLayout arrowContent;
    /**
     * -1 means no texture exists; drawEndpoint generates, draws and deletes its texture within
     * each call and resets this to -1 again.
     */
    private int textureId = -1;

    /**
     * Rebuilt on each mode-0 frame; containing 0 or -1 would suppress the start or end bitmap
     * drawn by drawEndpoint.
     */
    private Set<Integer> visibleIndexes = new HashSet<Integer>();
    private boolean resetPending;


    // 脚印点的视图
    private FrameLayout pointView, pointNumberFrame;
    /**
     * Height of the start drawable; createPointIcon with a non-negative index returns a
     * transparent square of this size.
     */
    private int pointSize;

    /**
     * Carries the request tag "MyStrokeFootMapActivity_FootMark", which onDestroy cancels by name.
     */
    private FootDataRequest footDataRequest;

    // 是否正在播放动画
    volatile boolean playing;

    // 播放动画的线程
    private Thread playThread;

    private boolean destroyed;

    // 动画
    private AnimatorSet playAnimator;


    // 视图
    private View timelineContent;

    /**
     * Zoom of the last mode-0 frame; uiHandler message 4 maps its integer part to a spacing in
     * metres.
     */
    private float lastZoom;

    private ImageView bottomTopIcon;

    /**
     * 1 means route with arrows and 2 means markers. showTrip passes it on so that moving between
     * trips keeps the choice, and resetMapData(true) puts it back to 1 for a new day.
     */
    int playMode;

    /**
     * Created on first use by showLoadingDialog and only shown or dismissed after that.
     */
    private Dialog loadingDialog;

    /**
     * Device id from the intent; it is sent with every request and passed to the calendar and
     * trip-list screens.
     */
    private String deviceUdid;
    /**
     * Timestamp in seconds from the intent; a non-zero value opens on that day through
     * loadInitialDates instead of searching months.
     */
    private Integer checkTime;
    /**
     * True only when the device config reports gspeed equal to 1.
     */
    private boolean speedEnabled;
    private CMapView mapView;

    private CMap map;

    /**
     * Translucent grey polygon drawn over the visible area; drawMapMask removes the old one before
     * adding a new one so that they do not pile up.
     */
    private CPolygon maskPolygon;
    /**
     * Day whose data is shown. Day comparisons format it with eb_date_formats, and loaders set it
     * to 10:00 of the chosen day.
     */
    Date selectedDate;


    /**
     * Six indices shared by every quad in drawRectangles, splitting four vertices into two
     * triangles.
     */
    private ShortBuffer indexBuffer;
    /**
     * Screen width in pixels; fitBounds uses it to turn a longitude span into degrees per pixel.
     */
    private int screenWidth;
    /**
     * Read only by fitBounds, which adds its padding corners only while this is positive.
     */
    private int paddingScale;
    private int thirtyDpPx;
    private int nineDpPx;
    /**
     * Width used both for the transparent marker polylines and, halved, as the GL half-width of
     * each route rectangle.
     */
    private float lineWidth;
    private TextView dateText;


    /**
     * The single arrow view that playAnimation moves along the route; stopPlaying hides it.
     */
    private View tripArrowView;
    private View playButton;

    private ImageView lineToggleButton;
    private View emptyView;
    private TextView emptyText;

    private Bitmap arrowBitmap;
    private FrameLayout coincideContainer;
    private FrameLayout startLoadingView;


    /**
     * Latest task that hands a day response to showTrip on the main thread; each new load or trip
     * switch cancels it first.
     */
    AsyncTask<MyStorkeFootMapObject, Integer, Void> loadTask = null;

    /**
     * Guards points, colors, locations and polylines between main-thread resets,
     * drawLocationsOnMap on an AsyncTask thread and the GL render callback.
     */
    Object lock = new Object();

    // 脚印显示模式
    // 0:脚印模式
    // 1:点分模式
    private volatile int displayMode = 0;

    private volatile int drawIndex;

    // 位置点列表
    private List<com.baidu.mapapi.model.LatLng> points = new ArrayList<com.baidu.mapapi.model.LatLng>();
    // 颜色列表
    private List<Integer> colors = new ArrayList<Integer>();
    /**
     * Locations of the current trip, or of the whole day, after filtering. Index i lines up with
     * points i, colors i and the marker index stored in each marker's extra info.
     */
    private List<MyStorkeLocationBean> locations = new ArrayList<MyStorkeLocationBean>();

    // 线条列表(点分模式)
    private List<CPolyline> polylines = new LinkedList<CPolyline>();

    // 线条范围(脚印模式)
    private volatile int rangeStart = -1, rangeEnd = -1;

    // 一天内的秒数
    private double secondsPerDay = 24 * 60 * 60;

    private List<BitmapInfo> bitmapInfos = new ArrayList<BitmapInfo>();

    /**
     * Zoom value recorded on each mode-0 frame; after three entries it is checked and then
     * emptied.
     */
    private List<Float> zoomHistory = new ArrayList<>();

    /**
     * Stays true until one stable-zoom message has been sent, so the arrow overlay is built once
     * per load; resetMapData sets it back to true.
     */
    private boolean zoomStable = true;
    /**
     * Request code for the trip list, and also the result code that onActivityResult expects from
     * it.
     */
    private int tripRequestCode = 2;
    boolean firstLoad = true;

    /**
     * Single handler for the header, date, play, mode and day or trip arrow buttons, told apart by
     * view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Header button: opens the trip list for the selected day, passing the day as
                // epoch seconds and the current trip counted from the end.
                case R.id.common_header_iv_right:
                    if (playing && footMapObject == null && footMapObject.getMyStrokeTripInfos() == null) {
                        break;
                    }
                    try {
                        // TCAgent records the open event before the screen is started.
                        TCAgent.onEvent(MyStrokeFootMapActivity.this,
                                getResources().getString(R.string.talking_data_event_24));
                        Intent intent = new Intent(MyStrokeFootMapActivity.this, MyStrokeFootTripListActivity.class);
                        intent.putExtra("udid", deviceUdid);
                        if (selectedDate != null) {
                            Calendar instance = Calendar.getInstance();
                            instance.setTime(selectedDate);
                            intent.putExtra("tripDate", (int) (instance.getTimeInMillis() / 1000L));
                            // Reversed numbering: with 5 trips and tripIndex 4 this sends 5 - 1 -
                            // 4 + 1 = 1; onActivityResult turns the returned position back with
                            // the same formula.
                            intent.putExtra("toTrip", footMapObject.getMyStrokeTripInfos().size() - 1 - tripIndex + 1);
                        }
                        // The list replies with resultCode tripRequestCode, which onActivityResult
                        // handles.
                        startActivityForResult(intent, tripRequestCode);
                    } catch (NullPointerException e) {
                        // 行程数据尚未加载
                    }
                    break;
                // Date text: opens the calendar unless playback runs; the calendar replies with
                // result code 1 and foot.date.new, which switchDay loads.
                case R.id.foot_map_date:
                    if (!playing) {
                        Intent intent = new Intent(MyStrokeFootMapActivity.this, FootCalendarActivity.class);
                        intent.putExtra("udid", deviceUdid);
                        intent.putExtra("type", 0);
                        intent.putExtra("foot.date", DataFormat.dateToString(selectedDate, "yyyy-MM-dd"));
                        // minDate and maxDate are yyyyMMdd strings; the maximum is today.
                        intent.putExtra("minDate", "00010101");
                        intent.putExtra("maxDate", DataFormat.dateToString(Calendar.getInstance().getTime(), "yyyyMMdd"));
                        startActivityForResult(intent, 1);
                    }
                    break;
                // Play button: a second press stops playback. Playback starts only with at least
                // two locations and no live play thread, and the display mode picks point-by-point
                // reveal or the arrow animation.
                case R.id.play_btn:
                    TCAgent.onEvent(MyStrokeFootMapActivity.this,
                            getResources().getString(R.string.talking_data_event_27));
                    if (playing) {
                        stopPlaying();
                        break;
                    }
                    if (locations != null && locations.size() > 1) {
                        if (displayMode == 1 && (playThread == null || !playThread.isAlive())) {
                            playMarkerSequence();
                        } else if (displayMode == 0 && (playThread == null || !playThread.isAlive())) {
                            playAnimation();
                        }
                        break;
                    }
                    showToast(getString(R.string.device_foot_cannot_play));
                    break;
                // Mode toggle between route and markers, ignored during playback. Both branches
                // need non-empty colors, so a day with fewer than two locations does not switch.
                case R.id.line_point_btn:
                    if (!playing) {
                        clearSelection();
                        // displayMode and the draw range are read by the render thread, so the
                        // switch runs under lock with mapBusy set.
                        mapBusy = true;
                        synchronized (lock) {
                            // Route to markers: hide the arrow overlay, show every point and route
                            // marker, and record playMode 2 so the next trip also opens in marker
                            // mode.
                            if (displayMode == 0 && !colors.isEmpty()) {
                                playMode = 2;
                                arrowContent.setVisibility(View.GONE);
                                fitMapToLocations(locations);
                                if (pointMarkers != null && routeMarkers != null) {
                                    int size = pointMarkers.size();
                                    for (int i = 0; i < size; i++) {
                                        CMarker pointMarker = pointMarkers.get(i);
                                        CMarker routeMarker = routeMarkers.get(i);
                                        if (!pointMarker.isVisible()) {
                                            pointMarker.setVisible(true);
                                        }
                                        if (!routeMarker.isVisible()) {
                                            routeMarker.setVisible(true);
                                        }
                                    }
                                }
                                ((ImageView) v).setImageResource(R.drawable.my_stroke_map_line_btn);
                                // From here drawFrameCallback stops drawing the GL route, because
                                // it draws only when displayMode is 0.
                                displayMode = 1;
                                resetDrawState();
                                // Children of coincideContainer are hidden in marker mode.
                                int count = coincideContainer.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    View child = coincideContainer.getChildAt(i);
                                    if (child.getVisibility() != View.INVISIBLE) {
                                        child.setVisibility(View.INVISIBLE);
                                    }
                                }
                                visibleIndexes.clear();
                            } else if (displayMode == 1 && !colors.isEmpty()) {
                                // Markers to route: show the arrow overlay, hide every marker, and
                                // record playMode 1.
                                playMode = 1;
                                arrowContent.setVisibility(View.VISIBLE);
                                fitMapToLocations(locations);
                                if (pointMarkers != null && routeMarkers != null) {
                                    int size = pointMarkers.size();
                                    for (int i = 0; i < size; i++) {
                                        CMarker pointMarker = pointMarkers.get(i);
                                        CMarker routeMarker = routeMarkers.get(i);
                                        if (pointMarker.isVisible()) {
                                            pointMarker.setVisible(false);
                                        }
                                        if (routeMarker.isVisible()) {
                                            routeMarker.setVisible(false);
                                        }
                                    }
                                }
                                ((ImageView) v).setImageResource(R.drawable.my_stroke_map_foot_btn);
                                displayMode = 0;
                                resetDrawState();
                            }
                        }
                        mapBusy = false;
                        // Runs after mapBusy is cleared, so the next frame draws with the new
                        // mode.
                        refreshStartPoint();
                    }
                    break;
                // Previous day. It needs no fast double tap, no playback and switchReady;
                // switchReady becomes true again only when uiHandler message 1 runs after the new
                // day settles.
                case R.id.iv_date_to_left:
                    if (!ButtonUtils.isFastDoubleClick() && !playing && switchReady) {
                        Log.i("MyStrokeFootMapActivity", "onClick:switchFootLoading4 = " + switchReady);
                        // A grey left icon means there is no earlier day with data, so the tap is
                        // ignored; the check compares drawable constant states.
                        if (dateToLeftIcon.getDrawable().getCurrent().getConstantState()
                                .equals(getResources().getDrawable(R.drawable.my_stroke_foot_date_gray_to_left_image)
                                        .getConstantState())) {
                            Log.i("MyStrokeFootMapActivity", "onClick:switchFootLoading7 = " + switchReady);
                            break;
                        }
                        // Without both bounds from loadDateRange or a selected day, the tap only
                        // logs.
                        if (!TextUtils.isEmpty(maxDateText) && !TextUtils.isEmpty(minDateText) && selectedDate != null) {
                            switchReady = false;
                            // Only when the current trip has been fully drawn: hide the point
                            // panel, clear everything including overlays, and redraw the mask.
                            if (tripReady) {
                                Log.i("MyStrokeFootMapActivity", "onClick:switchFootLoading9 = " + switchReady);
                                if (bottomFootContent.getVisibility() == View.VISIBLE) {
                                    bottomFootContent.setVisibility(View.GONE);
                                }
                                reloading = true;
                                synchronized (lock) {
                                    resetMapData(true);
                                }
                                drawMapMask();
                                String current = DataFormat.dateToString(selectedDate, getString(R.string.eb_date_formats));
                                boolean found = false;
                                for (int i = 0; i < dateStrings.size(); i++) {
                                    // dateStrings entries are "yyyy-MM-dd 10:00:00", so the match
                                    // needs eb_date_formats to produce that day part. The entry
                                    // just before the current one is the previous day with data in
                                    // the same month.
                                    if (dateStrings.get(i).toString().split(" ")[0].equalsIgnoreCase(current) && i > 0) {
                                        // 切换到前一个有行程的日期
                                        StringBuffer buffer = dateStrings.get(i - 1);
                                        Log.i("xcfdr", "onClick: " + buffer);
                                        selectedDate = DataFormat.getDate(buffer.toString());
                                        // Position 999 loads the day and shows its first trip.
                                        loadFootMap(deviceUdid, selectedDate, 999);
                                        tripReady = false;
                                        Log.i("MyStrokeFootMapActivity", "onClick:switchFootLoading10 = " + switchReady);
                                        found = true;
                                        break;
                                    }
                                }
                                // The current day is first in its month, or was not found, so
                                // loadFootDates searches earlier months.
                                if (!found) {
                                    Log.i("MyStrokeFootMapActivity", "onClick:switchFootLoading11 = " + switchReady);
                                    // Direction 1 walks backwards and picks the last day of the
                                    // first month found with data.
                                    loadFootDates(null, 1, false);
                                }
                            }
                            break;
                        }
                        Log.i("MyStrokeFootMapActivity", "onClick:switchFootLoading8 = " + switchReady);
                    }
                    break;
                case R.id.iv_date_to_right:
                    // Next day, with the same gating as the previous-day button but one combined
                    // condition: the arrow must not be grey and both bounds and a selected day
                    // must exist.
                    if (!ButtonUtils.isFastDoubleClick() && !playing && switchReady) {
                        Log.i("MyStrokeFootMapActivity", "onClick:switchFootLoading5 = " + switchReady);
                        if (!dateToRightIcon.getDrawable().getCurrent().getConstantState()
                                .equals(getResources().getDrawable(R.drawable.my_stroke_foot_date_gray_to_right_image)
                                        .getConstantState())
                                && !TextUtils.isEmpty(maxDateText) && !TextUtils.isEmpty(minDateText)
                                && selectedDate != null) {
                            switchReady = false;
                            if (tripReady) {
                                if (bottomFootContent.getVisibility() == View.VISIBLE) {
                                    bottomFootContent.setVisibility(View.GONE);
                                }
                                reloading = true;
                                synchronized (lock) {
                                    resetMapData(true);
                                }
                                drawMapMask();
                                String current = DataFormat.dateToString(selectedDate, getString(R.string.eb_date_formats));
                                boolean found = false;
                                for (int i = 0; i < dateStrings.size(); i++) {
                                    // The entry just after the current one is the next day with
                                    // data; at the month's last entry the search falls through to
                                    // loadFootDates direction 2.
                                    if (dateStrings.get(i).toString().split(" ")[0].equalsIgnoreCase(current)
                                            && dateStrings.size() - 1 > i) {
                                        // 切换到后一个有行程的日期
                                        StringBuffer buffer = dateStrings.get(i + 1);
                                        Log.i("xcfdr", "onClick: " + buffer);
                                        selectedDate = DataFormat.getDate(buffer.toString());
                                        loadFootMap(deviceUdid, selectedDate, 999);
                                        tripReady = false;
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    loadFootDates(null, 2, false);
                                }
                            }
                        }
                    }
                    break;
                // Previous trip of the same day. tripIndex may go below 0 here;
                // MyAsyncTask.onPreExecute clamps it back to 0.
                case R.id.v_to_left:
                    if (!ButtonUtils.isFastDoubleClick() && !playing && switchReady) {
                        switchReady = false;
                        Log.i("MyStrokeFootMapActivity", "onClick:switchFootLoading2 = " + switchReady);
                        reloading = true;
                        tripIndex--;
                        // A pending day response would otherwise redraw over the new trip.
                        if (loadTask != null) {
                            loadTask.cancel(true);
                        }
                        mapBusy = true;
                        synchronized (lock) {
                            resetMapData(false);
                        }
                        mapBusy = false;
                        refreshStartPoint();
                        // resetMapData(false) keeps the timeline bars, and showTrip with withLine
                        // false only restyles them.
                        showDate(selectedDate);
                        showTrip(footMapObject, new Date(), tripIndex, false, false, playMode);
                    }
                    break;
                // Next trip; an index past the last trip is clamped to the last one in
                // MyAsyncTask.onPreExecute.
                case R.id.v_to_right:
                    if (!ButtonUtils.isFastDoubleClick() && !playing && switchReady) {
                        switchReady = false;
                        Log.i("MyStrokeFootMapActivity", "onClick:switchFootLoading3 = " + switchReady);
                        reloading = true;
                        tripIndex++;
                        if (loadTask != null) {
                            loadTask.cancel(true);
                        }
                        mapBusy = true;
                        synchronized (lock) {
                            resetMapData(false);
                        }
                        mapBusy = false;
                        refreshStartPoint();
                        showDate(selectedDate);
                        showTrip(footMapObject, new Date(), tripIndex, false, false, playMode);
                    }
                    break;
                // Switches between the whole day's locations (tripMode true) and the single
                // current trip, outside playback.
                case R.id.iv_trip:
                    if (!playing) {
                        reloading = true;
                        if (tripMode) {
                            showTrip(footMapObject, new Date(), tripIndex, false, false, playMode);
                            break;
                        }
                        showTrip(footMapObject, new Date(), tripIndex, true, false, playMode);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called by the Baidu map on its render thread for every frame; draws the mode-0 route as GL
     * quads and the two endpoint bitmaps, and reports zoom changes to uiHandler.
     */
    private BaiduMap.OnMapDrawFrameCallback drawFrameCallback = new BaiduMap.OnMapDrawFrameCallback() {

        @Override
        public void onMapDrawFrame(GL10 gl, MapStatus mapStatus) {
            Log.i("MyStrokeFootMapActivity", "onMapDrawFrame: ");
            // Skip the frame entirely while the main thread is rebuilding the lists.
            if (mapBusy) {
                return;
            }
            synchronized (lock) {
                if (points == null || points.isEmpty()) {
                    return;
                }
                // The GL route needs the Baidu projection; other map implementations never reach
                // the drawing below.
                if (map.getNativeMap() == null || (!(map.getNativeMap() instanceof BaiduMap))) {
                    return;
                }
                if (map.getProjection() == null) {
                    return;
                }
                if (!(points.size() > 0)) {
                    return;
                }
                final BaiduMap baiduMap = (BaiduMap) map.getNativeMap();
                final int size = points.size();
                // Quads are rebuilt on every frame because their GL coordinates depend on the
                // current mapStatus.
                if (displayMode == 0 && size > 1 && colors != null && !colors.isEmpty()) {
                    List<RectangleInfo> rectangles = null;
                    // The lists can shrink between checks on another path, so an out-of-range read
                    // just drops this frame.
                    try {
                        rectangles = buildRectangles(baiduMap, mapStatus, size);
                    } catch (IndexOutOfBoundsException ex) {
                        // 数据在绘制期间被清空
                    }
                    if (rectangles == null) {
                        return;
                    }
                    // With a valid range, the dimmed parts are drawn first and the active range
                    // last, on top. Example: 10 points give 9 rectangles; rangeStart 3 and
                    // rangeEnd 6 draw 0..2, then 6..8, then 3..5.
                    if (rangeStart >= 0 && rangeEnd > rangeStart) {
                        if (rangeStart > 0) {
                            drawRectangles(gl, rectangles.subList(0, rangeStart));
                            Log.i("MyStrokeFootMapActivity", "onMapDrawFrame:start " + size);
                        }
                        // The tail exists only when the range ends before the last point.
                        if (rangeEnd < size - 1) {
                            drawRectangles(gl, rectangles.subList(rangeEnd, rectangles.size()));
                            Log.i("MyStrokeFootMapActivity", "onMapDrawFrame:end " + size);
                        }
                        drawRectangles(gl, rectangles.subList(rangeStart, rangeEnd));
                    } else {
                        drawRectangles(gl, rectangles);
                        Log.i("MyStrokeFootMapActivity", "onMapDrawFrame:else " + size + "  mapStatus = " + mapStatus.zoom);
                    }
                }

                Log.i("wefdger", "onMapDrawFrame: " + size);
                {
                    // Zoom tracking and endpoint drawing run only for the route mode with at least
                    // two points.
                    if (displayMode == 0 && size >= 2) {
                        // createVisibleIndexMap returns an empty map, so the loop below adds
                        // nothing and visibleIndexes stays empty.
                        final SparseArray<List<LinkedHashSet<Integer>>> zoomToIndexes = createVisibleIndexMap(
                                baiduMap, size);
                        visibleIndexes = new HashSet<Integer>();
                        if (zoomToIndexes.size() > 0) {
                            for (int zoom = 2; zoom <= 6; zoom++) {
                                List<LinkedHashSet<Integer>> zl = zoomToIndexes.get(zoom);
                                if (zl != null) {
                                    for (LinkedHashSet<Integer> indexes : zl) {
                                        visibleIndexes.addAll(indexes);
                                    }
                                }
                            }
                        }

                        // Float equality of three recorded zooms in a row counts as the camera
                        // having settled.
                        zoomHistory.add(mapStatus.zoom);
                        if (zoomStable && zoomHistory.size() >= 3) {
                            Log.i("zxcvaz", "onMapDrawFrame: " + zoomHistory.size());
                            // On a settled zoom, message 1 builds the arrow overlay and re-enables
                            // switching; zoomStable false makes this happen once per load.
                            if (zoomHistory.get(0).equals(zoomHistory.get(1))
                                    && zoomHistory.get(0).equals(zoomHistory.get(2))) {
                                Log.i("zxcvaz", "onMapDrawFrame: handler" + zoomHistory.size());
                                zoomStable = false;
                                Message message = new Message();
                                message.what = 1;
                                uiHandler.sendMessage(message);
                            }
                            // The history is cleared after every third frame whether or not it
                            // matched, so only three consecutive equal frames count.
                            zoomHistory.clear();
                        }
                        // Once the arrows exist, each frame asks uiHandler to move them to the
                        // current screen positions of their locations.
                        if (startPointSet) {
                            Message message = new Message();
                            message.what = 3;
                            uiHandler.sendMessage(message);
                        }
                        // With visibleIndexes empty, both the start bitmap and the end bitmap are
                        // drawn on every mode-0 frame.
                        if (!visibleIndexes.contains(0) && points != null && points.size() > 0) {
                            drawEndpoint(baiduMap, mapStatus, gl, points.get(0), startBitmap, 359);
                            textureId = -1; // invalidate the texture
                        }
                        if (!visibleIndexes.contains(-1) && points != null && points.size() > 0) {
                            drawEndpoint(baiduMap, mapStatus, gl, points.get(size - 1), endBitmap, 359);
                            textureId = -1; // invalidate the texture
                        }
                        // Kept for uiHandler message 4, which derives its arrow spacing from this
                        // zoom.
                        lastZoom = mapStatus.zoom;

                    }
                }
            }
        }
    };

    /**
     * Runs on the main thread and does the view work requested by drawFrameCallback: 1 builds
     * arrows, 2 shifts the overlay, 3 re-places arrows and 4 rebuilds them at fixed map distances.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Builds one arrow per location at its screen point, rotated by the location's
                // course.
                case 1:
                    Log.i("MyStrokeFootMapActivity", "handleMessage: " + locations.size());
                    // The overlay's own margins go back to zero so that arrow margins are absolute
                    // screen positions.
                    FrameLayout.LayoutParams arrowParam = new FrameLayout.LayoutParams(-2, -2);
                    arrowParam.setMargins(0, 0, 0, 0);
                    arrowContent.setLayoutParams(arrowParam);
                    for (int index = 0; index < locations.size(); index++) {
                        Point point2 = map.getProjection().toScreenLocation(getPosition1(locations.get(index)));
                        Log.i("point1XY", "onMapDrawFrame: x =" + point2.x + "   y=" + point2.y);
                        //构造布局参数
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                        // Subtracting 7 px shifts each arrow's top-left corner so that it sits
                        // roughly centred on the point.
                        layoutParams.setMargins(point2.x - 7, point2.y - 7, 0, 0);
                        ImageView imageView = new ImageView(MyStrokeFootMapActivity.this);
                        imageView.setImageBitmap(rotateBitmap(routeMarkerBitmap, locations.get(index).getCourse()));
                        imageView.setLayoutParams(layoutParams);
                        arrowContent.addView(imageView);
                        // The first location's screen point is the reference that message 2 uses
                        // to shift the whole overlay.
                        if (index == 0) {
                            startPointX = point2.x;
                            startPointY = point2.y;
                            startPointSet = true;
                        }
                    }
                    // Thinning by count: 20 arrows keep every second (10 shown), 40 keep every
                    // third, 50 every fourth, and more than 60 every fifth; exactly 30 or 45 fall
                    // into the earlier branch, and under 15 all stay visible.
                    if (arrowContent.getChildCount() >= 15 && arrowContent.getChildCount() <= 30) {
                        for (int i = 0; i < arrowContent.getChildCount(); i++) {
                            if (i % 2 != 0) {
                                arrowContent.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    } else if (arrowContent.getChildCount() >= 30 && arrowContent.getChildCount() <= 45) {
                        for (int i = 0; i < arrowContent.getChildCount(); i++) {
                            if (i % 3 != 0) {
                                arrowContent.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    } else if (arrowContent.getChildCount() >= 45 && arrowContent.getChildCount() <= 60) {
                        for (int i = 0; i < arrowContent.getChildCount(); i++) {
                            if (i % 4 != 0) {
                                arrowContent.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    } else if (arrowContent.getChildCount() > 60) {
                        for (int i = 0; i < arrowContent.getChildCount(); i++) {
                            if (i % 5 != 0) {
                                arrowContent.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    }
                    //按钮在请求的数据回来后，再点击
                    switchReady = true;
                    Log.i("MyStrokeFootMapActivity", "onClick:switchFootLoading6 = " + switchReady);
                    break;
                // Moves the whole overlay by how far the first location has moved on screen since
                // the arrows were placed.
                case 2:
                    if (locations.size() > 0) {
                        Point point22 = map.getProjection().toScreenLocation(getPosition1(locations.get(0)));
                        FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(-2, -2);
                        // Example: first point placed at (200, 300) and now at (230, 280) gives
                        // margins (30, -20).
                        param2.setMargins(point22.x - startPointX, point22.y - startPointY, 0, 0);
                        arrowContent.setLayoutParams(param2);
                    }
                    break;
                // Re-places each arrow on its location's current screen point, which depends on
                // child i matching location i as message 1 adds them.
                case 3:
                    for (int i = 0; i < arrowContent.getChildCount(); i++) {
                        if (locations.size() > i) {
                            Point point3 = map.getProjection().toScreenLocation(getPosition1(locations.get(i)));
                            View view = arrowContent.getChildAt(i);
                            //构造布局参数
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                            layoutParams.setMargins(point3.x - 7, point3.y - 7, 0, 0);
                            view.setLayoutParams(layoutParams);
                            if (i == 0) {
                                startPointX = point3.x;
                                startPointY = point3.y;
                            }
                        }
                    }
                    break;
                // Chooses a distance in metres per whole zoom level, larger when zoomed out;
                // levels outside 3 to 22 use 2.
                case 4:
                    int a;
                    switch ((int) lastZoom) {
                        case 3:
                            a = 2000000;
                            break;
                        case 4:
                            a = 1000000;
                            break;
                        case 5:
                            a = 500000;
                            break;
                        case 6:
                            a = 200000;
                            break;
                        case 7:
                            a = 100000;
                            break;
                        case 8:
                            a = 50000;
                            break;
                        case 9:
                            a = 25000;
                            break;
                        case 10:
                            a = 20000;
                            break;
                        case 11:
                            a = 10000;
                            break;
                        case 12:
                            a = 5000;
                            break;
                        case 13:
                            a = 2000;
                            break;
                        case 14:
                            a = 1000;
                            break;
                        case 15:
                            a = 500;
                            break;
                        case 16:
                            a = 200;
                            break;
                        case 17:
                            a = 100;
                            break;
                        case 18:
                            a = 50;
                            break;
                        case 19:
                            a = 20;
                            break;
                        case 20:
                            a = 10;
                            break;
                        case 21:
                            a = 5;
                            break;
                        case 22:
                            a = 2;
                            break;
                        default:
                            a = 2;
                            break;
                    }
                    // Existing arrows are dropped before new ones are laid along each segment.
                    arrowContent.removeAllViews();
                    if (points.size() > 0) {
                        for (int i = 0; i < locations.size() - 1; i++) {
                            // Metres between consecutive Baidu points; points holds the same
                            // locations as locations, in the same order.
                            double distance = DistanceUtil.getDistance(points.get(i), points.get(i + 1));
                            Point point1 = map.getProjection().toScreenLocation(getPosition1(locations.get(i)));
                            Point point3 = map.getProjection().toScreenLocation(getPosition1(locations.get(i + 1)));
                            //1:距离等于屏幕的距离 : x = a / distance * length
                            double x1 = a / distance * (point3.x - point1.x);
                            double y1 = a / distance * (point3.y - point1.y);
                            x1 = point1.x + x1;
                            y1 = point1.y + y1;

                            if (point3.x > x1 || point3.y > y1) {
                                int i1 = (int) (point3.x / x1);
                                double x = 0;
                                double y = 0;
                                for (int m = 0; m < i1; m++) {
                                    x = x + x1;
                                    y = y + y1;
                                    Log.i("drawAtoB_x", "handleMessage: x = " + x1 + "  y = " + y1);
                                    drawArrowAt(x, y, (int) locations.get(i).getCourse());
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes the tag, the title resource and a flag to CommonActivity.
     */
    public MyStrokeFootMapActivity() {
        super("MyStrokeFootMapActivity", R.string.my_stroke_foot_map_title,
                true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-to-finish is turned off, presumably so that horizontal drags stay with the map.
        super.setSlideFinishEnable(false);
        setContentView(R.layout.my_stroke_foot_map_activity);
        Intent bntent = getIntent();

        deviceUdid = bntent.getStringExtra("udid");

        // A missing extra gives 0, which selects the month search below.
        checkTime = bntent.getIntExtra("checkTime", 0);

        // Speed display depends on the gspeed flag of this device's cached config.
        DeviceConfig deviceConfig = UserMemoryCache.getInstance().getDeviceOrMyPhone(deviceUdid);
        if (deviceConfig.getGspeed() != null && deviceConfig.getGspeed() == 1) {
            speedEnabled = true;
        }
        // Views, listeners, icons and the default selectedDate must exist before any request
        // listener runs.
        initViews();

        // With a timestamp, that day is loaded directly; otherwise loadFootDates finds the latest
        // day with data in or before the current month.
        if (checkTime != null && checkTime != 0) {
            selectedDate = DataFormat.toDate(checkTime);
            Log.i("MyStrokeFootMapActivity", "onCreate: " + selectedDate);
            loadInitialDates(selectedDate, savedInstanceState);
        } else {
            //初始日历时间
            loadFootDates(savedInstanceState, 1, true);
        }

    }

    /**
     * Covers the visible map with a translucent grey polygon under the route (zIndex 0 against 1
     * for the polylines). It is redrawn after each camera change because fixed screen corners map
     * to different coordinates.
     */
    private void drawMapMask() {
        if (map != null) {
            if (maskPolygon != null) {
                Log.i("MyStrokeFootMapActivity", "drawMapMasking: ");
                maskPolygon.remove();
            }
            // The corners lie far outside the screen. Example: a 1080 px wide screen gives xExpand
            // 5400, and the right edge is at 6 * 5400 = 32400 px.
            int xExpand = 5 * PhoneInfoUtils.getScreenWidth(this);
            int yExpand = 5 * PhoneInfoUtils.getScreenHeight(this);
            int pixelWidth = 6 * xExpand;
            int pixelHeight = 6 * yExpand;
            CPolygonOptions maskOptions = new CPolygonOptions();
            maskOptions.zIndex(0);
            // 0x7F alpha makes both fill and stroke about half transparent.
            maskOptions.fillColor(0x7F4A4A4A);
            maskOptions.strokeColor(0x7F4A4A4A);
            maskOptions.strokeWidth(1);
            // Screen points are converted to map coordinates with the current projection, so the
            // result depends on the camera at call time.
            maskOptions.add(map.getProjection().fromScreenLocation(new Point(0 - xExpand, 0 - yExpand)));
            maskOptions.add(map.getProjection().fromScreenLocation(new Point(pixelWidth, 0 - xExpand)));
            maskOptions.add(map.getProjection().fromScreenLocation(new Point(pixelWidth, pixelHeight)));
            maskOptions.add(map.getProjection().fromScreenLocation(new Point(0 - xExpand, pixelHeight)));
            maskPolygon = map.addPolygon(maskOptions);
        }
    }

    /**
     * Days with data in the loaded month, each formatted as "yyyy-MM-dd 10:00:00" in the order the
     * response lists them; the day arrows step through it.
     */
    private List<StringBuffer> dateStrings;
    private List<StringBuffer> maxDateBuffers = new ArrayList<>();
    private List<StringBuffer> minDateBuffers = new ArrayList<>();
    /**
     * Latest day with data, at 00:00:00, built by loadDateRange(1); the right arrow is greyed once
     * selectedDate is not before it.
     */
    private StringBuffer maxDateText;
    /**
     * Earliest day with data, at 23:59:59, built by loadDateRange(2); the left arrow is greyed
     * while selectedDate is before it.
     */
    private StringBuffer minDateText;
    /**
     * Month cursor that the loadFootDates listener moves one month per empty response.
     */
    private Calendar loadCalendar;

    /**
     * Finds a month with data and loads one of its days. direction 1 searches earlier months and
     * picks the month's last day; direction 2 searches later months and picks the first day.
     * normal marks the first entry, which also creates the map.
     */
    private void loadFootDates(final Bundle savedInstanceState, final int direction, final boolean normal) {

        // The cursor starts at the selected day; the listener moves it only when a month comes
        // back empty.
        loadCalendar = Calendar.getInstance();
        loadCalendar.setTime(selectedDate);
        final DataRequestListener<FootMark> listener = new DataRequestListener<FootMark>() {

            @Override
            public void onSuccessResponse(FootMark response, int id) {

                // Responses arriving after onDestroy are ignored.
                if (!destroyed) {

                    // An empty month moves the cursor and asks again with the same listener,
                    // stopping past the current month or before the fixed earliest month.
                    if (response.getDate().size() <= 0) {
                        if (direction == 1) {
                            loadCalendar.add(Calendar.MONTH, -1);
                        } else {
                            loadCalendar.add(Calendar.MONTH, 1);
                        }
                        Log.i("nowtimes", "getTimeData: " + loadCalendar.getTimeInMillis() + " nowTime = " + new Date().getTime());
                        // getYearMonth compares months, so any day in a later month stops the
                        // forward search.
                        if (DataFormat.getYearMonth(loadCalendar.getTime()) > DataFormat.getYearMonth(new Date())) {
                            Log.i("MyStrokeFootMapActivity", "onSuccessResponse:选择行程日期超过本月 ");
                        } else if (DataFormat.getYearMonth(DataFormat.getDate("2017-01-01 10:00:00")) > DataFormat.getYearMonth(loadCalendar.getTime())) {
                            Log.i("MyStrokeFootMapActivity", "onSuccessResponse: 超过最早时间");
                        } else {
                            // Calendar months are 0-based, hence the + 1 for the request.
                            int year = loadCalendar.get(Calendar.YEAR);
                            int month = loadCalendar.get(Calendar.MONTH) + 1;
                            // Passing this reuses the listener, so the search repeats until a
                            // month has data or a bound is hit.
                            footDataRequest.getMyStrokeDate(deviceUdid, year, month, this, true);
                        }
                    } else {
                        // A month with data was found: clear the previous day's state and timeline
                        // first.
                        resetMapData(true);
                        int year = response.getYear();
                        int month = response.getMonth();
                        int day;
                        // Going back lands on the month's last day with data, and going forward on
                        // its first.
                        if (direction == 1) {
                            day = response.getDate().get(response.getDate().size() - 1);
                        } else {
                            day = response.getDate().get(0);
                        }
                        StringBuffer dateBuffer = new StringBuffer();
                        dateBuffer.append(year);
                        dateBuffer.append("-");

                        // Month and day are zero padded to two digits, so month 3 becomes "03".
                        if (month >= 10) {
                            dateBuffer.append(month);
                            dateBuffer.append("-");
                        } else {
                            dateBuffer.append("0");
                            dateBuffer.append(month);
                            dateBuffer.append("-");
                        }

                        if (day >= 10) {
                            dateBuffer.append(day);
                            dateBuffer.append(" ");
                        } else {
                            dateBuffer.append("0");
                            dateBuffer.append(day);
                            dateBuffer.append(" ");
                        }
                        dateBuffer.append("10:00:00");
                        Log.i("MyStrokeFootMapActivity", "getTimeData: " + dateBuffer.toString());
                        // The day is stored at 10:00 of that day.
                        selectedDate = DataFormat.getDate(dateBuffer.toString());

                        // On first entry the map is created here, and its loaded callback requests
                        // this day with position 99 while both date bounds load; later searches
                        // load the day directly with position 999.
                        if (normal) {
                            initMap(savedInstanceState);
                            loadDateRange(1);
                            loadDateRange(2);
                        } else {
                            loadFootMap(deviceUdid, selectedDate, 999);
                        }

                        // Rebuilds the list of days with data for the month just found, in the
                        // same format.
                        dateStrings.clear();
                        for (int i = 0; i < response.getDate().size(); i++) {
                            StringBuffer stringBuffer = new StringBuffer();
                            int dat = response.getDate().get(i);
                            stringBuffer.append(year);
                            stringBuffer.append("-");
                            if (month >= 10) {
                                stringBuffer.append(month);
                                stringBuffer.append("-");
                            } else {
                                stringBuffer.append("0");
                                stringBuffer.append(month);
                                stringBuffer.append("-");
                            }
                            if (dat >= 10) {
                                stringBuffer.append(dat);
                                stringBuffer.append(" ");
                            } else {
                                stringBuffer.append("0");
                                stringBuffer.append(dat);
                                stringBuffer.append(" ");
                            }
                            stringBuffer.append("10:00:00");
                            dateStrings.add(stringBuffer);
                        }
                    }
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException ex, int id) {
                // Errors end the search silently.
                return false;
            }
        };
        // First entry asks for selectedDate's own month; arrow-driven searches start one month
        // before or after it.
        if (normal) {
            //默认进来的时选择时间
            Date time = loadCalendar.getTime();
            int year = loadCalendar.get(Calendar.YEAR);
            int month = loadCalendar.get(Calendar.MONTH) + 1;
            footDataRequest.getMyStrokeDate(deviceUdid, year, month, listener, true);
        } else {
            if (direction == 1) {
                // A local calendar that shadows the field; only the field is moved by later empty
                // responses.
                Calendar loadCalendar = Calendar.getInstance();
                loadCalendar.setTime(selectedDate);
                loadCalendar.add(Calendar.MONTH, -1);
                int year = loadCalendar.get(Calendar.YEAR);
                int month = loadCalendar.get(Calendar.MONTH) + 1;
                footDataRequest.getMyStrokeDate(deviceUdid, year, month, listener, true);
            } else {
                Calendar loadCalendar = Calendar.getInstance();
                loadCalendar.setTime(selectedDate);
                loadCalendar.add(Calendar.MONTH, 1);
                int year = loadCalendar.get(Calendar.YEAR);
                int month = loadCalendar.get(Calendar.MONTH) + 1;
                Log.i("nowtimes", "getTimeData: " + loadCalendar.getTimeInMillis() + " nowTime = " + new Date().getTime());
                footDataRequest.getMyStrokeDate(deviceUdid, year, month, listener, true);
            }
        }
    }

    /**
     * Creates the map view through MapApi with scale and zoom controls off and fills
     * foot_map_layoutMap with it.
     */
    private void initMap(Bundle savedInstanceState) {
        CMapOptions options = new CMapOptions();
        options.setScaleControlEnabled(false);
        options.setZoomControlsEnabled(false);
        mapView = MapApi.getInstance().createMapView(this, options);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout container = (FrameLayout) findViewById(R.id.foot_map_layoutMap);

        container.setVisibility(View.VISIBLE);
        mapView.addTo(container, layoutParams);

        // setupMap runs when the map object is ready; compass, rotate and tilt are turned off
        // there as well.
        mapView.getMapAsync(new OnCMapReadyCallback() {
            @Override
            public void onMapReady(CMap map) {
                setupMap(map);
                mapView.getMap().getUiSettings().setCompassEnabled(false);
                mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
                mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
            }
        });


        // The view's own lifecycle starts here; onPause, onResume and onDestroy forward to it
        // later.
        mapView.onCreate(savedInstanceState);

    }

    /**
     * Stores the map and wires its loaded, click, camera, marker and polyline callbacks.
     */
    private void setupMap(CMap map) {

        this.map = map;

        // The first day request waits for the map to load, so a projection exists when drawing
        // starts; position 99 then shows the last trip.
        this.map.setOnMapLoadedListener(new CMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // 查询脚印
                loadFootMap(deviceUdid, selectedDate, 99);

                // The GL route and its scale factor exist only for the Baidu implementation.
                if (map instanceof BaiduMapImpl) {
                    Log.i("MyStrokeFootMapActivity", "onMapLoaded: ");
                    BaiduMap baiduMap = (BaiduMap) map.getNativeMap();
                    int width = PhoneInfoUtils.getScreenWidth(MyStrokeFootMapActivity.this);
                    int height = PhoneInfoUtils.getScreenHeight(MyStrokeFootMapActivity.this);
                    // Measures between the left edge and the centre, both on the middle row of the
                    // screen.
                    width = width / 2;
                    height = height / 2;

                    com.baidu.mapapi.model.LatLng startPt = baiduMap.getProjection().fromScreenLocation(new Point(0, height));
                    com.baidu.mapapi.model.LatLng endPt = baiduMap.getProjection().fromScreenLocation(new Point(width,
                            height));
                    // Screen points go to map coordinates and then to GL coordinates for the
                    // current map status.
                    PointF startF = baiduMap.getProjection().toOpenGLLocation(startPt, baiduMap.getMapStatus());
                    PointF endF = baiduMap.getProjection().toOpenGLLocation(endPt, baiduMap.getMapStatus());
                    // Example: a 1080 px screen gives 540 px, and a GL x difference of 270 gives
                    // 0.5 GL units per pixel.
                    glUnitsPerPixel = Math.abs(startF.x - endF.x) / width;
                    // From here the map calls drawFrameCallback for every rendered frame.
                    baiduMap.setOnMapDrawFrameCallback(drawFrameCallback);
                }
            }
        });
        // Tapping the map clears the selected point and any draw range.
        this.map.setOnMapClickListener(new CMap.OnMapClickListener() {
            @Override
            public void onMapClick(CLatLng cLatLng) {

                clearSelection();
                mapBusy = true;
                synchronized (lock) {
                    resetDrawState();
                }
                mapBusy = false;
                refreshStartPoint();
            }
        });

        this.map.setOnCameraChangeListener(new CMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CCameraPosition cCameraPosition) {
            }

            // The mask uses screen corners, so it is recomputed once the camera stops moving.
            @Override
            public void onCameraChangeFinish(CCameraPosition cCameraPosition) {
                drawMapMask();

            }
        });

        // Only marker mode reacts to marker taps, and not during playback.
        this.map.setOnMarkerClickListener(new CMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(CMarker marker) {
                if (marker != null && !playing) {
                    Bundle extraInfo = marker.getExtraInfo();
                    // addPointMarker never stores "trip", so it reads -1 and passes the tripIndex
                    // <= 0 test; "index" is the location index.
                    int tripIndex = extraInfo.getInt("trip", -1);
                    int index = extraInfo.getInt("index", -1);
                    switch (displayMode) {
                        case 1:
                            if (tripIndex <= 0 && index >= 0) {
                                try {
                                    // Returning true consumes the tap; any exception falls through
                                    // to false.
                                    selectMarker(marker, true);
                                    mapBusy = true;
                                    synchronized (lock) {
                                        resetDrawState();
                                    }
                                    mapBusy = false;
                                    refreshStartPoint();
                                    return true;
                                } catch (Exception e) {
                                    // NO-OP
                                }
                            }
                            break;
                    }
                }
                return false;
            }
        });

        // Polyline taps are not handled and pass on to the map.
        this.map.setOnPolylineClickListener(new CMap.OnPolylineClickListener() {
            @Override
            public boolean onPolylineClick(CPolyline cPolyline) {
                return false;
            }
        });

    }

    /**
     * Ends point selection: removes the arrow marker, swaps the point panel back to the date
     * panel, and in marker mode shows the markers that selectMarker hid.
     */
    void clearSelection() {
        if (selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker = null;
        }
        if (bottomFootContent.getVisibility() != View.GONE) {
            bottomFootContent.setVisibility(View.GONE);
        }
        if (bottomDataContent.getVisibility() != View.VISIBLE) {
            bottomDataContent.setVisibility(View.VISIBLE);
        }

        if (displayMode == 1 && pointMarkers != null && pointMarkers.size() > 0) {
            for (CMarker marker : pointMarkers) {
                if (!marker.isVisible()) {
                    marker.setVisible(true);
                }
            }
        }
    }

    /**
     * Shows details for the tapped marker's location, hides the other point markers and centres
     * the map on it. fromMap is not read.
     */
    private void selectMarker(CMarker marker, boolean fromMap) {

        if (marker.getExtraInfo() != null) {

            Bundle extraInfo = marker.getExtraInfo();

            // Markers without a location index are ignored.
            int index = extraInfo.getInt("index", -1);
            if (index < 0) {
                return;
            }
            // Tapping the point that is already selected changes nothing.
            if (selectedMarker != null && selectedMarker.getExtraInfo() != null) {
                if (selectedMarker.getExtraInfo().getInt("index", -1) == index) {
                    return;
                }
            }

            // The point panel replaces the date panel while a point is selected.
            if (bottomDataContent.getVisibility() != View.GONE) {
                bottomDataContent.setVisibility(View.GONE);
            }
            if (bottomFootContent.getVisibility() != View.VISIBLE) {
                bottomFootContent.setVisibility(View.VISIBLE);
            }

            if (selectedMarker != null) {
                selectedMarker.remove();
                selectedMarker = null;
            }

            // The index comes from addPointMarker, so it matches the position of the bean in
            // locations.
            MyStorkeLocationBean bean = locations.get(index);
            CLatLng position = getPosition1(bean);

            // Despite the variable name, this is the bean's time formatted by stampToDate.
            String address = DataFormat.stampToDate(bean.getTime() + "");
            selectedTimeText.setText(address);
            selectedName1Text.setText(bean.getLandmark());
            selectedName2Text.setText(bean.getAddress());
            selectedSpeedText.setText(" | 速度" + bean.getSpeed() + "km/h");
            selectedAccuracyText.setText("精度" + bean.getAccuracy() + "米内");

            // Every point marker is hidden and only the tapped one is shown again.
            if (pointMarkers != null && pointMarkers.size() > 0) {
                for (CMarker pointMarker : pointMarkers) {
                    if (pointMarker.isVisible()) {
                        pointMarker.setVisible(false);
                    }
                }
            }
            marker.setVisible(true);

            // The arrow marker is added only for interior points, or for a single-location day.
            // Example: with 5 locations, indexes 1 to 3 get it, and 0 and 4 do not.
            int size = countLocations(locations);
            if ((size > 1 && index > 0 && index < size - 1) || (size == 1 && index == 0)) {
                CMarkerOptions options = new CMarkerOptions();
                options.position(position);
                options.icon(arrowIcon);
                // Anchored at bottom centre, so the arrow's tip sits on the point.
                options.anchor(0.5f, 1.0f);
                selectedMarker = map.addMarker(options);
                // In route mode the arrow marker exists but stays hidden.
                if (displayMode == 0) {
                    selectedMarker.setVisible(false);
                }

                // The extra info lets the next tap recognise the same index.
                Bundle args = new Bundle();
                args.putInt("index", index);
                if (speedEnabled) {
                    Integer course = 0;
                    if (course != null) {
                        if (course > 0) {
                            selectedMarker.setRotation(-course);
                            args.putFloat("degree", course);
                            args.putBoolean("hasDegree", true);
                        }
                    }
                }
                selectedMarker.setExtraInfo(args);
            }

            // Pans to the point over 400 ms without changing zoom.
            map.getCameraUpdater().toLatLng(position, 400);
        }

    }

    /**
     * Clears the map and requests one day's trips and locations. position picks the trip: 99 means
     * the last, 999 the first, and any other value counts trips from the end as the trip list
     * does.
     */
    private void loadFootMap(final String udid, final Date date, final int position) {
        // The dialog stays up until the response is drawn or the request fails.
        showLoadingDialog();

        // An older day's pending response must not draw over this one.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        mapBusy = true;

        synchronized (lock) {
            // true also resets tripIndex, the timeline bars and playMode for the new day.
            resetMapData(true);

        }

        mapBusy = false;
        refreshStartPoint();

        selectedDate = date;
        // Position 99 is the first load after the map is ready, when the bounds may not be known
        // yet, so the arrows are left as they are.
        if (!TextUtils.isEmpty(maxDateText) && !TextUtils.isEmpty(minDateText) && selectedDate != null && position != 99) {
            Date maxD = DataFormat.getDate(maxDateText.toString());
            Date minD = DataFormat.getDate(minDateText.toString());
            // Example: on the latest day at 10:00, selectedDate is not before that day's 00:00:00
            // bound, so the right arrow turns grey.
            if (selectedDate.before(maxD)) {
                dateToRightIcon.setImageResource(R.drawable.my_stroke_foot_date_to_right_image);
            } else {
                dateToRightIcon.setImageResource(R.drawable.my_stroke_foot_date_gray_to_right_image);
            }
            Log.i("MyStrokeFootMapActivity", "drawFoot: minData= " + minDateText + " minD=");
            // Example: on the earliest day at 10:00, selectedDate is before that day's 23:59:59
            // bound, so the left arrow turns grey.
            if (selectedDate.before(minD)) {
                dateToLeftIcon.setImageResource(R.drawable.my_stroke_foot_date_gray_to_left_image);
            } else {
                dateToLeftIcon.setImageResource(R.drawable.my_stroke_foot_date_to_left_image);
            }
        }
        showDate(selectedDate);
        DataRequestListener<MyStorkeFootMapObject> reqFootListener = new DataRequestListener<MyStorkeFootMapObject>() {

            @Override
            public void onSuccessResponse(final MyStorkeFootMapObject response, int id) {
                Logger.debug(TAG, "地图显示不出来，啥玩意: 请求数据 成功 getMyStrokeFootList ");
                // doInBackground only publishes progress, so the handling in onProgressUpdate runs
                // on the main thread, and cancelling this task drops it.
                loadTask = new AsyncTask<MyStorkeFootMapObject, Integer, Void>() {
                    @Override
                    protected Void doInBackground(MyStorkeFootMapObject... params) {
                        publishProgress();
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        Log.i("MyStrokeFootMapActivity", "onProgressUpdate: ");
                        // Nothing is drawn once the activity is finishing.
                        if (isFinishing()) {
                            return;
                        }
                        footMapObject = response;

                        // 99 is passed through as the trip index and clamped to the last trip by
                        // MyAsyncTask; 999 shows trip 0. Every branch passes withLine true to
                        // rebuild the timeline, and playMode 1.
                        if (position == 99) {
                            //进页面就跳转到最后一个行程
                            showTrip(response, date, position, false, true, 1);
                        } else if (position == 999) {
                            //日历跳转到月份
                            showTrip(response, date, 0, false, true, 1);
                        } else {
                            //第几次行程
                            List<MyStrokeTripInfo> myStrokeTripInfos = footMapObject.getMyStrokeTripInfos();
                            int i = myStrokeTripInfos.size() - 1;
                            // Example: with 5 trips and position 2, tripIndex = 4 - 2 + 1 = 3.
                            tripIndex = i - position + 1;
                            showTrip(response, date, tripIndex, false, true, 1);
                        }
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                    }
                };
                // The thread pool lets this run even when another AsyncTask is busy.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public boolean onErrorResponse(DataRequestException ex, int id) {
                // On failure the screen shows the empty-day tip with playback off.
                updateTripButtons(0);
                dismissLoadingDialog();
                return false;
            }
        };
        String date1 = DataFormat.dateToString(date, "yyyyMMdd");
        Logger.debug(TAG, "地图显示不出来，啥玩意: 请求数据 getMyStrokeFootList ");

        // The response is delivered to reqFootListener above.
        footDataRequest.getMyStrokeFootList(udid, selectedDate, reqFootListener);

    }

    /**
     * Called under lock from MyAsyncTask.doInBackground. It fills points and colors in location
     * order, adds one transparent polyline per segment with its length in km, and creates both
     * marker lists with every marker hidden, then fits the camera.
     */
    private void drawFootPath(List<MyStorkeLocationBean> locations) {

        if (locations == null || locations.isEmpty()) {
            return;
        }
        // Redraws the mask before the route.
        drawMapMask();
        // 单纯点,脚印仅在有位置数据时绘制
        int size = locations.size();
        if (size > 0) {
            // points gets the first location here and each following location in the loop, so
            // points and colors both end with num entries.
            CLatLng points = getPosition1(locations.get(0));
            this.points.add(toLatLng3(points));
        }
        if (size >= 2) {
            MyStorkeLocationBean firstLocation = locations.get(0);
            // At most 10000 locations are used.
            int num = countLocations(locations);
            routeMarkers = new ArrayList<>(num);

            // true makes the marker visible with the default anchor; it is hidden right after, so
            // both marker lists start out hidden.
            CMarker marker = addPointMarker(0, lineStartIcon, true);
            if (marker != null) {
                marker.setVisible(false);
                routeMarkers.add(marker);
            }
            CLatLng prevPoint = getPosition1(firstLocation);

            // A null speed counts as 0, which maps to the slowest colour.
            int color = speedToColor(firstLocation.getSpeed() != null ? firstLocation.getSpeed().intValue() : 0.0F);
            colors.add(color);

            Log.i("MyStrokeFootMapActivity", "drawFootAfterDataReady: " + num + "  locations= " + locations.size());

            // Each pass handles the segment from location i-1 to i.
            for (int i = 1; i < num; i++) {
                MyStorkeLocationBean nextLocatoin = locations.get(i);
                // firstLocation holds the previous location at this point, so this is the length
                // of the current segment in km.
                float length = distanceKm(firstLocation, nextLocatoin);
                CLatLng nextPoint = getPosition1(nextLocatoin);
                // Colour 0 is fully transparent, so these lines are invisible and only carry data;
                // the visible route is drawn by the GL callback.
                CPolylineOptions polyline = new CPolylineOptions().color(0).zIndex(1).width(lineWidth).add(prevPoint)
                        .add(nextPoint);
                CPolyline line = map.addPolyline(polyline);
                // 经纬度正余值
                double latPos = nextPoint.getLatitude() - prevPoint.getLatitude();
                // sin and cos divide the latitude and longitude deltas by the km length, and are 0
                // when the length is 0.
                double lonPos = nextPoint.getLongitude() - prevPoint.getLongitude();

                float sin = length <= 0 ? 0 : (float) (latPos / length);
                float cos = length <= 0 ? 0 : (float) (lonPos / length);

                // 速度模式
                int lineColor;
                // A reported positive speed sets the colour; otherwise the speed is derived from
                // distance and time.
                if (nextLocatoin.getSpeed() != null && nextLocatoin.getSpeed().intValue() > 0) {
                    lineColor = speedToColor(nextLocatoin.getSpeed().intValue());
                } else {
                    lineColor = speedColor(firstLocation, nextLocatoin, length);
                }
                colors.add(lineColor);

                Bundle extraInfo = new Bundle();
                extraInfo.putFloat("length", length);
                extraInfo.putFloat("sin", sin);
                extraInfo.putFloat("cos", cos);
                // Segment index, equal to the index of its starting location; playAnimation reads
                // length from here.
                extraInfo.putInt("index", i - 1);

                line.setExtraInfo(extraInfo);
                polylines.add(line);

                points.add(toLatLng3(nextPoint));

                firstLocation = nextLocatoin;
                prevPoint = nextPoint;

                // Interior locations only; the last one gets the end icon below.
                if (i < num - 1) {
                    CMarker pointMarker = addPointMarker(i, outtimeCircleIcon, false);
                    if (pointMarker != null) {
                        routeMarkers.add(pointMarker);
                    }
                }
            }

            // The end marker sits at index num - 1 in both lists.
            CMarker pointMarker1 = addPointMarker(num - 1, lineEndIcon, true);
            if (pointMarker1 != null) {
                pointMarker1.setVisible(false);
                routeMarkers.add(pointMarker1);
            }

            // pointMarkers mirrors routeMarkers index for index, with start, level circles and
            // end.
            pointMarkers = new ArrayList<>(num);
            CMarker startPointMarker = addPointMarker(0, pointStartIcon, true);
            if (startPointMarker != null) {
                startPointMarker.setVisible(false);
                pointMarkers.add(startPointMarker);
            }
            for (int i = 1; i < num - 1; i++) {
                CMarker pointsMarker = addPointMarker(i, levelCircleIcon, false);
                if (pointsMarker != null) {
                    pointMarkers.add(pointsMarker);
                }
            }
            CMarker endPointMarker = addPointMarker(num - 1, pointEndIcon, true);
            if (endPointMarker != null) {
                endPointMarker.setVisible(false);
                pointMarkers.add(endPointMarker);
            }
        } else if (size == 1) {
            // A single location forces marker mode and shows its markers straight away, because
            // there is no segment to draw.
            pointMarkers = new ArrayList<>(1);
            routeMarkers = new ArrayList<>(1);
            displayMode = 1;
            CMarker pointMarker0 = addPointMarker(0, outtimeCircleIcon, false);
            if (pointMarker0 != null) {
                pointMarker0.setVisible(true);
                routeMarkers.add(pointMarker0);
            }

            CMarker marker = addPointMarker(0, showAllEndIcon, false);
            if (marker != null) {
                marker.setVisible(true);
                pointMarkers.add(marker);
            }

        }
        // Runs for both branches, so the camera always fits the drawn data.
        fitMapToLocations(locations);
    }

    /**
     * Adds a marker at locations[index] and stores that index in its extra info. The dragable flag
     * actually selects visibility: true gives a visible marker with the default anchor, and false
     * a hidden marker centred on the point.
     */
    private CMarker addPointMarker(int index, CBitmapDescriptor icon, boolean dragable) {
        CMarker pointMaker = null;
        try {
            // Any exception, such as an index past the list, returns null, and callers skip null
            // markers.
            MyStorkeLocationBean locationBean = locations.get(index);
            CMarkerOptions options = new CMarkerOptions();
            options.position(getPosition1(locationBean));
            options.icon(icon);
            if (dragable) {
                options.visible(true);
            } else {
                options.visible(false);
                options.anchor(0.5f, 0.5f);
            }
            pointMaker = map.addMarker(options);
            Bundle extraInfo = new Bundle();
            extraInfo.putInt("index", index);
            pointMaker.setExtraInfo(extraInfo);
        } catch (Exception e) {
            e.printStackTrace();
            pointMaker = null;
        }
        return pointMaker;
    }

    /**
     * With index < 0 it returns the cached green or grey circle, or renders it once from pointView
     * and caches it; with index >= 0 it returns a new transparent square.
     */
    private CBitmapDescriptor createPointIcon(boolean green, int index) {

        CBitmapDescriptor bitmap;
        if (index < 0 && green && levelCircleIcon != null) {
            bitmap = levelCircleIcon;
        } else if (index < 0 && !green && outtimeCircleIcon != null) {
            bitmap = outtimeCircleIcon;
        } else {
            final Bitmap bmp;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pointNumberFrame.getLayoutParams();
            // The number frame becomes a 9 dp circle on its background and is captured as a bitmap
            // of pointView at 30 dp.
            if (index < 0) {

                pointNumberFrame.setBackgroundResource(green ? R.drawable.device_foot_point_level1_circle
                        : R.drawable.device_foot_point_outtime_circle);
                pointNumberFrame.setPadding(0, 0, 0, 0);
                params.width = nineDpPx;
                params.height = params.width;
                pointNumberFrame.setLayoutParams(params);
                bmp = ImageUtils.getBitmapFromView(pointView, thirtyDpPx);
            } else {
                // A blank bitmap in ARGB_8888, erased to transparent.
                bmp = Bitmap.createBitmap(pointSize, pointSize, Bitmap.Config.ARGB_8888);
                bmp.eraseColor(Color.TRANSPARENT);
            }
            bitmap = CBitmapDescriptor.fromBitmap(bmp);
            // Only the circle icons are cached; transparent squares are new every call.
            if (index < 0 && green) {
                levelCircleIcon = bitmap;
            } else if (index < 0 && !green) {
                outtimeCircleIcon = bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Converts the wrapper's coordinate into the Baidu type that the GL projection needs.
     */
    private LatLng toLatLng3(CLatLng position) {
        LatLng rst = new LatLng(position.getLatitude(), position.getLongitude());
        return rst;
    }

    /**
     * Number of locations used for drawing and fitting: 0 for null or empty, otherwise the size
     * capped at 10000, so 12000 gives 10000.
     */
    private int countLocations(List<MyStorkeLocationBean> locations) {
        if (locations == null || locations.isEmpty()) {
            return 0;
        }
        return Math.min(locations.size(), 10000);
    }

    /**
     * Called after mapBusy is cleared; does nothing when there are no locations.
     */
    final void refreshStartPoint() {
        if (!locations.isEmpty()) {
            drawStartPoint(getPosition1(locations.get(0)));
        }
    }

    /**
     * Adds a transparent polyline from the first location to itself and removes it at once, so no
     * overlay remains.
     */
    private void drawStartPoint(CLatLng start) {
        CPolylineOptions options = new CPolylineOptions().color(0).zIndex(1).width(lineWidth)
                .add(start).add(start);

        CPolyline pl = map.addPolyline(options);
        pl.remove();
    }

    /**
     * Takes the location count: 0 shows the empty tip, and fewer than two hides the mode toggle,
     * forces marker mode and disables play.
     */
    private void updateTripButtons(int size) {
        if (size <= 0) {
            emptyText.setText(R.string.foot_tip_none);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (size >= 2) {
            lineToggleButton.setVisibility(View.VISIBLE);
            // With at least two locations the toggle starts on the foot icon, matching route mode.
            lineToggleButton.setImageResource(R.drawable.my_stroke_map_foot_btn);
            playButton.setEnabled(true);
        } else {
            lineToggleButton.setVisibility(View.INVISIBLE);
            displayMode = 1;
            playButton.setEnabled(false);
        }
    }

    /**
     * Speed in km/h from segment length and time difference. Example: 1.5 km in 300 s is 1.5 /
     * (300 / 3600) = 18 km/h, giving the second colour.
     */
    private int speedColor(MyStorkeLocationBean start, MyStorkeLocationBean end, double length/* km */) {
        Integer beginTime = start.getTime();
        Integer endTime = end.getTime();
        int timeSec = (endTime == 0 ? end.getTime() : endTime.intValue()) - beginTime.intValue();
        // A zero or negative time difference gives speed 0, the slowest colour, rather than a
        // division by zero.
        double timeDiv = timeSec <= 0 ? 0 : timeSec;
        float speed = (float) (timeDiv <= 0 ? 0 : (length / (timeDiv / 3600)));
        return speedToColor(speed);
    }

    /**
     * Four bands: under 10, under 20, under 30, and 30 km/h or more; 25 km/h gives the third
     * colour.
     */
    private int speedToColor(float kmsPerHour) {
        if (kmsPerHour < 10) {
            return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line1);
        }
        if (kmsPerHour < 20) {
            return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line2);
        }
        if (kmsPerHour < 30) {
            return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line3);
        }
        return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line4);
    }

    /**
     * Fits the camera to the bounding box of the first countLocations locations; a single location
     * only centres on it.
     */
    private void fitMapToLocations(List<MyStorkeLocationBean> locations) {
        if (locations == null || locations.isEmpty()) {
            return;
        }
        List<CLatLng> locLatLngs = new LinkedList<>();
        CLatLng loc = getPosition1(locations.get(0));
        int bsize = countLocations(locations);
        double minLat = loc.getLatitude(), maxLat = minLat;
        double minLon = loc.getLongitude(), maxLon = minLon;

        // One location leaves the box as a single point and passes only that point on.
        if (bsize >= 2) {
            for (int i = 0; i < bsize; i++) {
                MyStorkeLocationBean location = locations.get(i);
                CLatLng pos = getPosition1(location);
                double lat = pos.getLatitude();
                double lon = pos.getLongitude();
                if (maxLat < lat) {
                    maxLat = lat;
                }
                if (minLat > lat) {
                    minLat = lat;
                }
                if (maxLon < lon) {
                    maxLon = lon;
                }
                if (minLon > lon) {
                    minLon = lon;
                }
                locLatLngs.add(pos);
            }
        } else {
            locLatLngs.add(loc);
        }

        fitBounds(locLatLngs, minLat, maxLat, minLon, maxLon);
    }

    /**
     * Clears any dim range so the whole route is drawn in its own colours; callers hold lock with
     * mapBusy set.
     */
    private void resetDrawState() {
        drawIndex = 0;
        rangeEnd = -1;
        rangeStart = -1;
        refreshStartPoint();
    }


    /**
     * Animates the camera over 400 ms: a single point gets the device-location zoom, and several
     * points get bounds widened by four padding corners.
     */
    private void fitBounds(List<CLatLng> locLatLngs, double minLat, double maxLat, double minLon, double maxLon) {
        // 额外增加四个边界点
        int num = locLatLngs.size();
        boolean d0 = num > 1;
        // num is counted before the corners are added, so the zoom choice below depends only on
        // the real points.
        boolean d1 = d0 && paddingScale > 0;

        if (d1 && screenWidth > 0) {
            // Degrees of latitude per paddingScale unit and degrees of longitude per screen pixel.
            double dLat = ((maxLat - minLat) / paddingScale);
            double dLon = ((maxLon - minLon) / screenWidth);
            // Example: 0.108 degrees of longitude over 1080 px is 0.0001 per px, and a 40 px icon
            // gives 0.004 degrees of padding.
            double left = dLon * iconWidth;
            double bottom = dLat * iconHeight;
            // Four corners around the box, pushed out by the icon-sized margins.
            locLatLngs.add(new CLatLng(minLat - bottom, minLon - left));
            locLatLngs.add(new CLatLng(minLat - bottom, maxLon + left));
            locLatLngs.add(new CLatLng(maxLat + bottom, maxLon + left));
            locLatLngs.add(new CLatLng(maxLat + bottom, minLon - left));
        }

        if (num == 1) {
            float zoom = MapApi.getParams().getDeviceLocationZoom();
            if (map != null) {
                map.getCameraUpdater().toLatLngZoom(locLatLngs.get(0), zoom, 400);
            }
        } else if (num > 1) {
            if (map != null) {
                map.getCameraUpdater().toLatLngBounds(locLatLngs, 0, 400);
            }
        }
    }

    /**
     * calculateDistance gives metres, so the result is in km.
     */
    private float distanceKm(MyStorkeLocationBean prev, MyStorkeLocationBean next) {
        CLatLng lt = getPosition1(prev);
        CLatLng ltNext = getPosition1(next);
        float distance = MapApi.getMapUtils().calculateDistance(lt, ltNext);
        return distance / 1000;
    }

    /**
     * Binds views and listeners and prepares sizes, icons, the request helper and the default
     * selected day; it must run before any request is made.
     */
    private void initViews() {
        dateContent = (LinearLayout) findViewById(R.id.v_date_content);
        leftArrowView = findViewById(R.id.v_to_left);
        rightArrowView = findViewById(R.id.v_to_right);
        tripLineLayout = (RelativeLayout) findViewById(R.id.v_line_content);
        tripLineLayout1 = (RelativeLayout) findViewById(R.id.v_line_content1);
        tripTimeText = (TextView) findViewById(R.id.tv_trip_time);
        tripInfoText = (TextView) findViewById(R.id.tv_text_content);
        // The trip arrows share clickListener and are told apart by view id.
        leftArrowView.setOnClickListener(clickListener);
        rightArrowView.setOnClickListener(clickListener);
        startAddressText = (TextView) findViewById(R.id.tv_start_address);
        endAddressText = (TextView) findViewById(R.id.tv_end_address);
        /*脚印选择窗口*/
        bottomFootContent = findViewById(R.id.v_bottom_foot_content);
        screenWidth = PhoneInfoUtils.getScreenWidth(this);
        nineDpPx = UIHelper.convertDpToPxInt(this, 9);
        thirtyDpPx = UIHelper.convertDpToPxInt(this, 30);

        // The tag set here lets onDestroy cancel month requests by name.
        footDataRequest = new FootDataRequest(this, MyStrokeFootMapActivity.class);
        footDataRequest.setFootMarkRequestTag("MyStrokeFootMapActivity_FootMark");

        // 线宽
        lineWidth = 14;
        Log.i("MyStrokeFootMapActivity", "initView:lineWidth = " + lineWidth);
        // Keeps a lower limit of 10 on the width.
        if (lineWidth < 10) {
            lineWidth = 10;
        }

        dateText = (TextView) findViewById(R.id.foot_map_date);
        showDate(selectedDate);

        View header = findViewById(R.id.common_header_iv_right);
        ((ImageView) header).setVisibility(View.VISIBLE);
        ((ImageView) header).setImageResource(R.drawable.header_list_new_icon);
        header.setOnClickListener(clickListener);

        tripArrowView = findViewById(R.id.eb_trip_anim_arrow);
        playButton = findViewById(R.id.play_btn);
        lineToggleButton = (ImageView) findViewById(R.id.line_point_btn);
        emptyView = findViewById(R.id.foot_empty_view);


        tripIconView = (ImageView) findViewById(R.id.iv_trip);
        tripIconView.setOnClickListener(clickListener);
        emptyText = (TextView) ((ViewGroup) emptyView).getChildAt(0);

        // These four ids all go to clickListener.
        int[] ids = {R.id.common_header_iv_right, R.id.line_point_btn, R.id.play_btn, R.id.foot_map_date};
        for (int i : ids) {
            findViewById(i).setOnClickListener(clickListener);
        }

        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_eb_foot_arrow);
        coincideContainer = (FrameLayout) findViewById(R.id.foot_map_coincide_container);
        arrowIcon = CBitmapDescriptor.fromResource(R.drawable.my_stroke_eb_foot_arrow);
        // The container starts hidden and is only emptied or hidden in the shown code.
        coincideContainer.setVisibility(View.GONE);

        lineStartIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_start_point_image));
        // Index 0 of the returned array is used as width and index 1 as height.
        int[] is = ImageUtils.getSize(R.drawable.my_stroke_start_point_image);
        halfStartIconHeight = is[1] / 2f;
        // Default endpoint textures for trip mode; drawMapStartOrEndIcon replaces them per trip.
        startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_start_point_image);
        endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_end_point_image);
        // Source image for every arrow in the overlay.
        routeMarkerBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.my_stroke_route_marker_image);
        showAllStartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_start_image);
        showAllEndBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_end_image);

        outtimeColor = ContextCompat.getColor(this, R.color.eb_foot_outtime);

        lineEndIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_end_point_image));
        pointStartIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_start_point_image));
        pointEndIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_end_point_image));

        showAllStartIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_start_image));
        showAllEndIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_end_image));

        // pointView and pointNumberFrame must exist before createPointIcon renders the circle
        // icons below.
        pointView = (FrameLayout) View.inflate(this, R.layout.ebicycle_map_point, null);
        pointNumberFrame = (FrameLayout) pointView.findViewById(R.id.eb_num_parent);
        iconWidth = is[0];
        iconHeight = is[1];
        pointSize = is[1];
        // Both caches are still null here, so these calls render the circles and store them.
        levelCircleIcon = createPointIcon(true, -1);
        outtimeCircleIcon = createPointIcon(false, -1);

        /*行程按钮区域*/
        timelineContent = findViewById(R.id.timeline_content);

        bottomTextContent = findViewById(R.id.v_bottom_text_content);

        startStatusIcon = (ImageView) findViewById(R.id.iv_start_status);
        endStatusIcon = (ImageView) findViewById(R.id.iv_end_status);

        /*日期切换区域*/
        bottomDataContent = findViewById(R.id.v_bottom_data_content);
        // The date panel itself has no id case in clickListener, so a tap on it does nothing.
        bottomDataContent.setOnClickListener(clickListener);
        dateToLeftIcon = (ImageView) findViewById(R.id.iv_date_to_left);
        dateToRightIcon = (ImageView) findViewById(R.id.iv_date_to_right);
        dateToLeftIcon.setOnClickListener(clickListener);
        dateToRightIcon.setOnClickListener(clickListener);
        calendar = Calendar.getInstance();
        nowDate = new Date();

        selectedTimeText = (TextView) findViewById(R.id.tv_bottom_foot_time);
        selectedName1Text = (TextView) findViewById(R.id.tv_bottom_foot_name1);
        selectedName2Text = (TextView) findViewById(R.id.tv_bottom_foot_name2);
        selectedSpeedText = (TextView) findViewById(R.id.tv_bottom_foot_speed);
        selectedAccuracyText = (TextView) findViewById(R.id.tv_accuracy);

        noTripContent = findViewById(R.id.v_no_trip_content);
        bottomView = findViewById(R.id.v_bottom_view);

        arrowContent = (RelativeLayout) findViewById(R.id.v_arrow_content);


        bottomTopIcon = (ImageView) findViewById(R.id.iv_bottom_top);
        startLoadingView = (FrameLayout) findViewById(R.id.v_start_loading);

        activityGuideView = (FrameLayout) findViewById(R.id.v_act_guide);

        // Listeners clear and fill this list, so it must exist before the first response.
        dateStrings = new ArrayList<>();

        guideView = (View) findViewById(R.id.guide);
        // An empty click listener still makes the guide clickable, so taps on it do not reach the
        // map below.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Defaults to today; a foot.date extra in yyyy-MM-dd replaces it.
        selectedDate = new Date();
        indexBuffer = createIndexBuffer();


        Intent intent = getIntent();
        String stringDate = intent.getStringExtra("foot.date");
        if (!StringUtils.isBlank(stringDate)) {

            try {
                selectedDate = DataFormat.stringToDate(stringDate, "yyyy-MM-dd");
                showDate(selectedDate);
            } catch (ParseException e) {
                Logger.error(TAG, e.getMessage());
                // A date that cannot be parsed falls back to today.
                selectedDate = new Date();
            }
        }
    }

    /**
     * Index order for one quad as two triangles, 0-1-2 and 0-2-3; GL pointer calls need a direct
     * buffer in native byte order.
     */
    private ShortBuffer createIndexBuffer() {
        short[] indexes = {0, 1, 2, 0, 2, 3};
        // Two bytes per short.
        ByteBuffer bb = ByteBuffer.allocateDirect(indexes.length * 2);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer sb = bb.asShortBuffer();
        sb.put(indexes);
        // GL reads from the buffer's position, so it goes back to the start after filling.
        sb.position(0);
        return sb;
    }

    /**
     * Shows the day in eb_date_formats.
     */
    void showDate(Date selectDate) {
        dateText.setText(DataFormat.dateToString(selectDate,
                getString(R.string.eb_date_formats)));
    }

    /**
     * Moves tripArrowView along the route, one animator per segment in order, with time in
     * proportion to segment length; at the end or on cancel it calls stopPlaying.
     */
    private void playAnimation() {
        playing = true;

        // Gestures are locked so that the screen positions computed below still match the map
        // during playback.
        fitMapToLocations(locations);
        setMapGesturesEnabled(false);
        playButton.setSelected(true);
        // 所有线段总长度
        float totalLength = 0;
        // polylines holds one entry per segment with its length in km from drawFootPath.
        List<CPolyline> pls = polylines;
        for (CPolyline pl : pls) {
            Bundle lo = pl.getExtraInfo();
            float lineLength = lo.getFloat("length");
            totalLength += lineLength;
        }
        // A route of zero length starts no thread.
        if (totalLength <= 0) {
            return;
        }
        final float length = totalLength;
        playThread = new Thread() {

            @Override
            public void run() {
                try {
                    // Waits 600 ms, longer than the 400 ms camera fit, before reading screen
                    // positions.
                    sleep(600);
                    MyStrokeFootMapActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Stop or destroy during the wait cancels the start.
                            if (playing && !destroyed) {
                                int size = polylines.size();
                                // One second per segment, capped at 10 s in total.
                                int aniDuration = size > 10 ? 10000 : (size * 1000);
                                List<Animator> animators = new LinkedList<Animator>();
                                LinearInterpolator interpolator = new LinearInterpolator();

                                int[] is = ImageUtils.getSize(R.drawable.my_stroke_eb_foot_arrow);
                                float halfWidth = is[0] / 2f;
                                float halfHeight = is[1] / 2f;

                                for (int i = 0; i < size; i++) {

                                    // 单线时长
                                    float x = polylines.get(i).getExtraInfo().getFloat("length");
                                    // Share of the total time by length, rounded. Example: 4
                                    // segments give 4000 ms, and a 1.5 km segment of a 6 km route
                                    // gets 1000 ms.
                                    long lineDuration = (long) (x * aniDuration / length + 0.5f);
                                    // Segments rounding to 0 ms are left out of the sequence.
                                    if (lineDuration <= 0) {
                                        continue;
                                    }


                                    final int ARROW_SIZE = (int) UIHelper.convertDpToPx(MyStrokeFootMapActivity.this, 8);
                                    final int OFFSET = (int) UIHelper.convertDpToPx(MyStrokeFootMapActivity.this, 60);

                                    // Segment i runs from location i to i + 1, matching the
                                    // polyline index.
                                    Point start = map.getProjection().toScreenLocation(getPosition1(locations.get(i)));
                                    Point end = map.getProjection().toScreenLocation(getPosition1(locations.get(i + 1)));
                                    Log.i("MyStrokeFootMapActivity", "run: halfWidth = " + halfWidth + "  halfHeight=" + halfHeight);
                                    // Extra offsets scale with display size, with fixed
                                    // adjustments for 720 px wide and 1280 px tall displays.
                                    DisplayMetrics dm = getResources().getDisplayMetrics();
                                    float widthPx = (float) (dm.widthPixels * 0.00925925926);
                                    float heightPx = (float) (dm.heightPixels * 0.0338541667);

                                    if (dm.widthPixels == 720) {
                                        widthPx = (float) (dm.widthPixels * 0.00925925926 - 6);
                                    }
                                    if (dm.heightPixels == 1280) {
                                        heightPx = (float) (dm.heightPixels * 0.0338541667 - 8);
                                    }


                                    // x and y move the view's top-left, so half the arrow size and
                                    // the extra offsets are subtracted to centre it on the route.
                                    PropertyValuesHolder dragStart = PropertyValuesHolder.ofFloat("x",
                                            start.x - halfWidth-widthPx,
                                            end.x - halfWidth-widthPx);
                                    PropertyValuesHolder dragEnd = PropertyValuesHolder.ofFloat("y",
                                            start.y - halfHeight-heightPx,
                                            end.y - halfHeight-heightPx);
                                    float degree = (float) MathUtils.computeDegree(start.x, start.y, end.x, end.y);
                                    PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", 0, 0);
                                    Animator va = ObjectAnimator.ofPropertyValuesHolder(tripArrowView,
                                            dragStart, dragEnd, rotation);

                                    // Linear timing keeps the speed constant within a segment.
                                    va.setInterpolator(interpolator);
                                    va.setDuration(lineDuration);
                                    animators.add(va);
                                }
                                if (!animators.isEmpty()) {
                                    playAnimator = new AnimatorSet();
                                    playAnimator.addListener(new Animator.AnimatorListener() {

                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            if (tripArrowView.getVisibility() != View.VISIBLE) {
                                                tripArrowView.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            stopPlaying();

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            stopPlaying();
                                        }
                                    });
                                    // The segments run one after another.
                                    playAnimator.playSequentially(animators);
                                    playAnimator.start();
                                } else {
                                    // If no segment had a duration, playback ends at once.
                                    stopPlaying();
                                }
                            }

                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Interruption while waiting also ends playback on the main thread.
                    MyStrokeFootMapActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopPlaying();

                        }
                    });
                }

            }

        };
        playThread.start();
    }

    /**
     * Hides every point marker, then a thread shows them again one per second in location order,
     * stopping early when playback ends or the activity is destroyed.
     */
    private void playMarkerSequence() {
        playing = true;

        fitMapToLocations(locations);
        setMapGesturesEnabled(false);
        playButton.setSelected(true);

        for (CMarker marker : pointMarkers) {
            if (marker.isVisible()) {
                marker.setVisible(false);
            }
        }

        playThread = new Thread() {
            // Read by the posted runnable when it runs, which is shortly before the loop
            // increments it.
            volatile int index = 0;

            @Override
            public void run() {
                if (!destroyed) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(getResources(), R.drawable.foot_start_icon1, options);
                    final int optHeight = options.outHeight;
                    try {
                        // A one-second pause before the first marker appears.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The count is taken once; the loop stops at it or when playing or destroyed
                    // changes.
                    int size = pointMarkers == null ? 0 : pointMarkers.size();
                    // 逐个显示脚印点
                    while ((size > 0 && index < size)
                            && playing
                            && !destroyed) {
                        Log.i("TzlTest", "run:while= i = " + index + "  size = " + size);
                        MyStorkeLocationBean bean = locations.get(index);
                        // Marker visibility is changed on the main thread.
                        MyStrokeFootMapActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!destroyed) {
                                    CLatLng latLng = pointMarkers.get(index).getPosition();
                                    Point point = map.getProjection().toScreenLocation(latLng);
                                    pointMarkers.get(index).setVisible(true);
                                    Log.i("TzlTest", "run:runOnUiThread= ");
                                }

                            }
                        });
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        index++;
                    }

                    // After the last marker, playback ends on the main thread.
                    MyStrokeFootMapActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                stopPlaying();
                            }
                        }

                    });
                }
            }
        };
        playThread.start();
    }

    /**
     * Resets playback state, unlocks gestures and hides the moving arrow.
     */
    private void stopPlaying() {
        playing = false;
        setMapGesturesEnabled(true);
        playButton.setSelected(false);
        if (tripArrowView.getVisibility() != View.GONE) {
            tripArrowView.setVisibility(View.GONE);
        }

        if (playAnimator != null) {
            // Listeners are removed before cancel so that onAnimationCancel does not call
            // stopPlaying a second time.
            playAnimator.removeAllListeners();
            playAnimator.cancel();
        }

    }

    /**
     * Toggles all gestures, then turns compass, rotate and tilt off after the blanket setting so
     * they stay off even when enabling.
     */
    private void setMapGesturesEnabled(boolean enabled) {
        if (mapView != null) {
            CUiSettings settings = mapView.getMap().getUiSettings();
            settings.setAllGesturesEnabled(enabled);
            settings.setCompassEnabled(false);
            settings.setRotateGesturesEnabled(false);
            settings.setTiltGesturesEnabled(false);
        }
    }

    /**
     * Converts an ARGB int into RGBA floats from 0 to 1 for glColor4f; 0xFF336699 gives 0.2, 0.4,
     * 0.6 and 1.
     */
    private float[] colorToFloats(int color) {
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        float a = Color.alpha(color) / 255f;
        return new float[]{r, g, b, a};
    }

    /**
     * Builds one quad per segment in GL coordinates for the current map status, about lineWidth
     * wide, plus two joint quads on the previous segment that fill the bend; size is
     * points.size().
     */
    private List<RectangleInfo> buildRectangles(BaiduMap baiduMap, MapStatus mapStatus, int size) {
        List<RectangleInfo> rectangles = new ArrayList<>();
        // lineWidth is used directly as GL units, so the quad's on-screen width depends on how GL
        // units map to pixels.
        float glHalf = lineWidth / 2f;
        // Each point is projected for this frame's status, and x1, y1 then carry the previous
        // point through the loop.
        PointF first3 = baiduMap.getProjection().toOpenGLLocation(points.get(0), mapStatus);
        float x1 = first3.x;
        float y1 = first3.y;
        for (int i = 1; i < size; i++) {
            PointF first = baiduMap.getProjection().toOpenGLLocation(points.get(i), mapStatus);
            float x2 = first.x;
            float y2 = first.y;
            // Four vertices with x, y, z each; z stays 0.
            float[] positions = new float[12];
            float diffX = x2 - x1;
            float diffY = y2 - y1;
            float distance = (float) Math.sqrt(diffX * diffX + diffY * diffY);

            RectangleInfo info = new RectangleInfo();

            final float[] firstColor;
            final float[] secondColor;
            final float[] gradientColors;

            // With a valid range, segments outside it take the dimmed outtime colour with no
            // gradient.
            if (rangeStart >= 0 && rangeEnd > rangeStart && ((i - 1) < rangeStart || i > rangeEnd)) {

                info.setColor(outtimeColor);
                info.setJointColor(outtimeColor);
                gradientColors = null;
                firstColor = null;
                secondColor = null;

            } else if (rangeStart >= 0 && rangeEnd == rangeStart) {

                // A range of zero length dims every segment.
                info.setColor(outtimeColor);
                info.setJointColor(outtimeColor);
                gradientColors = null;
                firstColor = null;
                secondColor = null;

            } else if (colors != null && colors.size() > 0) {
                // Segment i runs from colour i - 1 to colour i; equal colours give a flat fill,
                // and different ones a per-vertex gradient.
                int prevColor = colors.get(i - 1);
                int nextColor = colors.get(i);
                if (prevColor == nextColor) {
                    info.setColor(prevColor);
                    gradientColors = null;
                    firstColor = null;
                    secondColor = null;
                } else {
                    firstColor = colorToFloats(prevColor);
                    secondColor = colorToFloats(nextColor);
                    gradientColors = new float[16];
                }
                // The joint takes the colour of the segment's end point.
                info.setJointColor(nextColor);
            } else {
                firstColor = null;
                secondColor = null;
                gradientColors = null;
            }

            // Two corners at this segment's start; the joint quads of the previous rectangle reach
            // to them.
            final float dx0;
            final float dy0;
            final float dxW;
            final float dyW;

            //正右
            if (diffY == 0 && diffX >= 0) {
                // Horizontal segment going right: corners sit straight above and below each end by
                // glHalf.
                positions[0] = x1;
                positions[1] = y1 + glHalf;

                positions[3] = x1;
                positions[4] = y1 - glHalf;

                // joint corners are the two at this segment's far end, which the next segment's
                // joint quads start from.
                info.jointX1 = positions[6] = x2;
                info.jointY1 = positions[7] = y2 - glHalf;

                info.jointX2 = positions[9] = x2;
                info.jointY2 = positions[10] = y2 + glHalf;

                // 16 floats are four RGBA colours, one per vertex: start vertices get the first
                // colour and end vertices the second, and smooth shading blends between them.
                if (gradientColors != null) {
                    for (int j = 0; j < gradientColors.length; j++) {
                        if (j < 4) {
                            gradientColors[j] = firstColor[j];
                        } else if (j < 8) {
                            gradientColors[j] = firstColor[j - 4];
                        } else if (j < 12) {
                            gradientColors[j] = secondColor[j - 8];
                        } else {
                            gradientColors[j] = secondColor[j - 12];
                        }
                    }
                }
                dx0 = x1;
                dy0 = y1 - glHalf;
                dxW = x1;
                dyW = y1 + glHalf;

            } else if (diffY == 0 && diffX < 0) {
                //正左
                info.jointX1 = positions[0] = x2;
                info.jointY1 = positions[1] = y2 + glHalf;

                info.jointX2 = positions[3] = x2;
                info.jointY2 = positions[4] = y2 - glHalf;

                positions[6] = x1;
                positions[7] = y1 - glHalf;

                positions[9] = x1;
                positions[10] = y1 + glHalf;

                if (gradientColors != null) {
                    for (int j = 0; j < gradientColors.length; j++) {
                        if (j < 4) {
                            gradientColors[j] = secondColor[j];
                        } else if (j < 8) {
                            gradientColors[j] = secondColor[j - 4];
                        } else if (j < 12) {
                            gradientColors[j] = firstColor[j - 8];
                        } else {
                            gradientColors[j] = firstColor[j - 12];
                        }
                    }
                }
                // Horizontal segment going left: the same start corners, with the vertex order
                // flipped so the far end comes first.
                dx0 = x1;
                dy0 = y1 - glHalf;
                dxW = x1;
                dyW = y1 + glHalf;
            } else if (diffX == 0 && diffY >= 0) {
                //正上
                info.jointX1 = positions[0] = x2 - glHalf;
                // Vertical segment going up: corners offset left and right by glHalf.
                info.jointY1 = positions[1] = y2;

                positions[3] = x1 - glHalf;
                positions[4] = y1;

                positions[6] = x1 + glHalf;
                positions[7] = y2;

                info.jointX2 = positions[9] = x2 + glHalf;
                info.jointY2 = positions[10] = y2;

                if (gradientColors != null) {
                    for (int j = 0; j < gradientColors.length; j++) {
                        if (j < 4) {
                            gradientColors[j] = secondColor[j];
                        } else if (j < 8) {
                            gradientColors[j] = firstColor[j - 4];
                        } else if (j < 12) {
                            gradientColors[j] = firstColor[j - 8];
                        } else {
                            gradientColors[j] = secondColor[j - 12];
                        }
                    }
                }
                dx0 = x1 - glHalf;
                dy0 = y1;
                dxW = x1 + glHalf;
                dyW = y2;


            } else if (diffX == 0 && diffY < 0) {
                //正下
                positions[0] = x1 - glHalf;
                // Vertical segment going down: corners offset left and right by glHalf, with end
                // vertices in the middle slots.
                positions[1] = y1;

                info.jointX1 = positions[3] = x2 - glHalf;
                info.jointY1 = positions[4] = y2;

                info.jointX2 = positions[6] = x2 + glHalf;
                info.jointY2 = positions[7] = y2;

                positions[9] = x1 + glHalf;
                positions[10] = y1;

                if (gradientColors != null) {
                    for (int j = 0; j < gradientColors.length; j++) {
                        if (j < 4) {
                            gradientColors[j] = firstColor[j];
                        } else if (j < 8) {
                            gradientColors[j] = secondColor[j - 4];
                        } else if (j < 12) {
                            gradientColors[j] = secondColor[j - 8];
                        } else {
                            gradientColors[j] = firstColor[j - 12];
                        }
                    }
                }
                dx0 = x1 - glHalf;
                dy0 = y1;
                dxW = x1 + glHalf;
                dyW = y1;
            } else if (diffX > 0 && diffY > 0) {
                //右上
                positions[0] = x1 - Math.abs(diffY / distance) * glHalf;
                // Diagonal cases offset by the unit normal times glHalf. Example: from (0,0) to
                // (3,4) the distance is 5, and glHalf 7 gives an offset of (5.6, 4.2), so vertex 0
                // is (-5.6, 4.2), perpendicular to (3,4).
                positions[1] = y1 + Math.abs(diffX / distance) * glHalf;

                positions[3] = x1 + Math.abs(diffY / distance) * glHalf;
                positions[4] = y1 - Math.abs(diffX / distance) * glHalf;

                info.jointX1 = positions[6] = x2 + Math.abs(diffY / distance) * glHalf;
                info.jointY1 = positions[7] = y2 - Math.abs(diffX / distance) * glHalf;

                info.jointX2 = positions[9] = x2 - Math.abs(diffY / distance) * glHalf;
                info.jointY2 = positions[10] = y2 + Math.abs(diffX / distance) * glHalf;

                if (gradientColors != null) {
                    for (int j = 0; j < gradientColors.length; j++) {
                        if (j < 4) {
                            gradientColors[j] = firstColor[j];
                        } else if (j < 8) {
                            gradientColors[j] = firstColor[j - 4];
                        } else if (j < 12) {
                            gradientColors[j] = secondColor[j - 8];
                        } else {
                            gradientColors[j] = secondColor[j - 12];
                        }
                    }
                }
                dx0 = x1 - Math.abs(diffY / distance) * glHalf;
                dy0 = y1 + Math.abs(diffX / distance) * glHalf;
                dxW = x1 + Math.abs(diffY / distance) * glHalf;
                dyW = y1 - Math.abs(diffX / distance) * glHalf;

            } else if (diffX < 0 && diffY > 0) {

                //第二象限
                info.jointX1 = positions[0] = x2 - Math.abs(diffY / distance) * glHalf;
                // Up and to the left: the far-end corners take the first and last slots, so the
                // gradient order changes with them.
                info.jointY1 = positions[1] = y2 - Math.abs(diffX / distance) * glHalf;

                positions[3] = x1 - Math.abs(diffY / distance) * glHalf;
                positions[4] = y1 - Math.abs(diffX / distance) * glHalf;

                positions[6] = x1 + Math.abs(diffY / distance) * glHalf;
                positions[7] = y1 + Math.abs(diffX / distance) * glHalf;

                info.jointX2 = positions[9] = x2 + Math.abs(diffY / distance) * glHalf;
                info.jointY2 = positions[10] = y2 + Math.abs(diffX / distance) * glHalf;

                if (gradientColors != null) {
                    for (int j = 0; j < gradientColors.length; j++) {
                        if (j < 4) {
                            gradientColors[j] = secondColor[j];
                        } else if (j < 8) {
                            gradientColors[j] = firstColor[j - 4];
                        } else if (j < 12) {
                            gradientColors[j] = firstColor[j - 8];
                        } else {
                            gradientColors[j] = secondColor[j - 12];
                        }
                    }
                }
                dx0 = x1 - Math.abs(diffY / distance) * glHalf;
                dy0 = y1 - Math.abs(diffX / distance) * glHalf;
                dxW = x1 + Math.abs(diffY / distance) * glHalf;
                dyW = y1 + Math.abs(diffX / distance) * glHalf;
            } else if (diffX < 0 && diffY < 0) {

                //左下
                positions[0] = x1 - Math.abs(diffY / distance) * glHalf;
                // Down and to the left: the far-end corners take the middle slots.
                positions[1] = y1 + Math.abs(diffX / distance) * glHalf;

                info.jointX1 = positions[3] = x2 - Math.abs(diffY / distance) * glHalf;
                info.jointY1 = positions[4] = y2 + Math.abs(diffX / distance) * glHalf;

                info.jointX2 = positions[6] = x2 + Math.abs(diffY / distance) * glHalf;
                info.jointY2 = positions[7] = y2 - Math.abs(diffX / distance) * glHalf;

                positions[9] = x1 + Math.abs(diffY / distance) * glHalf;
                positions[10] = y1 - Math.abs(diffX / distance) * glHalf;

                if (gradientColors != null) {
                    for (int j = 0; j < gradientColors.length; j++) {
                        if (j < 4) {
                            gradientColors[j] = firstColor[j];
                        } else if (j < 8) {
                            gradientColors[j] = secondColor[j - 4];
                        } else if (j < 12) {
                            gradientColors[j] = secondColor[j - 8];
                        } else {
                            gradientColors[j] = firstColor[j - 12];
                        }
                    }
                }
                dx0 = x1 - Math.abs(diffY / distance) * glHalf;
                dy0 = y1 + Math.abs(diffX / distance) * glHalf;
                dxW = x1 + Math.abs(diffY / distance) * glHalf;
                dyW = y1 - Math.abs(diffX / distance) * glHalf;
            } else {

                //右下
                positions[0] = x1 - Math.abs(diffY / distance) * glHalf;
                // Remaining case, down and to the right, with the normal's signs chosen for that
                // direction.
                positions[1] = y1 - Math.abs(diffX / distance) * glHalf;

                info.jointX1 = positions[3] = x2 - Math.abs(diffY / distance) * glHalf;
                info.jointY1 = positions[4] = y2 - Math.abs(diffX / distance) * glHalf;

                info.jointX2 = positions[6] = x2 + Math.abs(diffY / distance) * glHalf;
                info.jointY2 = positions[7] = y2 + Math.abs(diffX / distance) * glHalf;

                positions[9] = x1 + Math.abs(diffY / distance) * glHalf;
                positions[10] = y1 + Math.abs(diffX / distance) * glHalf;

                if (gradientColors != null) {
                    for (int j = 0; j < gradientColors.length; j++) {
                        if (j < 4) {
                            gradientColors[j] = firstColor[j];
                        } else if (j < 8) {
                            gradientColors[j] = secondColor[j - 4];
                        } else if (j < 12) {
                            gradientColors[j] = secondColor[j - 8];
                        } else {
                            gradientColors[j] = firstColor[j - 12];
                        }
                    }
                }
                dx0 = x1 - Math.abs(diffY / distance) * glHalf;
                dy0 = y1 - Math.abs(diffX / distance) * glHalf;
                dxW = x1 + Math.abs(diffY / distance) * glHalf;
                dyW = y1 + Math.abs(diffX / distance) * glHalf;
            }
            // Vertices are copied into a direct buffer that the GL pointer calls can read.
            FloatBuffer bufferVertex = toVertexBuffer(positions);
            info.setBufferVertex(bufferVertex);
            // Only gradient rectangles get a colour buffer; the rest use setColor at draw time.
            if (gradientColors != null) {
                FloatBuffer bufferColor = toColorBuffer(gradientColors);
                info.setBufferColor(bufferColor);
            }
            rectangles.add(info);


            // 处理拼接区域
            if (i >= 2) {
                // The rectangle two positions back in the list is the previous segment's, because
                // rectangle k covers points k to k + 1.
                RectangleInfo front = rectangles.get(i - 2);
                float frontX1 = front.jointX1;
                float frontY1 = front.jointY1;
                float frontX2 = front.jointX2;
                float frontY2 = front.jointY2;

                // Two joint quads with their last two corners swapped; one of the two windings
                // passes back-face culling whichever way the route bends.
                float[] frontPos1 = new float[]{frontX1, frontY1, 0, dx0, dy0, 0, frontX2, frontY2, 0, dxW, dyW, 0};
                FloatBuffer vFBuffer1 = toVertexBuffer(frontPos1);
                front.setJointVertexBuffer1(vFBuffer1);

                float[] frontPos2 = new float[]{frontX1, frontY1, 0, dxW, dyW, 0, frontX2, frontY2, 0, dx0,
                        dy0, 0};
                FloatBuffer vFBuffer2 = toVertexBuffer(frontPos2);
                front.setJointVertexBuffer2(vFBuffer2);
            }
            // This segment's end becomes the next one's start.
            x1 = x2;
            y1 = y2;
        }
        return rectangles;
    }

    /**
     * Copies floats into a direct buffer in native order at 4 bytes each, and sets the position to
     * 0 so GL reads from the start.
     */
    private FloatBuffer toVertexBuffer(float[] positions) {
        ByteBuffer bb = ByteBuffer.allocateDirect(positions.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(positions);
        fb.position(0);
        return fb;
    }

    /**
     * Same layout as toVertexBuffer, used for the RGBA gradient of four vertices.
     */
    private FloatBuffer toColorBuffer(float[] colors) {
        ByteBuffer bb = ByteBuffer.allocateDirect(colors.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(colors);
        fb.position(0);
        return fb;
    }

    /**
     * draw rectangles on map canvas
     */
    private void drawRectangles(GL10 gl, List<RectangleInfo> rectangles) {
        // Vertex arrays and back-face culling with counter-clockwise front faces; drawing follows
        // the list order.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glDisable(GL10.GL_DITHER);

        gl.glFrontFace(GL10.GL_CCW);

        for (RectangleInfo info : rectangles) {


            // Joint quads are drawn before the segment body, so the body covers their overlap.
            FloatBuffer vertexBuffer1 = info.getJointVertexBuffer1();
            if (vertexBuffer1 != null) {
                int jointColor = info.getJointColor();
                float[] wf = colorToFloats(jointColor);
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer1);
                gl.glColor4f(wf[0], wf[1], wf[2], wf[3]);
                // Six indices from indexBuffer draw two triangles per quad.
                gl.glDrawElements(GL10.GL_TRIANGLES, 6,
                        GL10.GL_UNSIGNED_SHORT, indexBuffer);

                FloatBuffer vertexBuffer2 = info.getJointVertexBuffer2();
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer2);
                gl.glColor4f(wf[0], wf[1], wf[2], wf[3]);
                gl.glDrawElements(GL10.GL_TRIANGLES, 6,
                        GL10.GL_UNSIGNED_SHORT, indexBuffer);

            }

            FloatBuffer buffer = info.getBufferVertex();
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, buffer);

            // A colour buffer means a per-vertex gradient with smooth shading; otherwise one flat
            // colour.
            FloatBuffer buffer1 = info.getBufferColor();
            if (buffer1 != null) {
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl.glShadeModel(GL10.GL_SMOOTH);
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, buffer1);
            } else {
                int color = info.getColor();
                float[] f = colorToFloats(color);
                gl.glColor4f(f[0], f[1], f[2], f[3]);
            }
            gl.glDrawElements(GL10.GL_TRIANGLES, 6,
                    GL10.GL_UNSIGNED_SHORT, indexBuffer);
            // The colour array is disabled again so that the next flat rectangle uses glColor4f.
            if (buffer1 != null) {
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            }

        }
        // The client state and culling enabled at the start are turned off again, leaving the
        // map's own drawing unaffected.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_CULL_FACE);
    }

    /**
     * Forwards pause to the map view before the activity's own pause.
     */
    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    /**
     * Forwards resume to the map view before the activity's own resume.
     */
    @Override
    protected void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    /**
     * Tears down the map view, animation, requests and pending handler messages; destroyed then
     * stops playback threads and late responses.
     */
    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (playAnimator != null) {
            // Listeners are removed so that cancel does not call stopPlaying on a torn-down
            // screen.
            playAnimator.removeAllListeners();
            playAnimator.cancel();
        }
        MyVolley.cancelAllRequest(MyStorkeFootMapObject.class.getName());
        MyVolley.cancelAllRequest("MyStrokeFootMapActivity_FootMark");
        // Drops pending arrow messages posted by the render thread.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Set after super.onDestroy; playback threads and the month listener check it before
        // touching views.
        destroyed = true;
    }

    /**
     * Log tag, also passed to Logger.
     */
    private final static String TAG = "MyStrokeFootMapActivity";

    /**
     * Clears the drawn data and resets drawing state; callers hold lock with mapBusy set so the
     * render thread skips the frame. true also resets the trip index, the timeline and the play
     * mode for a new day.
     */
    void resetMapData(boolean shouldClearState) {


        // Pending day requests are cancelled by their tags so that a late response cannot refill
        // the lists.
        MyVolley.cancelAllRequest(MyStorkeFootMapObject.class.getName());
        MyVolley.cancelAllRequest(MyStrokeFootMapActivity.class.getName());

        // Overlays such as markers, polylines and the mask are removed only when reloading was
        // set, and the flag is used up.
        if (reloading) {
            if (map != null) {
                map.clear();
            }
            reloading = false;
        }

        // Emptying these lists makes the render callback stop drawing until new data arrives.
        polylines.clear();
        locations.clear();
        points.clear();
        colors.clear();

        // Views, draw range and mode go back to their starting values; displayMode 0 is route
        // mode.
        coincideContainer.removeAllViews();
        drawIndex = 0;
        rangeEnd = -1;
        rangeStart = -1;

        displayMode = 0;


        // Only the lists are emptied here; the markers stay on the map unless map.clear ran above.
        if (pointMarkers != null) {
            pointMarkers.clear();
        }

        if (routeMarkers != null) {
            routeMarkers.clear();
        }

        resetPending = true;
        // The guide overlay covers the map until drawMapDoen hides it after drawing.
        if (guideView != null) {
            guideView.setVisibility(View.VISIBLE);
        }


        if (shouldClearState) {
            tripIndex = 0;
            tripLineLayout.removeAllViews();
            playMode = 1;
        }
        // Arrow overlay state is reset, so the next stable zoom rebuilds the arrows and sets
        // switchReady again.
        arrowContent.removeAllViews();
        startPointSet = false;
        zoomStable = true;

    }

    /**
     * Adds one arrow rotated by course with its corner 7 px up and left of (x, y), the same offset
     * as uiHandler uses.
     */
    private void drawArrowAt(double x, double y, int course) {
        //构造布局参数
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        layoutParams.setMargins((int) x - 7, (int) y - 7, 0, 0);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(rotateBitmap(routeMarkerBitmap, course));
        imageView.setLayoutParams(layoutParams);
        arrowContent.addView(imageView);
    }


    /**
     * Draws a bitmap as a textured GL quad whose bottom centre sits on position, sized by
     * glUnitsPerPixel; the texture is created, used and deleted within the call.
     */
    private void drawEndpoint(BaiduMap baiduMap, MapStatus mapStatus, GL10 gl, com.baidu.mapapi.model.LatLng position,
                              Bitmap icon, int rotation) {

        // A missing or recycled bitmap cannot be uploaded, so nothing is drawn.
        if (icon == null || icon.isRecycled()) {
            Log.i("MyStrokeFootMapActivity", "drawMarker:bitmap == null ");
            return;
        }
        // A new rotated copy is made each call and recycled at the end.
        Bitmap bitmap = rotateBitmap(icon, rotation);
        PointF op0 = baiduMap.getProjection().toOpenGLLocation(position, mapStatus);


        // Lowers the quad slightly in GL units, below the projected point.
        op0.y -= 5;

        ByteBuffer bbVert = ByteBuffer.allocateDirect(4 * 3 * 4);
        bbVert.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bbVert.asFloatBuffer();

        // Example: a 60 px wide bitmap with 0.5 GL units per pixel gives a half width of 15 GL
        // units.
        float hlf = bitmap.getWidth() / 2f;
        hlf *= glUnitsPerPixel;
        float height = bitmap.getHeight() * glUnitsPerPixel;

        // Bottom-left, bottom-right, top-left, top-right, rising from the point.
        float[] vertexVals = {
                op0.x - hlf, op0.y, 0,
                op0.x + hlf, op0.y, 0,
                op0.x - hlf, op0.y + height, 0,
                op0.x + hlf, op0.y + height, 0,
        };

        vertexBuffer.put(vertexVals);

        ByteBuffer bbi = ByteBuffer.allocateDirect(6 * 2);
        bbi.order(ByteOrder.nativeOrder());
        ShortBuffer indexBuffer = bbi.asShortBuffer();

        // Drawn as a triangle strip; vertices 0 to 3 in this order cover the quad.
        short[] indexes = {
                0, 1, 2,
                1, 2, 3,
        };
        indexBuffer.put(indexes);

        ByteBuffer bbTex = ByteBuffer.allocateDirect(4 * 2 * 4);
        bbTex.order(ByteOrder.nativeOrder());
        FloatBuffer texBuffer = bbTex.asFloatBuffer();

        // Vertices at the top use texture row 0, so the bitmap's top row appears at the top.
        float[] texVals = {
                0, 1,
                1, 1,
                0, 0,
                1, 0,
        };

        texBuffer.put(texVals);

        indexBuffer.position(0);
        vertexBuffer.position(0);
        texBuffer.position(0);

        // textureId is always -1 on entry, so a texture is generated and uploaded on every call.
        if (textureId == -1) {
            int textures[] = new int[1];
            gl.glGenTextures(1, textures, 0);
            textureId = textures[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

            // Nearest filtering keeps pixels sharp, without blending between them.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        }

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Alpha blending lets transparent icon pixels show the map beneath.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_BLEND);
        // The texture is deleted after the draw, and the next frame uploads it again.
        gl.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
        bitmap.recycle();
    }

    //箭头进行旋转
    public static Bitmap rotateBitmap(Bitmap origin, int alpha) {
        // Returns the input unchanged for null or an angle of 0; otherwise a new bitmap rotated
        // about its centre by alpha degrees.
        if (origin == null || alpha == 0) {
            return origin;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // Rotating about the centre with a matrix makes createBitmap size the result to the
        // rotated bounds.
        matrix.setRotate(alpha, width / 2, height / 2);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }

    /**
     * Returns an empty map regardless of its inputs.
     */
    private SparseArray<List<java.util.LinkedHashSet<Integer>>> createVisibleIndexMap(BaiduMap baiduMap, int size) {

        return new SparseArray<>();
    }

    /**
     * 查询日期范围
     */
    private void loadDateRange(final int type) {
        // New buffers are created before each search, and the other fields only hold the finished
        // text.
        maxDateText = new StringBuffer();
        minDateText = new StringBuffer();
        maxDateBuffers.clear();
        minDateBuffers.clear();
        Date date = new Date();
        Date date1 = DataFormat.getDate("2017-01-01 10:00:00");
        Calendar instance = Calendar.getInstance();
        // Type 1 starts at this month and searches backwards for the latest day with data; type 2
        // starts at the fixed earliest month and searches forwards for the earliest day.
        if (type == 1) {
            instance.setTime(date);
        } else {
            instance.setTime(date1);
        }
        final int year = instance.get(Calendar.YEAR);
        final int month = instance.get(Calendar.MONTH) + 1;
        final int day = instance.get(Calendar.DATE);
        // Keeps asking until a month has data or the search passes its bound.
        DataRequestListener<FootMark> response = new DataRequestListener<FootMark>() {
            @Override
            public void onSuccessResponse(FootMark response, int id) {
                if (response.getDate().size() <= 0) {
                    // Backward search stops before the fixed earliest month.
                    if (type == 1) {
                        instance.add(Calendar.MONTH, -1);
                        int year = instance.get(Calendar.YEAR);
                        int month = instance.get(Calendar.MONTH) + 1;
                        if (DataFormat.getYearMonth(date1) > DataFormat.getYearMonth(instance.getTime())) {
                            Log.i("MyStrokeFootMapActivity", "onSuccessResponse: 超过最早时间");
                        } else {
                            footDataRequest.getMyStrokeDate(deviceUdid, year, month, this, true);
                        }
                    } else {
                        instance.add(Calendar.MONTH, +1);
                        int year = instance.get(Calendar.YEAR);
                        int month = instance.get(Calendar.MONTH) + 1;
                        int yearMonth = DataFormat.getYearMonth(instance.getTime());
                        // Forward search stops after the current month.
                        if (yearMonth > DataFormat.getYearMonth(new Date())) {
                            Log.i("MyStrokeFootMapActivity", "onSuccessResponse:选择行程日期超过本月 ");
                        } else {
                            footDataRequest.getMyStrokeDate(deviceUdid, year, month, this, true);
                        }
                    }
                } else {
                    if (type == 1) {
                        maxDateText.append(response.getYear());
                        maxDateText.append("-");
                        int month = response.getMonth();
                        if (month < 10) {
                            maxDateText.append(0);
                            maxDateText.append(month);
                        } else {
                            maxDateText.append(month);
                        }
                        maxDateText.append("-");
                        // The month's last day with data is the latest day of all.
                        int d = response.getDate().get(response.getDate().size() - 1);
                        if (d < 10) {
                            maxDateText.append("0");
                            maxDateText.append(d);
                        } else {
                            maxDateText.append(d);
                        }
                        maxDateText.append(" ");
                        // Midnight means any time on the latest day is not before the bound, so
                        // the right arrow turns grey there.
                        maxDateText.append("00:00:00");
                        Date maxD = DataFormat.getDate(maxDateText.toString());
                        // The right arrow is only greyed here; loadFootMap restores it when moving
                        // to another day.
                        if (selectedDate.before(maxD)) {
                        } else {
                            Log.i("MyStrokeFootMapActivity", "onSuccessResponse:before = ");
                            dateToRightIcon.setImageResource(R.drawable.my_stroke_foot_date_gray_to_right_image);
                        }
                        Log.i("MyStrokeFootMapActivity", "onSuccessResponse: maxData =" + maxDateText + "");
                    } else {
                        minDateText.append(response.getYear());
                        minDateText.append("-");
                        int month = response.getMonth();
                        if (month < 10) {
                            minDateText.append(0);
                            minDateText.append(month);
                        } else {
                            minDateText.append(month);
                        }
                        minDateText.append("-");
                        // The month's first day with data is the earliest day of all.
                        int d = response.getDate().get(0);
                        if (d < 10) {
                            minDateText.append("0");
                            minDateText.append(d);
                        } else {
                            minDateText.append(d);
                        }
                        minDateText.append(" ");
                        // The end of the day means any time on the earliest day is before the
                        // bound, so the left arrow turns grey there.
                        minDateText.append("23:59:59");
                        Date minD = DataFormat.getDate(minDateText.toString());
                        if (selectedDate.before(minD)) {
                            Log.i("MyStrokeFootMapActivity", "onSuccessResponse:before = ");
                            dateToLeftIcon.setImageResource(R.drawable.my_stroke_foot_date_gray_to_left_image);
                        }
                        // The day switcher is shown once the earliest bound is known.
                        if (dateContent.getVisibility() != View.VISIBLE) {
                            dateContent.setVisibility(View.VISIBLE);
                        }
                        Log.i("MyStrokeFootMapActivity", "onSuccessResponse: minData =" + minDateText + "");
                    }
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int id) {
                return false;
            }
        };
        // First request for the starting month.
        footDataRequest.getMyStrokeDate(deviceUdid, year, month, response, true);

    }

    private LinearLayout dateContent;

    /**
     * Entry with a timestamp: creates the map, which then loads selectedDate with position 99, and
     * fills dateStrings for its month before loading both bounds.
     */
    private void loadInitialDates(Date date, Bundle savedInstanceState) {
        initMap(savedInstanceState);
        DataRequestListener<FootMark> response = new DataRequestListener<FootMark>() {
            @Override
            public void onSuccessResponse(FootMark response, int id) {
                // Same "yyyy-MM-dd 10:00:00" format as loadFootDates, so the day arrows can match
                // entries.
                dateStrings.clear();
                int y = response.getYear();
                int m = response.getMonth();
                for (int i = 0; i < response.getDate().size(); i++) {
                    StringBuffer stringBuffer = new StringBuffer();
                    int d = response.getDate().get(i);
                    stringBuffer.append(y);
                    stringBuffer.append("-");
                    if (m >= 10) {
                        stringBuffer.append(m);
                        stringBuffer.append("-");
                    } else {
                        stringBuffer.append("0");
                        stringBuffer.append(m);
                        stringBuffer.append("-");
                    }
                    if (d >= 10) {
                        stringBuffer.append(d);
                        stringBuffer.append(" ");
                    } else {
                        stringBuffer.append("0");
                        stringBuffer.append(d);
                        stringBuffer.append(" ");
                    }
                    stringBuffer.append("10:00:00");
                    dateStrings.add(stringBuffer);
                }
                // Both bounds are requested only after the month's days are known.
                loadDateRange(1);
                loadDateRange(2);
            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int id) {
                return false;
            }
        };
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;
        footDataRequest.getMyStrokeDate(deviceUdid, year, month, response, true);
    }

    /**
     * Calendar result: rebuilds dateStrings for the chosen day's month, then loads that day with
     * its first trip. Blank, unparsable or same-day input does nothing.
     */
    public void switchDay(String sdate) {
        if (StringUtils.isBlank(sdate)) {
            return;
        }

        Date date;

        try {
            date = DataFormat.stringToDate(sdate, "yyyy-MM-dd");
        } catch (ParseException e) {
            Logger.error(TAG, e.getMessage());
            return;
        }

        // Only a different day triggers a reload.
        if (DateUtils.isSameDay(date, selectedDate)) {
            Logger.debug(TAG, "swithToDay，和当前显示的日期为同一天，不执行任何操作");
            return;
        }

        final Date target = date;
        DataRequestListener<FootMark> response = new DataRequestListener<FootMark>() {
            @Override
            public void onSuccessResponse(FootMark response, int id) {
                dateStrings.clear();
                int y = response.getYear();
                int m = response.getMonth();
                for (int i = 0; i < response.getDate().size(); i++) {
                    StringBuffer stringBuffer = new StringBuffer();
                    int d = response.getDate().get(i);
                    stringBuffer.append(y);
                    stringBuffer.append("-");
                    if (m >= 10) {
                        stringBuffer.append(m);
                        stringBuffer.append("-");
                    } else {
                        stringBuffer.append("0");
                        stringBuffer.append(m);
                        stringBuffer.append("-");
                    }
                    if (d >= 10) {
                        stringBuffer.append(d);
                        stringBuffer.append(" ");
                    } else {
                        stringBuffer.append("0");
                        stringBuffer.append(d);
                        stringBuffer.append(" ");
                    }
                    stringBuffer.append("10:00:00");
                    dateStrings.add(stringBuffer);
                }


                // 999 shows the first trip of the day.
                loadFootMap(deviceUdid, target, 999);

            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int id) {
                return false;
            }
        };
        Calendar instance = Calendar.getInstance();
        instance.setTime(target);
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;

        footDataRequest.getMyStrokeDate(deviceUdid, year, month, response, true);
    }

    /**
     * Creates the dialog once and shows it again on later calls, with this activity as its cancel
     * listener.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = UIHelper.showCommonLoadingDiaLog(this,
                    null, true);
            loadingDialog.setOnCancelListener(MyStrokeFootMapActivity.this);
        } else {
            loadingDialog.show();
        }
    }

    /**
     * Hides the start overlay and the dialog from a runnable posted to startLoadingView.
     */
    private void dismissLoadingDialog() {
        startLoadingView.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // This sleep runs on the main thread inside the posted runnable, holding it
                    // 400 ms before hiding.
                    Thread.sleep(400);
                    if (startLoadingView.getVisibility() != View.GONE) {
                        startLoadingView.setVisibility(View.GONE);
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
     * Result code 1 comes from the calendar, and tripRequestCode from the trip list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1) {
            String sdate = data.getStringExtra("foot.date.new");
            switchDay(sdate);
        } else if (resultCode == tripRequestCode) {
            // The trip list returns the chosen trip's day string, its position counted from the
            // end, and a time in milliseconds.
            String dateTime = data.getStringExtra("dateTime");
            int datePosition = data.getIntExtra("datePosition", 0);

            long getTime = data.getLongExtra("getTime", 0);
            String stringDate = DataFormat.dateToString(selectedDate, getString(R.string.eb_date_formats));
            Date date1=null;
            // The time is formatted and parsed back into a Date at second precision for
            // loadFootMap.
            SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            String dates = sdf.format(new Long(getTime));
            try {
                date1 = sdf.parse(dates);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Same day: switch trips locally without a request.
            if (dateTime.equalsIgnoreCase(stringDate)) {
                //如果日期同
                tripIndex = footMapObject.getMyStrokeTripInfos().size() - 1;
                // Example: with 6 trips and datePosition 2, tripIndex = 5 - 2 + 1 = 4.
                tripIndex = tripIndex - datePosition + 1;
                if (playing) {
                } else {
                    reloading = true;
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }
                    mapBusy = true;
                    synchronized (lock) {
                        resetMapData(false);
                    }
                    mapBusy = false;
                    refreshStartPoint();
                    showDate(selectedDate);
                    showTrip(footMapObject, new Date(), tripIndex, false, false, 1);
                }
            } else {

                if (playing) {
                } else {
                    // Another day is loaded only once the current trip has been drawn.
                    if (tripReady) {
                        tripIndex = datePosition;
                        resetMapData(true);
                        // The returned position counts from the end, and loadFootMap's response
                        // turns it into the trip index.
                        loadFootMap(deviceUdid, date1, datePosition);
                        tripReady = false;
                    } else {
                    }

                }
            }
        }
    }

    /**
     * The loading dialog's cancel is not handled.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {

    }

    //刷新行程信息
    void showTrip(MyStorkeFootMapObject footMap, final Date date, final int index, boolean tripMode, boolean withLine, int playMode) {
        Logger.debug(TAG, "地图显示不出来，啥玩意: showMapTrip  index:" + index);
        // The thread pool keeps this from waiting behind loadTask.
        new MyAsyncTask(footMap, date, index, tripMode, withLine, playMode).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Draws the timeline: one bar per trip, placed by start time and sized by duration. The
     * selected trip gets the highlight, time label and details. It also sets mapBusy, which
     * disposeTrip clears.
     */
    public void drawFootView(MyStorkeFootMapObject footMap, final int index, boolean tripMode, boolean withLine, int playMode) {
        arrowContent.setVisibility(View.VISIBLE);
        mapBusy = true;
        this.tripMode = tripMode;
        // With no trips, nothing on the timeline changes.
        List<MyStrokeTripInfo> myStrokeTripInfos = footMap.getMyStrokeTripInfos();
        if (myStrokeTripInfos != null && myStrokeTripInfos.size() > 0) {
            int width = tripLineLayout.getWidth();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tripLineLayout.getLayoutParams();
            Log.i("MyStrokeFootMapActivity", "drawFoot:lp = " + lp.width + "````");

            Log.i("MyStrokeFootMapActivity", "drawFoot: width=" + width + "`````" + tripLineLayout1.getWidth());

            // Pixels per second of the day. Example: an 864 px line gives 864 / 86400 = 0.01 px
            // per second.
            double d = width / secondsPerDay;

            for (int i = 0; i < myStrokeTripInfos.size(); i++) {

                String stringDate = DataFormat.stampToDate(myStrokeTripInfos.get(i).getBegin() + "");
                // Hours and minutes are read from the formatted start, so stampToDate is expected
                // to begin with "HH:mm".
                int a = Integer.parseInt(stringDate.substring(0, 2));
                int b = Integer.parseInt(stringDate.substring(3, 5));
                int c = (60 * 60 * a + 60 * b);
                // Example: a start at 8:30 is 30600 s, which at 0.01 px per second is a 306 px
                // left margin.
                int c4 = (int) (c * d);
                Log.i("MyStrokeFootMapActivity", "drawFoot: a=" + a + "b = " + b + "  c4=" + c4);
                // Example: 1800 s of duration at 0.01 px per second makes an 18 px bar.
                int s2 = (int) (myStrokeTripInfos.get(i).getDuration() * d);
                Log.i("MyStrokeFootMapActivity", "drawFoot: s =" + s2 + "d = " + d + "duration = "
                        + myStrokeTripInfos.get(i).getDuration());
                View view = new View(this);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Each bar is a fixed 15 px high.
                params.height = 15;
                params.width = s2;
                params.setMargins(c4, 0, 0, 0);
                view.setLayoutParams(params);
                // The tag keeps the trip index for the tap handler.
                view.setTag(i);
                // Tapping a bar shows that trip, with the same gating and reset as the trip
                // arrows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击事件
                        if (ButtonUtils.isFastDoubleClick()) {
                            return;
                        }
                        if (playing) {
                            return;
                        }
                        //按钮在请求数据的时候，不允许再点击
                        if (!switchReady) {
                            return;
                        }
                        switchReady = false;

                        Log.i("MyStrokeFootMapActivity", "onClick:switchFootLoading1 = " + switchReady);

                        reloading = true;
                        // The tag holds the bar's trip index.
                        tripIndex = (int) view.getTag();
                        if (loadTask != null) {
                            loadTask.cancel(true);
                        }
                        mapBusy = true;
                        synchronized (lock) {
                            resetMapData(false);

                        }
                        mapBusy = false;
                        refreshStartPoint();
                        showDate(selectedDate);
                        // A null date and withLine false mean only the existing bars are restyled.
                        showTrip(footMap, null, tripIndex, false, false, MyStrokeFootMapActivity.this.playMode);
                    }
                });
                // The selected bar gets the highlight, and its time range and details fill the
                // texts.
                if (index == i) {
                    MyStrokeTripInfo myStrokeTripInfo = myStrokeTripInfos.get(i);
                    view.setBackgroundResource(R.drawable.ebicycle_view_line_bg_shape);
                    tripTimeText.setVisibility(View.VISIBLE);
                    tripTimeText.setText(DataFormat.stampToDate(myStrokeTripInfos.get(i).getBegin()+"") +
                            "~" + DataFormat.stampToDate(myStrokeTripInfos.get(i).getEnd()+""));


                    RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    int tv_trip = tripTimeText.getWidth();
                    // Centres the time label over a point after the bar's start; getWidth returns
                    // 0 for views not yet laid out.
                    int timeLp = c4 + view.getWidth() * 2 - tv_trip / 2;
                    int timeLpEnd = timeLp + tv_trip;
                    // Keeps the label 10 px inside the line. Example: width 864, start 820 and a
                    // 100 px label end at 920, so the margin becomes 820 - 56 - 10 = 754.
                    if (timeLpEnd + 10 > width) {
                        Log.i("MyStrokeFootMapActivity", "drawFoot: width = " + width + " timeLp = " + timeLp + " tv_trip_time = " + tv_trip);
                        timeParams.setMargins(timeLp - (timeLpEnd - width) - 10, 0, 0, 0);
                        tripTimeText.setLayoutParams(timeParams);
                    } else {
                        Log.i("MyStrokeFootMapActivity", "drawFoot: width = " + width + " timeLp = " + timeLp + " tv_trip_time = " + tv_trip);
                        timeParams.setMargins(timeLp, 0, 0, 0);
                        tripTimeText.setLayoutParams(timeParams);
                    }
                    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int bottom_top = bottomTopIcon.getWidth();
                    // The pointer icon goes to the same spot as the label's centre.
                    iconParams.setMargins(c4 + view.getWidth() * 2, 0, 0, 0);
                    bottomTopIcon.setLayoutParams(iconParams);

                    String secToTime = DataFormat.secToTime((int) myStrokeTripInfo.getDuration());
                    tripInfoText.setText("用时：" + secToTime + "|里程：" + myStrokeTripInfo.getMile() + "km"
                            + "|均速：" + myStrokeTripInfo.getSpeed() + "km/h|耗电：" + myStrokeTripInfo.getEnergy() + "kw.h");

                    startAddressText.setText(myStrokeTripInfo.getStartAddress());
                    endAddressText.setText(myStrokeTripInfo.getEndAddress());
                } else {
                    view.setBackgroundResource(R.drawable.ebicycle_view_line_bg_false_shape);
                }
                // Bars are added only for a new day; otherwise the existing bars are reused.
                if (withLine) {
                    tripLineLayout.addView(view);
                }
            }


            // Without new bars, the existing children are restyled so that only the selected index
            // is highlighted.
            if (!withLine) {
                for (int i = 0; i < tripLineLayout.getChildCount(); i++) {
                    View view1 = tripLineLayout.getChildAt(i);
                    if (index <= tripLineLayout.getChildCount()) {
                        if (i == index) {
                            view1.setBackgroundResource(R.drawable.ebicycle_view_line_bg_shape);
                        } else {
                            view1.setBackgroundResource(R.drawable.ebicycle_view_line_bg_false_shape);
                        }
                    }
                }
            }
        }
    }

    //绘制两个点的图标，并获取数据
    public void drawMapStartOrEndIcon(MyStorkeFootMapObject myStrokeFootMapObject, int index, boolean tripMode, boolean withLine, int playMode) {
        // Clears the data under lock, then fills locations with the whole day (tripMode), the
        // chosen trip, or the day when it has no trips, and sets panels and endpoint images to
        // match.
        List<MyStrokeTripInfo> myStrokeTripInfos = myStrokeFootMapObject.getMyStrokeTripInfos();
        synchronized (lock) {
            resetMapData(false);
        }
        Log.w(TAG, "显示全部轨迹点:" + tripMode);
        // The whole-day view uses the day's location list as it stands, with the start and end
        // addresses of its first and last locations.
        if (tripMode) {
            // These bitmaps are what drawEndpoint draws as GL textures on the next frames.
            startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_start_image);
            endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_end_image);
            locations.addAll(myStrokeFootMapObject.getLocation());
            tripIconView.setVisibility(View.VISIBLE);
            timelineContent.setVisibility(View.GONE);
            bottomTextContent.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            Log.i("MyStrokeFootMapActivity", "drawFoot:all = " + locations.size());
            if (locations != null && locations.size() > 0) {
                startAddressText.setText(locations.get(0).getAddress());
                endAddressText.setText(locations.get(locations.size() - 1).getAddress());
                startStatusIcon.setImageResource(R.drawable.my_stroke_show_all_start_image);
                endStatusIcon.setImageResource(R.drawable.my_stroke_show_all_end_image);
            }
        } else {
            // Trip view: trip endpoint images and the timeline panel.
            startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_start_point_image);
            endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_end_point_image);
            tripIconView.setVisibility(View.VISIBLE);
            noTripContent.setVisibility(View.GONE);
            timelineContent.setVisibility(View.VISIBLE);
            bottomTextContent.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
            startStatusIcon.setImageResource(R.drawable.my_stroke_text_start_image);
            endStatusIcon.setImageResource(R.drawable.my_stroke_text_end_image);
            Log.w(TAG, "显示全部轨迹点:有没有行程：" + myStrokeTripInfos);
            Log.w(TAG, "显示全部轨迹点:有没有行程：" + myStrokeTripInfos.size() + " -index:" + index);
            // A valid index picks that trip; a negative index, which MyAsyncTask leaves when there
            // are no trips, goes to the no-trip branch.
            if (myStrokeTripInfos != null && myStrokeTripInfos.size() > 0 && myStrokeTripInfos.size() - 1 >= index) {
                //有行程;
                Log.w(TAG, "显示全部轨迹点:有行程");
                MyStrokeTripInfo myStrokeTripInfo = myStrokeTripInfos.get(index);
                new ArrayList<MyStorkeLocationBean>();
                myStrokeFootMapObject.getLocation();
                // The trip's list is passed to LocationFilter.filterForMyStrokeFoot and then
                // copied into locations.
                LocationFilter.filterForMyStrokeFoot(myStrokeTripInfo.getBeanList());
                locations.addAll(myStrokeTripInfo.getBeanList());
                Log.i("MyStrokeFootMapActivity", "drawFoot:if = " + locations.size());
            } else {
                // 没有行程
                Log.w(TAG, "显示全部轨迹点:没有行程");
                // Without trips, the whole day's list is filtered and copied, and the no-trip
                // panel is shown.
                LocationFilter.filterForMyStrokeFoot(myStrokeFootMapObject.getLocation());
                locations.addAll(myStrokeFootMapObject.getLocation());
                Log.i("MyStrokeFootMapActivity", "drawFoot:else = " + locations.size());
                if (locations.size() > 0) {
                    noTripContent.setVisibility(View.VISIBLE);
                    timelineContent.setVisibility(View.GONE);
                    bottomTextContent.setVisibility(View.INVISIBLE);
                    bottomView.setVisibility(View.GONE);
                    startStatusIcon.setImageResource(R.drawable.my_stroke_show_all_start_image);
                    endStatusIcon.setImageResource(R.drawable.my_stroke_show_all_end_image);
                    tripIconView.setVisibility(View.GONE);
                    String startAdd = locations.get(0).getAddress();
                    String endAdd = locations.get(locations.size() - 1).getAddress();
                    startAddressText.setText(startAdd);
                    endAddressText.setText(endAdd);
                }
            }
        }
        // The date panel is shown only with more than one location.
        if (locations.size() > 1) {
            bottomDataContent.setVisibility(View.VISIBLE);
        } else {
            bottomDataContent.setVisibility(View.GONE);
        }
        // Also forces marker mode and disables play for fewer than two locations.
        updateTripButtons(locations.size());
    }

    /**
     * Hides the guide overlay that resetMapData showed.
     */
    public void drawMapDoen() {
        guideView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // This sleep runs on the main thread inside the posted runnable.
                    Thread.sleep(500);
                    guideView.setVisibility(View.GONE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Final step after drawing: marks the trip ready, sets the endpoint icons for the view type,
     * reapplies marker mode when playMode is 2, and clears the mapBusy that drawFootView set.
     */
    public void disposeTrip(MyStorkeFootMapObject myStrokeFootMapObject, int index, boolean tripMode, boolean withLine, int playMode) {
        tripReady = true;

        Log.i("MyStrokeFootMapActivity", "drawFoot: =" + locations.size());

        // Icons are set only when both marker lists have entries.
        if (pointMarkers != null && pointMarkers.size() != 0
                && routeMarkers != null && routeMarkers.size() != 0) {
            // The whole-day view uses its own start and end icons; the trip view uses the normal
            // ones.
            if (tripMode) {
                pointMarkers.get(0).setIcon(showAllStartIcon);
                pointMarkers.get(pointMarkers.size() - 1).setIcon(showAllEndIcon);
                routeMarkers.get(0).setIcon(showAllStartIcon);
                // Indexed with pointMarkers' size, relying on both lists having the same length.
                routeMarkers.get(pointMarkers.size() - 1).setIcon(showAllEndIcon);
            } else {
                pointMarkers.get(0).setIcon(pointStartIcon);
                pointMarkers.get(pointMarkers.size() - 1).setIcon(pointEndIcon);
                routeMarkers.get(0).setIcon(pointStartIcon);
                routeMarkers.get(pointMarkers.size() - 1).setIcon(pointEndIcon);
            }
        }

        // playMode 2 carries marker mode over from the previous trip with the same steps as the
        // toggle button.
        if (playMode == 2 && !colors.isEmpty()) {
            arrowContent.setVisibility(View.GONE);
            fitMapToLocations(locations);

            if (pointMarkers != null && routeMarkers != null) {
                int size = pointMarkers.size();
                for (int i = 0; i < size; i++) {
                    CMarker pointMarker = pointMarkers.get(i);
                    CMarker routeMarker = routeMarkers.get(i);
                    if (!pointMarker.isVisible()) {
                        pointMarker.setVisible(true);
                    }
                    if (!routeMarker.isVisible()) {
                        routeMarker.setVisible(true);
                    }
                }
            }

            lineToggleButton.setImageResource(R.drawable.my_stroke_map_line_btn);
            displayMode = 1;
            resetDrawState();
            int count = coincideContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = coincideContainer.getChildAt(i);
                if (child.getVisibility() != View.INVISIBLE) {
                    child.setVisibility(View.INVISIBLE);
                }
            }
            visibleIndexes.clear();
        }
        // From here the render thread draws the new data.
        mapBusy = false;
        refreshStartPoint();
    }

    /**
     * Draws under lock so that the render thread never sees half-built lists.
     */
    private void drawLocationsOnMap() {
        synchronized (lock) {
            drawFootPath(locations);
        }

    }

    /**
     * Runs one trip display. onPreExecute prepares the timeline and chooses locations on the main
     * thread, doInBackground builds map objects, and onPostExecute finishes the display and
     * removes the loading dialog.
     */
    private class MyAsyncTask extends AsyncTask<Void, Integer, Void> {

        private MyStorkeFootMapObject mapObject;
        private Date date;
        private int tripIndex;
        private boolean tripMode;
        private boolean withLine;
        private int playMode;

        public MyAsyncTask(MyStorkeFootMapObject mapObject, Date date, final int tripIndex, boolean tripMode, boolean withLine, int playMode) {
            this.mapObject = mapObject;
            this.date = date;
            this.tripIndex = tripIndex;
            this.tripMode = tripMode;
            this.withLine = withLine;
            this.playMode = playMode;
        }

        /**
         * Only the map object building runs here, under lock.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Log.e(TAG, "doInBackground: ");
            drawLocationsOnMap();

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.e(TAG, "onProgressUpdate: ");
        }

        /**
         * Runs on the main thread before the background step.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute: " + this.tripMode);

            Logger.debug(TAG, "地图显示不出来，啥玩意: onPreExecute  0 ");
            // The loading dialog cannot be closed by an outside tap.
            showLoadingDialog();
            loadingDialog.setCanceledOnTouchOutside(false);
            // The key listener returns true for every key, so back does not close the dialog.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        Log.e(TAG, " mLoadingDialog 监听返回键 ");
                    }
                    return true;
                }
            });

            // A negative index is clamped to 0 in both this task and the activity.
            if (tripIndex < 0) {
                tripIndex = 0;
                MyStrokeFootMapActivity.this.tripIndex = 0;
            }

            // The bounds come from footMapObject while drawing uses mapObject; callers pass the
            // same object.
            List<MyStrokeTripInfo> myStrokeTripInfos = footMapObject.getMyStrokeTripInfos();

            // Too large an index is clamped to the last trip. Example: 99 with 3 trips becomes 2;
            // with no trips it becomes -1.
            if (tripIndex >= myStrokeTripInfos.size()) {
                tripIndex = myStrokeTripInfos.size() - 1;
                MyStrokeFootMapActivity.this.tripIndex = myStrokeTripInfos.size() - 1;
            }

            Logger.debug(TAG, "地图显示不出来，啥玩意: onPreExecute  1 ");
            // drawFootView sets mapBusy before drawMapStartOrEndIcon resets the lists under the
            // lock. The GL callback skips frames in between.
            drawFootView(mapObject, tripIndex, tripMode, withLine, playMode);

            Logger.debug(TAG, "地图显示不出来，啥玩意: onPreExecute  2 ");
            // Fills locations, which doInBackground reads next.
            drawMapStartOrEndIcon(mapObject, tripIndex, tripMode, withLine, playMode);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Logger.debug(TAG, "地图显示不出来，啥玩意: onPostExecute  3 ");
            Log.e(TAG, "onPostExecute: ");

            // Hides the guide, finishes marker and mode state, sets the trip icon, and closes the
            // dialog.
            drawMapDoen();
            disposeTrip(mapObject, tripIndex, tripMode, withLine, playMode);
            if (tripMode) {
                tripIconView.setImageResource(R.drawable.my_stroke_trip_img01_image);
            } else {
                tripIconView.setImageResource(R.drawable.my_stroke_trip_img02_image);
            }
            dismissLoadingDialog();
        }
    }

    /**
     * One route segment: its quad's vertices, either a per-vertex colour buffer or a flat colour,
     * and two joint quads with their colour that fill the bend to the next segment.
     */
    private class RectangleInfo {
        /**
         * Far-end corners of the quad, read by the next segment to build the joint quads.
         */
        public float jointX1;
        public float jointY1;
        public float jointX2;
        public float jointY2;
        private FloatBuffer vertexBuffer;
        private ShortBuffer orderBuffer;
        /**
         * Null means drawRectangles uses the flat color instead.
         */
        private FloatBuffer colorBuffer;
        private int color;
        private boolean filledByColor = true;

        /**
         * Set by the following segment; null for the last rectangle, which drawRectangles then
         * draws without joints.
         */
        private FloatBuffer jointVertexBuffer1;
        private FloatBuffer jointVertexBuffer2;
        private ShortBuffer jointOrderBuffer1;
        private ShortBuffer jointOrderBuffer2;
        private int jointColor;

        public FloatBuffer getBufferVertex() {
            return vertexBuffer;
        }

        public ShortBuffer getBufferOrder() {
            return orderBuffer;
        }

        public FloatBuffer getBufferColor() {
            return colorBuffer;
        }

        public int getColor() {
            return color;
        }

        public void setBufferVertex(FloatBuffer p) {
            this.vertexBuffer = p;
            filledByColor = false;
        }

        public void setBufferOrder(ShortBuffer p) {
            this.orderBuffer = p;
        }

        public void setBufferColor(FloatBuffer p) {
            this.colorBuffer = p;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public boolean isFilledByColor() {
            return this.filledByColor;
        }

        public FloatBuffer getJointVertexBuffer1() {
            return jointVertexBuffer1;
        }

        public FloatBuffer getJointVertexBuffer2() {
            return jointVertexBuffer2;
        }

        public void setJointVertexBuffer1(FloatBuffer p) {
            this.jointVertexBuffer1 = p;
        }

        public void setJointVertexBuffer2(FloatBuffer p) {
            this.jointVertexBuffer2 = p;
        }

        public ShortBuffer getJointOrderBuffer1() {
            return jointOrderBuffer1;
        }

        public ShortBuffer getJointOrderBuffer2() {
            return jointOrderBuffer2;
        }

        public void setJointOrderBuffer1(ShortBuffer p) {
            this.jointOrderBuffer1 = p;
        }

        public void setJointOrderBuffer2(ShortBuffer p) {
            this.jointOrderBuffer2 = p;
        }

        public int getJointColor() {
            return this.jointColor;
        }

        public void setJointColor(final int color) {
            this.jointColor = color;
        }
    }

    private class BitmapInfo {
        private Bitmap bitmap;
        private com.baidu.mapapi.model.LatLng latLng;
        private boolean tripEnd;
        private int tripIndex;
        private int tripIndex2 = -1;
        private int tripNum;

        public BitmapInfo(Bitmap bitmap, com.baidu.mapapi.model.LatLng latLng, int tripIndex, boolean tripEnd, int tripNum) {
            this.bitmap = bitmap;
            this.latLng = latLng;
            this.tripIndex = tripIndex;
            this.tripEnd = tripEnd;
            this.tripNum = tripNum;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public com.baidu.mapapi.model.LatLng getLatLng() {
            return latLng;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setLatLng(com.baidu.mapapi.model.LatLng latLng) {
            this.latLng = latLng;
        }


        public boolean isTripEnd() {
            return tripEnd;
        }

        public void setIsTripEnd(boolean isTripEnd) {
            this.tripEnd = isTripEnd;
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

    private FrameLayout activityGuideView;
    private View rightArrowView;
    private View leftArrowView;
    /**
     * Screen position of the first location when the arrows were last placed; message 2 shifts the
     * overlay by the difference from its current position.
     */
    private int startPointX, startPointY;
    /**
     * Once true, every mode-0 frame asks uiHandler to re-place the arrows; resetMapData clears it.
     */
    private boolean startPointSet;
    /**
     * Holds the timeline bars; resetMapData(true) empties it for a new day.
     */
    private RelativeLayout tripLineLayout;
    private RelativeLayout tripLineLayout1;
    /**
     * When set, the next resetMapData also clears every overlay from the map.
     */
    boolean reloading;
    private int mTripCnt = 0;
    /**
     * Gates day and trip switching: it is set false when a switch starts and true again when
     * uiHandler message 1 runs after the zoom settles.
     */
    boolean switchReady;
    /**
     * Covers the map while data is reset and drawn; drawMapDoen hides it.
     */
    View guideView;

}
