/*
 * Shows one device's location track for a single day on a map, with a day selector, a time seek
 * bar, a play button and a swipeable card per location. onCreate reads the device id and day from
 * the intent, sizes the bubble and widgets, and creates the map view; once the map reports it has
 * loaded, loadDay fetches and filters that day's locations and drawLocations turns them into
 * markers, connecting lines and a camera move. The lists locations, markers, pointMarkers,
 * pointIcons and polylines are shared by index across drawing, selection, seeking, playback and
 * the card adapter. Playback runs on a worker thread that posts each step to the UI thread and
 * reads playState and destroyed to know when to stop.
 */
package com.fentarex.niu.ui.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrotor.map.CMap;
import com.jalrotor.map.CMapOptions;
import com.jalrotor.map.CMapView;
import com.jalrotor.map.CUiSettings;
import com.jalrotor.map.OnCMapReadyCallback;
import com.jalrotor.map.model.CBitmapDescriptor;
import com.jalrotor.map.model.CCameraPosition;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarker;
import com.jalrotor.map.model.CMarkerOptions;
import com.jalrotor.map.model.CPolygon;
import com.jalrotor.map.model.CPolygonOptions;
import com.jalrotor.map.model.CPolyline;
import com.jalrotor.map.model.CPolylineOptions;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.LocationObject;
import com.fentarex.niu.support.LocationFilter;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.CareDataRequestListener;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.FootDataRequest;
import com.fentarex.niu.support.data.LocationReverseRequest;
import com.fentarex.niu.support.map.ReverseGeoCoderItem;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.DateUtils;
import com.fentarex.niu.util.ImageUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.TextStyleUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.UnDragSeekBar;
import com.fentarex.niu.widget.dayselector.DayInfo;
import com.fentarex.niu.widget.dayselector.DaySelectorHelper;
import com.fentarex.niu.widget.dayselector.DaySelectorView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The map page for foot records
 * 
 */
public class FootMapActivity extends CommonActivity implements View.OnClickListener {
	/**
	 * Passed to the base constructor and used as the log tag for every Logger call here.
	 */
	private static final String TAG = FootMapActivity.class.getSimpleName();

	/**
	 * Replaced with a new instance on every loadDay, so cards from the previous day are dropped
	 * before new markers arrive through setMarkers.
	 */
	private BottomMenuAdapter bottomMenuAdapter;
	private DaySelectorView daySelectorView;
	private TextView orderTextView;
	private FrameLayout orderPointView;
	private FrameLayout orderPointContainer;

	/**
	 * Filled from the "udid" intent extra in onCreate; every data request and the child screens
	 * opened from onClick use it.
	 */
	private String udid = "";

	private CMapView mapView = null;
	/**
	 * Stays null until onMapReady hands the map to initMap; loadDay only runs from the map-loaded
	 * callback, so drawing code can rely on it being set.
	 */
	CMap map = null;

	/**
	 * The day being shown; toMinuteOfDay compares every location time against it, so it must be
	 * set before any progress is computed.
	 */
	Date date = null;
	/**
	 * 0 means idle and 1 means playing; the playback thread reads it on each step, so setting it
	 * to 0 ends the loop after the current one-second sleep.
	 */
	int playState = 0;
	private ViewPager viewPager;

	/**
	 * Shared icon for every display marker whose stay level is 1 or lower; created once by
	 * createPointIcon and recycled only in onDestroy.
	 */
	private CBitmapDescriptor pointIconCache;
	/**
	 * Shared icon for every lower-layer marker whose stay level is 1 or lower; built once by
	 * createOutTimeIcon.
	 */
	private CBitmapDescriptor outTimeIconCache;
	/**
	 * Icon for the overlay that selectMarker adds when a level-1 point is tapped; built by
	 * createLevel1Icon.
	 */
	private CBitmapDescriptor level1Icon;

	/** 标记位置 */
	ArrayList<CMarker> markers;
	/**
	 * Lower-layer markers, one per location and in the same order as locations; their extra
	 * Bundles carry "index" and the "level1" flag, which the display markers copy.
	 */
	private ArrayList<CMarker> pointMarkers;
	/**
	 * Icons of the display markers, index-aligned with markers; clearMarkers uses its size as the
	 * count of markers to remove.
	 */
	private ArrayList<CBitmapDescriptor> pointIcons;
	/**
	 * Icons of the lower-layer markers, in the same order as pointMarkers.
	 */
	private ArrayList<CBitmapDescriptor> iconDescriptors;

	/**
	 * Screen size in pixels; drawOuterPolygon multiplies it to place the dark overlay far beyond
	 * the visible area.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Map size used to turn the bubble's pixel size into degrees of padding; the width is taken
	 * from the screen and the height stays 0 until the first window focus, which turns the padding
	 * off until then.
	 */
	private int mapWidth;
	private int mapHeight;

	/** 气泡框宽度的一半 */
	private int bubbleHalfWidth;
	/** 气泡框高度(包括尖尖) */
	private int bubbleHeight;

	/**
	 * Segment i joins markers i and i+1, so each segment's colour follows whether the marker at
	 * its far end is shown.
	 */
	ArrayList<CPolyline> polylines;
	/**
	 * Worker thread of the latest playback; togglePlayback starts a new one only when this one is
	 * absent or has finished.
	 */
	private Thread playThread;
	/**
	 * The dark overlay drawn by drawOuterPolygon; kept so the old one can be removed before a new
	 * one is added after each camera move.
	 */
	private CPolygon viewportPolygon = null;
	TextView timeRangeText;
	LinearLayout timeRangeContainer;

	/**
	 * Line width in pixels; onCreate sets it to 2 dp and raises it to 1 if the conversion rounds
	 * down to 0.
	 */
	private int lineWidth = 10;

	/**
	 * The filtered locations of the shown day; markers, pointMarkers and the card pages are
	 * indexed the same way.
	 */
	List<DeviceLocation> locations = null;
	private LocationReverseRequest reverseRequest = null;
	private FootDataRequest footDataRequest = null;

	/**
	 * Row 0 holds circle backgrounds for stay levels 1 to 5 at index level - 1, and row 1 holds
	 * rectangle backgrounds for levels 2 to 5 at index level - 2, used when the order number has
	 * two or more digits.
	 */
	private int[][] pointIconResIds = { {
			R.drawable.device_foot_point_level1_circle,
			R.drawable.device_foot_point_level2_circle,
			R.drawable.device_foot_point_level3_circle,
			R.drawable.device_foot_point_level4_circle,
			R.drawable.device_foot_point_level5_circle }, {
			R.drawable.device_foot_point_level2_rectangle,
			R.drawable.device_foot_point_level3_rectangle,
			R.drawable.device_foot_point_level4_rectangle,
			R.drawable.device_foot_point_level5_rectangle } };

	/**
	 * Overlay markers created by selectMarker, keyed by location index, so a point tapped again
	 * reuses its overlay instead of adding another.
	 */
	private HashMap<Integer, CMarker> markerCache = new HashMap<Integer, CMarker>();

	/** 显示全部位置或播放(绿色) */
	int lineColor = 0xff66f82e;
	/** 播放轨迹以外的线(灰色) */
	int inactiveLineColor = 0xff999999;
	/** 轨迹线是否可见 */
	boolean lineVisible;

	/** 轨迹线的层级 */
	private final float inactiveLineZIndex = 1.0F;
	private final float activeLineZIndex = 2.0F;

	/**
	 * The overlay that is currently shown; hidden again when another point is chosen or the bottom
	 * menu closes.
	 */
	private CMarker selectedMarker;
	/**
	 * Minimum edge in pixels of every rendered point bitmap (30 dp), passed to
	 * ImageUtils.getBitmapFromView.
	 */
	private int orderPointSize;

	/**
	 * Hands the tag and the title resource to CommonActivity; the true flag's meaning is defined
	 * there.
	 */
	public FootMapActivity() {
		super(TAG, R.string.device_foot_title, true);
	}

	/**
	 * Removes every marker drawn for the current day and empties the index-aligned lists so
	 * drawLocations can refill them from scratch.
	 */
	private void clearMarkers() {
		// Counting by pointIcons, which holds one entry per display marker; for an empty or
		// never-drawn day the loop and the final clearing are both skipped.
		int iconSize = pointIcons == null ? 0 : pointIcons.size();
		CBitmapDescriptor icon;
		CMarker marker, marker2, cacheMarker;
		for (int i = 0; i < iconSize; i++) {
			icon = pointIcons.get(i);
			marker = markers.get(i);
			// The display marker and the lower-layer marker at the same index are removed
			// together, as are the selection overlays cached for that index.
			marker.remove();
			marker2 = pointMarkers.get(i);
			marker2.remove();

			if (markerCache.containsKey(i)) {
				cacheMarker = markerCache.get(i);
			} else {
				cacheMarker = null;
			}
			if (cacheMarker != null) {
				cacheMarker.remove();
			}

			// The three shared cached icons and the start and end flag icons are never passed to
			// destroy; only markers at the middle indexes with their own rendered icon are
			// destroyed.
			if (icon != null && icon != pointIconCache
					&& icon != outTimeIconCache && icon != level1Icon && i != 0
					&& i != iconSize - 1) {
				marker.destroy();
				marker2.destroy();
				if (cacheMarker != null) {
					cacheMarker.destroy();
				}
			}
		}
		// Lists are cleared only when something was drawn; polylines go here too, because they
		// belong to the same day.
		if (iconSize > 0) {
			markers.clear();
			pointMarkers.clear();
			markerCache.clear();
			pointIcons.clear();
			iconDescriptors.clear();
			if (polylines != null) {
				for (CPolyline polyline : polylines) {
					polyline.remove();
				}
				polylines.clear();
			}
			System.gc();
		}
	}

