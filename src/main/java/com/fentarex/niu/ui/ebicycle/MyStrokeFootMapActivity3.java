/*
 * Shows one device's riding trips for a chosen day on a map, with a speed-coloured route line,
 * optional per-point markers, a bottom trip list and a playback animation. Start-up runs
 * loadFootDays or initWithDate to find a day with data, initMapView and setupMap create the map,
 * and onMapLoaded calls loadFootData; its response goes to startTripTask and then MyAsyncTask.
 * That task's onPreExecute fills locations, doInBackground runs drawFootLocations to build
 * latLngs, segmentColors and the markers, and onPostExecute runs disposeTrip. The route line is
 * painted on every frame by drawFrameCallback on the map's GL thread, through buildRectangles,
 * drawRectangles and drawMarkerTexture; writers of those shared lists hold lock and set
 * mapUpdating, and frames are skipped while mapUpdating is set. Date arrows, the calendar and the
 * trip list all lead back into loadFootData or startTripTask, gated by switchEnabled, tripPending
 * and isPlayingAnim.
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
 * 电动车足迹地图
 */
public class MyStrokeFootMapActivity3 extends CommonActivity implements DialogInterface.OnCancelListener {

	private static final String TAG = MyStrokeFootMapActivity3.class.getSimpleName();
	/**
	 * Tag that initViews gives footRequest for its month-list requests; onDestroy cancels every
	 * request carrying it, so replies can't arrive after teardown.
	 */
	private static final String footMarkRequestTag = TAG + "_FootMark";

	/**
	 * Overlay whose children are hidden when point mode is entered and removed by resetTripState;
	 * initViews hides the container itself.
	 */
	private FrameLayout coincideContainer;
	/** 防止地图被重绘 */
	private volatile boolean mapUpdating;
	/** 轨迹点标记 */
	private List<CMarker> footMarkers;
	/** 轨迹线上的点标记 */
	private List<CMarker> lineMarkers;
	private CBitmapDescriptor startIcon;
	private CBitmapDescriptor startLineIcon;
	private CBitmapDescriptor endIcon;
	private CBitmapDescriptor endLineIcon;
	private CBitmapDescriptor pointIconGood;
	private CBitmapDescriptor pointIconOutTime;
	private CBitmapDescriptor arrowIcon;
	private CBitmapDescriptor showAllStartIcon;
	private CBitmapDescriptor showAllEndIcon;
	/**
	 * startBitmap and endBitmap are uploaded as GL textures on every line-mode frame.
	 * drawMapStartOrEndIcon swaps them between the single-trip images and the show-all images.
	 */
	private Bitmap startBitmap;
	private Bitmap endBitmap;
	/**
	 * Base image for the direction arrows in arrowContainer; each arrow is a copy rotated by that
	 * point's course.
	 */
	private Bitmap routeMarkerBitmap;
	private Bitmap showAllStartBitmap;
	private Bitmap showAllEndBitmap;
	/**
	 * pointWidth and pointHeight come from the start-point image size in initViews;
	 * moveCameraToBounds turns them into a lat/lng margin so icons at the route's edge stay on
	 * screen.
	 */
	private int pointWidth;
	/**
	 * Colour that buildRectangles gives to segments outside the highlighted range, and to every
	 * segment when the range is a single point.
	 */
	int outtimeColor;
	private ImageView endStatusView;
	private ImageView dateLeftView;
	private ImageView dateRightView;
	private LinearLayout dateLeftButton;
	private LinearLayout dateRightButton;
	private Calendar todayCalendar;
	private Date nowDate;
	/**
	 * Set by disposeTrip once a trip has been drawn. The date arrows and onActivityResult act only
	 * while it is true and set it back to false when they start loading another day, so two day
	 * loads don't overlap.
	 */
	private boolean tripPending;
	private float anchorOffset;
	private View bottomInfoView;
	/** 当前选中的点 */
	private CMarker selectedMarker;
	private TextView timeView;
	private TextView landmarkView1;
	private TextView landmarkView2;
	private TextView speedView;
	private TextView accuracyView;
	private View noTripView;
	private View guideView;
	/**
	 * Month cursor for loadFootDays; its listener moves it one month at a time while months come
	 * back without trip days.
	 */
	private Calendar navCalendar;
	/**
	 * One "yyyy-MM-dd 10:00:00" string per day with trips in the loaded month, in response order;
	 * the date arrows find the current day by the part before the space and step to its neighbour.
	 */
	private List<StringBuffer> tripDates;
	private RelativeLayout arrowContainer;
	/**
	 * Zoom of the last drawn frame; handler message 4 uses its integer part to pick a spacing for
	 * route arrows.
	 */
	private float lastZoom;
	/**
	 * 1 keeps the trip in line mode, 2 makes disposeTrip switch to point mode; it is passed to
	 * every startTripTask call, and resetTripState(true) sets it back to 1.
	 */
	private int displayMode;
	private Dialog mLoadingDialog;
	private int pointHeight;
	/** 屏幕缩放比例 */
	private float glScale;
	private volatile int drawIndex;
	private TextView summaryView;
	private TextView startAddressView;
	private TextView endAddressView;
	/**
	 * Index into getMyStrokeTripInfos() of the trip being shown; it may go out of range after the
	 * left or right trip buttons, and MyAsyncTask.onPreExecute clamps it.
	 */
	private int tripIndex;
	/**
	 * Whole-day response from the last loadFootData; trip switches redraw from it without a new
	 * request.
	 */
	private MyStorkeFootMapObject footMapObject;
	private boolean needsRedraw;
	private FrameLayout pointView;
	private FrameLayout pointNumberParent;
	private int pointSize;
	private FootDataRequest footRequest;
	/**
	 * volatile because playbackThread reads it on every loop pass to know when to stop.
	 */
	private volatile boolean isPlayingAnim;
	/**
	 * Worker that reveals markers one by one in point mode; the play button won't start a new
	 * animation while it is alive.
	 */
	private Thread playbackThread;
	private boolean isDestroyed;
	private AnimatorSet animatorSet;
	/**
	 * True when the last draw showed the whole day; the iv_trip button reads it to switch between
	 * whole day and single trip.
	 */
	private boolean playFromStart;
	private ImageView startStatusView;
	/**
	 * maxDateText and minDateText hold the latest and earliest days with trips, built by
	 * loadDateRange; while either is empty the date arrow handlers do nothing.
	 */
	private StringBuffer maxDateText;
	private StringBuffer minDateText;
	private FrameLayout startLoadingView;
	private FrameLayout activityGuideView;
	/**
	 * One-shot request for resetTripState to call map.clear(), which also removes markers,
	 * polylines and the mask; resetTripState clears the flag after using it.
	 */
	private boolean mapNeedsClear;
	/**
	 * Guards against starting a second trip or date switch before the first has finished drawing.
	 * It is cleared when a switch starts and set again by handler message 1, by the
	 * render-finished callback, and by disposeTrip when no markers were built.
	 */
	private boolean switchEnabled;
	private LinearLayout dateContent;
	private SlidingUpPanelLayout slidingLayout;
	private LinearLayout carTopView;
	private ImageView carIcon;
	private View lineView;
	private MyStrokeFootAnim footAnim;
	private ImageView dateMoreView;
	private RecyclerView footRecyclerView;
	private AdapterStrokeFoot tripAdapter;
	private TextView startTimeView;
	private TextView endTimeView;
	private LinearLayout carView;
	private TextView carTimeView;
	/**
	 * Screen position of the first location when the arrows were last laid out; handler messages 1
	 * and 3 update it, and message 2 shifts the arrow layer by the difference from it.
	 */
	private int firstPointX;
	private int firstPointY;
	/**
	 * Set once arrows exist, so that every later frame posts message 3 to move them with the map;
	 * resetTripState clears it.
	 */
	private boolean hasFirstPoint;
	private String deviceUdid;
	/**
	 * Intent extra; when zero, start-up searches backward from the current month for a day with
	 * trips, otherwise it opens the day given by DataFormat.toDate(checkTime).
	 */
	private Integer checkTime;
	/**
	 * Set in onCreate when the device config reports gspeed 1.
	 */
	private boolean isGSpeedDevice;
	private CMapView mapView;
	private CMap map;
	/**
	 * Grey overlay from drawMapMask; each call removes the old polygon before adding a new one, so
	 * at most one is kept.
	 */
	private CPolygon maskPolygon;
	/**
	 * Day being shown; initViews starts it at today or at the "foot.date" extra, and day loads
	 * replace it.
	 */
	private Date currentDate;
	/**
	 * 传递给OpenGL ES的字节缓冲区，一定要通过这样的方式申请，
	 * 不同的操作系统内存分配机制不一样，有可能在内存压力比较大，内存不连续的情况下，会在内存中搬运移动数据，速度很慢。
	 */
	private ShortBuffer indexBuffer;
	/** 定义屏幕的宽度 */
	private int screenWidth;
	private int screenHeight;
	private int pointBitmapSize;
	private int pointInnerSize;
	/** 显示在地图上轨迹线的宽度 */
	private float lineWidth;
	private TextView dateView;
	private View animArrowView;
	private View playButton;
	private ImageView lineToggleButton;
	private View emptyView;
	private TextView emptyText;
	private Bitmap arrowBitmap;
	/**
	 * Task from the last loadFootData response; it is cancelled before each new load or trip
	 * switch.
	 */
	private AsyncTask<MyStorkeFootMapObject, Integer, Void> loadTask = null;
	/**
	 * Lock shared between the UI thread, MyAsyncTask's background step and the GL frame callback
	 * around locations, latLngs, segmentColors and the highlight range.
	 */
	private Object lock = new Object();
	/** 0：轨迹线模式，1：轨迹点模式 */
	private volatile int viewMode = 0;
	/** 存放经纬度的值，被转成BaiduLatlng格式 */
	private List<LatLng> latLngs = new ArrayList<>();
	/**
	 * One colour per drawn point, in the same order as latLngs: segment i-1 to i blends from entry
	 * i-1 to entry i, so buildRectangles needs this list to be at least as long as latLngs.
	 */
	private List<Integer> segmentColors = new ArrayList<>();
	private List<MyStorkeLocationBean> locations = new ArrayList<>();
	/**
	 * Transparent polylines, one per segment, carrying length, sin, cos and index extras; they are
	 * cleared with the other per-trip lists.
	 */
	private List<CPolyline> polylines = new LinkedList<>();
	/**
	 * highlightStart and highlightEnd bound a range of segment indexes drawn in full colour while
	 * the rest use outtimeColor; -1 means no highlight.
	 */
	private volatile int highlightStart = -1;
	private volatile int highlightEnd = -1;
	private double dayLengthSeconds = (double) (24 * 60 * 60);
	/**
	 * -1 means no texture; drawMarkerTexture creates one when it sees -1, draws with it, deletes
	 * it and sets -1 again, so no texture lasts beyond one call.
	 */
	private int textureId = -1;
	/**
	 * Point indexes whose start or end texture is left out of a frame; 0 means the first point and
	 * -1 the last.
	 */
	private Set<Integer> visibleLevels = new HashSet<Integer>();
	/**
	 * Set true by setAnimPoint once the car path is built and false at the start of every frame;
	 * startPlayback checks it 40 ms after its camera move.
	 */
	private volatile boolean animReady = false;
	private List<BitmapInfo> bitmapInfos = new ArrayList<>();
	/**
	 * Request code for the trip list screen; onActivityResult also compares the result code with
	 * it.
	 */
	private int tripRequestCode = 2;
	boolean isFirstShow = true;

