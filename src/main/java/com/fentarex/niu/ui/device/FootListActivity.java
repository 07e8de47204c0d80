/*
 * Shows one device's location points for a single day as a list, newest first, with a week day
 * selector, a button that opens a calendar picker and a header icon that switches to the map view.
 * onCreate reads the device id, the day and, for e-bicycles, trip index arrays from the Intent;
 * initViews then builds the adapter and selector, and loadFootList requests the day's points. A
 * successful response is flattened into one list that mixes real points with marker entries (date
 * header, trip titles, separators), which FootListItemAdapter draws as different row types, and
 * the list is then reversed. The field date is the day on screen and is shared by the request
 * callbacks, onClick, onActivityResult and onDestroy.
 */
package com.fentarex.niu.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.LocationObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.LocationManager;
import com.fentarex.niu.support.biz.LocationStatManager;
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
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.dayselector.DayInfo;
import com.fentarex.niu.widget.dayselector.DaySelectorHelper;
import com.fentarex.niu.widget.dayselector.DaySelectorView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 足迹列表Activity
 * 
 */
public class FootListActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Log tag, also passed to the superclass constructor.
     */
    private static final String TAG = FootListActivity.class.getSimpleName();

    private DaySelectorView daySelectorView;

    private ListView listView;
    private TextView emptyView;
    private View loadMoreFooter;
    private TextView loadMoreTipView;
    private TextView dateTextView;
    /**
     * Start index of each trip into the day's point list, paired by position with tripEnds; null
     * when not supplied or once another day is chosen, since the indexes only fit the day they
     * came with.
     */
    private int[] tripStarts;  
    /**
     * Inclusive end index of each trip: trip i covers points tripStarts[i] through tripEnds[i].
     */
    private int[] tripEnds;
    /**
     * Indexes of points that receive trip numbers 1, 2, 3 and so on, in array order.
     */
    private int[] tripMarkers;

    /**
     * List backing the adapter; a successful load replaces it with a new flattened list and hands
     * that list to the adapter through setData.
     */
    private List<DeviceLocation> locations = new ArrayList<DeviceLocation>();
    private FootListItemAdapter adapter = null;

    /**
     * Also used by onClick to pass the day on and by onDestroy to move an open map screen to it.
     */
    private Date date = null; // 当前选择的日期
    private String udid = null;

    private FootDataRequest footDataRequest = null;
    
    private boolean ebicycle;  //是否是电动车
    /**
     * Both flags are passed to the adapter, which draws a start icon on the point flagged
     * FOOT_START_TRIP_NUM and an end icon on the newest point.
     */
    private boolean showStartFoot;  
    private boolean showEndFoot;

    /**
     * When set, finishRefresh posts a delayed message to it to close the pull-to-refresh
     * indicator.
     */
    private OnRefreshCompleteHandler refreshHandler;
    private LocationManager locationManager = new LocationManager();
    private LocationStatManager locationStatManager = new LocationStatManager();

    private LocationReverseRequest reverseRequest = null;

    /**
     * Passes the log tag and a title resource; initViews later replaces the title with one that
     * includes the device name.
     */
    public FootListActivity() {
        super(TAG, Integer.valueOf(R.string.device_foot_title), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        super.setSlideFinishEnable(false);

        setContentView(R.layout.foot_list_activity);

        this.footDataRequest = new FootDataRequest(this, FootListActivity.class);
        this.reverseRequest = new LocationReverseRequest(this, FootListActivity.class);

        // 如果Intent中没有传值过来，使用今天作为默认值
        this.date = new Date();

        Intent inten = getIntent();
        this.udid = inten.getStringExtra("udid");
        String strDate = inten.getStringExtra("foot.date");
        // Trip arrays and the start/end flags are read only for e-bicycles; otherwise they stay
        // null and false, so the list shows plain points under a date header.
        this.ebicycle = inten.getBooleanExtra("isEbicycle", false);
        
        if (ebicycle) {
            this.tripStarts = inten.getIntArrayExtra("tripStartArray");
            this.tripEnds = inten.getIntArrayExtra("tripEndArray");
            this.tripMarkers = inten.getIntArrayExtra("tripMarkerArray");
            this.showStartFoot = inten.getBooleanExtra("showStartFoot", false);
            this.showEndFoot = inten.getBooleanExtra("showEndFoot", false);
        }

        // An unparseable date string is logged and today is kept.
        if (!StringUtils.isBlank(strDate)) {
            try {
                date = DataFormat.stringToDate(strDate, "yyyy-MM-dd");
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // initViews must run after date is settled, because the day selector builds its week from
        // it, and before loadFootList, which uses the adapter and the selector.
        initViews();
        loadFootList(date, false, 0);
    }

    private void initViews() {
        // The adapter starts out sharing this locations list by reference.
        this.adapter = new FootListItemAdapter(this, locations, showStartFoot,  showEndFoot);
        this.listView = (ListView) findViewById(R.id.foot_list);
        this.listView.setAdapter(adapter);

        ///
        this.emptyView = (TextView) (LayoutInflater.from(this).inflate(R.layout.common_empty_view, null));
        this.emptyView.setText(getString(R.string.foot_tip_none));
        // ListView shows this view while the adapter has no rows; updateEmptyView also toggles it
        // after each load.
        this.listView.setEmptyView(emptyView);

        ///
        this.loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer_vertical, null);
        this.loadMoreTipView = (TextView) loadMoreFooter.findViewById(R.id.loadMoreTip);

        ///
        this.dateTextView = (TextView) findViewById(R.id.foot_list_date);

        // The title gets the device name, looked up by udid in the in-memory cache.
        DeviceConfig info = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
        String name = DeviceHelper.formatName(info);
        super.setTitle(getString(R.string.device_foot_title) + "(" + name + ")");

        // 日期选择
        this.setupDaySelector();

        setupMoreDateButton();
    }

    private void setupMoreDateButton() {
        View moreBtn = findViewById(R.id.moreDateBtn);
        moreBtn.setOnClickListener(this);
        LinearLayout moreBtnContainer = (LinearLayout) moreBtn.getParent();

        // Sizes the button's container to one eighth of the screen width less 20dp of padding and
        // 7 px for gaps between eight cells; for a 1080 px screen at density 3, (1080 - 60 - 7) /
        // 8 = 126 px with integer division.
        int scoWidthPixel = PhoneInfoUtils.getScreenWidth(this) - UIHelper.convertDpToPxInt(this, 20);
        int w = (scoWidthPixel - (8 - 1)) / 8;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) moreBtnContainer.getLayoutParams();
        lp.width = w;
        moreBtnContainer.setLayoutParams(lp);
    }

    private void setupDaySelector() {
        this.daySelectorView = (DaySelectorView) findViewById(R.id.foot_list_activity_vfl_date);

        // Days after today cannot be picked; disableAfter is applied again on every scroll because
        // each scroll hands over a new list of days.
        this.daySelectorView.setMaxBeginDate(new Date());
        // Builds the week of days that contains date.
        final List<DayInfo> days = DaySelectorHelper.createWeekDays(date, true);
        DaySelectorView.OnListener listener = new DaySelectorView.OnListener() {

            @Override
            public void scrollToPrev(List<DayInfo> dateList) {
                // Same steps as scrollToNext: block future days, highlight the shown day and ask
                // which days of the new week have points.
                DaySelectorHelper.disableAfter(dateList, new Date());
                DaySelectorHelper.selectDay(dateList, date);
                loadHasFootDays(dateList);
            }

            @Override
            public void scrollToNext(List<DayInfo> dateList) {
                // 设置日期后的用户不可点击
                DaySelectorHelper.disableAfter(dateList, new Date());
                // 设置选中日期
                DaySelectorHelper.selectDay(dateList, date);
                // 请求哪一天有足迹
                loadHasFootDays(dateList);
            }

            @Override
            public void onItemClick(DayInfo merge) {
                // The local date shadows the field; loadFootList updates the field, and reset is
                // false because the clicked day is already in the visible week, so the selector is
                // not rebuilt.
                Date date = merge.getDate();
                loadFootList(date, false, 0);
            }
        };

        DaySelectorHelper.disableAfter(days, new Date());
        this.daySelectorView.init(days, listener);
        // Marks which days of the first week have points.
        loadHasFootDays(days);
    }

    /**
     * Asks the server which days between the first and last entries of days have points and marks
     * those days in the selector; a missing selector or a null or empty list makes no request.
     */
    private void loadHasFootDays(List<DayInfo> days) {
        if (daySelectorView == null) {
            return;
        }

        if (days == null || days.size() == 0) {
            return;
        }

        final List<DayInfo> dateList = days;
        Date begDate = dateList.get(0).getDate();
        Date endDate = dateList.get(dateList.size() - 1).getDate();

        CareDataRequestListener<FootDataRequest.HasFootData> listener = new CareDataRequestListener<FootDataRequest.HasFootData>() {

            @Override
            public void onNormalResponse(FootDataRequest.HasFootData response, int requestCode) {
                // Marks the returned days and redraws the selector.
                DaySelectorHelper.markDay(dateList, response.getHasFootDateSet());
                daySelectorView.updateView();
            }

            @Override
            public boolean onAbnormalResponse(FootDataRequest.HasFootData response, int requestCode) {
                // Abnormal and error responses leave the days unmarked.
                return false;
            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int requestCode) {
                // do nothing
                return false;
            }

        };

        footDataRequest.getHasFootDay(udid, begDate, endDate, listener);
    }

    /**
     * Sends the points that LocationHelper picks as still needing an address to reverse geocoding;
     * nothing is sent when the request object is missing, the list is null or empty, or no point
     * needs one.
     */
    private void reverseGeocodeLocations(List<DeviceLocation> locations) {
        if (reverseRequest == null) {
            return;
        }

        if (locations == null || locations.size() == 0) {
            return;
        }

        List<DeviceLocation> needReverseLocations = LocationHelper
                .extractNeedReverseLocations(locations);
        if (needReverseLocations == null || needReverseLocations.size() == 0) {
            return;
        }

        Logger.debug(TAG, "需要反解析地址的位置个数：" + needReverseLocations.size());
        reverseRequest.reverseLocation(needReverseLocations, new LocationReverseRequest.OnReverseFinishListener() {

            @Override
            public void onFinish(List<DeviceLocation> locations,
                    List<ReverseGeoCoderItem> reverseItems, boolean bNeedSave) {
                // The adapter's rows hold the same DeviceLocation objects that were sent, so a
                // refresh redraws them; when bNeedSave is false the list is left as it is.
                if (bNeedSave) {
                    Logger.debug(TAG, "反解析地址完毕，更新列表");
                    // 刷新列表
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
        // Opens the map view for the same device and day and closes this screen.
        case R.id.common_header_iv_right:
            intent = new Intent(this, FootMapActivity.class);
            intent.putExtra("udid", udid);
            intent.putExtra("foot.date",
                    DataFormat.dateToString(date, "yyyy-MM-dd"));
            startActivity(intent);
            finish();
            break;
        case R.id.moreDateBtn:
            // Opens the calendar picker with request code 1; foot.date uses yyyy-MM-dd while
            // minDate and maxDate use the compact yyyyMMdd form, maxDate being today.
            intent = new Intent(this, FootCalendarActivity.class);

            intent.putExtra("udid", udid);
            intent.putExtra("type", 0);
            intent.putExtra("foot.date",
                    DataFormat.dateToString(date, "yyyy-MM-dd"));
            intent.putExtra("minDate", "00010101");
            intent.putExtra("maxDate",
                    DataFormat.dateToString(Calendar.getInstance().getTime(), "yyyyMMdd"));

            startActivityForResult(intent, 1);

            break;
        default:
            // Any other clicked id is only logged.
            Logger.warn(TAG, "Unknown: " + v.getId());
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.verbose(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode 1 is handled and the request code is not checked; the picked day arrives
        // as yyyy-MM-dd under foot.date.new.
        if (resultCode == 1) {
            String strDate = data.getStringExtra("foot.date.new");
            Logger.debug(TAG, "onActivityResult date = " + strDate);
            if (!StringUtils.isBlank(strDate)) {
                try {
                    Date tmp = DataFormat.stringToDate(strDate, "yyyy-MM-dd");
                    if (!DateUtils.isSameDay(tmp, date)) {
                        // The trip arrays are cleared here because date is set to the new day
                        // before loadFootList runs, so its own day-change check would see the same
                        // day and keep them.
                        tripStarts = null;
                        tripEnds = null;
                        tripMarkers = null;
                        date = tmp;
                        // reset is true so the list is cleared and the selector week is rebuilt
                        // around a day that may lie outside the visible week.
                        loadFootList(date, true, 0);
                    }
                } catch (ParseException e) {
                    Logger.error(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Loads one day's points and rebuilds the list. reset clears the current rows and moves the
     * day selector to the week of date; flag is used only when the response is empty or fails,
     * where it tells updateDataList to replace (0), prepend (1) or append (2) the placeholder
     * rows.
     */
    private void loadFootList(final Date date, boolean reset, final int flag) {
        // Trip indexes describe one day's list, so they are dropped whenever a different day is
        // loaded.
        if (!DateUtils.isSameDay(date, this.date)) {
            tripStarts = null;
            tripEnds = null;
            tripMarkers = null;
        }
        this.date = date;
        if (reset) {
            locations.clear();
            adapter.notifyDataSetChanged();

            final List<DayInfo> dateList = DaySelectorHelper.createWeekDays(this.date, true);
            daySelectorView.changeDateList(dateList);
            // The new week starts unmarked, so its days with points are requested again.
            loadHasFootDays(dateList);
            daySelectorView.updateView();
        }

        TextView dateView = (TextView) findViewById(R.id.foot_list_date);
        // The heading shows the day in the pattern held by the device_foot_time string.
        dateView.setText(DataFormat.dateToString(date, getString(R.string.device_foot_time)));

        DataRequestListener<LocationObject> dataRequestListener = new DataRequestListener<LocationObject>() {

            @Override
            public void onSuccessResponse(LocationObject response, int requestCode) {
                List<DeviceLocation> locations = response.getLocation();
            	 
                DeviceConfig info = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
                if (locations != null && locations.size() > 0) {                	
                	// Addresses are resolved asynchronously; the list is built now and refreshed
                	// when they arrive.
                	reverseGeocodeLocations(locations);
                	int tempLocationLength = locations.size();  //locations最多的长度
                    
                    int tripNum =0;
                	// Numbers the marked points 1, 2 and so on in marker order, stopping at the
                	// first marker that is not below the point count, so any markers after it are
                	// skipped; markers {0, 5} on 9 points give point 0 number 1 and point 5 number
                	// 2.
                	if(tripMarkers!=null&&tripMarkers.length>0){
                		for(int temp:tripMarkers){
                			if(temp < tempLocationLength){
                                DeviceLocation dl = locations.get(temp);
                                tripNum++;
                                dl.setTripNum(tripNum);
                            }else{
                                break;
                            }
                		}                		
                	}
                	             	 
                     ////
                     LinkedList<DeviceLocation> deviceLocations = new LinkedList<DeviceLocation>();
                     String tripTitle = getString(R.string.device_foot_trip_title);
                     // Without trip arrays (opened from FootMapActivity, or after another day
                     // was chosen) the points are listed
                     // under a date header (first after the reverse below), without trip titles.
                     if (tripStarts == null) {
                         deviceLocations.addAll(locations);
                         DeviceLocation header = new DeviceLocation();
                         header.setUdid(FootListItemAdapter.ONLY_SHOW_DATE);
                         deviceLocations.add(header);
                     }
                     // Each trip adds a separator (except before the first), its points, then its
                     // title, so after the reverse each title sits above its points. With starts
                     // {0, 5}, ends {4, 8} and 9 points the list is p0..p4, title 1, separator,
                     // p5..p8, title 2; reversed it is title 2, p8..p5, separator, title 1,
                     // p4..p0.
                     int tripTotal = tripStarts == null ? 0 : tripStarts.length;
                     int tripStart = 0;
                     int tripEnd = 0;
                     for (int i = 0; i < tripTotal; i++) {
                         tripStart = tripStarts[i];
                         tripEnd = tripEnds[i];

                         if (i > 0) {
                             // 行程分割线
                             DeviceLocation sep = new DeviceLocation();
                             sep.setUdid(FootListItemAdapter.ONLY_SHOW_SEPARATION); 
                             deviceLocations.add(sep);
                         }
                         // A one-point trip adds just that point; an end below its start adds no
                         // points, but the trip still gets its title.
                         if (tripStart == tripEnd) {
                             DeviceLocation dl = locations.get(tripStart);                  
                             deviceLocations.add(dl);
                         } else if (tripEnd > tripStart) {
                             deviceLocations.addAll(locations.subList(tripStart, tripEnd + 1));
                         }

                         // 行程标题
                         DeviceLocation trip = new DeviceLocation();
                         trip.setUdid(FootListItemAdapter.ONLY_SHOW_TRIP);
                         
                         // The title text goes in the address field, which the adapter shows on
                         // trip rows.
                         trip.setAddress(tripTitle+(i+1));
                         deviceLocations.add(trip);
                     }            	   
                    
                    //
                     if(tripStarts!=null){
                      	 int[] tripStarts1 = tripStarts;
                           int len = tripStarts1.length;
                           //第一个为0，表示足迹的开始
                           for (int i = 0; i < len && tripStarts1[i] == 0; i++) {
                               // 足迹开始
                               locations.get(0).setTripNum(FootListItemAdapter.FOOT_START_TRIP_NUM);
                           } 
                      }
                    ///////

                    // 后台存储时后，前台最新的足迹信息，显示在最上面
                    FootListActivity.this.locations = deviceLocations;
                    // The reverse puts the date header or the last trip title at position 0, so no
                    // point row is ever first.
                    Collections.reverse(FootListActivity.this.locations);

                    // Every entry, markers included, is stamped with the day, which date header
                    // rows format and containsDate compares.
                    for (DeviceLocation dl : FootListActivity.this.locations) {
                        dl.setDate(date);
                    }

                    adapter.setData(FootListActivity.this.locations);
                } else {
                   // An empty day goes through updateDataList, which adds a date header and a
                   // no-points row.
                   updateDataList(date, flag, null);
                }
                finishRefresh();

                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onErrorResponse(DataRequestException error, int requestCode) {
                // A failed request shows the same date header and no-points rows as an empty day.
                List<DeviceLocation> locations = null;
                updateDataList(date, flag, locations);
                finishRefresh();

                adapter.notifyDataSetChanged();

                return false;
            }
        };

        this.footDataRequest.getFootList(udid, date, dataRequestListener);
    }

    /**
     * Builds a date header followed by the given rows, or followed by a single no-points row when
     * locations is null or empty, stamps every entry with date and merges the result into
     * this.locations; flag 0 clears the list first, and a flag other than 0, 1 or 2 adds nothing.
     * The passed list itself is modified.
     */
    private void updateDataList(Date date, int flag, List<DeviceLocation> locations) {
        DeviceLocation w2 = new DeviceLocation();
        w2.setUdid(FootListItemAdapter.ONLY_SHOW_DATE);

        if (locations == null) {
            locations = new ArrayList<DeviceLocation>();
        }
        if (locations.size() <= 0) {
            DeviceLocation w3 = new DeviceLocation();
            w3.setUdid(FootListItemAdapter.ONLY_SHOW_NONE);

            locations.add(w3);
        }

        locations.add(0, w2);

        if (flag == 0) {
            this.locations.clear();
        }
        for (DeviceLocation dl : locations) {
            dl.setDate(date);
        }
        // 1：插入到列表最前面；0、2：追加到列表末尾
        if (flag == 1) {
            this.locations.addAll(0, locations);
        } else if (flag == 2 || flag == 0) {
            this.locations.addAll(locations);
        }
    }

    /**
     * Shows emptyView only while the adapter has no rows, touching its visibility only when it
     * needs to change.
     */
    private void updateEmptyView() { 
        if (emptyView !=null) {
            if (adapter.getCount() > 0
                    && emptyView.getVisibility() != View.GONE) {
                // 当Adapter不为空而且emptyView是显示的，隐藏emptyView
                emptyView.setVisibility(View.GONE);
            } else if (adapter.getCount() <= 0
                    && emptyView.getVisibility() != View.VISIBLE) {
                // 当Adapter为空，但emptyView是为显示的，显示emptyView
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ends a load: schedules closing of the refresh indicator, hides the load-more footer and
     * updates the empty view.
     */
    private void finishRefresh() {
        if (refreshHandler != null) {
            // 注意，不能立即执行finish，否则下拉框会固定在那
            refreshHandler.sendEmptyMessageDelayed(0, 200);
        }

        if (loadMoreFooter.getVisibility() != View.GONE) {
            loadMoreFooter.setVisibility(View.GONE);
        }

        updateEmptyView();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestory");
        super.onDestroy();

        // If the map screen is still open, it is moved to the day last shown here.
        String strDate = DataFormat.dateToString(date, "yyyy-MM-dd");

        Activity activity = MyScreenManager.getInstance().findActivity(FootMapActivity.class);
        if (activity != null) {
            ((FootMapActivity) activity).swithToDay(strDate);
        }
    }

    /**
     * Closes the pull-to-refresh indicator when its delayed message arrives; both references are
     * weak so a pending message does not keep the activity or view in memory, and the message is
     * dropped once the activity has been collected.
     */
    private static class OnRefreshCompleteHandler extends Handler {

        private WeakReference<Activity> activityRef;
        private WeakReference<PullToRefreshListView> viewRef;

        public OnRefreshCompleteHandler(Activity activity, PullToRefreshListView pullView) {
            activityRef = new WeakReference<Activity>(activity);
            viewRef = new WeakReference<PullToRefreshListView>(pullView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }

            // 停止刷新，去掉刷新控件
            viewRef.get().onRefreshComplete();
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Starts TCAgent page tracking; onPause ends it under the same label.
		TCAgent.onPageStart(FootListActivity.this, getResources().getString(R.string.FootListActivity_text));
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
		TCAgent.onPageEnd(FootListActivity.this, getResources().getString(R.string.FootListActivity_text));
    }

}