	/**
	 * 加载设备某一天的足迹
	 * 
	 * @param udid
	 * @param date
	 */
	private void loadDay(String udid, final Date date) {
		// Resets every piece of day state before the new request goes out: the card pager, the
		// selection, playback, legend, markers and lines.
		hideBottomMenu();

		// The seek bar returns to its maximum so a new day starts with every point shown.
		SeekBar seekBar = (UnDragSeekBar) findViewById(R.id.seek_bar);
		seekBar.setProgress(seekBar.getMax());

		bottomMenuAdapter = new BottomMenuAdapter(viewPager);

		viewPager.setCurrentItem(0, false);
		viewPager.setAdapter(bottomMenuAdapter);

		selectedMarker = null;

		final View startPoint = findViewById(R.id.time_axis_start_point);
		final View endPoint = findViewById(R.id.time_axis_end_point);
		startPoint.setVisibility(View.INVISIBLE);
		endPoint.setVisibility(View.INVISIBLE);

		// Any running playback is stopped first; stopPlayback sets playState to 0, which ends the
		// worker loop at its next check.
		stopPlayback();

		final View legend = findViewById(R.id.display_level_point);
		final View legendBtn = findViewById(R.id.display_level_point_btn);
		if (legend.getVisibility() != View.GONE) {
			legend.setVisibility(View.GONE);
		}
		if (legendBtn.getVisibility() != View.VISIBLE) {
			legendBtn.setVisibility(View.VISIBLE);
		}

		this.date = date;

		showDate(date);

		if (map != null) {
			// Clearing the map first means the old markers are already gone when clearMarkers
			// removes them again.
			map.clear();
		}
		if (locations == null) {
			locations = new ArrayList<DeviceLocation>();
		} else {
			locations.clear();
		}

		clearMarkers();
		polylines = null;

		// The udid argument is only checked for emptiness; the request itself uses the field
		// this.udid.
		if (!TextUtils.isEmpty(udid) && date != null) {
			DataRequestListener listener = new DataRequestListener<LocationObject>() {

				@Override
				public void onSuccessResponse(LocationObject response, int type) {
					UserMemoryCache memoryCache = UserMemoryCache.getInstance();
					DeviceConfig device = memoryCache
							.getDeviceOrMyPhone(FootMapActivity.this.udid);

					List<DeviceLocation> locations_ = response.getLocation();
					// LocationFilter.filterForFoot decides which of the returned points count for
					// this device and day; a null result is replaced by an empty list so later
					// size checks stay valid.
					locations = LocationFilter.filterForFoot(device, date,
							locations_);
					if (locations == null) {
						locations = new ArrayList<DeviceLocation>();
					}

					// 后台反解析地址信息
					reverseAddresses(locations);

					// Updates buttons, the empty view and the time-axis points before drawing, so
					// updateTimeAxisPoints sees the new list.
					updateViewsForCount(locations.size());

					drawLocations();
				}

				@Override
				public boolean onErrorResponse(DataRequestException error,
						int type) {
					// On failure the page shows the empty state, as if the day had no points.
					updateViewsForCount(0);
					return false;
				}
			};
			footDataRequest.getFootList(this.udid, date, listener);
		}
	}

	/**
	 * Places two markers per location plus the lines between them, then moves the camera to fit
	 * them all. For one location a single middle-style point is drawn; for two, only start and end
	 * flags; for three or more, flags at both ends and middle points in between.
	 */
	private void drawLocations() {
		if (map != null) {
			map.clear();
		}
		if (locations.isEmpty()) {
			return;
		}

		// The overlay polygon is redrawn here because map.clear() above removed it.
		drawOuterPolygon();

		// The list caps below keep the initial capacity of the temporary lists at 10001.
		final int SIZE = locations == null ? 0 : locations.size();

		List<CLatLng> points = new ArrayList<CLatLng>(locations.size() > 10001 ? 10001
				: SIZE);
		pointIcons = new ArrayList<CBitmapDescriptor>(locations.size() > 10001 ? 10001
				: SIZE);
		iconDescriptors = new ArrayList<CBitmapDescriptor>(
				locations.size() > 10001 ? 10001 : SIZE);

		pointMarkers = new ArrayList<CMarker>(SIZE);
		double north = 0, east = 0, south = 0, west = 0;
		int index = 0;
		int SubIndex = 0;
		int count = 0;
		DeviceLocation location;
		CLatLng latLng;
		CMarkerOptions markerOptions;
		Bundle extra;
		CMarker maker2;
		CBitmapDescriptor icon;
		int stayTimeLevel;
		int order = 0;

		// First pass, lower layer: middle points only; SIZE 1 gives i from 0 to 0, SIZE 3 or more
		// gives i from 1 to SIZE - 2, and SIZE 2 skips the pass.
		if (SIZE > 2 || SIZE == 1) {
			index = SIZE == 1 ? 1 : SIZE - 1;
			SubIndex = SIZE == 1 ? 0 : 1;

			for (int i = SubIndex; i < index; i++) {
				location = locations.get(i);
				latLng = LocationHelper.getPosition(location);
				markerOptions = new CMarkerOptions();
				markerOptions.position(latLng);
				// The stay level is stored on the location here, and the second pass and the card
				// adapter read it back, so this pass must run first.
				stayTimeLevel = DeviceHelper.computeStayTimeLevel(date,
						location.getBegin(), location.getTime());
				location.setStayTimeLevel(stayTimeLevel);

				// 计算order(只有停留时间不少于2级的位置才有序号)
				if (stayTimeLevel >= 2) {
					order++;
					location.setOrder(order);
				}

				icon = createOutTimeIcon(stayTimeLevel, order);
				iconDescriptors.add(icon);
				markerOptions.icon(icon);
				markerOptions.anchor(0.5f, 0.5f);
				maker2 = map.addMarker(markerOptions);
				extra = new Bundle();
				extra.putInt("index", i);
				// The "level1" flag makes selectMarker show the shared level-1 overlay instead of
				// this point's own icon.
				if (location.getStayTimeLevel() <= 1) {
					extra.putBoolean("level1", true);
				}
				maker2.setExtraInfo(extra);
				pointMarkers.add(maker2);

				count++;
				// The pass stops after 9999 markers.
				if (count > 9998) { // 限制标记数量
					break;
				}
			}
		}

		if (SIZE > 1) {
			// startFlag图标
			location = locations.get(0);
			// Flags also need their stay level, because LocationHelper picks the start and end
			// icons by level in the second pass.
			location.setStayTimeLevel(DeviceHelper.computeStayTimeLevel(date,
					location.getBegin(), location.getTime()));
			latLng = LocationHelper.getPosition(location);
			markerOptions = new CMarkerOptions();
			markerOptions.position(latLng);
			icon = CBitmapDescriptor.fromResource(R.drawable.foot_start_icon0);
			markerOptions.icon(icon);
			iconDescriptors.add(0, icon);
			maker2 = map.addMarker(markerOptions);
			extra = new Bundle();
			extra.putInt("index", 0);
			maker2.setExtraInfo(extra);
			pointMarkers.add(0, maker2);
			// startFlag图标 over.

			// endFlag图标
			location = locations.get(SIZE - 1);
			location.setStayTimeLevel(DeviceHelper.computeStayTimeLevel(date,
					location.getBegin(), location.getTime()));
			latLng = LocationHelper.getPosition(location);
			markerOptions = new CMarkerOptions();
			markerOptions.position(latLng);
			icon = CBitmapDescriptor.fromResource(R.drawable.foot_end_icon0);
			markerOptions.icon(icon);
			iconDescriptors.add(icon);
			maker2 = map.addMarker(markerOptions);
			extra = new Bundle();
			extra.putInt("index", SIZE - 1);
			maker2.setExtraInfo(extra);
			pointMarkers.add(maker2);
			// endFlag图标 over.
		}

		boolean init = false;
		// Second pass, display layer: the same index range as the first pass, with icons from
		// createPointIcon; each marker copies the Bundle of the lower marker at the same index so
		// a tap on either layer resolves to that location.
		markers = new ArrayList<CMarker>(SIZE); // 每个显示的位置对应有的标记
		if (SIZE > 2 || SIZE == 1) {
			index = SIZE == 1 ? 1 : SIZE - 1;
			SubIndex = SIZE == 1 ? 0 : 1;

			int markerCount = 0;
			for (int i = SubIndex; i < index; i++) {
				location = locations.get(i);
				latLng = LocationHelper.getPosition(location);
				markerOptions = new CMarkerOptions();
				markerOptions.position(latLng);
				icon = createPointIcon(location.getStayTimeLevel(), location.getOrder());

				pointIcons.add(icon);
				markerOptions.icon(icon);
				markerOptions.anchor(0.5f, 0.5f);
				maker2 = map.addMarker(markerOptions);
				maker2.setExtraInfo(pointMarkers.get(i).getExtraInfo());
				points.add(latLng);
				markers.add(maker2);

				// The first point seeds all four bounds; each later point can only widen them.
				if (!init) {
					init = true;
					north = latLng.getLatitude();
					east = latLng.getLongitude();
					south = latLng.getLatitude();
					west = latLng.getLongitude();
				}

				// 获取此次的最南最北,最西最东
				double north_ = latLng.getLatitude();
				double east_ = latLng.getLongitude();
				// The else-if is safe because the bounds start at a real point: a value below the
				// current minimum cannot also be above the maximum.
				if (south > north_) {
					south = north_;
				} else if (north < north_) {
					north = north_;
				}
				if (west > east_) {
					west = east_;
				} else if (east < east_) {
					east = east_;
				}

				markerCount++;
				if (markerCount > 9998) { // 限制标记数量
					break;
				}
			}
		}

		if (SIZE > 1) {
			// startFlag图标
			location = locations.get(0);
			latLng = LocationHelper.getPosition(location);
			markerOptions = new CMarkerOptions();
			markerOptions.position(latLng);
			icon = CBitmapDescriptor.fromResource(LocationHelper
					.getStartIcon(location.getStayTimeLevel()));
			markerOptions.icon(icon);
			// Inserting at index 0 in pointIcons, points and markers keeps all three lists aligned
			// with locations.
			pointIcons.add(0, icon);
			maker2 = map.addMarker(markerOptions);
			maker2.setExtraInfo(pointMarkers.get(0).getExtraInfo());
			points.add(0, latLng);
			markers.add(0, maker2);

			// 获取此次的最南最北,最西最东
			if (!init) {
				init = true;
				north = latLng.getLatitude();
				east = latLng.getLongitude();
				south = latLng.getLatitude();
				west = latLng.getLongitude();
			} else {
				double north_ = latLng.getLatitude();
				double east_ = latLng.getLongitude();
				if (south > north_) {
					south = north_;
				} else if (north < north_) {
					north = north_;
				}
				if (west > east_) {
					west = east_;
				} else if (east < east_) {
					east = east_;
				}
			}
			// startFlag图标 over.

			// endFlag图标
			location = locations.get(SIZE - 1);
			latLng = LocationHelper.getPosition(location);
			markerOptions = new CMarkerOptions();
			markerOptions.position(latLng);
			icon = CBitmapDescriptor.fromResource(LocationHelper
					.getEndIcon(location.getStayTimeLevel()));
			markerOptions.icon(icon);
			pointIcons.add(icon);
			maker2 = map.addMarker(markerOptions);
			maker2.setExtraInfo(pointMarkers.get(SIZE - 1).getExtraInfo());
			points.add(latLng);
			markers.add(maker2);

			// 获取此次的最南最北,最西最东
			double north_ = latLng.getLatitude();
			double east_ = latLng.getLongitude();
			if (south > north_) {
				south = north_;
			} else if (north < north_) {
				north = north_;
			}
			if (west > east_) {
				west = east_;
			} else if (east < east_) {
				east = east_;
			}
			// endFlag图标 over.
		}

		// From here on the card pager has one page per display marker.
		bottomMenuAdapter.setMarkers(markers);

		// Each line is built from the positions of two neighbouring display markers, giving SIZE -
		// 1 lines; lines added while the line toggle is off start hidden.
		if (SIZE > 1) { // 轨迹画线
			polylines = new ArrayList<CPolyline>(SIZE - 1);

			CMarker startMarker, endMarker;
			CLatLng position1, position2;
			CPolylineOptions polylineOptions;
			CPolyline polyline;
			for (int i = 1; i < SIZE; i++) {
				// 起始位置
				startMarker = markers.get(i - 1);
				position1 = startMarker.getPosition();

				// 结束位置
				endMarker = markers.get(i);
				position2 = endMarker.getPosition();

				polylineOptions = new CPolylineOptions()
						.color(lineColor)
						.zIndex(2)
						.width(lineWidth)
						.add(position1).add(position2);
				polyline = map.addPolyline(polylineOptions);
				if (!lineVisible) {
					polyline.setVisible(false);
				}
				polylines.add(polyline);
			}
			// 轨迹画线 over.
		}

		// Pads the bounds by the bubble size expressed in degrees: with a latitude span of 0.01, a
		// map height of 1000 px and a bubble height of 100 px, 0.001 is added above and below, so
		// a bubble over an edge point stays on screen.
		if (points.size() > 1 && mapWidth > 0 && mapHeight > 0) {
			// 在矩形框基础上扩大所有点包围的矩形
			double maxLatDiff = north - south;
			double maxLatDiffPx = maxLatDiff / mapHeight * bubbleHeight;

			double maxLonDiff = east - west;
			double maxLonDiffPx = maxLonDiff / mapWidth * bubbleHalfWidth;

			points.add(new CLatLng(south - maxLatDiffPx, west - maxLonDiffPx));
			points.add(new CLatLng(south - maxLatDiffPx, east + maxLonDiffPx));

			points.add(new CLatLng(north + maxLatDiffPx, east + maxLonDiffPx));
			points.add(new CLatLng(north + maxLatDiffPx, west - maxLonDiffPx));
		}

		moveCameraToPoints(points);
	}

