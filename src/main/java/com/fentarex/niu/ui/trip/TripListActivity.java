/*
 * Shows a device's trip history day by day in a pull-to-refresh list that can grow in both
 * directions. Pulling from the end loads the day before startDate and appends it at the bottom;
 * pulling from the top loads the day after endDate and inserts it at the top, stopping at today.
 * Each day first fetches the trip list through ebicycleRequest and then, if there are trips, the
 * day's location points through footRequest. The points are matched to the trips and cut into
 * roughly 2 km numbered segments before the day goes into TripAdapter under a date header. The
 * calendar field is shared by the loaders, the refresh handler and the adapter, so each user sets
 * it before reading it.
 */
package com.fentarex.niu.ui.trip;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalrotor.map.model.CLatLng;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.LocationObject;
import com.fentarex.niu.entity.ebicycle.EbicycleFootTripObject;
import com.fentarex.niu.entity.ebicycle.EbicycleFootTripObject.FootTrip;
import com.fentarex.niu.support.LocationFilter;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.support.data.FootDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.ui.ebicycle.EbicycleTripActivity;
import com.fentarex.niu.util.MathUtils;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TripListActivity extends CommonActivity {

	private static final String TAG = TripListActivity.class.getSimpleName();

	/**
	 * Shared, mutable date scratchpad: onRefresh, handleLoadError, loadTripsForDate and
	 * TripAdapter.getView all overwrite it, so no code may rely on a value left in it by another
	 * method.
	 */
	private Calendar calendar;

	/**
	 * Oldest day already in the list; moved back one day per bottom load and moved forward again
	 * if that load fails with a network error.
	 */
	private Date startDate;

	/**
	 * Newest day already in the list; moved forward one day per top load, never past today, and
	 * moved back again if that load fails with a network error.
	 */
	private Date endDate;

	/**
	 * Only used to end the pull-to-refresh animation after a short delay; onDestroy clears its
	 * pending messages.
	 */
	private Handler handler;

	private EbicycleDataRequest ebicycleRequest;

	private FootDataRequest footRequest;

	private String udid;

	private DeviceConfig deviceConfig;
	/**
	 * Shown for the first load only; dismissLoadingDialog nulls it, so later loads never show or
	 * touch it again.
	 */
	private Dialog loadingDialog;

	private PullToRefreshListView listView;
	private TripAdapter adapter;

	private final float sectionDistanceKm;
	private final float minSectionDistanceKm;

	public TripListActivity() {
		super(TAG, R.string.trip_history, true);
		sectionDistanceKm = 2.0f;
		minSectionDistanceKm = 0.5f;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_list_activity);
		setSlideFinishEnable(false);
		initViews();
	}

	private void initViews() {
		Intent intent = this.getIntent();
		udid = intent.getStringExtra("udid");

		deviceConfig = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);

		// The extra is a Unix time in seconds, so it is multiplied by 1000 for the calendar; a
		// missing or non-positive value falls back to today.
		int tripDate = intent.getIntExtra("tripDate", -1);

		calendar = Calendar.getInstance();
		if (tripDate > 0) {
			calendar.setTimeInMillis(tripDate * 1000L);
			startDate = endDate = calendar.getTime();
		} else {
			startDate = endDate = new Date();
		}
		ebicycleRequest = new EbicycleDataRequest(this, TripListActivity.class);
		footRequest = new FootDataRequest(this, TripListActivity.class);

		int currentId = intent.getIntExtra("currentId", -1);

		// currentId marks the trip to highlight with a blue dot; -1 matches no trip because the
		// adapter only compares ids above zero.
		adapter = new TripAdapter(null, currentId);

		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setScrollingWhileRefreshingEnabled(true);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);

		ListView lvDevices = listView.getRefreshableView();
		lvDevices.setFastScrollEnabled(false);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Drops any load still in flight, so its callbacks cannot add a day after the
				// dates have moved on.
				MyVolley.cancelAllRequest(TripListActivity.class.getName());
				int from = refreshView.freshFromTopOrEnd();
				switch (from) {
				// Bottom pull: when the list already has rows the range grows one day back; on an
				// empty list startDate is retried as it is.
				case 2: {
					// 加载前一天，追加到底部
					if (adapter.getCount() > 0) {
						calendar.setTime(startDate);
						calendar.add(Calendar.DAY_OF_MONTH, -1);
						startDate = calendar.getTime();
					}
					loadTripsForDate(startDate, from);
					break;
				}
				case 1: {
					// 加载后一天，插入到顶部
					calendar = Calendar.getInstance();
					Date today = calendar.getTime();
					// Refuses to load past today; the refresh still has to be finished, or the
					// spinner would keep running.
					if (com.fentarex.niu.util.DateUtils.compareDay(endDate, today) >= 0) {
						showToast(getString(R.string.pull_to_refresh_load_to_latest_day_label));
						onLoadFinished(from);
						break;
					}

					if (adapter.getCount() > 0) {
						calendar.setTime(endDate);
						calendar.add(Calendar.DAY_OF_MONTH, 1);
						endDate = calendar.getTime();
					}
					loadTripsForDate(endDate, from);
					break;
				}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list view's positions are one ahead of the adapter's indices, so one is
				// subtracted, and positions outside the adapter are ignored.
				position = position - 1;
				if (position >= 0 && position <= adapter.getCount() - 1) {
					Object obj = adapter.getItem(position);
					if (adapter.getItemViewType(position) == TripAdapter.ITEM_VIEW_TYPE_TRIP) {
						// Only trip rows open a detail screen; any EbicycleTripActivity already
						// open is finished first, and the new one is told to hide its history
						// button.
						MyScreenManager.getInstance().finishActivity(EbicycleTripActivity.class);
						Intent intent = new Intent(TripListActivity.this, EbicycleTripActivity.class);
						intent.putExtra("udid", udid);
						EbicycleFootTripObject.FootTrip trip = ((EbicycleFootTripObject.FootTrip) obj);
						Integer tripid = trip.getTripid();
						if (tripid != null) {
							intent.putExtra("currentId", tripid.intValue());
						}
						intent.putExtra("hideHistoryTripBtn", true);
						startActivity(intent);
					}
				}
			}

		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				listView.onRefreshComplete();
			}
		};

		loadingDialog = UIHelper.showCommonLoadingDiaLog(this);

		// The first load goes to the top (from 1) on the empty list, so the date header and its
		// trips land in header-first order.
		loadTripsForDate(endDate, 1);
	}

	/**
	 * Second stage of a day's load: the location points are filtered, matched to trips (which
	 * needs both in the same time order), and only then is the trip list reversed for display.
	 */
	private void loadFootData(final Date date, final int from, final List<EbicycleFootTripObject.FootTrip> trips) {
		DataRequestListener<LocationObject> listener = new DataRequestListener<LocationObject>() {
			@Override
			public void onSuccessResponse(LocationObject response, int requestCode) {
				LocationFilter.filterForFoot(deviceConfig, date, response.getLocation());
				matchFootsToTrips(response.getLocation(), trips);
				// The reversal runs after matching because bindFootIndexes walks the trips and the
				// points forward together.
				if (trips != null && !trips.isEmpty()) {
					Collections.reverse(trips);
				}
				addTripsToList(date, from, trips);
			}

			@Override
			public boolean onErrorResponse(DataRequestException exception, int requestCode) {
				handleLoadError(exception, date, from);
				return false;
			}
		};
		footRequest.getFootList(udid, date, listener, false);
	}

	/**
	 * Splits errors into two kinds. A "network error" message rolls back the date step of this
	 * load, so the next pull retries the same day, and it adds no row. Any other error, or a null
	 * exception, shows the day as having no trips.
	 */
	private void handleLoadError(DataRequestException exception, Date date, int from) {
		if (exception != null && "network error".equals(exception.getMessage())) {
			// The rollback happens only while more than one day is loaded. Example: the list holds
			// the 10th to the 12th, a bottom pull moves startDate to the 9th, and the load fails,
			// so startDate returns to the 10th.
			if (com.fentarex.niu.util.DateUtils.compareDay(endDate, startDate) > 0) {
				calendar.setTime(date);
				switch (from) {
				case 2: {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					startDate = calendar.getTime();
					break;
				}
				case 1: {
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					endDate = calendar.getTime();
					break;
				}
				default:
					break;
				}
			}
			delayStopRefresh();
			dismissLoadingDialog();
		} else {
			addTripsToList(date, from, null);
		}
	}

	/**
	 * Runs bindFootIndexes first, which may drop trips, then numbers segments trip by trip,
	 * passing each call's returned pair into the next.
	 */
	private void matchFootsToTrips(List<DeviceLocation> locationList, List<FootTrip> trips) {
		if (trips == null || trips.isEmpty() || locationList == null || locationList.isEmpty()) {
			return;
		}
		bindFootIndexes(locationList, trips);
		int tripNum = trips.size();
		// Pair carried between trips: the previous trip's last point index and the running segment
		// counter for the whole day.
		int[] tuple = new int[] { 0, 0 };
		for (int i = 0; i < tripNum; ++i) {
			FootTrip trip = trips.get(i);
			tuple = computeTripSegments(tuple[0], tuple[1], trip.getFootStartIndex(), trip.getFootEndIndex(), locationList,
					trip);
		}
	}

	/**
	 * Sets the trip's tripStart and tripEnd to numbers on a counter that runs through the whole
	 * day, cutting the trip's path into sections of roughly 2 km. It returns {footEnd, counter}
	 * for the next trip. Here lastFootStart receives the previous trip's footEnd, not its start.
	 */
	private int[] computeTripSegments(int lastFootStart, int lastFootEnd, int footStart, int footEnd,
			List<DeviceLocation> locationList, FootTrip trip) {
		int locationNum = this.countLocations(locationList);

		int maxLocationIndex = locationNum - 1;
		// A point range that is out of bounds leaves the trip's segment numbers unset and the
		// counter unchanged.
		if (footStart < 0 || footEnd < footStart || footEnd > maxLocationIndex) {
			return new int[] { footEnd, lastFootEnd };
		}

		// A trip with a single point, neither the first nor the last of the day, that begins after
		// the previous trip gets exactly one new segment number.
		if (footStart == footEnd && footEnd < maxLocationIndex && footStart > 0 && footStart > lastFootStart) {
			if (footStart > lastFootStart) {
				lastFootEnd++;
			}
			trip.setTripStart(lastFootEnd);
			trip.setTripEnd(lastFootEnd);
			return new int[] { footEnd, lastFootEnd };
		}

		// A trip that starts on the point where the previous one ended continues that segment
		// number; otherwise it opens the next one. The number is never below 1.
		trip.setTripStart(lastFootEnd < 1 ? 1 : lastFootEnd);
		if (footStart > lastFootStart) {
			lastFootEnd++;
			trip.setTripStart(lastFootEnd);
		}

		// distances[k] holds the length in km of the gap from point footStart+k to the next point.
		final int len = footEnd - footStart;
		float[] distances = new float[len];
		int i = 0;
		int j = footStart + 1;
		float totalDistance = 0;
		float distance = 0;
		DeviceLocation loc1 = locationList.get(footStart);
		DeviceLocation loc2 = null;
		for (; j <= footEnd; i++, j++) {
			loc2 = locationList.get(j);
			// 2个fix点之间的距离
			distance = distanceKm(loc1, loc2);
			distances[i] = distance;

			totalDistance += distance;
			loc1 = loc2;
		}
		// 段数
		int stepsNum = Math.round(totalDistance / 2);
		// The section count is the total length divided by 2 km and rounded, e.g. 5.2 km gives 3
		// sections of about 1.733 km. A trip of at most one section that does not reach the day's
		// last point simply takes one more number.
		if (stepsNum <= 1 && footEnd < maxLocationIndex && footEnd > 0 && footEnd > lastFootStart) {
			lastFootEnd++;
			trip.setTripEnd(lastFootEnd);
			return new int[] { footEnd, lastFootEnd };
		}
		// 每个小段行程
		float sectionLength = totalDistance / stepsNum;
		float pre = 0;
		float cur = 0;
		// Walks the gaps, adding their lengths into pre, and moves the counter on each time a
		// section length is filled.
		for (i = footStart; i < footEnd; i++) {
			cur = distances[i - footStart];
			// This gap fills the current section, and its leftover may hold more whole sections.
			// Example: with a section of 1.733 km, pre 1.5 and cur 0.5, the leftover is 0.267 km,
			// steps is 1, and pre becomes 0.267.
			if (pre + cur > sectionLength) {
				// 当前消化剩余
				cur = cur - (sectionLength - pre);
				// 剩余能拆出多少完整段
				int steps = (int) (1 + (cur / sectionLength));
				// One step closes the section just filled, plus one for each whole section inside
				// the leftover.
				for (int l = 1; l <= steps; l++) {
					// On the final gap of a trip that reaches the day's last point, the last step
					// is not counted when less than 0.5 km remains.
					if (!(footEnd >= maxLocationIndex && i == footEnd - 1 && l == steps && cur - (steps - 1) * sectionLength < 0.5f)) {
						lastFootEnd++;
					}
				}
				// What is carried into the next gap is the part of the leftover beyond its whole
				// sections.
				pre = cur - (steps - 1) * sectionLength;
			} else if (pre + cur == sectionLength && (i + 1 < maxLocationIndex)) {
				// pre清零，等下一次循环累加
				lastFootEnd++;
				// An exact fit closes the section and starts pre again from zero, unless the next
				// point is the day's last point.
				pre = 0;
			} else {
				pre += cur;
				// The last gap leaves a remainder. If the trip does not end on the day's last
				// point, the remainder becomes one more section. Below 0.5 km the decrement
				// cancels the increment, so the remainder joins the previous section instead.
				if (i == footEnd - 1 && pre > 0) {
					if (footEnd < maxLocationIndex) {
						if (pre < 0.5f) {
							// 单个点不足500米不按一段算，划给前面一段
							lastFootEnd--;
						}
						lastFootEnd++;
					}
				}
			}
		}

		trip.setTripEnd(lastFootEnd);
		return new int[] { footEnd, lastFootEnd };
	}

	/**
	 * 计算两个点的距离，单位：公里
	 */
	private float distanceKm(DeviceLocation loc1, DeviceLocation loc2) {
		// Each location is converted to a map coordinate first; the map utility's distance is
		// divided by 1000 to give kilometres.
		CLatLng pos1 = LocationHelper.getPosition(loc1);
		CLatLng pos2 = LocationHelper.getPosition(loc2);
		return MapApi.getMapUtils().calculateDistance(pos1, pos2) / 1000.0f;
	}

	private int countLocations(List<DeviceLocation> locations) {
		// Returns 0 for a null or empty list and caps the count at 10000, so points past that
		// index are never matched or segmented.
		return locations != null && !locations.isEmpty() ? Math.min(locations.size(), 10000) : 0;
	}

	/**
	 * 为每个trip记录对应足迹的起止索引
	 */
	private void bindFootIndexes(List<DeviceLocation> locationList, List<FootTrip> trips) {
		int locationNum = this.countLocations(locationList);
		int tripNum = trips.size();
		// Cursor into the points that is shared by all trips, so each trip's scan starts where the
		// previous trip's last matching point was.
		int footIdx = 0;
		Iterator<FootTrip> tripIte = trips.iterator();
		while (tripIte.hasNext()) {
			FootTrip trip = tripIte.next();
			// Null trips, trips without begin or end, and trips with begin after end are removed
			// from the caller's list.
			if (trip == null) {
				tripIte.remove();
				continue;
			}
			trip.setFootStartIndex(-1);
			trip.setFootEndIndex(-1);

			Integer begin = trip.getBegin();
			Integer end = trip.getEnd();
			if (begin == null || end == null || begin.intValue() > end.intValue()) {
				tripIte.remove();
				continue;
			}

			int iii = -1;
			int jjj = -1;
			int lastFootIdx = footIdx;
			while (footIdx < locationNum) {
				DeviceLocation loc = locationList.get(footIdx);
				int fix = loc.getTime();

				int begin1 = loc.getBegin();
				// A point belongs to the trip when its own time, or its non-zero begin, falls
				// within the trip's begin to end range (both ends included).
				if ((fix <= end.intValue() && fix >= begin.intValue())// fix时间在行程时间范围内
						|| (begin1 > 0 && begin1 >= begin.intValue() && begin1 <= end.intValue()) // begin时间在行程时间范围内
				) {
					iii = iii != -1 ? iii : footIdx;
					lastFootIdx = footIdx;
					jjj = footIdx;
					footIdx++;
					continue;
				}
				// The scan stops at the first point that lies wholly after the trip; points before
				// the trip are skipped.
				if (begin1 > end.intValue() || (begin1 == 0 && fix > end.intValue())) { // 已超出行程时间范围
					break;
				}
				footIdx++;
			}
			// Rewinds to the last match, or to where this trip's scan started, so the next trip
			// can share the boundary point.
			footIdx = lastFootIdx;
			// A trip that matches no point is dropped.
			if (iii < 0 || jjj < 0 || jjj < iii) {
				tripIte.remove();
				continue;
			}

			trip.setFootStartIndex(iii);
			trip.setFootEndIndex(jjj);
			// These flags make fillMarkers draw the start and end markers for trips that touch the
			// day's first or last point.
			if (iii == 0) {
				trip.setContainsFirstFoot(true);
			}
			if (jjj == locationNum - 1) {
				trip.setContainsLastFoot(true);
			}
		}

		// Second pass: a trip whose start is less than 2 km of path after the previous trip's end,
		// or after the day's first point for the first trip, is stretched back to begin there.
		tripNum = trips.size();
		if (tripNum > 0) {
			int preTripEnd = 0;
			for (int i = 0; i < tripNum; i++) {
				FootTrip trip = trips.get(i);
				int startFoot = trip.getFootStartIndex();
				int endFoot = trip.getFootEndIndex();
				if (i == 0 && startFoot > 0) {
					float distance = 0;
					for (int footIdx1 = 0; footIdx1 < startFoot; footIdx1++) {
						DeviceLocation loc1 = locationList.get(footIdx1);
						DeviceLocation loc2 = locationList.get(footIdx1 + 1);
						distance += distanceKm(loc1, loc2);
					}
					if (distance < 2) {
						trip.setFootStartIndex(0);
						trip.setContainsFirstFoot(true);
					}
				} else if (i > 0 && startFoot > preTripEnd) {
					// Example: the previous trip ends at point 7, this one starts at point 10, and
					// the path from 7 to 10 measures 1.2 km, so the start becomes 7.
					float distance = 0;
					for (int footIdx1 = preTripEnd; footIdx1 < startFoot; footIdx1++) {
						DeviceLocation loc1 = locationList.get(footIdx1);
						DeviceLocation loc2 = locationList.get(footIdx1 + 1);
						distance += distanceKm(loc1, loc2);
					}
					if (distance < 2) {
						trip.setFootStartIndex(preTripEnd);
						if (preTripEnd == 0) {
							trip.setContainsFirstFoot(true);
						}
					}
				}
				// Uses this trip's original end point, not any stretched start.
				preTripEnd = endFoot;
			}
		}
	}

	private void onLoadFinished(int from) {
		adapter.notifyDataSetChanged();
		if (from == 2) {
			// A bottom load also moves the list's selection to a fixed row.
			listView.getRefreshableView().setSelection(130);
		}
		delayStopRefresh();
	}

	/**
	 * Stops the refresh animation through handler after 200 ms instead of at once.
	 */
	private void delayStopRefresh() {
		handler.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * First stage of a day's load: the date is formatted with the resource pattern and its trips
	 * are requested; only a non-empty result goes on to fetch the day's points.
	 */
	private void loadTripsForDate(final Date date, final int from) {
		calendar.setTime(date);
		SimpleDateFormat format = new SimpleDateFormat(getString(R.string.trip_yyyymmdd_format));
		String dateStr = format.format(calendar.getTime());
		ebicycleRequest.getFootTrip(udid, dateStr, new DataRequestListener<EbicycleFootTripObject>() {
			@Override
			public void onSuccessResponse(EbicycleFootTripObject ebo, int requestCode) {
				List<EbicycleFootTripObject.FootTrip> trips = ebo.getTrips();
				Log.i(TAG, "onSuccessResponse`: " + (trips != null ? trips.size() : 0));
				if (trips != null && !trips.isEmpty()) {
					loadFootData(date, from, trips);
				} else {
					addTripsToList(date, from, null);
				}
			}

			@Override
			public boolean onErrorResponse(DataRequestException exception, int requestCode) {
				handleLoadError(exception, date, from);
				return false;
			}
		});

	}

	/**
	 * Keeps the order where each date header sits directly above its own rows, which TripAdapter's
	 * row-type and line logic rely on. A day with no trips gets a null row instead.
	 */
	private void addTripsToList(Date date, int from, List<EbicycleFootTripObject.FootTrip> trips) {
		switch (from) {
		// Bottom: header first, then the rows, both appended.
		case 2: {
			adapter.addDataFromBottom(date);
			if (trips != null && !trips.isEmpty()) {
				adapter.addAllDataFromBottom(trips);
			} else {
				adapter.addDataFromBottom(null);
			}
			break;
		}
		// Top: the rows are inserted at index 0 first and the header after them, so the header
		// ends up above. Example: [D12, a] becomes [x, y, D12, a] and then [D13, x, y, D12, a].
		case 1: {
			if (trips != null && !trips.isEmpty()) {
				adapter.addAllDataFromTop(trips);
			} else {
				adapter.addDataFromTop(null);
			}
			adapter.addDataFromTop(date);
			break;
		}
		default:
			break;
		}
		onLoadFinished(from);
		dismissLoadingDialog();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			// Clearing the field makes later calls do nothing.
			loadingDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page-view tracking through TCAgent starts here and ends in onPause, under the same page
		// name.
		TCAgent.onPageStart(this, getResources().getString(R.string.TripListActivity_text));
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, getResources().getString(R.string.TripListActivity_text));
	}

	@Override
	protected void onDestroy() {
		// Drops a delayed stop-refresh message, so it cannot reach the list after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Shows one flat list with three kinds of rows, chosen by each element's class: a Date is a
	 * day header, a FootTrip is a trip row, and null means the day has no trips.
	 */
	private class TripAdapter extends BaseAdapter {

		private static final int ITEM_VIEW_TYPE_DATE = 0;
		private static final int ITEM_VIEW_TYPE_TRIP = 1;
		private static final int ITEM_VIEW_TYPE_NO_TRIP = 2;

		private SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.trip_date_format));
		private SimpleDateFormat timeFormat = new SimpleDateFormat(getString(R.string.trip_time_format));
		private SimpleDateFormat dayFormat = new SimpleDateFormat(getString(R.string.trip_day_format));
		private LinearLayout.LayoutParams markerLayoutParams;
		private float markerAreaWidth;
		private List<Object> footTrips;
		private int currentId;

		public TripAdapter(List<Object> huntings, int currentId) {
			super();
			footTrips = huntings;
			if (footTrips == null) {
				footTrips = new LinkedList<Object>();
			}

			this.currentId = currentId;

			// Every marker shares these params: 22 dp wide (rounded), 16 dp high, with a 5 dp left
			// margin; fillMarkers uses them to work out how many markers fit.
			markerLayoutParams = new LinearLayout.LayoutParams((int) (UIHelper.convertDpToPx(TripListActivity.this, 22) + 0.5f),
					(int) UIHelper.convertDpToPx(TripListActivity.this, 16));
			markerLayoutParams.leftMargin = UIHelper.convertDpToPxInt(TripListActivity.this, 5);

			// Row width left for the time text plus the markers, which is the screen width minus
			// 38 dp.
			markerAreaWidth = PhoneInfoUtils.getScreenWidth(TripListActivity.this)
					- UIHelper.convertDpToPx(TripListActivity.this, 38);
		}

		/**
		 * Inserts at index 0; addTripsToList calls this after addAllDataFromTop so that the date
		 * header ends up above its trips.
		 */
		public void addDataFromTop(Object hunting) {
			Log.i(TAG, "addDataFromTop: ");
			footTrips.add(0, hunting);
		}

		public void addDataFromBottom(Object hunting) {
			Log.i(TAG, "addDataFromBottom: ");
			footTrips.add(hunting);
		}

		public void addAllDataFromTop(List<?> mores) {
			Log.i(TAG, "addAllDataFromTop: " + mores.size());
			footTrips.addAll(0, mores);
		}

		public void addAllDataFromBottom(List<?> mores) {
			Log.i(TAG, "addAllDataFromBottom: ");
			footTrips.addAll(mores);
		}

		@Override
		public int getCount() {
			return footTrips.size();
		}

		@Override
		public Object getItem(int position) {
			return footTrips.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * The type follows only from the element's class; it drives both getView and the
		 * item-click check.
		 */
		@Override
		public int getItemViewType(int position) {
			Object item = getItem(position);
			if (item == null) {
				return ITEM_VIEW_TYPE_NO_TRIP;
			}
			if (item instanceof Date) {
				return ITEM_VIEW_TYPE_DATE;
			}
			return ITEM_VIEW_TYPE_TRIP;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			switch (viewType) {
			case ITEM_VIEW_TYPE_DATE: {
				ViewHolderDate holder = null;
				// The holder pattern: a new view keeps its child views in its tag, and a recycled
				// view reads them back.
				if (convertView == null) {
					holder = new ViewHolderDate();
					convertView = View.inflate(AppContext.getInstance(), R.layout.foot_list_date_item, null);
					holder.dateText = (TextView) convertView.findViewById(R.id.date);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderDate) convertView.getTag();
				}
				Date date = (Date) getItem(position);
				holder.dateText.setText(dateFormat.format(date));
				break;
			}
			case ITEM_VIEW_TYPE_TRIP: {
				ViewHolderTrip holder = null;
				if (convertView == null) {
					holder = new ViewHolderTrip();
					convertView = View.inflate(AppContext.getInstance(), R.layout.trip_list_item, null);
					holder.verline1 = convertView.findViewById(R.id.trip_verline1);
					holder.verline2 = convertView.findViewById(R.id.trip_verline2);
					holder.dot = convertView.findViewById(R.id.trip_dot);
					holder.timeText = (TextView) convertView.findViewById(R.id.trip_time);
					holder.markerParent = (LinearLayout) convertView.findViewById(R.id.trip_marker_parent);
					holder.distanceText = (TextView) convertView.findViewById(R.id.trip_distance);
					holder.durationText = (TextView) convertView.findViewById(R.id.trip_duation);
					holder.speedText = (TextView) convertView.findViewById(R.id.trip_speed);
					holder.horizontalLine = convertView.findViewById(R.id.trip_horline);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderTrip) convertView.getTag();
				}
				// A trip row always has a header or another trip above it, because each day's
				// header is put above its rows, so position-1 is never negative here.
				int lastType = getItemViewType(position - 1);
				// The end of the list counts as a date, so the last trip is drawn as the end of
				// its day.
				int nextType = position >= getCount() - 1 ? 0 : getItemViewType(position + 1);
				// Timeline lines: a day's first trip hides the line above its dot, and a day's
				// last trip hides the lines below it; a lone trip hides all three.
				if (lastType == ITEM_VIEW_TYPE_DATE && nextType == ITEM_VIEW_TYPE_DATE) {
					holder.verline1.setVisibility(View.INVISIBLE);
					holder.verline2.setVisibility(View.INVISIBLE);
					holder.horizontalLine.setVisibility(View.INVISIBLE);
				} else if (lastType == ITEM_VIEW_TYPE_DATE && nextType == ITEM_VIEW_TYPE_TRIP) {
					holder.verline1.setVisibility(View.INVISIBLE);
					holder.verline2.setVisibility(View.VISIBLE);
					holder.horizontalLine.setVisibility(View.VISIBLE);
				} else if (lastType == ITEM_VIEW_TYPE_TRIP && nextType == ITEM_VIEW_TYPE_DATE) {
					holder.verline1.setVisibility(View.VISIBLE);
					holder.verline2.setVisibility(View.INVISIBLE);
					holder.horizontalLine.setVisibility(View.INVISIBLE);
				} else if (lastType == ITEM_VIEW_TYPE_TRIP && nextType == ITEM_VIEW_TYPE_TRIP) {
					holder.verline1.setVisibility(View.VISIBLE);
					holder.verline2.setVisibility(View.VISIBLE);
					holder.horizontalLine.setVisibility(View.VISIBLE);
				}
				FootTrip footTrip = (FootTrip) getItem(position);
				// The highlight only applies when currentId is positive and matches the trip's id.
				if (this.currentId > 0 && footTrip.getTripid() != null && footTrip.getTripid().intValue() == this.currentId) {
					holder.dot.setBackgroundResource(R.drawable.blue_dot);
				} else {
					holder.dot.setBackgroundResource(R.drawable.gray_dot);
				}
				Integer begin = footTrip.getBegin();
				Integer end = footTrip.getEnd();
				Date beginTime = null;
				Date endTime = null;
				String bTime = null;
				String eTime = null;
				if (begin != null) {
					// Begin and end are Unix seconds; this borrows the activity's shared calendar.
					calendar.setTimeInMillis(begin.intValue() * 1000L);
					beginTime = calendar.getTime();
					bTime = timeFormat.format(beginTime);
				}
				if (end != null) {
					calendar.setTimeInMillis(end.intValue() * 1000L);
					endTime = calendar.getTime();
					eTime = timeFormat.format(endTime);
				}
				String text = null;
				// A trip that crosses midnight shows the day with both times. Otherwise it shows
				// one time when only one is known or both are the same, e.g. 08:15 to 08:15 gives
				// "08:15".
				if (beginTime != null && endTime != null && !com.fentarex.niu.util.DateUtils.isSameDay(beginTime, endTime)) {
					text = dayFormat.format(beginTime) + bTime + " - " + dayFormat.format(endTime) + eTime;
				} else if (bTime == null && eTime != null) {
					text = eTime;
				} else if (bTime != null && eTime == null) {
					text = bTime;
				} else if (bTime != null && eTime != null) {
					if (!bTime.equals(eTime)) {
						text = bTime + " - " + eTime;
					} else {
						text = bTime;
					}
				}
				holder.timeText.setText(text != null ? text : "");
				Float mileage = footTrip.getMileage();
				String distance = mileage != null ? MathUtils.formatDecimalToStringRound(mileage.floatValue(), 1) : "0";
				holder.distanceText.setText(distance);

				// The room left for markers is what remains after the width of the time text as it
				// will be drawn.
				float markersAreaWidth = markerAreaWidth - holder.timeText.getPaint().measureText(text == null ? "" : text);

				int nextTripEnd = -2;
				if (position + 1 < getCount() && ITEM_VIEW_TYPE_TRIP == getItemViewType(position + 1)) {
					FootTrip nextTrip = (FootTrip) getItem(position + 1);
					nextTripEnd = nextTrip.getTripEnd();
				}
				fillMarkers(footTrip, holder.markerParent, markersAreaWidth, nextTripEnd);

				// Duration in seconds; it is null when either end of the trip is missing.
				Integer duration = begin != null && end != null ? (end.intValue() - begin.intValue()) : null;
				holder.durationText.setText(formatDuration(duration));

				if (mileage != null && duration != null && duration.intValue() > 0) { // 速度(km/h)= 里程(km) /
																						// 时间(h)
					double hour = duration.intValue() / 3600.0;
					// Example: 6.0 km over 1800 s is 0.5 h, which shows as 12.0.
					double speed = mileage.floatValue() / hour;
					holder.speedText.setText(MathUtils.formatDecimalToStringRound(speed, 1));
				} else {
					holder.speedText.setText("0");
				}
				break;
			}
			case ITEM_VIEW_TYPE_NO_TRIP: {
				if (convertView == null) {
					convertView = View.inflate(AppContext.getInstance(), R.layout.trip_list_no_trip_item, null);
				}
				break;
			}
			}
			return convertView;
		}

		/**
		 * Turns seconds into hh:mm with minutes rounded down. Example: 3725 s gives "01:02". Null
		 * or non-positive gives "00:00".
		 */
		private String formatDuration(Integer duration) {
			String text;
			if (duration != null && duration.intValue() > 0) {
				int h1 = duration.intValue() / 3600;
				int h2 = (duration.intValue() - h1 * 60 * 60) / 60;
				String s1 = h1 >= 10 ? String.valueOf(h1) : (h1 > 0 ? "0" + h1 : "00");
				// A positive duration under one minute shows "00:01" rather than "00:00"; a whole
				// hour such as 3600 s gives "01:00".
				String s2 = h2 >= 10 ? String.valueOf(h2) : (h2 > 0 ? ("0" + h2) : (h1 == 0 ? "01" : "00"));
				text = s1 + ":" + s2;
			} else {
				text = "00:00";
			}
			return text;
		}

		/**
		 * Draws a row of markers: an optional start marker, the numbers tripStart to tripEnd (only
		 * when tripStart is positive), and an optional end marker. When they do not fit, a run of
		 * numbers is replaced by one ellipsis marker.
		 */
		private void fillMarkers(FootTrip footTrip, LinearLayout markerParent, float markersAreaWidth, int nextTripEnd) {
			markerParent.removeAllViews();
			boolean containsFirstFoot = footTrip.getContainsFirstFoot();
			boolean containsLastFoot = footTrip.getContainsLastFoot();
			int preStart = footTrip.getTripStart();
			int preEnd = footTrip.getTripEnd();
			int totalMarkersNum = (containsFirstFoot ? 1 : 0) + (preStart > 0 ? preEnd - preStart + 1 : 0) + (containsLastFoot ? 1 : 0);
			// Number of whole marker slots, each one marker width plus its margin, that fit in the
			// space left.
			int visibleMarkersNum = (int) Math.floor(markersAreaWidth / (markerLayoutParams.width + markerLayoutParams.leftMargin));

			TextView markerView = null;
			if (containsFirstFoot) {
				markerView = createMarkerView(markerParent);
				markerView.setText(R.string.trip_start);
				markerView.setBackgroundResource(R.drawable.trip_num_bg_green);
			}
			if (preStart > 0) {
				// /===================== 省略计算 ======================/
				int ellipsisStart = 0;
				int ellipsisEnd = 0;
				// Example: segments 1 to 10 with start and end markers make 12, and 8 fit, so
				// overflow is 4. notOverflow is 6, so the ellipsis ends at 8 and starts at 4, and
				// the row reads Start 1 2 3 … 9 10 End.
				int overflow = totalMarkersNum - visibleMarkersNum;
				if (overflow > 0) {
					int count = preEnd - preStart + 1;
					if (count >= 3) {// 不少于3项才需要考虑省略显示
						int notOverflow = count - overflow;
						if (notOverflow >= 4) { // 不溢出的项不少于4，倒数第二项可显示
							ellipsisEnd = preEnd - 2;
						} else {
							ellipsisEnd = preEnd - 1; // 否则省略号紧挨末项
						}
						// 寻找省略号起始点
						ellipsisStart = ellipsisEnd - overflow;
						// Clamped so that the ellipsis never takes in numbers before this trip's
						// first segment.
						if (ellipsisStart < preStart) {
							ellipsisStart = preStart;
						}
					}
				}
				// /===================== 省略计算 ======================/
				for (int i = preStart; i <= preEnd; i++) {
					// With no overflow both ellipsis bounds stay 0, and since i starts at 1 or
					// more, every number is drawn.
					if (i >= ellipsisStart && i <= ellipsisEnd) {
						if (i == ellipsisEnd) {
							markerView = createMarkerView(markerParent);
							markerView.setText(R.string.trip_ellipsis);
							markerView.setBackgroundResource(R.drawable.trip_num_bg_gray);
						}
					} else {
						markerView = createMarkerView(markerParent);
						markerView.setText(String.valueOf(i));
						// The first number is red when there is no start marker and the last is
						// red when there is no end marker; all others are gray.
						markerView.setBackgroundResource(
								((!containsFirstFoot && i == preStart) || (!containsLastFoot && i == preEnd)) ? R.drawable.trip_num_bg_red
										: R.drawable.trip_num_bg_gray);
					}
				}
			}
			if (containsLastFoot) {
				markerView = createMarkerView(markerParent);
				markerView.setText(R.string.trip_end);
				markerView.setBackgroundResource(R.drawable.trip_num_bg_red);
			}
		}

		/**
		 * Each marker is a new white single-line TextView at 12 dp, added to the parent with the
		 * shared size params.
		 */
		private TextView createMarkerView(LinearLayout markerParent) {
			TextView markerView = new TextView(TripListActivity.this);
			markerView.setTextColor(Color.WHITE);
			markerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			markerView.setGravity(Gravity.CENTER);
			markerView.setSingleLine();
			markerView.setIncludeFontPadding(false);
			markerParent.addView(markerView, markerLayoutParams);
			return markerView;
		}

		private class ViewHolderDate {
			TextView dateText;
		}

		private class ViewHolderTrip {
			View verline1;
			View verline2;
			View dot;
			TextView timeText;
			LinearLayout markerParent;
			TextView distanceText;
			TextView durationText;
			TextView speedText;
			View horizontalLine;
		}

	}

}
