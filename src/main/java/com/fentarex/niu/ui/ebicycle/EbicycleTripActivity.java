/*
 * Shows one electric-bicycle trip with summary figures, a speed chart of up to 30 points and the
 * trip's start and end addresses, and lets the user step to neighbouring trips by buttons or
 * horizontal swipes. onCreate loads either the trip id passed in the intent or the latest trip.
 * Each successful reply stores the neighbouring trip ids, refreshes the navigation buttons and,
 * when a mile id is present, hands the object to bindTripSummary. That method fills the text
 * views, averages speed readings into chart points for drawLineChart, then requests the day's
 * locations, whose first and last in-range entries give the addresses. While the user drags across
 * the chart, the chart listener reads the dotLabels and dotValues arrays built during binding to
 * fill the bubble.
 */
package com.fentarex.niu.ui.ebicycle;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.chart.a.b_2;
import com.db.chart.b.c;
import com.db.chart.view.LineChartView;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.LocationObject;
import com.fentarex.niu.entity.ebicycle.EbicycleTripObject;
import com.fentarex.niu.support.LocationFilter;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.support.data.FootDataRequest;
import com.fentarex.niu.support.data.LocationReverseRequest;
import com.fentarex.niu.support.map.ReverseGeoCoderItem;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.DateUtils;
import com.fentarex.niu.util.ImageUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.MathUtils;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 电动车行程
 */
public class EbicycleTripActivity extends CommonActivity {

    /**
     * Passed to the base constructor and used as the tag for Logger calls.
     */
    private static final String logTag = EbicycleTripActivity.class.getSimpleName();

    // 当前设备uid
    private String udid;
    /**
     * Only its nullness is read: a trip reply without a mile id still updates the navigation
     * buttons but leaves the summary, chart and addresses unbound.
     */
    private Integer mileId;
    /**
     * Holds the summary date, in seconds, of the last trip bound by bindTripSummary.
     */
    private Integer tripDate;
    // 上一个行程
    private Integer lastTripId;
    // 下一个行程
    private Integer nextTripId;

    // 图表上的提示泡泡文本
    private TextView bubbleText;
    // 定义泡泡文本宽度的一半
    private float bubbleHalfWidth;
    // 定义泡泡距离屏幕边沿的间距
    private float bubbleEdgeMargin;
    // 屏幕宽度
    private int screenWidth;
    /**
     * Looked up again in drawLineChart after resetChartLayout inflates a fresh chart view. It
     * stays null until a trip with chart data is drawn, so until then the bubble touch listener
     * forwards nothing.
     */
    private LineChartView lineChart;
    // 各点的提示内容:时间
    private String[] dotLabels;
    // 各点的提示内容：速度
    private float[] dotValues;
    // 折线图提示箭头
    private View arrowView;
    // 决策线箭头宽度的一半
    private float arrowHalfWidth;
    // 图表距上一个View下边沿的间距
    private int chartTopMargin;

    // 上一个行程按钮
    private View preTripButton;
    // 下一个行程按钮
    private View nextTripButton;
    // 行程起点文本
    private TextView fromAddressView;
    // 行程终点文本
    private TextView toAddressView;

    // 行程数据请求
    private EbicycleDataRequest tripRequest = new EbicycleDataRequest(this, EbicycleTripActivity.class);
    // 歩行请求
    private FootDataRequest footRequest;
    // 位置反向解析请求
    private LocationReverseRequest reverseRequest;

    // 定时器
    private Timer finishTimer;
    private GestureDetector gestureDetector = null;