	/**
	 * One point centres the camera at the zoom MapApi configures for a device location; two or
	 * more fit the camera to all of them. Every camera move here passes 400 as the last argument.
	 */
	private void moveCameraToPoints(List<CLatLng> points) {
		if (points != null && !points.isEmpty()) {
			if (points.size() == 1) {
				float locationZoomLevel = MapApi.getParams()
						.getDeviceLocationZoom();
				map.getCameraUpdater().toLatLngZoom(points.get(0),
						locationZoomLevel, 400);
			} else {
				map.getCameraUpdater().toLatLngBounds(points, 0, 400);
			}
		}
	}

	/**
	 * Fits the camera to the display markers that are visible at the moment, with the same bubble
	 * padding as drawLocations; playback calls it before hiding them.
	 */
	private void moveCameraToVisibleMarkers() {
		if (markers != null && !markers.isEmpty()) {
			CLatLng latLng;
			LinkedList<CLatLng> points = new LinkedList<CLatLng>();

			double minLat = 0, maxLon = 0, maxLat = 0, minLon = 0;
			boolean init = false;
			for (CMarker marker : markers) {
				if (marker.isVisible()) {
					latLng = marker.getPosition();
					points.add(latLng);
					double lat = latLng.getLatitude();
					double lon = latLng.getLongitude();
					if (!init) {
						init = true;
						minLat = lat;
						maxLat = lat;
						maxLon = lon;
						minLon = lon;
					} else {
						if (minLat > lat) {
							minLat = lat;
						} else if (maxLat < lat) {
							maxLat = lat;
						}
						if (minLon > lon) {
							minLon = lon;
						} else if (maxLon < lon) {
							maxLon = lon;
						}
					}
				}
			}

			// 单个点或没有点不扩大
			if (points.size() > 1 && mapWidth > 0 && mapHeight > 0) {
				// 在矩形框基础上扩大所有点包围的矩形
				double maxLatDiff = maxLat - minLat;
				double maxLatDiffPx = maxLatDiff / mapHeight * bubbleHeight;

				double maxLonDiff = maxLon - minLon;
				double maxLonDiffPx = maxLonDiff / mapWidth * bubbleHalfWidth;

				points.add(new CLatLng(minLat - maxLatDiffPx, minLon
						- maxLonDiffPx));
				points.add(new CLatLng(minLat - maxLatDiffPx, maxLon
						+ maxLonDiffPx));
				points.add(new CLatLng(maxLat + maxLatDiffPx, maxLon
						+ maxLonDiffPx));
				points.add(new CLatLng(maxLat + maxLatDiffPx, minLon
						- maxLonDiffPx));
			}

			moveCameraToPoints(points);
		}
	}

	/**
	 * Sends only the locations that LocationHelper.extractNeedReverseLocations selects to the
	 * reverse-geocode request; the finish callback does nothing here.
	 */
	private void reverseAddresses(List<DeviceLocation> locations) {
		if (reverseRequest != null) {
			if (locations == null || locations.size() == 0) {
				return;
			}
			List<DeviceLocation> request_locations = LocationHelper
					.extractNeedReverseLocations(locations);
			if (request_locations == null || request_locations.size() == 0) {
				return;
			}
			Logger.debug(TAG, "需要反解析地址的位置个数：" + request_locations.size());
			reverseRequest.reverseLocation(request_locations,
					new LocationReverseRequest.OnReverseFinishListener() {
						@Override
						public void onFinish(List<DeviceLocation> locations,
								List<ReverseGeoCoderItem> results, boolean success) {
						}
					});
		}
	}

	/**
	 * 画出远大于屏幕范围的半透明多边形<br>
	 * 如果地图有旋转倾斜的功能，就要修改
	 **/
	private void drawOuterPolygon() {
		// Only one overlay is kept on the map: the previous one is removed before a new one is
		// added.
		if (viewportPolygon != null) {
			viewportPolygon.remove();
		}

		// Used as a multiplier of the screen size, not as a pixel count: on a 1080 x 1920 screen
		// the left edge is at -5400 px, the right at 32400 px, the top at -9600 px and the bottom
		// at 57600 px.
		int screenExtraPx = 5;

		int extraWidth = screenWidth * screenExtraPx;
		int extraHeight = screenHeight * screenExtraPx;
		int extraFactor = screenExtraPx + 1;
		int leftPx = 0 - extraWidth;
		int rightPx = extraWidth * extraFactor;
		int topPx = 0 - extraHeight;
		int bottomPx = extraHeight * extraFactor;

		CPolygonOptions polygonOptions = new CPolygonOptions();
		// Z-index 0 keeps the half-transparent fill (alpha 0x7f) under the lines, which use 1 and
		// 2.
		polygonOptions.zIndex(0);
		polygonOptions.fillColor(0x7f4a4a4a);
		polygonOptions.strokeColor(0x7f4a4a4a);
		polygonOptions.strokeWidth(1);

		// Screen corners are turned into map coordinates with the current projection, so the
		// polygon only covers the screen for the camera it was built from; initMap redraws it
		// after each camera move.
		polygonOptions.add(map.getProjection().fromScreenLocation(
				new Point(leftPx, topPx)));
		polygonOptions.add(map.getProjection().fromScreenLocation(
				new Point(rightPx, leftPx)));
		polygonOptions.add(map.getProjection().fromScreenLocation(
				new Point(rightPx, bottomPx)));
		polygonOptions.add(map.getProjection().fromScreenLocation(
				new Point(leftPx, bottomPx)));

		viewportPolygon = map.addPolygon(polygonOptions);
	}

