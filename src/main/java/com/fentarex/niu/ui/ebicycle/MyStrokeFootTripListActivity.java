/*
 * Shows a device's trip history as a day-by-day list that grows in both directions through
 * pull-to-refresh, and returns the day of a tapped row to the caller. Each load asks
 * EbicycleDataRequest for one day's trips. A day with trips then also fetches that day's foot
 * locations through FootDataRequest before its trips are inserted; an empty day is either shown
 * with a placeholder row or skipped by recursing to the next or previous day. oldestDate and
 * newestDate bound the loaded range: direction 1 adds a day above the list and direction 2 adds
 * one below. TripAdapter holds a flat list of date headers, trip beans and null placeholders, and
 * each load path ends by completing the pull through a delayed handler message.
 */
package com.fentarex.niu.ui.ebicycle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.LocationObject;
import com.fentarex.niu.entity.MyStorkeFootMapListResponse;
import com.fentarex.niu.entity.MyStorkeLocationBean;
import com.fentarex.niu.support.LocationFilter;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.support.data.FootDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MyStrokeFootTripListActivity extends CommonActivity {
    private static final String logTag = MyStrokeFootTripListActivity.class.getSimpleName();
    private String udid;
    /**
     * Adapter position of the trip drawn with the highlighted dot and car icon. It is read from
     * the toTrip extra, is 0 when absent, and is compared with the raw adapter position in
     * getView.
     */
    private int toTripPosition;
    private TripAdapter adapter;

    private PullToRefreshListView tripListView;
    private DeviceConfig deviceConfig;
    private Calendar calendar;
    private EbicycleDataRequest ebicycleRequest;
    /**
     * Earliest and latest days requested so far. Both start on the same day and move one day at a
     * time as pulls reach past the loaded range.
     */
    private Date oldestDate;
    private Date newestDate;
    /**
     * Header date found by getDateAtPosition. It is a field rather than a local so that the value
     * set inside a recursive call is visible to the outer call.
     */
    private Date pickedDate;
    private FootDataRequest footRequest;
    private Dialog loadingDialog;

    /**
     * Direction of the last empty-day skip, set only when loadTripsOfDay recurses. When it is 1,
     * getView resyncs newestDate from the top header.
     */
    private int refreshDirection;
    private final float maxScale = 2.0f;
    private final float minScale = 1f / 2f;
    private Handler handler;
    /**
     * Number of steps walked back from a clicked row to its day header. It is reset before each
     * click and returned to the caller as the datePosition extra.
     */
    private int datePosition = 0;

    public MyStrokeFootTripListActivity() {
        super(logTag, R.string.trip_history, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_list_activity);
        setSlideFinishEnable(false);
        initList();
    }

    private void initList() {
        Intent intent = getIntent();
        // 传递进来的参数
        udid = intent.getStringExtra("udid");
        toTripPosition = intent.getIntExtra("toTrip", 0);

        // Device settings handed to LocationFilter when each day's foot locations are filtered.
        deviceConfig = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);

        calendar = Calendar.getInstance();
        // 传递进来的日期，为查询日期，可能为空
        int date = intent.getIntExtra("tripDate", -1);
        // tripDate is in epoch seconds, so 86400 becomes 86400000 ms. A missing or non-positive
        // value starts both bounds at the current moment; otherwise both start at the given day.
        if (date > 0) {
            calendar.setTimeInMillis(((long) date) * 1000);
            newestDate = oldestDate = calendar.getTime();
        } else {
            oldestDate = newestDate = new Date();
        }

        ebicycleRequest = new EbicycleDataRequest(this, MyStrokeFootTripListActivity.class);
        footRequest = new FootDataRequest(this, MyStrokeFootTripListActivity.class);
        int currentId = intent.getIntExtra("currentId", -1);
        adapter = new TripAdapter(null, currentId);
        tripListView = (PullToRefreshListView) findViewById(R.id.list_view);
        tripListView.setScrollingWhileRefreshingEnabled(true);
        // BOTH lets a pull from either end start a load: case 1 below extends toward today and
        // case 2 toward the past.
        tripListView.setMode(PullToRefreshBase.Mode.BOTH);
        tripListView.setAdapter(adapter);
        tripListView.getRefreshableView().setFastScrollEnabled(false);
        tripListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Drops requests still queued under this activity's class name, so a slow response
                // from an earlier pull cannot insert a day after the bounds have moved again.
                MyVolley.cancelAllRequest(MyStrokeFootTripListActivity.class.getName());
                int direction = refreshView.freshFromTopOrEnd();
                switch (direction) {
                    case 1:
                        calendar = Calendar.getInstance();
                        Date today = calendar.getTime();
                        int compare = com.fentarex.niu.util.DateUtils.compareDay(newestDate, today);
                        // Stops without a request once newestDate is on or after today's calendar
                        // day, and still finishes the pull.
                        if (compare >= 0) {
                            showToast(getString(R.string.pull_to_refresh_load_to_latest_day_label));
                            notifyAndFinishRefresh(direction);
                            break;
                        }
                        // The list only steps past newestDate when something is already loaded.
                        // With an empty list the same day is requested again, since nothing for it
                        // has been shown yet.
                        if (adapter.getCount() > 0) {
                            calendar.setTime(newestDate);
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                            newestDate = calendar.getTime();
                        }
                        loadTripsOfDay(newestDate, 1);
                        break;

                    case 2:
                        // Same rule toward the past: oldestDate moves back a day only when the
                        // list already holds rows.
                        if (adapter.getCount() > 0) {
                            calendar.setTime(oldestDate);
                            calendar.add(Calendar.DAY_OF_MONTH, -1);
                            oldestDate = calendar.getTime();
                        }
                        loadTripsOfDay(oldestDate, 2);
                        break;
                }
            }
        });
        tripListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                datePosition = 0;
                pickedDate = null;
                // The click position is shifted down by one before it is used as an adapter index.
                // Only trip rows (type 1) and no-trip placeholders (type 2) respond; date headers
                // are ignored.
                position = position - 1;
                if(position >= 0 && position <= adapter.getCount() - 1 && (adapter.getItemViewType(position) == 1 || adapter.getItemViewType(position) == 2)) {
                    Date datetime = getDateAtPosition(position);
                    String dateTime = DataFormat.dateToString(datetime, getString(R.string.eb_date_formats));
                    // The extras are added to the launching intent itself, which goes back with
                    // result code 2. getTime carries the header day in milliseconds.
                    Intent intent = getIntent();
                    intent.putExtra("dateTime", dateTime);
                    intent.putExtra("datePosition", datePosition);
                    intent.putExtra("getTime", datetime.getTime());
                    setResult(2, intent);
                    finish();
                }
            }
        });
        // Runs onRefreshComplete when the delayed message from scheduleRefreshComplete arrives.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                tripListView.onRefreshComplete();
            }
        };
        // The dialog covers only this first load. dismissLoading clears the field, so later pulls
        // skip it.
        loadingDialog = UIHelper.showCommonLoadingDiaLog(this);
        loadTripsOfDay(newestDate, 1);
    }

    /**
     * Walks upward from position until it reaches a Date header, counting the steps in
     * datePosition. Each call moves one row further up; a trip row fails the cast and the method
     * recurses, with the inner call storing the header in pickedDate for the outer call to read.
     * For items [D, tripA, tripB] and position 2, the first call hits tripA and the second reaches
     * D, leaving datePosition at 2. If the walk runs past the top, the current date is used.
     */
    private Date getDateAtPosition(int position) {
        datePosition++;
        Date date;
        if(position - datePosition < 0) {
            date = new Date();
        } else {
            try {
                pickedDate = (Date) adapter.getItem(position - datePosition);
            } catch(ClassCastException e) {
                getDateAtPosition(position);
            }
            date = pickedDate;
        }
        return date;
    }

    /**
     * 请求当天的足迹数据并过滤后，再把行程加入列表
     */
    private void requestFootTrips(final Date date, final int direction, final List<MyStorkeFootMapListResponse.TripsBean> trips) {
        // Trips are added only after the day's foot locations arrive and have been passed to
        // LocationFilter. A failure of this second request also goes through handleLoadError, so
        // on a network error the day's trips are not shown.
        DataRequestListener<LocationObject> listener = new DataRequestListener<LocationObject>() {
            @Override
            public void onSuccessResponse(LocationObject response, int status) {
                LocationFilter.filterForFoot(deviceConfig, date, response.getLocation());
                if(trips != null && !trips.isEmpty()) {
                    // Reverses the response list in place before insertion, so the day's trips
                    // appear in the opposite of the order the server returned.
                    Collections.reverse(trips);
                }
                applyLoadedData(date, direction, trips);
            }

            @Override
            public boolean onErrorResponse(DataRequestException exception, int code) {
                handleLoadError(exception, date, direction);
                return false;
            }
        };
        footRequest.getFootList(udid, date, listener, false);
    }

    /**
     * A DataRequestException whose message equals "network error" adds nothing. It undoes the
     * bound moved for this request, but only while the range spans more than one day. For example,
     * with oldestDate on day 5 and newestDate moved to day 8, a failed top load of day 8 sets
     * newestDate back to day 7, so the next pull retries day 8. Any other error shows the day as
     * empty, with a header and a placeholder.
     */
    private void handleLoadError(DataRequestException exception, Date date, int direction) {
        if (exception != null && "network error".equals(exception.getMessage())) {
            int compare = com.fentarex.niu.util.DateUtils.compareDay(newestDate, oldestDate);
            if (compare > 0) {
                calendar.setTime(date);
                switch (direction) {
                    case 1:
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        newestDate = calendar.getTime();
                        break;
                    case 2:
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        oldestDate = calendar.getTime();
                        break;
                }
            }
            scheduleRefreshComplete();
            dismissLoading();
        } else {
            applyLoadedData(date, direction, null);
        }
    }

    /**
     * Redraws the list and queues the end of the pull. After a bottom load the list also jumps to
     * a fixed row index.
     */
    private void notifyAndFinishRefresh(int direction) {
        adapter.notifyDataSetChanged();
        if(direction == 2) {
            tripListView.getRefreshableView().setSelection(130);
        }
        scheduleRefreshComplete();
    }

    /**
     * The completion is posted with a 200 ms delay instead of being called directly. It therefore
     * runs after the current callback returns, including onRefresh itself when a top pull stops at
     * once.
     */
    private void scheduleRefreshComplete() {
        handler.sendEmptyMessageDelayed(0, 200l);
    }

    /**
     * Loads one day. If the day has neither trips nor a track, the method calls itself with the
     * next day (direction 1) or the previous day (direction 2) until it finds a day with data or
     * reaches a limit. A bottom load records date in oldestDate up front, so each skipped day
     * moves that bound. A top load leaves newestDate alone here and relies on getView to read it
     * back from the top header.
     */
    private void loadTripsOfDay(final Date date, final int direction) {
        if (direction == 2) {
            oldestDate = date;
        }
        calendar.setTime(date);
        // The day is sent as text formatted with the trip_yyyymmdd_format pattern.
        String strDate = new SimpleDateFormat(getString(R.string.trip_yyyymmdd_format)).format(calendar.getTime());

        Log.i(logTag, "getTripData: " + strDate);

        ebicycleRequest.getMyStrokeFootTrip(udid, strDate, false, new DataRequestListener<MyStorkeFootMapListResponse>() {
            @Override
            public void onSuccessResponse(MyStorkeFootMapListResponse response, int status) {
                List<MyStorkeFootMapListResponse.TripsBean> trips = response.getTrips();
                Log.i(logTag, "onSuccessResponse`: " + (trips == null ? 0 : trips.size()));
                if (trips == null || trips.isEmpty()) {    // 当天没有行程
                    List<MyStorkeLocationBean> trails = response.getTrails();
                    // A day without trips but with more than one trail point is still shown, as a
                    // header with a no-trip placeholder.
                    if(trails != null && trails.size() > 1) {
                        applyLoadedData(date, direction, null);
                    } else {
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);

                        if(direction == 1) {
                            refreshDirection = 1;
                            c.add(Calendar.DAY_OF_MONTH, 1);
                            // c and today are both shifted by one day, so this test reduces to
                            // whether date is before the current instant. Once it is not, the top
                            // end has been reached and the pull stops with a toast and nothing
                            // added.
                            Calendar today = Calendar.getInstance();
                            today.add(Calendar.DAY_OF_MONTH, 1);
                            if (!(c.getTime().before(today.getTime()))) {
                                showToast(getString(R.string.pull_to_refresh_load_to_latest_day_label));
                                notifyAndFinishRefresh(direction);
                                dismissLoading();
                                return;
                            }
                        } else {
                            refreshDirection = 2;
                            c.add(Calendar.DAY_OF_MONTH, -1);
                            // Older days stop at a fixed earliest date parsed by DataFormat. A
                            // step before that date ends the pull with the same toast.
                            Date mTime = DataFormat.getDate("2015-12-12 10:00:00");
                            if(c.getTime().before(mTime)) {
                                showToast(getString(R.string.pull_to_refresh_load_to_latest_day_label));
                                notifyAndFinishRefresh(direction);

                                dismissLoading();
                                return;
                            }
                        }
                        Date time = c.getTime();
                        Log.i(logTag, "onSuccessResponse: " + time);
                        loadTripsOfDay(time, direction);
                    }
                    // The recursive call or the stop above already handled this day, so the trips
                    // path below must not run.
                    return;
                }
                requestFootTrips(date, direction, trips);
            }

            @Override
            public boolean onErrorResponse(DataRequestException exception, int code) {
                handleLoadError(exception, date, direction);
                return false;
            }
        });
    }

    /**
     * Adds one day block: a date header followed by its trips, or by a single null placeholder
     * when there are none, in that order at either end. At the top, the trips go in first and the
     * header is pushed above them; at the bottom, the header is appended first. For example, a top
     * load of day D with trips [t1, t2] onto [E, ...] gives [D, t1, t2, E, ...].
     */
    private void applyLoadedData(Date date, int direction, List<MyStorkeFootMapListResponse.TripsBean> trips) {
        switch (direction) {
            case 1:
                if (trips == null || trips.isEmpty()) { // 表明行程.当天无数据
                   adapter.addDataFromTop(null);
                } else {
                    adapter.addAllDataFromTop(trips);
                }
                adapter.addDataFromTop(date);
                break;
            case 2:
                adapter.addDataFromBottom(date);
                if (trips == null || trips.isEmpty()) {
                    adapter.addDataFromBottom(null);
                } else {
                    adapter.addAllDataFromBottom(trips);
                }
                break;
        }
        notifyAndFinishRefresh(direction);
        dismissLoading();
    }

    /**
     * Nulls the dialog after dismissing it, so later calls do nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Backs the list with one flat raw List holding Date headers, TripsBean rows and null no-trip
     * markers, which getItemViewType maps to types 0, 1 and 2. A LinkedList is used because days
     * are inserted at index 0 as often as at the end.
     */
    private class TripAdapter extends BaseAdapter {
        /**
         * Patterns come from string resources: dateFormat for headers, timeFormat for trip times,
         * and dayFormat for the day prefix when a trip spans two days.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.trip_date_format));
        private SimpleDateFormat timeFormat = new SimpleDateFormat(getString(R.string.trip_time_format));
        private SimpleDateFormat dayFormat = new SimpleDateFormat(getString(R.string.trip_day_format));
        private List items;
        private LinearLayout.LayoutParams itemLayoutParams;
        private int currentId;
        private float availableWidth;

        public TripAdapter(List items, int currentId) {
            this.items = items;
            if (this.items == null) {
                this.items = new LinkedList();
            }
            this.currentId = currentId;
            itemLayoutParams = new LinearLayout.LayoutParams((int) (UIHelper.convertDpToPx(MyStrokeFootTripListActivity.this, 22) + 0.5f),
                    (int) (UIHelper.convertDpToPx(MyStrokeFootTripListActivity.this, 16)));
            itemLayoutParams.leftMargin = + UIHelper.convertDpToPxInt(MyStrokeFootTripListActivity.this, 5);
            availableWidth = PhoneInfoUtils.getScreenWidth(MyStrokeFootTripListActivity.this) -
                    UIHelper.convertDpToPx(MyStrokeFootTripListActivity.this, 19 * 2);
        }

        public void addDataFromTop(Object item) {
            Log.i(logTag, "addDataFromTop: ");
            items.add(0, item);
        }

        public void addDataFromBottom(Object item) {
            Log.i(logTag, "addDataFromBottom: ");
            items.add(item);
        }

        public void addAllDataFromTop(List list) {
            // list must not be null. applyLoadedData calls this only with a non-empty list.
            Log.i(logTag, "addAllDataFromTop: " + list.size());
            items.addAll(0, list);
        }

        public void addAllDataFromBottom(List list) {
            Log.i(logTag, "addAllDataFromBottom: ");
            items.addAll(list);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            if (item == null) {
                return 2;
            } else if (item instanceof Date) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 0:
                    ViewHolderDate holderDate;
                    if (convertView == null) {
                        holderDate = new ViewHolderDate();
                        convertView = View.inflate(AppContext.getInstance(), R.layout.foot_list_date_item, null);
                        holderDate.dateText = (TextView) convertView.findViewById(R.id.date);
                        convertView.setTag(holderDate);
                    } else {
                        holderDate = (ViewHolderDate) convertView.getTag();
                    }
                    // When the last empty-day skip went upward, newestDate is resynced from item
                    // 0, which after a top load is the newest header. The cast assumes item 0 is a
                    // Date.
                    if (refreshDirection == 1) {
                        newestDate = ((Date) getItem(0));
                    }
                    holderDate.dateText.setText(dateFormat.format((Date) getItem(position)));
                    break;
                case 1:
                    ViewHolderTrip holderTrip;
                    if (convertView == null) {
                        holderTrip = new ViewHolderTrip();
                        convertView = View.inflate(AppContext.getInstance(), R.layout.my_stroke_foot_map_list_item, null);
                        holderTrip.verticalLine1 = convertView.findViewById(R.id.trip_verline1);
                        holderTrip.verticalLine2 = convertView.findViewById(R.id.trip_verline2);
                        holderTrip.dotView = convertView.findViewById(R.id.trip_dot);
                        holderTrip.timeText = (TextView) convertView.findViewById(R.id.trip_time);
                        holderTrip.distanceText = (TextView) convertView.findViewById(R.id.trip_distance);
                        holderTrip.durationText = (TextView) convertView.findViewById(R.id.trip_duation);
                        holderTrip.speedText = (TextView) convertView.findViewById(R.id.trip_speed);
                        holderTrip.horizontalLine = convertView.findViewById(R.id.trip_horline);
                        holderTrip.bottomLine = convertView.findViewById(R.id.v_bottom_line);
                        holderTrip.carIcon = (ImageView) convertView.findViewById(R.id.trip_car);
                        convertView.setTag(holderTrip);
                    } else {
                        holderTrip = (ViewHolderTrip) convertView.getTag();
                    }
                    // A trip always follows its header or another trip, so position - 1 is a valid
                    // index, and the last row is treated as if a header followed it. The four
                    // cases choose the timeline's connector lines: a day's first trip hides the
                    // upper line, and a day's last trip hides the horizontal line and shows the
                    // bottom divider.
                    int preViewType = getItemViewType(position - 1);
                    int nextViewType = position >= (getCount() - 1) ? 0 : getItemViewType(position + 1);  // 当前为最后一条.
                    if (preViewType == 0 && nextViewType == 0) {
                        holderTrip.verticalLine1.setVisibility(View.INVISIBLE);
                        holderTrip.horizontalLine.setVisibility(View.INVISIBLE);
                        holderTrip.bottomLine.setVisibility(View.VISIBLE);
                    } else if (preViewType == 0 && nextViewType == 1) {
                        holderTrip.verticalLine1.setVisibility(View.INVISIBLE);
                        holderTrip.verticalLine2.setVisibility(View.VISIBLE);
                        holderTrip.horizontalLine.setVisibility(View.VISIBLE);
                        holderTrip.bottomLine.setVisibility(View.GONE);
                        Log.i(logTag, "getView: 当天的最后一个行程");
                    } else if (preViewType == 1 && nextViewType == 0) {
                        holderTrip.verticalLine1.setVisibility(View.VISIBLE);
                        holderTrip.horizontalLine.setVisibility(View.INVISIBLE);
                        holderTrip.bottomLine.setVisibility(View.VISIBLE);
                    } else if (preViewType == 1 && nextViewType == 1) {
                        holderTrip.verticalLine1.setVisibility(View.VISIBLE);
                        holderTrip.verticalLine2.setVisibility(View.VISIBLE);
                        holderTrip.horizontalLine.setVisibility(View.VISIBLE);
                        holderTrip.bottomLine.setVisibility(View.GONE);
                    }
                    MyStorkeFootMapListResponse.TripsBean trip = (MyStorkeFootMapListResponse.TripsBean) getItem(position);
                    // begin and end are epoch seconds, and either may be null. The activity's
                    // shared calendar is reused for the conversion, which works because every
                    // other use of it sets its time before reading.
                    Integer begin = trip.getBegin();
                    Integer end = trip.getEnd();
                    Date getTime = null;
                    Date endTime = null;
                    String timeString = null;

                    String startTimeTxt = null;
                    String endTimeTxt = null;
                    if (begin != null) {
                        calendar.setTimeInMillis(((long) begin) * 1000);
                        getTime = calendar.getTime();
                        timeString = timeFormat.format(getTime);
                        startTimeTxt = timeString;
                    }

                    if (end != null) {
                        calendar.setTimeInMillis(((long) end) * 1000);
                        endTime = calendar.getTime();
                        timeString = timeFormat.format(endTime);
                        endTimeTxt = timeString;
                    }
                    // A trip spanning two days gets the day prefix on both ends. Otherwise two
                    // known times give a range, or one time when both format the same, for example
                    // 09:05 and 09:40 give "09:05 - 09:40". An end time alone is shown by itself.
                    // With only begin known, no branch matches and the begin time set above stays.
                    if (getTime != null && endTime != null && !com.fentarex.niu.util.DateUtils.isSameDay(getTime, endTime)) {
                        timeString = dayFormat.format(getTime) + startTimeTxt + " - " + dayFormat.format(endTime) + endTimeTxt;
                    } else if (startTimeTxt == null || endTimeTxt != null) {
                        if (startTimeTxt == null && endTimeTxt != null) {
                            timeString = endTimeTxt;
                        } else if (startTimeTxt != null && endTimeTxt != null) {
                            if (!startTimeTxt.equals(endTimeTxt)) {
                                timeString = startTimeTxt + " - " + endTimeTxt;
                            } else {
                                timeString = startTimeTxt;
                            }
                        } else {
                            timeString = null;
                        }
                    }
                    holderTrip.timeText.setText(timeString == null ? "" : timeString);
                    Float distance = trip.getMile();
                    holderTrip.distanceText.setText(distance + "");
                    Integer duration = null;
                    // Duration in seconds, null unless both ends are known. formatDuration shows
                    // null or non-positive values as 00:00.
                    if (begin == null || end == null) {
                        duration = null;
                    } else {
                        duration = end - begin;
                    }
                    holderTrip.durationText.setText(formatDuration(duration));
                    holderTrip.speedText.setText(trip.getSpeed() + "");
                    if (position == toTripPosition) {
                        holderTrip.dotView.setBackgroundResource(R.drawable.my_stroke_foot_list_item_img2_image);
                        holderTrip.carIcon.setVisibility(View.VISIBLE);
                        Log.i(logTag, "getView: getCount() ; =" + getCount());
                    } else {
                        holderTrip.dotView.setBackgroundResource(R.drawable.my_stroke_foot_list_item_img1_image);
                        holderTrip.carIcon.setVisibility(View.GONE);
                        Log.i(logTag, "getView: getCount() ; =" + getCount());
                    }
                    break;
                case 2:
                    // The placeholder has no per-row data, so a recycled view is returned
                    // unchanged.
                    if (convertView == null) {
                        convertView = View.inflate(AppContext.getInstance(), R.layout.trip_list_no_trip_item, null);
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Formats seconds as hours:minutes with at least two digits each, dropping leftover
         * seconds. 3725 s gives h 1, m 2 and "01:02"; 36000 s gives "10:00". A positive duration
         * under a minute shows "00:01" rather than "00:00", while a zero minute part with whole
         * hours stays "00".
         */
        private String formatDuration(Integer duration) {
            String durationString = null;
            if (duration != null && duration > 0) {
                int h = duration / (60 * 60);
                int m = (duration - h * 60 * 60) / 60;
                durationString = (h >= 10 ? String.valueOf(h) : h > 0 ? "0" + h : "00") + ":";
                durationString += (m >= 10 ? String.valueOf(m) : m > 0 ? "0" + m : h == 0 ? "01" : "00");
            } else {
                durationString = "00:00";
            }
            return durationString;
        }

        private class ViewHolderDate {
            TextView dateText;
        }

        private class ViewHolderTrip {
            View verticalLine1;
            View verticalLine2;
            View dotView;
            TextView timeText;
            TextView distanceText;
            TextView durationText;
            TextView speedText;
            View horizontalLine;
            View bottomLine;
            ImageView carIcon;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page under the same label that onPause ends, so each visible period
        // is counted as one page view.
        TCAgent.onPageStart(this, getResources().getString(R.string.TripListActivity_text));
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getResources().getString(R.string.TripListActivity_text));
    }


    @Override
    protected void onDestroy() {
        // Removes the pending delayed completion, so the handler never touches the list after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