    /**
     * Shared by the previous and next buttons, the header map button and the distance link. Clicks
     * for which UIHelper.isFastClick() returns true are dropped before the switch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UIHelper.isFastClick()) {
                return;
            }

            switch (v.getId()) {
                case R.id.eb_pre_trip_btn: {
                    // Both directions record the same event string through TCAgent. The trip load
                    // itself only happens if the neighbouring id is known.
                    TCAgent.onEvent(EbicycleTripActivity.this, getResources().getString(R.string.talking_data_event_19));
                    showPreviousTrip();
                    break;
                }
                case R.id.eb_next_trip_btn: {
                    TCAgent.onEvent(EbicycleTripActivity.this, getResources().getString(R.string.talking_data_event_19));
                    showNextTrip();
                    break;
                }
                case R.id.common_header_iv_right: {
                    // 访问页面【行驶轨迹】
                    DeviceConfig deviceConfig = UserMemoryCache.getInstance().getDevice(udid);

                    // The map screen receives the device id and the last mile time from the cached
                    // device config for udid, not the id of the trip on screen.
                    Intent intent = new Intent(EbicycleTripActivity.this, MyStrokeFootMapActivity2.class);
                    intent.putExtra("udid", udid);
                    intent.putExtra("checkTime", deviceConfig.getEbike().getLastMileTime());
                    startActivity(intent);

                    break;
                }
                case R.id.eb_tv_more_distance: {
                    TCAgent.onEvent(EbicycleTripActivity.this, getResources().getString(R.string.talking_data_event_20));

                    // 电动车数据统计
                    Intent intent = new Intent(EbicycleTripActivity.this, EbicycleStatisticalActivity.class);
                    // The statistics screen receives only the device id.
                    intent.putExtra("udid", udid);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    public EbicycleTripActivity() {
        // Supplies the log tag and the title string resource to CommonActivity.
        super(logTag, Integer.valueOf(R.string.eb_last_trip_title), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ebicycle_trip_activity);
        setSlideFinishEnable(false);

        Intent intent = getIntent();
        udid = intent.getStringExtra("udid");
        // A missing currentId extra defaults to -1, so any negative value selects the latest trip
        // instead of a specific one.
        int currentTripId = intent.getIntExtra("currentId", -1);
        // When true, the header map button is never shown or wired.
        boolean hideHistoryTripBtn = intent.getBooleanExtra("hideHistoryTripBtn", false);

        // 初始化歩行请求类
        footRequest = new FootDataRequest(this, EbicycleTripActivity.class);

        // 初始化位置解析类
        reverseRequest = new LocationReverseRequest(this, EbicycleTripActivity.class);

        // 初始化文本、按钮
        initViews(hideHistoryTripBtn);
        // 两个行程切换的滑动手势初始化
        initGestureDetector();

        // 加载数据
        if (currentTripId >= 0) {
            // The views and both helper requests are created before this point because the
            // response callbacks write into those views and start location requests.
            loadTrip(udid, currentTripId);
        } else {
            loadLastTrip(udid);
        }
    }

    /**
     * 初始化文本、按钮
     */
    private void initViews(boolean hideHistoryTripBtn) {
        bubbleText = (TextView) findViewById(R.id.eb_tv_bubble);
        // Bubble geometry is cached in pixels: half of a 123 dp bubble width and a 3 dp edge
        // margin. chartListener.onMove uses both to keep the bubble on screen.
        bubbleHalfWidth = UIHelper.convertDpToPx(this, 123) / 2;
        bubbleEdgeMargin = UIHelper.convertDpToPx(this, 3);
        screenWidth = PhoneInfoUtils.getScreenWidth(this);
        // Stored as minus 8 dp. resetChartLayout uses this value as the chart's top margin and its
        // negation as the bottom margin, which moves the chart up by 8 dp.
        chartTopMargin = UIHelper.convertDpToPxInt(this, 8) * (-1);

        arrowView = findViewById(R.id.eb_iv_arrow);
        // Half of the first value returned by ImageUtils.getSize for the down-arrow drawable, so
        // that onMove can centre the arrow on the touched x.
        arrowHalfWidth = ImageUtils.getSize(R.drawable.eb_trip_arrow_down)[0] / 2.0F;

        preTripButton = findViewById(R.id.eb_pre_trip_btn);
        preTripButton.setOnClickListener(clickListener);

        nextTripButton = findViewById(R.id.eb_next_trip_btn);
        nextTripButton.setOnClickListener(clickListener);

        fromAddressView = (TextView) findViewById(R.id.trip_from_address);
        toAddressView = (TextView) findViewById(R.id.trip_to_address);

        if (!hideHistoryTripBtn) {
            // 初始化右上角地图按钮
            ImageView rightImgView = (ImageView) findViewById(R.id.common_header_iv_right);
            rightImgView.setImageResource(R.drawable.ebicycle_trip_top_right_1_image);
            rightImgView.setVisibility(View.VISIBLE);
            rightImgView.setOnClickListener(clickListener);
        }

        // 行驶距离点击事件
        findViewById(R.id.eb_tv_more_distance).setOnClickListener(clickListener);

        // 将触屏事件传递给LineChartView
        findViewById(R.id.eb_bubble_parent).setOnTouchListener(new View.OnTouchListener() {
            // Forwards a touch to lineChart.a only when it lands inside the bubble's current
            // bounds, and returns that call's result. Touches outside the bubble, or before any
            // chart exists, return false.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                if (lineChart != null) {
                    float x = bubbleText.getX();
                    float y = bubbleText.getY();

                    float eventX = event.getX();
                    float eventY = event.getY();
                    if (eventX >= x && eventX <= x + bubbleText.getWidth() && eventY >= y && eventY <= bubbleText.getHeight() + y) {
                        ret = lineChart.a(event);
                    }
                }
                return ret;
            }
        });
    }

    /**
     * 两个行程切换的滑动手势初始化
     */
    private void initGestureDetector() {
        SwitchGestureDetectorListener detectorListener = new SwitchGestureDetectorListener();
        gestureDetector = new GestureDetector(this, detectorListener);
        View dataWrapper = findViewById(R.id.eb_data_wrapper);
        // SimpleOnGestureListener.onDown returns false, so the detector does not claim the down
        // event. Making the view long-clickable lets its own onTouchEvent claim it instead, so the
        // later move and up events still reach the detector and a fling can be recognised.
        dataWrapper.setLongClickable(true);
        dataWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * 行程切换滑动监听
     */
    private class SwitchGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A fling switches trips only when the horizontal velocity is non-zero and the finger
         * moved more than 80 dp sideways. At density 3 that is 240 px, so a swipe from x=100 to
         * x=400 (300 px to the right) opens the previous trip, and the same swipe leftwards opens
         * the next. It returns false in every case.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 由滑动引发的页面切换
            float SWIPE_MIN_DISTANCE = UIHelper.convertDpToPx(EbicycleTripActivity.this, 80);

            // 手势开始的X坐标
            float x1 = e1.getX();
            // 手势结束的X坐标
            float x2 = e2.getX();
            Logger.debug(logTag, "onFling,x1 = " + x1 + ", x2 = " + x2);
            if (!(Math.abs(velocityX) <= 0.0F)) {
                if (x2 - x1 > SWIPE_MIN_DISTANCE) {
                    Logger.debug(logTag, "右滑到上一个行程");
                    showPreviousTrip();
                } else if (x1 - x2 > SWIPE_MIN_DISTANCE) {
                    Logger.debug(logTag, "左滑到下一个行程");
                    showNextTrip();
                }
            }

            return false;
        }
    }

    /**
     * 显示上一个行程
     */
    private boolean showPreviousTrip() {
        // Returns true only when a previous id exists. Before loading, it cancels requests queued
        // under this class's name so that earlier pending replies are dropped before the new trip
        // is requested.
        boolean ret = false;
        if (lastTripId != null) {
            MyVolley.cancelAllRequest(EbicycleTripActivity.class.getName());
            loadTrip(udid, lastTripId);
            ret = true;
        }
        return ret;
    }

    /**
     * 显示下一个行程
     */
    private boolean showNextTrip() {
        // Mirrors showPreviousTrip using nextTripId, with the same cancellation before the load.
        boolean ret = false;
        if (nextTripId != null) {
            MyVolley.cancelAllRequest(EbicycleTripActivity.class.getName());
            loadTrip(udid, nextTripId);
            ret = true;
        }
        return ret;
    }

    /**
     * 重置折线图布局
     */
    private void resetChartLayout() {
        // Replaces the chart with a freshly inflated view so that no series or settings from the
        // previous trip remain.
        LinearLayout chartParent = (LinearLayout) findViewById(R.id.eb_chart_parent);
        chartParent.removeView(findViewById(R.id.eb_line_chart));
        View lineChartView = View.inflate(this, R.layout.ebicycle_trip_linechartview, null);
        chartParent.addView(lineChartView);

        // The cast holds because addView with no params gives the child default LinearLayout
        // params. Weight 1 and the margins are then set on them.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineChartView.getLayoutParams();
        layoutParams.weight = 1;
        layoutParams.topMargin = chartTopMargin;
        layoutParams.bottomMargin = chartTopMargin * (-1);
        lineChartView.setLayoutParams(layoutParams);

        // 需要清空内容的文本
        int[] invisibleTexts = new int[]{R.id.eb_tv_date, R.id.eb_tv_title, R.id.eb_tv_desc, R.id.eb_tv_bubble,
                R.id.eb_tv_time};
        // Clears the date, title, description, bubble and time texts so that a trip missing some
        // summary fields does not show the previous trip's values.
        for (int resId : invisibleTexts) {
            TextView textView = (TextView) findViewById(resId);
            textView.setText("");
        }

        // 起点和终点文本
        fromAddressView.setText("");
        toAddressView.setText("");

        // 需要隐藏的控件
        int[] invisibleViews = new int[]{R.id.eb_tv_bubble, R.id.eb_iv_arrow};
        for (int resId : invisibleViews) {
            View view = findViewById(resId);
            view.setVisibility(View.INVISIBLE);
        }

        // 行驶时间：设置为0，不为空
        TextView driveTimeText = (TextView) findViewById(R.id.eb_tv_drive_time);
        // The numeric fields get zero placeholders rather than empty text.
        driveTimeText.setText("00:00:00");

        // 行驶距离和平均速度
        int[] trip0Textes = new int[]{R.id.eb_tv_drive_distance, R.id.eb_tv_avg_speed};
        for (int resId : trip0Textes) {
            TextView textView = (TextView) findViewById(resId);
            textView.setText("0");
        }

        // 电量消耗
        TextView powerUsageText = (TextView) findViewById(R.id.eb_tv_power_usage);
        powerUsageText.setText("0");

        // 行程起点和终点信息重置
        fromAddressView.setText("");
        toAddressView.setText("");
    }

    /**
     * 加载最近一次行程
     * @param udid udid
     */
    private void loadLastTrip(String udid) {
        // Only called from onCreate. Unlike loadTrip, it does not call resetChartLayout before
        // binding.
        tripRequest.getLastTripData(udid, new DataRequestListener<EbicycleTripObject>() {
            @Override
            public void onSuccessResponse(EbicycleTripObject tripObject, int requestCode) {
                lastTripId = tripObject.getLastid();
                nextTripId = tripObject.getNextid();
                mileId = tripObject.getMileid();
                // The navigation buttons are updated even when mileId is null and nothing else is
                // bound.
                updateNavButtons();
                if (mileId != null) {
                    bindTripSummary(tripObject);
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException exception, int requestCode) {
                String msg = exception.getMessage();
                // When the server reports HttpCodes.EB_NO_TRIP, this shows the message if there is
                // one and calls finish() 2000 ms later through finishTimer, which onDestroy
                // cancels. Other error codes leave the screen as it is.
                if (exception.getCode() == HttpCodes.EB_NO_TRIP) {
                    if (!(StringUtils.isEmpty(msg))) {
                        showToast(msg);
                    }
                    // 两秒后退出
                    finishTimer = new Timer();
                    finishTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
                return false;
            }
        });
    }

    /**
     * 加载id为tripIndex的行程
     * @param udid udid
     * @param tripIndex 行程id
     */
    private void loadTrip(String udid, int tripIndex) {
        // The layout is reset only after a successful reply, so a failed switch keeps the current
        // trip on screen. For EB_NO_TRIP, only a toast appears and the activity stays open.
        tripRequest.getTripData(udid, tripIndex, new DataRequestListener<EbicycleTripObject>() {
            @Override
            public void onSuccessResponse(EbicycleTripObject tripObject, int requestCode) {
                resetChartLayout();
                lastTripId = tripObject.getLastid();
                nextTripId = tripObject.getNextid();
                mileId = tripObject.getMileid();
                updateNavButtons();
                if (mileId != null) {
                    bindTripSummary(tripObject);
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException exception, int requestCode) {
                String msg = exception.getMessage();
                if (exception.getCode() == HttpCodes.EB_NO_TRIP) {
                    if (!(StringUtils.isEmpty(msg))) {
                        showToast(msg);
                    }
                }
                return false;
            }
        });
    }

    /**
     * 根据是否有下一个行程和上一个行程决定显示和隐藏【上一个】和【下一个】按钮
     */
    private void updateNavButtons() {
        // INVISIBLE keeps each button's space in the layout, so the remaining button does not
        // shift.
        if (lastTripId != null) {
            preTripButton.setVisibility(View.VISIBLE);
        } else {
            preTripButton.setVisibility(View.INVISIBLE);
        }

        if (nextTripId != null) {
            nextTripButton.setVisibility(View.VISIBLE);
        } else {
            nextTripButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示行程时间范围、行程时长等等行程参数
     * @param tripObject 行程对象
     */
    private void bindTripSummary(EbicycleTripObject tripObject) {
        // One Calendar is reused for every conversion. All server times are in seconds and are
        // multiplied by 1000L to get milliseconds.
        Calendar c = Calendar.getInstance();

        EbicycleTripObject.Summary summary = tripObject.getSummary();
        if (summary != null) {
            // 行程时间，开始和结束时间点
            Integer tripTime = summary.getDate();
            if (tripTime != null) {
                tripDate = tripTime;

                Date date;
                c.setTimeInMillis(tripTime * 1000L);
                date = c.getTime();

                String formatString = getString(R.string.eb_date_formats);
                SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
                String dateText = dateFormat.format(date);

                // The range is built only when begin and end are both positive. For example, begin
                // 08:05 and end 08:40 give "08:05—08:40", while an end that is not after begin
                // leaves just "08:05".
                String timeRangeString = null;
                Integer begin = summary.getBegin();
                Integer end = summary.getEnd();
                if (begin != null && end != null && begin > 0 && end > 0) {
                    SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
                    c.setTimeInMillis(begin * 1000L);
                    timeRangeString = timeFormatter.format(c.getTime());

                    if (end > begin) {
                        c.setTimeInMillis(end * 1000L);
                        timeRangeString = timeRangeString + "—" + timeFormatter.format(c.getTime());
                    }
                }

                // 显示日期
                TextView timeText = (TextView) findViewById(R.id.eb_tv_time);
                timeText.setText(dateText);

                // 如果没有时间段信息的话，不显示时间行程时间
                TextView dateRangeText = (TextView) findViewById(R.id.eb_tv_date);
                // With no range text, the range view is removed with GONE.
                if (TextUtils.isEmpty(timeRangeString)) {
                    dateRangeText.setVisibility(View.GONE);
                } else {
                    dateRangeText.setText(timeRangeString);
                }
            }

            // 行程标题
            String summaryTitle = summary.getHonour();
            // The title is only written when it is non-empty and the description only when it is
            // non-null. When switching trips, resetChartLayout has already cleared both.
            if (!(StringUtils.isEmpty(summaryTitle))) {
                TextView summaryTitleText = (TextView) findViewById(R.id.eb_tv_title);
                summaryTitleText.setText(summaryTitle);
            }

            // 行程描述
            String summary2 = summary.getDcpt();
            if (summary2 != null) {
                TextView summaryDescText = (TextView) findViewById(R.id.eb_tv_desc);
                summaryDescText.setText(summary2);
            }
            Log.i("tripdev", "drawLineChart: " + summary2);

            // 行驶时间
            Integer driveTime = summary.getTime();
            if (driveTime != null) {
                // Splits seconds into zero-padded hours, minutes and seconds. For 3725 s this
                // gives 1 h, (3725−3600)/60 = 2 min and 3725−3600−120 = 5 s, shown as "01:02:05".
                // Values of 100 hours or more print every hour digit.
                int driveHours = driveTime / 3600;
                int driveMinutes = (driveTime - driveHours * 60 * 60) / 60;
                int driveSeconds = driveTime - driveHours * 60 * 60 - driveMinutes * 60;
                String driveHoursStr = (driveHours < 10 ? "0" + driveHours : driveHours) + "";
                String driveMinutesStr = (driveMinutes < 10 ? "0" + driveMinutes : driveMinutes) + "";
                String driveSecondsStr = (driveSeconds < 10 ? "0" + driveSeconds : driveSeconds) + "";
                String durationFormattedText = driveHoursStr + ":" + driveMinutesStr + ":" + driveSecondsStr;
                TextView driveTimeText = (TextView) findViewById(R.id.eb_tv_drive_time);
                driveTimeText.setText(durationFormattedText);
            }

            // 行驶距离
            Float driveDistance = summary.getMileage();
            if (driveDistance != null) {
                TextView driveDistanceText = (TextView) findViewById(R.id.eb_tv_drive_distance);
                // Distance and speed print the Float's default string form, so 12.5 shows as
                // "12.5".
                driveDistanceText.setText(driveDistance + "");
            }

            // 平均速度
            Float avgSpeed = summary.getAverspd();
            if (avgSpeed != null) {
                TextView avgSpeedText = (TextView) findViewById(R.id.eb_tv_avg_speed);
                avgSpeedText.setText(avgSpeed + "");
            }

            // 电量消耗
            Float powerUsage = summary.getPower();
            // A missing power value is shown as zero, formatted by MathUtils with 1 passed as its
            // second argument.
            if (powerUsage == null) {
                powerUsage = 0f;
            }
            TextView powerUsageText = (TextView) findViewById(R.id.eb_tv_power_usage);
            powerUsageText.setText(MathUtils.formatDecimalToStringRoundForce(powerUsage, 1));
        }

        boolean hasChartData = false;
        EbicycleTripObject.Data data = tripObject.getData();
        if (data != null) {
            Float[] speeds = data.getSpeed();
            Integer[] timestamps = data.getTimestamps();
            // The chart is built only when both arrays exist, are non-empty and have the same
            // length, so index i pairs a speed with its timestamp.
            if (speeds != null && timestamps != null && speeds.length > 0 && speeds.length == timestamps.length) {
                int size = speeds.length;
                // 行程数据过滤后的有效数据的个数
                int validDataSize = 0;
                List<Integer> validTimeList = new ArrayList<Integer>();
                List<Float> validSpeedList = new ArrayList<Float>();

                // 速度的最大值
                float highestSpeed = 0F;

                SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
                for (int i = 0; i < size; i++) {
                    Float speed = speeds[i];
                    Integer timestamp = timestamps[i];
                    // A reading is kept only if its speed is non-null and between 0 and 120
                    // inclusive and its timestamp is non-null and positive. highestSpeed is taken
                    // over the kept readings before any averaging, so the y-axis scale covers the
                    // fastest single reading, not just the plotted means.
                    if (speed != null && !(speed < 0.0F) && !(speed > 120.0F) && timestamp != null && timestamp > 0) {
                        // 行程数据过滤
                        highestSpeed = (speed > highestSpeed) ? speed : highestSpeed;
                        validDataSize++;
                        validTimeList.add(timestamp);
                        validSpeedList.add(speed);
                    }
                }

                if (validDataSize > 0) {
                    // 先放置到数组中
                    int[] validTimestamps = new int[validDataSize];
                    float[] validSpeeds = new float[validDataSize];
                    for (int i = 0; i < validDataSize; i++) {
                        validTimestamps[i] = validTimeList.get(i);
                        validSpeeds[i] = validSpeedList.get(i);
                    }

                    // 冒泡排序
                    for (int i = 0; i < validTimestamps.length - 1; i++) {
                        for (int j = 0; j < validTimestamps.length - i - 1; j++) {
                            if (validTimestamps[j] > validTimestamps[j + 1]) {
                                int time = validTimestamps[j];
                                validTimestamps[j] = validTimestamps[j + 1];
                                validTimestamps[j + 1] = time;

                                float speed = validSpeeds[j];
                                validSpeeds[j] = validSpeeds[j + 1];
                                validSpeeds[j + 1] = speed;
                            }
                        }
                    }

                    // The sorted readings are reduced to at most 30 chart points. The same loop
                    // fills the dotLabels and dotValues fields that the bubble text reads later.
                    int dotsSize = 30;
                    // 图表上每个点的提示内容：时间
                    dotLabels = new String[dotsSize];
                    // 图标上每个节点的提示内容：速度
                    dotValues = new float[dotsSize];

                    // 图表中的x轴数据项，格式:HH:mm
                    String[] labels = new String[dotsSize];
                    // 横坐标的时分秒
                    int[] xValues = new int[dotsSize];
                    // 各点的速度
                    float[] yValues = new float[dotsSize];

                    // 每组数据的基本个数
                    double extraOneIndex = Math.floor(validDataSize / (float) dotsSize);
                    // 累加每一组数据的个数
                    int groupValueCount = 0;
                    // 当前从validTimeList开始循环的起始下标
                    int startIndex = 0;
                    // 要赋值的xValues与yValues的下标
                    int destIndex = 0;
                    // 每组数据的时刻总和
                    long groupSumTime = 0L;
                    // 如果不能被30整除，需要标识有多少个多需要加1的情况
                    double remainDataSize = validDataSize - dotsSize * extraOneIndex;
                    // 每组数据的速度总和
                    float groupSumSpeed = 0F;
                    // Groups consecutive sorted readings. Each group holds floor(n/30) readings,
                    // and the first n mod 30 groups take one more. With 65 readings the base is 2
                    // and the remainder 5, so five groups of 3 and twenty-five of 2 give 30
                    // points. With 10 readings the base is 0, each of the ten groups takes one
                    // reading, and slots 10 to 29 keep their array defaults.
                    while (startIndex < validDataSize) {
                        int validTime = validTimestamps[startIndex];
                        float validSpeed = validSpeeds[startIndex];
                        startIndex++;
                        groupValueCount++;
                        groupSumTime += validTime;
                        groupSumSpeed += validSpeed;

                        // 当前组已满或已到最后一个数据
                        if (groupValueCount >= (remainDataSize > 0 ? extraOneIndex + 1 : extraOneIndex) || startIndex >= validDataSize) {
                            // 求和后的平均时刻
                            int groupAvgTime = (int) (groupSumTime / groupValueCount);
                            c.setTimeInMillis(groupAvgTime * 1000L);
                            String timeInString = timeFormatter.format(c.getTime());
                            xValues[destIndex] = groupAvgTime;
                            yValues[destIndex] = groupSumSpeed / groupValueCount;
                            dotLabels[destIndex] = timeInString;
                            dotValues[destIndex] = groupSumSpeed / groupValueCount;
                            // x轴只显示第一个和最后一个时间
                            if (destIndex == 0 || destIndex == dotsSize - 1) {
                                labels[destIndex] = timeInString;
                            } else {
                                labels[destIndex] = "";
                            }

                            // 开始新的循环
                            remainDataSize--;
                            destIndex++;
                            groupValueCount = 0;
                            groupSumTime = 0L;
                            groupSumSpeed = 0F;
                        }
                    }

                    drawLineChart(highestSpeed, labels, xValues, yValues);
                    hasChartData = true;
                }
            }
        }

        View wrapper = findViewById(R.id.eb_wrapper);
        LinearLayout.LayoutParams wrapperParams = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
        // Without chart data, the summary wrapper takes the free height through height 0 and
        // weight 22, and the chart area is removed with GONE. With data, the wrapper wraps its
        // content and the chart is shown.
        if (!hasChartData) {
            // 如果没有行程图的数据，占满整个高度
            wrapperParams.height = 0;
            wrapperParams.weight = 22;
            findViewById(R.id.eb_chart_parent).setVisibility(View.GONE);
        } else {
            wrapperParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapperParams.weight = 0;
            findViewById(R.id.eb_chart_parent).setVisibility(View.VISIBLE);
        }
        wrapper.setLayoutParams(wrapperParams);

        // The address lookup runs whether or not chart data exists, using the summary's begin and
        // end seconds.
        if (summary != null) {
            // 根据时间段加载位置数据，显示出行程的起点和终点
            showAddressesForRange(summary.getBegin(), summary.getEnd());
        }
    }

    /**
     * 绘制线性图
     * @param highestSpeed 最大速度
     * @param labels 横坐标
     * @param xValues X数据
     * @param yValues Y数据
     */
    private void drawLineChart(float highestSpeed, String[] labels, int[] xValues, float[] yValues) {
        // Uses whichever chart view is currently in the layout, either the original or the one
        // inflated by resetChartLayout. The 1.5 dp line width falls back to 1 when the conversion
        // gives zero or less.
        lineChart = (LineChartView) findViewById(R.id.eb_line_chart);

        // 定义线条的宽度
        float paintWidth = UIHelper.convertDpToPx(this, 1.5F);
        paintWidth = (paintWidth > 0) ? paintWidth : 1;

        // 设置数据和样式
        c lineSer = new c(labels, yValues);
        lineSer.d(ContextCompat.getColor(this, R.color.color_3972be)).b(paintWidth)
                .a(new int[]{Color.parseColor("#c7d7ed"), Color.parseColor("#00FFFFFF")}, null)
                .a(new float[]{5, 0}).e(0);
        // 平滑曲线
        lineSer.b(true);
        lineChart.a(lineSer);

        // The x values are passed only when non-empty. bindTripSummary always passes 30 entries.
        if (xValues != null && xValues.length > 0) {
            lineChart.setxValues(xValues);
        }

        // y轴的最大值
        int yMax = (int) (Math.ceil(highestSpeed / 10.0) * 10);
        yMax = (yMax < 30) ? 30 : yMax;
        lineChart.a(0, yMax, 10);

        // 设置网格
        // 定义网格线的宽度
        float gridLineWidth = UIHelper.convertDpToPx(this, 1);
        // The grid line width falls back to 1 when the 1 dp conversion gives zero or less.
        gridLineWidth = (gridLineWidth <= 0) ? 1 : gridLineWidth;
        // 网格线的画笔
        Paint gridLinePaint = new Paint();
        gridLinePaint.setAntiAlias(true);
        gridLinePaint.setColor(ContextCompat.getColor(this, R.color.color_dde1e8));
        gridLinePaint.setStrokeWidth(gridLineWidth);
        gridLinePaint.setDither(false);

        lineChart.setShowYminValue(true);
        lineChart.setCustomFirstYLabel("0");
        lineChart.a(com.db.chart.view.b_2.a_2.HORIZONTAL, yMax / 10, 2, gridLinePaint);

        lineChart.setyUnit(getString(R.string.trip_kmh));

        // chartListener receives this chart's move and dot callbacks and positions the arrow and
        // bubble from them.
        lineChart.setOnMoveListener(chartListener);

        // 设置绘制X轴label居左
        lineChart.setIsXaxisLabelAlign(true);
        // 在图表顶部多留出额外的空间
        lineChart.setIsShowTopExtraSpace(true);

        lineChart.setIsDrawCustomDots(true);

        lineChart.b();
    }

    /**
     * 根据时间段加载位置数据，显示出行程的起点和终点
     * @param beginTime 开始时间
     * @param endTime 结束时间
     */
    private void showAddressesForRange(Integer beginTime, Integer endTime) {
        // Chooses location requests by which bounds exist and whether DateUtils.isSameDay puts
        // them on one day. A trip crossing midnight makes two requests: the begin day with only a
        // start bound, which can set only the start address, and the end day with only an end
        // bound, which can set only the end address. A same-day trip makes one request with both
        // bounds, and with neither bound nothing loads.
        Date beginDate = null;
        Date endDate = null;

        Calendar c = Calendar.getInstance();
        if (beginTime != null) {
            c.setTimeInMillis(beginTime * 1000L);
            beginDate = c.getTime();
        }
        if (endTime != null) {
            c.setTimeInMillis(endTime * 1000L);
            endDate = c.getTime();
        }

        if (beginDate != null && endDate != null && !DateUtils.isSameDay(beginDate, endDate)) {
            // 说明有跨天的情况
            loadLocations(beginDate, beginTime, null);
            loadLocations(endDate, null, endTime);
        } else if (beginDate != null && endDate == null) {
            loadLocations(beginDate, beginTime, null);
        } else if (beginDate == null && endDate != null) {
            loadLocations(endDate, null, endTime);
        } else if (beginDate != null && endDate != null && DateUtils.isSameDay(beginDate, endDate)) {
            loadLocations(beginDate, beginTime, endTime);
        }
    }

    /**
     * 加载位置数据，显示出行程的起点和终点
     * @param date 日期
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    private void loadLocations(final Date date, final Integer startTime, final Integer endTime) {
        // On success, the day's raw locations are filtered by LocationFilter.filterForFoot for the
        // cached device or phone matching udid. Reverse geocoding is started for the filtered
        // list, and the addresses are chosen from that same list right away. Errors are ignored.
        DataRequestListener<LocationObject> locationListener = new DataRequestListener<LocationObject>() {

            @Override
            public void onSuccessResponse(LocationObject locationObject, int requestCode) {
                List<DeviceLocation> rawLocations = locationObject.getLocation();
                List<DeviceLocation> locationList = LocationFilter.filterForFoot(
                        UserMemoryCache.getInstance().getDeviceOrMyPhone(udid), date, rawLocations);
                // 反向地理位置解析
                reverseGeocodeLocations(locationList);

                updateAddresses(locationList, startTime, endTime);
            }

            @Override
            public boolean onErrorResponse(DataRequestException exception, int requestCode) {
                return false;
            }
        };

        footRequest.getFootList(udid, date, locationListener, false);
    }

    /**
     * 反向地理位置解析
     * @param locationList 位置列表
     */
    private void reverseGeocodeLocations(List<DeviceLocation> locationList) {
        // Returns without any request when reverseRequest is not set, the list is empty, or
        // LocationHelper finds no location needing an address.
        if (reverseRequest != null) {
            if (locationList == null || locationList.size() == 0) {
                return;
            }

            List<DeviceLocation> needReverseLocations = LocationHelper.extractNeedReverseLocations(locationList);
            if (needReverseLocations == null || needReverseLocations.size() == 0) {
                return;
            }

            Logger.debug(logTag, "需要反解析地址的位置个数：" + needReverseLocations.size());

            reverseRequest.reverseLocation(needReverseLocations, new LocationReverseRequest.OnReverseFinishListener() {
                @Override
                public void onFinish(List<DeviceLocation> locations, List<ReverseGeoCoderItem> items, boolean hasNewData) {

                }
            });
        }
    }

    /**
     * 查找出行程的起点和终点，并将地址更新到界面
     * @param locations 当前这个日期的所有位置点，不通过startTimeInDay和endTimeInDay过滤
     * @param startTimeInDay 开始时间
     * @param endTimeInDay 结束时间
     */
    private void updateAddresses(List<DeviceLocation> locations, Integer startTimeInDay, Integer endTimeInDay) {
        // Scans in list order, and a location whose begin is 0 uses its time for both ends. A
        // location is in range when its begin or its time falls between the bounds, a null bound
        // leaving that side open. The first in-range entry gives the start and the last gives the
        // end: with start 100, end 200 and entries (50,90), (0,120), (150,180), (190,260), the
        // second entry (begin becomes 120) is the start and the fourth is the end.
        if (locations == null || locations.isEmpty()) {
            return;
        }

        int size = locations.size();

        // 是否已经查找到起点位置
        boolean foundBegin = false;
        // 是否已经查找到终点位置
        boolean foundEnd = false;

        int endLocationIndex = -1;

        for (int i = 0; i < size; i++) {
            // With an end bound, foundEnd never becomes true, so the scan runs to the end of the
            // list. An early exit happens only when the end bound is null.
            if (foundBegin && foundEnd) {
                break;
            }

            DeviceLocation deviceLocation = locations.get(i);
            Integer end = deviceLocation.getTime();// 结束时间
            Integer begin = deviceLocation.getBegin();// 开始时间

            begin = (begin == 0) ? end : begin;

            if (!foundBegin) {
                if (startTimeInDay == null) {
                    // 没有开始时间，不查找起点
                    foundBegin = true;
                } else {
                    if ((begin >= startTimeInDay && (endTimeInDay == null || begin <= endTimeInDay))
                            || (end >= startTimeInDay && (endTimeInDay == null || end <= endTimeInDay))) {
                        String address = LocationHelper.getAddress(deviceLocation);
                        // An empty address leaves the view's text unchanged, but the location
                        // still counts as the start.
                        if (!StringUtils.isEmpty(address)) {
                            fromAddressView.setText(address);
                        }
                        foundBegin = true;
                    }
                }
            }

            if (!foundEnd) {
                if (endTimeInDay == null) {
                    // 没有结束时间，不查找终点
                    foundEnd = true;
                } else {
                    if ((begin <= endTimeInDay && (startTimeInDay == null || begin >= startTimeInDay))
                            || (end <= endTimeInDay && (startTimeInDay == null || end >= startTimeInDay))) {
                        // 在多个可能的终点中选择最后一个
                        endLocationIndex = i;
                    }
                }
            }
        }

        // Only the last matching index is used, so later matches replace earlier ones.
        if (endLocationIndex >= 0) {
            DeviceLocation endPoint = locations.get(endLocationIndex);
            String address = LocationHelper.getAddress(endPoint);
            if (!StringUtils.isEmpty(address)) {
                toAddressView.setText(address);
            }
        }
    }

    private b_2 chartListener = new b_2() {
        @Override
        public void onMove(float x) {
            // 箭头的X坐标点
            float arrowX = x - arrowHalfWidth - 1.5f;
            arrowView.setX(arrowX);

            // 左边，泡泡中内容不可超过的X坐标值
            float leftX = bubbleEdgeMargin + bubbleHalfWidth;
            // 右边，泡泡中内容不可超过的X坐标值
            float rightX = screenWidth - bubbleEdgeMargin - bubbleHalfWidth;
            // Keeps the bubble inside the screen edges. With a 1080 px screen, a 184.5 px half
            // width and a 9 px margin: x=100 puts the bubble at 9, x=1000 puts it at
            // 1080−9−369=702, and x=500 puts it at 315.5.
            if (x < leftX) {
                bubbleText.setX(bubbleEdgeMargin);
            } else if (x > rightX) {
                bubbleText.setX(screenWidth - bubbleEdgeMargin - bubbleHalfWidth * 2);
            } else {
                bubbleText.setX(x - bubbleHalfWidth);
            }
        }

        @Override
        public void onDotVisible(int index) {
            if (arrowView.getVisibility() != View.VISIBLE) {
                arrowView.setVisibility(View.INVISIBLE);
            }

            if (dotLabels != null || (dotValues != null && index < dotLabels.length)) {
                // The bubble text is the time label, two spaces, the speed truncated to an int,
                // then the unit string. For example, "08:15" and 23.8 give "08:15  23" followed by
                // the unit.
                bubbleText.setText(dotLabels[index] + "  " + (int) dotValues[index] + getString(R.string.trip_kmh));
            }
        }

        @Override
        public void onDotInVisible(int oldIndex, int nowIndex) {
            if (dotLabels != null || (dotValues != null && oldIndex < dotLabels.length)) {
                // When leaving a dot, the bubble shows the label and speed at oldIndex.
                bubbleText.setText(dotLabels[oldIndex] + "  " + (int) dotValues[oldIndex] + getString(R.string.trip_kmh));
            }
        }

        @Override
        public void setTextIsHide(int textIsHide) {
            // Applies the visibility value from the chart only when it differs from the bubble's
            // current visibility.
            if (textIsHide != bubbleText.getVisibility()) {
                bubbleText.setVisibility(textIsHide);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The page start here and the page end in onPause use the same page name string.
        TCAgent.onPageStart(this, getResources().getString(R.string.EbicycleTripActivity_text));
    }

    @Override
    protected void onPause() {
        super.onPause();

        TCAgent.onPageEnd(this, getResources().getString(R.string.EbicycleTripActivity_text));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Purging and cancelling the timer stops the delayed finish scheduled after EB_NO_TRIP
        // from running once the activity is destroyed.
        if (finishTimer != null) {
            finishTimer.purge();
            finishTimer.cancel();
        }
    }
}
