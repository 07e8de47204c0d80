/*
 * Shows one day of a device's recorded positions on a Baidu map, as a single trip's route or as
 * all of the day's points, with day and trip switching, marker selection and playback. A day is
 * picked from per-month lists of days with data, and loadFootData fetches that day's object.
 * MyAsyncTask then fills locations on the UI thread, builds markers, latLngs and speedColors on a
 * worker thread, and finishes icons and view mode in disposeTrip. On every frame the map's GL
 * callback reads those lists to draw the route as coloured quads with textured start and end
 * icons, and posts handler messages that lay out arrow views. Code that changes those lists while
 * a frame may be drawing first sets suspendDraw and takes drawLock, then calls refreshStartPoint
 * to force a redraw.
 */
package com.fentarex.niu.ui.ebicycle;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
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

import java.nio.Buffer;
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
 * 我的行程足迹
 */
public class MyStrokeFootMapActivity4 extends CommonActivity implements DialogInterface.OnCancelListener
{
	/**
	 * Used as the log tag and passed to the CommonActivity constructor.
	 */
	private static final String logTag = MyStrokeFootMapActivity4.class.getSimpleName();
	/**
	 * Tag given to footDataRequest for its month-list requests; onDestroy cancels pending requests
	 * under the same tag.
	 */
	private static final String footMarkTag = logTag + "_FootMark";

	/** 轨迹线模式（OpenGL 绘制行程线）*/
	private static final int MAP_MODE_TRIP = 0;
	/** 足迹点模式（显示点位 Marker）*/
	private static final int MAP_MODE_POINT = 1;

	/** 足迹占位*/
	private FrameLayout coincideContainer;
	/**
	 * Read on the GL thread at the start of every frame. While it is true the frame callback draws
	 * nothing and does not wait on drawLock. Callers set it before taking drawLock for a reset and
	 * clear it afterwards.
	 */
	private volatile boolean suspendDraw;

	/** 坐标*/
	private List<CMarker> footMarkers;//足迹
	/**
	 * Markers parallel to locations: each list gets one marker per drawn location, index i
	 * matching locations[i], so loops over footMarkers.size() also index routeMarkers. Point mode
	 * shows both lists; the marker playback reveals foot markers alone.
	 */
	private List<CMarker> routeMarkers;//行程

	/**
	 * Marker icons: start and end icons for foot and route markers, circle icons built by
	 * createPointIcon, the arrow used for the selection and position markers, and the alternate
	 * start and end icons that disposeTrip applies when all locations are shown.
	 */
	private CBitmapDescriptor startIcon;
	private CBitmapDescriptor routeStartIcon;
	private CBitmapDescriptor endIcon;
	private CBitmapDescriptor routeEndIcon;
	private CBitmapDescriptor levelCircleIcon;
	private CBitmapDescriptor outtimeCircleIcon;
	private CBitmapDescriptor arrowIcon;
	private CBitmapDescriptor showAllStartIcon;
	private CBitmapDescriptor showAllEndIcon;

	/**
	 * Bitmaps drawn as GL textures: startBitmap and endBitmap are uploaded each frame at the first
	 * and last latLngs and are swapped by drawMapStartOrEndIcon; routeArrowBitmap is rotated for
	 * each arrow view.
	 */
	private Bitmap startBitmap;
	private Bitmap endBitmap;
	private Bitmap routeArrowBitmap;
	private Bitmap showAllStartBitmap;
	private Bitmap showAllEndBitmap;

	private int pointWidth;
	/**
	 * Colour for segments outside the highlighted range, and for every segment when highlightStart
	 * equals highlightEnd.
	 */
	int outtimeColor;

	private ImageView endStatusImage;
	private ImageView dateToLeftImage;
	private ImageView dateToRightImage;
	private LinearLayout dateLeftLayout;
	private LinearLayout dateRightLayout;
	private Calendar nowCalendar;
	private Date nowDate;
	/**
	 * Set true once disposeTrip finishes a draw. The date arrows and a trip-list result for
	 * another day act only while it is true, and they clear it again when they start a new day's
	 * load.
	 */
	private boolean tripReady;//点到相应的线路才进行切换
	private float startIconHalfHeight;
	private View bottomFootContent;//底部覆盖内容
	private CMarker selectedMarker;
	private TextView tripTimeText;
	private TextView landmarkNameText;
	private TextView secondLandmarkText;
	private TextView speedText;
	private TextView accuracyText;
	private View noTripContent;//没有行程时候底部覆盖内容
	private View guideView;
	private Calendar sweepCalendar;
	private List<StringBuffer> dateStrings;
	private RelativeLayout arrowContainer;
	/**
	 * Zoom of the last frame drawn in trip mode; handler message 4 picks its arrow spacing from
	 * the integer part.
	 */
	private float lastZoom;
	/**
	 * Passed as playMode to startTripTask: 2 makes disposeTrip switch to point mode, 1 stays in
	 * trip mode. The line toggle sets it and resetTripState(true) restores 1.
	 */
	private int tripViewState;
	private Dialog mLoadingDialog;
	private int pointHeight;//足迹点的高度
	/**
	 * OpenGL units per screen pixel, measured once in onMapLoaded and used to size the endpoint
	 * textures.
	 */
	private float glPixelScale;
	private volatile int drawCursor;
	private TextView tripSummaryText;
	private TextView startAddressText;
	private TextView endAddressText;
	/**
	 * Position in footMapObject's trip list; MyAsyncTask.onPreExecute clamps it into range before
	 * drawing.
	 */
	private int tripIndex;//行程的标记
	private MyStorkeFootMapObject footMapObject;
	private boolean pendingRedraw;
	private FrameLayout pointView;
	private FrameLayout pointNumberParent;
	private int pointBitmapSize;
	private FootDataRequest footDataRequest;
	private volatile boolean isPlaying;
	private Thread playThread;
	private boolean isDestroyed;
	private AnimatorSet animatorSet;
	private boolean singleTrip;
	private ImageView startStatusImage;
	private StringBuffer maxDateText;
	private StringBuffer minDateText;
	private FrameLayout startLoadingView;//开启页面的时候加载覆盖的页面
	private FrameLayout activityGuideView;//第一次跳转页面的时候引导页
	private boolean tripChanging;
	private boolean switchEnabled;
	private LinearLayout dateContent;// 日期的Layout
	private SlidingUpPanelLayout slidingPanel;

	/** 普通车的控件*/
	private LinearLayout carTopLayout;
	private ImageView carImage;
	private View lineView;
	private MyStrokeFootAnim4 footAnim;
	private ImageView dateMoreImage;
	private RecyclerView tripRecycler;
	private AdapterStrokeFoot tripAdapter;//行程侧滑

	/** 车辆的起停点*/
	private TextView startTimeText;
	private TextView endTimeText;
	private LinearLayout carView;
	private TextView carTimeText;
	private CMarker positionMarker;
	/**
	 * Set when redrawRoute builds a new route; the next render-finished callback rebuilds the
	 * playback path with setAnimPoint and clears it.
	 */
	private boolean needAnimPoints;
	/**
	 * Screen position of the first arrow at its last layout by message 1 or 3; message 2 shifts
	 * the arrow container by how far that point has moved since. hasFirstPoint makes each
	 * trip-mode frame post message 3.
	 */
	private int firstPointX;
	private int firstPointY;
	private boolean hasFirstPoint;

	private String deviceUdid;
	/**
	 * A non-zero checkTime from the intent selects the starting day through loadDatesAndMap; zero
	 * starts from the last day with data in selectedDate's month.
	 */
	private Integer checkTime;
	private boolean isGspeed;
	private CMapView mapView;
	private CMap map;
	/**
	 * Polygon added by drawMapMasking, kept so the next call can remove it first.
	 */
	private CPolygon maskPolygon;
	private Date selectedDate;
	/**
	 * Index order shared by every route quad: two triangles over its four vertices.
	 */
	private ShortBuffer indexBuffer;
	private int screenWidth;
	private int viewHeight;
	private int pointViewSize;
	private int pointViewPadding;
	private float lineWidth;
	private TextView dateText;
	private View tripArrowView;
	private View playButton;
	private ImageView lineToggleButton;
	private View emptyView;
	private TextView emptyTextView;
	private Bitmap arrowBitmap;
	/**
	 * AsyncTask that hands a fetched day to the UI thread; cancelled before any new load or trip
	 * switch.
	 */
	private AsyncTask<MyStorkeFootMapObject, Integer, Void> loadTask = null;
	/**
	 * Guards latLngs, speedColors, locations and the marker lists between the GL thread, the
	 * route-building worker and the UI handlers.
	 */
	private Object drawLock = new Object();
	/**
	 * Volatile because the GL thread reads it each frame; MAP_MODE_TRIP draws GL quads and arrows,
	 * MAP_MODE_POINT leaves the route to markers.
	 */
	private volatile int mapMode = MAP_MODE_TRIP;
	/**
	 * latLngs and speedColors are filled together by drawFootRoute, one entry per drawn location,
	 * so speedColors[i] is the colour at point i and segment i joins points i and i+1.
	 */
	private List<LatLng> latLngs = new ArrayList<>();
	private List<Integer> speedColors = new ArrayList<>();
	private List<MyStorkeLocationBean> locations = new ArrayList<>();
	private List<CPolyline> polylines = new LinkedList<>();
	/**
	 * Inclusive start and exclusive end of the highlighted segments, read by the GL thread; -1 in
	 * both means no highlight, so every segment takes its speed colour.
	 */
	private volatile int highlightStart = -1;
	private volatile int highlightEnd = -1;
	private double secondsPerDay = 86400.0;
	/**
	 * -1 means no texture exists; drawEndpointIcon creates a texture, draws it and deletes it
	 * within one call, restoring -1.
	 */
	private int textureId = -1;
	/**
	 * Point indexes whose endpoint icons are skipped, 0 for the start and -1 for the end. It is
	 * rebuilt each trip-mode frame from createSparseMap, which returns an empty map, so both icons
	 * are drawn.
	 */
	private Set<Integer> coveredIndexes = new HashSet<>();
	private volatile boolean animRunning = false;
	private List<BitmapInfo> bitmapInfos = new ArrayList<>();
	/**
	 * onActivityResult compares the result code, not the request code, with this value to
	 * recognise an answer from the trip list.
	 */
	private int tripRequestCode = 2;
	boolean isFirstLoad = true;

