/*
 * Shows a device's ride track for one day on a map, lets the user step between trips and days, and
 * replays the ride. Day lists come from FootDataRequest; loadFootData fetches a day, MyAsyncTask
 * fills locations on the UI thread, builds markers and per-point colours on a worker thread under
 * drawLock, and disposeTrip re-enables drawing. The map's per-frame GL callback reads the same
 * lists under drawLock to paint the coloured track as quads plus start and end icons, while a
 * Handler lays direction arrows once the zoom settles. Every change to the shared lists is wrapped
 * in drawSuspended plus drawLock so a frame never reads them half-cleared.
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
import com.jalrotor.map.model.CPolygon;
import com.jalrotor.map.model.CPolygonOptions;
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
 * Implements OnCancelListener only so loadingDialog can report a cancel to onCancel, which just
 * logs it.
 */
public class MyStrokeFootMapActivity5 extends CommonActivity implements DialogInterface.OnCancelListener {

    private static final String TAG = MyStrokeFootMapActivity5.class.getSimpleName();

    /**
     * Request tag set on footRequest in initViews; onDestroy cancels pending requests carrying it
     * along with the foot-list requests.
     */
    private static final String footMarkTag = TAG + "_FootMark";

    /**
     * displayState value in which the frame callback paints the track as GL quads with start and
     * end icons and the handler lays arrows.
     */
    private static final int DISPLAY_LINEPOINT = 0;

    /**
     * displayState value in which the track is shown as map markers; the frame callback paints
     * nothing in this state.
     */
    private static final int DISPLAY_FOOTMARK = 1;

    /**
     * Search direction for loadTripDates and loadDateBounds: DATE_LEFT steps months backwards,
     * DATE_RIGHT steps them forwards.
     */
    private static final int DATE_LEFT = 1;//向左

    private static final int DATE_RIGHT = 2;//向右

    /**
     * Hidden in initViews; its children are made invisible on every switch to marker mode and
     * removed by clearTripData.
     */
    private FrameLayout coincideContainer;

    /**
     * 为true时暂停地图帧绘制
     */
    private volatile boolean drawSuspended;

    /**
     * Marker-mode markers, one per drawn point in location order: start, middles, end. Index i
     * matches locations and lineMarkers, which the toggle code relies on when it walks both lists
     * with a single index.
     */
    private List<CMarker> footMarkers;
    /**
     * Companion markers built by drawFoot alongside footMarkers with the line icons; all are
     * created hidden except in the single-point case.
     */
    private List<CMarker> lineMarkers;

    /**
     * 起点标注
     */
    private CBitmapDescriptor startMarkerIcon;

    /**
     * 线的起点标记点
     */
    private CBitmapDescriptor lineStartIcon;

    /**
     * 终点标注
     */
    private CBitmapDescriptor endMarkerIcon;

    /**
     * 线的终点标记点
     */
    private CBitmapDescriptor lineEndIcon;

    /**
     * 中间标注点
     */
    private CBitmapDescriptor middleMarkerIcon;

    /**
     * 线中间标注点
     */
    private CBitmapDescriptor lineMiddleIcon;

    /**
     * Icon of the selection marker that selectMarker adds above a tapped interior point, anchored
     * at its bottom centre.
     */
    private CBitmapDescriptor arrowIcon;

    /**
     * 全部起点标注
     */
    private CBitmapDescriptor allStartIcon;

    /**
     * 全部终点标注
     */
    private CBitmapDescriptor allEndIcon;

    /**
     * Textures for the GL start and end icons; drawMapStartOrEndIcon swaps them between the
     * single-trip and whole-day images before each drawing.
     */
    private Bitmap startBitmap;
    private Bitmap endBitmap;
    /**
     * Rotated per point by its course to make each arrow view in arrowContainer.
     */
    private Bitmap routeArrowBitmap;
    private Bitmap allStartBitmap;
    private Bitmap allEndBitmap;

    /**
     * Start icon width in pixels; with iconHeight it sizes the padding moveCamera adds around the
     * track bounds.
     */
    private int iconWidth;

    /**
     * Colour buildRectangles gives every quad that falls outside the timeoutStart..timeoutEnd
     * range.
     */
    int outtimeColor; // 超时颜色

    private ImageView endStatusView; //终点按钮
    /**
     * The images of these two views double as state: the date click handler compares them with the
     * plain arrow images to decide whether an earlier or later day exists.
     */
    private ImageView dateToLeftView; // 最左上的向左按钮
    private ImageView dateToRightView; // 最右上的向右按钮
    private LinearLayout dateLeftLayout; // 向左布局
    private LinearLayout dateRightLayout; // 向右布局
    private Calendar pageCalendar;
    private Date pageDate;
    /**
     * False from the start of a day switch until disposeTrip runs; day-arrow clicks and trip-list
     * results for another day are ignored while it is false, so only one day load is in flight.
     */
    private boolean tripReady;
    private float startIconHalfHeight;
    private View footDetailView; // 标注点 详情
    /**
     * Arrow marker added by selectMarker for the tapped point; at most one exists, removed on
     * reselection or by clearSelection.
     */
    private CMarker selectedMarker;
    private TextView footTimeText;
    private TextView footName1Text;
    private TextView footName2Text;
    private TextView footSpeedText;
    private TextView footAccuracyText;
    private View noTripView; //无行程时
    private View guideView;
    /**
     * Month cursor that loadTripDates' listener moves by one month per empty reply.
     */
    private Calendar requestCalendar;
    /**
     * Days of the loaded month that have trips, each as "yyyy-MM-dd 10:00:00" in reply order; the
     * date arrows find currentDate here and step to a neighbouring entry.
     */
    private List<StringBuffer> tripDates;//获取到的有行程的日期
    private RelativeLayout arrowContainer;
    /**
     * Zoom of the last line-mode frame; handler message 4 picks its arrow spacing from the integer
     * part.
     */
    private float lastZoom;
    /**
     * 1 shows the GL line, 2 the markers; disposeTrip switches to markers when it is 2, and
     * clearTripData(true) puts it back to 1.
     */
    private int playMode;
    private Dialog loadingDialog;
    private int iconHeight;
    /**
     * GL units per screen pixel, measured once in setupMap; drawEndpointIcon multiplies bitmap
     * sizes by it so icons keep their pixel size at any zoom.
     */
    private float pixelScale; // 显示轨迹时需要的参数
    private volatile int drawProgress;      // 显示进度
    private TextView tripSummaryText;         //侧边栏文字部分
    private TextView startAddressText;         //起点地址
    private TextView endAddressText;         //终点地址
    /**
     * Selected trip within footMapObject's trip list. The trip arrows may push it to -1 or past
     * the last trip; MyAsyncTask.onPreExecute clamps it back into range.
     */
    private int tripIndex;//根据index取行程

    /**
     * 行程足迹 的行程数据
     */
    private MyStorkeFootMapObject footMapObject;

    private boolean dataCleared;
    /**
     * Offscreen layout rendered to a bitmap by createPointIcon; pointNumberView inside it is
     * resized and re-backgrounded before each render.
     */
    private FrameLayout pointView;
    private FrameLayout pointNumberView;
    /**
     * Side of the blank square bitmaps createPointIcon returns for non-negative indexes; equals
     * the start icon height.
     */
    private int pointViewSize;
    private FootDataRequest footRequest;

    /**
     * 动画播放状态
     */
    private volatile boolean isPlaying;

    /**
     * Marker-reveal thread of startAnimPlayback; the play button starts a new one only when none
     * is alive.
     */
    private Thread playThread;
    /**
     * Set at the end of onDestroy; playThread and the date listener check it before touching views
     * or issuing requests.
     */
    private boolean destroyed;
    private AnimatorSet animatorSet;
    /**
     * Whether the current drawing shows all of the day's points instead of one trip; the trip
     * button redraws with the opposite value.
     */
    private boolean isAutoPlay;
    private ImageView startStatusView; //起点按钮
    /**
     * Latest and earliest trip days found by loadDateBounds as date strings; the date arrows stay
     * inactive while either is empty.
     */
    private StringBuffer maxDateBuffer;
    private StringBuffer minDateBuffer;
    private TextView addressText;
    private TextView timeText;
    private TextView accuracyText;
    private TextView speedText;
    private FrameLayout loadingView;
    private FrameLayout actGuideView;
    /**
     * One-shot flag: the next clearTripData also calls map.clear() and then lowers it, so markers,
     * polylines and the mask of the old drawing go too.
     */
    private boolean clearMapOnReset;
    /**
     * Gate for trip and day switching; cleared when a switch starts and set again by handler
     * message 1, by the map's render-finished callback, or by disposeTrip when no markers exist.
     */
    private boolean isInteractable;
    private LinearLayout dateContent;    //日期选中部分
    private SlidingUpPanelLayout slidingPanel;
    private LinearLayout carTopLayout;        //头部
    private ImageView carView;
    private View lineView;
    private MyStrokeFootAnim5 footAnim;
    private ImageView dateMoreView;
    private RecyclerView tripRecyclerView;
    private AdapterStrokeFoot tripAdapter;
    private TextView startTimeText;                            //起点时间
    private TextView endTimeText;                              //终点时间
    private LinearLayout carInfoLayout;    //头部车部分的文字描述
    private TextView carTimeText;
    /**
     * Screen position of point 0 when the arrows were placed; message 2 offsets the whole
     * arrowContainer by how far point 0 has moved since.
     */
    private int arrowOriginX;
    private int arrowOriginY;
    /**
     * Once message 1 has placed the arrows, each line-mode frame posts message 3 to move them to
     * fresh screen positions.
     */
    private boolean arrowsPlaced;

    /**
     * 足迹数据的设备udid
     */
    private String deviceUdid;
    /**
     * Intent value in seconds for the day to open; 0 or missing means the search starts from
     * currentDate's month.
     */
    private Integer checkTime;

    /**
     * 是否旋转小车
     */
    private boolean isGspeedDevice;

    private CMapView mapView;
    private CMap map;
    /**
     * Darkening polygon from drawMapMask; it is replaced rather than stacked on each redraw.
     */
    private CPolygon maskPolygon;

    /**
     * 日历控件选中日期
     */
    private Date currentDate;

    /**
     * Shared index order {0,1,2,0,2,3} that splits every four-vertex quad into two triangles for
     * drawRectangles.
     */
    private ShortBuffer indexBuffer;

    /**
     * 屏幕宽度
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * Size in pixels (30 dp) at which createPointIcon renders pointView; pointRadius below is the
     * 9 dp dot size inside it.
     */
    private int pointDotSize;

    private int pointRadius;

    /**
     * Track width in GL units; buildRectangles offsets each quad edge by half of it to either
     * side.
     */
    private float lineWidth;

    private TextView dateText;

    /**
     * 动画箭头
     */
    private View animArrow;

    /**
     * 播放控制按钮
     */
    private View playButton;

    private ImageView linePointButton;

    /**
     * 无数据提示View
     */
    private View emptyView;

    /**
     * 无数据提示文字
     */
    private TextView emptyText;

    private Bitmap middleArrowBitmap; // 线中间点图标

    /**
     * Last task created by a foot-list reply; cancelled before each new day load or trip switch.
     */
    private AsyncTask<MyStorkeFootMapObject, Integer, Void> drawTask = null;
    /**
     * Guards locations, baiduLatLngs, segmentColors and the marker lists between the UI thread,
     * MyAsyncTask's worker thread and the GL frame callback.
     */
    private Object drawLock = new Object();
    /**
     * DISPLAY_LINEPOINT or DISPLAY_FOOTMARK; volatile because the GL thread reads it each frame.
     */
    private volatile int displayState = 0;  // 显示控制
    /**
     * Native map coordinates of the drawn points, built by drawFoot; the frame callback projects
     * these each frame, and an empty list means nothing is painted.
     */
    private List<LatLng> baiduLatLngs = new ArrayList<>();
    /**
     * One colour per drawn point: entry 0 from the first point's speed, entry i for the segment
     * ending at point i; buildRectangles blends entries i-1 and i.
     */
    private List<Integer> segmentColors = new ArrayList<>();

    /**
     * 行程轨迹点数据
     */
    private List<MyStorkeLocationBean> locations = new ArrayList<>();

    /**
     * Transparent one-segment polylines per track segment carrying "length", "sin", "cos" and
     * "index" extras; cleared with the rest of the trip data.
     */
    private List<CPolyline> polylines = new LinkedList<>();
    /**
     * Segment range drawn in normal colours; quads outside it use outtimeColor. -1 disables the
     * range, and equal start and end colour every quad as out of time.
     */
    private volatile int timeoutStart = -1;
    private volatile int timeoutEnd = -1;
    private double secondsPerDay = 24 * 60 * 60;
    /**
     * -1 means no texture exists; drawEndpointIcon creates, uses and deletes one per call and puts
     * -1 back.
     */
    private int textureId = -1; // 起终点bitmap的texture id
    /**
     * Point indexes whose endpoint icon is skipped in a frame: 0 suppresses the start icon and -1
     * the end icon. Rebuilt every line-mode frame.
     */
    private Set<Integer> hiddenIndexes = new HashSet<>();
    /**
     * Cleared on every frame and set only by setAnimPoint, so startPlayback refuses to play once
     * the map has redrawn until setAnimPoint runs again.
     */
    private volatile boolean animReady = false;
    private List<BitmapInfo> bitmapInfos = new ArrayList<>();
    /**
     * Request code for the trip list screen; onActivityResult compares the result code, not the
     * request code, against it.
     */
    private int tripListRequestCode = 2;
    boolean self = true;