	/**
	 * Replays the day from the first location up to the seek bar's current position, revealing one
	 * display marker per second on the UI thread. User controls are locked until stopPlayback
	 * runs.
	 */
	private void startPlayback() {
		playState = 1;

		daySelectorView.setCanChooseDay(false);
		setMapGesturesEnabled(false);
		// The camera is fitted while the markers are still visible; they are hidden just below.
		moveCameraToVisibleMarkers();

		final View lineBtn = findViewById(R.id.line_btn);
		lineBtn.setClickable(false);
		final View levelBtn = findViewById(R.id.level_point_btn);
		levelBtn.setClickable(false);

		final View legend = findViewById(R.id.display_level_point);
		if (legend.getVisibility() != View.GONE) {
			legend.setVisibility(View.GONE);
		}

		final View playBtn = findViewById(R.id.play_btn);
		playBtn.setSelected(true);
		final UnDragSeekBar seekBar = (UnDragSeekBar) findViewById(R.id.seek_bar);
		seekBar.setCanDrag(false);
		timeRangeText.setText("");

		for (CMarker marker : markers) {
			if (marker.isVisible()) {
				marker.setVisible(false);
			}
		}
		setLineVisible(false);

		// The current seek position becomes the end of playback and is shown as the secondary
		// progress.
		final int maxProgress = seekBar.getProgress();
		seekBar.setSecondaryProgress(maxProgress);
		playThread = new Thread() {
			// Position in locations, advanced by the worker after each step; the posted runnables
			// read it when they run.
			volatile int index = 0;

			@Override
			public void run() {
				if (!FootMapActivity.this.destroyed) {
					// 起点图标的高度
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(getResources(),
							R.drawable.foot_start_icon1, options);

					final int anchorY = options.outHeight;

					try {
						// Waits one second before the first step.
						sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					while (locations != null && index < locations.size()
							&& playState == 1 && !FootMapActivity.this.destroyed) {
						final DeviceLocation location = locations.get(index);
						// A point with no begin time, or a begin of 0, uses its report time as the
						// playback time.
						final long seconds = location.getBegin() == null
								|| location.getBegin() == 0 ? location
								.getTime() : location.getBegin();
						final int progress = toProgress(seconds);
						// The first point past the chosen end restores the final state and ends
						// the loop; the runnable after the loop is still posted.
						if (progress > maxProgress) {
							FootMapActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!FootMapActivity.this.destroyed) {
										seekBar.setProgress(maxProgress);

										stopPlayback();

										if (lineVisible) {
											setLineVisible(true);
										}
									}
								}
							});
							break;
						} else {
							FootMapActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!FootMapActivity.this.destroyed) {
										// The first step turns every line grey so only the lines
										// to revealed markers become green.
										if (index == 0) {
											resetLineColors();
										}

										if (timeRangeContainer.getVisibility() != (View.VISIBLE)) {
											timeRangeContainer.setVisibility(
													View.VISIBLE);
										}

										final String[] times = DeviceHelper
												.formatTimeOfFoot(date,
														location.getBegin(),
														location.getTime());
										final String text = times[0];

										timeRangeText.setText(text);

										// The bubble is measured unconstrained so its width and
										// height are known for centring before layout.
										timeRangeContainer.measure(
												MeasureSpec.makeMeasureSpec(0,
														MeasureSpec.UNSPECIFIED),
												MeasureSpec.makeMeasureSpec(0,
														MeasureSpec.UNSPECIFIED));

										CLatLng latLng = markers.get(index)
												.getPosition();
										Point point = map
												.getProjection()
												.toScreenLocation(latLng);

										// The bubble is centred horizontally on the marker's
										// screen position.
										timeRangeContainer
												.setX(point.x
														- (timeRangeContainer
																.getMeasuredWidth() / 2));

										markers.get(index).setVisible(true);
										// Line index - 1 ends at this marker, so it turns green
										// and moves above the grey lines.
										if (index - 1 >= 0
												&& polylines != null
												&& !polylines.isEmpty()) {
											if (polylines.get(index - 1)
													.getColor() != lineColor) {
												CPolyline polyline = polylines
														.get(index - 1);
												polyline.setColor(lineColor);
												if (polyline.getZIndex() != 2) {
													polyline.setZIndex(2);
												}
											}
										}

										seekBar.setProgress(progress);
										// The start and end flags are lifted by the flag height;
										// middle points are centred, so half the point height from
										// DeviceHelper is used.
										if (index == 0
												|| index == markers.size() - 1) {
											timeRangeContainer.setY(point.y
													- timeRangeContainer
															.getMeasuredHeight()
													- anchorY);
										} else {
											int height = DeviceHelper
													.getFootPointWidthHeight(
															location.getStayTimeLevel(),
															location.getOrder(),
															ViewGroup.LayoutParams.WRAP_CONTENT)[1];
											int pointAnchorY = height / 2;

											timeRangeContainer.setY(point.y
													- timeRangeContainer
															.getMeasuredHeight()
													- pointAnchorY);
										}
									}
								}
							});
							try {
								sleep(1000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
						index++;
					}

					// Runs after the loop ends for any reason: it puts the seek bar back to the
					// chosen end and shows exactly the markers up to it, with green lines to shown
					// markers and grey lines elsewhere, then unlocks the controls.
					FootMapActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!FootMapActivity.this.destroyed) {
								seekBar.setProgress(maxProgress);

								if (locations != null && !locations.isEmpty()) {
									long seconds;
									int progress;
									for (int i = 0; i < locations.size()
											&& !FootMapActivity.this.destroyed; i++) {
										DeviceLocation location = locations
												.get(i);
										seconds = location.getBegin() > 0 ? location
												.getBegin() : location
												.getTime();
										progress = toProgress(seconds);
										CMarker marker = markers.get(i);

										if (progress <= maxProgress
												&& !marker.isVisible()) {
											marker.setVisible(true);
										} else if (progress > maxProgress
												&& marker.isVisible()) {
											marker.setVisible(false);
										}

										if (polylines != null
												&& !polylines.isEmpty()
												&& i > 0) {
											CPolyline polyline = polylines
													.get(i - 1);

											boolean visible = marker
													.isVisible();

											int color = polyline.getColor();

											if (visible && color != lineColor) {
												polyline.setColor(lineColor);
												if (polyline.getZIndex() != 2) {
													polyline.setZIndex(2);
												}
											} else if (!visible
													&& color != inactiveLineColor) {
												polyline.setColor(inactiveLineColor);
												if (polyline.getZIndex() != 1) {
													polyline.setZIndex(1);
												}
											}
										}

									}
								}

								if (!FootMapActivity.this.destroyed) {
									stopPlayback();

									// Lines come back only if the user had turned them on before
									// playback.
									if (lineVisible) {
										setLineVisible(true);
									}
								}
							}
						}
					});
				}
			}
		};

		playThread.start();
	}

	/**
	 * Makes every line grey and puts it on z-index 1, skipping lines that are already grey.
	 */
	final void resetLineColors() {
		if (polylines != null && !polylines.isEmpty()) {
			for (CPolyline polyline : polylines) {
				if (polyline.getColor() != inactiveLineColor) {
					polyline.setColor(inactiveLineColor);
					if (polyline.getZIndex() != 1) {
						polyline.setZIndex(1);
					}
				}
			}
		}
	}

	/**
	 * @param seconds
	 *            距离特定时区(一般为格林威治时间)的1970年1月1日零点的秒数
	 * @return 进度(0到100)
	 */
	private int toProgress(long seconds) {
		// Scales minute 0 to 1439 onto 0 to 100: 12:00 is minute 720, and 720 * 100 / 1439 is
		// about 50.03, which truncates to 50; 23:59 gives 100.
		int minuteOfDay = toMinuteOfDay(seconds);
		return (int) ((minuteOfDay * 100) / 1439f);
	}

	/**
	 * 从0点0分到23点59分的进度(一天中的第几分钟, 范围从0到1439)
	 * 
	 * @param seconds
	 *            距离特定时区(一般为格林威治时间)的1970年1月1日零点的秒数
	 * @return 一天中的第几分钟
	 */
	private int toMinuteOfDay(long seconds) {
		int hours = 0;
		int minutes = 0;

		// Calendar.getInstance uses the device time zone, so minutes are local wall-clock time;
		// 08:30 on the shown day gives 510.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(seconds * 1000);

		Date date2 = calendar.getTime();

		// Times on an earlier day clamp to minute 0 and times on a later day to minute 1439, so
		// points that spill across midnight sit at the ends of the bar.
		if (DateUtils.compareDay(date2, date) == 0) {
			hours = calendar.get(Calendar.HOUR_OF_DAY);
			minutes = calendar.get(Calendar.MINUTE);
		} else if (DateUtils.compareDay(date2, date) < 0) {
			hours = 0;
			minutes = 0;
		} else if (DateUtils.compareDay(date2, date) > 0) {
			hours = 23;
			minutes = 59;
		}
		return hours * 60 + minutes;
	}

	/**
	 * Returns to the idle state: playState 0 stops the worker loop, and the day selector, map
	 * gestures, seek dragging and buttons are re-enabled.
	 */
	final void stopPlayback() {
		playState = 0;

		daySelectorView.setCanChooseDay(true);
		setMapGesturesEnabled(true);

		final View playBtn = findViewById(R.id.play_btn);
		playBtn.setSelected(false);
		final UnDragSeekBar seekBar = (UnDragSeekBar) findViewById(R.id.seek_bar);
		seekBar.setCanDrag(true);
		// Clearing the secondary progress makes updateTimeAxisPointStates compare the points
		// against the main progress alone.
		seekBar.setSecondaryProgress(0);
		timeRangeContainer.setVisibility(View.GONE);

		final View lineBtn = findViewById(R.id.line_btn);
		lineBtn.setClickable(true);
		final View levelBtn = findViewById(R.id.level_point_btn);
		levelBtn.setClickable(true);

		ImageView startPoint = (ImageView) findViewById(R.id.time_axis_start_point);
		ImageView endPoint = (ImageView) findViewById(R.id.time_axis_end_point);
		// Half of 8 dp, the same offset updateTimeAxisPoints subtracts to centre the start and end
		// points on their positions.
		final float anchorOffset = UIHelper.convertDpToPx(this, 8) / 2.0f;

		int progress = seekBar.getProgress();
		int paddingLeft = seekBar.getPaddingLeft();
		int paddingRight = seekBar.getPaddingRight();
		float max = seekBar.getMax();

		updateTimeAxisPointStates(seekBar, startPoint, endPoint, progress, paddingLeft, paddingRight,
				max, anchorOffset);
	}

	/**
	 * The setup order matters: the intent values must be read before initLegendAndSeekBar, because
	 * it uses udid for the title and date for the day selector; that method also assigns the
	 * time-range views that stopPlayback needs, and the map is created last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setSlideFinishEnable(false);

		setContentView(R.layout.foot_map_activity);

		footDataRequest = new FootDataRequest(this, FootMapActivity.class);
		reverseRequest = new LocationReverseRequest(this, FootMapActivity.class);

		// The polyline width comes from 2 dp and is kept at least 1 px.
		lineWidth = UIHelper.convertDpToPxInt(this, 2);
		if (lineWidth == 0) {
			lineWidth = 1;
		}

		// 取得从其他activity传入的参数
		Intent intent = getIntent();

		if (intent != null) {
			udid = intent.getStringExtra("udid");

			// Defaults to today; a "foot.date" extra that fails to parse as yyyy-MM-dd is logged
			// and today is kept.
			date = new Date();
			String s = intent.getStringExtra("foot.date");
			if (!StringUtils.isBlank(s)) {
				try {
					date = DataFormat.stringToDate(s, "yyyy-MM-dd");
					showDate(this.date);
				} catch (ParseException e) {
					Logger.error(TAG, e.getMessage());
				}
			}
		}

		screenWidth = PhoneInfoUtils.getScreenWidth(this);
		screenHeight = PhoneInfoUtils.getScreenHeight(this);
		mapWidth = screenWidth;

		final int bottomMarginPx = UIHelper.convertDpToPxInt(this, 3);

		// A sample bubble with the widest time text "00:00-00:00" is measured once to size the
		// camera padding.
		View bubble = View.inflate(this, R.layout.foot_map_bubble, null);
		((TextView) bubble.findViewById(R.id.tv_time_range))
				.setText("00:00-00:00");
		bubble.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.foot_start_icon1, options);

		// Half the start flag width plus a 3 dp margin is the smallest horizontal padding allowed.
		int anchorXOffset = (int) (options.outWidth / 2.0f);
		anchorXOffset += bottomMarginPx;

		int anchorYOffset3 = options.outHeight;

		// bubbleHalfWidth is the larger of the half bubble and half the flag, each plus 3 dp;
		// bubbleHeight stacks flag, bubble and margin. With a 200 x 60 bubble, a 40 x 50 flag and
		// a 6 px margin this gives 106 and 116.
		bubbleHalfWidth = (int) (bubble.getMeasuredWidth() / 2.0f)
				+ bottomMarginPx;
		bubbleHalfWidth = bubbleHalfWidth >= anchorXOffset ? bubbleHalfWidth
				: anchorXOffset;

		bubbleHeight = anchorYOffset3 + bubble.getMeasuredHeight()
				+ bottomMarginPx;

		initViewPager();

		initLegendAndSeekBar();

		// **为主地图设置配置项start**
		CMapOptions mapOptions = new CMapOptions();
		mapOptions.setScaleControlEnabled(false);
		mapOptions.setZoomControlsEnabled(false);
		// 创建MapView
		mapView = MapApi.getInstance().createMapView(this,
				mapOptions);
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.foot_map_layoutMap);
		frameLayout.setVisibility(View.VISIBLE);
		mapView.addTo(frameLayout, layoutParams);

		// The map is initialised asynchronously; initMap registers the map-loaded listener that
		// triggers the first loadDay.
		mapView.getMapAsync(new OnCMapReadyCallback() {
			@Override
			public void onMapReady(CMap map) {
				initMap(map);

				// 隐藏指南针
				mapView.getMap().getUiSettings().setCompassEnabled(false);
				// 禁用旋转手势
				mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
				// 禁用倾斜手势
				mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
			}
		});

		mapView.onCreate(savedInstanceState);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The map container has a real height only after layout, so it is read on the first focus
		// gain and then kept.
		if (mapHeight <= 0 && hasFocus) {
			View view = findViewById(R.id.foot_map_layoutMap);
			mapHeight = view.getHeight();
		}
	}

	/**
	 * Shows a highlighted overlay for the tapped or paged point and moves the camera to it.
	 * toCurrent moves the pager to the same index; the pager's own callback passes false so it
	 * does not set its page again.
	 */
	private void selectMarker(CMarker marker, boolean toCurrent) {
		if (marker == null) {
			return;
		}

		if (selectedMarker != null) {
			if (selectedMarker.isVisible()) {
				selectedMarker.setVisible(false);
			}
		}

		// Both marker layers and the overlays carry the location's "index"; a marker without one
		// is ignored.
		int index = marker.getExtraInfo().getInt("index", -1);
		boolean level1 = false;
		if (index != -1) {
			CMarker marker_;

			if (markerCache.containsKey(index)) {
				marker_ = markerCache.get(index);
				if (!marker_.isVisible()) {
					marker_.setVisible(true);
				}
			} else {
				level1 = marker.getExtraInfo().getBoolean("level1", false);
				CMarkerOptions markerOptions = new CMarkerOptions();
				markerOptions.position(marker.getPosition());

				if (level1) {
					markerOptions.icon(level1Icon);
				} else {
					// For a point without the "level1" flag, its own display icon is added again
					// on top as the overlay.
					markerOptions.icon(pointIcons.get(index));
				}

				int size = pointIcons.size();
				// Middle points are centre-anchored like their display markers; for two or more
				// locations the start and end flags keep the default anchor so the overlay lines
				// up with the flag.
				if (size == 1 || (size > 1 && index != 0 && index != size - 1)) {
					markerOptions.anchor(0.5f, 0.5f);
				}

				marker_ = map.addMarker(markerOptions);
				marker_.setExtraInfo(marker.getExtraInfo());
				// Cached by index so the next tap on the same point reuses the overlay;
				// clearMarkers removes it with the day.
				markerCache.put(index, marker_);
			}
			marker_.setToTop();
			selectedMarker = marker_;

			if (map != null && map.getCameraUpdater() != null) {
				map.getCameraUpdater().toLatLng(marker_.getPosition(), 400);
			}

			if (toCurrent) {
				viewPager.setCurrentItem(index, false);
			}

			showBottomMenu();
		}
	}

	/**
	 * Registers the map callbacks: loading the day after map load, marker taps, map taps and
	 * camera-move ends.
	 */
	private void initMap(CMap map) {
		this.map = map;
		this.map.setOnMapLoadedListener(new CMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				FootMapActivity.this.loadDay(udid, date);

			}
		});
		this.map.setOnMarkerClickListener(new CMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(CMarker marker) {
				Logger.debug(TAG, "onMarkerClick, marker.id = " + marker.getId());
				// Taps on markers are ignored while playback runs, so the pager and camera are not
				// moved under it.
				if (playState != 1) {
					selectMarker(marker, true);
				}
				return false;
			}
		});
		this.map.setOnMapClickListener(new CMap.OnMapClickListener() {
			// The legend views are looked up once, when this listener is created.
			View legend = findViewById(R.id.display_level_point);
			View legendBtn = findViewById(R.id.display_level_point_btn);

			@Override
			public void onMapClick(CLatLng latLng) {
				hideBottomMenu();

				if (legend.getVisibility() != View.GONE) {
					legend.setVisibility(View.GONE);
				}
				if (legendBtn.getVisibility() != View.VISIBLE) {
					legendBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		this.map.setOnCameraChangeListener(new CMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CCameraPosition position) {
			}

			@Override
			public void onCameraChangeFinish(CCameraPosition position) {
				// After each camera move the overlay polygon is rebuilt from the new projection so
				// it still covers the screen.
				drawOuterPolygon();
			}
		});
	}

	/**
	 * 创建level1图标
	 */
	private void createLevel1Icon() {
		// Renders the shared off-screen order view with the selected level-1 background and its
		// level-1 size into a bitmap of at least orderPointSize.
		orderPointView
				.setBackgroundResource(R.drawable.device_foot_point_level1_selected_circle);
		int[] dimens = DeviceHelper.getFootPointWidthHeight(1, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) orderPointView.getLayoutParams();

		params.width = dimens[0];
		params.height = dimens[1];

		orderPointView.setLayoutParams(params);
		level1Icon = CBitmapDescriptor.fromBitmap(ImageUtils.getBitmapFromView(orderPointContainer, Math.max(orderPointSize, dimens[1])));
	}

	/**
	 * Sets up the legend, the off-screen view used to render point icons, and the seek bar
	 * listener that shows the day up to the chosen minute. It also wires the click handlers, the
	 * date selector and the playback time bubble.
	 */
	private void initLegendAndSeekBar() {
		findViewById(R.id.display_level_point).setVisibility(View.GONE);
		
		// The legend's width is taken from an inflated, unconstrained copy of its layout.
		View legend = View.inflate(this, R.layout.foot_map_legend, null);
		legend.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = legend.getMeasuredWidth();

		LinearLayout legendView = (LinearLayout) findViewById(R.id.legend);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) legendView.getLayoutParams();
		layoutParams.width = width;
		legendView.setLayoutParams(layoutParams);

		// Only the children at even indexes are stretched to the legend width.
		for (int i = 0; i < legendView.getChildCount(); i += 2) {
			View view = legendView.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			view.setLayoutParams(lp);
		}

		// orderPointContainer, orderPointView and orderTextView form one reusable view that
		// createLevel1Icon, createOutTimeIcon and createPointIcon restyle and capture in turn, so
		// icons must be built one at a time on the UI thread.
		ViewGroup inflater = (ViewGroup) View.inflate(this, R.layout.foot_map_order_point, null);
		orderPointContainer = (FrameLayout) inflater.getChildAt(0);
		orderPointView = (FrameLayout) orderPointContainer.getChildAt(0);
		orderTextView = (TextView) orderPointView.getChildAt(0);

		orderPointSize = UIHelper.convertDpToPxInt(this, 30);

		createLevel1Icon();

		// ********以下是进度条********* //
		final SeekBar seekBar = (SeekBar) findViewById(R.id.seek_bar);
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			// These listener fields, including maxProgress and the paddings, are read once when
			// the listener is created.
			TextView seekTimeTip = (TextView) findViewById(R.id.seek_time_tip);
			
			LinearLayout seekTimeTipContainer = (LinearLayout) findViewById(R.id.seek_time_tip_container);
			float maxProgress = seekBar.getMax();

			ImageView startPoint = (ImageView) findViewById(R.id.time_axis_start_point);
			ImageView endPoint = (ImageView) findViewById(R.id.time_axis_end_point);
			int paddingLeft = seekBar.getPaddingLeft();
			int paddingRight = seekBar.getPaddingRight();
			float anchorOffset = UIHelper.convertDpToPx(FootMapActivity.this, 8) / 2.0f;

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				if (seekTimeTipContainer.getVisibility() != (View.INVISIBLE)) {
					seekTimeTipContainer.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean fromUser) {

				int measuredWidth = arg0.getWidth();

				// Before the seek bar is laid out its width is 0, and nothing is positioned.
				if (measuredWidth <= 0) {
					return;
				}
				updateTimeAxisPointStates(arg0, startPoint, endPoint, progress, paddingLeft, paddingRight,
						maxProgress, anchorOffset);

				// Programmatic changes, such as playback moving the bar, only move the time-axis
				// points; a drag also relabels, refilters and refits.
				if (fromUser) {
					// 拖动时
					int minuteOfDay = (int) (progress * 1439 / maxProgress);

					String time;
					if (progress == 0) {
						time = "00:00";
					} else if (progress == maxProgress) {
						time = "23:59";
					} else {
						int hours = minuteOfDay / 60;
						int minutes = minuteOfDay - hours * 60;

						StringBuilder sb = new StringBuilder();
						if (hours < 10) {
							sb.append(0 + "" + hours);
						} else {
							sb.append(hours);
						}
						sb.append(":");
						if (minutes < 10) {
							sb.append(0 + "" + minutes);
						} else {
							sb.append(minutes);
						}
						time = sb.toString();
					}

					seekTimeTip.setText(time);
					int measuredWidth_ = seekTimeTipContainer.getWidth();
					if (measuredWidth > 0 && measuredWidth_ > 0) {
						float maxRange = (measuredWidth - paddingLeft - paddingRight);

						// Centres the tip over the thumb and clamps it inside the bar: with a 1000
						// px bar, 20 px paddings, a 100 px tip and progress 50, x is 960 * 0.5 +
						// 20 - 50 = 450.
						float x = maxRange * progress / maxProgress
								+ paddingLeft - measuredWidth_ / 2f;
						if (x < 0) {
							x = 0;
						} else if (x > measuredWidth - measuredWidth_) {
							x = measuredWidth - measuredWidth_;
						}
						seekTimeTipContainer.setX(x);
						if (seekTimeTipContainer.getVisibility() != (View.VISIBLE)) {
							seekTimeTipContainer.setVisibility(View.VISIBLE);
						}
					}

					if (locations != null && !locations.isEmpty() && date != null) {
						CMarker marker;
						DeviceLocation location;
						CLatLng latLng;

						int minute;

						double minLat = 0, maxLon = 0, maxLat = 0, minLon = 0,
								lat, lon;
						boolean init = false;
						LinkedList<CLatLng> points = new LinkedList<CLatLng>();
						// Each marker shows only when its location's minute is at or before the
						// dragged minute; the visible ones feed the bounds for the camera fit.
						for (int i = 0; i < locations.size(); i++) {
							location = locations.get(i);

							long seconds = location.getBegin() > 0 ? location
									.getBegin() : location.getTime();
							minute = toMinuteOfDay(seconds);
							marker = markers.get(i);

							if (minute <= minuteOfDay && !marker.isVisible()) {
								marker.setVisible(true);
							} else if (minute > minuteOfDay
									&& marker.isVisible()) {
								marker.setVisible(false);
							}
							if (marker.isVisible()) {
								latLng = marker.getPosition();
								points.add(latLng);

								lat = latLng.getLatitude();
								lon = latLng.getLongitude();
								if (!init) {
									init = true;
									minLat = lat;
									maxLat = lat;
									maxLon = lon;
									minLon = lon;
								} else {
									if (minLat > lat) {
										minLat = lat;
									} else if (maxLat < lat) {
										maxLat = lat;
									}
									if (minLon > lon) {
										minLon = lon;
									} else if (maxLon < lon) {
										maxLon = lon;
									}
								}
							}
						}

						// 单个点或没有点不扩大
						if (points.size() > 1 && mapWidth > 0 && mapHeight > 0) {
							// 在矩形框基础上扩大所有点包围的矩形
							double maxLatDiff = maxLat - minLat;
							double maxLatDiffPx = maxLatDiff / mapHeight
									* bubbleHeight;

							double maxLonDiff = maxLon - minLon;
							double maxLonDiffPx = maxLonDiff / mapWidth
									* bubbleHalfWidth;

							points.add(new CLatLng(minLat - maxLatDiffPx,
									minLon - maxLonDiffPx));
							points.add(new CLatLng(minLat - maxLatDiffPx,
									maxLon + maxLonDiffPx));
							points.add(new CLatLng(maxLat + maxLatDiffPx,
									maxLon + maxLonDiffPx));
							points.add(new CLatLng(maxLat + maxLatDiffPx,
									minLon - maxLonDiffPx));
						}

						moveCameraToPoints(points);

						// Line i is green when marker i + 1 is shown, so a line lights up once
						// both of its ends are revealed.
						if (polylines != null && !polylines.isEmpty()) {
							for (int i = 0; i < polylines.size(); i++) {
								CPolyline polyline = polylines.get(i);
								boolean visible = markers.get(i + 1)
										.isVisible();
								int color = polyline.getColor();
								if (visible && color != lineColor) {
									polyline.setColor(lineColor);
									if (polyline.getZIndex() != 2) {
										polyline.setZIndex(2);
									}
								} else if (!visible
										&& color != inactiveLineColor) {
									polyline.setColor(inactiveLineColor);
									if (polyline.getZIndex() != 1) {
										polyline.setZIndex(1);
									}
								}
							}
						}
					}

				}
			}

		};
		seekBar.setOnSeekBarChangeListener(listener);

		// The tip row gets the seek bar's paddings so labels line up with the track.
		final View paddingView = findViewById(R.id.time_tip);
		paddingView.setPadding(seekBar.getPaddingLeft(), 0,
				seekBar.getPaddingRight(), 0);

		final ImageView rightButton = (ImageView) findViewById(R.id.common_header_iv_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.header_list_icon);

		UserMemoryCache memoryCache = UserMemoryCache.getInstance();
		DeviceConfig deviceConfig = memoryCache.getDeviceOrMyPhone(udid);
		super.setTitle(getString(R.string.device_foot_title) + "("
				+ DeviceHelper.formatName(deviceConfig) + ")");

		// ** 事件监听器 */
		for (int viewId : new int[] { R.id.common_header_iv_right,
				R.id.play_btn, R.id.line_btn, R.id.level_point_btn,
				R.id.display_level_point_btn }) {
			View view = findViewById(viewId);
			view.setOnClickListener(this);
		}

		showDate(date);
		initDateSelector();
		initMoreDateButton();

		// ** 播放进度条中间显示的时间 */
		timeRangeText = ((TextView) findViewById(R.id.tv_time_range));
		timeRangeContainer = (LinearLayout) findViewById(R.id.time_range_container);
	}

	/**
	 * Marks the start and end points as selected while their centres lie to the right of both the
	 * progress and the secondary progress positions, and as not selected once either position
	 * reaches them. The end point is checked only when the start point is visible.
	 */
	private void updateTimeAxisPointStates(SeekBar seekBar, ImageView startPoint,
			ImageView endPoint, int progress, int paddingLeft,
			int paddingRight, float maxProgress, float anchorOffset) {

		int measuredWidth = seekBar.getWidth();
		if (measuredWidth <= 0) {
			return;
		}
		if (startPoint.getVisibility() == View.VISIBLE) {
			float maxRange = (measuredWidth - paddingLeft - paddingRight);

			// Progress is mapped to pixels across the padded track: with a max of 100, a 960 px
			// track and 20 px left padding, progress 25 is at 260 px.
			float x = progress / maxProgress * maxRange + paddingLeft;

			float x2 = maxRange * (seekBar.getSecondaryProgress() / maxProgress)
					+ paddingLeft;

			float x3 = startPoint.getX()
					+ anchorOffset;
			
			if (x3 <= x || x3 <= x2) {
				if (startPoint.isSelected()) {
					startPoint.setSelected(false);
				}
			} else if (x3 > x && x3 > x2) {
				if (!startPoint.isSelected()) {
					startPoint.setSelected(true);
				}
			}

			if (endPoint.getVisibility() == View.VISIBLE) {
				float x3_ = endPoint.getX()
						+ anchorOffset;

				if (x3_ <= x || x3_ <= x2) {
					if (endPoint.isSelected()) {
						endPoint.setSelected(false);
					}
				} else if (x3_ > x && x3_ > x2) {
					if (!endPoint.isSelected()) {
						endPoint.setSelected(true);
					}
				}
			}

		}
	}

	/**
	 * Sizes the card area to 20 dp plus 65 sp, wires page changes to marker selection and installs
	 * an empty adapter until a day is drawn.
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		ViewGroup parent = (ViewGroup) viewPager.getParent();
		float time = UIHelper.convertDpToPx(FootMapActivity.this, 20);
		float locationDesc = UIHelper.convertSpToPx(FootMapActivity.this, 65);
		int height = (int) (time + locationDesc);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
		layoutParams.height = height;
		parent.setLayoutParams(layoutParams);

		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int index) {
						CMarker marker = bottomMenuAdapter.getMarker(index);
						selectMarker(marker, false);
					}
				});

		bottomMenuAdapter = new BottomMenuAdapter(viewPager);
		viewPager.setAdapter(bottomMenuAdapter);
	}

	/**
	 * Builds the week strip around the shown day, disables days after today and asks which days
	 * have tracks; scrolling to another week repeats that, and tapping another day loads it.
	 */
	private void initDateSelector() {
		daySelectorView = (DaySelectorView) findViewById(R.id.foot_map_activity_vfl_date);
		daySelectorView.setMaxBeginDate(new Date());
		final List<DayInfo> dayList = DaySelectorHelper.createWeekDays(this.date,
				true);
		DaySelectorView.OnListener listener = new DaySelectorView.OnListener() {

			@Override
			public void scrollToPrev(List<DayInfo> currentMonthDayList) {
				DaySelectorHelper.disableAfter(currentMonthDayList, new Date());
				DaySelectorHelper.selectDay(currentMonthDayList,
						FootMapActivity.this.date);
				loadHasFootDays(currentMonthDayList);
			}

			@Override
			public void scrollToNext(List<DayInfo> currentMonthDayList) {
				DaySelectorHelper.disableAfter(currentMonthDayList, new Date());
				DaySelectorHelper.selectDay(currentMonthDayList,
						FootMapActivity.this.date);
				loadHasFootDays(currentMonthDayList);
			}

			@Override
			public void onItemClick(DayInfo dayInfo) {
				if (!DateUtils.isSameDay(FootMapActivity.this.date,
						dayInfo.getDate())) {
					loadDay(FootMapActivity.this.udid, dayInfo.getDate());
				}
			}
		};

		DaySelectorHelper.disableAfter(dayList, new Date());
		daySelectorView.init(dayList, listener);
		loadHasFootDays(dayList);
	}

	/**
	 * Sets the "more" button's container to one eighth of the width left after 20 dp and 7 px of
	 * gaps: on a 1080 px screen with 60 px for 20 dp, (1080 - 60 - 7) / 8 = 126.
	 */
	private void initMoreDateButton() {
		TextView moreDateBtn = (TextView) findViewById(R.id.moreDateBtn);
		moreDateBtn.setOnClickListener(this);
		LinearLayout viewGroup = (LinearLayout) moreDateBtn.getParent();
		int width = PhoneInfoUtils.getScreenWidth(this);
		int underLineWidth = (width - UIHelper.convertDpToPxInt(this, 20) - (8 - 1)) / 8;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
		layoutParams.width = underLineWidth;
		viewGroup.setLayoutParams(layoutParams);
	}

	/**
	 * Requests which days between the first and last day of the list have tracks and marks them;
	 * abnormal and error replies change nothing.
	 */
	private void loadHasFootDays(final List<DayInfo> currentMonthDayList) {
		if (daySelectorView == null || currentMonthDayList == null
				|| currentMonthDayList.size() == 0) {
			return;
		}
		Date date1 = currentMonthDayList.get(0).getDate();
		Date date2 = currentMonthDayList.get(currentMonthDayList.size() - 1)
				.getDate();
		CareDataRequestListener listener = new CareDataRequestListener<FootDataRequest.HasFootData>() {

			@Override
			public void onNormalResponse(FootDataRequest.HasFootData response,
					int type) {
				DaySelectorHelper.markDay(currentMonthDayList, response.getHasFootDateSet());
				daySelectorView.updateView();
			}

			@Override
			public boolean onAbnormalResponse(
					FootDataRequest.HasFootData response, int type) {
				return false;
			}

			@Override
			public boolean onErrorResponse(DataRequestException error, int type) {
				return false;
			}
		};
		footDataRequest.getHasFootDay(udid, date1, date2, listener);
	}

	/**
	 * Enables or disables every gesture, then turns compass, rotation and tilt off again so the
	 * blanket switch cannot leave them on.
	 */
	private void setMapGesturesEnabled(boolean enable) {
		if (mapView != null) {
			CUiSettings uiSettings = mapView.getMap().getUiSettings();
			// 设置地图的手势全部
			uiSettings.setAllGesturesEnabled(enable);
			// 隐藏指南针
			uiSettings.setCompassEnabled(false);
			// 禁用旋转手势
			uiSettings.setRotateGesturesEnabled(false);
			// 禁用倾斜手势
			uiSettings.setTiltGesturesEnabled(false);
		}
	}

	private void showDate(Date date) {
		TextView title = ((TextView) findViewById(R.id.foot_map_date));
		String dateString = DataFormat.dateToString(date,
				getString(R.string.device_foot_time));
		title.setText(dateString);
	}

	/**
	 * Sets the controls for the number of points: with fewer than two there is no line toggle, no
	 * playback and no end point; with none the empty view replaces the legend and cards.
	 */
	private void updateViewsForCount(int size) {
		final View lineBtn = findViewById(R.id.line_btn);
		final View legend = findViewById(R.id.legend);
		View playBtn = findViewById(R.id.play_btn);
		final View pagerContainer = (View) findViewById(R.id.view_pager)
				.getParent();
		final View startPoint = findViewById(R.id.time_axis_start_point);
		final View endPoint = findViewById(R.id.time_axis_end_point);
		startPoint.setSelected(false);
		endPoint.setSelected(false);
		if (size < 2) {
			lineBtn.setVisibility(View.GONE);
			playBtn.setEnabled(false);
			endPoint.setVisibility(View.INVISIBLE);
		} else {
			lineBtn.setVisibility(View.VISIBLE);
			playBtn.setEnabled(true);
			endPoint.setVisibility(View.VISIBLE);
		}

		FrameLayout emptyView = (FrameLayout) findViewById(R.id.foot_empty_view);
		TextView emptyText = (TextView) findViewById(R.id.foot_empty_text);
		if (size > 0) {
			emptyView.setVisibility(View.GONE);
			legend.setVisibility(View.VISIBLE);
			pagerContainer.setVisibility(View.VISIBLE);
			startPoint.setVisibility(View.VISIBLE);
		} else {
			emptyText.setText(R.string.foot_tip_none);
			emptyView.setVisibility(View.VISIBLE);
			legend.setVisibility(View.GONE);
			pagerContainer.setVisibility(View.GONE);
			startPoint.setVisibility(View.INVISIBLE);
		}

		updateTimeAxisPoints(startPoint, endPoint);
	}

	/**
	 * Places the time-axis points at the first location's time and the last location's report
	 * time; they are visible only when updateViewsForCount found points, so reading locations here
	 * only happens for a non-empty day.
	 */
	private void updateTimeAxisPoints(View startPoint, View endPoint) {
		int val1 = startPoint.getVisibility() == View.VISIBLE ? 1 : 0;
		int val2 = endPoint.getVisibility() == View.VISIBLE ? 1 : 0;
		if (val1 != 0 || val2 != 0) {
			SeekBar seekBar = (SeekBar) findViewById(R.id.seek_bar);
			int width = seekBar.getWidth();

			if (width > 0) {
				float max = seekBar.getMax();
				int paddingLeft = seekBar.getPaddingLeft();
				int paddingRight = seekBar.getPaddingRight();
				int maxRange = width - paddingLeft - paddingRight;

				float anchorOffset = UIHelper.convertDpToPx(this, 8) / 2.0f;

				DeviceLocation location = locations.get(0);
				// The start point uses the begin time, or the report time when begin is 0, and is
				// shifted left by half its width so it is centred.
				startPoint.setX(toProgress(location.getBegin() == 0 ? location
						.getTime() : location.getBegin()) / max * maxRange
						+ paddingLeft - anchorOffset);
				if (val2 != 0) {
					endPoint.setX(toProgress(locations.get(locations.size() - 1)
							.getTime()) / max * maxRange + paddingLeft - anchorOffset);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_header_iv_right:
			Intent intent = new Intent(this, FootListActivity.class);
			intent.putExtra("udid", udid);
			intent.putExtra("foot.date",
					DataFormat.dateToString(date, "yyyy-MM-dd"));
			startActivity(intent);

			break;
		case R.id.moreDateBtn:
			Intent i = new Intent(this, FootCalendarActivity.class);
			i.putExtra("udid", udid);
			i.putExtra("type", 0);
			i.putExtra("foot.date",
					DataFormat.dateToString(date, "yyyy-MM-dd"));
			// The calendar gets an earliest date and today as its latest date, both as yyyyMMdd.
			i.putExtra("minDate", "00010101");

			Calendar c = Calendar.getInstance();
			i.putExtra("maxDate",
					DataFormat.dateToString(c.getTime(), "yyyyMMdd"));

			// The result comes back through onActivityResult, which checks the result code, not
			// this request code.
			startActivityForResult(i, 1);
			break;
		case R.id.play_btn:
			long currentTimeMillis = System.currentTimeMillis();
			// A second tap within one second of the last accepted tap is ignored.
			if (currentTimeMillis - lastPlayClickTime > 1000) {
				lastPlayClickTime = currentTimeMillis;
				togglePlayback();
			}
			break;
		case R.id.level_point_btn:
		case R.id.display_level_point_btn:
			View legend = findViewById(R.id.display_level_point);
			View legendBtn = findViewById(R.id.display_level_point_btn);
			if (legend.getVisibility() == View.GONE) {
				legend.setVisibility(View.VISIBLE);
				legendBtn.setVisibility(View.GONE);
			} else {
				legend.setVisibility(View.GONE);
				legendBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.line_btn:
			if (polylines != null && !polylines.isEmpty()) {
				// The new state is the opposite of the first line's visibility and is remembered
				// in lineVisible so playback can restore it.
				lineVisible = !polylines.get(0).isVisible();
				setLineVisible(lineVisible);
			}
			break;

		default:
			Logger.warn(TAG, "Unknown: " + v.getId());
			break;
		}
	}

	/**
	 * Shows or hides every line and switches the button image to match.
	 */
	private void setLineVisible(boolean isVisible) {
		if (polylines != null && !polylines.isEmpty()) {

			ImageView btn = (ImageView) findViewById(R.id.line_btn);
			if (isVisible) {
				for (CPolyline polyline : polylines) {
					if (!polyline.isVisible()) {
						polyline.setVisible(true);
					}
				}
				btn.setImageResource(R.drawable.device_map_line_btn);
			} else {
				for (CPolyline polyline : polylines) {
					if (polyline.isVisible()) {
						polyline.setVisible(false);
					}
				}
				btn.setImageResource(R.drawable.device_map_point_btn);
			}

		}
	}

	private long lastPlayClickTime;

	/**
	 * Starts playback only when idle, with at least two points and no worker still alive; when
	 * playing, stops it.
	 */
	private void togglePlayback() {
		if (playState == 0) {
			if (locations != null && locations.size() > 1) {
				if (playThread == null || !playThread.isAlive()) {
					startPlayback();
				}
			} else {
				showToast(R.string.device_foot_cannot_play, Toast.LENGTH_SHORT);
			}
		} else if (playState == 1) {
			stopPlayback();
		}
	}

	/**
	 * 切换到某天的地图
	 * 
	 * @param strDate
	 *            格式yyyy-MM-dd
	 */
	public void swithToDay(String strDate) {
		if (StringUtils.isBlank(strDate)) {
			return;
		}

		Date day;
		try {
			day = DataFormat.stringToDate(strDate, "yyyy-MM-dd");
		} catch (ParseException e) {
			Logger.error(TAG, e.getMessage());
			return;
		}

		if (DateUtils.isSameDay(day, date)) {
			Logger.debug(TAG, "swithToDay，和当前显示的日期为同一天，不执行任何操作");
			return;
		}

		date = day;

		showDate(date);

		// 刷新地图
		loadDay(udid, date);

		// 重新生成本星期天数列表
		List<DayInfo> list = DaySelectorHelper.createWeekDays(date, true);
		// 标记有足迹的日期
		loadHasFootDays(list);

		daySelectorView.changeDateList(list);
		daySelectorView.updateView();
	}

	/**
	 * Builds the icon of a lower-layer point: a plain circle for level 1 or lower, and a numbered
	 * circle or, from order 10, a numbered rectangle above that. Only the level-1 icon is cached,
	 * so each numbered point gets its own bitmap.
	 */
	private CBitmapDescriptor createOutTimeIcon(int level, int order) {
		CBitmapDescriptor pointIcon;
		if (level <= 1 && outTimeIconCache != null) {
			pointIcon = outTimeIconCache;
		} else {
			if (level <= 1) {
				orderTextView.setText("");
				orderPointView
						.setBackgroundResource(R.drawable.device_foot_point_outtime_circle);
			} else {
				if (order < 10) {
					orderTextView.setTextColor(getResources().getColor(
							R.color.device_foot_time_outtime_text));
					orderTextView.setText(String.valueOf(order));
					orderPointView
							.setBackgroundResource(R.drawable.device_foot_point_outtime_circle);
				} else {
					orderTextView.setTextColor(getResources().getColor(
							R.color.device_foot_time_outtime_text));
					orderTextView.setText(String.valueOf(order));
					orderPointView
							.setBackgroundResource(R.drawable.device_foot_point_outtime_rectangle);
				}
			}

			int[] dimens = DeviceHelper.getFootPointWidthHeight(level, order,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) orderPointView.getLayoutParams();
			params.width = dimens[0];
			params.height = dimens[1];
			orderPointView.setLayoutParams(params);

			Bitmap bitmap;
			// A two-digit order uses the rectangle, so the view is measured without limits and its
			// measured width sets the bitmap size.
			if (level >= 2 && order >= 10) {
				// 10个以上的用矩形，要量原始大小
				orderPointView.measure(
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0,
								MeasureSpec.UNSPECIFIED));
				bitmap = ImageUtils.getBitmapFromView(orderPointContainer,
						Math.max(orderPointSize, orderPointView.getMeasuredWidth()));
			} else {
				bitmap = ImageUtils.getBitmapFromView(orderPointContainer, Math.max(orderPointSize, dimens[1]));
			}

			pointIcon = CBitmapDescriptor.fromBitmap(bitmap);

			if (level <= 1) {
				outTimeIconCache = pointIcon;
			}
		}
		return pointIcon;
	}

	/**
	 * Builds the icon of a display point from pointIconResIds: level 3 with order 4 uses row 0
	 * index 2, and level 3 with order 12 uses row 1 index 1. Only the level-1 icon is cached and
	 * reused.
	 */
	private CBitmapDescriptor createPointIcon(int level, int order) {
		CBitmapDescriptor pointIcon;
		if (level <= 1 && pointIconCache != null) {
			pointIcon = pointIconCache;
		} else {
			if (level <= 1) {
				orderTextView.setText("");
			} else {
				// -1 is the packed colour 0xFFFFFFFF, opaque white.
				orderTextView.setTextColor(-1);
				orderTextView.setText(String.valueOf(order));
			}

			int id = 0;
			if (level <= 1) {
				id = pointIconResIds[0][0];
			} else {
				if (order < 10) {
					id = pointIconResIds[0][level - 1];
				} else {
					id = pointIconResIds[1][level - 2];
				}
			}
			orderPointView.setBackgroundResource(id);

			int[] dimens = DeviceHelper.getFootPointWidthHeight(level, order,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) orderPointView.getLayoutParams();
			params.width = dimens[0];
			params.height = dimens[1];
			orderPointView.setLayoutParams(params);

			Bitmap bitmap;
			if (level >= 2 && order >= 10) {
				// 10个以上的用矩形，要量原始大小
				orderPointView.measure(
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0,
								MeasureSpec.UNSPECIFIED));
				bitmap = ImageUtils.getBitmapFromView(orderPointContainer,
						Math.max(orderPointSize, orderPointView.getMeasuredWidth()));
			} else {
				bitmap = ImageUtils.getBitmapFromView(orderPointContainer, Math.max(orderPointSize, dimens[1]));
			}

			pointIcon = CBitmapDescriptor.fromBitmap(bitmap);

			if (level <= 1) {
				pointIconCache = pointIcon;
			}
		}
		return pointIcon;
	}

	/**
	 * Showing the pager is all this does; the selected overlay is shown by selectMarker.
	 */
	private void showBottomMenu() {
		if (viewPager.getVisibility() != View.VISIBLE) {
			viewPager.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏弹出的底部菜单
	 */
	private void hideBottomMenu() {
		if (viewPager.getVisibility() != View.GONE) {
			viewPager.setVisibility(View.GONE);
		}

		if (selectedMarker != null) {
			if (selectedMarker.isVisible()) {
				selectedMarker.setVisible(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 switches days, using the "foot.date.new" extra.
		if (resultCode == 1) {
			String s = data.getStringExtra("foot.date.new");
			swithToDay(s);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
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
	 * playState is cleared first so the worker loop stops, and destroyed is set last; every posted
	 * runnable checks it before touching views.
	 */
	@Override
	protected void onDestroy() {
		playState = 0;
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}

		clearMarkers();

		CBitmapDescriptor icon;
		Bitmap bitmap;
		// The three cached icons are shared and skipped by clearMarkers, so their bitmaps are
		// recycled here.
		for (CBitmapDescriptor i : new CBitmapDescriptor[] { pointIconCache,
				outTimeIconCache, level1Icon }) {
			if ((icon = i) != null) {
				if (icon.getValue() != null
						&& icon.getValue() instanceof Bitmap) {
					bitmap = (Bitmap) icon.getValue();
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}

		super.onDestroy();

		destroyed = true;
	}

	/**
	 * Written on the UI thread and read by the playback thread, hence volatile.
	 */
	volatile boolean destroyed;

	/**
	 * 底部滑出菜单的适配器
	 */
	private class BottomMenuAdapter extends PagerAdapter {

		private List<CMarker> markers;
		private int smallTopMargin = UIHelper.convertDpToPxInt(FootMapActivity.this, 2);
		private int largeTopMargin = UIHelper.convertDpToPxInt(FootMapActivity.this, 4);

		/**
		 * The pager argument is not kept.
		 */
		public BottomMenuAdapter(ViewPager viewPager) {

		}

		@Override
		public int getCount() {
			return markers == null ? 0 : markers.size();
		}

		public void setMarkers(List<CMarker> markers) {
			this.markers = markers;
			notifyDataSetChanged();
		}

		public CMarker getMarker(int position) {
			if (markers == null || position < 0 || position >= markers.size()) {
				return null;
			}
			return markers.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View pagerItem = View.inflate(FootMapActivity.this,
					R.layout.foot_map_bottom_menu_item, null);

			final ImageView mark = (ImageView) pagerItem.findViewById(R.id.mark);
			final TextView order = (TextView) pagerItem.findViewById(R.id.tv_order);

			final TextView locationDesc = (TextView) pagerItem.findViewById(R.id.location_desc);
			final TextView address = (TextView) pagerItem.findViewById(R.id.address);
			final TextView timeDesc = (TextView) pagerItem.findViewById(R.id.time_desc);
			final TextView timeElapsed = (TextView) pagerItem.findViewById(R.id.time_elapsed);

			DeviceLocation location = locations.get(position);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) order.getLayoutParams();

			int level = location.getStayTimeLevel();
			int orderX = location.getOrder();

			// A day with a single point shows that point's badge on page 0; otherwise page 0 and
			// the last page show the start and end flags for the point's level.
			if (position == 0) {

				if (locations.size() == 1) {
					mark.setVisibility(View.GONE);
					order.setText(level < 2 ? "" : String.valueOf(orderX));
					order.setBackgroundResource(pointIconResIds[0][level - 1]);
					int[] dimens = DeviceHelper.getFootPointWidthHeight(
							level, orderX, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.width = dimens[0];
					params.height = dimens[1];
					params.topMargin = level <= 1 ? largeTopMargin
							: smallTopMargin;
					order.setLayoutParams(params);
					order.setVisibility(View.VISIBLE);
				} else {
					mark.setImageResource(LocationHelper.getStartIcon(level));
					mark.setVisibility(View.VISIBLE);
					order.setVisibility(View.GONE);
				}
			} else if (position == locations.size() - 1) {
				mark.setImageResource(LocationHelper.getEndIcon(level));
				mark.setVisibility(View.VISIBLE);
				order.setVisibility(View.GONE);
			} else {
				mark.setVisibility(View.GONE);
				order.setText(level < 2 ? "" : String.valueOf(orderX));
				// The middle badge uses the same background table and size rules as
				// createPointIcon, with a larger top margin for level 1 or lower.
				if (level <= 1) {
					order.setBackgroundResource(pointIconResIds[0][0]);
				} else {
					if (orderX < 10) {
						order.setBackgroundResource(pointIconResIds[0][level - 1]);
					} else {
						order.setBackgroundResource(pointIconResIds[1][level - 2]);
					}
				}

				int[] dimens = DeviceHelper.getFootPointWidthHeight(level,
						orderX, ViewGroup.LayoutParams.WRAP_CONTENT);

				params.width = dimens[0];
				params.height = dimens[1];
				params.topMargin = level <= 1 ? largeTopMargin : smallTopMargin;
				order.setLayoutParams(params);
				order.setVisibility(View.VISIBLE);
			}

			String desc = LocationHelper.formatLandmark(location);
			locationDesc.setText(desc);
			desc = LocationHelper.formatAddress(location);
			address.setText(desc);

			// formatTimeOfFoot returns the time range at index 0 and the elapsed text at index 1.
			String[] times = DeviceHelper.formatTimeOfFoot(date,
					location.getBegin(), location.getTime());

			timeDesc.setText(times[0]);
			timeElapsed.setText(times[1]);

			// When the address is present, the accuracy text is appended to it with a two-space
			// gap in an 11-size span.
			if (!StringUtils.isEmpty(desc)) {
				String appendText = DeviceHelper.formatAccuracyText(
						FootMapActivity.this, location);
				appendText = "  " + appendText;

				if (!TextUtils.isEmpty(appendText)) {
					address.append(TextStyleUtils.makeSpannableString(
							appendText, 11, getResources().getColor(
									R.color.care_normal_text_color), 0));
				}
			}

			container.addView(pagerItem);
			return pagerItem;
		}
	}
}