	/**
	 * Handles every clickable view in the header, date bar and map controls, branching on the view
	 * id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.common_header_iv_right:
					// Fast double taps, a running animation or an unfinished redraw all end at the
					// "wait" toast below.
					if (!ButtonUtils.isFastDoubleClick() && !isPlayingAnim && switchEnabled) {
						if (isPlayingAnim && footMapObject == null && footMapObject.getMyStrokeTripInfos() == null) {
							showToastMsg("请稍等，数据缓慢加载中");
							break;
						}
						// Any NullPointerException while reading the trip data is swallowed, so
						// the list screen is then simply not opened.
						try {
							TCAgent.onEvent(MyStrokeFootMapActivity3.this,
									getResources().getString(R.string.talking_data_event_24));
							Intent intent = new Intent(MyStrokeFootMapActivity3.this, MyStrokeFootTripListNewActivity.class);
							intent.putExtra("udid", deviceUdid);
							if (currentDate != null) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(currentDate);
								// Day passed as epoch seconds.
								intent.putExtra("tripDate", (int) (calendar.getTimeInMillis() / 1000L));
								// Counts trips from the end of the list, 1-based: with 5 trips and
								// tripIndex 0 this gives 5, with tripIndex 4 it gives 1.
								intent.putExtra("toTrip", footMapObject.getMyStrokeTripInfos().size() - 1 - tripIndex + 1);
							}
							startActivityForResult(intent, tripRequestCode);
						} catch (NullPointerException e) {
						}
						break;
					}
					showToastMsg("请稍等");
					break;
				case R.id.foot_map_date: {
					Log.i(TAG, "onClick:点击了 切换日期控件 isPlayingAnim:" + isPlayingAnim);
					if (!isPlayingAnim) {
						// The calendar returns result code 1 with "foot.date.new", which
						// onActivityResult passes to switchDay; it is offered days up to today.
						Intent intent = new Intent(MyStrokeFootMapActivity3.this, FootCalendarActivity.class);
						intent.putExtra("udid", deviceUdid);
						intent.putExtra("type", 0);
						intent.putExtra("foot.date", DataFormat.dateToString(currentDate, "yyyy-MM-dd"));
						intent.putExtra("minDate", "00010101");
						intent.putExtra("maxDate", DataFormat.dateToString(Calendar.getInstance().getTime(), "yyyyMMdd"));
						startActivityForResult(intent, 1);
					}
					break;
				}
				case R.id.play_btn:
					TCAgent.onEvent(MyStrokeFootMapActivity3.this,
							getResources().getString(R.string.talking_data_event_27));
					// Playback needs at least two locations; point mode reveals markers on
					// playbackThread, line mode moves the car through footAnim, and neither starts
					// while playbackThread is alive.
					if (locations != null && locations.size() > 1) {
						if (viewMode == 1 && (playbackThread == null || !playbackThread.isAlive())) {
							startMarkerAnimation();
							break;
						}
						if (viewMode == 0 && (playbackThread == null || !playbackThread.isAlive())) {
							startPlayback();
						}
						break;
					}
					showToast(getString(R.string.device_foot_cannot_play));
					break;
				// Switches between line mode (viewMode 0) and point mode (viewMode 1). mapUpdating
				// and lock keep the GL callback from drawing while markers and highlight change,
				// and refreshFirstPoint afterwards forces a fresh frame.
				case R.id.line_point_btn:
					if (!isPlayingAnim) {
						clearMarkerSelection();
						mapUpdating = true;
						synchronized (lock) {
							// Into point mode: route arrows are hidden and every point marker
							// shown; the button image changes to the line icon, which switches
							// back.
							if (viewMode == 0 && !segmentColors.isEmpty()) {
								displayMode = 2;
								arrowContainer.setVisibility(View.GONE);
								computeBounds(locations);
								// drawFootLocations builds footMarkers and lineMarkers with one
								// marker per point each, so they are walked with the same index.
								if (footMarkers != null && lineMarkers != null) {
									int pointCount = footMarkers.size();
									for (int i = 0; i < pointCount; i++) {
										CMarker marker = footMarkers.get(i);
										CMarker lineMarker = lineMarkers.get(i);
										if (!marker.isVisible()) {
											marker.setVisible(true);
										}
										if (!lineMarker.isVisible()) {
											lineMarker.setVisible(true);
										}
									}
								}
								((ImageView) view).setImageResource(R.drawable.my_stroke_map_line_btn);
								viewMode = 1;
								resetHighlight();
								int childCount = coincideContainer.getChildCount();
								for (int i = 0; i < childCount; i++) {
									View childAt = coincideContainer.getChildAt(i);
									if (childAt.getVisibility() != View.INVISIBLE) {
										childAt.setVisibility(View.INVISIBLE);
									}
								}
								visibleLevels.clear();
							} else if (viewMode == 1 && !segmentColors.isEmpty()) {
								displayMode = 1;
								arrowContainer.setVisibility(View.VISIBLE);
								computeBounds(locations);
								if (footMarkers != null && lineMarkers != null) {
									int pointCount = footMarkers.size();
									for (int i = 0; i < pointCount; i++) {
										CMarker marker = footMarkers.get(i);
										CMarker lineMarker = lineMarkers.get(i);
										if (marker.isVisible()) {
											marker.setVisible(false);
										}
										if (lineMarker.isVisible()) {
											lineMarker.setVisible(false);
										}
									}
								}
								((ImageView) view).setImageResource(R.drawable.my_stroke_map_foot_btn);
								viewMode = 0;
								resetHighlight();
							}
						}
						mapUpdating = false;
						refreshFirstPoint();
					}
					break;
				// Previous trip of the same day. tripIndex can fall to -1 here;
				// MyAsyncTask.onPreExecute clamps it to 0.
				case R.id.v_to_left:
					if (!ButtonUtils.isFastDoubleClick() && !isPlayingAnim && switchEnabled) {
						switchEnabled = false;
						Log.i(TAG, "onClick:switchFootLoading2 = " + switchEnabled);
						mapNeedsClear = true;
						tripIndex--;
						if (loadTask != null) {
							loadTask.cancel(true);
						}
						mapUpdating = true;
						synchronized (lock) {
							// Clears the drawn trip (with map.clear because mapNeedsClear was set)
							// but keeps tripIndex and displayMode, since resetViewMode is false.
							resetTripState(false);
						}
						mapUpdating = false;
						refreshFirstPoint();
						showDateText(currentDate);
						startTripTask(footMapObject, new Date(), tripIndex, false, false, displayMode);
					}
					break;
				case R.id.v_to_right:
					if (!ButtonUtils.isFastDoubleClick() && !isPlayingAnim && switchEnabled) {
						switchEnabled = false;
						Log.i(TAG, "onClick:switchFootLoading3 = " + switchEnabled);
						mapNeedsClear = true;
						tripIndex++;
						if (loadTask != null) {
							loadTask.cancel(true);
						}
						mapUpdating = true;
						synchronized (lock) {
							resetTripState(false);
						}
						mapUpdating = false;
						refreshFirstPoint();
						showDateText(currentDate);
						startTripTask(footMapObject, new Date(), tripIndex, false, false, displayMode);
					}
					break;
				// Toggles between the whole day (isAll true) and the current trip alone;
				// drawFootView records the choice in playFromStart.
				case R.id.iv_trip:
					if (!isPlayingAnim) {
						mapNeedsClear = true;
						if (playFromStart) {
							startTripTask(footMapObject, new Date(), tripIndex, false, false, displayMode);
							break;
						}
						startTripTask(footMapObject, new Date(), tripIndex, true, false, displayMode);
					}
					break;
				// Moves to the previous day that has trips.
				case R.id.ll_date_left: {
					Log.i(TAG, "onClick:点击了向 左 切换行程 -2:" + isPlayingAnim + "-3:" + switchEnabled);
					if (!ButtonUtils.isFastDoubleClick() && !isPlayingAnim && switchEnabled) {
						Log.i(TAG, "onClick:switchFootLoading4 = " + switchEnabled);
						// This drawable is set by loadFootData and loadDateRange when currentDate
						// is before minDateText, and in that state the click is ignored.
						if (dateLeftView.getDrawable().getCurrent().getConstantState()
								.equals(getResources().getDrawable(R.drawable.my_stroke_foot_date_to_left_image)
										.getConstantState())) {
							Log.i(TAG, "onClick:switchFootLoading7 = " + switchEnabled);
							break;
						}
						// switchEnabled stays false from here until drawing finishes; if
						// tripPending is false no load starts.
						if (!TextUtils.isEmpty(maxDateText) && !TextUtils.isEmpty(minDateText) && currentDate != null) {
							switchEnabled = false;
							if (tripPending) {
								Log.i(TAG, "onClick:switchFootLoading9 = " + switchEnabled);
								if (bottomInfoView.getVisibility() == View.VISIBLE) {
									bottomInfoView.setVisibility(View.GONE);
								}
								mapNeedsClear = true;
								resetTripState(true);
								drawMapMask();
								String dateString = DataFormat.dateToString(currentDate, getString(R.string.eb_date_formats));
								int index = 0;
								// Searches tripDates for today's entry. For entries A, B, C with B
								// current, A is loaded; with A current the index > 0 test fails,
								// the loop runs off the end, and loadFootDays(null, 1, false) asks
								// for the previous month instead.
								while (true) {
									if (index >= tripDates.size()) {
										Log.i(TAG, "onClick:switchFootLoading11 = " + switchEnabled);
										loadFootDays(null, 1, false);
										break;
									}
									if (tripDates.get(index).toString().split(" ")[0].equalsIgnoreCase(dateString) && index > 0) {
										index--;
										StringBuffer buffer = tripDates.get(index);
										Log.i("xcfdr", "onClick: " + buffer);
										currentDate = DataFormat.getDate(buffer.toString());
										// 999 makes the finished request show the day's first
										// trip.
										loadFootData(deviceUdid, currentDate, 999);
										tripPending = false;
										Log.i(TAG, "onClick:switchFootLoading10 = " + switchEnabled);
										break;
									}
									index++;
								}
							}
							break;
						}
						Log.i(TAG, "onClick:switchFootLoading8 = " + switchEnabled);
					}
					break;
				}
				// Moves to the next day that has trips; the arrow counts as usable unless it shows
				// the drawable that loadFootData and loadDateRange set when currentDate is not
				// before maxDateText.
				case R.id.ll_date_right: {
					Log.i(TAG, "onClick:点击了向 右 切换行程 -2:" + isPlayingAnim + "-3:" + switchEnabled);
					if (!ButtonUtils.isFastDoubleClick() && !isPlayingAnim && switchEnabled) {
						Log.i(TAG, "onClick:switchFootLoading5 = " + switchEnabled);
						if (!dateRightView.getDrawable().getCurrent().getConstantState()
								.equals(getResources().getDrawable(R.drawable.my_stroke_foot_date_to_right_image)
										.getConstantState())
								&& !TextUtils.isEmpty(maxDateText) && !TextUtils.isEmpty(minDateText)
								&& currentDate != null) {
							switchEnabled = false;
							if (tripPending) {
								if (bottomInfoView.getVisibility() == View.VISIBLE) {
									bottomInfoView.setVisibility(View.GONE);
								}
								mapNeedsClear = true;
								resetTripState(true);
								drawMapMask();
								String dateString = DataFormat.dateToString(currentDate, getString(R.string.eb_date_formats));
								int index = 0;
								// Mirror of the left search: for entries A, B, C with B current, C
								// is loaded; with C current the loop runs off the end and
								// loadFootDays(null, 2, false) asks for the next month.
								while (true) {
									if (index >= tripDates.size()) {
										loadFootDays(null, 2, false);
										break;
									}
									if (tripDates.get(index).toString().split(" ")[0].equalsIgnoreCase(dateString)
											&& tripDates.size() - 1 > index) {
										index++;
										StringBuffer buffer = tripDates.get(index);
										Log.i("xcfdr", "onClick: " + buffer);
										currentDate = DataFormat.getDate(buffer.toString());
										loadFootData(deviceUdid, currentDate, 999);
										tripPending = false;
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
	private int idleCounter = 0;
	/**
	 * zoomHistory collects the zoom of line-mode frames in groups of three; collectingZoom stops
	 * the collection once arrows were laid out and is set again by resetTripState.
	 */
	private List<Float> zoomHistory = new ArrayList<>();
	private boolean collectingZoom = true;