    /**
     * Single handler for the header, date, play, mode and trip-switch views, dispatched by view
     * id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.common_header_iv_right:
                    // Opens the trip list only when idle and interactable; otherwise the click
                    // ends in the wait toast.
                    if (!ButtonUtils.isFastDoubleClick() && !isPlaying && isInteractable) {
                        if (isPlaying && footMapObject == null && footMapObject.getMyStrokeTripInfos() == null) {
                            showToastMsg("请稍等，数据缓慢加载中");
                            break;
                        }
                        // "toTrip" counts from the end of the trip list: with 5 trips, tripIndex 0
                        // sends 5 and tripIndex 4 sends 1. A NullPointerException while
                        // footMapObject or its trip list is still missing abandons the click.
                        try {
                            TCAgent.onEvent(MyStrokeFootMapActivity5.this,
                                    getResources().getString(R.string.talking_data_event_24));
                            Intent intent = new Intent(MyStrokeFootMapActivity5.this,
                                    MyStrokeFootTripListNewActivity.class);
                            intent.putExtra("udid", deviceUdid);
                            if (currentDate != null) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(currentDate);
                                // The day is passed as seconds since the epoch.
                                intent.putExtra("tripDate", (int) (calendar.getTimeInMillis() / 1000L));
                                intent.putExtra("toTrip",
                                        footMapObject.getMyStrokeTripInfos().size() - 1 - tripIndex + 1);
                            }
                            startActivityForResult(intent, tripListRequestCode);
                        } catch (NullPointerException ex) {
                            // 行程数据还未加载时忽略
                        }
                        break;
                    }
                    showToastMsg("请稍等");
                    break;
                // The calendar offers days from its minimum up to today; its choice returns
                // through onActivityResult with result code 1 and goes to switchDay.
                case R.id.foot_map_date: {
                    Log.i(TAG, "onClick:点击了 切换日期控件 isPlayingAnim:" + isPlaying);
                    if (!isPlaying) {
                        Intent intent = new Intent(MyStrokeFootMapActivity5.this, FootCalendarActivity.class);
                        intent.putExtra("udid", deviceUdid);
                        intent.putExtra("type", 0);
                        intent.putExtra("foot.date", DataFormat.dateToString(currentDate, "yyyy-MM-dd"));
                        intent.putExtra("minDate", "00010101");
                        intent.putExtra("maxDate",
                                DataFormat.dateToString(Calendar.getInstance().getTime(), "yyyyMMdd"));
                        startActivityForResult(intent, 1);
                    }
                    break;
                }
                case R.id.play_btn:
                    TCAgent.onEvent(MyStrokeFootMapActivity5.this,
                            getResources().getString(R.string.talking_data_event_27));
                    // Needs at least two points. Marker mode plays by revealing markers one per
                    // second on playThread; line mode runs footAnim's car animation. Neither
                    // starts while a previous playThread is still alive.
                    if (locations != null && locations.size() > 1) {
                        if (displayState == DISPLAY_FOOTMARK && (playThread == null || !playThread.isAlive())) {
                            startAnimPlayback();
                            break;
                        }
                        if (displayState == DISPLAY_LINEPOINT && (playThread == null || !playThread.isAlive())) {
                            startPlayback();
                        }
                        break;
                    }
                    showToast(getString(R.string.device_foot_cannot_play));
                    break;
                case R.id.line_point_btn:
                    if (!isPlaying) {
                        // Toggles between markers and the GL line. drawSuspended is raised first
                        // so the frame callback skips the lock instead of waiting, the lists and
                        // displayState change under drawLock, then lowering the flag and
                        // refreshMap force a frame with the new state.
                        clearSelection();
                        drawSuspended = true;
                        synchronized (drawLock) {
                            // Line to markers: hide the arrows, fit the camera, show every marker
                            // of both lists, and clear the timeout range and hidden indexes.
                            if (displayState == DISPLAY_LINEPOINT && !segmentColors.isEmpty()) {
                                playMode = 2;
                                arrowContainer.setVisibility(View.GONE);
                                moveCameraToBounds(locations);
                                if (footMarkers != null && lineMarkers != null) {
                                    int size = footMarkers.size();
                                    for (int i = 0; i < size; i++) {
                                        CMarker marker = footMarkers.get(i);
                                        CMarker marker1 = lineMarkers.get(i);
                                        if (!marker.isVisible()) {
                                            marker.setVisible(true);
                                        }
                                        if (!marker1.isVisible()) {
                                            marker1.setVisible(true);
                                        }
                                    }
                                }
                                ((ImageView) view).setImageResource(R.drawable.my_stroke_map_line_btn);
                                displayState = DISPLAY_FOOTMARK;
                                resetAnimState();
                                int childCount = coincideContainer.getChildCount();
                                for (int i = 0; i < childCount; i++) {
                                    View child = coincideContainer.getChildAt(i);
                                    if (child.getVisibility() != View.INVISIBLE) {
                                        child.setVisibility(View.INVISIBLE);
                                    }
                                }
                                hiddenIndexes.clear();
                            } else if (displayState == DISPLAY_FOOTMARK && !segmentColors.isEmpty()) {
                                playMode = 1;
                                arrowContainer.setVisibility(View.VISIBLE);
                                moveCameraToBounds(locations);
                                if (footMarkers != null && lineMarkers != null) {
                                    int size = footMarkers.size();
                                    for (int i = 0; i < size; i++) {
                                        CMarker marker = footMarkers.get(i);
                                        CMarker marker1 = lineMarkers.get(i);
                                        if (marker.isVisible()) {
                                            marker.setVisible(false);
                                        }
                                        if (marker1.isVisible()) {
                                            marker1.setVisible(false);
                                        }
                                    }
                                }
                                ((ImageView) view).setImageResource(R.drawable.my_stroke_map_foot_btn);
                                displayState = DISPLAY_LINEPOINT;
                                resetAnimState();
                            }
                        }
                        drawSuspended = false;
                        refreshMap();
                    }
                    break;
                // Previous trip. tripIndex may become -1 here; onPreExecute clamps it to 0. The
                // old task is cancelled and the trip data cleared under the lock before the redraw
                // starts.
                case R.id.v_to_left:
                    if (!ButtonUtils.isFastDoubleClick() && !isPlaying && isInteractable) {
                        // Stays false until the new trip's arrows are placed, the map finishes
                        // rendering, or disposeTrip finds no markers.
                        isInteractable = false;
                        Log.i(TAG, "onClick:switchFootLoading2 = " + isInteractable);
                        clearMapOnReset = true;
                        tripIndex--;
                        if (drawTask != null) {
                            drawTask.cancel(true);
                        }
                        drawSuspended = true;
                        synchronized (drawLock) {
                            clearTripData(false);
                        }
                        drawSuspended = false;
                        refreshMap();
                        updateDateText(currentDate);
                        executeFootTask(footMapObject, new Date(), tripIndex, false, false, playMode);
                    }
                    break;
                // Next trip; a value past the last trip is clamped to the last one in
                // onPreExecute.
                case R.id.v_to_right:
                    if (!ButtonUtils.isFastDoubleClick() && !isPlaying && isInteractable) {
                        isInteractable = false;
                        Log.i(TAG, "onClick:switchFootLoading3 = " + isInteractable);
                        clearMapOnReset = true;
                        tripIndex++;
                        if (drawTask != null) {
                            drawTask.cancel(true);
                        }
                        drawSuspended = true;
                        synchronized (drawLock) {
                            clearTripData(false);
                        }
                        drawSuspended = false;
                        refreshMap();
                        updateDateText(currentDate);
                        executeFootTask(footMapObject, new Date(), tripIndex, false, false, playMode);
                    }
                    break;
                // Flips between one trip and the whole day: when the whole day is showing, the
                // selected trip is redrawn, otherwise the drawing is redone with isAutoPlay true.
                case R.id.iv_trip:
                    if (!isPlaying) {
                        clearMapOnReset = true;
                        if (isAutoPlay) {
                            executeFootTask(footMapObject, new Date(), tripIndex, false, false, playMode);
                            break;
                        }
                        executeFootTask(footMapObject, new Date(), tripIndex, true, false, playMode);
                    }
                    break;
                case R.id.ll_date_left: {
                    Log.i(TAG, "onClick:点击了向 左 切换行程 -2:" + isPlaying + "-3:" + isInteractable);
                    if (!ButtonUtils.isFastDoubleClick() && !isPlaying && isInteractable) {
                        Log.i(TAG, "onClick:switchFootLoading4 = " + isInteractable);
                        // loadFootData and loadDateBounds set this plain image when currentDate is
                        // before the earliest trip day, so matching it means no earlier day exists
                        // and the click is ignored.
                        if (dateToLeftView.getDrawable().getCurrent().getConstantState()
                                .equals(getResources().getDrawable(R.drawable.my_stroke_foot_date_to_left_image)
                                        .getConstantState())) {
                            Log.i(TAG, "onClick:switchFootLoading7 = " + isInteractable);
                            break;
                        }
                        // Both bounds must be known; the switch then waits for tripReady, the
                        // signal that the previous day finished drawing.
                        if (!TextUtils.isEmpty(maxDateBuffer) && !TextUtils.isEmpty(minDateBuffer)
                                && currentDate != null) {
                            isInteractable = false;
                            if (tripReady) {
                                Log.i(TAG, "onClick:switchFootLoading9 = " + isInteractable);
                                if (footDetailView.getVisibility() == View.VISIBLE) {
                                    footDetailView.setVisibility(View.GONE);
                                }
                                clearMapOnReset = true;
                                // With clearMapOnReset raised, clearing wipes the whole map, so
                                // drawMapMask puts the mask back straight after.
                                clearTripData(true);
                                drawMapMask();
                                String current = DataFormat.dateToString(currentDate,
                                        getString(R.string.eb_date_formats));
                                int index = 0;
                                // Finds currentDate in tripDates and steps to the entry before it.
                                // If currentDate is the first entry, index > 0 fails there, the
                                // loop runs past the end and the previous month is searched; with
                                // entries for days 3, 9 and 15 and current day 9, day 3 is loaded.
                                while (true) {
                                    if (index >= tripDates.size()) {
                                        Log.i(TAG, "onClick:switchFootLoading11 = " + isInteractable);
                                        // 本月已无更早的行程，去上个月查找
                                        loadTripDates(null, DATE_LEFT, false);
                                        break;
                                    }
                                    if (tripDates.get(index).toString().split(" ")[0].equalsIgnoreCase(current)
                                            && index > 0) {
                                        index--;
                                        StringBuffer buffer = tripDates.get(index);
                                        Log.i("xcfdr", "onClick: " + buffer);
                                        currentDate = DataFormat.getDate(buffer.toString());
                                        loadFootData(deviceUdid, currentDate, 999);
                                        // Blocks further day switches until disposeTrip sets it
                                        // again.
                                        tripReady = false;
                                        Log.i(TAG, "onClick:switchFootLoading10 = " + isInteractable);
                                        break;
                                    }
                                    index++;
                                }
                            }
                            break;
                        }
                        Log.i(TAG, "onClick:switchFootLoading8 = " + isInteractable);
                    }
                    break;
                }
                case R.id.ll_date_right: {
                    Log.i(TAG, "onClick:点击了向 右 切换行程 -2:" + isPlaying + "-3:" + isInteractable);
                    if (!ButtonUtils.isFastDoubleClick() && !isPlaying && isInteractable) {
                        Log.i(TAG, "onClick:switchFootLoading5 = " + isInteractable);
                        // Mirror of the left check: the plain right image, set once currentDate is
                        // not before the latest trip day, means no later day exists.
                        if (!dateToRightView.getDrawable().getCurrent().getConstantState()
                                .equals(getResources().getDrawable(R.drawable.my_stroke_foot_date_to_right_image)
                                        .getConstantState()) && !TextUtils.isEmpty(maxDateBuffer)
                                && !TextUtils.isEmpty(minDateBuffer) && currentDate != null) {
                            isInteractable = false;
                            if (tripReady) {
                                if (footDetailView.getVisibility() == View.VISIBLE) {
                                    footDetailView.setVisibility(View.GONE);
                                }
                                clearMapOnReset = true;
                                clearTripData(true);
                                drawMapMask();
                                String current = DataFormat.dateToString(currentDate,
                                        getString(R.string.eb_date_formats));
                                int index = 0;
                                // Steps to the entry after currentDate, or searches the next month
                                // when currentDate is the last entry or not found.
                                while (true) {
                                    if (index >= tripDates.size()) {
                                        // 本月已无更晚的行程，去下个月查找
                                        loadTripDates(null, DATE_RIGHT, false);
                                        break;
                                    }
                                    if (tripDates.get(index).toString().split(" ")[0].equalsIgnoreCase(current)
                                            && tripDates.size() - 1 > index) {
                                        index++;
                                        StringBuffer buffer = tripDates.get(index);
                                        Log.i("xcfdr", "onClick: " + buffer);
                                        currentDate = DataFormat.getDate(buffer.toString());
                                        loadFootData(deviceUdid, currentDate, 999);
                                        tripReady = false;
                                        break;
                                    }
                                    index++;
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

    long clickTime = 0L;
    private int frameCount = 0;
    /**
     * Zoom levels of recent line-mode frames, cleared every third frame; three equal values in a
     * row count as a settled map.
     */
    private List<Float> zoomHistory = new ArrayList<>();
    /**
     * True until the arrows are placed once for the current drawing; clearTripData raises it
     * again.
     */
    private boolean waitZoomStable = true;