	/**
	 * Dispatches clicks by view id; every branch except the play button ignores taps while
	 * playback runs.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.common_header_iv_right:
					if (!ButtonUtils.isFastDoubleClick() && !isPlaying && switchEnabled) {
						if (isPlaying && footMapObject == null && footMapObject.getMyStrokeTripInfos() == null) {
							showToastMsg("请稍等，数据缓慢加载中");
							break;
						}
						try {
							TCAgent.onEvent(MyStrokeFootMapActivity4.this, getResources().getString(R.string.talking_data_event_24));
							// Opens the trip list for the current day, passing the day as epoch
							// seconds and the current trip counted from the end of the list; with
							// three trips and tripIndex 0, toTrip is 3.
							Intent intent = new Intent(MyStrokeFootMapActivity4.this, MyStrokeFootTripListNewActivity.class);
							intent.putExtra("udid", deviceUdid);
							if (selectedDate != null) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(selectedDate);
								intent.putExtra("tripDate", (int) (calendar.getTimeInMillis() / 1000L));
								intent.putExtra("toTrip", footMapObject.getMyStrokeTripInfos().size() - 1 - tripIndex + 1);
							}
							startActivityForResult(intent, tripRequestCode);
							break;
						} catch (NullPointerException e) {
							break;
						}
					}
					// Reached when the fast-click, playback or switchEnabled guard fails.
					showToastMsg("请稍等");
					break;
				case R.id.foot_map_date: {
					Log.i(logTag, "onClick:点击了 切换日期控件 isPlayingAnim:" + isPlaying);
					if (!isPlaying) {
						Intent intent = new Intent(MyStrokeFootMapActivity4.this, FootCalendarActivity.class);
						intent.putExtra("udid", deviceUdid);
						intent.putExtra("type", 0);
						// The calendar gets the current day and a range ending today;
						// onActivityResult treats an answer with result code 1 as a picked day.
						intent.putExtra("foot.date", DataFormat.dateToString(selectedDate, "yyyy-MM-dd"));
						intent.putExtra("minDate", "00010101");
						intent.putExtra("maxDate", DataFormat.dateToString(Calendar.getInstance().getTime(), "yyyyMMdd"));
						startActivityForResult(intent, 1);
					}
					break;
				}
				case R.id.play_btn:
					TCAgent.onEvent(MyStrokeFootMapActivity4.this, getResources().getString(R.string.talking_data_event_27));
					// Playback needs at least two locations. Point mode reveals markers one by one
					// on a thread, trip mode runs the car animation, and a tap while playThread is
					// still alive does nothing.
					if (locations != null && locations.size() > 1) {
						if (mapMode == MAP_MODE_POINT && (playThread == null || !playThread.isAlive())) {
							startMarkerAnim();
							break;
						}
						if (mapMode == MAP_MODE_TRIP && (playThread == null || !playThread.isAlive())) {
							startCarPlay();
						}
						break;
					}
					showToast(getString(R.string.device_foot_cannot_play));
					break;
				case R.id.line_point_btn:
					// Swaps trip and point mode only when a route exists, that is speedColors is
					// non-empty. The swap happens with suspendDraw set and drawLock held so no
					// frame draws half-switched state; afterwards refreshStartPoint forces a frame
					// in the new mode.
					if (!isPlaying) {
						clearSelection();
						suspendDraw = true;
						synchronized (drawLock) {
							if (mapMode == MAP_MODE_TRIP && !speedColors.isEmpty()) {
								// Trip to point mode: arrow views are hidden, every marker is
								// shown, and the overlay children and coveredIndexes are cleared
								// because only trip mode uses them.
								tripViewState = 2;
								arrowContainer.setVisibility(View.GONE);
								fitCameraToLocations(locations);
								if (footMarkers != null && routeMarkers != null) {
									int size = footMarkers.size();
									for (int i = 0; i < size; i++) {
										CMarker footMarker = footMarkers.get(i);
										CMarker routeMarker = routeMarkers.get(i);
										if (!footMarker.isVisible()) {
											footMarker.setVisible(true);
										}
										if (!routeMarker.isVisible()) {
											routeMarker.setVisible(true);
										}
									}
								}
								((ImageView) view).setImageResource(R.drawable.my_stroke_map_line_btn);
								mapMode = MAP_MODE_POINT;
								resetHighlight();
								int childCount = coincideContainer.getChildCount();
								for (int i = 0; i < childCount; i++) {
									View childAt = coincideContainer.getChildAt(i);
									if (childAt.getVisibility() != View.INVISIBLE) {
										childAt.setVisibility(View.INVISIBLE);
									}
								}
								coveredIndexes.clear();
							} else if (mapMode == MAP_MODE_POINT && !speedColors.isEmpty()) {
								// Point to trip mode: arrow views return and all markers are
								// hidden, leaving the GL callback to draw the line.
								tripViewState = 1;
								arrowContainer.setVisibility(View.VISIBLE);
								fitCameraToLocations(locations);
								if (footMarkers != null && routeMarkers != null) {
									int size = footMarkers.size();
									for (int i = 0; i < size; i++) {
										CMarker footMarker = footMarkers.get(i);
										CMarker routeMarker = routeMarkers.get(i);
										if (footMarker.isVisible()) {
											footMarker.setVisible(false);
										}
										if (routeMarker.isVisible()) {
											routeMarker.setVisible(false);
										}
									}
								}
								((ImageView) view).setImageResource(R.drawable.my_stroke_map_foot_btn);
								mapMode = MAP_MODE_TRIP;
								resetHighlight();
							}
						}
						suspendDraw = false;
						refreshStartPoint();
					}
					break;
				case R.id.v_to_left:
					// Steps to the previous trip of the same day; v_to_right below steps forward.
					// The index is not range-checked here, since MyAsyncTask.onPreExecute clamps
					// it, so stepping left from 0 redraws trip 0.
					if (!ButtonUtils.isFastDoubleClick() && !isPlaying && switchEnabled) {
						switchEnabled = false;
						Log.i(logTag, "onClick:switchFootLoading2 = " + switchEnabled);
						tripChanging = true;
						tripIndex--;
						if (loadTask != null) {
							loadTask.cancel(true);
						}
						suspendDraw = true;
						synchronized (drawLock) {
							resetTripState(false);
						}
						suspendDraw = false;
						refreshStartPoint();
						updateDateText(selectedDate);
						startTripTask(footMapObject, new Date(), tripIndex, false, false, tripViewState);
					}
					break;
				case R.id.v_to_right:
					if (!ButtonUtils.isFastDoubleClick() && !isPlaying && switchEnabled) {
						switchEnabled = false;
						Log.i(logTag, "onClick:switchFootLoading3 = " + switchEnabled);
						tripChanging = true;
						tripIndex++;
						if (loadTask != null) {
							loadTask.cancel(true);
						}
						suspendDraw = true;
						synchronized (drawLock) {
							resetTripState(false);
						}
						suspendDraw = false;
						refreshStartPoint();
						updateDateText(selectedDate);
						startTripTask(footMapObject, new Date(), tripIndex, false, false, tripViewState);
					}
					break;
				case R.id.iv_trip:
					if (!isPlaying) {
						tripChanging = true;
						// Toggles between all of the day's locations and the current trip: after
						// an all-locations draw it redraws the trip, otherwise it shows all
						// locations.
						if (singleTrip) {
							startTripTask(footMapObject, new Date(), tripIndex, false, false, tripViewState);
							break;
						}
						startTripTask(footMapObject, new Date(), tripIndex, true, false, tripViewState);
					}
					break;
				case R.id.ll_date_left: {
					Log.i(logTag, "onClick:点击了向 左 切换行程 -2:" + isPlaying + "-3:" + switchEnabled);
					// Moves to the previous day with data. Nothing happens while the left arrow
					// shows its non-gray image, which loadFootData and loadDateBounds set when the
					// selected day is before the earliest day with data.
					if (!ButtonUtils.isFastDoubleClick() && !isPlaying && switchEnabled) {
						Log.i(logTag, "onClick:switchFootLoading4 = " + switchEnabled);
						if (dateToLeftImage.getDrawable().getCurrent().getConstantState()
								.equals(getResources().getDrawable(R.drawable.my_stroke_foot_date_to_left_image).getConstantState())) {
							Log.i(logTag, "onClick:switchFootLoading7 = " + switchEnabled);
							break;
						}
						if (!TextUtils.isEmpty(maxDateText) && !TextUtils.isEmpty(minDateText) && selectedDate != null) {
							// switchEnabled stays cleared until the render-finished callback, the
							// arrow layout message or disposeTrip sets it again.
							switchEnabled = false;
							if (tripReady) {
								Log.i(logTag, "onClick:switchFootLoading9 = " + switchEnabled);
								if (bottomFootContent.getVisibility() == View.VISIBLE) {
									bottomFootContent.setVisibility(View.GONE);
								}
								tripChanging = true;
								suspendDraw = true;
								synchronized (drawLock) {
									resetTripState(true);
								}
								suspendDraw = false;
								drawMapMasking();
								String current = DataFormat.dateToString(selectedDate, getString(R.string.eb_date_formats));
								int index = 0;
								// Finds the shown day in dateStrings by its date part. A match
								// with an earlier entry loads that entry's day; otherwise the loop
								// runs off the end and loadDayList fetches the previous month.
								// With days 03, 07 and 12 listed, showing 07 loads 03, while
								// showing 03 fetches the month before.
								while (true) {
									if (index >= dateStrings.size()) {
										Log.i(logTag, "onClick:switchFootLoading11 = " + switchEnabled);
										loadDayList(null, 1, false);
										break;
									}
									if (dateStrings.get(index).toString().split(" ")[0].equalsIgnoreCase(current) && index > 0) {
										index--;
										StringBuffer buffer = dateStrings.get(index);
										Log.i("xcfdr", "onClick: " + buffer);
										selectedDate = DataFormat.getDate(buffer.toString());
										loadFootData(deviceUdid, selectedDate, 999);
										tripReady = false;
										Log.i(logTag, "onClick:switchFootLoading10 = " + switchEnabled);
										break;
									}
									index++;
								}
							}
							break;
						}
						Log.i(logTag, "onClick:switchFootLoading8 = " + switchEnabled);
					}
					break;
				}
				case R.id.ll_date_right: {
					Log.i(logTag, "onClick:点击了向 右 切换行程 -2:" + isPlaying + "-3:" + switchEnabled);
					if (!ButtonUtils.isFastDoubleClick() && !isPlaying && switchEnabled) {
						Log.i(logTag, "onClick:switchFootLoading5 = " + switchEnabled);
						// Mirror of the left arrow: it proceeds only when the right arrow does not
						// show its non-gray image, steps to the next listed day, and after the
						// last listed day fetches the following month with loadDayList type 2.
						if (!dateToRightImage.getDrawable().getCurrent().getConstantState()
								.equals(getResources().getDrawable(R.drawable.my_stroke_foot_date_to_right_image).getConstantState())
								&& !TextUtils.isEmpty(maxDateText) && !TextUtils.isEmpty(minDateText) && selectedDate != null) {
							switchEnabled = false;
							if (tripReady) {
								if (bottomFootContent.getVisibility() == View.VISIBLE) {
									bottomFootContent.setVisibility(View.GONE);
								}
								tripChanging = true;
								suspendDraw = true;
								synchronized (drawLock) {
									resetTripState(true);
								}
								suspendDraw = false;
								drawMapMasking();
								String current = DataFormat.dateToString(selectedDate, getString(R.string.eb_date_formats));
								int index = 0;
								while (true) {
									if (index >= dateStrings.size()) {
										loadDayList(null, 2, false);
										break;
									}
									if (dateStrings.get(index).toString().split(" ")[0].equalsIgnoreCase(current) && dateStrings.size() - 1 > index) {
										index++;
										StringBuffer buffer = dateStrings.get(index);
										Log.i("xcfdr", "onClick: " + buffer);
										selectedDate = DataFormat.getDate(buffer.toString());
										loadFootData(deviceUdid, selectedDate, 999);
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

	long lastClickTime = 0L;
	private int tickCount = 0;
	private List<Float> zoomHistory = new ArrayList<>();
	private boolean awaitingFirstLayout = true;

	/**
	 * Runs on the map's GL thread once per frame. It draws the trip-mode route as coloured quads,
	 * samples zoom to detect when the camera settles, posts arrow layout messages to handler, and
	 * draws the start and end textures.
	 */
	private BaiduMap.OnMapDrawFrameCallback drawFrameCallback = new BaiduMap.OnMapDrawFrameCallback() {
		@Override
		public void onMapDrawFrame(GL10 gl, MapStatus drawingMapStatus) {
			Log.i(logTag, "onMapDrawFrame: ");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (tripArrowView.getVisibility() != View.INVISIBLE) {
						tripArrowView.setVisibility(View.INVISIBLE);
					}
				}
			});
			animRunning = false;
			// The whole frame is skipped while suspendDraw is set; otherwise drawLock keeps the
			// lists from changing between the size checks and the reads below.
			if (!suspendDraw) {
				synchronized (drawLock) {
					// Needs a Baidu native map and a projection; other map backends draw nothing
					// here.
					if (latLngs == null || latLngs.isEmpty() || map.getNativeMap() == null || !(map.getNativeMap() instanceof BaiduMap) || map.getProjection() == null || latLngs.size() <= 0) {
						return;
					}
					BaiduMap baiduMap = (BaiduMap) map.getNativeMap();
					int latLngSize = latLngs.size();
					// Quads need at least two points and a colour list; an
					// IndexOutOfBoundsException while building, such as speedColors being shorter
					// than latLngs, drops the frame.
					if (mapMode == MAP_MODE_TRIP && latLngSize > 1 && speedColors != null && !speedColors.isEmpty()) {
						List<RectangleInfo> rectList = null;
						try {
							rectList = buildRectangles(baiduMap, drawingMapStatus, latLngSize); // 构建所有矩形
						} catch (IndexOutOfBoundsException e) {
						}
						if (rectList == null) {
							return;
						}
						// With a highlight, the two outer ranges are drawn first and the
						// highlighted range last so it lies on top. For 10 points, highlightStart
						// 3 and highlightEnd 7, the nine quads are drawn as 0 to 2, then 7 to 8,
						// then 3 to 6.
						if (highlightStart >= 0 && highlightEnd > highlightStart) {
							if (highlightStart > 0) {
								drawRectangles(gl, rectList.subList(0, highlightStart));
								Log.i(logTag, "onMapDrawFrame:start " + latLngSize);
							}
							if (highlightEnd < latLngSize - 1) {
								drawRectangles(gl, rectList.subList(highlightEnd, rectList.size()));
								Log.i(logTag, "onMapDrawFrame:end " + latLngSize);
							}
							drawRectangles(gl, rectList.subList(highlightStart, highlightEnd));
						} else {
							drawRectangles(gl, rectList);
							Log.i(logTag, "onMapDrawFrame:else " + latLngSize + "  mapStatus = " + drawingMapStatus.zoom);
						}
					}
					Log.i("wefdger", "onMapDrawFrame: " + latLngSize);
					if (mapMode == MAP_MODE_TRIP && latLngSize >= 2) {
						// Collects the point indexes listed at depths 2 to 6 of the sparse map
						// into coveredIndexes.
						SparseArray<List<LinkedHashSet<Integer>>> indexMap = createSparseMap(baiduMap, latLngSize);
						coveredIndexes = new HashSet<>();
						if (indexMap.size() > 0) {
							for (int depth = 2; depth <= 6; depth++) {
								List<LinkedHashSet<Integer>> sets = indexMap.get(depth);
								if (sets != null) {
									for (LinkedHashSet<Integer> set : sets) {
										coveredIndexes.addAll(set);
									}
								}
							}
						}
						// Until the camera settles after a load, zooms are sampled in groups of
						// three frames. Three equal values post message 1 once to lay out arrows;
						// any other group is discarded and sampling starts over.
						zoomHistory.add(drawingMapStatus.zoom);
						if (awaitingFirstLayout && zoomHistory.size() >= 3) {
							Log.i("zxcvaz", "onMapDrawFrame: " + zoomHistory.size());
							if (zoomHistory.get(0).equals(zoomHistory.get(1)) && zoomHistory.get(0).equals(zoomHistory.get(2))) {
								Log.i("zxcvaz", "onMapDrawFrame: handler" + zoomHistory.size());
								awaitingFirstLayout = false;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
							zoomHistory.clear();
						}
						// After the first arrow layout, each frame re-projects the arrows through
						// message 3 so they follow panning and zooming.
						if (hasFirstPoint) {
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
						}
						//起点坐标
						if (!coveredIndexes.contains(0) && latLngs != null && latLngs.size() > 0) {
							// Start icon at point 0; drawEndpointIcon deletes its texture, so
							// textureId returns to -1 before the next icon.
							drawEndpointIcon(baiduMap, drawingMapStatus, gl, latLngs.get(0), startBitmap, 359);
							textureId = -1;
						}
						//终点坐标
						if (!coveredIndexes.contains(-1) && latLngs != null && latLngs.size() > 0) {
							// End icon at the last point, skipped when -1 is in coveredIndexes.
							drawEndpointIcon(baiduMap, drawingMapStatus, gl, latLngs.get(latLngSize - 1), endBitmap, 359);
							textureId = -1;
						}
						lastZoom = drawingMapStatus.zoom;
						Logger.error(logTag, "绘制地图 1 ");
					}
				}
			}
		}
	};

	/**
	 * Created on the main thread, so its messages run there: 1 creates arrow views, 2 shifts their
	 * container, 3 moves each arrow, 4 rebuilds arrows at a zoom-based spacing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: {//行程箭头绘制
					Log.i(logTag, "handleMessage: " + locations.size());
					// Creates one arrow view per location, rotated by its course and placed with
					// its top-left 7 px up and left of the projected point, then records point 0
					// for later offsets.
					FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					p2.setMargins(0, 0, 0, 0);
					arrowContainer.setLayoutParams(p2);

					for (int i = 0; i < locations.size(); i++) {
						Point point1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
						Log.i("point1XY", "onMapDrawFrame: x =" + point1.x + "   y=" + point1.y);
						RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						p1.setMargins(point1.x - 7, point1.y - 7, 0, 0);
						ImageView arrow = new ImageView(MyStrokeFootMapActivity4.this);
						arrow.setImageBitmap(rotateBitmap(routeArrowBitmap, locations.get(i).getCourse()));
						arrow.setLayoutParams(p1);
						arrowContainer.addView(arrow);
						if (i == 0) {
							firstPointX = point1.x;
							firstPointY = point1.y;
							hasFirstPoint = true;
						}
					}

					// Thins arrows by count: 15 to 30 keep every second, 31 to 45 every third, 46
					// to 60 every fourth, more than 60 every fifth, and fewer than 15 keep all.
					// With 40 arrows, indexes 0, 3, … 39 stay visible, 14 in all.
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
					// Arrows are placed, so date and trip switching is allowed again.
					switchEnabled = true;
					Log.i(logTag, "onClick:switchFootLoading6 = " + switchEnabled);
					Logger.error(logTag, "绘制地图 2 ");
					break;
				}
				case 2://移动的时候通过偏移量来校准
					// Offsets the whole container by how far point 0 has moved on screen since the
					// last layout, instead of moving each arrow.
					if (locations.size() > 0) {
						Point point1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(0)));
						FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						p2.setMargins(point1.x - firstPointX, point1.y - firstPointY, 0, 0);
						arrowContainer.setLayoutParams(p2);
					}
					break;
				case 3://重新定位行程箭头
					// Re-projects each arrow view to its location's current screen point; views
					// beyond the location count are left where they are.
					for (int i = 0; i < arrowContainer.getChildCount(); i++) {
						if (locations.size() > i) {
							Point point1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
							View childAt = arrowContainer.getChildAt(i);
							RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							p1.setMargins(point1.x - 7, point1.y - 7, 0, 0);
							childAt.setLayoutParams(p1);
							if (i == 0) {
								firstPointX = point1.x;
								firstPointY = point1.y;
							}
						}
					}
					Logger.error(logTag, "绘制地图 3 ");
					break;
				case 4: {//按缩放级别补齐箭头
					int dis;
					// Picks a spacing in metres from the integer zoom, shorter as zoom grows: 500
					// at zoom 15, and 2 at zoom 22 or outside 3 to 22.
					switch ((int) lastZoom) {
						case 3:
							dis = 2000000;
							break;
						case 4:
							dis = 1000000;
							break;
						case 5:
							dis = 500000;
							break;
						case 6:
							dis = 200000;
							break;
						case 7:
							dis = 100000;
							break;
						case 8:
							dis = 50000;
							break;
						case 9:
							dis = 25000;
							break;
						case 10:
							dis = 20000;
							break;
						case 11:
							dis = 10000;
							break;
						case 12:
							dis = 5000;
							break;
						case 13:
							dis = 2000;
							break;
						case 14:
							dis = 1000;
							break;
						case 15:
							dis = 500;
							break;
						case 16:
							dis = 200;
							break;
						case 17:
							dis = 100;
							break;
						case 18:
							dis = 50;
							break;
						case 19:
							dis = 20;
							break;
						case 20:
							dis = 10;
							break;
						case 21:
							dis = 5;
							break;
						case 22:
							dis = 2;
							break;
						default:
							dis = 2;
							break;
					}
					// Rebuilds arrows along each segment: dis / distance1 is the fraction of the
					// segment covered by one spacing, applied to the segment's screen vector. A
					// 1000 m segment at zoom 15 gives 0.5, a step of half the on-screen segment.
					arrowContainer.removeAllViews();
					if (latLngs.size() > 0) {
						for (int i = 0; i < locations.size() - 1; i++) {
							double distance1 = DistanceUtil.getDistance(latLngs.get(i), latLngs.get(i + 1));
							Point locationA1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
							Point locationB1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i + 1)));
							double lengthx = (locationB1.x - locationA1.x) * (dis / distance1);
							double VX = locationA1.x + lengthx;
							double WY = dis / distance1 * (locationB1.y - locationA1.y) + locationA1.y;
							if (locationB1.x > VX || locationB1.y > WY) {
								double drawaByAtoBx = 0.0;
								double drawaByAtoBy = 0.0;
								int conut = (int) (locationB1.x / VX);
								for (int j = 0; j < conut; j++) {
									drawaByAtoBx += VX;
									drawaByAtoBy += WY;
									Log.i("drawAtoB_x", "handleMessage: x = " + VX + "  y = " + WY);
									addRotatedArrow(drawaByAtoBx, drawaByAtoBy, locations.get(i).getCourse().intValue());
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

	private List<StringBuffer> prevDateTexts = new ArrayList<>();
	private List<StringBuffer> nextDateTexts = new ArrayList<>();

	/**
	 * Geometry of one route segment in GL coordinates: a quad of four x, y, z vertices drawn with
	 * a flat colour or, when its endpoint colours differ, a per-vertex RGBA buffer that blends
	 * them. The joint buffers hold two quads that fill the wedge between this segment's end edge
	 * and the next segment's start edge.
	 */
	private class RectangleInfo {
		private FloatBuffer vertexBuffer;
		private ShortBuffer orderBuffer;
		private FloatBuffer colorBuffer;
		private int color;

		private FloatBuffer jointVertexBuffer1;
		private FloatBuffer jointVertexBuffer2;

		private ShortBuffer jointOrderBuffer1;
		private ShortBuffer jointOrderBuffer2;

		/**
		 * End-edge corners of this segment, kept so the next segment can build the joint quads.
		 */
		public float jointX1;
		public float jointX2;
		public float jointY1;
		public float jointY2;

		private int jointColor;
		private boolean filledByColor = true;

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

		public void setBufferVertex(FloatBuffer bufferVertex) {
			this.vertexBuffer = bufferVertex;
			filledByColor = false;
		}

		public void setBufferOrder(ShortBuffer bufferOrder) {
			this.orderBuffer = bufferOrder;
		}

		public void setBufferColor(FloatBuffer bufferColorRGBA) {
			this.colorBuffer = bufferColorRGBA;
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

		public void setJointVertexBuffer1(FloatBuffer bufferVertex) {
			this.jointVertexBuffer1 = bufferVertex;
		}

		public void setJointVertexBuffer2(FloatBuffer bufferVertex) {
			this.jointVertexBuffer2 = bufferVertex;
		}

		public ShortBuffer getJointOrderBuffer1() {
			return jointOrderBuffer1;
		}

		public ShortBuffer getJointOrderBuffer2() {
			return jointOrderBuffer2;
		}

		public void setJointOrderBuffer1(ShortBuffer bufferOrder) {
			this.jointOrderBuffer1 = bufferOrder;
		}

		public void setJointOrderBuffer2(ShortBuffer bufferOrder) {
			this.jointOrderBuffer2 = bufferOrder;
		}

		public int getJointColor() {
			return jointColor;
		}

		public void setJointColor(int jointColor) {
			this.jointColor = jointColor;
		}
	}

	/**
	 * Returns the input itself for a 0-degree angle or a null bitmap; otherwise a new bitmap
	 * rotated about its centre with filtering.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
		if (rotate == 0 || bitmap == null) {
			return bitmap;
		} else {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix mtx = new Matrix();
			mtx.setRotate(rotate, w / 2, h / 2);
			return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
		}
	}

	/**
	 * Hands CommonActivity the log tag, the title string and a flag.
	 */
	public MyStrokeFootMapActivity4()
	{
		super(logTag, R.string.my_stroke_foot_map_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setSlideFinishEnable(false);
		setContentView(R.layout.my_stroke_foot_map_activity2);
		Intent intent = getIntent();
		deviceUdid = intent.getStringExtra("udid");
		checkTime = intent.getIntExtra("checkTime", 0);
		// Reads the device's speed flag from the in-memory cache; a value of 1 sets isGspeed.
		DeviceConfig deviceConfig = UserMemoryCache.getInstance().getDeviceOrMyPhone(deviceUdid);
		if (deviceConfig.getGspeed() != null && deviceConfig.getGspeed().intValue() == 1) {
			isGspeed = true;
		}
		// Views must exist before loading starts, because the request callbacks and map setup
		// write into them.
		initViews();

		// With checkTime the map is created at once while the month list and date bounds load;
		// without it the month list picks the day first and the map is created afterwards.
		if (checkTime != null && checkTime.intValue() != 0) {
			selectedDate = DataFormat.toDate(checkTime);
			Log.i(logTag, "onCreate: " + selectedDate);
			loadDatesAndMap(selectedDate, savedInstanceState);
		} else {
			loadDayList(savedInstanceState, 1, true);
		}
	}

	/** 绘制地图遮罩*/
	private void drawMapMasking() {
		if (map != null) {
			if (maskPolygon != null) {
				Log.i(logTag, "drawMapMasking: ");
				maskPolygon.remove();
			}
			// Covers the area around the current view with a polygon whose corners are screen
			// points far outside it, converted at the current camera, at z-index 0 below the route
			// polylines. On a 1080 px wide screen width is 5400, so the left edge sits 5400 px
			// left of the view and the right edge at x 32400.
			int width = PhoneInfoUtils.getScreenWidth(this) * 5;
			int height = PhoneInfoUtils.getScreenHeight(this) * 5;
			int right = width * 6;
			int bottom = height * 6;
			CPolygonOptions polygonOptions = new CPolygonOptions();
			polygonOptions.zIndex(0.0F);
			polygonOptions.fillColor(0x7F4A4A4A);
			polygonOptions.strokeColor(0x7F4A4A4A);
			polygonOptions.strokeWidth(1.0F);
			polygonOptions.add(map.getProjection().fromScreenLocation(new Point(0 - width, 0 - height)));
			polygonOptions.add(map.getProjection().fromScreenLocation(new Point(right, 0 - width)));
			polygonOptions.add(map.getProjection().fromScreenLocation(new Point(right, bottom)));
			polygonOptions.add(map.getProjection().fromScreenLocation(new Point(0 - width, bottom)));
			maskPolygon = map.addPolygon(polygonOptions);
		}
	}

	/**
	 * Finds a day with data in a month and loads it: type 1 takes the month's last listed day,
	 * type 2 its first. The chosen day becomes selectedDate at 10:00, dateStrings is refilled with
	 * the month's days, and either the map is created on the first call or that day's data is
	 * fetched. An empty month makes the listener request the neighbouring month with itself,
	 * stopping past the current month or before the hard-coded earliest month.
	 */
	private void loadDayList(Bundle savedInstanceState, int type, boolean isFirst) {
		sweepCalendar = Calendar.getInstance();
		sweepCalendar.setTime(selectedDate);
		DataRequestListener<FootMark> listener = new DataRequestListener<FootMark>() {
			@Override
			public void onSuccessResponse(FootMark result, int tag) {
				if (!isDestroyed) {
					// A month with days resets route state with resetAll before the chosen day is
					// drawn.
					if (result.getDate().size() > 0) {
						resetTripState(true);
						int year = result.getYear();
						int month = result.getMonth();
						int day;
						if (type == 1) {
							day = (Integer) result.getDate().get(result.getDate().size() - 1);
						} else {
							day = (Integer) result.getDate().get(0);
						}
						// Day text is built as yyyy-MM-dd 10:00:00 with month and day zero-padded;
						// month 3 and day 7 give -03-07 10:00:00 after the year.
						StringBuffer time = new StringBuffer();
						time.append(year);
						time.append("-");
						if (month < 10) {
							time.append("0");
							time.append(month);
							time.append("-");
						} else {
							time.append(month);
							time.append("-");
						}
						if (day < 10) {
							time.append("0");
							time.append(day);
							time.append(" ");
						} else {
							time.append(day);
							time.append(" ");
						}
						time.append("10:00:00");
						Log.i(logTag, "getTimeData: " + time.toString());
						selectedDate = DataFormat.getDate(time.toString());
						if (isFirst) {
							initMapView(savedInstanceState);
						} else {
							loadFootData(deviceUdid, selectedDate, 999);
						}
						dateStrings.clear();
						for (int j = 0; j < result.getDate().size(); j++) {
							StringBuffer dateString1 = new StringBuffer();
							int date1 = (Integer) result.getDate().get(j);
							dateString1.append(year);
							dateString1.append("-");
							if (month < 10) {
								dateString1.append("0");
								dateString1.append(month);
								dateString1.append("-");
							} else {
								dateString1.append(month);
								dateString1.append("-");
							}
							if (date1 < 10) {
								dateString1.append("0");
								dateString1.append(date1);
								dateString1.append(" ");
							} else {
								dateString1.append(date1);
								dateString1.append(" ");
							}
							dateString1.append("10:00:00");
							dateStrings.add(dateString1);
						}
					} else {
						if (type == 1) {
							sweepCalendar.add(Calendar.MONTH, -1);
						} else {
							sweepCalendar.add(Calendar.MONTH, +1);
						}
						Log.i("nowtimes", "getTimeData: " + sweepCalendar.getTimeInMillis() + " nowTime = " + new Date().getTime());
						int nowMonth = DataFormat.getYearMonth(sweepCalendar.getTime());
						if (nowMonth > DataFormat.getYearMonth(new Date())) {//选择日期超过本月
							Log.i(logTag, "onSuccessResponse:选择行程日期超过本月 ");
						} else if (DataFormat.getYearMonth(DataFormat.getDate("2017-01-01 10:00:00")) > nowMonth) {//超过最早时间
							Log.i(logTag, "onSuccessResponse: 超过最早时间");
						} else {
							int year = sweepCalendar.get(Calendar.YEAR);
							int mothn = sweepCalendar.get(Calendar.MONTH) + 1;
							footDataRequest.getMyStrokeDate(deviceUdid, year, mothn, this, true);//没有获取到数据加载上一页或者下一页数据时间
						}
					}
				}
			}

			@Override
			public boolean onErrorResponse(DataRequestException exception, int tag) {
				return false;
			}
		};
		// The first call asks for selectedDate's month; later calls start one month before (type
		// 1) or after (type 2) it.
		if (isFirst) {
			sweepCalendar.getTime();
			int year = sweepCalendar.get(Calendar.YEAR);
			int mothn = sweepCalendar.get(Calendar.MONTH) + 1;
			footDataRequest.getMyStrokeDate(deviceUdid, year, mothn, listener, true);//获取有数据的日期时间
		} else {
			if (type == 1) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(selectedDate);
				calendar.add(Calendar.MONTH, -1);
				int year = calendar.get(Calendar.YEAR);
				int mothn = calendar.get(Calendar.MONTH) + 1;
				footDataRequest.getMyStrokeDate(deviceUdid, year, mothn, listener, true);//加载上一页
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(selectedDate);
				calendar.add(Calendar.MONTH, +1);
				int year = calendar.get(Calendar.YEAR);
				int mothn = calendar.get(Calendar.MONTH) + 1;
				Log.i("nowtimes", "getTimeData: " + calendar.getTimeInMillis() + " nowTime = " + new Date().getTime());
				footDataRequest.getMyStrokeDate(deviceUdid, year, mothn, listener, true);//加载下一页
			}
		}
	}

	/**
	 * Creates the map view through MapApi with scale and zoom controls off and fills the map
	 * layout. setupMap runs once the map is ready, and mapView.onCreate receives the saved state.
	 */
	private void initMapView(Bundle savedInstanceState)
	{
		CMapOptions mapOptions = new CMapOptions();
		mapOptions.setScaleControlEnabled(false);
		mapOptions.setZoomControlsEnabled(false);
		mapView = MapApi.getInstance().createMapView(this, mapOptions);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout mapLayout = (FrameLayout) findViewById(R.id.foot_map_layoutMap);
		mapLayout.setVisibility(View.VISIBLE);

		mapView.addTo(mapLayout, params);
		mapView.getMapAsync(new OnCMapReadyCallback()
		{
			@Override
			public void onMapReady(CMap cmap)
			{
				setupMap(cmap);
				mapView.getMap().getUiSettings().setCompassEnabled(false);
				mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
				mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
			}
		});
		mapView.onCreate(savedInstanceState);
	}

	/**
	 * Registers map listeners. The loaded callback starts the first data load and, on the Baidu
	 * backend alone, hooks the GL frame, render and touch callbacks.
	 */
	private void setupMap(CMap cMap)
	{
		map = cMap;
		map.setOnMapLoadedListener(new CMap.OnMapLoadedListener()
		{
			@Override
			public void onMapLoaded()
			{
				// 99 shows the day's last trip, because MyAsyncTask clamps it to the last index,
				// and loadFootData skips the date-arrow images for it.
				loadFootData(deviceUdid, selectedDate, 99);
				if (map instanceof BaiduMapImpl) {
					Log.i(logTag, "onMapLoaded: ");
					BaiduMap baiduMap = (BaiduMap) map.getNativeMap();
					// Measures GL units per pixel by projecting two points half the screen width
					// apart at mid height; a 540 px gap spanning 270 GL units gives glPixelScale
					// 0.5.
					int width = PhoneInfoUtils.getScreenWidth(MyStrokeFootMapActivity4.this) / 2;
					int height = PhoneInfoUtils.getScreenHeight(MyStrokeFootMapActivity4.this) / 2;
					LatLng posA = baiduMap.getProjection().fromScreenLocation(new Point(0, height));
					LatLng posB = baiduMap.getProjection().fromScreenLocation(new Point(width, height));
					PointF oglA = baiduMap.getProjection().toOpenGLLocation(posA, baiduMap.getMapStatus());
					PointF oglB = baiduMap.getProjection().toOpenGLLocation(posB, baiduMap.getMapStatus());
					glPixelScale = Math.abs(oglA.x - oglB.x) / width;

					// The frame callback is installed only here, so GL drawing begins after the
					// first load has been requested.
					baiduMap.setOnMapDrawFrameCallback(drawFrameCallback);
					baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
						@Override
						public void onMapLoaded() {
							Log.i(logTag, "地图加载完成回调接口 setOnMapLoadedCallback: ");
						}
					});
					// After each render, hides the loading dialog, allows switching again and,
					// after a new route, rebuilds the playback path.
					baiduMap.setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback() {
						@Override
						public void onMapRenderFinished() {
							Log.i(logTag, "地图渲染完成回调接口 setOnMapRenderCallbadk: ");
							Logger.debug(logTag, "开始加载动画显示");
							hideLoadingDialog();
							switchEnabled = true;
							if (needAnimPoints) {
								Log.i(logTag, "每一次地图轨迹点重新获取的时候需要重新计算动画时间和线段长度: ");
								setAnimPoint();
								needAnimPoints = false;
							}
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

					baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
						@Override
						public void onTouch(MotionEvent motionEvent) {
							Logger.debug(logTag, "地图触摸事件 setOnMapTouchListener");
							if (!isPlaying && tripArrowView.getVisibility() != View.INVISIBLE) {
								tripArrowView.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
			}
		});
		// A tap on the map drops the selection and any highlight, then forces a redraw.
		map.setOnMapClickListener(new CMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(CLatLng point)
			{
				Logger.info(logTag, "用户对地图操作进行了改变 setOnMapClickListener");
				clearSelection();
				suspendDraw = true;
				synchronized (drawLock) {
					resetHighlight();
				}
				suspendDraw = false;
				refreshStartPoint();
			}
		});
		map.setOnCameraChangeListener(new CMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CCameraPosition cCameraPosition)
			{
			}

			@Override
			public void onCameraChangeFinish(CCameraPosition cCameraPosition)
			{
				Logger.info(logTag, "用户对地图操作进行了改变 如拖动、动画滑动、缩放 onCameraChangeFinish");
			}
		});
		// Only point-mode markers react: a marker with an index and no positive trip is selected
		// and the click is consumed by returning true. createMarker bundles hold only the index,
		// so trip reads as -1. An exception during selection is swallowed and false is returned.
		map.setOnMarkerClickListener(new CMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(CMarker cMarker)
			{
				Logger.info(logTag, "用户对地图操作进行了改变 onMarkerClick");
				boolean testing = false;
				if (cMarker == null || isPlaying) {
					return false;
				}

				Bundle args = cMarker.getExtraInfo();
				int trip = args.getInt("trip", -1);
				int index = args.getInt("index", -1);
				switch (mapMode) {
					case MAP_MODE_POINT:
						// 如果不是行程的Marker
						// 如果位置数据不存在
						if (trip > 0 || index < 0) {
							break;
						}

						try {
							selectMarker(cMarker, true);
							suspendDraw = true;
							synchronized (drawLock) {
								resetHighlight();
							}
							suspendDraw = false;
							refreshStartPoint();
							testing = true; // 返回true，地图将不会再处理这个点击事件
						} catch (Exception e) {
						}
						break;
					default:
						break;
				}

				return testing;
			}

		});

		map.setOnPolylineClickListener(new CMap.OnPolylineClickListener()
		{
			@Override
			public boolean onPolylineClick(CPolyline cPolyline)
			{
				return false;
			}
		});
	}

	/**
	 * Removes the selection arrow, hides the detail panel and, in point mode, shows every foot
	 * marker again.
	 */
	private void clearSelection()
	{
		if (selectedMarker != null) {
			selectedMarker.remove();
			selectedMarker = null;
		}
		if (bottomFootContent.getVisibility() != View.GONE) {
			bottomFootContent.setVisibility(View.GONE);
		}

		if (mapMode == MAP_MODE_POINT && footMarkers != null && footMarkers.size() > 0) {
			for (CMarker marker : footMarkers) {
				if (!marker.isVisible()) {
					marker.setVisible(true);
				}
			}
		}
	}

	/**
	 * Shows the details of the location behind a marker; a marker without an index, or the one
	 * already selected, is ignored.
	 */
	private void selectMarker(CMarker marker, boolean visibilityChange)
	{
		if (marker.getExtraInfo() == null) {
			return;
		}

		int index = marker.getExtraInfo().getInt("index", -1);
		if (index < 0 || (selectedMarker != null && selectedMarker.getExtraInfo() != null && selectedMarker.getExtraInfo().getInt("index", -1) == index)) {
			return;
		}
		if (bottomFootContent.getVisibility() != View.VISIBLE) {
			bottomFootContent.setVisibility(View.VISIBLE);
		}
		if (selectedMarker != null) {
			selectedMarker.remove();
			selectedMarker = null;
		}

		// Detail texts come from locations[index], so the marker's index must match the current
		// locations list.
		MyStorkeLocationBean bean = locations.get(index);
		CLatLng point = LocationHelper.getPosition1(bean);
		String time = DataFormat.stampToDate("" + bean.getTime());
		tripTimeText.setText(time);
		landmarkNameText.setText(bean.getLandmark());
		secondLandmarkText.setText(bean.getLandmark());
		speedText.setText(" | 速度" + bean.getSpeed() + "km/h");
		accuracyText.setText("精度" + bean.getAccuracy() + "米内");

		/** 隐藏其他图标*/
		if (footMarkers != null && footMarkers.size() > 0) {
			// Among the foot markers, only the tapped one stays visible.
			for (CMarker m : footMarkers) {
				if (m.isVisible()) {
					m.setVisible(false);
				}
			}
		}
		marker.setVisible(true);

		/** 除首尾之外*/
		int count = countLocations(locations);
		// An arrow marker is added for interior points or a lone point; with 5 locations, indexes
		// 1 to 3 get one while the start and end do not. In trip mode the arrow is added hidden.
		if (count > 1 && index > 0 && index < count - 1 || (count == 1 && index == 0)) {

			CMarkerOptions options = new CMarkerOptions();
			options.position(point);
			options.icon(arrowIcon);
			options.anchor(0.5f, 1.0f);

			selectedMarker = map.addMarker(options);
			if (mapMode == MAP_MODE_TRIP) {
				selectedMarker.setVisible(false);
			}

			Bundle bn = new Bundle();
			bn.putInt("index", index);
			if (isGspeed) {
				Integer deg = 0;
				if (deg != null && deg.intValue() > 0) {
					// 旋转角度
					selectedMarker.setRotation(deg.intValue() * -1);
					bn.putFloat("degree", deg.intValue());
					bn.putBoolean("hasDegree", true);
				}
			}
			selectedMarker.setExtraInfo(bn);
		}

		// Pans the camera to the point over 400 ms.
		map.getCameraUpdater().toLatLng(point, 400);
	}

	/**
	 * Fetches one day's object and draws a trip from it. tripIndexAfter 99 shows the last trip and
	 * skips the date-arrow images, 999 shows trip 0, and any other value that trip. The pending
	 * task is cancelled and the route is reset under drawLock before selectedDate changes.
	 */
	private void loadFootData(String udid, Date date, int tripIndexAfter)
	{
		showLoadingDialog();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		suspendDraw = true;
		synchronized (drawLock) {
			resetTripState(true);
		}

		suspendDraw = false;
		refreshStartPoint();

		selectedDate = date;
		// Sets the date arrows; the non-gray image marks a blocked direction: right when the day
		// is at or after maxDateText, left when it is before minDateText.
		if (!TextUtils.isEmpty(maxDateText) && !TextUtils.isEmpty(minDateText) && selectedDate != null && tripIndexAfter != 99) {
			Date maxD = DataFormat.getDate(maxDateText.toString());
			Date minD = DataFormat.getDate(minDateText.toString());
			if (selectedDate.before(maxD)) {
				dateToRightImage.setImageResource(R.drawable.my_stroke_foot_date_gray_to_right_image);
			} else {
				dateToRightImage.setImageResource(R.drawable.my_stroke_foot_date_to_right_image);
			}
			Log.i(logTag, "drawFoot: minData= " + minDateText + " minD=");
			if (!selectedDate.before(minD)) {
				dateToLeftImage.setImageResource(R.drawable.my_stroke_foot_date_gray_to_left_image);
			} else {
				dateToLeftImage.setImageResource(R.drawable.my_stroke_foot_date_to_left_image);
			}
		}
		updateDateText(selectedDate);
		DataRequestListener listener = new DataRequestListener<MyStorkeFootMapObject>() {
			@Override
			public void onSuccessResponse(final MyStorkeFootMapObject object, int tag) {
				Logger.debug(logTag, "地图显示不出来，啥玩意: 请求数据 成功 getMyStrokeFootList ");
				// doInBackground only publishes progress, so onProgressUpdate runs the UI work on
				// the main thread; a task cancelled before then does not reach it.
				loadTask = new AsyncTask<MyStorkeFootMapObject, Integer, Void>() {

					@Override
					protected Void doInBackground(MyStorkeFootMapObject... params) {
						publishProgress(new Integer[0]);
						return null;
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						Log.i(logTag, "onProgressUpdate: ");
						if (!isFinishing()) {
							footMapObject = object;
							setupTripList(object);
							if (tripIndexAfter == 99) {//获取所有点的轨迹
								startTripTask(object, date, tripIndexAfter, false, true, 1);
							} else if (tripIndexAfter == 999) {
								startTripTask(object, date, 0, false, true, 1);
							} else {
								footMapObject.getMyStrokeTripInfos();
								tripIndex = tripIndexAfter;
								/** 根据选择的行程线路 显示画面*/
								startTripTask(object, date, tripIndex, false, true, 1);
							}
						}
					}

					@Override
					protected void onPostExecute(Void result) {
					}
				};
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new MyStorkeFootMapObject[0]);
			}

			@Override
			public boolean onErrorResponse(DataRequestException exception, int tag) {
				Logger.debug(logTag, "地图显示不出来，啥玩意: 请求数据 成功 onErrorResponse ");
				hideLoadingDialog();
				updateEmptyView(0);
				return false;
			}
		};
		DataFormat.dateToString(date, "yyyyMMdd");
		// The request uses selectedDate, which was set to date above.
		footDataRequest.getMyStrokeFootList(udid, selectedDate, listener);
	}

	/**
	 * Builds the drawn route from locations on the worker thread, under the drawLock held by
	 * redrawRoute. For two or more points it fills latLngs and speedColors, adds one transparent
	 * polyline per segment carrying its length and direction, and creates route and foot markers
	 * for each point. A single point gets one visible marker of each kind and forces point mode;
	 * the camera is then fitted.
	 */
	private void drawFootRoute(List<MyStorkeLocationBean> locations)
	{
		if (locations == null || locations.isEmpty()) {
			return;
		}
		drawMapMasking();

		int count = locations.size();
		if (count > 0) {
			CLatLng lastPoint = LocationHelper.getPosition1(locations.get(0));
			latLngs.add(toLatLng5(lastPoint));
		}
		// At most countLocations points are used, so latLngs and speedColors both end with limit
		// entries.
		if (count >= 2)
		{
			MyStorkeLocationBean lastBean = locations.get(0);
			int limit = countLocations(locations);
			routeMarkers = new ArrayList<>(limit);
			CMarker startMarker = createMarker(0, routeStartIcon, true);
			startMarker.setVisible(false);
			routeMarkers.add(startMarker);
			CLatLng lastPoint = LocationHelper.getPosition1(lastBean);

			// Point 0 takes the colour of its own speed, or 0 when absent, which falls in the
			// lowest band.
			speedColors.add(speedToColor(lastBean.getSpeed() != null ? lastBean.getSpeed().intValue() : 0.0F));
			Log.i(logTag, "drawFootAfterDataReady: " + limit + "  locations= " + locations.size());
			for (int i = 1; i < limit; i++)
			{
				MyStorkeLocationBean bean = locations.get(i);
				float distance = distanceKm(lastBean, bean);
				CLatLng point = LocationHelper.getPosition1(bean);
				// Polylines are added with colour 0 at z-index 1, while the visible line is the GL
				// quads. Each one's extra info keeps the segment length in km, the latitude and
				// longitude change divided by that length (0 for zero length), and the segment
				// index.
				CPolylineOptions options = new CPolylineOptions().color(0).zIndex(1f).width(lineWidth).add(lastPoint).add(point);
				CPolyline polyline = map.addPolyline(options);
				double degLati = point.getLatitude() - lastPoint.getLatitude();
				double degLngi = point.getLongitude() - lastPoint.getLongitude();
				float sin = distance <= 0 ? 0 : (float) (degLati / distance);
				float cos = distance <= 0 ? 0 : (float) (degLngi / distance);
				// 有速度直接取速度颜色，否则按两点间距离和时间计算
				int color = (bean.getSpeed() != null && bean.getSpeed().intValue() > 0) ? speedToColor((float) bean.getSpeed().intValue())
						: speedColorBetween(lastBean, bean, distance);
				// A recorded positive speed picks the colour; otherwise it is derived from
				// distance over elapsed time.
				speedColors.add(color);

				Bundle lb = new Bundle();
				lb.putFloat("length", distance);
				lb.putFloat("sin", sin);
				lb.putFloat("cos", cos);
				lb.putInt("index", i - 1);
				polyline.setExtraInfo(lb);
				polylines.add(polyline);

				latLngs.add(toLatLng5(point));
				// Interior points get hidden circle markers; the end marker is added after the
				// loop, giving limit route markers. With limit 4 the list is start, point 1, point
				// 2, end.
				if (i < limit - 1) {
					routeMarkers.add(createMarker(i, outtimeCircleIcon, false));
				}
				lastBean = bean;
				lastPoint = point;
			}
			CMarker endMarker = createMarker(limit - 1, routeEndIcon, true);
			endMarker.setVisible(false);
			routeMarkers.add(endMarker);

			// Foot markers mirror route markers: hidden start and end icons with level circles
			// between, limit in all.
			footMarkers = new ArrayList<>(limit);
			CMarker firstMarker = createMarker(0, startIcon, true);
			firstMarker.setVisible(false);
			footMarkers.add(firstMarker);
			for (int i = 1; i < limit - 1; i++) {
				footMarkers.add(createMarker(i, levelCircleIcon, false));
			}

			CMarker lastMarker = createMarker(limit - 1, endIcon, true);
			lastMarker.setVisible(false);
			footMarkers.add(lastMarker);
		}
		else if (count == 1) {
			// A single location has no segment, so point mode is forced and both markers are shown
			// at once.
			footMarkers = new ArrayList<>(1);
			routeMarkers = new ArrayList<>(1);
			mapMode = MAP_MODE_POINT;
			CMarker first = createMarker(0, outtimeCircleIcon, false);
			first.setVisible(true);
			routeMarkers.add(first);

			CMarker last = createMarker(0, showAllEndIcon, false);
			last.setVisible(true);
			footMarkers.add(last);
		}
		fitCameraToLocations(locations);
	}

	/**
	 * Adds a marker at locations[index]; isCircle markers start visible with the default anchor,
	 * others start hidden and centred on the point. The index goes into extra info for click
	 * handling.
	 */
	private CMarker createMarker(int index, CBitmapDescriptor icon, boolean isCircle)
	{
		MyStorkeLocationBean bean = locations.get(index);
		CMarkerOptions options = new CMarkerOptions();
		options.position(LocationHelper.getPosition1(bean));
		options.icon(icon);

		if (isCircle) {
			options.visible(true);
		} else {
			options.visible(false);
			options.anchor(0.5f, 0.5f);
		}
		CMarker marker = map.addMarker(options);
		Bundle bn = new Bundle();
		bn.putInt("index", index);
		marker.setExtraInfo(bn);

		return marker;
	}

	/**
	 * 创建足迹 点图标
	 */
	private CBitmapDescriptor createPointIcon(boolean isLevel1, int point)
	{
		// For a negative point, returns the cached circle icon once built; otherwise it renders
		// pointView with the matching circle background at pointViewPadding size and caches it. A
		// non-negative point yields an uncached transparent square of pointBitmapSize.
		CBitmapDescriptor descriptor;

		if (point < 0 && isLevel1 && levelCircleIcon != null) {
			descriptor = levelCircleIcon;
		} else if (point < 0 && !isLevel1 && outtimeCircleIcon != null) {
			descriptor = outtimeCircleIcon;
		} else {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pointNumberParent.getLayoutParams();
			Bitmap bitmap;
			if (point < 0) {
				pointNumberParent.setBackgroundResource(isLevel1 ? R.drawable.device_foot_point_level1_circle
						: R.drawable.device_foot_point_outtime_circle);
				pointNumberParent.setPadding(0, 0, 0, 0);
				layoutParams.width = pointViewPadding;
				layoutParams.height = layoutParams.width;
				pointNumberParent.setLayoutParams(layoutParams);
				bitmap = ImageUtils.getBitmapFromView(pointView, pointViewSize);
			} else {
				bitmap = Bitmap.createBitmap(pointBitmapSize, pointBitmapSize, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(0x00000000);
			}

			descriptor = CBitmapDescriptor.fromBitmap(bitmap);
			if (point < 0 && isLevel1) {
				levelCircleIcon = descriptor;
			} else if (point < 0 && !isLevel1) {
				outtimeCircleIcon = descriptor;
			}
		}
		return descriptor;
	}

	/**
	 * Converts wrapper coordinates to Baidu LatLng for the GL projection calls.
	 */
	private LatLng toLatLng5(CLatLng tpLocation) {
		return new LatLng(tpLocation.getLatitude(), tpLocation.getLongitude());
	}

	/**
	 * Number of usable locations: 0 for null or empty, otherwise the size capped at 10000.
	 */
	private int countLocations(List<MyStorkeLocationBean> locations)
	{
		return locations != null && !locations.isEmpty() ? Math.min(locations.size(), 10000) : 0;
	}

	/**
	 * 刷新行程起点，确保地图事物绘制完毕
	 */
	private void refreshStartPoint()
	{
		// Adding and removing a zero-length transparent polyline at the first location makes the
		// map redraw, so the frame callback runs with the current state; without locations nothing
		// happens.
		if (!locations.isEmpty()) {
			flushPolyline(LocationHelper.getPosition1(locations.get(0)));
		}
	}

	/**
	 * 添加并立即移除一条线段，触发地图重绘
	 */
	private void flushPolyline(CLatLng point)
	{
		CPolylineOptions options = new CPolylineOptions().color(0).zIndex(1f).width(lineWidth).add(point).add(point);
		map.addPolyline(options).remove();
	}

	/**
	 * 0 shows the empty text; fewer than 2 also forces point mode and disables play, since no
	 * segment exists. With 1 location the empty view is hidden but play stays off.
	 */
	private void updateEmptyView(int count)
	{
		if (count <= 0) {
			emptyTextView.setText(R.string.foot_tip_none);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		if (count >= 2) {
			playButton.setEnabled(true);
		} else {
			mapMode = MAP_MODE_POINT;
			playButton.setEnabled(false);
		}
	}

	/**
	 * Speed for a segment without a recorded speed: km over hours, with the times treated as
	 * seconds. 2 km in 600 s gives 12 km/h, the second band; zero or negative elapsed time gives
	 * speed 0.
	 */
	private int speedColorBetween(MyStorkeLocationBean previous, MyStorkeLocationBean current, double length)
	{
		int fromTime = previous.getTime();
		Integer toTime = current.getTime().intValue() == 0 ? current.getTime() : current.getTime();
		double hours = (toTime.intValue() - fromTime) / 3600.0;
		return speedToColor((float) (hours <= 0.0 ? 0.0 : length / hours));
	}

	/**
	 * Four bands: below 10, below 20, below 30, and 30 or more; 25 maps to the third colour.
	 */
	private int speedToColor(float speed)
	{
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
	 * 移动地图镜头以显示所有点位
	 *
	 * @param locations 当前地址列表
	 */
	private void fitCameraToLocations(List<MyStorkeLocationBean> locations) {

		// Frames the camera on the bounding box of up to countLocations points; a single location
		// is centred instead.
		if (locations == null || locations.isEmpty()) {
			return;
		}

		List<CLatLng> points = new LinkedList<>();
		CLatLng point = LocationHelper.getPosition1(locations.get(0));
		int count = countLocations(locations);
		double targetNorth = point.getLatitude();
		double targetSouth = point.getLatitude();
		double targetWest = point.getLongitude();
		double targetEast = point.getLongitude();
		if (count >= 2) {
			for (int i = 0; i < count; i++) {
				CLatLng position = LocationHelper.getPosition1(locations.get(i));
				double latitude = position.getLatitude();
				double longitude = position.getLongitude();
				if (targetNorth < latitude) {
					targetNorth = latitude;
				}
				if (targetSouth > latitude) {
					targetSouth = latitude;
				}
				if (targetEast < longitude) {
					targetEast = longitude;
				}
				if (targetWest > longitude) {
					targetWest = longitude;
				}
				points.add(position);
			}
		} else {
			points.add(point);
		}
		moveCameraToBounds(points, targetSouth, targetNorth, targetWest, targetEast);
	}

	/** 重置高亮行程*/
	private void resetHighlight() {
		// Clears the highlight and forces a redraw; callers that may race a frame hold drawLock.
		drawCursor = 0;
		highlightEnd = -1;
		highlightStart = -1;
		refreshStartPoint();
	}

	/**
	 * Pads the box by one icon size converted to degrees, then fits all points with a 400 ms move;
	 * one point is centred at the configured device zoom. A 0.02 degree latitude span with
	 * viewHeight 1000 and pointHeight 50 pads by 0.001. count is taken before the corners are
	 * added, and padding needs positive viewHeight and screenWidth.
	 */
	private void moveCameraToBounds(List<CLatLng> points, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude)
	{
		int count = points.size();
		if (count > 1 && viewHeight > 0 && screenWidth > 0) {
			double latitudeOffset = (maxLatitude - minLatitude) / viewHeight * pointHeight;
			double longitudeOffset = (maxLongitude - minLongitude) / screenWidth * pointWidth;
			points.add(new CLatLng(minLatitude - latitudeOffset, minLongitude - longitudeOffset));
			points.add(new CLatLng(minLatitude - latitudeOffset, maxLongitude + longitudeOffset));
			points.add(new CLatLng(maxLatitude + latitudeOffset, maxLongitude + longitudeOffset));
			points.add(new CLatLng(latitudeOffset + maxLatitude, minLongitude - longitudeOffset));
		}

		if (count == 1) {
			float z = MapApi.getParams().getDeviceLocationZoom();
			if (map != null) {
				map.getCameraUpdater().toLatLngZoom(points.get(0), z, 400);
			}
		} else if (count > 1 && map != null) {
			map.getCameraUpdater().toLatLngBounds(points, 0, 400);
		}
	}

	/**
	 * Divides the map utility's distance by 1000; drawFootRoute treats the result as kilometres.
	 */
	private float distanceKm(MyStorkeLocationBean fromBean, MyStorkeLocationBean toBean)
	{
		CLatLng fromPos = LocationHelper.getPosition1(fromBean);
		CLatLng toPos = LocationHelper.getPosition1(toBean);
		return MapApi.getMapUtils().calculateDistance(fromPos, toPos) / 1000.0F;
	}

	/**
	 * Binds views, builds icons and sets defaults. pointView, pointNumberParent and the point
	 * sizes are set before createPointIcon uses them, and selectedDate becomes today unless the
	 * intent carries a parseable foot.date.
	 */
	private void initViews()
	{
		carView = (LinearLayout) findViewById(R.id.ll_car_view);
		carTimeText = (TextView) findViewById(R.id.tv_car_time);
		startTimeText = (TextView) findViewById(R.id.tv_time_start);
		endTimeText = (TextView) findViewById(R.id.tv_time_end);
		tripRecycler = (RecyclerView) findViewById(R.id.rv_stroke_foot);
		carTopLayout = (LinearLayout) findViewById(R.id.ll_car_top);

		dateContent = (LinearLayout) findViewById(R.id.v_date_content);
		tripSummaryText = (TextView) findViewById(R.id.tv_text_content);
		startAddressText = (TextView) findViewById(R.id.tv_start_address);
		endAddressText = (TextView) findViewById(R.id.tv_end_address);
		bottomFootContent = findViewById(R.id.v_bottom_foot_content);
		screenWidth = PhoneInfoUtils.getScreenWidth(this);
		pointViewPadding = UIHelper.convertDpToPxInt(this, 9.0F);
		pointViewSize = UIHelper.convertDpToPxInt(this, 30.0F);

		footDataRequest = new FootDataRequest(this, MyStrokeFootMapActivity4.class);
		footDataRequest.setFootMarkRequestTag(footMarkTag);

		// Route width in GL units, kept at least 10.
		lineWidth = 14.0F;
		Log.i(logTag, "initView:lineWidth = " + lineWidth);
		if (lineWidth < 10.0F) {
			lineWidth = 10.0F;
		}

		dateText = (TextView) findViewById(R.id.foot_map_date);
		updateDateText(selectedDate);
		ImageView rightImage = (ImageView) findViewById(R.id.common_header_iv_right);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setImageResource(R.drawable.header_list_new_icon);
		rightImage.setOnClickListener(clickListener);

		tripArrowView = findViewById(R.id.eb_trip_anim_arrow);
		playButton = findViewById(R.id.play_btn);
		lineToggleButton = (ImageView) findViewById(R.id.line_point_btn);
		lineToggleButton.setVisibility(View.GONE);

		emptyView = findViewById(R.id.foot_empty_view);
		emptyTextView = (TextView) ((ViewGroup) emptyView).getChildAt(0);

		int[] clickViews = {R.id.common_header_iv_right, R.id.line_point_btn, R.id.play_btn, R.id.foot_map_date};
		for (int id : clickViews) {
			findViewById(id).setOnClickListener(clickListener);
		}

		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_eb_foot_arrow);
		coincideContainer = (FrameLayout) findViewById(R.id.foot_map_coincide_container);

		arrowIcon = CBitmapDescriptor.fromResource(R.drawable.my_stroke_eb_foot_arrow);
		coincideContainer.setVisibility(View.GONE);

		routeStartIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_start_point_image));
		// The start icon's pixel size sets half its height, the camera padding and the point
		// bitmap size.
		int[] size = ImageUtils.getSize(R.drawable.my_stroke_start_point_image);
		startIconHalfHeight = size[1] / 2.0F;
		startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_start_point_image);
		endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_end_point_image);
		routeArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_route_marker_image);

		showAllStartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_start_image);
		showAllEndBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_end_image);
		outtimeColor = ContextCompat.getColor(this, R.color.eb_foot_outtime);
		routeEndIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_end_point_image));
		startIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_start_point_image));
		endIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_end_point_image));
		showAllStartIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_start_image));
		showAllEndIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_end_image));

		pointView = (FrameLayout) View.inflate(this, R.layout.ebicycle_map_point, null);
		pointNumberParent = (FrameLayout) pointView.findViewById(R.id.eb_num_parent);
		pointWidth = size[0];
		pointHeight = size[1];
		pointBitmapSize = size[1];
		levelCircleIcon = createPointIcon(true, -1);
		outtimeCircleIcon = createPointIcon(false, -1);

		startStatusImage = (ImageView) findViewById(R.id.iv_start_status);
		endStatusImage = (ImageView) findViewById(R.id.iv_end_status);
		dateToLeftImage = (ImageView) findViewById(R.id.iv_date_to_left);
		dateToRightImage = (ImageView) findViewById(R.id.iv_date_to_right);

		dateLeftLayout = (LinearLayout) findViewById(R.id.ll_date_left);
		dateRightLayout = (LinearLayout) findViewById(R.id.ll_date_right);

		dateLeftLayout.setOnClickListener(clickListener);
		dateRightLayout.setOnClickListener(clickListener);

		nowCalendar = Calendar.getInstance();
		nowDate = new Date();

		tripTimeText = (TextView) findViewById(R.id.tv_bottom_foot_time);
		landmarkNameText = (TextView) findViewById(R.id.tv_bottom_foot_name1);
		secondLandmarkText = (TextView) findViewById(R.id.tv_bottom_foot_name2);
		speedText = (TextView) findViewById(R.id.tv_bottom_foot_speed);
		accuracyText = (TextView) findViewById(R.id.tv_accuracy);

		noTripContent = findViewById(R.id.v_no_trip_content);

		arrowContainer = (RelativeLayout) findViewById(R.id.v_arrow_content);

		startLoadingView = (FrameLayout) findViewById(R.id.v_start_loading);
		activityGuideView = (FrameLayout) findViewById(R.id.v_act_guide);

		// 日历区域
		dateMoreImage = (ImageView) findViewById(R.id.iv_date_more);
		dateMoreImage.setOnClickListener(clickListener);
		dateMoreImage.setVisibility(View.INVISIBLE);
		dateStrings = new ArrayList<StringBuffer>();
		guideView = findViewById(R.id.guide);
		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		selectedDate = new Date();
		indexBuffer = createIndexBuffer();
		String date = getIntent().getStringExtra("foot.date");
		if (!StringUtils.isBlank(date)) {
			try {
				selectedDate = DataFormat.stringToDate(date, "yyyy-MM-dd");
				updateDateText(selectedDate);
			} catch (ParseException e) {
				Logger.error(logTag, e.getMessage());
				selectedDate = new Date();
			}
		}
		carImage = (ImageView) findViewById(R.id.iv_car);
		lineView = findViewById(R.id.view_line);
		footAnim = new MyStrokeFootAnim4(this, carTopLayout, lineView, carImage, carView, carTimeText);

		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// The car summary bar shows only while the trip panel is collapsed.
		slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				Log.i(logTag, "onPanelSlide, offset " + slideOffset);
			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				Log.i(logTag, "onPanelStateChanged " + newState);
				if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
					carTopLayout.setVisibility(View.GONE);
				} else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
					carTopLayout.setVisibility(View.GONE);
				} else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
					carTopLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		slidingPanel.setScrollableView(tripRecycler);
		slidingPanel.setScrollableViewHelper(new ScrollableViewHelper());
	}

	private ShortBuffer createIndexBuffer() {
		// Vertices 0, 1, 2 and 0, 2, 3 form two triangles covering a quad whose corners run in
		// order. GL pointers take direct buffers in native byte order, rewound to position 0.
		short[] draworder = new short[] { 0, 1, 2, 0, 2, 3 }; // order to draw vertices
		ByteBuffer dlb = ByteBuffer.allocateDirect(draworder.length * 2); // 2 bytes per short
		dlb.order(ByteOrder.nativeOrder());
		ShortBuffer drawBuffer = dlb.asShortBuffer();
		drawBuffer.put(draworder);
		((Buffer) drawBuffer).position(0);

		return drawBuffer;
	}

	private void updateDateText(Date date) {
		dateText.setText(DataFormat.dateToString(date, getString(R.string.eb_date_formats)));
	}

	/**
	 * Starts car playback: frames the route, locks gestures, marks the button, and starts the
	 * animation 40 ms later on the main looper.
	 */
	private void startCarPlay() {
		isPlaying = true;
		fitCameraToLocations(locations);
		setMapGesturesEnabled(false);
		playButton.setSelected(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				footAnim.playCar();
			}
		}, 40L);
	}

	/**
	 * Reveals foot markers one per second on a background thread, after hiding them all and
	 * waiting one second; each marker change is posted to the UI thread. The loop ends early when
	 * isPlaying is cleared or the activity is destroyed, and stopPlayback runs at the end.
	 */
	private void startMarkerAnim() {
		isPlaying = true;
		fitCameraToLocations(locations);
		setMapGesturesEnabled(false);
		playButton.setSelected(true);
		for (CMarker marker : footMarkers) {
			if (marker.isVisible()) {
				marker.setVisible(false);
			}
		}

		playThread = new Thread() {
			volatile int markerIndex = 0;

			@Override
			public void run() {
				if (!isDestroyed) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(MyStrokeFootMapActivity4.this.getResources(), R.drawable.foot_start_icon1, options);
					int outHeight = options.outHeight;
					int i = footMarkers == null ? 0 : footMarkers.size();
					try {
						sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// i is the foot marker count, read once before the loop.
					while (i > 0 && markerIndex < i && isPlaying && !isDestroyed) {
						Log.i("TzlTest", "run:while= i = " + markerIndex + "  size = " + i);
						MyStorkeLocationBean bean = locations.get(markerIndex);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isDestroyed) {
									CLatLng position = footMarkers.get(markerIndex).getPosition();
									map.getProjection().toScreenLocation(position);
									footMarkers.get(markerIndex).setVisible(true);
									Log.i("TzlTest", "run:runOnUiThread= ");
								}
							}
						});
						try {
							sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						markerIndex++;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed) {
								stopPlayback();
							}
						}
					});
				}
			}
		};

		playThread.start();
	}

	/**
	 * Clears playing state, unlocks gestures and cancels animatorSet when one exists.
	 */
	private void stopPlayback() {
		isPlaying = false;
		setMapGesturesEnabled(true);
		playButton.setSelected(false);
		if (animatorSet != null) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}
	}

	/**
	 * 设置地图是否可滑动
	 *
	 * @param enable 是否启动地图交互功能
	 */
	private void setMapGesturesEnabled(boolean enable)
	{
		if (mapView != null) {
			CUiSettings uiSettings = mapView.getMap().getUiSettings();
			uiSettings.setAllGesturesEnabled(enable);
			// Compass, rotate and tilt are set off again after the all-gestures call, as in
			// onMapReady.
			uiSettings.setCompassEnabled(false);
			uiSettings.setRotateGesturesEnabled(false);
			uiSettings.setTiltGesturesEnabled(false);
		}
	}

	/**
	 * 颜色值转换为 Float[]
	 */
	private float[] colorToFloats(int color) {
		// Splits an ARGB colour into RGBA floats from 0 to 1, the order glColor4f and the colour
		// array take; 0xFF336699 gives 0.2, 0.4, 0.6, 1.0.
		float[] components = {
				Color.red(color) / 255f,
				Color.green(color) / 255f,
				Color.blue(color) / 255f,
				Color.alpha(color) / 255f
		};
		return components;
	}

	/** 构建 EB 面数据*/
	private List<RectangleInfo> buildRectangles(BaiduMap baiduMap, MapStatus mapStatus, int size) {

		// Builds one quad per segment between consecutive latLngs, projected with this frame's
		// MapStatus, so it runs every frame. Each quad is the segment widened by halfWidth on both
		// sides, its corners ordered per direction of dx and dy, because drawRectangles culls back
		// faces. Once a quad is built, the previous quad gets joint quads that close the gap at
		// their shared point.
		List<RectangleInfo> rectangleInfoList = new ArrayList<>();
		float halfWidth = lineWidth / 2.0f;
		PointF pos0 = baiduMap.getProjection().toOpenGLLocation(latLngs.get(0), mapStatus);
		float startPx = pos0.x;
		float startPy = pos0.y;
		for (int i = 1; i < size; i++) {
			PointF pos1 = baiduMap.getProjection().toOpenGLLocation(latLngs.get(i), mapStatus);
			float[] vertexCoords = new float[12];
			float dx = pos1.x - startPx;
			float dy = pos1.y - startPy;
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			RectangleInfo rectangleInfo = new RectangleInfo();
			float[] vertexColors;
			float[] vertexColorsEnd;
			float[] vertexColorsStart;
			// Segments outside the highlight take the plain colour: segment i-1 joins points i-1
			// and i, and is highlighted when highlightStart is at most i-1 and i is at most
			// highlightEnd.
			if (highlightStart >= 0 && highlightEnd > highlightStart && (i - 1 < highlightStart || i > highlightEnd)) {
				rectangleInfo.setColor(outtimeColor);
				rectangleInfo.setJointColor(outtimeColor);
				vertexColors = null;
				vertexColorsEnd = null;
				vertexColorsStart = null;
			} else if (highlightStart >= 0 && highlightEnd == highlightStart) {
				// An empty highlight range colours every segment plainly.
				rectangleInfo.setColor(outtimeColor);
				rectangleInfo.setJointColor(outtimeColor);
				vertexColors = null;
				vertexColorsEnd = null;
				vertexColorsStart = null;
			} else if (speedColors != null && speedColors.size() > 0) {
				// Equal endpoint colours draw flat; different ones allocate 16 floats, one RGBA
				// per vertex, filled below so corners on the start edge take the start colour and
				// corners on the end edge the end colour.
				int startColor = speedColors.get(i - 1).intValue();
				int endColor = speedColors.get(i).intValue();
				if (startColor == endColor) {
					rectangleInfo.setColor(startColor);
					vertexColors = null;
					vertexColorsEnd = null;
					vertexColorsStart = null;
				} else {
					vertexColorsStart = colorToFloats(startColor);
					vertexColorsEnd = colorToFloats(endColor);
					vertexColors = new float[16];
				}
				// Joints take the colour of the point they sit on.
				rectangleInfo.setJointColor(endColor);
			} else {
				vertexColors = null;
				vertexColorsEnd = null;
				vertexColorsStart = null;
			}

			// 起点一侧的另一个角点，用于拼接相邻线段的接头
			float cornerX;
			// cornerX and cornerY hold the start-edge corner that is not left in startPx and
			// startPy; both start corners feed the previous quad's joints below.
			float cornerY;
			if (dy == 0.0F && dx >= 0.0F) {
				// 正右方向
				vertexCoords[0] = startPx;
				// Rightward: corners run start-top, start-bottom, end-bottom, end-top. From (0,0)
				// to (10,0) with halfWidth 7 the quad is (0,7), (0,-7), (10,-7), (10,7), which
				// winds counter-clockwise.
				cornerY = startPy + halfWidth;
				vertexCoords[1] = cornerY;
				vertexCoords[3] = startPx;
				startPy -= halfWidth;
				vertexCoords[4] = startPy;
				rectangleInfo.jointX1 = vertexCoords[6] = pos1.x;
				rectangleInfo.jointY1 = vertexCoords[7] = pos1.y - halfWidth;
				rectangleInfo.jointX2 = vertexCoords[9] = pos1.x;
				rectangleInfo.jointY2 = vertexCoords[10] = pos1.y + halfWidth;
				if (vertexColors != null) {
					for (int i1 = 0; i1 < vertexColors.length; i1++) {
						if (i1 < 4) {
							vertexColors[i1] = vertexColorsStart[i1];
						} else if (i1 < 8) {
							vertexColors[i1] = vertexColorsStart[i1 - 4];
						} else if (i1 < 12) {
							vertexColors[i1] = vertexColorsEnd[i1 - 8];
						} else {
							vertexColors[i1] = vertexColorsEnd[i1 - 12];
						}
					}
				}
				cornerX = startPx;
			} else if (dy == 0.0F && dx < 0.0F) {
				// 正左方向
				rectangleInfo.jointX1 = vertexCoords[0] = pos1.x;
				// Leftward: the quad starts at the end edge, so vertex colours run end, end,
				// start, start.
				rectangleInfo.jointY1 = vertexCoords[1] = pos1.y + halfWidth;
				rectangleInfo.jointX2 = vertexCoords[3] = pos1.x;
				rectangleInfo.jointY2 = vertexCoords[4] = pos1.y - halfWidth;
				vertexCoords[6] = startPx;
				float edgeY = startPy - halfWidth;
				vertexCoords[7] = edgeY;
				vertexCoords[9] = startPx;
				cornerY = startPy + halfWidth;
				vertexCoords[10] = cornerY;
				if (vertexColors != null) {
					for (int i1 = 0; i1 < vertexColors.length; i1++) {
						if (i1 < 4) {
							vertexColors[i1] = vertexColorsEnd[i1];
						} else if (i1 < 8) {
							vertexColors[i1] = vertexColorsEnd[i1 - 4];
						} else if (i1 < 12) {
							vertexColors[i1] = vertexColorsStart[i1 - 8];
						} else {
							vertexColors[i1] = vertexColorsStart[i1 - 12];
						}
					}
				}
				startPy = edgeY;
				cornerX = startPx;
			} else if (dx == 0.0F && dy >= 0.0F) {
				// 正顶方向
				rectangleInfo.jointX1 = vertexCoords[0] = pos1.x - halfWidth;
				// Straight up or down: the quad is widened along x instead, and the end-edge
				// corners are stored as the joint points.
				rectangleInfo.jointY1 = vertexCoords[1] = pos1.y;
				float edgeX = startPx - halfWidth;
				vertexCoords[3] = edgeX;
				vertexCoords[4] = startPy;
				cornerX = startPx + halfWidth;
				vertexCoords[6] = cornerX;
				cornerY = pos1.y;
				vertexCoords[7] = cornerY;
				rectangleInfo.jointX2 = vertexCoords[9] = pos1.x + halfWidth;
				rectangleInfo.jointY2 = vertexCoords[10] = pos1.y;
				if (vertexColors != null) {
					for (int i1 = 0; i1 < vertexColors.length; i1++) {
						if (i1 < 4) {
							vertexColors[i1] = vertexColorsEnd[i1];
						} else if (i1 < 8) {
							vertexColors[i1] = vertexColorsStart[i1 - 4];
						} else if (i1 < 12) {
							vertexColors[i1] = vertexColorsStart[i1 - 8];
						} else {
							vertexColors[i1] = vertexColorsEnd[i1 - 12];
						}
					}
				}
				startPx = edgeX;
			} else if (dx == 0.0F && dy < 0.0F) {
				// 正底方向
				float edgeX = startPx - halfWidth;
				vertexCoords[0] = edgeX;
				vertexCoords[1] = startPy;
				rectangleInfo.jointX1 = vertexCoords[3] = pos1.x - halfWidth;
				rectangleInfo.jointY1 = vertexCoords[4] = pos1.y;
				rectangleInfo.jointX2 = vertexCoords[6] = pos1.x + halfWidth;
				rectangleInfo.jointY2 = vertexCoords[7] = pos1.y;
				cornerX = startPx + halfWidth;
				vertexCoords[9] = cornerX;
				vertexCoords[10] = startPy;
				if (vertexColors != null) {
					for (int i1 = 0; i1 < vertexColors.length; i1++) {
						if (i1 < 4) {
							vertexColors[i1] = vertexColorsStart[i1];
						} else if (i1 < 8) {
							vertexColors[i1] = vertexColorsEnd[i1 - 4];
						} else if (i1 < 12) {
							vertexColors[i1] = vertexColorsEnd[i1 - 8];
						} else {
							vertexColors[i1] = vertexColorsStart[i1 - 12];
						}
					}
				}
				startPx = edgeX;
				cornerY = startPy;
			} else {
				// Diagonal segments offset corners by halfWidth times the unit normal
				// (|dy|/length, |dx|/length). For dx 3, dy 4, length 5 and halfWidth 7 the offsets
				// are 5.6 in x and 4.2 in y, so the first-quadrant quad is (sx-5.6, sy+4.2),
				// (sx+5.6, sy-4.2), (ex+5.6, ey-4.2), (ex-5.6, ey+4.2).
				float edgeX;
				float edgeY;
				if (dx > 0.0F && dy > 0.0F) {
					// 第一象限
					edgeX = startPx - Math.abs(dy / length) * halfWidth;
					vertexCoords[0] = edgeX;
					edgeY = startPy + Math.abs(dx / length) * halfWidth;
					vertexCoords[1] = edgeY;
					cornerX = startPx + Math.abs(dy / length) * halfWidth;
					vertexCoords[3] = cornerX;
					cornerY = startPy - Math.abs(dx / length) * halfWidth;
					vertexCoords[4] = cornerY;
					rectangleInfo.jointX1 = vertexCoords[6] = pos1.x + Math.abs(dy / length) * halfWidth;
					rectangleInfo.jointY1 = vertexCoords[7] = pos1.y - Math.abs(dx / length) * halfWidth;
					rectangleInfo.jointX2 = vertexCoords[9] = pos1.x - Math.abs(dy / length) * halfWidth;
					rectangleInfo.jointY2 = vertexCoords[10] = pos1.y + Math.abs(dx / length) * halfWidth;
					if (vertexColors != null) {
						for (int i1 = 0; i1 < vertexColors.length; i1++) {
							if (i1 < 4) {
								vertexColors[i1] = vertexColorsStart[i1];
							} else if (i1 < 8) {
								vertexColors[i1] = vertexColorsStart[i1 - 4];
							} else if (i1 < 12) {
								vertexColors[i1] = vertexColorsEnd[i1 - 8];
							} else {
								vertexColors[i1] = vertexColorsEnd[i1 - 12];
							}
						}
					}
				} else if (dx < 0.0F && dy > 0.0F) {
					// 第二象限
					rectangleInfo.jointX1 = vertexCoords[0] = pos1.x - Math.abs(dy / length) * halfWidth;
					// Second quadrant: the quad begins at the end edge, so the colour pattern
					// follows which vertices sit on each edge.
					rectangleInfo.jointY1 = vertexCoords[1] = pos1.y - Math.abs(dx / length) * halfWidth;
					edgeX = startPx - Math.abs(dy / length) * halfWidth;
					vertexCoords[3] = edgeX;
					edgeY = startPy - Math.abs(dx / length) * halfWidth;
					vertexCoords[4] = edgeY;
					cornerX = startPx + Math.abs(dy / length) * halfWidth;
					vertexCoords[6] = cornerX;
					cornerY = Math.abs(dx / length) * halfWidth + startPy;
					vertexCoords[7] = cornerY;
					rectangleInfo.jointX2 = vertexCoords[9] = pos1.x + Math.abs(dy / length) * halfWidth;
					rectangleInfo.jointY2 = vertexCoords[10] = pos1.y + Math.abs(dx / length) * halfWidth;
					if (vertexColors != null) {
						for (int i1 = 0; i1 < vertexColors.length; i1++) {
							if (i1 < 4) {
								vertexColors[i1] = vertexColorsEnd[i1];
							} else if (i1 < 8) {
								vertexColors[i1] = vertexColorsStart[i1 - 4];
							} else if (i1 < 12) {
								vertexColors[i1] = vertexColorsStart[i1 - 8];
							} else {
								vertexColors[i1] = vertexColorsEnd[i1 - 12];
							}
						}
					}
				} else if (dx < 0.0F && dy < 0.0F) {
					// 第三象限
					edgeX = startPx - Math.abs(dy / length) * halfWidth;
					vertexCoords[0] = edgeX;
					edgeY = startPy + Math.abs(dx / length) * halfWidth;
					vertexCoords[1] = edgeY;
					rectangleInfo.jointX1 = vertexCoords[3] = pos1.x - Math.abs(dy / length) * halfWidth;
					rectangleInfo.jointY1 = vertexCoords[4] = pos1.y + Math.abs(dx / length) * halfWidth;
					rectangleInfo.jointX2 = vertexCoords[6] = pos1.x + Math.abs(dy / length) * halfWidth;
					rectangleInfo.jointY2 = vertexCoords[7] = pos1.y - Math.abs(dx / length) * halfWidth;
					cornerX = startPx + Math.abs(dy / length) * halfWidth;
					vertexCoords[9] = cornerX;
					cornerY = startPy - Math.abs(dx / length) * halfWidth;
					vertexCoords[10] = cornerY;
					if (vertexColors != null) {
						for (int i1 = 0; i1 < vertexColors.length; i1++) {
							if (i1 < 4) {
								vertexColors[i1] = vertexColorsStart[i1];
							} else if (i1 < 8) {
								vertexColors[i1] = vertexColorsEnd[i1 - 4];
							} else if (i1 < 12) {
								vertexColors[i1] = vertexColorsEnd[i1 - 8];
							} else {
								vertexColors[i1] = vertexColorsStart[i1 - 12];
							}
						}
					}
				} else {
					// 第四象限
					edgeX = startPx - Math.abs(dy / length) * halfWidth;
					vertexCoords[0] = edgeX;
					edgeY = startPy - Math.abs(dx / length) * halfWidth;
					vertexCoords[1] = edgeY;
					rectangleInfo.jointX1 = vertexCoords[3] = pos1.x - Math.abs(dy / length) * halfWidth;
					rectangleInfo.jointY1 = vertexCoords[4] = pos1.y - Math.abs(dx / length) * halfWidth;
					rectangleInfo.jointX2 = vertexCoords[6] = pos1.x + Math.abs(dy / length) * halfWidth;
					rectangleInfo.jointY2 = vertexCoords[7] = pos1.y + Math.abs(dx / length) * halfWidth;
					cornerX = startPx + Math.abs(dy / length) * halfWidth;
					vertexCoords[9] = cornerX;
					cornerY = Math.abs(dx / length) * halfWidth + startPy;
					vertexCoords[10] = cornerY;
					if (vertexColors != null) {
						for (int i1 = 0; i1 < vertexColors.length; i1++) {
							if (i1 < 4) {
								vertexColors[i1] = vertexColorsStart[i1];
							} else if (i1 < 8) {
								vertexColors[i1] = vertexColorsEnd[i1 - 4];
							} else if (i1 < 12) {
								vertexColors[i1] = vertexColorsEnd[i1 - 8];
							} else {
								vertexColors[i1] = vertexColorsStart[i1 - 12];
							}
						}
					}
				}
				// Leaves one start-edge corner in startPx and startPy for the joint built below.
				startPy = edgeY;
				startPx = edgeX;
			}
			// Vertex buffer always, colour buffer only for gradient quads; drawRectangles draws
			// the others with glColor4f.
			rectangleInfo.setBufferVertex(toFloatBuffer(vertexCoords));
			if (vertexColors != null) {
				rectangleInfo.setBufferColor(toColorBuffer(vertexColors));
			}

			rectangleInfoList.add(rectangleInfo);
			// From the second quad on, the previous quad (list index i-2) gets two joint quads
			// between its end corners and this quad's start corners. The second swaps the corner
			// order, so one of the two windings passes back-face culling whichever way the route
			// turns.
			if (i >= 2) {
				RectangleInfo previousInfo = rectangleInfoList.get(i - 2);
				previousInfo.setJointVertexBuffer1(toFloatBuffer(new float[]{previousInfo.jointX1, previousInfo.jointY1, 0.0f, startPx, startPy, 0.0f, previousInfo.jointX2, previousInfo.jointY2, 0.0f, cornerX, cornerY, 0.0f}));
				previousInfo.setJointVertexBuffer2(toFloatBuffer(new float[]{previousInfo.jointX1, previousInfo.jointY1, 0.0f, cornerX, cornerY, 0.0f, previousInfo.jointX2, previousInfo.jointY2, 0.0f, startPx, startPy, 0.0f}));
			}

			// The next segment starts at this segment's end point.
			startPx = pos1.x;
			startPy = pos1.y;
		}

		return rectangleInfoList;
	}

	/**
	 * Direct native-order buffers rewound to 0, as glVertexPointer and glColorPointer read from
	 * the buffer's current position.
	 */
	private FloatBuffer toFloatBuffer(float[] coords) {
		ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(coords);
		((Buffer) vertexBuffer).position(0);
		return vertexBuffer;
	}

	private FloatBuffer toColorBuffer(float[] colorCoords) {
		ByteBuffer bb = ByteBuffer.allocateDirect(colorCoords.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer colorBuffer = bb.asFloatBuffer();
		colorBuffer.put(colorCoords);
		((Buffer) colorBuffer).position(0);
		return colorBuffer;
	}

	/** 绘制 EB 面数据*/
	private void drawRectangles(GL10 gl, List<RectangleInfo> rectList) {
		// 启用顶点坐标数组
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// Back faces are culled with counter-clockwise fronts, which is why buildRectangles orders
		// corners by direction; dithering is turned off.
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		gl.glDisable(GL10.GL_DITHER);

		gl.glFrontFace(GL10.GL_CCW);

		for (RectangleInfo rectangle : rectList) {
			FloatBuffer jointVertexQuad1 = rectangle.getJointVertexBuffer1();
			// Joints are drawn first, in both corner orders with the joint colour, then the body
			// of the segment.
			if (jointVertexQuad1 != null) {
				float[] jointColor = colorToFloats(rectangle.getJointColor());
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, jointVertexQuad1);
				gl.glColor4f(jointColor[0], jointColor[1], jointColor[2], jointColor[3]);
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);

				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, rectangle.getJointVertexBuffer2());
				gl.glColor4f(jointColor[0], jointColor[1], jointColor[2], jointColor[3]);
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
			}
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, rectangle.getBufferVertex());
			FloatBuffer colorBuffer = rectangle.getBufferColor();
			// Gradient quads enable the colour array with smooth shading; the array is disabled
			// after each one so the next flat quad uses glColor4f.
			if (colorBuffer != null) {
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glShadeModel(GL10.GL_SMOOTH);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
			} else {
				float[] color = colorToFloats(rectangle.getColor());
				gl.glColor4f(color[0], color[1], color[2], color[3]);
			}

			gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
			if (colorBuffer != null) {
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}
		}
		// Client state and culling are restored for the map's own drawing.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_CULL_FACE);
	}

	@Override
	protected void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		super.onResume();
	}

	/**
	 * Destroys the map view, stops animations, cancels pending requests for the day and month
	 * lists, and drops queued handler messages. isDestroyed is set last; the marker thread and its
	 * posted runnables check it.
	 */
	@Override
	protected void onDestroy()
	{
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		if (animatorSet != null) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}
		MyVolley.cancelAllRequest(MyStorkeFootMapObject.class.getName());
		MyVolley.cancelAllRequest(footMarkTag);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		isDestroyed = true;
	}

	/**
	 * 重置行程视图状态，取消正在进行的请求
	 */
	private void resetTripState(boolean resetAll)
	{
		// Clears all route state before a new draw. Code that may run during a frame wraps it in
		// suspendDraw and drawLock because it empties the lists the frame callback reads. Map
		// overlays are cleared only while tripChanging is set, which it then clears; otherwise
		// markers and polylines stay on the map while their lists are emptied. resetAll also
		// returns to trip 0 and view state 1.
		MyVolley.cancelAllRequest(MyStorkeFootMapObject.class.getName());
		MyVolley.cancelAllRequest(MyStrokeFootMapActivity4.class.getName());

		if (tripChanging) {
			if (map != null) {
				map.clear();
			}
			tripChanging = false;
		}

		polylines.clear();
		locations.clear();
		latLngs.clear();
		speedColors.clear();
		coincideContainer.removeAllViews();
		drawCursor = 0;
		highlightEnd = -1;
		highlightStart = -1;
		mapMode = MAP_MODE_TRIP;
		if (footMarkers != null) {
			footMarkers.clear();
		}
		if (routeMarkers != null) {
			routeMarkers.clear();
		}
		pendingRedraw = true;
		if (guideView != null) {
			guideView.setVisibility(View.VISIBLE);
		}

		if (resetAll) {
			tripIndex = 0;
			tripViewState = 1;
		}
		arrowContainer.removeAllViews();
		hasFirstPoint = false;
		// awaitingFirstLayout makes the next settled frame lay the arrows out again.
		awaitingFirstLayout = true;
		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}

	/**
	 * Adds one arrow view rotated by the given angle, its top-left 7 px up and left of the screen
	 * point.
	 */
	private void addRotatedArrow(double preX, double preY, int angleDegrees) {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.setMargins((int) preX - 7, (int) preY - 7, 0, 0);
		ImageView arrow = new ImageView(this);
		arrow.setImageBitmap(rotateBitmap(routeArrowBitmap, angleDegrees));
		arrow.setLayoutParams(p);
		arrowContainer.addView(arrow);
	}

	/**
	 * Draws a bitmap as a textured quad in this GL frame, centred horizontally on the projected
	 * point and rising from it, sized in GL units through glPixelScale; a 40 by 60 px bitmap at
	 * scale 0.5 spans 20 units wide and 30 high. The texture is created, used and deleted within
	 * the call, and the rotated copy is recycled. A null or recycled bitmap only logs.
	 */
	private void drawEndpointIcon(BaiduMap baiduMap, MapStatus drawingMapStatus, GL10 gl, LatLng position, Bitmap bitmap, int degree) {
		if (bitmap != null && !bitmap.isRecycled()) {
			Bitmap rotated = rotateBitmap(bitmap, degree);
			PointF endpointOpenGLLocation = baiduMap.getProjection().toOpenGLLocation(position, drawingMapStatus);
			endpointOpenGLLocation.y -= 5.0F;

			ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 3 * 4);
			vbb.order(ByteOrder.nativeOrder());
			FloatBuffer ivb = vbb.asFloatBuffer();

			float halfWidth = glPixelScale * rotated.getWidth() / 2.0F;
			float fullHeight = glPixelScale * rotated.getHeight();

			ivb.put(new float[]{
					endpointOpenGLLocation.x - halfWidth, endpointOpenGLLocation.y, 0.0f,
					endpointOpenGLLocation.x + halfWidth, endpointOpenGLLocation.y, 0.0f,
					endpointOpenGLLocation.x - halfWidth, endpointOpenGLLocation.y + fullHeight, 0.0f,
					halfWidth + endpointOpenGLLocation.x, endpointOpenGLLocation.y + fullHeight, 0.0f
			});

			ByteBuffer cbb = ByteBuffer.allocateDirect(6 * 2);
			cbb.order(ByteOrder.nativeOrder());
			ShortBuffer icb = cbb.asShortBuffer();

			icb.put(new short[]{0, 1, 2, 1, 2, 3});

			// Texture coordinates put v 1 on the bottom edge, so the bitmap's top row appears at
			// the top of the quad.
			ByteBuffer tbb = ByteBuffer.allocateDirect(4 * 4 * 2);
			tbb.order(ByteOrder.nativeOrder());
			FloatBuffer itb = tbb.asFloatBuffer();

			itb.put(new float[]{
					0.0f, 1.0f, // left-bottom
					1.0f, 1.0f, // right-bottom
					0.0f, 0.0f, // left-top
					1.0f, 0.0f // right-top
			});

			((Buffer) icb).position(0);
			((Buffer) ivb).position(0);
			((Buffer) itb).position(0);

			if (textureId == -1) {
				int[] textures = new int[1];
				gl.glGenTextures(1, textures, 0);
				textureId = textures[0];

				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, rotated, 0);

				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, (float) GL10.GL_NEAREST);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, (float) GL10.GL_NEAREST);

				gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			}

			// Alpha blending lets transparent icon pixels show the route beneath; texturing,
			// blending and the client arrays are switched off again after drawing.
			gl.glEnable(GL10.GL_TEXTURE_2D);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_BLEND);

			// 有透明的区域，才需要
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId); // 绑定纹理

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, ivb); // 顶点信息
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, itb); // 纹理信息
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT, icb);

			gl.glDisable(GL10.GL_TEXTURE_2D);

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_BLEND);
			// Deleting here means each icon's texture is uploaded again on every frame.
			gl.glDeleteTextures(1, new int[]{textureId}, 0);
			textureId = -1;

			rotated.recycle();
		} else {
			Log.i(logTag, "drawMarker:bitmap == null ");
		}
	}

	/** 创建覆盖点位的稀疏数组（当前为空）*/
	private SparseArray<List<LinkedHashSet<Integer>>> createSparseMap(BaiduMap baiduMap, int size) {
		// Returns an empty map, so coveredIndexes stays empty and both endpoint icons are drawn.
		return new SparseArray<>();
	}

	/** 获取有行程的最晚（type == 1）或最早（其他）日期*/
	private void loadDateBounds(int type) {
		// Searches month by month for the latest day with data (type 1, starting this month and
		// going back) or the earliest (otherwise, starting at the hard-coded earliest month and
		// going forward). The result is kept as maxDateText at 00:00:00 or minDateText at
		// 23:59:59, and the matching date arrow gets its non-gray image when selectedDate lies
		// beyond it. The listener reuses itself and the captured calendar for each further month.
		maxDateText = new StringBuffer();
		minDateText = new StringBuffer();
		prevDateTexts.clear();
		nextDateTexts.clear();
		Date now = new Date();
		Date earliestDate = DataFormat.getDate("2017-01-01 10:00:00");
		Calendar calendar = Calendar.getInstance();
		if (type == 1) {
			calendar.setTime(now);
		} else {
			calendar.setTime(earliestDate);
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		calendar.get(Calendar.DAY_OF_MONTH);
		DataRequestListener<FootMark> listener = new DataRequestListener<FootMark>() {
			@Override
			public void onSuccessResponse(FootMark result, int tag) {
				// An empty month moves the captured calendar one month and asks again, stopping
				// before the earliest month going back or past this month going forward.
				if (result.getDate().size() <= 0) {
					if (type == 1) {
						calendar.add(Calendar.MONTH, -1);
						int year2 = calendar.get(Calendar.YEAR);
						int month2 = calendar.get(Calendar.MONTH) + 1;
						if (DataFormat.getYearMonth(earliestDate) > DataFormat.getYearMonth(calendar.getTime())) {
							Log.i(logTag, "onSuccessResponse: 超过最早时间");
						} else {
							footDataRequest.getMyStrokeDate(deviceUdid, year2, month2, this, true);
						}
					} else {
						calendar.add(Calendar.MONTH, 1);
						int year2 = calendar.get(Calendar.YEAR);
						int month2 = calendar.get(Calendar.MONTH) + 1;
						int yearMonth = DataFormat.getYearMonth(calendar.getTime());
						if (yearMonth > DataFormat.getYearMonth(new Date())) {
							Log.i(logTag, "onSuccessResponse:选择行程日期超过本月 ");
						} else {
							footDataRequest.getMyStrokeDate(deviceUdid, year2, month2, this, true);
						}
					}
				} else if (type == 1) {
					// Latest day: the month's last listed day, zero-padded.
					maxDateText.append(result.getYear());
					maxDateText.append("-");
					int resultMonth = result.getMonth();
					if (resultMonth < 10) {
						maxDateText.append(0);
						maxDateText.append(resultMonth);
					} else {
						maxDateText.append(resultMonth);
					}
					maxDateText.append("-");
					int day = (Integer) result.getDate().get(result.getDate().size() - 1);
					if (day < 10) {
						maxDateText.append("0");
						maxDateText.append(day);
					} else {
						maxDateText.append(day);
					}
					maxDateText.append(" ");
					maxDateText.append("00:00:00");
					Date maxDate = DataFormat.getDate(maxDateText.toString());
					if (!selectedDate.before(maxDate)) {
						Log.i(logTag, "onSuccessResponse:before = ");
						dateToRightImage.setImageResource(R.drawable.my_stroke_foot_date_to_right_image);
					}
					Log.i(logTag, "onSuccessResponse: maxData =" + String.valueOf(maxDateText));
				} else {
					// Earliest day: the month's first listed day, zero-padded.
					minDateText.append(result.getYear());
					minDateText.append("-");
					int resultMonth = result.getMonth();
					if (resultMonth < 10) {
						minDateText.append(0);
						minDateText.append(resultMonth);
					} else {
						minDateText.append(resultMonth);
					}
					minDateText.append("-");
					int day = (Integer) result.getDate().get(0);
					if (day < 10) {
						minDateText.append("0");
						minDateText.append(day);
					} else {
						minDateText.append(day);
					}
					minDateText.append(" ");
					minDateText.append("23:59:59");
					Date minDate = DataFormat.getDate(minDateText.toString());
					if (selectedDate.before(minDate)) {
						Log.i(logTag, "onSuccessResponse:before = ");
						dateToLeftImage.setImageResource(R.drawable.my_stroke_foot_date_to_left_image);
					}
					// The date bar becomes visible once the earliest day is known.
					if (dateContent.getVisibility() != View.VISIBLE) {
						dateContent.setVisibility(View.VISIBLE);
					}
					Log.i(logTag, "onSuccessResponse: minData =" + String.valueOf(minDateText));
				}
			}

			@Override
			public boolean onErrorResponse(DataRequestException exception, int tag) {
				return false;
			}
		};
		footDataRequest.getMyStrokeDate(deviceUdid, year, month, listener, true);
	}

	/**
	 * Used when the activity opens on a given day: creates the map, lists that month's days into
	 * dateStrings, then starts both date-bound searches.
	 */
	private void loadDatesAndMap(Date date, Bundle savedInstanceState) {
		initMapView(savedInstanceState);
		DataRequestListener<FootMark> listener = new DataRequestListener<FootMark>() {
			@Override
			public void onSuccessResponse(FootMark result, int tag) {
				dateStrings.clear();
				int year = result.getYear();
				int month = result.getMonth();
				for (int j = 0; j < result.getDate().size(); j++) {
					StringBuffer dateString1 = new StringBuffer();
					int date1 = (Integer) result.getDate().get(j);
					dateString1.append(year);
					dateString1.append("-");
					if (month < 10) {
						dateString1.append("0");
						dateString1.append(month);
						dateString1.append("-");
					} else {
						dateString1.append(month);
						dateString1.append("-");
					}
					if (date1 < 10) {
						dateString1.append("0");
						dateString1.append(date1);
						dateString1.append(" ");
					} else {
						dateString1.append(date1);
						dateString1.append(" ");
					}
					dateString1.append("10:00:00");
					dateStrings.add(dateString1);
				}
				// The two searches run independently, each through its own listener chain.
				loadDateBounds(1);
				loadDateBounds(2);
			}

			@Override
			public boolean onErrorResponse(DataRequestException exception, int tag) {
				return false;
			}
		};
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		footDataRequest.getMyStrokeDate(deviceUdid, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, listener, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries a picked day; tripRequestCode carries a trip picked from the list,
		// with its day text, trip index and a millisecond time.
		if (resultCode == 1) {
			switchDay(data.getStringExtra("foot.date.new"));
		} else if (resultCode == tripRequestCode) {
			String dateTime = data.getStringExtra("dateTime");
			int datePosition = data.getIntExtra("datePosition", 0);
			long getTime = data.getLongExtra("getTime", 0L);
			Logger.debug(logTag, "返回回来的数据 dateTime：" + dateTime + "- getTime:" + getTime + " - datePosition:" + datePosition);
			String now = DataFormat.dateToString(selectedDate, getString(R.string.eb_date_formats));
			Date date = null;
			// The millisecond time is formatted and parsed again, dropping milliseconds; a
			// ParseException leaves date null.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateStringNow = sdf.format(new Long(getTime));
			try {
				date = sdf.parse(dateStringNow);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Same day: the trip is redrawn from the loaded object unless playback runs. Another
			// day: the day is fetched again with the index as tripIndexAfter, provided tripReady
			// is set.
			if (dateTime.equalsIgnoreCase(now)) {
				footMapObject.getMyStrokeTripInfos();
				tripIndex = datePosition;
				if (!isPlaying) {
					tripChanging = true;
					if (loadTask != null) {
						loadTask.cancel(true);
					}
					suspendDraw = true;
					synchronized (drawLock) {
						resetTripState(false);
					}
					suspendDraw = false;
					refreshStartPoint();

					updateDateText(selectedDate);
					/** 根据选择的行程线路 显示画面*/
					startTripTask(footMapObject, new Date(), tripIndex, false, false, 1);
				}
			} else if (!isPlaying && tripReady) {
				// loadFootData receives datePosition as tripIndexAfter and selects that trip once
				// the day arrives.
				tripIndex = datePosition;
				resetTripState(true);
				Logger.debug(logTag, "查找地址 dateTime：" + dateTime + "- toDate:" + date + " - datePosition:" + datePosition);
				loadFootData(deviceUdid, date, datePosition);
				tripReady = false;
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug(logTag, "点击会让dialog 消失");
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
	 * Draws one trip or all locations. onPreExecute runs on the UI thread and fills locations and
	 * texts, doInBackground builds markers and GL data under drawLock, and onPostExecute hides the
	 * guide and applies icons and the view mode. Its fields keep the arguments of startTripTask.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Integer, Void> {
		private MyStorkeFootMapObject footObject;
		private Date date;
		private int tripIndex;
		private boolean singleTrip;
		private boolean showAll;
		private int playMode;

		public MyAsyncTask(MyStorkeFootMapObject footObject, Date date, int tripIndex, boolean singleTrip, boolean showAll, int playMode) {
			this.footObject = footObject;
			this.date = date;
			this.tripIndex = tripIndex;
			this.singleTrip = singleTrip;
			this.showAll = showAll;
			this.playMode = playMode;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.e(logTag, "doInBackground: ");
			redrawRoute();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.e(logTag, "onProgressUpdate: ");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e(logTag, "onPreExecute: " + singleTrip);
			Logger.debug(logTag, "地图显示不出来，啥玩意: onPreExecute  0 ");
			showLoadingDialog();
			// The loading dialog ignores outside touches and consumes every key, back included,
			// until it is dismissed.
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						Log.e(logTag, " mLoadingDialog 监听返回键 ");
					}
					return true;
				}
			});
			// Clamps the index into the trip list held in footMapObject and copies it back to the
			// activity; with 3 trips, -1 becomes 0 and 5 becomes 2. An empty list leaves the index
			// at -1.
			if (tripIndex < 0) {
				tripIndex = 0;
				MyStrokeFootMapActivity4.this.tripIndex = 0;
			}
			List<MyStrokeTripInfo> strokeTripInfos = footMapObject.getMyStrokeTripInfos();
			if (tripIndex >= strokeTripInfos.size()) {
				tripIndex = strokeTripInfos.size() - 1;
				MyStrokeFootMapActivity4.this.tripIndex = strokeTripInfos.size() - 1;
			}
			Logger.debug(logTag, "地图显示不出来，啥玩意: onPreExecute  1 ");
			// Texts come first, then resetTripState and the new locations that doInBackground
			// reads.
			drawFootView(footObject, tripIndex, singleTrip, showAll, playMode);
			Logger.debug(logTag, "地图显示不出来，啥玩意: onPreExecute  2 ");
			drawMapStartOrEndIcon(footObject, tripIndex, singleTrip, showAll, playMode);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			Logger.debug(logTag, "地图显示不出来，啥玩意: onPostExecute  3 ");
			Log.e(logTag, "onPostExecute: ");
			drawMapDoen();
			disposeTrip(footObject, tripIndex, singleTrip, showAll, playMode);
		}
	}

	/**
	 * Runs on the thread pool, so successive tasks may overlap; drawLock keeps their route builds
	 * from interleaving.
	 */
	private void startTripTask(MyStorkeFootMapObject footMapObject, Date nowDate1, int tripIndex1, boolean singleTrip, boolean showAll, int playMode) {
		Logger.debug(logTag, "选择的是显示第几条轨迹:" + tripIndex1);
		new MyAsyncTask(footMapObject, nowDate1, tripIndex1, singleTrip, showAll, playMode).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Fills the summary and time texts for the trip at tripIndex1 when the day has trips, and sets
	 * suspendDraw, which disposeTrip clears after the route is built.
	 */
	public void drawFootView(MyStorkeFootMapObject object, int tripIndex1, boolean singleTrip, boolean showAll, int playMode)
	{
		arrowContainer.setVisibility(View.VISIBLE);
		suspendDraw = true;
		this.singleTrip = singleTrip;

		List<MyStrokeTripInfo> myStrokeTripInfos = object.getMyStrokeTripInfos();
		if (myStrokeTripInfos != null && myStrokeTripInfos.size() > 0) {
			MyStrokeTripInfo myStrokeTripInfo = myStrokeTripInfos.get(tripIndex1);
			String useTime = DataFormat.secToTime(myStrokeTripInfo.getDuration());
			tripSummaryText.setText("用时：" + useTime + "|里程：" + myStrokeTripInfo.getMile() + "km|均速：" + myStrokeTripInfo.getSpeed() + "km/h|耗电：" + myStrokeTripInfo.getEnergy() + "kw.h");
			startAddressText.setText(myStrokeTripInfo.getStartAddress());
			endAddressText.setText(myStrokeTripInfo.getEndAddress());
			startTimeText.setText(DataFormat.stampToDate("" + myStrokeTripInfo.getBegin()));
			endTimeText.setText(DataFormat.stampToDate("" + myStrokeTripInfo.getEnd()));
			footAnim.setStartEndTime(myStrokeTripInfo.getBegin(), myStrokeTripInfo.getEnd());
		}
	}

	public void drawMapStartOrEndIcon(MyStorkeFootMapObject object, int tripIndex1, boolean singleTrip, boolean showAll, int playMode) {
		List<MyStrokeTripInfo> myStrokeTripInfos = object.getMyStrokeTripInfos();
		// Resets route state, then chooses locations: singleTrip takes every location of the day
		// unfiltered with the alternate icons; otherwise the chosen trip's points after
		// LocationFilter, or, when the index has no trip, all of the day's points after
		// LocationFilter with the no-trip panel.
		resetTripState(false);
		Log.w(logTag, "显示全部轨迹点:" + singleTrip);
		if (singleTrip) {
			// 显示全部轨迹
			startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_start_image);
			endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_end_image);
			locations.addAll(object.getLocation());
			Log.i(logTag, "drawFoot:all = " + locations.size());
			startAddressText.setText(locations.get(0).getLandmark());
			endAddressText.setText(locations.get(locations.size() - 1).getLandmark());
			startStatusImage.setImageResource(R.drawable.my_stroke_show_all_start_image);
			endStatusImage.setImageResource(R.drawable.my_stroke_show_all_end_image);
		} else {//多行程
			// Trip view uses the normal start and end textures and shows the car bar.
			startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_start_point_image);
			endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_end_point_image);
			noTripContent.setVisibility(View.GONE);
			carTopLayout.setVisibility(View.VISIBLE);
			startStatusImage.setImageResource(R.drawable.my_stroke_text_start_image1);
			endStatusImage.setImageResource(R.drawable.my_stroke_text_end_image);
			Log.w(logTag, "显示全部轨迹点:有没有行程：" + myStrokeTripInfos);
			Log.w(logTag, "显示全部轨迹点:有没有行程：" + myStrokeTripInfos.size() + " -index:" + tripIndex1);
			if (myStrokeTripInfos != null && myStrokeTripInfos.size() > 0 && myStrokeTripInfos.size() - 1 >= tripIndex1) {
				Log.w(logTag, "显示全部轨迹点:有行程");
				MyStrokeTripInfo myStrokeTripInfo = myStrokeTripInfos.get(tripIndex1);
				new ArrayList<>();
				object.getLocation();
				LocationFilter.filterForMyStrokeFoot(myStrokeTripInfo.getBeanList());
				locations.addAll(myStrokeTripInfo.getBeanList());
				Log.i(logTag, "drawFoot:if = " + locations.size());
			} else {
				// No trip at this index: falls back to all of the day's points and hides the
				// loading dialog here.
				Log.w(logTag, "显示全部轨迹点:没有行程");
				LocationFilter.filterForMyStrokeFoot(object.getLocation());
				locations.addAll(object.getLocation());
				Log.i(logTag, "drawFoot:else = " + locations.size());
				noTripContent.setVisibility(View.VISIBLE);
				carTopLayout.setVisibility(View.GONE);
				if (locations.size() > 0) {
					startStatusImage.setImageResource(R.drawable.my_stroke_show_all_start_image);
					endStatusImage.setImageResource(R.drawable.my_stroke_show_all_end_image);
					String landmark = locations.get(0).getLandmark();
					String landmark1 = locations.get(locations.size() - 1).getLandmark();
					startAddressText.setText(landmark);
					endAddressText.setText(landmark1);
				}
				hideLoadingDialog();
			}
		}
		// Updates the empty view and play button from the number of locations loaded.
		updateEmptyView(locations.size());
	}

	/**
	 * The posted runnable waits 500 ms, then hides the guide overlay that resetTripState showed.
	 */
	public void drawMapDoen() {
		guideView.post(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500L);
					guideView.setVisibility(View.GONE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Finishes a draw: marks the day ready, sets the start and end icons on both marker lists to
	 * the alternate pair for all locations or the normal pair for a trip, and with playMode 2
	 * switches to point mode as the line toggle does. Drawing resumes last and refreshStartPoint
	 * forces the first frame.
	 */
	public void disposeTrip(MyStorkeFootMapObject object, int tripIndex1, boolean singleTrip, boolean showAll, int playMode) {
		tripReady = true;
		Log.i(logTag, "drawFoot: =" + locations.size());
		// Without markers there is no route to render, so switching is re-enabled here.
		if (footMarkers != null && footMarkers.size() != 0 && routeMarkers != null && routeMarkers.size() != 0) {
			if (singleTrip) {
				footMarkers.get(0).setIcon(showAllStartIcon);
				footMarkers.get(footMarkers.size() - 1).setIcon(showAllEndIcon);
				routeMarkers.get(0).setIcon(showAllStartIcon);
				routeMarkers.get(footMarkers.size() - 1).setIcon(showAllEndIcon);
			} else {
				footMarkers.get(0).setIcon(startIcon);
				footMarkers.get(footMarkers.size() - 1).setIcon(endIcon);
				routeMarkers.get(0).setIcon(startIcon);
				routeMarkers.get(footMarkers.size() - 1).setIcon(endIcon);
			}
		} else {
			switchEnabled = true;
		}
		// playMode 2 with a built route repeats the line toggle's trip-to-point switch.
		if (playMode == 2 && !speedColors.isEmpty()) {
			arrowContainer.setVisibility(View.GONE);
			fitCameraToLocations(locations);
			if (footMarkers != null && routeMarkers != null) {
				int size = footMarkers.size();
				for (int i = 0; i < size; i++) {
					CMarker tFootMarker = footMarkers.get(i);
					CMarker tRoutMarker = routeMarkers.get(i);
					if (!tFootMarker.isVisible()) {
						tFootMarker.setVisible(true);
					}
					if (!tRoutMarker.isVisible()) {
						tRoutMarker.setVisible(true);
					}
				}
			}
			lineToggleButton.setImageResource(R.drawable.my_stroke_map_line_btn);
			mapMode = MAP_MODE_POINT;
			resetHighlight();
			int childCount = coincideContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childAt = coincideContainer.getChildAt(i);
				if (childAt.getVisibility() != View.INVISIBLE) {
					childAt.setVisibility(View.INVISIBLE);
				}
			}
			coveredIndexes.clear();
		}

		suspendDraw = false;
		refreshStartPoint();
	}

	/**
	 * Runs on the AsyncTask worker; needAnimPoints makes the next render rebuild the playback
	 * path.
	 */
	private void redrawRoute()
	{
		synchronized (drawLock) {
			needAnimPoints = true;
			drawFootRoute(locations);
		}
	}

	/**
	 * A new adapter is set for each load; a tapped row switches to that trip through checkTrip.
	 */
	private void setupTripList(MyStorkeFootMapObject strokeObject)
	{
		tripAdapter = new AdapterStrokeFoot(this, strokeObject.getMyStrokeTripInfos());
		tripRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		tripRecycler.setAdapter(tripAdapter);
		tripAdapter.SetOnRecycleClick(new AdapterStrokeFoot.OnRecycleClick() {
			@Override
			public void onClick(int position) {
				Logger.info(logTag, "点击行程轨迹的第几天数据： position:" + position);
				checkTrip(position);
			}
		});
	}

	/**
	 * Switches to another trip of the loaded day: the same guards as the arrow buttons, a reset
	 * that keeps tripIndex, then a redraw with the current tripViewState.
	 */
	public void checkTrip(int position) {
		Log.i(logTag, "点击了 checkTrip :" + isPlaying + "-3:" + switchEnabled);
		if (!ButtonUtils.isFastDoubleClick() && !isPlaying && switchEnabled) {
			switchEnabled = false;
			Log.i(logTag, "onClick: 切换了行程 = " + switchEnabled);

			tripChanging = true;
			tripIndex = position;

			if (loadTask != null) {
				loadTask.cancel(true);
			}
			suspendDraw = true;
			synchronized (drawLock) {
				resetTripState(false);
			}

			suspendDraw = false;
			refreshStartPoint();

			updateDateText(selectedDate);
			/** 根据选择的行程线路 显示画面*/
			startTripTask(footMapObject, new Date(), tripIndex, false, false, tripViewState);
		}
	}

	/**
	 * Builds the playback path from locations: each point after the first carries its segment
	 * distance in metres and the running totals before and after it. The total length goes to
	 * footAnim with a duration of 1000 ms per point, capped at 10000 ms. Listener callbacks keep
	 * isPlaying, the play button and gestures in step with the animation.
	 */
	public void setAnimPoint() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tripArrowView.setVisibility(View.INVISIBLE);
			}
		});
		int size = locations.size();
		// 4 points play for 4000 ms, 25 points for 10000 ms.
		int time = size > 10 ? 10000 : size * 1000;
		footAnim.setCarAnim(lineView, carView);
		List<MyStrokePoint2> lati = new ArrayList<>();
		if (size > 0) {
			MyStrokePoint2 point2 = new MyStrokePoint2(locations.get(0).getLat(), locations.get(0).getLng());
			point2.setLocation(locations.get(0));
			lati.add(point2);
			showMapMarker(point2);
		}
		double length = 0.0;
		// For segments of 100 m and 250 m, the second point spans 0 to 100 and the third 100 to
		// 350, a total of 350.
		for (int i = 1; i < size; i++) {
			MyStrokePoint2 pre = lati.get(i - 1);
			MyStrokePoint2 next = new MyStrokePoint2(locations.get(i).getLat(), locations.get(i).getLng());
			next.setLocation(locations.get(i));
			double segment = DistanceUtil.getDistance(pre.getLatlng(), next.getLatlng());
			next.setL(segment);
			next.setSl(length);
			length += segment;
			next.setEl(length);
			lati.add(next);
		}
		// Each animation step moves the position marker to the point footAnim reports.
		footAnim.setMapLocations(length, lati, new MyStrokeFootAnim4.MapAnimListener() {
			@Override
			public void onLayout(int windowWidth, int mapToBottom, int moveFareStartZ, int moveFareEndZ) {}

			@Override
			public void onMarkerInfo(MyStrokePoint2 point) {
				if (point != null) {
					showMapMarker(point);
				} else {
					Logger.info(logTag, "获取到的轨道点为null");
				}
			}
		});
		footAnim.setAnimDuration(time);
		footAnim.showCar();
		animRunning = true;
		Logger.debug(logTag, "设置动画 - 完成");
		footAnim.setListener(new MyStrokeFootAnim4.AnimListener() {
			/** 处于暂停状态*/
			@Override
			public void onAnimPause(long fxPauseTime) {
				Log.i(logTag, "动画被 暂停 ");
				playButton.setSelected(false);
				isPlaying = false;
				setMapGesturesEnabled(true);
			}

			/** 动画结束*/
			@Override
			public void onAnimEnd() {
				Log.i(logTag, "动画  结束");
				playButton.setSelected(false);
				isPlaying = false;
				setMapGesturesEnabled(true);
			}

			/** 处于播放状态*/
			@Override
			public void onAnimRestart() {
				Log.i(logTag, "动画被 重新播放 ");
				if (tripArrowView.getVisibility() != View.VISIBLE) {
					tripArrowView.setVisibility(View.VISIBLE);
				}
			}

			/** 动画移动到此刻*/
			@Override
			public void showMapInfo(long date) {
				Log.i(logTag, "显示的是某一刻的时间：" + DataFormat.stampToDate("" + date));
				footAnim.showMoveMapIcon(tripArrowView);
				isPlaying = false;
			}

			/** 处于暂停状态*/
			@Override
			public void showPauseMapInfo(long date) {
				isPlaying = false;
			}

			/** 处于关闭状态*/
			@Override
			public void heidMapIcon() {
				if (tripArrowView.getVisibility() != View.INVISIBLE) {
					tripArrowView.setVisibility(View.INVISIBLE);
				}
			}

			/** 处于移动状态*/
			@Override
			public void moveMapIcon(int l, int t, int r, int b) {
				Logger.debug(logTag, "手指滑动时候图片位置坐标：l:" + l + "-t:" + t + "-r:" + r + "-b:" + b);
				if (tripArrowView.getVisibility() != View.VISIBLE) {
					tripArrowView.setVisibility(View.VISIBLE);
				}
				tripArrowView.layout(l, t, r, b);
			}
		});
	}

	public void showToastMsg(String msg) {
		MyMessageUtil.getInstance(this).setMessage(msg);
	}

	/**
	 * Finds the location nearest in time to pauseTime: the first location whose time is not before
	 * it, or the previous one when that is as close or closer. With times 100 and 160, pause 140
	 * gives the later point and pause 120 the earlier. With no later location the last one is
	 * returned, so locations must not be empty.
	 */
	public MyStorkeLocationBean getPauseTimeStrokeInfo(long pauseTime) {
		MyStorkeLocationBean nextStroke;
		for (int i = 1; i < locations.size(); i++) {
			nextStroke = locations.get(i);
			MyStorkeLocationBean preStroke = locations.get(i - 1);
			if (pauseTime <= nextStroke.getTime().intValue()) {
				Logger.info(logTag, "获取速度： 获取得到的时间：:" + pauseTime + " -i:" + i + "=nextStroke.getTime()" + nextStroke.getTime());
				long i2 = pauseTime - preStroke.getTime().intValue();
				long i3 = nextStroke.getTime().intValue() - pauseTime;
				if (i2 <= i3) {
					return preStroke;
				}
				if (i3 <= i2) {
					return nextStroke;
				}
			}
		}
		nextStroke = locations.get(locations.size() - 1);
		return nextStroke;
	}

	/** 设置地图位置*/
	public void showMapMarker(MyStrokePoint2 point) {
		Logger.info(logTag, "每次地图移动获取到的地图位置：" + point.toString());
		CLatLng latLng = new CLatLng(point.getLat(), point.getLng());
		// One position marker is created on first use and moved afterwards; each call also shows
		// an info window with the point's details.
		if (positionMarker == null) {
			CMarkerOptions options = new CMarkerOptions();
			options.position(latLng);
			options.icon(arrowIcon);
			options.anchor(0.5f, 1.0f);

			positionMarker = map.addMarker(options);
		} else {
			positionMarker.setPosition(latLng);
		}
		LatLng pt = new LatLng(latLng.getLatitude(), latLng.getLongitude());
		MyStorkeLocationBean myStorkeLocationBean = point.getLocation();
		Logger.info(logTag, "我获取的所有点都没有速度是什：" + myStorkeLocationBean.getSpeed());
		setInfoWindow(this, pt, myStorkeLocationBean);
	}

	/**
	 * Inflates the popup, fills it from the location and shows it as a Baidu info window at the
	 * point; a null location shows a toast and an unfilled popup.
	 */
	public void setInfoWindow(Context con, LatLng pt, MyStorkeLocationBean targetLoc) {
		View view = LayoutInflater.from(con).inflate(R.layout.popup_stroke_foot, null);
		TextView address = (TextView) view.findViewById(R.id.tv_address);
		TextView time = (TextView) view.findViewById(R.id.tv_time);
		TextView accuracy = (TextView) view.findViewById(R.id.tv_accuracy);
		TextView speed = (TextView) view.findViewById(R.id.tv_speed);
		if (targetLoc != null) {
			address.setText(targetLoc.getLandmark());
			time.setText(DataFormat.StringToDateString("" + targetLoc.getTime()));
			accuracy.setText("精度" + targetLoc.getAccuracy() + "m");
			speed.setText("速度" + targetLoc.getSpeed() + "km/h");
		} else {
			Toast.makeText(con, "获取到的数据为空", Toast.LENGTH_SHORT).show();
		}
		//在地图上显示view
		InfoWindow mInfoWindow = new InfoWindow(view, pt, -47);
		((BaiduMap) map.getNativeMap()).showInfoWindow(mInfoWindow);
	}

	/**
	 * Absolute difference between a point's latitude and its longitude scaled by slope; slope 0.5,
	 * latitude 3 and longitude 2 give 2.
	 */
	private double offsetFromLine(double slope, LatLng point) {
		return Math.abs(point.latitude - point.longitude * slope);
	}

	/**
	 * 计算直线的斜率
	 */
	private double calcSlope(LatLng latlng1, LatLng latlng2) {
		// Latitude change over longitude change; equal longitudes return Double.MAX_VALUE. From
		// (0,0) to latitude 1, longitude 2 the slope is 0.5.
		return latlng2.longitude == latlng1.longitude ? Double.MAX_VALUE
				: (latlng2.latitude - latlng1.latitude) / (latlng2.longitude - latlng1.longitude);
	}

	/**
	 * Loads a day picked in the calendar: a blank or unparseable string, or the day already shown,
	 * does nothing; otherwise that month's days refill dateStrings and the day loads with trip 0.
	 */
	public void switchDay(String newDateString) {
		if (!StringUtils.isBlank(newDateString)) {
			Date date;
			try {
				date = DataFormat.stringToDate(newDateString, "yyyy-MM-dd");
			} catch (ParseException e) {
				Logger.error(logTag, e.getMessage());
				return;
			}
			final Date toDate = date;
			if (DateUtils.isSameDay(toDate, selectedDate)) {
				Logger.debug(logTag, "swithToDay，和当前显示的日期为同一天，不执行任何操作");
			} else {
				DataRequestListener<FootMark> listener = new DataRequestListener<FootMark>() {
					@Override
					public void onSuccessResponse(FootMark result, int tag) {
						dateStrings.clear();
						int year = result.getYear();
						int month = result.getMonth();
						for (int j = 0; j < result.getDate().size(); j++) {
							StringBuffer dateString1 = new StringBuffer();
							int date1 = (Integer) result.getDate().get(j);
							dateString1.append(year);
							dateString1.append("-");
							if (month < 10) {
								dateString1.append("0");
								dateString1.append(month);
								dateString1.append("-");
							} else {
								dateString1.append(month);
								dateString1.append("-");
							}
							if (date1 < 10) {
								dateString1.append("0");
								dateString1.append(date1);
								dateString1.append(" ");
							} else {
								dateString1.append(date1);
								dateString1.append(" ");
							}
							dateString1.append("10:00:00");
							dateStrings.add(dateString1);
						}
						loadFootData(deviceUdid, toDate, 999);
					}

					@Override
					public boolean onErrorResponse(DataRequestException exception, int tag) {
						return false;
					}
				};
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(toDate);
				footDataRequest.getMyStrokeDate(deviceUdid, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, listener, true);
			}
		}
	}

	/**
	 * Creates the dialog once with this activity as its cancel listener; later calls only show it
	 * again.
	 */
	private void showLoadingDialog()
	{
		if (mLoadingDialog == null) {
			mLoadingDialog = UIHelper.showCommonLoadingDiaLog(this, null, true);
			mLoadingDialog.setOnCancelListener(this);
		} else {
			mLoadingDialog.show();
		}
	}

	/**
	 * The posted runnable waits 400 ms, hides the start overlay once route points exist, and
	 * dismisses the dialog.
	 */
	private void hideLoadingDialog()
	{
		startLoadingView.post(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(400L);
					if (latLngs != null && latLngs.size() > 0 && startLoadingView.getVisibility() != View.GONE) {
						startLoadingView.setVisibility(View.GONE);
					}
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Holds a bitmap with its position, trip index, end flag and trip number; tripIndex2 starts at
	 * -1.
	 */
	private class BitmapInfo {
		private int tripIndex2 = -1;
		private Bitmap bitmap;
		private LatLng latLng;
		private int tripIndex;
		private boolean isTripEnd;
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
}