	/** 用OpenGL在地图上绘制彩色轨迹线和起终点图标 */
	private BaiduMap.OnMapDrawFrameCallback drawFrameCallback = new BaiduMap.OnMapDrawFrameCallback() {
		// Runs on the map's GL thread for every frame. It paints the coloured line and the start
		// and end icons straight into the map's GL context and posts arrow layout work to
		// drawHandler on the UI thread.
		@Override
		public void onMapDrawFrame(GL10 gl, MapStatus status) {
			Log.i(TAG, "onMapDrawFrame: ");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (animArrowView.getVisibility() != View.INVISIBLE) {
						animArrowView.setVisibility(View.INVISIBLE);
					}
				}
			});
			// Any new frame invalidates the car path built by setAnimPoint until that method runs
			// again.
			animReady = false;
			// Skips the frame while the UI thread is rebuilding the shared lists; lock then covers
			// the read of those lists.
			if (!mapUpdating) {
				synchronized (lock) {
					if (latLngs != null && !latLngs.isEmpty() && map.getNativeMap() != null
							&& map.getNativeMap() instanceof BaiduMap && map.getProjection() != null
							&& latLngs.size() > 0) {
						BaiduMap nativeMap = (BaiduMap) map.getNativeMap();
						int size = latLngs.size();
						// Line mode with at least two points; in point mode only the markers are
						// shown.
						if (viewMode == 0 && size > 1 && segmentColors != null && !segmentColors.isEmpty()) {
							List<RectangleInfo> rectangles = null;
							// buildRectangles indexes latLngs and segmentColors together; if they
							// are out of step the exception is swallowed and the whole frame is
							// skipped.
							try {
								rectangles = buildRectangles(nativeMap, status, size);
							} catch (IndexOutOfBoundsException e) {
							}
							if (rectangles == null) {
								return;
							}
							// The highlighted range is drawn last so it lies over the rest. With
							// 10 points (9 rectangles), start 3 and end 6 draws rectangles 0–2,
							// then 6–8, then 3–5.
							if (highlightStart >= 0 && highlightEnd > highlightStart) {
								if (highlightStart > 0) {
									drawRectangles(gl, rectangles.subList(0, highlightStart));
									Log.i(TAG, "onMapDrawFrame:start " + size);
								}
								if (highlightEnd < size - 1) {
									drawRectangles(gl, rectangles.subList(highlightEnd, rectangles.size()));
									Log.i(TAG, "onMapDrawFrame:end " + size);
								}
								drawRectangles(gl, rectangles.subList(highlightStart, highlightEnd));
							} else {
								drawRectangles(gl, rectangles);
								Log.i(TAG, "onMapDrawFrame:else " + size + "  mapStatus = " + status.zoom);
							}
						}
						Log.i("wefdger", "onMapDrawFrame: " + size);
						if (viewMode == 0 && size >= 2) {
							// visibleLevels is rebuilt on every frame from the groups at levels 2
							// to 6; findCoincidePoints returns an empty array, so the set stays
							// empty and both end textures are drawn.
							SparseArray<List<LinkedHashSet<Integer>>> coincidePoints = findCoincidePoints(nativeMap, size);
							visibleLevels = new HashSet<>();
							if (coincidePoints.size() > 0) {
								for (int level = 2; level <= 6; level++) {
									List<LinkedHashSet<Integer>> groups = coincidePoints.get(level);
									if (groups != null) {
										for (LinkedHashSet<Integer> group : groups) {
											visibleLevels.addAll(group);
										}
									}
								}
							}
							// Only when three frames in a row share one zoom is message 1 posted
							// to lay out the arrows, and collecting then stops; otherwise the
							// three samples are dropped and the next three are tried.
							zoomHistory.add(Float.valueOf(status.zoom));
							// 缩放级别连续三帧不变时，绘制箭头
							if (collectingZoom && zoomHistory.size() >= 3) {
								Log.i("zxcvaz", "onMapDrawFrame: " + zoomHistory.size());
								if (zoomHistory.get(0).equals(zoomHistory.get(1))
										&& zoomHistory.get(0).equals(zoomHistory.get(2))) {
									Log.i("zxcvaz", "onMapDrawFrame: handler" + zoomHistory.size());
									collectingZoom = false;
									Message message = new Message();
									message.what = 1;
									drawHandler.sendMessage(message);
								}
								zoomHistory.clear();
							}
							// After the arrows exist each frame asks the UI thread to move them to
							// the current projection, so they follow panning.
							if (hasFirstPoint) {
								Message message = new Message();
								message.what = 3;
								drawHandler.sendMessage(message);
							}
							// Start texture at the first point, end texture at the last, unless
							// visibleLevels holds 0 or -1.
							if (!visibleLevels.contains(0) && latLngs != null && latLngs.size() > 0) {
								drawMarkerTexture(nativeMap, status, gl, latLngs.get(0), startBitmap, 359);
								textureId = -1;
							}
							if (!visibleLevels.contains(-1) && latLngs != null && latLngs.size() > 0) {
								drawMarkerTexture(nativeMap, status, gl, latLngs.get(size - 1), endBitmap, 359);
								textureId = -1;
							}
							lastZoom = status.zoom;
							Logger.error(TAG, "绘制地图 1 ");
						}
					}
				}
			}
		}
	};

	/**
	 * Runs on the main thread the arrow layout work that the GL callback cannot do itself;
	 * onDestroy removes pending messages.
	 */
	Handler drawHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: {
					//画箭头
					Log.i(TAG, "handleMessage: " + locations.size());
					// Resets the container's margins, which message 2 may have shifted, before
					// placing arrows in fresh screen coordinates.
					FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					lp1.setMargins(0, 0, 0, 0);
					arrowContainer.setLayoutParams(lp1);
					for (int i = 0; i < locations.size(); i++) {
						Point point = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
						Log.i("point1XY", "onMapDrawFrame: " + "x =" + point.x + "   " + "y=" + point.y);

						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Each arrow is one ImageView placed with its top-left 7 px up and left of
						// the point's screen position, rotated by that point's course.
						lp.setMargins(point.x - 7, point.y - 7, 0, 0);
						ImageView view = new ImageView(MyStrokeFootMapActivity3.this);
						view.setImageBitmap(rotateBitmap(routeMarkerBitmap, locations.get(i).getCourse()));
						view.setLayoutParams(lp);
						arrowContainer.addView(view);
						if (i == 0) {
							firstPointX = point.x;
							firstPointY = point.y;
							hasFirstPoint = true;
						}
					}
					// Thins the arrows by count: 15–30 keeps every 2nd, 30–45 every 3rd, 45–60
					// every 4th, over 60 every 5th; exactly 30, 45 or 60 fall in the lower band.
					// With 40 arrows, indexes 0, 3, …, 39 stay, 14 in all.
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
					// Arrow layout ends a trip switch, so new switches are allowed again.
					switchEnabled = true;
					Log.i(TAG, "onClick:switchFootLoading6 = " + switchEnabled);
					Logger.error(TAG, "绘制地图 2 ");
					break;
				}
				// Moves the whole arrow layer by how far the first point has moved on screen since
				// the arrows were placed.
				case 2:
					if (locations.size() > 0) {
						Point point = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(0)));
						FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						lp1.setMargins(point.x - firstPointX, point.y - firstPointY, 0, 0);
						arrowContainer.setLayoutParams(lp1);
					}
					break;
				// Re-places each arrow at its point's current screen position, matching children
				// to locations by index and skipping children beyond the list.
				case 3:
					for (int i = 0; i < arrowContainer.getChildCount(); i++) {
						if (locations.size() > i) {
							Point point = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
							View childAt = arrowContainer.getChildAt(i);
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							lp.setMargins(point.x - 7, point.y - 7, 0, 0);
							childAt.setLayoutParams(lp);
							if (i == 0) {
								firstPointX = point.x;
								firstPointY = point.y;
							}
						}
					}
					Logger.error(TAG, "绘制地图 3 ");
					break;
				// Picks a spacing from the integer zoom: 22 gives 2, each lower level a larger
				// step, up to 2000000 at level 3; any other level gives 2.
				case 4: {
					int mapZoom = (int) lastZoom;
					int distanceIndex;
					switch (mapZoom) {
						case 22:
							distanceIndex = 2;
							break;
						case 21:
							distanceIndex = 5;
							break;
						case 20:
							distanceIndex = 10;
							break;
						case 19:
							distanceIndex = 20;
							break;
						case 18:
							distanceIndex = 50;
							break;
						case 17:
							distanceIndex = 100;
							break;
						case 16:
							distanceIndex = 200;
							break;
						case 15:
							distanceIndex = 500;
							break;
						case 14:
							distanceIndex = 1000;
							break;
						case 13:
							distanceIndex = 2000;
							break;
						case 12:
							distanceIndex = 5000;
							break;
						case 11:
							distanceIndex = 10000;
							break;
						case 10:
							distanceIndex = 20000;
							break;
						case 9:
							distanceIndex = 25000;
							break;
						case 8:
							distanceIndex = 50000;
							break;
						case 7:
							distanceIndex = 100000;
							break;
						case 6:
							distanceIndex = 200000;
							break;
						case 5:
							distanceIndex = 500000;
							break;
						case 4:
							distanceIndex = 1000000;
							break;
						case 3:
							distanceIndex = 2000000;
							break;
						default:
							distanceIndex = 2;
							break;
					}

					// Replaces all arrows: for each pair of points it scales the on-screen step by
					// spacing / distance and adds arrows through addRouteArrow, rotated by the
					// first point's course.
					arrowContainer.removeAllViews();
					if (latLngs.size() > 0) {
						for (int i = 0; i < locations.size() - 1; i++) {
							double distance = DistanceUtil.getDistance(latLngs.get(i), latLngs.get(i + 1));
							Point point = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));
							Point point1 = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i + 1)));
							double v = ((double) point1.x - point.x);
							double multiple = distanceIndex / distance;

							double accurateX = point.x + v * multiple;
							double accurateY = point.y + (point1.y - point.y) * multiple;
							if (point1.x > accurateX || point1.y > accurateY) {
								double addX = 0;
								double addY = 0;
								int size = (int) ((point1.x) / accurateX);
								for (int j = 0; j < size; j++) {
									addX = addX + accurateX;
									addY = addY + accurateY;
									Log.i("drawAtoB_x", "handleMessage: x = " + accurateX + "  y = " + accurateY);
									addRouteArrow(addX, addY, locations.get(i).getCourse().intValue());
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
	private List<StringBuffer> dayStartList = new ArrayList<>();
	private List<StringBuffer> dayEndList = new ArrayList<>();

	/**
	 * Passes the log tag and the title resource to CommonActivity.
	 */
	public MyStrokeFootMapActivity3() {
		super(TAG, R.string.my_stroke_foot_map_title, true);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Order matters: initViews creates footRequest and sets currentDate, and both loadFootDays
		// and initWithDate use them.
		super.onCreate(savedInstanceState);
		super.setSlideFinishEnable(false);
		setContentView(R.layout.my_stroke_foot_map_activity2);

		Intent intent = getIntent();
		deviceUdid = intent.getStringExtra("udid");
		checkTime = intent.getIntExtra("checkTime", 0);

		DeviceConfig deviceConfig = UserMemoryCache.getInstance().getDeviceOrMyPhone(deviceUdid);
		// gspeed equal to 1 marks a G-speed device; a null value leaves the flag false.
		if (deviceConfig.getGspeed() != null && deviceConfig.getGspeed() == 1) {
			isGSpeedDevice = true;
		}

		initViews();

		// Without checkTime, loadFootDays searches from currentDate's month for a day with trips;
		// with it, initWithDate opens that day directly.
		if (checkTime == null || checkTime == 0) {
			loadFootDays(savedInstanceState, 1, true);
		} else {
			currentDate = DataFormat.toDate(checkTime);
			Log.i(TAG, "onCreate: " + currentDate);
			initWithDate(currentDate, savedInstanceState);
		}
	}

	/** 在地图上覆盖一层半透明遮罩 */
	private void drawMapMask() {
		// Does nothing until the map is ready. The old mask is removed first so only one is kept.
		if (map != null) {
			if (maskPolygon != null) {
				Log.i(TAG, "drawMapMask: ");
				maskPolygon.remove();
			}
			// The corners are screen points far outside the view, from five screen sizes up and
			// left to thirty screen sizes right and down. Because fromScreenLocation uses the
			// current projection, onCameraChangeFinish draws the mask again after each move.
			int width = PhoneInfoUtils.getScreenWidth(this) * 5;
			int height = PhoneInfoUtils.getScreenHeight(this) * 5;
			int right = width * 6;
			int bottom = height * 6;
			CPolygonOptions options = new CPolygonOptions();
			// zIndex 0 keeps the mask under the segment polylines, which use zIndex 1.
			options.zIndex(0.0F);
			options.fillColor(0x7F4A4A4A);
			options.strokeColor(0x7F4A4A4A);
			options.strokeWidth(1.0F);
			options.add(map.getProjection().fromScreenLocation(new Point(0 - width, 0 - height)));
			options.add(map.getProjection().fromScreenLocation(new Point(right, 0 - width)));
			options.add(map.getProjection().fromScreenLocation(new Point(right, bottom)));
			options.add(map.getProjection().fromScreenLocation(new Point(0 - width, bottom)));
			maskPolygon = map.addPolygon(options);
		}
	}

	/**
	 * Finds a day with trips by month. loadModes 1 walks backward and picks the month's last day;
	 * any other value walks forward and picks the first day. isnow marks the start-up call, which
	 * opens the map rather than loading data directly.
	 */
	private void loadFootDays(final Bundle savedInstanceState, final int loadModes, final boolean isnow) {
		navCalendar = Calendar.getInstance();
		navCalendar.setTime(currentDate);
		DataRequestListener<FootMark> listener = new DataRequestListener<FootMark>() {

			@Override
			public void onSuccessResponse(FootMark response, int requestCode) {
				if (isDestroyed) {
					return;
				}
				// An empty month moves navCalendar one month and reuses this listener for the next
				// request. The walk stops past the current month or before the fixed earliest
				// month, and only the start-up call then opens the map and shows the empty state.
				if (response.getDate().size() <= 0) {
					if (loadModes == 1) {
						navCalendar.add(Calendar.MONTH, -1);
					} else {
						navCalendar.add(Calendar.MONTH, 1);
					}

					Log.i("nowtimes", "getTimeData: " + navCalendar.getTimeInMillis() + " nowTime = " + new Date().getTime());

					int yearMonth = DataFormat.getYearMonth(navCalendar.getTime());
					if (yearMonth > DataFormat.getYearMonth(new Date())) {
						Log.i(TAG, "onSuccessResponse:选择行程日期超过本月 ");
						if (isnow) {
							initMapView(savedInstanceState);
							updateEmptyState(0);
						}
					} else if (DataFormat.getYearMonth(DataFormat.getDate("2017-01-01 10:00:00")) > yearMonth) {
						Log.i(TAG, "onSuccessResponse: 超过最早时间");
						if (isnow) {
							initMapView(savedInstanceState);
							updateEmptyState(0);
						}
					} else {
						int year = navCalendar.get(Calendar.YEAR);
						int month = navCalendar.get(Calendar.MONTH) + 1;
						footRequest.getMyStrokeDate(deviceUdid, year, month, this, true);
					}
				} else {
					// Found a month with trip days: clears the old trip, then fills currentDate
					// and tripDates from the response.
					resetTripState(true);
					int year = response.getYear();
					int month = response.getMonth();

					int day;
					// Backward search lands on the month's last trip day, forward search on its
					// first.
					if (loadModes == 1) {
						day = (Integer) response.getDate().get(response.getDate().size() - 1);
					} else {
						day = (Integer) response.getDate().get(0);
					}

					// Builds "yyyy-MM-dd 10:00:00" with zero padding: month 3 and day 7 become
					// "03" and "07", while 12 and 25 stay as they are.
					StringBuffer timeData = new StringBuffer();
					timeData.append(year);
					timeData.append("-");
					if (month < 10) {
						timeData.append("0");
						timeData.append(month);
						timeData.append("-");
					} else {
						timeData.append(month);
						timeData.append("-");
					}
					if (day < 10) {
						timeData.append("0");
						timeData.append(day);
						timeData.append(" ");
					} else {
						timeData.append(day);
						timeData.append(" ");
					}
					timeData.append("10:00:00");
					Log.i(TAG, "getTimeData: " + timeData.toString());

					currentDate = DataFormat.getDate(timeData.toString());

					// At start-up the map isn't created yet, so initMapView runs and its
					// onMapLoaded does the load; later calls load the day directly and show its
					// first trip (999).
					if (isnow) {
						initMapView(savedInstanceState);
					} else {
						loadFootData(deviceUdid, currentDate, 999);
					}
					tripDates.clear();
					for (int i = 0; i < response.getDate().size(); i++) {
						StringBuffer datas = new StringBuffer();

						int date = (Integer) response.getDate().get(i);
						datas.append(year);
						datas.append("-");
						if (month < 10) {
							datas.append("0");
							datas.append(month);
							datas.append("-");
						} else {
							datas.append(month);
							datas.append("-");
						}
						if (date < 10) {
							datas.append("0");
							datas.append(date);
							datas.append(" ");
						} else {
							datas.append(date);
							datas.append(" ");
						}
						datas.append("10:00:00");

						tripDates.add(datas);
					}
				}
			}

			@Override
			public boolean onErrorResponse(DataRequestException exception, int requestCode) {
				return false;
			}
		};

		// The first request is for currentDate's own month at start-up, and for the month before
		// or after it when an arrow ran out of days.
		if (isnow) {
			navCalendar.getTime();
			int year = navCalendar.get(Calendar.YEAR);
			int month = navCalendar.get(Calendar.MONTH) + 1;
			footRequest.getMyStrokeDate(deviceUdid, year, month, listener, true);
		} else if (loadModes == 1) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			calendar.add(Calendar.MONTH, -1);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			footRequest.getMyStrokeDate(deviceUdid, year, month, listener, true);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			calendar.add(Calendar.MONTH, 1);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;

			Log.i("nowtimes", "getTimeData: " + calendar.getTimeInMillis() + " nowTime = " + new Date().getTime());

			footRequest.getMyStrokeDate(deviceUdid, year, month, listener, true);
		}
	}

	/**
	 * Creates the map view without scale or zoom controls and fills the map layout with it.
	 * setupMap runs once the map is ready, and mapView.onCreate receives the saved state.
	 */
	private void initMapView(Bundle savedInstanceState) {
		CMapOptions options = new CMapOptions();
		options.setScaleControlEnabled(false);
		options.setZoomControlsEnabled(false);
		mapView = MapApi.getInstance().createMapView(this, options);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout layoutMap = (FrameLayout) this.findViewById(R.id.foot_map_layoutMap);
		layoutMap.setVisibility(View.VISIBLE);
		mapView.addTo(layoutMap, lp);
		mapView.getMapAsync(new OnCMapReadyCallback() {
			@Override
			public void onMapReady(CMap cMap) {
				setupMap(cMap);
				mapView.getMap().getUiSettings().setCompassEnabled(false);
				mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
				mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
			}
		});
		mapView.onCreate(savedInstanceState);
	}

	/** 初始化地图 */
	private void setupMap(CMap cMap) {
		// Registers the map listeners. Once the map has loaded it starts the first day load and
		// installs the GL frame, render and touch callbacks on the native map.
		map = cMap;
		map.setOnMapLoadedListener(new CMap.OnMapLoadedListener() {

			@Override
			public void onMapLoaded() {
				// 地图加载好之后，在这里加载轨迹
				loadFootData(deviceUdid, currentDate, 99);
				if (map instanceof BaiduMapImpl) {
					Log.i(TAG, "onMapLoaded: ");
					BaiduMap nativeMap = (BaiduMap) map.getNativeMap();
					// glScale is the size of one screen pixel in GL units, measured across half
					// the screen width: with 540 px to the centre and 270 GL units, glScale is 0.5
					// and a 40 px icon is drawn 20 units wide.
					int pointX_center = PhoneInfoUtils.getScreenWidth(MyStrokeFootMapActivity3.this) / 2;
					int pointY_center = PhoneInfoUtils.getScreenHeight(MyStrokeFootMapActivity3.this) / 2;
					LatLng latLng_X0 = nativeMap.getProjection().fromScreenLocation(new Point(0, pointY_center));
					LatLng latLng_Xcenter = nativeMap.getProjection().fromScreenLocation(new Point(pointX_center, pointY_center));
					PointF pointF_X0 = nativeMap.getProjection().toOpenGLLocation(latLng_X0, nativeMap.getMapStatus());
					PointF pointF_Xcenter = nativeMap.getProjection().toOpenGLLocation(latLng_Xcenter, nativeMap.getMapStatus());
					float l_X0_Xcenter = Math.abs(pointF_X0.x - pointF_Xcenter.x);
					/** 计算屏幕缩放比例 */
					glScale = l_X0_Xcenter / pointX_center;

					// The GL line drawing works only with the Baidu implementation, since it needs
					// the native map's OpenGL projection.
					nativeMap.setOnMapDrawFrameCallback(drawFrameCallback);
					nativeMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
						@Override
						public void onMapLoaded() {
							Log.i(TAG, "地图加载完成回调接口 setOnMapLoadedCallback: ");
						}
					});
					nativeMap.setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback() {
						@Override
						public void onMapRenderFinished() {
							Log.i(TAG, "地图渲染完成回调接口 setOnMapRenderCallbadk: ");
							Logger.debug(TAG, "开始加载动画显示");
							// After each finished render the loading dialog is closed, the car
							// path is rebuilt from the current projection, and switching is
							// allowed again.
							hideLoadingDialog();
							setAnimPoint();
							switchEnabled = true;
						}
					});
					nativeMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

						@Override
						public void onMapClick(LatLng latLng) {
						}

						@Override
						public boolean onMapPoiClick(MapPoi mapPoi) {
							return false;
						}
					});
					nativeMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

						@Override
						public void onTouch(MotionEvent event) {
							Logger.debug(TAG, "地图触摸事件 setOnMapTouchListener");
							// A touch while nothing plays hides the car arrow.
							if (!isPlayingAnim && animArrowView.getVisibility() != View.INVISIBLE) {
								animArrowView.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
			}
		});

		map.setOnMapClickListener(new CMap.OnMapClickListener() {

			@Override
			public void onMapClick(CLatLng point) {
				// Tapping empty map clears the marker selection and any highlight; the reset runs
				// under lock with mapUpdating set, so no frame reads half-reset values.
				clearMarkerSelection();
				mapUpdating = true;
				synchronized (lock) {
					resetHighlight();
				}
				mapUpdating = false;
				refreshFirstPoint();
			}
		});

		map.setOnCameraChangeListener(new CMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CCameraPosition cameraPosition) {
			}

			@Override
			public void onCameraChangeFinish(CCameraPosition cameraPosition) {
				// The mask's corners follow the projection, so it is rebuilt after every pan or
				// zoom.
				drawMapMask();
			}
		});

		map.setOnMarkerClickListener(new CMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(CMarker marker) {
				// Taps are handled only in point mode and only when no animation plays. Markers
				// from addPointMarker have no "trip" extra (read as -1) and carry an index, so
				// they pass the check.
				boolean consumed = false;

				// 动画播放时不响应点击事件
				if (marker == null || isPlayingAnim) {
					return consumed;
				}

				Bundle extraInfo = marker.getExtraInfo();
				int trip = extraInfo.getInt("trip", -1);
				int index = extraInfo.getInt("index", -1);

				switch (viewMode) {
					case 1:
						if (!(trip <= 0 && index >= 0)) {
							return consumed;
						}
						// Any failure while selecting is swallowed and the tap is reported as not
						// consumed.
						try {
							selectMarker(marker, true);
							mapUpdating = true;
							synchronized (lock) {
								resetHighlight();
							}
							mapUpdating = false;
							refreshFirstPoint();
							consumed = true;
						} catch (Exception ex) {
						}
						break;
					default:
						break;
				}
				return consumed;
			}
		});

		map.setOnPolylineClickListener(new CMap.OnPolylineClickListener() {
			@Override
			public boolean onPolylineClick(CPolyline polyline) {
				return false;
			}
		});
	}

	/** 清除选中的点，恢复所有普通点的显示 */
	private void clearMarkerSelection() {
		// Removes the selection arrow and the info panel. In point mode it shows again every
		// marker that selectMarker hid.
		if (selectedMarker != null) {
			selectedMarker.remove();
			selectedMarker = null;
		}
		if (bottomInfoView.getVisibility() != View.GONE) {
			bottomInfoView.setVisibility(View.GONE);
		}
		if (viewMode == 1 && footMarkers != null && footMarkers.size() > 0) {
			for (CMarker m : footMarkers) {
				if (!m.isVisible()) {
					m.setVisible(true);
				}
			}
		}
	}

	/** 选中一个轨迹点，显示其详细信息 */
	private void selectMarker(CMarker marker, boolean move) {
		// Markers without an index, or the marker already selected, are ignored, so a second tap
		// on the same point changes nothing.
		if (marker.getExtraInfo() == null) {
			return;
		}

		int index = marker.getExtraInfo().getInt("index", -1);
		if (index < 0) {
			return;
		}

		if (selectedMarker != null && selectedMarker.getExtraInfo() != null
				&& selectedMarker.getExtraInfo().getInt("index", -1) == index) {
			return;
		}

		if (bottomInfoView.getVisibility() != View.VISIBLE) {
			bottomInfoView.setVisibility(View.VISIBLE);
		}

		if (selectedMarker != null) {
			selectedMarker.remove();
			selectedMarker = null;
		}

		// Fills the info panel from locations[index]; the index comes from the marker extras
		// written by addPointMarker.
		List<MyStorkeLocationBean> footData = locations;
		MyStorkeLocationBean foot = footData.get(index);
		CLatLng latLng = LocationHelper.getPosition1(foot);

		String dateString = DataFormat.stampToDate("" + foot.getTime());
		timeView.setText(dateString);
		landmarkView1.setText(foot.getLandmark());
		landmarkView2.setText(foot.getLandmark());
		speedView.setText(" | 速度" + foot.getSpeed() + "km/h");

		accuracyView.setText("精度" + foot.getAccuracy() + "米内");

		// Hides every point marker except the tapped one.
		if (footMarkers != null && footMarkers.size() > 0) {
			for (CMarker m : footMarkers) {
				if (m.isVisible()) {
					m.setVisible(false);
				}
			}
		}

		marker.setVisible(true);

		// Adds the arrow marker only for inner points, or for the only point: with 5 points,
		// indexes 1–3 get it and 0 and 4 do not.
		int size = clampLocationCount(footData);
		if ((size > 1 && index > 0 && index < size - 1)
				|| (size == 1 && index == 0)) {

			CMarkerOptions options = new CMarkerOptions();
			options.position(latLng);
			options.icon(arrowIcon);
			// Anchored at the bottom centre, so the arrow's tip sits on the point.
			options.anchor(0.5f, 1f);
			selectedMarker = map.addMarker(options);
			if (viewMode == 0) {
				selectedMarker.setVisible(false);
			}

			Bundle bundle = new Bundle();
			bundle.putInt("index", index);

			if (isGSpeedDevice) {
				Integer course = 0;
				if (null != course && course.intValue() > 0) {
					selectedMarker.setRotation(course.intValue() * -1);
					bundle.putFloat("degree", course.intValue());
					bundle.putBoolean("hasDegree", true);
				}
			}
			selectedMarker.setExtraInfo(bundle);
		}

		// Centres the camera on the point over 400 ms.
		map.getCameraUpdater().toLatLng(latLng, 400);
	}

	private void loadFootData(final String udid, final Date date, final int datePosition) {
		// Loads one day. It cancels the previous task, clears the drawn trip under lock, updates
		// the date arrows and date text, then requests the day's data.
		showLoadingDialog();

		if (loadTask != null) {
			loadTask.cancel(true);
		}
		mapUpdating = true;
		synchronized (lock) {
			resetTripState(true);
		}
		mapUpdating = false;
		refreshFirstPoint();
		currentDate = date;
		// Skipped for the start-up load (99) and until loadDateRange has filled both range texts.
		// The right arrow turns grey while currentDate is before the latest trip day; the left
		// arrow turns grey unless currentDate is before the earliest.
		if (!TextUtils.isEmpty(maxDateText) && !TextUtils.isEmpty(minDateText) && currentDate != null && datePosition != 99) {
			Date maxDate = DataFormat.getDate(maxDateText.toString());
			Date minDate = DataFormat.getDate(minDateText.toString());
			if (currentDate.before(maxDate)) {
				dateRightView.setImageResource(R.drawable.my_stroke_foot_date_gray_to_right_image);
			} else {
				dateRightView.setImageResource(R.drawable.my_stroke_foot_date_to_right_image);
			}

			Log.i(TAG, "drawFoot: minData= " + minDateText + " minD=");

			if (!currentDate.before(minDate)) {
				dateLeftView.setImageResource(R.drawable.my_stroke_foot_date_gray_to_left_image);
			} else {
				dateLeftView.setImageResource(R.drawable.my_stroke_foot_date_to_left_image);
			}
		}

		showDateText(currentDate);

		DataRequestListener<MyStorkeFootMapObject> listener = new DataRequestListener<MyStorkeFootMapObject>() {

			@Override
			public void onSuccessResponse(final MyStorkeFootMapObject object, int requestCode) {
				Logger.debug(TAG, "地图显示不出来，啥玩意: 请求数据 成功 getMyStrokeFootList ");
				// doInBackground only calls publishProgress, so the real work in onProgressUpdate
				// runs on the main thread, after cancel had a chance to stop an older task.
				loadTask = new AsyncTask<MyStorkeFootMapObject, Integer, Void>() {

					@Override
					protected Void doInBackground(MyStorkeFootMapObject... objects) {
						publishProgress();
						return null;
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						Log.i(TAG, "onProgressUpdate: ");
						if (isFinishing()) {
							return;
						}
						footMapObject = object;
						setupTripList(object);
						// 99 is passed on and clamped to the last trip, 999 selects trip 0, and
						// any other value is a trip index from the trip list screen.
						if (datePosition == 99) {
							startTripTask(object, date, datePosition, false, true, 1);
						} else if (datePosition == 999) {
							startTripTask(object, date, 0, false, true, 1);
						} else {
							footMapObject.getMyStrokeTripInfos();
							tripIndex = datePosition;
							startTripTask(object, date, tripIndex, false, true, 1);
						}
					}

					@Override
					protected void onPostExecute(Void result) {
					}
				};
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			@Override
			public boolean onErrorResponse(DataRequestException exception, int requestCode) {
				Logger.debug(TAG, "地图显示不出来，啥玩意: 请求数据 成功 onErrorResponse ");
				hideLoadingDialog();
				updateEmptyState(0);
				return false;
			}
		};

		DataFormat.dateToString(date, "yyyyMMdd");
		footRequest.getMyStrokeFootList(udid, currentDate, listener);
	}

	/** 画点 */
	private void drawFootLocations(List<MyStorkeLocationBean> locations) {
		// Runs inside loadLocationsSync under lock. For the first min(size, 10000) points it
		// builds latLngs and segmentColors with one entry per point, a transparent polyline per
		// segment, and two hidden marker lists of the same length.
		if (locations == null || locations.isEmpty()) {
			return;
		}
		drawMapMask();
		int size = locations.size();

		if (size > 0) {
			CLatLng firstLatLng = LocationHelper.getPosition1(locations.get(0));
			// The first point is added before the loop, so the loop adds one more per segment and
			// latLngs ends with countTotal entries.
			latLngs.add(convertLatLng(firstLatLng));
		}
		if (size >= 2) {
			MyStorkeLocationBean firstPointItem = locations.get(0);

			int countTotal = clampLocationCount(locations);
			lineMarkers = new ArrayList<>(countTotal);

			CMarker lineMarker = addPointMarker(0, startLineIcon, true);
			lineMarker.setVisible(false);
			lineMarkers.add(lineMarker);

			CLatLng prevLatLng = LocationHelper.getPosition1(firstPointItem);
			// The first point's colour comes from its reported speed, or 0 (lowest band) when
			// there is none.
			segmentColors.add(colorForSpeed(firstPointItem.getSpeed() != null ? firstPointItem.getSpeed().intValue() : 0.0F));
			Log.i(TAG, "drawFootAfterDataReady: " + countTotal + "  locations= " + locations.size());
			for (int i = 1; i < countTotal; i++) {
				MyStorkeLocationBean currentItem = locations.get(i);
				// firstPointItem is moved forward at the end of each pass, so l is the length in
				// km of the current segment, not the distance from the start.
				float l = distanceKm(firstPointItem, currentItem);
				CLatLng nextLatLng = LocationHelper.getPosition1(currentItem);

				// Fully transparent at zIndex 1: the visible line is painted by the GL callback,
				// and these polylines only carry the extras below.
				CPolylineOptions options = new CPolylineOptions().color(0x00000000).zIndex(1).width(lineWidth)
						.add(prevLatLng).add(nextLatLng);
				CPolyline polyline = map.addPolyline(options);

				double dLat = nextLatLng.getLatitude() - prevLatLng.getLatitude();
				double dLng = nextLatLng.getLongitude() - prevLatLng.getLongitude();
				// sin and cos divide the latitude and longitude differences in degrees by the
				// length in km; a zero-length segment stores 0 for both.
				float sin = l <= 0 ? 0 : (float) (dLat / l), cos = l <= 0 ? 0 : (float) (dLng / l);
				int speed;
				if (currentItem.getSpeed() != null && currentItem.getSpeed() > 0) {
					// 设备上报的速度比较准确
					speed = colorForSpeed((float) currentItem.getSpeed().intValue());
				} else {
					// 根据两点之间的时间和距离计算速度，这个速度不一定精确
					speed = calcSpeedColor(firstPointItem, currentItem, l);
				}
				// With 4 points this loop adds 3 polylines and 3 colours after the first, and
				// lineMarkers ends as start, p1, p2, end.
				segmentColors.add(speed);

				Bundle bundle = new Bundle();
				bundle.putFloat("length", l);
				bundle.putFloat("sin", sin);
				bundle.putFloat("cos", cos);
				bundle.putInt("index", (i - 1));
				polyline.setExtraInfo(bundle);
				polylines.add(polyline);

				latLngs.add(convertLatLng(nextLatLng));

				// Inner points get lineMarkers here; the last point gets its end marker after the
				// loop.
				if (i < (countTotal - 1)) {
					CMarker marker = addPointMarker(i, pointIconOutTime, false);
					lineMarkers.add(marker);
				}
				firstPointItem = currentItem;
				prevLatLng = nextLatLng;
			}

			CMarker lastLineMarker = addPointMarker(countTotal - 1, endLineIcon, true);
			lastLineMarker.setVisible(false);
			lineMarkers.add(lastLineMarker);

			// Same length as lineMarkers: start, inner points and end, all hidden until point mode
			// or a marker animation shows them.
			footMarkers = new ArrayList<>(countTotal);
			// 起始点图标
			CMarker marker = addPointMarker(0, startIcon, true);
			marker.setVisible(false);
			footMarkers.add(marker);
			for (int i = 1; i < countTotal - 1; i++) {
				marker = addPointMarker(i, pointIconGood, false);
				footMarkers.add(marker);
			}

			// 终点图标
			marker = addPointMarker(countTotal - 1, endIcon, true);
			marker.setVisible(false);
			footMarkers.add(marker);
		} else if (size == 1) {
			footMarkers = new ArrayList<>(1);
			lineMarkers = new ArrayList<>(1);

			viewMode = 1;

			CMarker lineMarker = addPointMarker(0, pointIconOutTime, false);
			lineMarker.setVisible(true);
			lineMarkers.add(lineMarker);

			CMarker marker = addPointMarker(0, showAllEndIcon, false);
			marker.setVisible(true);
			footMarkers.add(marker);
		}

		computeBounds(locations);
	}

	private CMarker addPointMarker(int i, CBitmapDescriptor icon, boolean forceVisible) {
		// Reads the point from the locations field, not from drawFootLocations' parameter. Visible
		// markers keep the default anchor; hidden ones are centred on the point. The "index" extra
		// is what marker taps and selectMarker read.
		MyStorkeLocationBean locationBean = locations.get(i);

		CMarkerOptions options = new CMarkerOptions();
		options.position(LocationHelper.getPosition1(locationBean));
		options.icon(icon);
		if (forceVisible) {
			options.visible(true);
		} else {
			options.visible(false);
			options.anchor(0.5f, 0.5f);
		}
		CMarker marker = map.addMarker(options);

		Bundle bundle = new Bundle();
		bundle.putInt("index", i);
		marker.setExtraInfo(bundle);

		return marker;
	}

	private CBitmapDescriptor createPointIcon(boolean isGood, int count) {
		CBitmapDescriptor bitmapDesc;
		// count < 0 asks for a plain dot: the cached descriptor is returned if there is one,
		// otherwise pointView is rendered and cached. initViews calls it with -1 before either
		// cache exists, so both dots are built there.
		if (count < 0 && isGood && pointIconGood != null) {
			bitmapDesc = pointIconGood;
		} else if (count < 0 && !isGood && pointIconOutTime != null) {
			bitmapDesc = pointIconOutTime;
		} else {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pointNumberParent.getLayoutParams();
			Bitmap bitmap;
			if (count < 0) {
				pointNumberParent.setBackgroundResource(isGood ? R.drawable.device_foot_point_level1_circle
						: R.drawable.device_foot_point_outtime_circle);
				pointNumberParent.setPadding(0, 0, 0, 0);
				layoutParams.width = pointInnerSize;
				layoutParams.height = layoutParams.width;
				pointNumberParent.setLayoutParams(layoutParams);
				bitmap = ImageUtils.getBitmapFromView(pointView, pointBitmapSize);
			} else {
				// Non-negative counts get a fully transparent square of pointSize, which is not
				// cached.
				bitmap = Bitmap.createBitmap(pointSize, pointSize, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(0x00000000);
			}

			bitmapDesc = CBitmapDescriptor.fromBitmap(bitmap);
			if (count < 0 && isGood) {
				pointIconGood = bitmapDesc;
			} else if (count < 0 && !isGood) {
				pointIconOutTime = bitmapDesc;
			}
		}
		return bitmapDesc;
	}

	private LatLng convertLatLng(CLatLng from) {
		return new LatLng(from.getLatitude(), from.getLongitude());
	}

	private int clampLocationCount(List<MyStorkeLocationBean> locations) {
		// Caps point work at 10000: 12000 points give 10000, and an empty or null list gives 0.
		if (locations == null || locations.isEmpty()) {
			return 0;
		}
		return Math.min(locations.size(), 10000);
	}

	/** 添加并立即移除一条线，促使地图重绘 */
	private void refreshFirstPoint() {
		// Does nothing with no points.
		if (locations.isEmpty()) {
			return;
		}
		flashPoint(LocationHelper.getPosition1(locations.get(0)));
	}

	private void flashPoint(CLatLng latLng) {
		// Adds a transparent polyline of zero length and removes it at once; the change makes the
		// map render a new frame, which runs drawFrameCallback.
		CPolylineOptions options = new CPolylineOptions().color(0x00000000).zIndex(1).width(lineWidth).add(latLng)
				.add(latLng);
		map.addPolyline(options).remove();
	}

	private void updateEmptyState(int locationsSize) {
		// 0 points shows the "none" text; 1 point hides it but still disables play and forces
		// point mode; 2 or more enables play.
		if (locationsSize <= 0) {
			emptyText.setText(R.string.foot_tip_none);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

		if (locationsSize >= 2) {
			playButton.setEnabled(true);
		} else {
			viewMode = 1;
			playButton.setEnabled(false);
		}
	}

	/**
	 * Speed in km/h from the time gap in seconds and l in km: 0.5 km over 180 s is 0.5 / 0.05 h =
	 * 10 km/h, the second band. A gap of zero or less counts as speed 0.
	 */
	private int calcSpeedColor(MyStorkeLocationBean loc1, MyStorkeLocationBean loc2, double l) {
		int speed;

		int t1 = loc1.getTime(), t2 = loc2.getTime() == 0 ? loc2.getTime() : loc2.getTime();
		double secs = (t2 - t1) / (double) 3600;
		speed = colorForSpeed((float) (secs <= 0 ? 0 : l / secs));
		return speed;
	}

	private int colorForSpeed(float speed) {
		// Four bands by km/h: under 10, under 20, under 30, and 30 or more; for example 25 gives
		// line3.
		if (speed < 10.0) {
			return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line1);
		}
		if (speed < 20.0) {
			return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line2);
		}
		if (speed < 30.0) {
			return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line3);
		}
		return ContextCompat.getColor(this, R.color.my_stroke_eb_foot_line4);
	}

	private void computeBounds(List<MyStorkeLocationBean> locations) {
		// Finds the lat/lng box of the first min(size, 10000) points and lets moveCameraToBounds
		// frame it; with one point only that point is passed.
		if (locations == null || locations.isEmpty()) {
			return;
		}

		List<CLatLng> pointLst = new LinkedList<>();

		CLatLng firstPort = LocationHelper.getPosition1(locations.get(0));

		int countTotal = clampLocationCount(locations);

		double maxLat = firstPort.getLatitude();
		double minLat = maxLat;
		double maxLng = firstPort.getLongitude();
		double minLng = maxLng;

		if (countTotal >= 2) {
			for (int i = 0; i < countTotal; i++) {
				CLatLng thisPortion = LocationHelper.getPosition1(locations.get(i));

				double lat = thisPortion.getLatitude();
				double lng = thisPortion.getLongitude();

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

				pointLst.add(thisPortion);
			}
		} else {
			pointLst.add(firstPort);
		}

		moveCameraToBounds(pointLst, minLat, maxLat, minLng, maxLng);
	}

	private void resetHighlight() {
		// Clears the highlight; callers hold lock with mapUpdating set and call refreshFirstPoint
		// afterwards so the next frame redraws in normal colours.
		drawIndex = 0;
		highlightEnd = -1;
		highlightStart = -1;
		refreshFirstPoint();
	}

	/**
	 * 移动镜头到指定边界
	 */
	private void moveCameraToBounds(List<CLatLng> pointLst, double minLat, double maxLat, double minLng, double maxLng) {
		// With several points and known screen sizes, four padded corners are added to the list.
		// The margin is one icon's size in degrees: a 0.02° span over 2000 px with a 60 px icon
		// adds 0.0006°.
		int size = pointLst.size();
		boolean needFillPoint = size > 1;
		needFillPoint = needFillPoint & screenHeight > 0;
		needFillPoint = needFillPoint & screenWidth > 0;
		if (needFillPoint) {
			// 因为我们使用矩形更新，因此不能避免上下左右的图标显示，因此需要对视野距离预留大小，避免数据贴边
			double adjustHeight = (((maxLat - minLat) / screenHeight) * pointHeight);
			double adjustWidth = (((maxLng - minLng) / screenWidth) * pointWidth);
			// 左下、右上、左上、右下
			pointLst.add(new CLatLng(minLat - adjustHeight, minLng - adjustWidth));
			pointLst.add(new CLatLng(minLat - adjustHeight, maxLng + adjustWidth));
			pointLst.add(new CLatLng(maxLat + adjustHeight, maxLng + adjustWidth));
			pointLst.add(new CLatLng(maxLat + adjustHeight, minLng - adjustWidth));
		}

		// 只有一个点时，用设备定位的缩放级别
		if (size == 1) {
			float zoom = MapApi.getParams().getDeviceLocationZoom();

			if (map != null) {
				map.getCameraUpdater().toLatLngZoom(pointLst.get(0), zoom, 400);
			}
		} else if (size > 1 && map != null) {
			map.getCameraUpdater().toLatLngBounds(pointLst, 0, 400);
		}
	}

	/**
	 * Distance in km from MapApi's utility, which returns metres.
	 */
	private float distanceKm(MyStorkeLocationBean from, MyStorkeLocationBean to) {
		CLatLng fromLatLng = LocationHelper.getPosition1(from);
		CLatLng toLatLng = LocationHelper.getPosition1(to);
		return MapApi.getMapUtils().calculateDistance(fromLatLng, toLatLng) / 1000.0F;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Binds views and builds the drawing resources. footRequest, currentDate, indexBuffer, the
		// icon bitmaps and pointView are all created here before any load starts.
		carView = (LinearLayout) findViewById(R.id.ll_car_view);
		carTimeView = (TextView) findViewById(R.id.tv_car_time);
		startTimeView = (TextView) findViewById(R.id.tv_time_start);
		endTimeView = (TextView) findViewById(R.id.tv_time_end);
		footRecyclerView = (RecyclerView) findViewById(R.id.rv_stroke_foot);
		carTopView = (LinearLayout) findViewById(R.id.ll_car_top);
		dateContent = (LinearLayout) findViewById(R.id.v_date_content);
		summaryView = (TextView) findViewById(R.id.tv_text_content);
		startAddressView = (TextView) findViewById(R.id.tv_start_address);
		endAddressView = (TextView) findViewById(R.id.tv_end_address);
		bottomInfoView = findViewById(R.id.v_bottom_foot_content);

		screenWidth = PhoneInfoUtils.getScreenWidth(this);

		pointInnerSize = UIHelper.convertDpToPxInt(this, 9);
		pointBitmapSize = UIHelper.convertDpToPxInt(this, 30);

		footRequest = new FootDataRequest(this, MyStrokeFootMapActivity3.class);
		footRequest.setFootMarkRequestTag(footMarkRequestTag);

		// Line width in GL units for buildRectangles, never below 10.
		lineWidth = 14;
		Log.i(TAG, "initView:lineWidth = " + lineWidth);
		if (lineWidth < 10) {
			lineWidth = 10;
		}

		dateView = (TextView) findViewById(R.id.foot_map_date);

		showDateText(currentDate);

		ImageView rightView = (ImageView) findViewById(R.id.common_header_iv_right);
		rightView.setVisibility(View.VISIBLE);
		rightView.setImageResource(R.drawable.header_list_new_icon);
		rightView.setOnClickListener(clickListener);

		animArrowView = findViewById(R.id.eb_trip_anim_arrow);
		playButton = findViewById(R.id.play_btn);

		lineToggleButton = (ImageView) findViewById(R.id.line_point_btn);
		// The line/point toggle starts hidden.
		lineToggleButton.setVisibility(View.GONE);

		emptyView = findViewById(R.id.foot_empty_view);
		// The empty view's first child is its text.
		emptyText = (TextView) ((ViewGroup) emptyView).getChildAt(0);

		int[] viewIds = {R.id.common_header_iv_right, R.id.line_point_btn, R.id.play_btn, R.id.foot_map_date};
		for (int id : viewIds) {
			findViewById(id).setOnClickListener(clickListener);
		}

		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_eb_foot_arrow);
		coincideContainer = (FrameLayout) findViewById(R.id.foot_map_coincide_container);
		arrowIcon = CBitmapDescriptor.fromResource(R.drawable.my_stroke_eb_foot_arrow);
		coincideContainer.setVisibility(View.GONE);

		startLineIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_start_point_image));
		// Size of the start-point image as width and height; its height also sets anchorOffset and
		// pointHeight, and its height (not width) sets pointSize.
		int[] dist = ImageUtils.getSize(R.drawable.my_stroke_start_point_image);
		anchorOffset = (float) dist[1] / 2;

		startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_start_point_image);
		endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_end_point_image);
		routeMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_route_marker_image);

		showAllStartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_start_image);
		showAllEndBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_end_image);
		outtimeColor = ContextCompat.getColor(this, R.color.eb_foot_outtime);

		endLineIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_end_point_image));
		startIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_start_point_image));
		endIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_end_point_image));

		showAllStartIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_start_image));
		showAllEndIcon = CBitmapDescriptor.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_end_image));

		pointView = (FrameLayout) View.inflate(this, R.layout.ebicycle_map_point, null);
		pointNumberParent = (FrameLayout) pointView.findViewById(R.id.eb_num_parent);

		pointWidth = dist[0];
		pointHeight = dist[1];
		pointSize = dist[1];
		// Both point dots are built now, while pointView and its sizes are set, and reused by
		// createPointIcon afterwards.
		pointIconGood = createPointIcon(true, -1);
		pointIconOutTime = createPointIcon(false, -1);

		startStatusView = (ImageView) findViewById(R.id.iv_start_status);
		endStatusView = (ImageView) findViewById(R.id.iv_end_status);

		dateLeftView = (ImageView) findViewById(R.id.iv_date_to_left);
		dateRightView = (ImageView) findViewById(R.id.iv_date_to_right);
		dateLeftButton = (LinearLayout) findViewById(R.id.ll_date_left);
		dateRightButton = (LinearLayout) findViewById(R.id.ll_date_right);
		dateLeftButton.setOnClickListener(clickListener);
		dateRightButton.setOnClickListener(clickListener);

		todayCalendar = Calendar.getInstance();
		nowDate = new Date();

		timeView = (TextView) findViewById(R.id.tv_bottom_foot_time);
		landmarkView1 = (TextView) findViewById(R.id.tv_bottom_foot_name1);
		landmarkView2 = (TextView) findViewById(R.id.tv_bottom_foot_name2);
		speedView = (TextView) findViewById(R.id.tv_bottom_foot_speed);
		accuracyView = (TextView) findViewById(R.id.tv_accuracy);
		noTripView = findViewById(R.id.v_no_trip_content);
		arrowContainer = (RelativeLayout) findViewById(R.id.v_arrow_content);

		startLoadingView = (FrameLayout) findViewById(R.id.v_start_loading);
		activityGuideView = (FrameLayout) findViewById(R.id.v_act_guide);

		dateMoreView = (ImageView) findViewById(R.id.iv_date_more);
		dateMoreView.setOnClickListener(clickListener);
		dateMoreView.setVisibility(View.INVISIBLE);

		tripDates = new ArrayList<>();
		guideView = findViewById(R.id.guide);
		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		// Starts at today; a "foot.date" extra in yyyy-MM-dd replaces it, and today is kept if
		// that extra can't be parsed.
		currentDate = new Date();

		indexBuffer = createIndexBuffer();
		Intent intent = getIntent();
		String date = intent.getStringExtra("foot.date");
		if (!StringUtils.isBlank(date)) {
			try {
				currentDate = DataFormat.stringToDate(date, "yyyy-MM-dd");
				showDateText(currentDate);
			} catch (ParseException e) {
				Logger.error(TAG, e.getMessage());
				currentDate = new Date();
			}
		}
		carIcon = (ImageView) findViewById(R.id.iv_car);
		lineView = findViewById(R.id.view_line);

		footAnim = new MyStrokeFootAnim(this, carTopView, lineView, carIcon, carView, carTimeView);

		slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// The car bar above the panel shows only while the panel is collapsed and hides while it
		// is dragged or expanded.
		slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				Log.i(TAG, "onPanelSlide, offset " + slideOffset);
			}

			@Override
			public void onPanelStateChanged(View panel,
											SlidingUpPanelLayout.PanelState previousState,
											SlidingUpPanelLayout.PanelState newState) {
				Log.i(TAG, "onPanelStateChanged " + newState);
				if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
					carTopView.setVisibility(View.GONE);
				} else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
					carTopView.setVisibility(View.GONE);
				} else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
					carTopView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Lets the panel hand scrolling to the trip list.
		slidingLayout.setScrollableView(footRecyclerView);
		slidingLayout.setScrollableViewHelper(new ScrollableViewHelper());
	}

	/**
	 * 绘制纹理的顶点和顺序
	 */
	private ShortBuffer createIndexBuffer() {
		// Two triangles, 0-1-2 and 0-2-3, cover a four-vertex quad; drawRectangles uses this
		// buffer for every segment and joint. OpenGL reads it from direct memory in native byte
		// order: 6 shorts × 2 bytes = 12 bytes, rewound to 0.
		short index[] = {0, 1, 2, 0, 2, 3};

		ByteBuffer ibb = ByteBuffer.allocateDirect(index.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		ShortBuffer tempIndexBuffer = ibb.asShortBuffer();
		tempIndexBuffer.put(index);
		tempIndexBuffer.position(0);

		return tempIndexBuffer;
	}

	/**
	 * 根据日期刷新上方日期显示
	 */
	private void showDateText(Date date) {
		dateView.setText(DataFormat.dateToString(date, getString(R.string.eb_date_formats)));
	}

	private void startPlayback() {
		// Locks gestures and frames the whole route, then checks animReady 40 ms later. If
		// setAnimPoint hasn't built the car path, everything is undone and a wait message is
		// shown.
		isPlayingAnim = true;
		computeBounds(locations);
		setMapGesturesEnabled(false);
		playButton.setSelected(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (animReady) {
					footAnim.playCar();
				} else {
					playButton.setSelected(false);
					setMapGesturesEnabled(true);
					isPlayingAnim = false;
					showToastMsg("请等待动画路径规划完成");
				}
			}
		}, 40);
	}

	/** 开启动画 */
	private void startMarkerAnimation() {
		// Point-mode playback: all markers are hidden, and a worker reveals them one per second,
		// in order, after a one-second pause.
		isPlayingAnim = true;
		computeBounds(locations);
		setMapGesturesEnabled(false);
		playButton.setSelected(true);
		for (CMarker cm : footMarkers) {
			if (cm.isVisible()) {
				cm.setVisible(false);
			}
		}
		playbackThread = new Thread() {
			volatile int index = 0;

			@Override
			public void run() {
				if (isDestroyed) {
					return;
				}
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), R.drawable.foot_start_icon1, op);
				int height = op.outHeight;
				final int size = footMarkers == null ? 0 : footMarkers.size();

				try {
					sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// Stops at the end of the list, when isPlayingAnim turns false, or when the
				// activity is destroyed. With 5 markers a full run takes about 6 seconds.
				while (size > 0 && index < size && isPlayingAnim && !isDestroyed) {
					Log.i("TzlTest", "run:while= " + "i = " + index + "  size = " + size);
					final MyStorkeLocationBean locationBean = locations.get(index);

					// Marker calls run on the UI thread; the runnable reads index when it runs,
					// and the loop only advances it after its one-second sleep.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isDestroyed) {
								return;
							}
							CLatLng thisLatLng = footMarkers.get(index).getPosition();
							map.getProjection().toScreenLocation(thisLatLng);
							footMarkers.get(index).setVisible(true);
							Log.i("TzlTest", "run:runOnUiThread= ");
						}
					});

					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					index++;
				}

				// Playback state is reset on the UI thread once the loop ends, unless the activity
				// is destroyed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isDestroyed) {
							return;
						}
						stopPlayback();
					}
				});
			}
		};
		playbackThread.start();
	}

	/**
	 * 停止动画
	 */
	private void stopPlayback() {
		// Clears the playing state, gives gestures back and cancels animatorSet if one exists.
		isPlayingAnim = false;
		setMapGesturesEnabled(true);
		playButton.setSelected(false);
		if (animatorSet != null) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}
	}

	/**
	 * 设置地图是手势
	 */
	private void setMapGesturesEnabled(boolean enabled) {
		// Rotation, tilt and the compass are switched off again after setAllGesturesEnabled, so
		// enabling gestures never turns them back on.
		if (mapView != null) {
			CUiSettings mapSetting = mapView.getMap().getUiSettings();
			mapSetting.setAllGesturesEnabled(enabled);
			mapSetting.setCompassEnabled(false);
			mapSetting.setRotateGesturesEnabled(false);
			mapSetting.setTiltGesturesEnabled(false);
		}
	}

	/**
	 * Converts an ARGB int into the RGBA float order that glColor expects: 0xFF336699 becomes
	 * {0.2, 0.4, 0.6, 1.0}.
	 */
	private float[] colorToFloatArray(int color) {
		return new float[]{Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f,
				Color.alpha(color) / 255.0f};
	}

	/** 把轨迹的每一段转换成OpenGL坐标下的矩形，并计算相邻两段之间的连接处 */
	private List<RectangleInfo> buildRectangles(BaiduMap nativeMap, MapStatus status, int count) {
		// Turns each segment i-1 to i into a quad halfWidth on each side of the line, in GL
		// coordinates at the current MapStatus, giving count - 1 rectangles. Each quad is stored
		// as four x, y, 0 vertices for indexBuffer, and it also builds the joint quads that fill
		// the gap at each bend.
		List<RectangleInfo> list = new ArrayList<>();
		float halfWidth = lineWidth / 2.0F;
		PointF first = nativeMap.getProjection().toOpenGLLocation(latLngs.get(0), status);
		float x = first.x;
		float y = first.y;
		for (int i = 1; i < count; i++) {
			PointF current = nativeMap.getProjection().toOpenGLLocation(latLngs.get(i), status);
			float[] vertices = new float[12];
			float dx = current.x - x;
			float dy = current.y - y;
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			RectangleInfo info = new RectangleInfo();
			float[] colors;
			float[] endColor;
			float[] startColor;
			// With a highlight active, segments outside it get outtimeColor; a highlight with
			// start equal to end greys every segment.
			if (highlightStart >= 0 && highlightEnd > highlightStart && (i - 1 < highlightStart || i > highlightEnd)) {
				info.setColor(outtimeColor);
				info.setJointColor(outtimeColor);
				colors = null;
				endColor = null;
				startColor = null;
			} else if (highlightStart >= 0 && highlightEnd == highlightStart) {
				info.setColor(outtimeColor);
				info.setJointColor(outtimeColor);
				colors = null;
				endColor = null;
				startColor = null;
			} else if (segmentColors != null && segmentColors.size() > 0) {
				int fromColor = segmentColors.get(i - 1).intValue();
				int toColor = segmentColors.get(i).intValue();
				if (fromColor == toColor) {
					info.setColor(fromColor);
					colors = null;
					endColor = null;
					startColor = null;
				} else {
					startColor = colorToFloatArray(fromColor);
					endColor = colorToFloatArray(toColor);
					colors = new float[16];
				}
				info.setJointColor(toColor);
			} else {
				colors = null;
				endColor = null;
				startColor = null;
			}
			// 起点一侧的另一个顶点
			float otherX;
			float otherY;
			// Axis-aligned segments have their own branches because the general offset below
			// divides by the length; a zero-length segment lands in the first branch.
			if (dy == 0.0F && dx >= 0.0F) {
				vertices[0] = x;
				otherY = y + halfWidth;
				vertices[1] = otherY;
				vertices[3] = x;
				y -= halfWidth;
				vertices[4] = y;
				info.jointX1 = vertices[6] = current.x;
				info.jointY1 = vertices[7] = current.y - halfWidth;
				info.jointX2 = vertices[9] = current.x;
				info.jointY2 = vertices[10] = current.y + halfWidth;
				if (colors != null) {
					fillVertexColors(colors, startColor, startColor, endColor, endColor);
				}
				otherX = x;
			} else if (dy == 0.0F && dx < 0.0F) {
				info.jointX1 = vertices[0] = current.x;
				info.jointY1 = vertices[1] = current.y + halfWidth;
				info.jointX2 = vertices[3] = current.x;
				info.jointY2 = vertices[4] = current.y - halfWidth;
				vertices[6] = x;
				float cornerY = y - halfWidth;
				vertices[7] = cornerY;
				vertices[9] = x;
				otherY = y + halfWidth;
				vertices[10] = otherY;
				if (colors != null) {
					fillVertexColors(colors, endColor, endColor, startColor, startColor);
				}
				y = cornerY;
				otherX = x;
			} else if (dx == 0.0F && dy >= 0.0F) {
				info.jointX1 = vertices[0] = current.x - halfWidth;
				info.jointY1 = vertices[1] = current.y;
				float cornerX = x - halfWidth;
				vertices[3] = cornerX;
				vertices[4] = y;
				otherX = x + halfWidth;
				vertices[6] = otherX;
				otherY = current.y;
				vertices[7] = otherY;
				info.jointX2 = vertices[9] = current.x + halfWidth;
				info.jointY2 = vertices[10] = current.y;
				if (colors != null) {
					fillVertexColors(colors, endColor, startColor, startColor, endColor);
				}
				x = cornerX;
			} else if (dx == 0.0F && dy < 0.0F) {
				float cornerX = x - halfWidth;
				vertices[0] = cornerX;
				vertices[1] = y;
				info.jointX1 = vertices[3] = current.x - halfWidth;
				info.jointY1 = vertices[4] = current.y;
				info.jointX2 = vertices[6] = current.x + halfWidth;
				info.jointY2 = vertices[7] = current.y;
				otherX = x + halfWidth;
				vertices[9] = otherX;
				vertices[10] = y;
				if (colors != null) {
					fillVertexColors(colors, startColor, endColor, endColor, startColor);
				}
				x = cornerX;
				otherY = y;
			} else {
				// The offsets point at right angles to the segment: dx 3, dy 4, length 5 and
				// halfWidth 7 give offsetX 5.6 and offsetY 4.2, and 3·5.6 − 4·4.2 = 0.
				float offsetX = Math.abs(dy / length) * halfWidth;
				float offsetY = Math.abs(dx / length) * halfWidth;
				float cornerX;
				float cornerY;
				// Each quadrant orders the vertices so that fillVertexColors puts startColor on
				// the two vertices at the segment's start.
				if (dx > 0.0F && dy > 0.0F) {
					cornerX = x - offsetX;
					vertices[0] = cornerX;
					cornerY = y + offsetY;
					vertices[1] = cornerY;
					otherX = x + offsetX;
					vertices[3] = otherX;
					otherY = y - offsetY;
					vertices[4] = otherY;
					info.jointX1 = vertices[6] = current.x + offsetX;
					info.jointY1 = vertices[7] = current.y - offsetY;
					info.jointX2 = vertices[9] = current.x - offsetX;
					info.jointY2 = vertices[10] = current.y + offsetY;
					if (colors != null) {
						fillVertexColors(colors, startColor, startColor, endColor, endColor);
					}
				} else if (dx < 0.0F && dy > 0.0F) {
					info.jointX1 = vertices[0] = current.x - offsetX;
					info.jointY1 = vertices[1] = current.y - offsetY;
					cornerX = x - offsetX;
					vertices[3] = cornerX;
					cornerY = y - offsetY;
					vertices[4] = cornerY;
					otherX = x + offsetX;
					vertices[6] = otherX;
					otherY = offsetY + y;
					vertices[7] = otherY;
					info.jointX2 = vertices[9] = current.x + offsetX;
					info.jointY2 = vertices[10] = current.y + offsetY;
					if (colors != null) {
						fillVertexColors(colors, endColor, startColor, startColor, endColor);
					}
				} else if (dx < 0.0F && dy < 0.0F) {
					cornerX = x - offsetX;
					vertices[0] = cornerX;
					cornerY = y + offsetY;
					vertices[1] = cornerY;
					info.jointX1 = vertices[3] = current.x - offsetX;
					info.jointY1 = vertices[4] = current.y + offsetY;
					info.jointX2 = vertices[6] = current.x + offsetX;
					info.jointY2 = vertices[7] = current.y - offsetY;
					otherX = x + offsetX;
					vertices[9] = otherX;
					otherY = y - offsetY;
					vertices[10] = otherY;
					if (colors != null) {
						fillVertexColors(colors, startColor, endColor, endColor, startColor);
					}
				} else {
					cornerX = x - offsetX;
					vertices[0] = cornerX;
					cornerY = y - offsetY;
					vertices[1] = cornerY;
					info.jointX1 = vertices[3] = current.x - offsetX;
					info.jointY1 = vertices[4] = current.y - offsetY;
					info.jointX2 = vertices[6] = current.x + offsetX;
					info.jointY2 = vertices[7] = current.y + offsetY;
					otherX = x + offsetX;
					vertices[9] = otherX;
					otherY = offsetY + y;
					vertices[10] = otherY;
					if (colors != null) {
						fillVertexColors(colors, startColor, endColor, endColor, startColor);
					}
				}
				// x, y and otherX, otherY now hold the two corners at the start of this quad,
				// which the joint below joins to the previous quad's end corners.
				y = cornerY;
				x = cornerX;
			}
			info.setBufferVertex(createVertexBuffer(vertices));
			if (colors != null) {
				info.setBufferColor(createColorBuffer(colors));
			}
			list.add(info);
			// list index i - 2 is the previous segment. Its end corners jointX1, jointY1, jointX2,
			// jointY2 are joined to this quad's start corners by two quads in opposite orders,
			// because culling later drops whichever one faces away. The last segment never gets a
			// joint.
			if (i >= 2) {
				RectangleInfo previous = list.get(i - 2);
				previous.setJointVertexBuffer1(createVertexBuffer(new float[]{previous.jointX1, previous.jointY1, 0.0F, x, y, 0.0F,
						previous.jointX2, previous.jointY2, 0.0F, otherX, otherY, 0.0F}));
				previous.setJointVertexBuffer2(createVertexBuffer(new float[]{previous.jointX1, previous.jointY1, 0.0F, otherX, otherY, 0.0F,
						previous.jointX2, previous.jointY2, 0.0F, x, y, 0.0F}));
			}
			// The next segment starts at this point.
			x = current.x;
			y = current.y;
		}
		return list;
	}

	/** 按四个顶点依次填充渐变颜色 */
	private void fillVertexColors(float[] colors, float[] color1, float[] color2, float[] color3, float[] color4) {
		// Copies four RGBA colours into 16 floats, one colour per vertex in vertex order.
		for (int i = 0; i < colors.length; i++) {
			if (i < 4) {
				colors[i] = color1[i];
			} else if (i < 8) {
				colors[i] = color2[i - 4];
			} else if (i < 12) {
				colors[i] = color3[i - 8];
			} else {
				colors[i] = color4[i - 12];
			}
		}
	}

	/**
	 * Direct buffer in native order, 4 bytes per float, rewound so OpenGL reads from the start.
	 */
	private FloatBuffer createVertexBuffer(float[] vertices) {
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = vbb.asFloatBuffer();
		buffer.put(vertices);
		buffer.position(0);
		return buffer;
	}

	private FloatBuffer createColorBuffer(float[] colors) {
		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = cbb.asFloatBuffer();
		buffer.put(colors);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Back-face culling with counter-clockwise front faces draws only the triangles that face the
	 * viewer; joints are drawn before their segment, in the joint colour.
	 */
	private void drawRectangles(GL10 gl, List<RectangleInfo> rectangles) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		gl.glDisable(GL10.GL_DITHER);
		gl.glFrontFace(GL10.GL_CCW);
		for (RectangleInfo info : rectangles) {
			FloatBuffer jointVertexBuffer1 = info.getJointVertexBuffer1();
			if (jointVertexBuffer1 != null) {
				float[] jointColor = colorToFloatArray(info.getJointColor());
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, jointVertexBuffer1);
				gl.glColor4f(jointColor[0], jointColor[1], jointColor[2], jointColor[3]);
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, info.getJointVertexBuffer2());
				gl.glColor4f(jointColor[0], jointColor[1], jointColor[2], jointColor[3]);
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
			}
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, info.getBufferVertex());
			FloatBuffer bufferColor = info.getBufferColor();
			// A gradient segment uses the colour array with smooth shading; it is disabled again
			// afterwards so the next flat segment takes its glColor4f.
			if (bufferColor != null) {
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glShadeModel(GL10.GL_SMOOTH);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, bufferColor);
			} else {
				float[] color = colorToFloatArray(info.getColor());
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
	 * The map view gets the same pause and resume calls as the activity.
	 */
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

	@Override
	protected void onDestroy() {
		// Tears down the map and the animator, cancels both request tags, and drops queued handler
		// messages so no arrow layout runs on destroyed views. isDestroyed is set last and is read
		// by listeners and playbackThread.
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		if (animatorSet != null) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}
		MyVolley.cancelAllRequest(MyStorkeFootMapObject.class.getName());
		MyVolley.cancelAllRequest(footMarkRequestTag);
		drawHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		isDestroyed = true;
	}

	private void resetTripState(boolean resetViewMode) {
		// Clears all per-trip state: in-flight requests, the shared lists, the highlight, the
		// markers and the arrows. It goes back to line mode, shows guideView (drawMapDoen hides
		// it) and collapses the panel. Callers that can overlap a frame wrap it in lock with
		// mapUpdating set.
		MyVolley.cancelAllRequest(MyStorkeFootMapObject.class.getName());
		MyVolley.cancelAllRequest(MyStrokeFootMapActivity3.class.getName());
		if (mapNeedsClear) {
			if (map != null) {
				map.clear();
			}
			mapNeedsClear = false;
		}
		polylines.clear();
		locations.clear();
		latLngs.clear();
		segmentColors.clear();
		coincideContainer.removeAllViews();
		drawIndex = 0;
		highlightEnd = -1;
		highlightStart = -1;
		viewMode = 0;
		if (footMarkers != null) {
			footMarkers.clear();
		}
		if (lineMarkers != null) {
			lineMarkers.clear();
		}
		needsRedraw = true;
		if (guideView != null) {
			guideView.setVisibility(View.VISIBLE);
		}
		// true also resets to the first trip and line display; trip switches within a day pass
		// false to keep them.
		if (resetViewMode) {
			tripIndex = 0;
			displayMode = 1;
		}
		arrowContainer.removeAllViews();
		hasFirstPoint = false;
		// Arms zoom collection again so the new trip gets its arrows.
		collectingZoom = true;
		slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}

	private void addRouteArrow(double x, double y, int degree) {
		// Same placement as the arrows in handler message 1: top-left 7 px up and left of the
		// given screen point, rotated by degree.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins((int) x - 7, (int) y - 7, 0, 0);
		ImageView view = new ImageView(this);
		view.setImageBitmap(rotateBitmap(routeMarkerBitmap, degree));
		view.setLayoutParams(lp);
		arrowContainer.addView(view);
	}

	/** 用纹理在OpenGL坐标下绘制起点或终点图标 */
	private void drawMarkerTexture(BaiduMap nativeMap, MapStatus status, GL10 gl, LatLng latLng, Bitmap bitmap, int degree) {
		// Draws a bitmap as a textured quad whose bottom centre sits on latLng, sized in GL units
		// through glScale. Buffers: 4 vertices × 3 floats = 48 bytes, 6 shorts = 12 bytes, 4 × 2
		// texture floats = 32 bytes.
		if (bitmap != null && !bitmap.isRecycled()) {
			Bitmap rotated = rotateBitmap(bitmap, degree);
			PointF point = nativeMap.getProjection().toOpenGLLocation(latLng, status);
			point.y -= 5.0F;
			ByteBuffer vbb = ByteBuffer.allocateDirect(48);
			vbb.order(ByteOrder.nativeOrder());
			FloatBuffer vertexBuffer = vbb.asFloatBuffer();
			float halfWidth = glScale * rotated.getWidth() / 2.0F;
			float height = glScale * rotated.getHeight();
			vertexBuffer.put(new float[]{point.x - halfWidth, point.y, 0.0F, point.x + halfWidth, point.y, 0.0F,
					point.x - halfWidth, point.y + height, 0.0F, halfWidth + point.x, point.y + height, 0.0F});
			ByteBuffer ibb = ByteBuffer.allocateDirect(12);
			ibb.order(ByteOrder.nativeOrder());
			ShortBuffer orderBuffer = ibb.asShortBuffer();
			orderBuffer.put(new short[]{0, 1, 2, 1, 2, 3});
			ByteBuffer tbb = ByteBuffer.allocateDirect(32);
			tbb.order(ByteOrder.nativeOrder());
			FloatBuffer texCoordBuffer = tbb.asFloatBuffer();
			// The texture's v runs opposite to GL's y, so the bitmap's top row ends at the quad's
			// upper edge and the image shows upright.
			texCoordBuffer.put(new float[]{0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F});
			orderBuffer.position(0);
			vertexBuffer.position(0);
			texCoordBuffer.position(0);
			// textureId is always -1 here after the previous call, so the rotated bitmap is
			// uploaded again on every call.
			if (textureId == -1) {
				int[] textures = new int[1];
				gl.glGenTextures(1, textures, 0);
				textureId = textures[0];
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, rotated, 0);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			}
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// Alpha blending keeps the icon's transparent pixels from covering the line.
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT, orderBuffer);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_BLEND);
			// The texture is deleted and the rotated copy recycled before returning, so nothing
			// GL-side lasts between frames.
			gl.glDeleteTextures(1, new int[]{textureId}, 0);
			textureId = -1;
			rotated.recycle();
		} else {
			Log.i(TAG, "drawMarker:bitmap == null ");
		}
	}

	/**
	 * Returns the same bitmap for degree 0 or null; otherwise a filtered copy rotated about its
	 * centre.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (degree != 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	private SparseArray<List<LinkedHashSet<Integer>>> findCoincidePoints(BaiduMap nativeMap, int count) {
		// Returns an empty array, so onMapDrawFrame never adds anything to visibleLevels.
		return new SparseArray<>();
	}

	/** 查询有行程的最晚日期（mode 为 1）或最早日期（其他） */
	private void loadDateRange(final int mode) {
		// Mode 1 starts at the current month and walks back; any other mode starts at the fixed
		// earliest month and walks forward. The walk stops at the first month with trips or
		// silently past either limit.
		maxDateText = new StringBuffer();
		minDateText = new StringBuffer();
		dayStartList.clear();
		dayEndList.clear();
		Date now = new Date();
		final Date earliestDate = DataFormat.getDate("2017-01-01 10:00:00");
		final Calendar calendar = Calendar.getInstance();
		if (mode == 1) {
			calendar.setTime(now);
		} else {
			calendar.setTime(earliestDate);
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		calendar.get(Calendar.DAY_OF_MONTH);
		DataRequestListener<FootMark> listener = new DataRequestListener<FootMark>() {
			@Override
			public void onSuccessResponse(FootMark response, int requestCode) {
				if (response.getDate().size() <= 0) {
					if (mode == 1) {
						calendar.add(Calendar.MONTH, -1);
						int nextYear = calendar.get(Calendar.YEAR);
						int nextMonth = calendar.get(Calendar.MONTH) + 1;
						int yearMonth = DataFormat.getYearMonth(calendar.getTime());
						if (yearMonth > DataFormat.getYearMonth(new Date())) {
							Log.i(TAG, "onSuccessResponse:选择行程日期超过本月 ");
						} else if (DataFormat.getYearMonth(earliestDate) > yearMonth) {
							Log.i(TAG, "onSuccessResponse: 超过最早时间");
						} else {
							footRequest.getMyStrokeDate(deviceUdid, nextYear, nextMonth, this, true);
						}
					} else {
						calendar.add(Calendar.MONTH, 1);
						int nextYear = calendar.get(Calendar.YEAR);
						int nextMonth = calendar.get(Calendar.MONTH) + 1;
						int yearMonth = DataFormat.getYearMonth(calendar.getTime());
						if (DataFormat.getYearMonth(earliestDate) > yearMonth) {
							Log.i(TAG, "onSuccessResponse: 超过最早时间");
						} else if (yearMonth > DataFormat.getYearMonth(new Date())) {
							Log.i(TAG, "onSuccessResponse:选择行程日期超过本月 ");
						} else {
							footRequest.getMyStrokeDate(deviceUdid, nextYear, nextMonth, this, true);
						}
					}
				} else if (mode == 1) {
					// Latest day as "yyyy-MM-dd 00:00:00"; if currentDate is on or after it, the
					// right arrow gets the image that disables the right-arrow click.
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
					int day = (Integer) response.getDate().get(response.getDate().size() - 1);
					if (day < 10) {
						maxDateText.append("0");
						maxDateText.append(day);
					} else {
						maxDateText.append(day);
					}
					maxDateText.append(" ");
					maxDateText.append("00:00:00");
					Date maxDate = DataFormat.getDate(maxDateText.toString());
					if (!currentDate.before(maxDate)) {
						Log.i(TAG, "onSuccessResponse:before = ");
						dateRightView.setImageResource(R.drawable.my_stroke_foot_date_to_right_image);
					}
					Log.i(TAG, "onSuccessResponse: maxData =" + String.valueOf(maxDateText));
				} else {
					// Earliest day as "yyyy-MM-dd 23:59:59"; if currentDate is before it, the left
					// arrow gets the image that disables the left-arrow click. This answer also
					// makes the date bar visible.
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
					int day = (Integer) response.getDate().get(0);
					if (day < 10) {
						minDateText.append("0");
						minDateText.append(day);
					} else {
						minDateText.append(day);
					}
					minDateText.append(" ");
					minDateText.append("23:59:59");
					Date minDate = DataFormat.getDate(minDateText.toString());
					if (currentDate.before(minDate)) {
						Log.i(TAG, "onSuccessResponse:before = ");
						dateLeftView.setImageResource(R.drawable.my_stroke_foot_date_to_left_image);
					}
					if (dateContent.getVisibility() != View.VISIBLE) {
						dateContent.setVisibility(View.VISIBLE);
					}
					Log.i(TAG, "onSuccessResponse: minData =" + String.valueOf(minDateText));
				}
			}

			@Override
			public boolean onErrorResponse(DataRequestException exception, int requestCode) {
				return false;
			}
		};
		footRequest.getMyStrokeDate(deviceUdid, year, month, listener, true);
	}

	private void initWithDate(Date date, Bundle savedInstanceState) {
		// Creates the map at once (onMapLoaded then loads the day), fetches the day's month into
		// tripDates and starts both range searches.
		initMapView(savedInstanceState);
		DataRequestListener<FootMark> listener = new DataRequestListener<FootMark>() {
			@Override
			public void onSuccessResponse(FootMark response, int requestCode) {
				tripDates.clear();
				int year = response.getYear();
				int month = response.getMonth();
				for (int i = 0; i < response.getDate().size(); i++) {
					StringBuffer timeData = new StringBuffer();
					int day = (Integer) response.getDate().get(i);
					timeData.append(year);
					timeData.append("-");
					if (month < 10) {
						timeData.append("0");
						timeData.append(month);
						timeData.append("-");
					} else {
						timeData.append(month);
						timeData.append("-");
					}
					if (day < 10) {
						timeData.append("0");
						timeData.append(day);
						timeData.append(" ");
					} else {
						timeData.append(day);
						timeData.append(" ");
					}
					timeData.append("10:00:00");
					tripDates.add(timeData);
				}
				loadDateRange(1);
				loadDateRange(2);
			}

			@Override
			public boolean onErrorResponse(DataRequestException exception, int requestCode) {
				return false;
			}
		};
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		footRequest.getMyStrokeDate(deviceUdid, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, listener, true);
	}

	public void switchDay(String date) {

		// A date that isn't yyyy-MM-dd, or the day already shown, changes nothing; otherwise the
		// new month's days replace tripDates and the day loads with its first trip (999).
		if (!StringUtils.isBlank(date)) {
			Date newDate = null;
			try {
				newDate = DataFormat.stringToDate(date, "yyyy-MM-dd");
			} catch (ParseException e) {
				Logger.error(TAG, e.getMessage());

				return;
			}

			final Date selectedDate = newDate;
			// 检查新日期和当前显示日期是否一致，一致就不再执行任何操作
			if (DateUtils.isSameDay(selectedDate, currentDate)) {
				Logger.debug(TAG, "swithToDay，和当前显示的日期为同一天，不执行任何操作");
				return;
			} else {
				DataRequestListener<FootMark> listener = new DataRequestListener<FootMark>() {
					@Override
					public void onSuccessResponse(FootMark response, int requestCode) {

						tripDates.clear();
						int year = response.getYear();
						int month = response.getMonth();

						for (int i = 0; i < response.getDate().size(); i++) {
							StringBuffer timeData = new StringBuffer();
							int day = (Integer) response.getDate().get(i);
							timeData.append(year);
							timeData.append("-");
							if (month < 10) {
								timeData.append("0");
								timeData.append(month);
								timeData.append("-");
							} else {
								timeData.append(month);
								timeData.append("-");
							}
							if (day < 10) {
								timeData.append("0");
								timeData.append(day);
								timeData.append(" ");
							} else {
								timeData.append(day);
								timeData.append(" ");
							}
							timeData.append("10:00:00");
							tripDates.add(timeData);
						}

						// 载入足迹数据和轨迹数据
						loadFootData(deviceUdid, selectedDate, 999);
					}

					@Override
					public boolean onErrorResponse(DataRequestException exception, int requestCode) {
						return false;
					}

				};

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(selectedDate);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;

				footRequest.getMyStrokeDate(deviceUdid, year, month, listener, true);
			}
		}
	}

	private void showLoadingDialog() {
		// The dialog is created once with this activity as its cancel listener and shown again on
		// later calls.
		if (mLoadingDialog == null) {
			mLoadingDialog = UIHelper.showCommonLoadingDiaLog(this, null, true);
			mLoadingDialog.setOnCancelListener(this);
		} else {
			mLoadingDialog.show();
		}
	}

	private void hideLoadingDialog() {
		// Posted to the UI thread, where it sleeps 400 ms before hiding. The start-up cover is
		// removed only once points exist, and the dialog is always dismissed.
		startLoadingView.post(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(400);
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
	 * 处理从日历和行程列表页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 comes from the calendar with "foot.date.new". tripRequestCode comes from
		// the trip list with the trip's day text, its position and a time in ms.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			String datePosition = data.getStringExtra("foot.date.new");
			switchDay(datePosition);

		} else if (resultCode == tripRequestCode) {

			String dateTime = data.getStringExtra("dateTime");
			int datePosition = data.getIntExtra("datePosition", 0);
			long getTime = data.getLongExtra("getTime", 0);
			Logger.debug(TAG, "返回回来的数据 dateTime：" + dateTime + "- getTime:" + getTime + " - datePosition:" + datePosition);

			String dateString = DataFormat.dateToString(currentDate, getString(R.string.eb_date_formats));

			Date toDate = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formatting and parsing again at one-second precision drops the milliseconds of
			// getTime.
			String time = sdf.format(new Long(getTime));
			try {
				toDate = sdf.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Same day: only the trip changes, drawn from the already loaded footMapObject.
			// Another day: that day loads with datePosition passed on, so that trip is selected.
			if (dateTime.equalsIgnoreCase(dateString)) {
				footMapObject.getMyStrokeTripInfos();
				tripIndex = datePosition;

				if (!isPlayingAnim) {
					mapNeedsClear = true;
					if (loadTask != null) {
						loadTask.cancel(true);
					}
					mapUpdating = true;
					synchronized (lock) {
						resetTripState(false);
					}
					mapUpdating = false;
					refreshFirstPoint();

					showDateText(currentDate);
					startTripTask(footMapObject, new Date(), tripIndex, false, false, 1);
				}
			} else {
				if (!isPlayingAnim && tripPending) {

					tripIndex = datePosition;
					resetTripState(true);
					Logger.debug(TAG, "查找地址 dateTime：" + dateTime + "- toDate:" + toDate + " - datePosition:" + datePosition);
					loadFootData(deviceUdid, toDate, datePosition);
					tripPending = false;
				}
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

	private void startTripTask(MyStorkeFootMapObject footMapObject, Date date, int datePosition, boolean isAll, boolean move, int displayMode) {
		// Runs MyAsyncTask on the shared pool; isAll selects the whole day, and displayMode 2
		// makes disposeTrip switch to point mode.
		Logger.debug(TAG, "选择的是显示第几条轨迹:" + datePosition);
		new MyAsyncTask(footMapObject, date, datePosition, isAll, move, displayMode).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void drawFootView(MyStorkeFootMapObject footMapObjects, int datePosition, boolean isAll, boolean move, int displayMode) {
		// Sets mapUpdating, which disposeTrip clears after the background drawing, so no frame
		// draws in between. It also fills the summary, addresses and times of trip datePosition
		// and passes its begin and end to footAnim; with no trips the texts stay as they were.
		arrowContainer.setVisibility(View.VISIBLE);

		mapUpdating = true;
		playFromStart = isAll;
		List<MyStrokeTripInfo> trip = footMapObjects.getMyStrokeTripInfos();
		if (trip != null && trip.size() > 0) {
			MyStrokeTripInfo tripInfo = trip.get(datePosition);

			String s = DataFormat.secToTime(tripInfo.getDuration());
			summaryView.setText("用时：" + s + "|里程：" + tripInfo.getMile() + "km" + "|均速：" + tripInfo.getSpeed() + "km/h" + "|耗电：" + tripInfo.getEnergy() + "kw.h");
			startAddressView.setText(tripInfo.getStartAddress());
			endAddressView.setText(tripInfo.getEndAddress());

			startTimeView.setText(DataFormat.stampToDate("" + tripInfo.getBegin()));
			endTimeView.setText(DataFormat.stampToDate("" + tripInfo.getEnd()));

			footAnim.setStartEndTime(tripInfo.getBegin(), tripInfo.getEnd());
		}
	}

	public void drawMapStartOrEndIcon(MyStorkeFootMapObject footMapObjects, int datePosition, boolean isAll, boolean move, int displayMode) {
		List<MyStrokeTripInfo> trip = footMapObjects.getMyStrokeTripInfos();
		// Refills locations: the whole day for isAll; otherwise the chosen trip's points, or the
		// whole day when the index has no trip. Lists are passed through LocationFilter before
		// copying, except in the isAll branch.
		resetTripState(false);
		Log.w(TAG, "显示全部轨迹点:" + isAll);
		if (isAll) {
			startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_start_image);
			endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_show_all_end_image);
			locations.addAll(footMapObjects.getLocation());
			Log.i(TAG, "drawFoot:all = " + locations.size());
			startAddressView.setText(locations.get(0).getLandmark());
			endAddressView.setText(locations.get(locations.size() - 1).getLandmark());
			/** 显示全部 */
			startStatusView.setImageResource(R.drawable.my_stroke_show_all_start_image);
			endStatusView.setImageResource(R.drawable.my_stroke_show_all_end_image);
		} else {
			startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_start_point_image);
			endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_stroke_end_point_image);

			noTripView.setVisibility(View.GONE);
			carTopView.setVisibility(View.VISIBLE);
			startStatusView.setImageResource(R.drawable.my_stroke_text_start_image1);
			endStatusView.setImageResource(R.drawable.my_stroke_text_end_image);
			Log.w(TAG, "显示全部轨迹点:有没有行程：" + trip);

			Log.w(TAG, "显示全部轨迹点:有没有行程：" + trip.size() + " -index:" + datePosition);

			// datePosition was clamped by onPreExecute; with an empty trip list it is -1, which
			// this check routes to the whole-day branch.
			if (trip != null && trip.size() > 0 && trip.size() - 1 >= datePosition) {
				Log.w(TAG, "显示全部轨迹点:有行程");
				MyStrokeTripInfo tripInfo = trip.get(datePosition);
				List<MyStorkeLocationBean> lines = new ArrayList<>();

				List<MyStorkeLocationBean> location = footMapObjects.getLocation();

				LocationFilter.filterForMyStrokeFoot(tripInfo.getBeanList());
				locations.addAll(tripInfo.getBeanList());
				Log.i(TAG, "drawFoot:if = " + locations.size());
			} else {
				Log.w(TAG, "显示全部轨迹点:没有行程");
				LocationFilter.filterForMyStrokeFoot(footMapObjects.getLocation());
				locations.addAll(footMapObjects.getLocation());
				Log.i(TAG, "drawFoot:else = " + locations.size());

				noTripView.setVisibility(View.VISIBLE);
				carTopView.setVisibility(View.GONE);

				if (locations.size() > 0) {
					startStatusView.setImageResource(R.drawable.my_stroke_show_all_start_image);
					endStatusView.setImageResource(R.drawable.my_stroke_show_all_end_image);
					String startAddress = locations.get(0).getLandmark();
					String endAddress = locations.get(locations.size() - 1).getLandmark();
					startAddressView.setText(startAddress);
					endAddressView.setText(endAddress);
				}
				hideLoadingDialog();
			}
		}

		// Play stays disabled unless at least two points were loaded.
		updateEmptyState(locations.size());
	}

	public void drawMapDoen() {
		// Hides the cover 500 ms later; the sleep runs on the UI thread.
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

	public void disposeTrip(MyStorkeFootMapObject footMapObjects, int datePosition, boolean isAll, boolean move, int displayMode) {
		// Runs after the background drawing. It allows date switches again, sets the end icons and
		// may switch to point mode, then clears mapUpdating and forces a frame so the new trip
		// appears.
		tripPending = true;

		Log.i(TAG, "drawFoot: =" + locations.size());

		if (footMarkers != null && footMarkers.size() != 0 && lineMarkers != null && lineMarkers.size() != 0) {
			if (isAll) {
				footMarkers.get(0).setIcon(showAllStartIcon);
				footMarkers.get(footMarkers.size() - 1).setIcon(showAllEndIcon);
				lineMarkers.get(0).setIcon(showAllStartIcon);
				// lineMarkers is indexed with footMarkers' size, which works because
				// drawFootLocations gives both lists the same length.
				lineMarkers.get(footMarkers.size() - 1).setIcon(showAllEndIcon);
			} else {
				footMarkers.get(0).setIcon(startIcon);
				footMarkers.get(footMarkers.size() - 1).setIcon(endIcon);
				lineMarkers.get(0).setIcon(startIcon);
				lineMarkers.get(footMarkers.size() - 1).setIcon(endIcon);
			}
		} else {
			// Without markers no frame will lay out arrows, so switching is allowed again here.
			switchEnabled = true;
		}

		// displayMode 2 goes to point mode by the same steps as the line/point button.
		if (displayMode == 2 && !segmentColors.isEmpty()) {
			arrowContainer.setVisibility(View.GONE);
			computeBounds(locations);
			if (footMarkers != null && lineMarkers != null) {
				int pointCount = footMarkers.size();
				CMarker marker;
				CMarker lineMarker;
				for (int i = 0; i < pointCount; i++) {
					marker = footMarkers.get(i);
					lineMarker = lineMarkers.get(i);
					if (!marker.isVisible()) {
						marker.setVisible(true);
					}
					if (!lineMarker.isVisible()) {
						lineMarker.setVisible(true);
					}
				}
			}
			lineToggleButton.setImageResource(R.drawable.my_stroke_map_line_btn);
			viewMode = 1;
			resetHighlight();
			int childCount = coincideContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childAt = coincideContainer.getChildAt(i);
				if (childAt.getVisibility() != View.INVISIBLE) {
					childAt.setVisibility(View.INVISIBLE);
				}
			}
			visibleLevels.clear();
		}
		mapUpdating = false;
		refreshFirstPoint();
	}

	private void loadLocationsSync() {
		// Holds lock while the lists are built so a frame can't read them half-filled.
		synchronized (lock) {
			// 绘制点
			drawFootLocations(locations);
		}
	}

	private void setupTripList(MyStorkeFootMapObject footObject) {
		// A new adapter is made for each day load; tapping a row switches trips through checkTrip.
		tripAdapter = new AdapterStrokeFoot(this, footObject.getMyStrokeTripInfos());
		footRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		footRecyclerView.setAdapter(tripAdapter);
		tripAdapter.SetOnRecycleClick(new AdapterStrokeFoot.OnRecycleClick() {
			@Override
			public void onClick(int i) {
				Logger.info(TAG, "点击行程轨迹的第几天数据： position:" + i);

				checkTrip(i);
			}
		});
	}

	public void checkTrip(int datePosition) {
		Log.i(TAG, "点击了 checkTrip :" + isPlayingAnim + "-3:" + switchEnabled);
		// Same switch as the left and right trip buttons, to a given index: the map is cleared,
		// the trip index and display mode kept, and the trip redrawn from footMapObject.
		if (!ButtonUtils.isFastDoubleClick() && !isPlayingAnim && switchEnabled) {
			switchEnabled = false;
			Log.i(TAG, "onClick: 切换了行程 = " + switchEnabled);

			mapNeedsClear = true;
			tripIndex = datePosition;

			if (loadTask != null) {
				loadTask.cancel(true);
			}
			mapUpdating = true;
			synchronized (lock) {
				resetTripState(false);
			}
			mapUpdating = false;
			refreshFirstPoint();
			showDateText(currentDate);
			startTripTask(footMapObject, new Date(), tripIndex, false, false, displayMode);
		}
	}

	public void setAnimPoint() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				animArrowView.setVisibility(View.INVISIBLE);
			}
		});
		// Builds the car path in screen pixels from the current projection, so it matches the map
		// as it was at the last finished render.
		List<MyStrokePoint1> mList = new ArrayList<>();
		int length = locations.size();
		// One second per point, at most ten: 4 points give 4000 ms, 25 give 10000.
		int duration = length > 10 ? 10000 : length * 1000;
		int[] point = ImageUtils.getSize(R.drawable.my_stroke_eb_foot_arrow);
		float halfWidth = point[0] / 2F;
		float halfHeight = point[1] / 2F;
		for (int i = 0; i < length; i++) {
			Point screenPoint = map.getProjection().toScreenLocation(LocationHelper.getPosition1(locations.get(i)));

			DisplayMetrics dm = getResources().getDisplayMetrics();
			float offsetX = (float) (dm.widthPixels * 0.00425925926);
			float offsetY = (float) (dm.heightPixels * 0.0288541667);

			if (dm.widthPixels == 720) {
				offsetX = (float) (dm.widthPixels * 0.00925925926 - 6);
			}
			if (dm.heightPixels == 1280) {
				offsetY = (float) (dm.heightPixels * 0.0338541667 - 8);
			}
			// Each point is shifted by half the arrow image and an offset that scales with the
			// screen size, so the image is drawn over the point.
			mList.add(new MyStrokePoint1(screenPoint.x - halfWidth - offsetX, screenPoint.y - halfHeight - offsetY));
		}
		float splLength = 0;
		// Stores each step's length with its start and end distance along the path: (0,0), (3,4),
		// (3,10) give steps 5 and 6, ranges 0–5 and 5–11, total 11.
		for (int i = 1; i < mList.size(); i++) {
			MyStrokePoint1 lastPortion = mList.get(i - 1);
			MyStrokePoint1 thisPortion = mList.get(i);
			float length1 = (float) (Math.hypot(thisPortion.getX() - lastPortion.getX(), thisPortion.getY() - lastPortion.getY()));
			thisPortion.setL(length1);
			thisPortion.setSl(splLength);
			splLength += length1;
			thisPortion.setEl(splLength);
		}
		Logger.debug(TAG, "设置动画 lines：" + polylines.size() + "-locations:" + locations.size() + "-mList:" + mList.size());

		footAnim.setCarAnim(lineView, carView);
		footAnim.setMapAnim(splLength, animArrowView, mList, new MyStrokeFootAnim.MapAnimListener() {
			@Override
			public void onLayout(int l, int t, int r, int b) {
				animArrowView.layout(l, t, r, b);
			}
		});
		footAnim.setAnimDuration(duration);
		footAnim.showCar();
		animReady = true;
		Logger.debug(TAG, "设置动画 - 完成");
		footAnim.setListener(new MyStrokeFootAnim.AnimListener() {

			@Override
			public void onAnimPause(long animationTime) {
				Log.i(TAG, "动画被 暂停 ");
				playButton.setSelected(false);
				isPlayingAnim = false;
				setMapGesturesEnabled(true);
			}

			@Override
			public void onAnimEnd() {
				Log.i(TAG, "动画  结束");
				playButton.setSelected(false);
				isPlayingAnim = false;
				setMapGesturesEnabled(true);
			}

			@Override
			public void onAnimRestart() {
				Log.i(TAG, "动画被 重新播放 ");
				if (animArrowView.getVisibility() != View.VISIBLE) {
					animArrowView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void showMapInfo(long time) {
				Log.i(TAG, "显示的是某一刻的时间：" + DataFormat.stampToDate("" + time));
				footAnim.showMoveMapIcon(animArrowView);

				MyStorkeLocationBean st = getPauseTimeStrokeInfo(time);
				StrokeFootPopupWindow strokeFootPopupWindow = new StrokeFootPopupWindow(MyStrokeFootMapActivity3.this, st);

				strokeFootPopupWindow.showPopupWindow(animArrowView);
				isPlayingAnim = false;
			}

			@Override
			public void showPauseMapInfo(long time) {
				MyStorkeLocationBean st = getPauseTimeStrokeInfo(time);
				StrokeFootPopupWindow strokeFootPopupWindow = new StrokeFootPopupWindow(MyStrokeFootMapActivity3.this, st);
				strokeFootPopupWindow.showPopupWindow(animArrowView);
				isPlayingAnim = false;
			}

			@Override
			public void heidMapIcon() {
				if (animArrowView.getVisibility() != View.INVISIBLE) {
					animArrowView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void moveMapIcon(int l, int t, int r, int b) {
				Logger.debug(TAG, "手指滑动时候图片位置坐标：" + "l:" + l + "-t:" + t + "-r:" + r + "-b:" + b);
				if (animArrowView.getVisibility() != View.VISIBLE) {
					animArrowView.setVisibility(View.VISIBLE);
				}
				animArrowView.layout(l, t, r, b);
			}
		});
	}

	public void showToastMsg(String msg) {
		MyMessageUtil.getInstance(this).setMessage(msg);
	}

	/** 取离指定时间最近的轨迹点 */
	public MyStorkeLocationBean getPauseTimeStrokeInfo(long time) {
		// Finds the first point whose time is at or after the given time and returns whichever of
		// it and the point before is closer, the earlier one on a tie. With times 100 and 160, 140
		// gives the later point and 130 the earlier; a time after all points, or fewer than two
		// points, gives the last point.
		MyStorkeLocationBean st = null;
		Logger.info(TAG, "locations.size:" + locations.size() + " -lines:" + polylines.size() + " - baiduLatLng:" + latLngs
				.size());
		for (int i = 1; i < locations.size(); i++) {
			MyStorkeLocationBean locationMarker = locations.get(i);
			MyStorkeLocationBean lastLocationMarker = locations.get(i - 1);

			if (time <= locationMarker.getTime().intValue()) {

				long s = time - lastLocationMarker.getTime().intValue();
				long e = locationMarker.getTime().intValue() - time;
				if (s <= e) {
					st = lastLocationMarker;
					return st;
				} else if (e <= s) {
					st = locationMarker;
					return st;
				}
				break;
			}
		}
		if (st == null) {
			st = locations.get(locations.size() - 1);
		}
		return st;
	}

	/**
	 * One trip redraw. onPreExecute runs on the UI thread and fills locations, doInBackground
	 * builds the markers and lists, and onPostExecute runs disposeTrip on the UI thread.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Integer, Void> {
		private MyStorkeFootMapObject footObject;
		private Date targetDate;
		private int tripPosition;
		private boolean playFromStart;
		private boolean restartAnim;
		private int loadMode;

		/**
		 * move is kept as restartAnim and only passed along.
		 */
		public MyAsyncTask(MyStorkeFootMapObject footMapObjects, Date date, int datePosition, boolean isAll, boolean move, int displayMode) {
			this.footObject = footMapObjects;
			this.targetDate = date;
			this.tripPosition = datePosition;
			this.playFromStart = isAll;
			this.restartAnim = move;
			this.loadMode = displayMode;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			Log.e(TAG, "doInBackground: ");

			loadLocationsSync();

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
			Log.e(TAG, "onPreExecute: " + playFromStart);
			Logger.debug(TAG, "地图显示不出来，啥玩意: onPreExecute  0 ");
			showLoadingDialog();

			// The key listener returns true for every key, so Back can't close the loading dialog
			// during a redraw.
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						Log.e(TAG, " mLoadingDialog 监听返回键 ");
					}
					return true;
				}
			});

			// Clamps the position into the trip list: -1 becomes 0, and 99 with 3 trips becomes 2.
			// With no trips it becomes -1, which drawFootView and drawMapStartOrEndIcon pass over.
			if (tripPosition < 0) {
				tripPosition = 0;
				tripIndex = 0;
			}
			List<MyStrokeTripInfo> trips = footMapObject.getMyStrokeTripInfos();
			if (tripPosition >= trips.size()) {
				tripPosition = trips.size() - 1;
				tripIndex = trips.size() - 1;
			}

			Logger.debug(TAG, "地图显示不出来，啥玩意: onPreExecute  1 ");
			drawFootView(footObject, tripPosition, playFromStart, restartAnim, loadMode);
			Logger.debug(TAG, "地图显示不出来，啥玩意: onPreExecute  2 ");
			drawMapStartOrEndIcon(footObject, tripPosition, playFromStart, restartAnim, loadMode);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			Logger.debug(TAG, "地图显示不出来，啥玩意: onPostExecute  3 ");
			Log.e(TAG, "onPostExecute: ");
			drawMapDoen();
			disposeTrip(footObject, tripPosition, playFromStart, restartAnim, loadMode);
		}
	}

	/**
	 * Holds a bitmap with its position, trip number, a trip-end flag and a second trip index that
	 * starts at -1.
	 */
	private class BitmapInfo {

		private int tripIndex2 = -1;
		private Bitmap bitmap;
		private LatLng latLng;
		private int tripIndex;
		private boolean tripEnd;
		private int tripNum;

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

	/** 一段轨迹线对应的矩形及与下一段的连接处 */
	private class RectangleInfo {
		/**
		 * bufferVertex holds the segment's four vertices; bufferColor holds per-vertex colours, or
		 * null when color is used as a flat fill.
		 */
		private FloatBuffer bufferVertex;
		private ShortBuffer bufferOrder;
		private FloatBuffer bufferColor;
		private int color;
		/**
		 * Joint quads to the next segment, set only once that segment is built, so they stay null
		 * on the last one.
		 */
		private FloatBuffer jointVertexBuffer1;
		private FloatBuffer jointVertexBuffer2;
		private ShortBuffer jointOrderBuffer1;
		private ShortBuffer jointOrderBuffer2;
		/**
		 * End corners of the segment, read by buildRectangles to build the joint to the next
		 * segment.
		 */
		public float jointX1;
		public float jointX2;
		public float jointY1;
		public float jointY2;
		private int jointColor;
		/**
		 * True until a vertex buffer is set.
		 */
		private boolean filledByColor = true;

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
			filledByColor = false;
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
}