    /**
     * Runs on the map's GL thread every frame, so view changes are posted to the UI thread and
     * data access goes through drawLock.
     */
    private BaiduMap.OnMapDrawFrameCallback drawFrameCallback = new BaiduMap.OnMapDrawFrameCallback() {
        @Override
        public void onMapDrawFrame(GL10 gl, MapStatus mapStatus) {
            Log.i(TAG, "onMapDrawFrame: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (animArrow.getVisibility() != View.INVISIBLE) {
                        animArrow.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // The animation path was built from screen positions this frame may have moved, so
            // playback is blocked until setAnimPoint runs again.
            animReady = false;

            // While drawSuspended is raised the frame paints nothing rather than blocking the GL
            // thread on drawLock, which the UI thread may hold while rebuilding the data.
            if (!drawSuspended) {
                synchronized (drawLock) {
                    if (baiduLatLngs != null && !baiduLatLngs.isEmpty() && map.getNativeMap() != null
                            && map.getNativeMap() instanceof BaiduMap && map.getProjection() != null
                            && baiduLatLngs.size() > 0) {

                        BaiduMap baidu = (BaiduMap) map.getNativeMap();

                        int length = baiduLatLngs.size();
                        // Quads are painted only in line mode with at least one segment and
                        // colours present.
                        if (displayState == DISPLAY_LINEPOINT && length > 1 && segmentColors != null
                                && !segmentColors.isEmpty()) {
                            List<RectangleInfo> rects = null;

                            // An IndexOutOfBoundsException while reading the lists leaves rects
                            // null and the whole frame is skipped.
                            try {
                                rects = buildRectangles(baidu, mapStatus, length);
                            } catch (IndexOutOfBoundsException ex) {
                            }

                            if (rects == null) {
                                return;
                            }

                            // With a valid timeout range the quads are painted in three batches:
                            // before timeoutStart, from timeoutEnd to the end, then the range
                            // itself; each quad's colour was already chosen in buildRectangles.
                            if (timeoutStart >= 0 && timeoutEnd > timeoutStart) {
                                if (timeoutStart > 0) {
                                    drawRectangles(gl, rects.subList(0, timeoutStart));
                                    Log.i(TAG, "onMapDrawFrame:start " + length);
                                }
                                if (timeoutEnd < length - 1) {
                                    drawRectangles(gl, rects.subList(timeoutEnd, rects.size()));
                                    Log.i(TAG, "onMapDrawFrame:end " + length);
                                }
                                drawRectangles(gl, rects.subList(timeoutStart, timeoutEnd));
                            } else {
                                drawRectangles(gl, rects);
                                Log.i(TAG, "onMapDrawFrame:else " + length + "  mapStatus = " + mapStatus.zoom);
                            }
                        }

                        Log.i("wefdger", "onMapDrawFrame: " + length);
                        if (displayState == DISPLAY_LINEPOINT && length >= 2) {
                            SparseArray<List<LinkedHashSet<Integer>>> indexSets = buildIndexSets(baidu, length);

                            // Collects the indexes of the groups keyed 2 to 6 into a fresh set
                            // each frame; indexes found there suppress the endpoint icons below.
                            hiddenIndexes = new HashSet<>();
                            if (indexSets.size() > 0) {
                                for (int i = 2; i <= 6; i++) {
                                    List<LinkedHashSet<Integer>> indexSetList = indexSets.get(i);
                                    if (indexSetList != null) {
                                        for (LinkedHashSet<Integer> indexes : indexSetList) {
                                            hiddenIndexes.addAll(indexes);
                                        }
                                    }
                                }
                            }
                            // Example: zooms 15.2, 15.2, 15.2 send message 1 and stop further
                            // checks; 15.2, 15.3, 15.3 only clear the history and the next three
                            // frames are compared.
                            zoomHistory.add(mapStatus.zoom);
                            // 连续三帧缩放级别相同，认为地图已稳定，开始放置箭头
                            if (waitZoomStable && zoomHistory.size() >= 3) {
                                Log.i("zxcvaz", "onMapDrawFrame: " + zoomHistory.size());
                                if (zoomHistory.get(0).equals(zoomHistory.get(1))
                                        && zoomHistory.get(0).equals(zoomHistory.get(2))) {
                                    Log.i("zxcvaz", "onMapDrawFrame: handler" + zoomHistory.size());
                                    waitZoomStable = false;
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                                zoomHistory.clear();
                            }

                            // Keeps placed arrows attached to their points as the map pans and
                            // zooms.
                            if (arrowsPlaced) {
                                Message message = new Message();
                                message.what = 3;
                                handler.sendMessage(message);
                            }

                            if (!hiddenIndexes.contains(0) && baiduLatLngs != null && baiduLatLngs.size() > 0) {
                                // Passing 359 as the rotation makes rotateBitmap return a copy,
                                // which drawEndpointIcon recycles without touching startBitmap.
                                drawEndpointIcon(baidu, mapStatus, gl, baiduLatLngs.get(0), startBitmap, 359);
                                textureId = -1;
                            }
                            // 终点
                            if (!hiddenIndexes.contains(-1) && baiduLatLngs != null && baiduLatLngs.size() > 0) {
                                // The end icon sits on the last drawn point, length - 1.
                                drawEndpointIcon(baidu, mapStatus, gl, baiduLatLngs.get(length - 1), endBitmap, 359);
                                textureId = -1;
                            }
                            // Read by handler message 4 to pick the arrow spacing.
                            lastZoom = mapStatus.zoom;
                            Logger.error(TAG, "绘制地图 1 ");
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs on the UI thread: message 1 creates the arrow views, 2 shifts the container, 3 moves
     * each arrow, 4 lays arrows along segments by map scale.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // One arrow per location, rotated by the point's course and placed 7 px up and
                // left of its screen point inside arrowContainer, whose own margins are reset to
                // zero first.
                case 1: {
                    Log.i(TAG, "handleMessage: " + locations.size());
                    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    containerParams.setMargins(0, 0, 0, 0);
                    arrowContainer.setLayoutParams(containerParams);
                    for (int i = 0; i < locations.size(); i++) {
                        Point point = map.getProjection()
                                .toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
                        Log.i("point1XY", "onMapDrawFrame: x =" + point.x + "   y=" + point.y);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(point.x - 7, point.y - 7, 0, 0);
                        ImageView imageView = new ImageView(MyStrokeFootMapActivity5.this);
                        imageView.setImageBitmap(rotateBitmap(routeArrowBitmap, locations.get(i).getCourse()));
                        imageView.setLayoutParams(params);
                        arrowContainer.addView(imageView);
                        // Point 0's position becomes the reference for message 2's offset, and
                        // arrowsPlaced turns on per-frame repositioning.
                        if (i == 0) {
                            arrowOriginX = point.x;
                            arrowOriginY = point.y;
                            arrowsPlaced = true;
                        }
                    }
                    // 箭头过多时按间隔隐藏
                    if (arrowContainer.getChildCount() >= 15 && arrowContainer.getChildCount() <= 30) {
                        for (int i = 0; i < arrowContainer.getChildCount(); i++) {
                            if (i % 2 != 0) {
                                arrowContainer.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    } else if (arrowContainer.getChildCount() >= 30 && arrowContainer.getChildCount() <= 45) {
                        for (int i = 0; i < arrowContainer.getChildCount(); i++) {
                            if (i % 3 != 0) {
                                arrowContainer.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    } else if (arrowContainer.getChildCount() >= 45 && arrowContainer.getChildCount() <= 60) {
                        for (int i = 0; i < arrowContainer.getChildCount(); i++) {
                            if (i % 4 != 0) {
                                arrowContainer.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    } else if (arrowContainer.getChildCount() > 60) {
                        for (int i = 0; i < arrowContainer.getChildCount(); i++) {
                            if (i % 5 != 0) {
                                arrowContainer.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    }
                    // Arrows are in place, so trip and day switching is allowed again.
                    isInteractable = true;
                    Log.i(TAG, "onClick:switchFootLoading6 = " + isInteractable);
                    Logger.error(TAG, "绘制地图 2 ");
                    break;
                }
                case 2:
                    if (locations.size() > 0) {
                        Point point = map.getProjection()
                                .toScreenLocation(LocationHelper.getPosition1(locations.get(0)));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // Shifts the container by point 0's movement since placement, so all
                        // arrows move together without being rebuilt.
                        params.setMargins(point.x - arrowOriginX, point.y - arrowOriginY, 0, 0);
                        arrowContainer.setLayoutParams(params);
                    }
                    break;
                case 3:
                    // Moves each existing arrow to where its point now projects, keeping
                    // arrowOriginX/Y in step with point 0; arrows without a matching location are
                    // left where they are.
                    for (int i = 0; i < arrowContainer.getChildCount(); i++) {
                        if (locations.size() > i) {
                            Point point = map.getProjection()
                                    .toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
                            View child = arrowContainer.getChildAt(i);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(point.x - 7, point.y - 7, 0, 0);
                            child.setLayoutParams(params);
                            if (i == 0) {
                                arrowOriginX = point.x;
                                arrowOriginY = point.y;
                            }
                        }
                    }
                    Logger.error(TAG, "绘制地图 3 ");
                    break;
                case 4: {
                    // 不同缩放级别对应的比例尺（米）
                    int scale;
                    // Only the integer part of lastZoom counts: 15.8 gives 500, and levels outside
                    // 3 to 22 fall back to 2.
                    switch ((int) lastZoom) {
                        case 3:
                            scale = 2000000;
                            break;
                        case 4:
                            scale = 1000000;
                            break;
                        case 5:
                            scale = 500000;
                            break;
                        case 6:
                            scale = 200000;
                            break;
                        case 7:
                            scale = 100000;
                            break;
                        case 8:
                            scale = 50000;
                            break;
                        case 9:
                            scale = 25000;
                            break;
                        case 10:
                            scale = 20000;
                            break;
                        case 11:
                            scale = 10000;
                            break;
                        case 12:
                            scale = 5000;
                            break;
                        case 13:
                            scale = 2000;
                            break;
                        case 14:
                            scale = 1000;
                            break;
                        case 15:
                            scale = 500;
                            break;
                        case 16:
                            scale = 200;
                            break;
                        case 17:
                            scale = 100;
                            break;
                        case 18:
                            scale = 50;
                            break;
                        case 19:
                            scale = 20;
                            break;
                        case 20:
                            scale = 10;
                            break;
                        case 21:
                            scale = 5;
                            break;
                        case 22:
                            scale = 2;
                            break;
                        default:
                            scale = 2;
                            break;
                    }
                    // Rebuilds arrows from scratch along each segment, stepping by the map scale
                    // over the segment length in metres.
                    arrowContainer.removeAllViews();
                    if (baiduLatLngs.size() > 0) {
                        for (int i = 0; i < locations.size() - 1; i++) {
                            double distance = DistanceUtil.getDistance(baiduLatLngs.get(i), baiduLatLngs.get(i + 1));
                            Point point = map.getProjection()
                                    .toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
                            Point point1 = map.getProjection()
                                    .toScreenLocation(LocationHelper.getPosition1(locations.get(i + 1)));
                            // Example: a 1000 m segment at scale 500 gives a factor of 0.5, so
                            // stepX lies halfway from point to point1 in x.
                            double deltaX = (point1.x - point.x) * (scale / distance);
                            double stepX = point.x + deltaX;
                            double stepY = scale / distance * (point1.y - point.y) + point.y;
                            if (point1.x > stepX || point1.y > stepY) {
                                double x = 0.0;
                                double y = 0.0;
                                int count = (int) (point1.x / stepX);
                                for (int j = 0; j < count; j++) {
                                    x += stepX;
                                    y += stepY;
                                    Log.i("drawAtoB_x", "handleMessage: x = " + stepX + "  y = " + stepY);
                                    addRotatedArrow(x, y, locations.get(i).getCourse().intValue());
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

    private List<StringBuffer> maxDateList = new ArrayList<>();
    private List<StringBuffer> minDateList = new ArrayList<>();

    public MyStrokeFootMapActivity5() {
        super(TAG, R.string.my_stroke_foot_map_title, true);
    }

    /**
     * Order matters: initViews creates footRequest and sets currentDate (today, or the intent's
     * "foot.date") before any request below is made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setSlideFinishEnable(false);
        setContentView(R.layout.my_stroke_foot_map_activity2);

        Intent intent = getIntent();
        this.deviceUdid = intent.getStringExtra("udid");
        this.checkTime = intent.getIntExtra("checkTime", 0);

        // isGspeedDevice is set only when the device config's Gspeed is exactly 1.
        DeviceConfig deviceConfig = UserMemoryCache.getInstance().getDeviceOrMyPhone(deviceUdid);
        if (deviceConfig.getGspeed() != null) {//g-sensor 设备才允许旋转小车
            if (deviceConfig.getGspeed() == 1) {
                this.isGspeedDevice = true;
            }
        }

        this.initViews();
        initAddressViews();

        // Without checkTime, the trip-date search starts at currentDate's month and creates the
        // map once a day with trips is found; with it, the map is created straight away and that
        // month's days are loaded.
        if (checkTime == null || checkTime == 0) {
            loadTripDates(savedInstanceState, DATE_LEFT, true);
        } else {
            // checkTime is converted from seconds to the day to show.
            currentDate = DataFormat.toDate(checkTime);
            Log.i(TAG, "onCreate: " + currentDate);
            loadDatesForDay(currentDate, savedInstanceState);
        }
    }

    /**
     * 地图蒙层
     */
    private void drawMapMask() {
        // Removes the previous mask so only one exists, then builds a polygon from screen points
        // five screen sizes beyond the view, so it covers the visible map at the current camera;
        // camera changes call this again because the projection changes.
        if (this.map != null) {
            if (maskPolygon != null) {
                Log.i(TAG, "drawMapMasking: ");
                maskPolygon.remove();
            }
            int deviationWidth = PhoneInfoUtils.getScreenWidth(this) * 5;
            int deviationHeight = PhoneInfoUtils.getScreenHeight(this) * 5;

            int left = 0 - deviationWidth;
            int right = 6 * deviationWidth;
            int top = 0 - deviationHeight;
            int bottom = 6 * deviationHeight;

            CPolygonOptions options = new CPolygonOptions();
            options.zIndex(0);
            options.fillColor(0x7F4A4A4A);
            options.strokeColor(0x7F4A4A4A);
            options.strokeWidth(1);

            options.add(this.map.getProjection().fromScreenLocation(new Point(left, top)));
            options.add(this.map.getProjection().fromScreenLocation(new Point(right, left)));
            options.add(this.map.getProjection().fromScreenLocation(new Point(right, bottom)));
            options.add(this.map.getProjection().fromScreenLocation(new Point(left, bottom)));

            maskPolygon = this.map.addPolygon(options);
        }
    }

    /**
     * 查找有行程的日期，当月没有则按方向逐月查找
     */
    private void loadTripDates(final Bundle savedInstanceState, final int direction, final boolean initial) {
        // requestCalendar starts at currentDate and is the cursor the listener moves for follow-up
        // requests.
        requestCalendar = Calendar.getInstance();
        requestCalendar.setTime(currentDate);

        DataRequestListener dateRequestListener = new DataRequestListener<FootMark>() {
            @Override
            public void onSuccessResponse(FootMark myStrokeFoot, int requestId) {
                // A reply arriving after destruction is dropped.
                if (destroyed) {
                    return;
                }
                // An empty month moves one month in the search direction and re-requests with this
                // same listener, stopping silently past the current month or before the fixed
                // earliest month.
                if (myStrokeFoot.getDate().size() <= 0) {
                    if (direction == DATE_LEFT) {
                        requestCalendar.add(Calendar.MONTH, -1);
                    } else {
                        requestCalendar.add(Calendar.MONTH, 1);
                    }
                    Log.i("nowtimes", "getTimeData: " + requestCalendar.getTimeInMillis() + " nowTime = "
                            + new Date().getTime());
                    int yearMonth = DataFormat.getYearMonth(requestCalendar.getTime());
                    if (yearMonth > DataFormat.getYearMonth(new Date())) {
                        Log.i(TAG, "onSuccessResponse:选择行程日期超过本月 ");
                    } else if (DataFormat.getYearMonth(DataFormat.getDate("2017-01-01 10:00:00")) > yearMonth) {
                        Log.i(TAG, "onSuccessResponse: 超过最早时间");
                    } else {
                        int mYear = requestCalendar.get(Calendar.YEAR);
                        int mMonth = requestCalendar.get(Calendar.MONTH) + 1;
                        footRequest.getMyStrokeDate(deviceUdid, mYear, mMonth, this, true);
                    }
                } else {
                    // Found a month with trips: old drawing is cleared, clearMap true resetting
                    // the trip index to 0 and the mode to line.
                    clearTripData(true);

                    int year = myStrokeFoot.getYear();
                    int month = myStrokeFoot.getMonth();

                    // Going left takes the month's last trip day, going right its first; the time
                    // is pinned to 10:00:00 so it lies inside that day.
                    int day;
                    if (direction == DATE_LEFT) {
                        day = (Integer) myStrokeFoot.getDate().get(myStrokeFoot.getDate().size() - 1);
                    } else {
                        day = (Integer) myStrokeFoot.getDate().get(0);
                    }
                    // Builds a zero-padded "yyyy-MM-dd 10:00:00" string: month 3 and day 7 become
                    // "-03-07 10:00:00" after the year.
                    StringBuffer bf2 = new StringBuffer();
                    bf2.append(year);
                    bf2.append("-");

                    if (month < 10) {
                        bf2.append("0");
                        bf2.append(month);
                        bf2.append("-");
                    } else {
                        bf2.append(month);
                        bf2.append("-");
                    }
                    if (day < 10) {
                        bf2.append("0");
                        bf2.append(day);
                        bf2.append(" ");
                    } else {
                        bf2.append(day);
                        bf2.append(" ");
                    }
                    bf2.append("10:00:00");

                    Log.i(TAG, "getTimeData: " + bf2.toString());

                    currentDate = DataFormat.getDate(bf2.toString());

                    // The first search creates the map, whose load callback then fetches the day;
                    // later searches load the day directly, first trip (999).
                    if (initial) {
                        initMap(savedInstanceState);
                    } else {
                        loadFootData(deviceUdid, currentDate, 999);
                    }

                    // tripDates is replaced with every trip day of the found month, in reply order
                    // and the same format.
                    tripDates.clear();

                    for (int i = 0; i < myStrokeFoot.getDate().size(); i++) {
                        StringBuffer bf = new StringBuffer();
                        int day2 = (Integer) myStrokeFoot.getDate().get(i);
                        bf.append(year);
                        bf.append("-");

                        if (month < 10) {
                            bf.append("0");
                            bf.append(month);
                            bf.append("-");
                        } else {
                            bf.append(month);
                            bf.append("-");
                        }
                        if (day2 < 10) {
                            bf.append("0");
                            bf.append(day2);
                            bf.append(" ");
                        } else {
                            bf.append(day2);
                            bf.append(" ");
                        }
                        StringBuffer bf3 = bf.append("10:00:00");
                        tripDates.add(bf3);
                    }
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int requestId) {
                return false;
            }
        };

        // The first request covers currentDate's own month when initial, otherwise the month
        // before or after it.
        if (initial) {
            requestCalendar.getTime();
            int mYear = requestCalendar.get(Calendar.YEAR);
            int mMonth = requestCalendar.get(Calendar.MONTH) + 1;
            footRequest.getMyStrokeDate(deviceUdid, mYear, mMonth, dateRequestListener, true);
        } else if (direction == DATE_LEFT) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            calendar.add(Calendar.MONTH, -1);
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH) + 1;
            footRequest.getMyStrokeDate(deviceUdid, mYear, mMonth, dateRequestListener, true);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            calendar.add(Calendar.MONTH, 1);
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH) + 1;
            Log.i("nowtimes", "getTimeData: " + calendar.getTimeInMillis() + " nowTime = " + new Date().getTime());
            footRequest.getMyStrokeDate(deviceUdid, mYear, mMonth, dateRequestListener, true);
        }
    }

    /**
     * Creates the map view in code, adds it to foot_map_layoutMap, and hands the ready map to
     * setupMap, which also turns off compass, rotate and tilt.
     */
    private void initMap(Bundle savedInstanceState) {
        // 加载 百度地图view
        CMapOptions options = new CMapOptions();
        options.setScaleControlEnabled(false);//控制比例尺控件显示
        options.setZoomControlsEnabled(false);//控制缩放控件显示

        this.mapView = MapApi.getInstance().createMapView(this, options);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout layoutMap = (FrameLayout) findViewById(R.id.foot_map_layoutMap);
        layoutMap.setVisibility(View.VISIBLE);
        this.mapView.addTo(layoutMap, params);
        this.mapView.getMapAsync(new OnCMapReadyCallback() {
            @Override
            public void onMapReady(CMap readyMap) {
                setupMap(readyMap);
                mapView.getMap().getUiSettings().setCompassEnabled(false); //设置是否允许指南针的显示
                mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);// 设置禁用旋转手势
                mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);  // 设置禁用倾斜手势
            }
        });
        this.mapView.onCreate(savedInstanceState);
    }

    /**
     * Wires all map listeners; the day's data is only fetched once the map reports it has loaded.
     */
    private void setupMap(CMap cMap) {
        this.map = cMap;
        this.map.setOnMapLoadedListener(new CMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {

                // The first day load uses datePosition 99, which skips the arrow-image update in
                // loadFootData and is later clamped to the last trip.
                loadFootData(deviceUdid, currentDate, 99);

                // The GL frame, render, click and touch callbacks need the native map, so they are
                // installed only when the wrapper is the native map implementation.
                if (map instanceof BaiduMapImpl) {
                    Log.i(TAG, "onMapLoaded: ");
                    BaiduMap baidu = (BaiduMap) map.getNativeMap();

                    // Two screen points half a screen width apart are projected to GL coordinates
                    // and their x distance divided by that width: a 540 px gap that spans 270 GL
                    // units gives a pixelScale of 0.5.
                    int deltaX = PhoneInfoUtils.getScreenWidth(MyStrokeFootMapActivity5.this) / 2;
                    int deltaY = PhoneInfoUtils.getScreenHeight(MyStrokeFootMapActivity5.this) / 2;

                    LatLng latLng1 = baidu.getProjection().fromScreenLocation(new Point(0, deltaY));
                    LatLng latLng2 = baidu.getProjection().fromScreenLocation(new Point(deltaX, deltaY));

                    PointF pointF1 = baidu.getProjection().toOpenGLLocation(latLng1, baidu.getMapStatus());
                    PointF pointF2 = baidu.getProjection().toOpenGLLocation(latLng2, baidu.getMapStatus());

                    pixelScale = Math.abs(pointF1.x - pointF2.x) / deltaX;
                    baidu.setOnMapDrawFrameCallback(drawFrameCallback);

                    baidu.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            Log.i(TAG, "地图加载完成回调接口 setOnMapLoadedCallback: ");
                        }
                    });

                    // After the map renders, the loading dialog closes, the animation path is
                    // rebuilt from current screen positions and switching is allowed.
                    baidu.setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback() {
                        @Override
                        public void onMapRenderFinished() {
                            Log.i(TAG, "地图渲染完成回调接口 setOnMapRenderCallbadk: ");
                            Logger.debug(TAG, "开始加载动画显示");
                            dismissLoadingDialog();

                            setAnimPoint();

                            isInteractable = true;
                        }
                    });

                    baidu.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                        @Override
                        public boolean onMapPoiClick(MapPoi mapPoi) {
                            return false;
                        }

                        @Override
                        public void onMapClick(LatLng latLng) {
                        }
                    });

                    baidu.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
                        @Override
                        public void onTouch(MotionEvent event) {
                            Logger.debug(TAG, "地图触摸事件 setOnMapTouchListener");
                            // Touching the map hides the animation arrow unless a replay is
                            // running.
                            if (!isPlaying) {
                                if (animArrow.getVisibility() != View.INVISIBLE) {
                                    animArrow.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        });

        this.map.setOnMapClickListener(new CMap.OnMapClickListener() {
            @Override
            public void onMapClick(CLatLng point) { // 点击空白处，取消选中标注点
                // Tapping empty map drops the selection and resets the timeout range, using the
                // same suspend-and-lock pattern as every data change.
                clearSelection();
                drawSuspended = true;
                synchronized (drawLock) {
                    resetAnimState();
                }
                drawSuspended = false;
                refreshMap();
            }
        });
        this.map.setOnCameraChangeListener(new CMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CCameraPosition position) {
            }

            @Override
            public void onCameraChangeFinish(CCameraPosition position) {
                // The mask is rebuilt after each camera move because its corners come from screen
                // positions.
                drawMapMask();
            }
        });

        this.map.setOnMarkerClickListener(new CMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(CMarker marker) {
                // Marker taps are ignored during playback and outside marker mode.
                if (marker != null && !isPlaying) {
                    Bundle extraInfo = marker.getExtraInfo();
                    // createMarker stores only "index", so "trip" reads as -1 and the check passes
                    // for any marker with an index.
                    int markerTrip = extraInfo.getInt("trip", -1);
                    int pointIndex = extraInfo.getInt("index", -1);

                    switch (displayState) {
                        case DISPLAY_FOOTMARK:
                            if (markerTrip <= 0 && pointIndex >= 0) {
                                // 选中标注点
                                try {
                                    selectMarker(marker, true);
                                    drawSuspended = true;
                                    synchronized (drawLock) {
                                        resetAnimState();
                                    }
                                    drawSuspended = false;
                                    refreshMap();
                                    return true;
                                } catch (Exception ex) {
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
     * Removes the selection arrow, hides the detail panel and, in marker mode, shows every foot
     * marker again after selectMarker hid the others.
     */
    private void clearSelection() {
        if (selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker = null;
        }
        if (footDetailView.getVisibility() != View.GONE) {
            footDetailView.setVisibility(View.GONE);
        }

        if (displayState == DISPLAY_FOOTMARK && footMarkers != null && footMarkers.size() > 0) {
            for (CMarker marker : footMarkers) {
                if (!marker.isVisible()) {
                    marker.setVisible(true);
                }
            }
        }
    }

    /**
     * Does nothing when the marker has no index or its index is already selected. Otherwise fills
     * the detail panel from that location, hides all foot markers except the tapped one, and adds
     * an arrow marker above it.
     */
    private void selectMarker(CMarker marker, boolean animateToCenter) {
        if (marker.getExtraInfo() != null) {
            int index = marker.getExtraInfo().getInt("index", -1);
            if (index >= 0 && (selectedMarker == null || selectedMarker.getExtraInfo() == null
                    || selectedMarker.getExtraInfo().getInt("index", -1) != index)) {

                if (footDetailView.getVisibility() != View.VISIBLE) {
                    footDetailView.setVisibility(View.VISIBLE);
                }
                if (selectedMarker != null) {
                    selectedMarker.remove();
                    selectedMarker = null;
                }

                // The marker's "index" extra is its position in locations, as set by createMarker.
                MyStorkeLocationBean location = locations.get(index);
                CLatLng point = LocationHelper.getPosition1(location);

                String time = DataFormat.stampToDate("" + location.getTime());
                footTimeText.setText(time);
                footName1Text.setText(location.getLandmark());
                footName2Text.setText(location.getLandmark());
                footSpeedText.setText(" | 速度" + location.getSpeed() + "km/h");
                footAccuracyText.setText("精度" + location.getAccuracy() + "米内");

                if (footMarkers != null && footMarkers.size() > 0) {
                    for (CMarker marker1 : footMarkers) {
                        if (marker1.isVisible()) {
                            marker1.setVisible(false);
                        }
                    }
                }

                marker.setVisible(true);

                int count = countLocations(locations);

                // The arrow is only for interior points or a lone point: with 5 points, indexes 1
                // to 3 get one and 0 and 4 do not.
                if ((count > 1 && index > 0 && index < count - 1) || (count == 1 && index == 0)) {
                    CMarkerOptions overlayOptions = new CMarkerOptions();
                    overlayOptions.position(point);
                    overlayOptions.icon(arrowIcon);
                    overlayOptions.anchor(0.5f, 1.0f);
                    selectedMarker = map.addMarker(overlayOptions);

                    // In line mode the arrow marker exists but stays hidden.
                    if (displayState == DISPLAY_LINEPOINT) {
                        selectedMarker.setVisible(false);
                    }

                    Bundle extraInfo = new Bundle();
                    extraInfo.putInt("index", index);

                    if (isGspeedDevice) {
                        Integer degree = 0;
                        if (degree != null && degree > 0) {
                            selectedMarker.setRotation(degree * -1);
                            extraInfo.putFloat("degree", degree);
                            extraInfo.putBoolean("hasDegree", true);
                        }
                    }

                    selectedMarker.setExtraInfo(extraInfo);
                }

                // The camera recentres on the point over 400 ms.
                map.getCameraUpdater().toLatLng(point, 400);
            }
        }
    }

    //加载  根据时间获取数据 然后根据行程画点
    private void loadFootData(String udid, final Date date, final int datePosition) {

        // datePosition picks the trip once the reply arrives: 99 stays 99 so onPreExecute clamps
        // it to the last trip, 999 means trip 0, any other value is used as the index. The old
        // drawing is cancelled and cleared under drawLock before the request goes out.
        showLoadingDialog();

        if (drawTask != null) {
            drawTask.cancel(true);
        }
        drawSuspended = true;
        synchronized (drawLock) {
            clearTripData(true);
        }
        drawSuspended = false;
        refreshMap();
        currentDate = date;

        // Arrow images carry state: the right arrow gets its plain image once currentDate is not
        // before the latest trip day, the left one once currentDate is before the earliest; the
        // click handler reads those plain images as no further day. Skipped for 99 and until both
        // bounds are known.
        if (!TextUtils.isEmpty(maxDateBuffer) && !TextUtils.isEmpty(minDateBuffer) && currentDate != null
                && datePosition != 99) {
            //获取切换日期后更多日期中的最大日期  判断数据显示这个是不是最后一天的
            Date maxD = DataFormat.getDate(maxDateBuffer.toString());
            Date minD = DataFormat.getDate(minDateBuffer.toString());
            if (currentDate.before(maxD)) {
                dateToRightView.setImageResource(R.drawable.my_stroke_foot_date_gray_to_right_image);
            } else {
                dateToRightView.setImageResource(R.drawable.my_stroke_foot_date_to_right_image);
            }
            Log.i(TAG, "drawFoot: minData= " + minDateBuffer + " minD=");
            if (!(currentDate.before(minD))) {
                dateToLeftView.setImageResource(R.drawable.my_stroke_foot_date_gray_to_left_image);
            } else {
                dateToLeftView.setImageResource(R.drawable.my_stroke_foot_date_to_left_image);
            }
        }

        updateDateText(currentDate);

        DataRequestListener dataRequestListener = new DataRequestListener<MyStorkeFootMapObject>() {
            @Override
            public void onSuccessResponse(final MyStorkeFootMapObject myStorkeFootMapObject, int requestId) {
                Logger.debug(TAG, "地图显示不出来，啥玩意: 请求数据 成功 getMyStrokeFootList ");

                // The background step only publishes progress so that onProgressUpdate, on the UI
                // thread, stores the reply, rebuilds the trip list and starts MyAsyncTask.
                drawTask = new AsyncTask<MyStorkeFootMapObject, Integer, Void>() {
                    @Override
                    protected Void doInBackground(MyStorkeFootMapObject... params) {
                        publishProgress();
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        Log.i(TAG, "onProgressUpdate: ");
                        if (!isFinishing()) {
                            footMapObject = myStorkeFootMapObject;

                            setupTripList(myStorkeFootMapObject);
                            // Every branch passes true for isClick and 1 for line mode.
                            if (datePosition == 99) {
                                executeFootTask(myStorkeFootMapObject, date, datePosition, false, true, 1);
                            } else if (datePosition == 999) {
                                executeFootTask(myStorkeFootMapObject, date, 0, false, true, 1);
                            } else {
                                footMapObject.getMyStrokeTripInfos();
                                tripIndex = datePosition;
                                executeFootTask(myStorkeFootMapObject, date, tripIndex, false, true, 1);
                            }
                        }
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                    }
                };

                drawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new MyStorkeFootMapObject[0]);
            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int requestId) {
                Logger.debug(TAG, "地图显示不出来，啥玩意: 请求数据 成功 onErrorResponse ");
                dismissLoadingDialog();

                // A failed request shows the empty view and disables playback.
                updateEmptyState(0);
                return false;
            }
        };

        DataFormat.dateToString(date, "yyyyMMdd");

        footRequest.getMyStrokeFootList(udid, currentDate, dataRequestListener);
    }

    /**
     * Runs on MyAsyncTask's worker thread holding drawLock. Reads up to countLocations points and
     * fills baiduLatLngs, segmentColors, polylines and both marker lists, then fits the camera to
     * the points.
     */
    private void drawFoot(List<MyStorkeLocationBean> locationArray) {
        if (locationArray == null || locationArray.isEmpty()) {
            return;
        }
        drawMapMask();

        int length = locationArray.size();
        if (length > 0) {
            // The first point is added on its own so baiduLatLngs ends with one entry per drawn
            // point.
            CLatLng latLng = LocationHelper.getPosition1(locationArray.get(0));
            baiduLatLngs.add(toLatLng6(latLng));
        }

        if (length >= 2) {

            MyStorkeLocationBean prev = locationArray.get(0);

            int count = countLocations(locationArray);
            lineMarkers = new ArrayList<>(count);

            CMarker circleMarker = createMarker(0, lineStartIcon, true);
            circleMarker.setVisible(false);
            lineMarkers.add(circleMarker);

            CLatLng prevPoint = LocationHelper.getPosition1(prev);

            // Entry 0 of segmentColors comes from the first point's speed, keeping one colour per
            // point.
            segmentColors.add(speedToColor(prev.getSpeed() != null ? prev.getSpeed().intValue() : 0f));
            Log.i(TAG, "drawFootAfterDataReady: " + count + "  locations= " + locationArray.size());
            for (int i = 1; i < count; i++) {

                MyStorkeLocationBean cur = locationArray.get(i);

                float km = distanceKm(prev, cur);
                CLatLng curPoint = LocationHelper.getPosition1(cur);

                CPolylineOptions options = new CPolylineOptions()
                        .color(Color.TRANSPARENT)
                        .zIndex(1).width(lineWidth)
                        .add(prevPoint).add(curPoint);

                CPolyline polyline = map.addPolyline(options);

                double deltaLat = curPoint.getLatitude() - prevPoint.getLatitude();
                double deltaLng = curPoint.getLongitude() - prevPoint.getLongitude();
                // sin and cos are latitude and longitude deltas per km, 0 for a zero-length
                // segment so repeated points do not divide by zero.
                float sin = km <= 0 ? 0 : (float) (deltaLat / km);
                float cos = km <= 0 ? 0 : (float) (deltaLng / km);

                /** 获取此处路段的颜色 */
                int color;
                // A positive reported speed picks the colour directly; otherwise the speed is
                // derived from distance over the time gap.
                if (cur.getSpeed() != null && cur.getSpeed().intValue() > 0) {
                    color = this.speedToColor((float) cur.getSpeed().intValue());
                } else {
                    color = this.getSegmentColor(prev, cur, km);
                }
                segmentColors.add(color);

                Bundle extraInfo = new Bundle();

                extraInfo.putFloat("length", km);
                extraInfo.putFloat("sin", sin);
                extraInfo.putFloat("cos", cos);
                extraInfo.putInt("index", i - 1);
                polyline.setExtraInfo(extraInfo);
                polylines.add(polyline);

                baiduLatLngs.add(toLatLng6(curPoint));

                // Middle line markers cover interior points only; the start and end ones are added
                // outside the loop.
                if (i < count - 1) {
                    lineMarkers.add(createMarker(i, lineMiddleIcon, false));
                }

                prevPoint = curPoint;
                prev = cur;
            }

            CMarker circleMarker1 = createMarker(count - 1, lineEndIcon, true);
            circleMarker1.setVisible(false);
            lineMarkers.add(circleMarker1);

            // footMarkers mirrors lineMarkers index for index: hidden start, hidden middles,
            // hidden end, count entries in all.
            footMarkers = new ArrayList<>(count);
            CMarker circleMarker2 = createMarker(0, startMarkerIcon, true);
            circleMarker2.setVisible(false);
            footMarkers.add(circleMarker2);
            for (int i = 1, size1 = count - 1; i < size1; i++) {
                footMarkers.add(createMarker(i, middleMarkerIcon, false));
            }

            CMarker circleMarker3 = createMarker(count - 1, endMarkerIcon, true);
            circleMarker3.setVisible(false);
            footMarkers.add(circleMarker3);

        } else if (length == 1) {
            footMarkers = new ArrayList<>(1);
            lineMarkers = new ArrayList<>(1);

            displayState = DISPLAY_FOOTMARK;

            CMarker marker = createMarker(0, lineMiddleIcon, false);
            marker.setVisible(true);
            lineMarkers.add(marker);

            CMarker marker1 = createMarker(0, allEndIcon, false);
            marker1.setVisible(true);
            footMarkers.add(marker1);
        }
        moveCameraToBounds(locationArray);
    }

    /**
     * Reads the position from locations at index, so locations must already hold index + 1 points.
     * Hidden markers are centre-anchored; visible ones keep the default anchor.
     */
    private CMarker createMarker(int index, CBitmapDescriptor icon, boolean visibile) {

        MyStorkeLocationBean location = locations.get(index);

        CMarkerOptions options = new CMarkerOptions();
        options.position(LocationHelper.getPosition1(location));
        options.icon(icon);
        if (visibile) {
            options.visible(true);
        } else {
            options.visible(false);
            options.anchor(0.5f, 0.5f);
        }
        CMarker marker = map.addMarker(options);

        Bundle extraInfo = new Bundle();
        extraInfo.putInt("index", index);

        marker.setExtraInfo(extraInfo);
        return marker;
    }

    /**
     * For a negative index returns the cached dot icon, or renders pointView once (level-1 circle
     * when start is true, out-of-time circle otherwise) and caches it; a non-negative index gets a
     * fully transparent square of pointViewSize.
     */
    private CBitmapDescriptor createPointIcon(boolean start, int index) {
        CBitmapDescriptor descriptor;
        if (index < 0 && start && middleMarkerIcon != null) {
            descriptor = middleMarkerIcon;
        } else if (index < 0 && !start && lineMiddleIcon != null) {
            descriptor = lineMiddleIcon;
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.pointNumberView.getLayoutParams();
            Bitmap bitmap;
            if (index < 0) {
                this.pointNumberView.setBackgroundResource(start ? R.drawable.device_foot_point_level1_circle
                        : R.drawable.device_foot_point_outtime_circle);
                this.pointNumberView.setPadding(0, 0, 0, 0);
                params.width = this.pointRadius;
                params.height = params.width;
                this.pointNumberView.setLayoutParams(params);
                bitmap = ImageUtils.getBitmapFromView(this.pointView, this.pointDotSize);
            } else {
                bitmap = Bitmap.createBitmap(this.pointViewSize, this.pointViewSize, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0);
            }
            descriptor = CBitmapDescriptor.fromBitmap(bitmap);
            if (index < 0 && start) {
                middleMarkerIcon = descriptor;
            } else if (index < 0 && !start) {
                lineMiddleIcon = descriptor;
            }
        }
        return descriptor;
    }

    /**
     * Copies the wrapper coordinate into the native map type that the GL projection calls take.
     */
    private LatLng toLatLng6(CLatLng latLng) {
        return new LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    /**
     * Example: 12000 points give 10000, so only the first 10000 are drawn; null or empty gives 0.
     */
    private int countLocations(List<MyStorkeLocationBean> locationArray) {
        return (locationArray == null || locationArray.isEmpty()) ? 0 : Math.min(locationArray.size(), 10000);
    }

    /**
     * Does nothing until points exist, since forceMapRefresh needs a start position.
     */
    private void refreshMap() {
        if (!locations.isEmpty()) {
            MyStorkeLocationBean first = locations.get(0);
            CLatLng start = LocationHelper.getPosition1(first);
            this.forceMapRefresh(start);
        }
    }

    /**
     * 强制刷新地图
     */
    private void forceMapRefresh(CLatLng start) {

        // Adds and at once removes a transparent zero-length polyline at the start point; nothing
        // stays on the map, the change itself is what asks the map to draw again.
        CPolylineOptions options = new CPolylineOptions()
                .color(Color.TRANSPARENT)
                .zIndex(1).width(lineWidth)
                .add(start).add(start);

        CPolyline polyline = map.addPolyline(options);

        polyline.remove();
    }

    /**
     * Empty view for no points; with fewer than two points playback is disabled and marker mode
     * forced.
     */
    private void updateEmptyState(int count) {

        if (count <= 0) {
            emptyText.setText(R.string.foot_tip_none);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (count >= 2) {
            playButton.setEnabled(true);
        } else { // 只有一个点 或者0点， 无法路径回放
            displayState = DISPLAY_FOOTMARK;
            playButton.setEnabled(false);
        }
    }

    /**
     * 获取两点中路段的颜色
     *
     * @param start 起点
     * @param end   终点
     * @param km    路段距离
     * @return 路段颜色
     */
    private int getSegmentColor(MyStorkeLocationBean start, MyStorkeLocationBean end, double km) {
        // Speed is km over the time gap in hours: 1 km with times 180 s apart is 0.05 h, so 20
        // km/h, which speedToColor maps to its third band. A zero or negative gap gives speed 0.
        int startTime = start.getTime();
        int endTime = end.getTime() == 0 ? end.getTime() : end.getTime();
        double h = (endTime - startTime) / 3600.0;
        double speed = h <= 0 ? 0 : km / h;

        return this.speedToColor((float) speed);
    }

    /**
     * 根据速度获取路段的颜色
     *
     * @param speed 路段速度
     * @return 路段颜色
     */
    private int speedToColor(float speed) {
        // Four bands in km/h: below 10, below 20, below 30, and 30 or more.
        if (speed < 10.0) {
            return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line1);
        } else if (speed < 20.0) {
            return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line2);
        } else if (speed < 30.0) {
            return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line3);
        } else {
            return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line4);
        }
    }

    /**
     * 移动镜头使所有点可见
     */
    private void moveCameraToBounds(List<MyStorkeLocationBean> locationArray) {

        // Scans the capped point list for the lowest and highest latitude and longitude; a single
        // point skips the scan and the camera centres on it.
        if (locationArray != null && locationArray.isEmpty() == false) {
            List<CLatLng> latLngs = new LinkedList<>();
            CLatLng start = LocationHelper.getPosition1(locationArray.get(0));

            int count = countLocations(locationArray);

            double southLatitude = start.getLatitude();//南边（纬度)
            double northLatitude = southLatitude;
            double southNorthLongitude = start.getLongitude();//西边(经度)
            double northSouthLongitude = southNorthLongitude;

            if (count >= 2) {

                for (int i = 0; i < count; i++) {

                    CLatLng loc = LocationHelper.getPosition1(locationArray.get(i));
                    double nLatitude = loc.getLatitude();
                    double nLongitude = loc.getLongitude();

                    if (northLatitude < nLatitude) {
                        northLatitude = nLatitude;
                    }
                    if (southLatitude > nLatitude) {
                        southLatitude = nLatitude;
                    }

                    if (northSouthLongitude < nLongitude) {
                        northSouthLongitude = nLongitude;
                    }
                    if (southNorthLongitude > nLongitude) {
                        southNorthLongitude = nLongitude;
                    }
                    latLngs.add(loc);
                }
            } else {
                latLngs.add(start);
            }

            moveCamera(latLngs, southLatitude, northLatitude, southNorthLongitude, northSouthLongitude);
        }
    }

    /**
     * 重置动画
     */
    private void resetAnimState() {
        // Clears the timeout range so every quad takes its own colour again, then forces a frame.
        this.drawProgress = 0;
        this.timeoutEnd = -1;
        this.timeoutStart = -1;
        this.refreshMap();
    }

    private void moveCamera(List<CLatLng> points, double south, double north, double west, double east) {
        int size = points.size();
        // Pads the box by one icon size in degrees when both screen sizes are known: a 0.01 degree
        // latitude span on a 2000 px tall screen with 60 px icons adds 0.0003 degrees above and
        // below. The four corner points make the bounds include that padding.
        if (size > 1 && this.screenHeight > 0 && this.screenWidth > 0) {

            double deltaLatitude = (north - south) / (double) this.screenHeight * (double) this.iconHeight;
            double deltaLongitude = (east - west) / (double) this.screenWidth * (double) this.iconWidth;

            points.add(new CLatLng(south - deltaLatitude, west - deltaLongitude));
            points.add(new CLatLng(south - deltaLatitude, east + deltaLongitude));
            points.add(new CLatLng(north + deltaLatitude, east + deltaLongitude));
            points.add(new CLatLng(north + deltaLatitude, west - deltaLongitude));
        }

        // size was taken before padding, so a single point zooms to the configured device-location
        // level instead of fitting bounds.
        if (size == 1) {
            float currentZoom = MapApi.getParams().getDeviceLocationZoom();
            if (map != null) {
                map.getCameraUpdater().toLatLngZoom(points.get(0), currentZoom, 400);
            }
        } else if (size > 1) {
            if (map != null) {
                map.getCameraUpdater().toLatLngBounds(points, 0, 400);
            }
        }
    }

    /**
     * 计算两点间距离
     *
     * @return 距离（公里）
     */
    private float distanceKm(MyStorkeLocationBean prev, MyStorkeLocationBean cur) {
        CLatLng last = LocationHelper.getPosition1(prev);
        CLatLng current = LocationHelper.getPosition1(cur);

        // The distance comes back in metres and is divided by 1000.
        return MapApi.getMapUtils().calculateDistance(last, current) / 1000.0f;
    }

    /**
     * Finds views, builds icons and bitmaps, and sets currentDate; onCreate runs it before any
     * request is made.
     */
    private void initViews() {

        //头部部分
        carInfoLayout = (LinearLayout) findViewById(R.id.ll_car_view);
        carTimeText = (TextView) findViewById(R.id.tv_car_time);

        startTimeText = (TextView) findViewById(R.id.tv_time_start);
        endTimeText = (TextView) findViewById(R.id.tv_time_end);

        tripRecyclerView = (RecyclerView) findViewById(R.id.rv_stroke_foot);

        carTopLayout = (LinearLayout) findViewById(R.id.ll_car_top);

        dateContent = (LinearLayout) findViewById(R.id.v_date_content);

        tripSummaryText = (TextView) findViewById(R.id.tv_text_content);
        startAddressText = (TextView) findViewById(R.id.tv_start_address);
        endAddressText = (TextView) findViewById(R.id.tv_end_address);

        footDetailView = findViewById(R.id.v_bottom_foot_content);   // 详情

        // 屏幕宽度
        screenWidth = PhoneInfoUtils.getScreenWidth(this);

        this.pointRadius = UIHelper.convertDpToPxInt(this, 9);
        this.pointDotSize = UIHelper.convertDpToPxInt(this, 30);

        this.footRequest = new FootDataRequest(MyStrokeFootMapActivity5.this, MyStrokeFootMapActivity5.class);
        this.footRequest.setFootMarkRequestTag(footMarkTag);

        // Width is fixed at 14 here; the check keeps it at least 10.
        lineWidth = 14.0f;
        Log.i(TAG, "initView:lineWidth = " + lineWidth);
        if (lineWidth < 10) {
            lineWidth = 10;
        }

        dateText = (TextView) findViewById(R.id.foot_map_date);

        this.updateDateText(currentDate);

        ImageView rightBtn = (ImageView) findViewById(R.id.common_header_iv_right);//设置右上角轨迹图标
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.drawable.header_list_new_icon);
        rightBtn.setOnClickListener(this.onClickListener);

        animArrow = findViewById(R.id.eb_trip_anim_arrow);
        playButton = findViewById(R.id.play_btn);
        linePointButton = (ImageView) findViewById(R.id.line_point_btn);
        linePointButton.setVisibility(View.GONE);

        emptyView = findViewById(R.id.foot_empty_view);
        // The empty view's first child holds its message text.
        emptyText = (TextView) ((ViewGroup) emptyView).getChildAt(0);

        int[] listenFonts = new int[]{R.id.common_header_iv_right, R.id.line_point_btn, R.id.play_btn,
                R.id.foot_map_date};

        for (int id : listenFonts) {
            findViewById(id).setOnClickListener(this.onClickListener);
        }

        this.middleArrowBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.my_stroke_eb_foot_arrow);

        this.coincideContainer = (FrameLayout) findViewById(R.id.foot_map_coincide_container);

        this.arrowIcon = CBitmapDescriptor.fromResource(R.drawable.my_stroke_eb_foot_arrow);

        this.coincideContainer.setVisibility(View.GONE);

        this.lineStartIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.my_stroke_start_point_image));

        // Dimensions of the start image also set iconWidth, iconHeight and pointViewSize below.
        int[] iconSize = ImageUtils.getSize(R.drawable.my_stroke_start_point_image);
        this.startIconHalfHeight = iconSize[1] / 2f;

        //动态显示控制头部部分的图标
        {
            this.startBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.my_stroke_start_point_image);
            this.endBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.my_stroke_end_point_image);
            this.routeArrowBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.my_stroke_route_marker_image);
            this.allStartBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.my_stroke_show_all_start_image);
            this.allEndBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.my_stroke_show_all_end_image);
        }

        this.outtimeColor = ContextCompat.getColor(this, R.color.eb_foot_outtime);

        this.lineEndIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.my_stroke_end_point_image));

        this.startMarkerIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.my_stroke_start_point_image));

        this.endMarkerIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.my_stroke_end_point_image));

        this.allStartIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.my_stroke_show_all_start_image));

        this.allEndIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.my_stroke_show_all_end_image));

        this.pointView = (FrameLayout) View.inflate(this, R.layout.ebicycle_map_point, null);
        this.pointNumberView = (FrameLayout) this.pointView.findViewById(R.id.eb_num_parent);

        this.iconWidth = iconSize[0];

        this.iconHeight = iconSize[1];

        this.pointViewSize = iconSize[1];

        // Built last because createPointIcon needs pointView, pointRadius, pointDotSize and
        // pointViewSize set above.
        this.middleMarkerIcon = createPointIcon(true, -1);
        this.lineMiddleIcon = createPointIcon(false, -1);

        startStatusView = (ImageView) findViewById(R.id.iv_start_status);
        endStatusView = (ImageView) findViewById(R.id.iv_end_status);

        dateToLeftView = (ImageView) findViewById(R.id.iv_date_to_left);
        dateToRightView = (ImageView) findViewById(R.id.iv_date_to_right);
        dateLeftLayout = (LinearLayout) findViewById(R.id.ll_date_left);
        dateRightLayout = (LinearLayout) findViewById(R.id.ll_date_right);

        dateLeftLayout.setOnClickListener(this.onClickListener);
        dateRightLayout.setOnClickListener(this.onClickListener);
        pageCalendar = Calendar.getInstance();
        pageDate = new Date();

        //详情
        footTimeText = (TextView) findViewById(R.id.tv_bottom_foot_time);
        footName1Text = (TextView) findViewById(R.id.tv_bottom_foot_name1);
        footName2Text = (TextView) findViewById(R.id.tv_bottom_foot_name2);
        footSpeedText = (TextView) findViewById(R.id.tv_bottom_foot_speed);
        footAccuracyText = (TextView) findViewById(R.id.tv_accuracy);

        noTripView = findViewById(R.id.v_no_trip_content); //无行程时
        arrowContainer = (RelativeLayout) findViewById(R.id.v_arrow_content);
        loadingView = (FrameLayout) findViewById(R.id.v_start_loading);
        actGuideView = (FrameLayout) findViewById(R.id.v_act_guide);

        dateMoreView = (ImageView) findViewById(R.id.iv_date_more);
        dateMoreView.setOnClickListener(this.onClickListener);
        dateMoreView.setVisibility(View.INVISIBLE);

        tripDates = new ArrayList<>();

        guideView = findViewById(R.id.guide);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Today by default; a parsable "foot.date" extra replaces it, and a parse failure falls
        // back to today.
        currentDate = new Date();
        indexBuffer = createIndexBuffer();

        String dateStr = this.getIntent().getStringExtra("foot.date");
        if (!StringUtils.isBlank(dateStr)) {
            try {
                currentDate = DataFormat.stringToDate(dateStr, "yyyy-MM-dd");
                this.updateDateText(currentDate);
            } catch (ParseException e) {
                Logger.error(TAG, e.getMessage());
                currentDate = new Date();
            }
        }

        carView = (ImageView) findViewById(R.id.iv_car);
        lineView = findViewById(R.id.view_line);
        footAnim = new MyStrokeFootAnim5(this, carTopLayout, lineView, carView, carInfoLayout, carTimeText);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                Log.i(TAG, "onPanelStateChanged " + newState);
                // The car header is shown only while the trip panel is collapsed.
                if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    carTopLayout.setVisibility(View.GONE);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    carTopLayout.setVisibility(View.GONE);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    carTopLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        slidingPanel.setScrollableView(tripRecyclerView);
        slidingPanel.setScrollableViewHelper(new ScrollableViewHelper());
    }

    /**
     * Direct native-order buffer of 2 bytes per index, rewound so GL reads from the first index.
     */
    private ShortBuffer createIndexBuffer() {
        short indices[] = {0, 1, 2, 0, 2, 3};

        ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = dlb.asShortBuffer();
        shortBuffer.put(indices);
        shortBuffer.position(0);
        return shortBuffer;
    }

    private void updateDateText(Date date) {
        dateText.setText(DataFormat.dateToString(date, getString(R.string.eb_date_formats)));
    }

    /**
     * Locks gestures and marks the button, then waits 40 ms; if setAnimPoint has not run since the
     * last frame, animReady is false and everything is rolled back with a toast.
     */
    private void startPlayback() {
        this.isPlaying = true;
        this.moveCameraToBounds(this.locations);

        this.setMapGesturesEnabled(false);

        this.playButton.setSelected(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animReady) {
                    footAnim.playCar();
                } else {
                    playButton.setSelected(false);
                    setMapGesturesEnabled(true);
                    isPlaying = false;
                    showToastMsg("请等待动画路径规划完成");
                }
            }
        }, 40);
    }

    /**
     * Hides every foot marker, then playThread shows them again one by one in point order.
     */
    private void startAnimPlayback() {
        this.isPlaying = true;
        this.moveCameraToBounds(this.locations);

        this.setMapGesturesEnabled(false);
        this.playButton.setSelected(true);
        for (CMarker marker : footMarkers) {
            if (marker.isVisible()) {
                marker.setVisible(false);
            }
        }

        playThread = new Thread() {
            volatile int index = 0;

            @Override
            public void run() {
                if (!MyStrokeFootMapActivity5.this.destroyed) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(MyStrokeFootMapActivity5.this.getResources(),
                            R.drawable.foot_start_icon1, opts);

                    int height = opts.outHeight;

                    int size = footMarkers == null ? 0 : footMarkers.size();

                    try {
                        // One second before the first marker, then one more per second; the loop
                        // stops early when isPlaying drops or the activity is destroyed.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    while (size > 0 && this.index < size && isPlaying && !MyStrokeFootMapActivity5.this.destroyed) {

                        Log.i("TzlTest", "run:while= i = " + this.index + "  size = " + size);
                        MyStorkeLocationBean location = locations.get(index);

                        MyStrokeFootMapActivity5.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!MyStrokeFootMapActivity5.this.destroyed) {
                                    CLatLng point = footMarkers.get(index).getPosition();

                                    map.getProjection().toScreenLocation(point);

                                    footMarkers.get(index).setVisible(true);
                                    Log.i("TzlTest", "run:runOnUiThread= ");
                                }
                            }
                        });

                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        this.index++;
                    }
                    // Once the loop ends, stopPlayback runs on the UI thread to restore gestures
                    // and the button.
                    MyStrokeFootMapActivity5.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!MyStrokeFootMapActivity5.this.destroyed) {
                                MyStrokeFootMapActivity5.this.stopPlayback();
                            }
                        }
                    });
                }
            }
        };
        playThread.start();
    }

    /**
     * Clears isPlaying, which also ends playThread's loop, and re-enables map gestures.
     */
    private void stopPlayback() {
        this.isPlaying = false;
        this.setMapGesturesEnabled(true);
        this.playButton.setSelected(false);

        if (this.animatorSet != null) {
            this.animatorSet.removeAllListeners();
            this.animatorSet.cancel();
        }
    }

    /**
     * setAllGesturesEnabled also turns rotate and tilt back on, so they are switched off again
     * straight after it.
     */
    private void setMapGesturesEnabled(boolean enable) {
        if (mapView != null) {
            CUiSettings settings = mapView.getMap().getUiSettings();
            settings.setAllGesturesEnabled(enable);
            settings.setCompassEnabled(false); //设置是否允许指南针的显示
            settings.setRotateGesturesEnabled(false);// 设置禁用旋转手势
            settings.setTiltGesturesEnabled(false);  // 设置禁用倾斜手势
        }
    }

    /**
     * 将颜色值转换成GL使用的float[]
     */
    private float[] colorToFloats(int color) {
        // Example: 0xFF336699 becomes {0.2, 0.4, 0.6, 1.0}, the RGBA order glColor4f expects.
        return new float[]{
                Color.red(color) / 255f,
                Color.green(color) / 255f,
                Color.blue(color) / 255f,
                Color.alpha(color) / 255f};
    }

    /**
     * 点列表转换成 矩形列表
     *
     * @param length 点列表长度
     * @return 矩形列表
     */
    private List<RectangleInfo> buildRectangles(BaiduMap baidu, MapStatus mapStatus, int length) {
        // Projects each point to GL coordinates and turns every segment into a quad w = lineWidth
        // / 2 to each side; with width 14, a segment from (0,0) to (10,0) has corners (0,7),
        // (0,-7), (10,-7), (10,7). Result entry i-1 belongs to the segment ending at point i.
        List<RectangleInfo> result = new ArrayList<>();

        float w = lineWidth / 2;

        PointF p1 = baidu.getProjection().toOpenGLLocation(baiduLatLngs.get(0), mapStatus);
        float last_x = p1.x;
        float last_y = p1.y;
        for (int i = 1; i < length; i++) {

            PointF p2 = baidu.getProjection().toOpenGLLocation(baiduLatLngs.get(i), mapStatus);

            float[] vertices = new float[]{
                    0, 0, 0,
                    0, 0, 0,
                    0, 0, 0,
                    0, 0, 0
            };

            float dX = p2.x - last_x;
            float dY = p2.y - last_y;

            float length1 = (float) Math.sqrt(dX * dX + dY * dY);
            RectangleInfo rect = new RectangleInfo();
            // 颜色处理
            float[] colors = null;
            float[] prevColor = null;
            float[] currentColor = null;

            // 超时区间
            if (timeoutStart >= 0 && timeoutEnd > timeoutStart && (i - 1 < timeoutStart || i > timeoutEnd)) {
                rect.setColor(outtimeColor);
                rect.setJointColor(outtimeColor);
            } else if (timeoutStart >= 0 && timeoutEnd == timeoutStart) { // 全部超时
                rect.setColor(outtimeColor);
                rect.setJointColor(outtimeColor);
            } else if (segmentColors != null && segmentColors.size() > 0) {
                int prevColorValue = segmentColors.get(i - 1);
                int currentColorValue = segmentColors.get(i);
                // Equal colours give a flat quad; different ones allocate 16 floats, one RGBA per
                // vertex.
                if (prevColorValue == currentColorValue) { // 相同值直接填充
                    rect.setColor(prevColorValue);
                } else { // 不相同值， 则使用渐变色
                    prevColor = colorToFloats(prevColorValue);
                    currentColor = colorToFloats(currentColorValue);
                    colors = new float[16];
                }
                // The bend toward this segment is painted in the segment's own colour.
                rect.setJointColor(currentColorValue);
            }

            // 本矩形起始端的两个顶点，用于连接上一段的拐点
            float startX1;
            float startY1;
            float startX2;
            float startY2;

            // Axis-aligned segments offset their corners by w straight up and down or left and
            // right; the diagonal cases below use the unit normal scaled to w.
            if (dY == 0 && dX >= 0) {
                vertices[0] = last_x;
                vertices[1] = last_y + w;
                vertices[3] = last_x;
                vertices[4] = last_y - w;

                vertices[6] = p2.x;
                vertices[7] = p2.y - w;

                rect.jointX1 = vertices[6];
                rect.jointY1 = vertices[7];

                vertices[9] = p2.x;
                vertices[10] = p2.y + w;

                rect.jointX2 = vertices[9];
                rect.jointY2 = vertices[10];

                startX1 = vertices[3];
                startY1 = vertices[4];
                startX2 = vertices[0];
                startY2 = vertices[1];

                // Vertices 0 and 1 sit at the previous point and take prevColor, 2 and 3 at the
                // new point and take currentColor; smooth shading then blends along the segment.
                if (colors != null) {
                    for (int j = 0; j < colors.length; j++) {
                        if (j < 4) {
                            colors[j] = prevColor[j];
                        } else if (j < 8) {
                            colors[j] = prevColor[j - 4];  // 填充同色值
                        } else if (j < 12) {
                            colors[j] = currentColor[j - 8];
                        } else {
                            colors[j] = currentColor[j - 12]; // 填充同色值
                        }
                    }
                }
            } else if (dY == 0 && dX < 0) {
                vertices[0] = p2.x;
                vertices[1] = p2.y + w;
                rect.jointX1 = vertices[0];
                rect.jointY1 = vertices[1];
                vertices[3] = p2.x;
                vertices[4] = p2.y - w;
                rect.jointX2 = vertices[3];
                rect.jointY2 = vertices[4];
                vertices[6] = last_x;
                vertices[7] = last_y - w;
                vertices[9] = last_x;
                vertices[10] = last_y + w;

                startX1 = vertices[6];
                startY1 = vertices[7];
                startX2 = vertices[9];
                startY2 = vertices[10];

                if (colors != null) {
                    for (int j = 0; j < colors.length; j++) {
                        if (j < 4) {
                            colors[j] = currentColor[j];
                        } else if (j < 8) {
                            colors[j] = currentColor[j - 4];  // 填充同色值
                        } else if (j < 12) {
                            colors[j] = prevColor[j - 8];
                        } else {
                            colors[j] = prevColor[j - 12]; // 填充同色值
                        }
                    }
                }
            } else if (dX == 0 && dY >= 0) { // 北
                vertices[0] = p2.x - w;
                vertices[1] = p2.y;

                rect.jointX1 = vertices[0];
                rect.jointY1 = vertices[1];

                vertices[3] = last_x - w;
                vertices[4] = last_y;

                vertices[6] = last_x + w;
                vertices[7] = p2.y;

                vertices[9] = p2.x + w;
                vertices[10] = p2.y;

                rect.jointX2 = vertices[9];
                rect.jointY2 = vertices[10];

                startX1 = vertices[3];
                startY1 = vertices[4];
                startX2 = vertices[6];
                startY2 = vertices[7];

                if (colors != null) {
                    for (int j = 0; j < colors.length; j++) {
                        if (j < 4) {
                            colors[j] = currentColor[j];
                        } else if (j < 8) {
                            colors[j] = prevColor[j - 4];
                        } else if (j < 12) {
                            colors[j] = prevColor[j - 8];
                        } else {
                            colors[j] = currentColor[j - 12];
                        }
                    }
                }
            } else if (dX == 0 && dY < 0) { // 南
                vertices[0] = last_x - w;
                vertices[1] = last_y;
                vertices[3] = p2.x - w;
                vertices[4] = p2.y;

                rect.jointX1 = vertices[3];
                rect.jointY1 = vertices[4];

                vertices[6] = p2.x + w;
                vertices[7] = p2.y;
                rect.jointX2 = vertices[6];
                rect.jointY2 = vertices[7];
                vertices[9] = last_x + w;
                vertices[10] = last_y;

                startX1 = vertices[0];
                startY1 = vertices[1];
                startX2 = vertices[9];
                startY2 = vertices[10];

                if (colors != null) {
                    for (int j = 0; j < colors.length; j++) {
                        if (j < 4) {
                            colors[j] = prevColor[j];
                        } else if (j < 8) {
                            colors[j] = currentColor[j - 4];
                        } else if (j < 12) {
                            colors[j] = currentColor[j - 8];
                        } else {
                            colors[j] = prevColor[j - 12];
                        }
                    }
                }
            } else if (dX > 0 && dY > 0) {  // 第一像限
                // Example: dX 3, dY 4, length 5 and w 7 move each corner 5.6 in x and 4.2 in y
                // from its end point.
                vertices[0] = last_x - w * Math.abs(dY / length1);
                vertices[1] = last_y + w * Math.abs(dX / length1);

                vertices[3] = last_x + w * Math.abs(dY / length1);
                vertices[4] = last_y - w * Math.abs(dX / length1);

                vertices[6] = p2.x + w * Math.abs(dY / length1);
                vertices[7] = p2.y - w * Math.abs(dX / length1);

                rect.jointX1 = vertices[6];
                rect.jointY1 = vertices[7];

                vertices[9] = p2.x - w * Math.abs(dY / length1);
                vertices[10] = p2.y + w * Math.abs(dX / length1);

                rect.jointX2 = vertices[9];
                rect.jointY2 = vertices[10];

                startX1 = vertices[0];
                startY1 = vertices[1];
                startX2 = vertices[3];
                startY2 = vertices[4];

                if (colors != null) {
                    for (int j = 0; j < colors.length; j++) {
                        if (j < 4) {
                            colors[j] = prevColor[j];
                        } else if (j < 8) {
                            colors[j] = prevColor[j - 4];
                        } else if (j < 12) {
                            colors[j] = currentColor[j - 8];
                        } else {
                            colors[j] = currentColor[j - 12];
                        }
                    }
                }
            } else if (dX < 0 && dY > 0) { // 第二像限
                vertices[0] = p2.x - w * Math.abs(dY / length1);
                vertices[1] = p2.y - w * Math.abs(dX / length1);

                rect.jointX1 = vertices[0];
                rect.jointY1 = vertices[1];

                vertices[3] = last_x - w * Math.abs(dY / length1);
                vertices[4] = last_y - w * Math.abs(dX / length1);
                vertices[6] = last_x + w * Math.abs(dY / length1);
                vertices[7] = last_y + w * Math.abs(dX / length1);

                vertices[9] = p2.x + w * Math.abs(dY / length1);
                vertices[10] = p2.y + w * Math.abs(dX / length1);
                rect.jointX2 = vertices[9];
                rect.jointY2 = vertices[10];

                startX1 = vertices[3];
                startY1 = vertices[4];
                startX2 = vertices[6];
                startY2 = vertices[7];

                if (colors != null) {
                    for (int j = 0; j < colors.length; j++) {
                        if (j < 4) {
                            colors[j] = currentColor[j];
                        } else if (j < 8) {
                            colors[j] = prevColor[j - 4];
                        } else if (j < 12) {
                            colors[j] = prevColor[j - 8];
                        } else {
                            colors[j] = currentColor[j - 12];
                        }
                    }
                }
            } else if (dX < 0 && dY < 0) { // 第三像限
                vertices[0] = last_x - w * Math.abs(dY / length1);
                vertices[1] = last_y + w * Math.abs(dX / length1);
                rect.jointX1 = vertices[3] = p2.x - w * Math.abs(dY / length1);
                rect.jointY1 = vertices[4] = p2.y + w * Math.abs(dX / length1);
                rect.jointX2 = vertices[6] = p2.x + w * Math.abs(dY / length1);
                rect.jointY2 = vertices[7] = p2.y - w * Math.abs(dX / length1);
                vertices[9] = last_x + w * Math.abs(dY / length1);
                vertices[10] = last_y - w * Math.abs(dX / length1);

                startX1 = vertices[0];
                startY1 = vertices[1];
                startX2 = vertices[9];
                startY2 = vertices[10];

                if (colors != null) {
                    for (int j = 0; j < colors.length; j++) {
                        if (j < 4) {
                            colors[j] = prevColor[j];
                        } else if (j < 8) {
                            colors[j] = currentColor[j - 4];
                        } else if (j < 12) {
                            colors[j] = currentColor[j - 8];
                        } else {
                            colors[j] = prevColor[j - 12];
                        }
                    }
                }
            } else { // 第四像限
                vertices[0] = last_x - w * Math.abs(dY / length1);
                vertices[1] = last_y - w * Math.abs(dX / length1);
                vertices[3] = p2.x - w * Math.abs(dY / length1);
                vertices[4] = p2.y - w * Math.abs(dX / length1);

                rect.jointX1 = vertices[3];
                rect.jointY1 = vertices[4];

                rect.jointX2 = vertices[6] = p2.x + w * Math.abs(dY / length1);
                rect.jointY2 = vertices[7] = p2.y + w * Math.abs(dX / length1);

                vertices[9] = last_x + w * Math.abs(dY / length1);
                vertices[10] = last_y + w * Math.abs(dX / length1);

                startX1 = vertices[0];
                startY1 = vertices[1];
                startX2 = vertices[9];
                startY2 = vertices[10];

                if (colors != null) {
                    for (int j = 0; j < colors.length; j++) {
                        if (j < 4) {
                            colors[j] = prevColor[j];
                        } else if (j < 8) {
                            colors[j] = currentColor[j - 4];
                        } else if (j < 12) {
                            colors[j] = currentColor[j - 8];
                        } else {
                            colors[j] = prevColor[j - 12];
                        }
                    }
                }
            }
            // The quad's colour buffer exists only for gradients; drawRectangles falls back to the
            // flat colour when it is null.
            rect.setBufferVertex(toFloatBuffer(vertices));
            if (colors != null) {
                rect.setBufferColor(toColorBuffer(colors));
            }
            result.add(rect);

            // 拐点处理：连接上一段的末端与本段的起始端
            if (i >= 2) {
                RectangleInfo prev = result.get(i - 2);
                float[] pp = new float[]{prev.jointX1, prev.jointY1, 0,
                        startX1, startY1, 0,
                        prev.jointX2, prev.jointY2, 0,
                        startX2, startY2, 0};
                prev.setJointVertexBuffer1(toFloatBuffer(pp));
                float[] pp2 = new float[]{prev.jointX1, prev.jointY1, 0,
                        startX2, startY2, 0,
                        prev.jointX2, prev.jointY2, 0,
                        startX1, startY1, 0};
                prev.setJointVertexBuffer2(toFloatBuffer(pp2));
            }

            last_x = p2.x;
            last_y = p2.y;
        }

        return result;
    }

    /**
     * Direct, native-order, 4 bytes per float and rewound to 0, as GL's pointer calls read the
     * buffer in place.
     */
    private FloatBuffer toFloatBuffer(float[] value) {
        ByteBuffer vlb = ByteBuffer.allocateDirect(value.length * 4);
        vlb.order(ByteOrder.nativeOrder());
        FloatBuffer vb = vlb.asFloatBuffer();
        vb.put(value);
        vb.position(0);
        return vb;
    }

    /**
     * Same layout as toFloatBuffer, holding four RGBA floats per vertex.
     */
    private FloatBuffer toColorBuffer(float[] value) {
        ByteBuffer vlb = ByteBuffer.allocateDirect(value.length * 4);
        vlb.order(ByteOrder.nativeOrder());
        FloatBuffer vb = vlb.asFloatBuffer();
        vb.put(value);
        vb.position(0);
        return vb;
    }

    /**
     * 绘制矩形列表
     */
    private void drawRectangles(GL10 gl, List<RectangleInfo> rectangles) {
        // Enables vertex arrays and back-face culling with counter-clockwise front faces, and
        // turns both off again at the end. Joints are painted before each body so the body
        // overlaps them.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glDisable(GL10.GL_DITHER);
        gl.glFrontFace(GL10.GL_CCW);

        for (RectangleInfo info : rectangles) {
            FloatBuffer jointVertexBuffer1 = info.getJointVertexBuffer1();
            if (jointVertexBuffer1 != null) {
                float[] joinColor = colorToFloats(info.getJointColor());
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, jointVertexBuffer1);
                gl.glColor4f(joinColor[0], joinColor[1], joinColor[2], joinColor[3]);
                gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);

                FloatBuffer jointVertexBuffer2 = info.getJointVertexBuffer2();
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, jointVertexBuffer2);
                gl.glColor4f(joinColor[0], joinColor[1], joinColor[2], joinColor[3]);
                gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
            }

            FloatBuffer vb = info.getBufferVertex();
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vb);
            FloatBuffer cb = info.getBufferColor();
            // Per-vertex colours and smooth shading give the gradient between two speed bands.
            if (cb != null) { // 渐变色
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl.glShadeModel(GL10.GL_SMOOTH);
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, cb);
            } else { // 纯色
                float[] color = colorToFloats(info.getColor());
                gl.glColor4f(color[0], color[1], color[2], color[3]);
            }
            gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
            // The colour array is switched off again so the next flat quad uses glColor4f.
            if (cb != null) {
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            }
        }

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glDisable(GL10.GL_CULL_FACE);
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            this.mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mapView != null) {
            this.mapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Cancels pending day and foot-list requests and drops queued handler messages; destroyed
        // is set last, after super.onDestroy.
        if (mapView != null) {
            this.mapView.onDestroy();
            this.mapView = null;
        }
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        MyVolley.cancelAllRequest(MyStorkeFootMapObject.class.getName());
        MyVolley.cancelAllRequest(footMarkTag);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        destroyed = true;
    }

    /**
     * Callers that may race the frame callback wrap this in drawSuspended plus drawLock. clearMap
     * true also starts over at the first trip in line mode.
     */
    private void clearTripData(boolean clearMap) {

        // Pending foot-list requests are cancelled so a late reply cannot refill the lists being
        // emptied.
        MyVolley.cancelAllRequest(MyStorkeFootMapObject.class.getName());
        MyVolley.cancelAllRequest(MyStrokeFootMapActivity5.class.getName());

        if (clearMapOnReset) {
            if (map != null) {
                map.clear();
            }
            clearMapOnReset = false;
        }

        this.polylines.clear();
        this.locations.clear();
        this.baiduLatLngs.clear();
        this.segmentColors.clear();
        coincideContainer.removeAllViews();
        drawProgress = 0;
        timeoutEnd = -1;
        timeoutStart = -1;

        // Line mode is the default after a clear; drawFoot and disposeTrip may switch to markers.
        displayState = DISPLAY_LINEPOINT;

        if (footMarkers != null) {
            footMarkers.clear();
        }
        if (lineMarkers != null) {
            lineMarkers.clear();
        }
        dataCleared = true;
        if (guideView != null) {
            guideView.setVisibility(View.VISIBLE);
        }

        if (clearMap) {
            tripIndex = 0;//新获取行程
            playMode = 1;
        }
        arrowContainer.removeAllViews();

        arrowsPlaced = false;

        // The next settled zoom will place arrows anew for the new drawing.
        waitZoomStable = true;
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Adds one arrow rotated by course, 7 px up and left of (x, y) inside arrowContainer.
     */
    private void addRotatedArrow(double x, double y, int course) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) x - 7, (int) y - 7, 0, 0);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(rotateBitmap(this.routeArrowBitmap, course));
        imageView.setLayoutParams(layoutParams);
        arrowContainer.addView(imageView);
    }

    /**
     * Called on the GL thread. Paints bitmap as a textured quad standing on the point, centred
     * horizontally and 5 GL units lower, sized by pixelScale: a 40 by 60 bitmap at pixelScale 0.5
     * is 20 wide and 30 tall.
     */
    private void drawEndpointIcon(BaiduMap baidu, MapStatus mapStatus, GL10 gl, LatLng latLng, Bitmap bitmap, int course) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // The recycle at the end applies to this rotated copy; a course of 0 would return the
            // original bitmap, so callers pass a non-zero course.
            bitmap = rotateBitmap(bitmap, course);
            PointF pointf = baidu.getProjection().toOpenGLLocation(latLng, mapStatus);
            pointf.y = pointf.y - 5;
            // 定义顶点buffer
            ByteBuffer vlb = ByteBuffer.allocateDirect(3 * 4 * 4);
            vlb.order(ByteOrder.nativeOrder());
            FloatBuffer npVertexBuffer = vlb.asFloatBuffer();
            float halfWidth = pixelScale * bitmap.getWidth() / 2;
            float height = pixelScale * bitmap.getHeight();

            npVertexBuffer.put(
                    new float[]{pointf.x - halfWidth, pointf.y, 0f, // 左下角
                            pointf.x + halfWidth, pointf.y, 0f, // 右下角
                            pointf.x - halfWidth, pointf.y + height, 0f, // 左上角
                            pointf.x + halfWidth, pointf.y + height, 0f}); // 右上角

            ByteBuffer ilb = ByteBuffer.allocateDirect(2 * 6);
            ilb.order(ByteOrder.nativeOrder());
            ShortBuffer np = ilb.asShortBuffer();
            np.put(new short[]{0, 1, 2, 1, 2, 3});

            // 定义纹理coordinate buffer
            ByteBuffer tlb = ByteBuffer.allocateDirect(4 * 2 * 4);
            tlb.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = tlb.asFloatBuffer();

            floatBuffer.put(new float[]{0, 1.0f, 1.0f, 1.0f, 0, 0,
                    1.0f, 0});

            np.position(0);
            npVertexBuffer.position(0);
            floatBuffer.position(0);

            // A texture is created from the bitmap only when none exists; here that is every call,
            // since the end of the method deletes it.
            if (textureId == -1) {
                int[] textures = new int[1];
                gl.glGenTextures(1, textures, 0);
                textureId = textures[0];
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            }

            // 开启纹理特性
            gl.glEnable(GL10.GL_TEXTURE_2D);

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            // 启动 blend，解决bitmap的四围为白色的问题
            gl.glEnable(GL10.GL_BLEND);
            // Source alpha blending lets the bitmap's transparent pixels show the map underneath.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            gl.glColor4f(1f, 1f, 1f, 1f);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

            //为顶点数组，纹理coordinate 数组指定数据
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, npVertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer);

            //用三角形条带绘制正方形
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT, np);

            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glDisable(GL10.GL_BLEND);
            // Deleting the texture and resetting textureId means every frame uploads the bitmap
            // again.
            gl.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
            bitmap.recycle();
        } else {
            Log.i(TAG, "drawMarker:bitmap == null ");
        }
    }

    /**
     * Rotates about the bitmap centre into a new filtered bitmap; a rotation of 0 or a null bitmap
     * returns the argument itself, so callers cannot assume a copy.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (rotate != 0 && bitmap != null) {
            // 根据rotate,旋转bitmap
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return b2;
        } else {
            return bitmap;
        }
    }

    private SparseArray<List<LinkedHashSet<Integer>>> buildIndexSets(BaiduMap baidu, int length) {
        return new SparseArray<>();
    }

    /**
     * 加载日期相关信息 最大和最小时间
     */
    private void loadDateBounds(final int mode) {
        // Both buffers are replaced at the start, so the paired calls from loadDatesForDay both
        // append into the buffers made by the later call. DATE_LEFT walks back from the current
        // month for the latest trip day; DATE_RIGHT walks forward from the fixed earliest month
        // for the first.
        maxDateBuffer = new StringBuffer();
        minDateBuffer = new StringBuffer();
        maxDateList.clear();
        minDateList.clear();
        Date nowTime = new Date();
        final Date earlyTime = DataFormat.getDate("2017-01-01 10:00:00");
        final Calendar calendar = Calendar.getInstance();

        if (mode == DATE_LEFT) {
            calendar.setTime(nowTime);
        } else {
            calendar.setTime(earlyTime);
        }

        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH) + 1;
        calendar.get(Calendar.DAY_OF_MONTH);

        DataRequestListener dateRequestListener = new DataRequestListener<FootMark>() {
            @Override
            public void onSuccessResponse(FootMark myStrokeFoot, int requestId) {
                if (myStrokeFoot.getDate().size() <= 0) {//当月没有行程则按方向前后逐月请求
                    if (mode == DATE_LEFT) {
                        calendar.add(Calendar.MONTH, -1);

                        int mYear = calendar.get(Calendar.YEAR);
                        int mMonth = calendar.get(Calendar.MONTH) + 1;

                        // The backward walk stops once it passes the fixed earliest month; the
                        // forward walk below stops past the current month.
                        if (DataFormat.getYearMonth(earlyTime) > DataFormat.getYearMonth(calendar.getTime())) {
                            Log.i(TAG, "onSuccessResponse: 超过最早时间");
                        } else {
                            footRequest.getMyStrokeDate(deviceUdid, mYear, mMonth, this, true);
                        }
                    } else {
                        calendar.add(Calendar.MONTH, 1);

                        int mYear = calendar.get(Calendar.YEAR);
                        int mMonth = calendar.get(Calendar.MONTH) + 1;

                        int nowMonth = DataFormat.getYearMonth(calendar.getTime());

                        if (nowMonth > DataFormat.getYearMonth(new Date())) {
                            Log.i(TAG, "onSuccessResponse:选择行程日期超过本月 ");
                        } else {
                            footRequest.getMyStrokeDate(deviceUdid, mYear, mMonth, this, true);
                        }
                    }
                } else if (mode == DATE_LEFT) {
                    // The latest day is stored at 00:00:00 and the earliest at 23:59:59, so a
                    // currentDate of 10:00:00 on the latest day is not before the max, disabling
                    // the right arrow, and on the earliest day is before the min, disabling the
                    // left one.
                    maxDateBuffer.append(myStrokeFoot.getYear());
                    maxDateBuffer.append("-");

                    int month = myStrokeFoot.getMonth();
                    if (month < 10) {
                        maxDateBuffer.append(0);
                        maxDateBuffer.append(month);
                    } else {
                        maxDateBuffer.append(month);
                    }
                    maxDateBuffer.append("-");
                    int day3 = (Integer) myStrokeFoot.getDate().get(myStrokeFoot.getDate().size() - 1);
                    if (day3 < 10) {
                        maxDateBuffer.append("0");
                        maxDateBuffer.append(day3);
                    } else {
                        maxDateBuffer.append(day3);
                    }
                    maxDateBuffer.append(" ");
                    maxDateBuffer.append("00:00:00");

                    Date maxD = DataFormat.getDate(maxDateBuffer.toString());

                    if (!currentDate.before(maxD)) {
                        Log.i(TAG, "onSuccessResponse:before = ");
                        dateToRightView.setImageResource(R.drawable.my_stroke_foot_date_to_right_image);
                    }
                    Log.i(TAG, "onSuccessResponse: maxData =" + String.valueOf(maxDateBuffer));
                } else {
                    minDateBuffer.append(myStrokeFoot.getYear());
                    minDateBuffer.append("-");

                    int month = myStrokeFoot.getMonth();
                    if (month < 10) {
                        minDateBuffer.append(0);
                        minDateBuffer.append(month);
                    } else {
                        minDateBuffer.append(month);
                    }
                    minDateBuffer.append("-");
                    int day4 = (Integer) myStrokeFoot.getDate().get(0);
                    if (day4 < 10) {
                        minDateBuffer.append("0");
                        minDateBuffer.append(day4);
                    } else {
                        minDateBuffer.append(day4);
                    }
                    minDateBuffer.append(" ");
                    minDateBuffer.append("23:59:59");

                    Date minD = DataFormat.getDate(minDateBuffer.toString());
                    if (currentDate.before(minD)) {
                        Log.i(TAG, "onSuccessResponse:before = ");
                        dateToLeftView.setImageResource(R.drawable.my_stroke_foot_date_to_left_image);
                    }

                    // The date switcher appears once the earliest bound is known.
                    if (dateContent.getVisibility() != View.VISIBLE) {
                        dateContent.setVisibility(View.VISIBLE);
                    }

                    Log.i(TAG, "onSuccessResponse: minData =" + String.valueOf(minDateBuffer));
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int requestId) {
                return false;
            }
        };

        footRequest.getMyStrokeDate(deviceUdid, mYear, mMonth, dateRequestListener, true);
    }

    /**
     * Creates the map straight away, then loads the given month's trip days into tripDates and
     * both date bounds; the day itself is fetched by the map's load callback.
     */
    private void loadDatesForDay(Date date, Bundle savedInstanceState) {
        initMap(savedInstanceState);

        DataRequestListener dateRequestListener = new DataRequestListener<FootMark>() {
            @Override
            public void onSuccessResponse(FootMark myStrokeFoot, int requestId) {
                tripDates.clear();
                int year = myStrokeFoot.getYear();
                int month = myStrokeFoot.getMonth();

                for (int i = 0; i < myStrokeFoot.getDate().size(); i++) {
                    StringBuffer bf = new StringBuffer();

                    int day2 = (Integer) myStrokeFoot.getDate().get(i);
                    bf.append(year);
                    bf.append("-");

                    if (month < 10) {
                        bf.append("0");
                        bf.append(month);
                        bf.append("-");
                    } else {
                        bf.append(month);
                        bf.append("-");
                    }
                    if (day2 < 10) {
                        bf.append("0");
                        bf.append(day2);
                        bf.append(" ");
                    } else {
                        bf.append(day2);
                        bf.append(" ");
                    }
                    StringBuffer bf3 = bf.append("10:00:00");
                    tripDates.add(bf3);
                }
                loadDateBounds(DATE_LEFT);
                loadDateBounds(DATE_RIGHT);
            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int requestId) {
                return false;
            }
        };

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        footRequest.getMyStrokeDate(deviceUdid, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                dateRequestListener, true);
    }

    /**
     * Parses "yyyy-MM-dd"; blank or unparsable input, or the day already shown, leaves everything
     * as it is. Otherwise reloads that month's trip days and then the day itself at its first
     * trip.
     */
    public void switchDay(String date) {
        if (!StringUtils.isBlank(date)) {
            final Date toDate;
            try {
                toDate = DataFormat.stringToDate(date, "yyyy-MM-dd");
            } catch (ParseException e) {
                Logger.error(TAG, e.getMessage());
                return;
            }

            if (DateUtils.isSameDay(toDate, currentDate)) {//显示的日期相同就没必要再进行切换
                Logger.debug(TAG, "swithToDay，和当前显示的日期为同一天，不执行任何操作");
            } else {

                DataRequestListener dateRequestListener = new DataRequestListener<FootMark>() {
                    @Override
                    public void onSuccessResponse(FootMark myStrokeFoot, int requestId) {

                        tripDates.clear();

                        int year = myStrokeFoot.getYear();
                        int month = myStrokeFoot.getMonth();

                        for (int i = 0; i < myStrokeFoot.getDate().size(); i++) {
                            StringBuffer bf = new StringBuffer();

                            int day2 = (Integer) myStrokeFoot.getDate().get(i);
                            bf.append(year);
                            bf.append("-");

                            if (month < 10) {
                                bf.append("0");
                                bf.append(month);
                                bf.append("-");
                            } else {
                                bf.append(month);
                                bf.append("-");
                            }
                            if (day2 < 10) {
                                bf.append("0");
                                bf.append(day2);
                                bf.append(" ");
                            } else {
                                bf.append(day2);
                                bf.append(" ");
                            }
                            StringBuffer bf3 = bf.append("10:00:00");
                            tripDates.add(bf3);
                        }
                        loadFootData(deviceUdid, toDate, 999);
                    }

                    @Override
                    public boolean onErrorResponse(DataRequestException error, int requestId) {
                        return false;
                    }
                };

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(toDate);

                footRequest.getMyStrokeDate(deviceUdid, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, dateRequestListener, true);
            }
        }
    }

    /**
     * 显示加载对话框，未初始化时先创建
     */
    private void showLoadingDialog() {
        // The dialog is created once and reshown afterwards; this activity is its cancel listener.
        if (loadingDialog == null) {
            loadingDialog = UIHelper.showCommonLoadingDiaLog(this, null, true);
            loadingDialog.setOnCancelListener(this);
        } else {
            loadingDialog.show();
        }
    }

    /**
     * The posted runnable sleeps 400 ms on the UI thread before hiding; loadingView goes away only
     * once points exist, while the dialog closes in any case.
     */
    private void dismissLoadingDialog() {
        //取消地图加载显示
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                    if (baiduLatLngs != null && baiduLatLngs.size() > 0) {
                        if (loadingView.getVisibility() != View.GONE) {
                            loadingView.setVisibility(View.GONE);
                        }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode: 1 carries the calendar's chosen day, tripListRequestCode the
        // trip list's choice.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1) {
            String dateTime = data.getStringExtra("foot.date.new");
            this.switchDay(dateTime);
        } else if (resultCode == tripListRequestCode) {
            String dateTime = data.getStringExtra("dateTime");
            int datePosition = data.getIntExtra("datePosition", 0);
            long time = data.getLongExtra("getTime", 0);
            Logger.debug(TAG, "返回回来的数据 dateTime：" + dateTime + "- getTime:" + time + " - datePosition:" + datePosition);
            String currentDateTime = DataFormat.dateToString(currentDate, getString(R.string.eb_date_formats));
            Date toDate = null;
            // "getTime" is in milliseconds; formatting and reparsing with a seconds pattern drops
            // the milliseconds.
            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String toTime = sdr.format(new Long(time));
            try {
                toDate = sdr.parse(toTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Same day: only the selected trip is redrawn, reusing footMapObject without a new
            // request.
            if (dateTime.equalsIgnoreCase(currentDateTime)) {

                footMapObject.getMyStrokeTripInfos();
                tripIndex = datePosition;

                if (!isPlaying) {
                    clearMapOnReset = true;

                    if (drawTask != null) {
                        drawTask.cancel(true);
                    }
                    drawSuspended = true;
                    synchronized (drawLock) {
                        clearTripData(false);
                    }
                    drawSuspended = false;
                    refreshMap();

                    updateDateText(currentDate);

                    executeFootTask(footMapObject, new Date(), tripIndex, false, false, 1);
                }
            } else {
                // Another day: its data is fetched and datePosition selects the trip once it
                // arrives.
                if (!isPlaying && tripReady) {
                    tripIndex = datePosition;
                    clearTripData(true);
                    Logger.debug(TAG, "查找地址 dateTime：" + dateTime + "- toDate:" + toDate + " - datePosition:" + datePosition);
                    loadFootData(deviceUdid, toDate, datePosition);
                    tripReady = false;
                }
            }
        }
    }

    /**
     * 点击后会让dialog 消失
     */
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
     * Each call starts a new task on the shared pool; nothing here stops an earlier one.
     */
    private void executeFootTask(MyStorkeFootMapObject myStorkeFootMapObject, Date date, int datePosition,
                                 boolean isAutoPlay, boolean isClick, int playMode) {
        Logger.debug(TAG, "选择的是显示第几条轨迹:" + datePosition);
        new MyAsyncTask(myStorkeFootMapObject, date, datePosition, isAutoPlay, isClick, playMode)
                .executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * onPreExecute on the UI thread clamps the index, fills the texts and the location list;
     * doInBackground builds markers and colours under drawLock; onPostExecute hides the guide and
     * finishes with disposeTrip.
     */
    private class MyAsyncTask extends AsyncTask<Void, Integer, Void> {
        private MyStorkeFootMapObject footObject;
        private Date date;

        /**
         * Task's own copy of the trip index, clamped together with the activity field in
         * onPreExecute.
         */
        private int tripIndex;
        private boolean isAutoPlay;
        private boolean isClick;
        private int playModeValue;

        public MyAsyncTask(MyStorkeFootMapObject footObject, Date date, int tripIndex, boolean isAutoPlay,
                           boolean isClick, int playMode) {
            this.footObject = footObject;
            this.date = date;
            this.tripIndex = tripIndex;
            this.isAutoPlay = isAutoPlay;
            this.isClick = isClick;
            this.playModeValue = playMode;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.e(TAG, "doInBackground: ");
            drawTrackInBackground();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.e(TAG, "onProgressUpdate: ");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.e(TAG, "onPreExecute: " + isAutoPlay);
            Logger.debug(TAG, "地图显示不出来，啥玩意: onPreExecute  0 ");
            showLoadingDialog();

            loadingDialog.setCanceledOnTouchOutside(false);
            // Returning true consumes every key, so the back key cannot dismiss the dialog while a
            // trip is drawn.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                        Log.e(TAG, " mLoadingDialog 监听返回键 ");
                    }
                    return true;
                }
            });

            // Clamping examples with 3 trips: -1 becomes 0 and 99 becomes 2; both this task's copy
            // and the activity's tripIndex change.
            if (tripIndex < 0) {
                tripIndex = 0;
                MyStrokeFootMapActivity5.this.tripIndex = 0;
            }

            List<MyStrokeTripInfo> trips = footMapObject.getMyStrokeTripInfos();

            if (tripIndex >= trips.size()) {//如果选择的行程序号超过了行程总数 则默认为最后一条
                tripIndex = trips.size() - 1;
                MyStrokeFootMapActivity5.this.tripIndex = trips.size() - 1;
            }

            Logger.debug(TAG, "地图显示不出来，啥玩意: onPreExecute  1 ");
            // Texts first, then the location list, which doInBackground reads next.
            drawFootView(this.footObject, tripIndex, this.isAutoPlay, this.isClick, this.playModeValue);
            Logger.debug(TAG, "地图显示不出来，啥玩意: onPreExecute  2 ");
            drawMapStartOrEndIcon(this.footObject, tripIndex, this.isAutoPlay, this.isClick, this.playModeValue);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Logger.debug(TAG, "地图显示不出来，啥玩意: onPostExecute  3 ");
            Log.e(TAG, "onPostExecute: ");
            drawMapDoen();

            disposeTrip(this.footObject, tripIndex, this.isAutoPlay, this.isClick, this.playModeValue);
        }
    }

    /**
     * Raises drawSuspended and leaves it raised; disposeTrip lowers it once the new drawing is
     * complete, so frames skip the half-built data in between.
     */
    public void drawFootView(MyStorkeFootMapObject myStorkeFootMapObject, int tripIndex, boolean isAutoPlay,
                             boolean isClick, int playMode) {

        arrowContainer.setVisibility(View.VISIBLE);

        drawSuspended = true;
        this.isAutoPlay = isAutoPlay;

        List<MyStrokeTripInfo> trips = myStorkeFootMapObject.getMyStrokeTripInfos();

        if (trips != null && trips.size() > 0) {

            // tripIndex is in range here because onPreExecute clamped it.
            MyStrokeTripInfo myStrokeTripInfo = trips.get(tripIndex);

            String time = DataFormat.secToTime(myStrokeTripInfo.getDuration());
            tripSummaryText.setText("用时：" + time + "|里程：" + myStrokeTripInfo.getMile() + "km|均速："
                    + myStrokeTripInfo.getSpeed() + "km/h|耗电：" + myStrokeTripInfo.getEnergy() + "kw.h");
            startAddressText.setText(myStrokeTripInfo.getStartAddress());
            endAddressText.setText(myStrokeTripInfo.getEndAddress());

            startTimeText.setText(DataFormat.stampToDate(myStrokeTripInfo.getBegin() + ""));
            endTimeText.setText(DataFormat.stampToDate(myStrokeTripInfo.getEnd() + ""));

            footAnim.setStartEndTime(myStrokeTripInfo.getBegin(), myStrokeTripInfo.getEnd());
        }
    }

    /**
     * Clears the old trip data, then fills locations: the whole day when isAutoPlay, else the
     * selected trip's filtered points, or the whole day's filtered points when the index has no
     * trip. Ends by updating the empty view and play button from the point count.
     */
    public void drawMapStartOrEndIcon(MyStorkeFootMapObject myStorkeFootMapObject, int tripIndex, boolean isAutoPlay,
                                      boolean isClick, int playMode) {
        //获取行程数
        List<MyStrokeTripInfo> trips = myStorkeFootMapObject.getMyStrokeTripInfos();
        clearTripData(false);
        Log.w(TAG, "显示全部轨迹点:" + isAutoPlay);
        if (isAutoPlay) {//显示全部的点
            this.startBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.my_stroke_show_all_start_image);
            this.endBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.my_stroke_show_all_end_image);

            // Whole-day mode copies the reply's locations without filtering and labels the ends
            // with the first and last landmarks.
            locations.addAll(myStorkeFootMapObject.getLocation());
            Log.i(TAG, "drawFoot:all = " + locations.size());

            startAddressText.setText(locations.get(0).getLandmark());
            endAddressText.setText(locations.get(locations.size() - 1).getLandmark());

            startStatusView.setImageResource(R.drawable.my_stroke_show_all_start_image);
            endStatusView.setImageResource(R.drawable.my_stroke_show_all_end_image);

        } else {

            this.startBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.my_stroke_start_point_image);
            this.endBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.my_stroke_end_point_image);

            noTripView.setVisibility(View.GONE);
            carTopLayout.setVisibility(View.VISIBLE);

            startStatusView.setImageResource(R.drawable.my_stroke_text_start_image1);
            endStatusView.setImageResource(R.drawable.my_stroke_text_end_image);

            Log.w(TAG, "显示全部轨迹点:有没有行程：" + trips);
            Log.w(TAG, "显示全部轨迹点:有没有行程：" + trips.size() + " -index:" + tripIndex);

            if (trips != null && trips.size() > 0 && trips.size() - 1 >= tripIndex) {
                Log.w(TAG, "显示全部轨迹点:有行程");

                MyStrokeTripInfo myStrokeTripInfo = trips.get(tripIndex);
                myStorkeFootMapObject.getLocation();
                // The trip's bean list goes through LocationFilter before being copied into
                // locations.
                LocationFilter.filterForMyStrokeFoot(myStrokeTripInfo.getBeanList());
                locations.addAll(myStrokeTripInfo.getBeanList());

                Log.i(TAG, "drawFoot:if = " + locations.size());

            } else {
                Log.w(TAG, "显示全部轨迹点:没有行程");

                LocationFilter.filterForMyStrokeFoot(myStorkeFootMapObject.getLocation());
                locations.addAll(myStorkeFootMapObject.getLocation());

                Log.i(TAG, "drawFoot:else = " + locations.size());
                noTripView.setVisibility(View.VISIBLE);
                carTopLayout.setVisibility(View.GONE);

                if (locations.size() > 0) {
                    startStatusView.setImageResource(R.drawable.my_stroke_show_all_start_image);
                    endStatusView.setImageResource(R.drawable.my_stroke_show_all_end_image);
                    String startAddress = locations.get(0).getLandmark();
                    String endAddress = locations.get(locations.size() - 1).getLandmark();

                    startAddressText.setText(startAddress);
                    endAddressText.setText(endAddress);
                }

                // No trip to animate, so the loading dialog closes here.
                dismissLoadingDialog();
            }
        }

        int locationSize = locations.size();
        updateEmptyState(locationSize);
    }

    /**
     * Hides the guide overlay after a 500 ms sleep inside the posted runnable on the UI thread.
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
     * Final step of a trip draw on the UI thread: marks the day ready, sets endpoint icons,
     * applies marker mode for playMode 2, then lowers drawSuspended so frames paint the new data.
     */
    public void disposeTrip(MyStorkeFootMapObject myStorkeFootMapObject, int tripIndex, boolean isAutoPlay,
                            boolean isClick, int playMode) {

        tripReady = true;
        Log.i(TAG, "drawFoot: =" + locations.size());
        // Without markers the arrow pass in handler message 1 never runs, so switching is
        // re-enabled here.
        if (footMarkers == null || footMarkers.size() == 0 || lineMarkers == null || lineMarkers.size() == 0) {
            isInteractable = true;
        } else {
            //动态显示控制头部部分的图标
            if (isAutoPlay) {
                footMarkers.get(0).setIcon(allStartIcon);
                footMarkers.get(footMarkers.size() - 1).setIcon(allEndIcon);

                lineMarkers.get(0).setIcon(allStartIcon);
                // lineMarkers has the same size as footMarkers, so the same last index applies.
                lineMarkers.get(footMarkers.size() - 1).setIcon(allEndIcon);
            } else {
                footMarkers.get(0).setIcon(startMarkerIcon);
                footMarkers.get(footMarkers.size() - 1).setIcon(endMarkerIcon);

                lineMarkers.get(0).setIcon(startMarkerIcon);
                lineMarkers.get(footMarkers.size() - 1).setIcon(endMarkerIcon);
            }
        }

        // Same switch to marker mode as the mode button, applied after the drawing is rebuilt.
        if (playMode == 2 && !segmentColors.isEmpty()) {
            this.arrowContainer.setVisibility(View.GONE);

            this.moveCameraToBounds(this.locations);
            if (this.footMarkers != null && lineMarkers != null) {
                int size = this.footMarkers.size();
                for (int i = 0; i < size; i++) {
                    CMarker marker = this.footMarkers.get(i);
                    CMarker marker1 = lineMarkers.get(i);
                    if (!marker.isVisible()) {
                        marker.setVisible(true);
                    }
                    if (!marker1.isVisible()) {
                        marker1.setVisible(true);
                    }
                }
            }

            this.linePointButton.setImageResource(R.drawable.my_stroke_map_line_btn);

            displayState = DISPLAY_FOOTMARK;

            resetAnimState();
            int childCount = coincideContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = coincideContainer.getChildAt(i);
                if (view.getVisibility() != View.INVISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            this.hiddenIndexes.clear();
        }

        // Drawing resumes only now that every list for the trip is complete.
        drawSuspended = false;
        refreshMap();
    }

    //画轨迹点
    private void drawTrackInBackground() {
        // Holding drawLock while drawFoot fills the lists keeps the frame callback from reading
        // them part-built.
        synchronized (drawLock) {
            drawFoot(locations);
            return;
        }
    }

    private void setupTripList(MyStorkeFootMapObject tripObject) {
        /*** 行程列表 */
        tripAdapter = new AdapterStrokeFoot(this, tripObject.getMyStrokeTripInfos());
        tripRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        tripRecyclerView.setAdapter(tripAdapter);

        tripAdapter.SetOnRecycleClick(new AdapterStrokeFoot.OnRecycleClick() {
            @Override
            public void onClick(int index) {
                Logger.info(TAG, "点击行程轨迹的第几天数据： position:" + index);
                checkTrip(index);
            }
        });
    }

    /**
     * Same as the trip arrow buttons but jumps to a given index; ignored on a fast double click,
     * during playback, or while a switch is in progress.
     */
    public void checkTrip(int tripIndex) {
        Log.i(TAG, "点击了 checkTrip :" + isPlaying + "-3:" + isInteractable);
        if (ButtonUtils.isFastDoubleClick() || isPlaying || !isInteractable) {
            return;
        }

        isInteractable = false;
        Log.i(TAG, "onClick: 切换了行程 = " + isInteractable);
        clearMapOnReset = true;

        this.tripIndex = tripIndex;

        if (drawTask != null) {
            drawTask.cancel(true);
        }
        drawSuspended = true;
        synchronized (drawLock) {
            clearTripData(false);
        }
        drawSuspended = false;
        refreshMap();

        updateDateText(currentDate);
        executeFootTask(footMapObject, new Date(), this.tripIndex, false, false, playMode);
    }

    //设置动画
    public void setAnimPoint() {

        // Builds the screen-space path footAnim moves the arrow and car along; it runs after map
        // render because it needs current projections and the measured arrow size.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animArrow.setVisibility(View.INVISIBLE);
            }
        });
        List pointList = new ArrayList<>();
        int size = locations.size();
        // One second per point up to ten: 4 points give 4000 ms, 25 give 10000 ms.
        int animDuration = size > 10 ? 10 * 1000 : size * 1000;

        int[] heightWidth = {animArrow.getMeasuredHeight(), animArrow.getMeasuredWidth()};
        float mHeight = heightWidth[0] / 2f;
        float mWidth = heightWidth[1] / 2f;
        //构建原始的散点
        for (int i = 0; i < size; i++) {
            Point point = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Each point is moved left and up by half the arrow size plus fixed fractions of the
            // display width and height.
            float w1 = (float) (dm.widthPixels * 0.08425925926);
            float h1 = (float) (dm.heightPixels * 0.0588541667);

            MyStrokePoint1 strokePoint = new MyStrokePoint1(point.x - mHeight - w1, point.y - mWidth - h1);
            strokePoint.setMsl(locations.get(i));
            pointList.add(strokePoint);
        }

        //点坐标转换为点距离
        float totalLength = 0;
        // Records each segment's length and its cumulative start and end: points (0,0), (3,4),
        // (3,10) give lengths 5 and 6, ranges 0-5 and 5-11, and a total of 11.
        for (int i = 1; i < pointList.size(); i++) {
            MyStrokePoint1 last = (MyStrokePoint1) pointList.get(i - 1);     // 前一个点
            MyStrokePoint1 currentPoint = (MyStrokePoint1) pointList.get(i);   // 当前点
            float l = (float) Math.hypot(currentPoint.getX() - last.getX(), currentPoint.getY() - last.getY());// 两个点之间的直线距离
            currentPoint.setL(l);
            currentPoint.setSl(totalLength);
            totalLength += l;
            currentPoint.setEl(totalLength);
        }
        Logger.debug(TAG, "设置动画 lines：" + polylines.size() + "-locations:" + locations.size() + "-mList:" + pointList.size());

        footAnim.setCarAnim(lineView, carInfoLayout);
        // Each layout step of the animation updates the info texts from the point it reached.
        footAnim.setMapAnim(totalLength, animArrow, pointList, new MyStrokeFootAnim5.MapAnimListener() {
            @Override
            public void onLayout(MyStrokePoint point, int l, int t, int r, int b) {
                Logger.debug(TAG, "动画位置：l:" + l + "-t:" + t + "-r:" + r + "-b:" + b);
                showDataAnim(point.getMsl());
            }
        });
        footAnim.setAnimDuration(animDuration);

        footAnim.showCar();//初始化起点位置

        // The path now matches the current screen positions, so startPlayback may play it.
        animReady = true;

        Logger.debug(TAG, "设置动画 - 完成");

        // Pause, end and info callbacks clear isPlaying; pause and end also restore the button and
        // map gestures.
        footAnim.setListener(new MyStrokeFootAnim5.AnimListener() {
            @Override
            public void onAnimPause(long playTime) {
                Log.i(TAG, "动画被 暂停 ");
                playButton.setSelected(false);
                isPlaying = false;
                setMapGesturesEnabled(true);
            }

            @Override
            public void onAnimEnd() {
                Log.i(TAG, "动画  结束");
                playButton.setSelected(false);
                isPlaying = false;
                setMapGesturesEnabled(true);
            }

            @Override
            public void onAnimRestart() {
                Log.i(TAG, "动画被 重新播放 ");
                if (animArrow.getVisibility() != View.VISIBLE) {
                    animArrow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void showMapInfo(long playTime) {
                Log.i(TAG, "显示的是某一刻的时间：" + DataFormat.stampToDate(playTime + ""));
                footAnim.showMoveMapIcon(animArrow);
                isPlaying = false;
            }

            @Override
            public void showPauseMapInfo(long playTime) {
                isPlaying = false;
            }

            @Override
            public void heidMapIcon() {
                if (animArrow.getVisibility() != View.INVISIBLE) {
                    animArrow.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void moveMapIcon(MyStrokePoint point, int l, int t, int r, int b) {
                Logger.debug(TAG, "手指滑动时候图片位置坐标：l:" + l + "-t:" + t + "-r:" + r + "-b:" + b);
                if (animArrow.getVisibility() != View.VISIBLE) {
                    animArrow.setVisibility(View.VISIBLE);
                }

                animArrow.layout(l, t, r, b);
            }
        });
    }

    public void showToastMsg(String msg) {
        MyMessageUtil.getInstance(this).setMessage(msg);
    }

    /**
     * 根据时间戳获取最接近的轨迹点
     */
    public MyStorkeLocationBean getPauseTimeStrokeInfo(long playTime) {

        // Example: times 100 and 160 with playTime 140 give the later point, since 20 < 40; a tie
        // returns the earlier point.
        Logger.info(TAG, "locations.size:" + locations.size() + " -lines:" + polylines.size() + " - baiduLatLng:" + baiduLatLngs.size());

        // The first point at or after playTime is compared with the one before it; playTime
        // earlier than every point returns the first, later than all returns the last. locations
        // must not be empty.
        for (int i = 1; i < locations.size(); i++) {

            MyStorkeLocationBean current = locations.get(i);
            MyStorkeLocationBean last = locations.get(i - 1);

            if (playTime <= current.getTime()) { // playTime 在 last和 current 之间
                long a1 = playTime - last.getTime();
                long a2 = current.getTime() - playTime;

                if (a1 <= a2) {
                    return last;
                } else if (a2 <= a1) {
                    return current;
                }
            }
        }

        MyStorkeLocationBean current = locations.get(locations.size() - 1);

        return current;
    }

    /**
     * Views of the info strip filled by showDataAnim during playback.
     */
    private void initAddressViews() {
        addressText = (TextView) findViewById(R.id.tv_address);
        timeText = (TextView) findViewById(R.id.tv_time);
        accuracyText = (TextView) findViewById(R.id.tv_accuracy);
        speedText = (TextView) findViewById(R.id.tv_speed);
    }

    /**
     * A null bean leaves the texts unchanged.
     */
    public void showDataAnim(MyStorkeLocationBean mslBean) {
        if (mslBean != null) {
            addressText.setText(mslBean.getLandmark());
            timeText.setText(DataFormat.StringToDateString(mslBean.getTime() + ""));

            accuracyText.setText("精度" + mslBean.getAccuracy() + "m");
            speedText.setText("速度" + mslBean.getSpeed() + "km/h");
        }
    }

    /**
     * Holds a bitmap with its map position, trip numbering and an end-of-trip flag; tripIndex2
     * starts at -1.
     */
    private class BitmapInfo {

        private Bitmap bitmap;
        private LatLng latLng;
        private boolean isTripEnd;
        private int tripIndex;
        private int tripIndex2 = -1;

        private int tripNum;

        public BitmapInfo(Bitmap bitmap, LatLng latLng, int tripIndex, boolean isTripEnd, int tripNum) {
            this.bitmap = bitmap;
            this.latLng = latLng;
            this.tripIndex = tripIndex;
            this.isTripEnd = isTripEnd;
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
            return isTripEnd;
        }

        public void setIsTripEnd(boolean isTripEnd) {
            this.isTripEnd = isTripEnd;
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
     * Per-segment GL data from buildRectangles: quad vertices, optional per-vertex colours for
     * gradients or a flat colour, and two joint quads with their colour linking the previous
     * segment's end to the next one's start.
     */
    private class RectangleInfo {
        private FloatBuffer vertexBuffer; // 顶点buffer
        private ShortBuffer orderBuffer; // 顶点读取顺序
        private FloatBuffer colorBuffer; // 顶点颜色
        private int color; // 矩形颜色
        private FloatBuffer jointVertexBuffer1; // 拐点顶点buffer
        private FloatBuffer jointVertexBuffer2; // 拐点顶点buffer
        private ShortBuffer jointOrderBuffer1; // 拐点顶点读取顺序
        private ShortBuffer jointOrderBuffer2; // 拐点顶点读取顺序
        /**
         * Corners of the quad's far-end edge, written by buildRectangles and read when the
         * following segment builds the joint quads.
         */
        public float jointX1;
        public float jointX2;
        public float jointY1;
        public float jointY2;
        private int jointColor; // 拐点颜色
        private boolean filledByColor = true; // 是否由color进行填充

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

        public void setBufferVertex(FloatBuffer buffer) {
            vertexBuffer = buffer;
            filledByColor = false;
        }

        public void setBufferOrder(ShortBuffer buffer) {
            orderBuffer = buffer;
        }

        public void setBufferColor(FloatBuffer floatBuffer) {
            colorBuffer = floatBuffer;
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

        public void setJointVertexBuffer1(FloatBuffer jointVertexBuffer) {
            this.jointVertexBuffer1 = jointVertexBuffer;
        }

        public void setJointVertexBuffer2(FloatBuffer jointVertexBuffer) {
            this.jointVertexBuffer2 = jointVertexBuffer;
        }

        public ShortBuffer getJointOrderBuffer1() {
            return jointOrderBuffer1;
        }

        public ShortBuffer getJointOrderBuffer2() {
            return jointOrderBuffer2;
        }

        public void setJointOrderBuffer1(ShortBuffer buffer) {
            this.jointOrderBuffer1 = buffer;
        }

        public void setJointOrderBuffer2(ShortBuffer buffer) {
            this.jointOrderBuffer2 = buffer;
        }

        public int getJointColor() {
            return jointColor;
        }

        public void setJointColor(int jointColor) {
            this.jointColor = jointColor;
        }
    }
}
