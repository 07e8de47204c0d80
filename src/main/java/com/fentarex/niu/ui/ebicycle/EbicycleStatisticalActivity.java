/*
 * Shows a vehicle's travel statistics as paged charts. The data is either daily over roughly the
 * last year, or monthly over the year ending in a month picked from a popup wheel. onCreate builds
 * the views and popups, reads the udid extra, then requests the daily distance data and the total
 * mileage. Each distance response goes through showStatistics, which drops empty records, finds
 * the maximum of each of the four measures and installs a fresh adapter on the day or month
 * ViewPager. Page changes and chart taps both end in chooseDataCallback, which fills the date
 * label and the four summary text views. onDestroy resets the static selection state kept in
 * ChartView.
 */
package com.fentarex.niu.ui.ebicycle;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.db.chart.view.LineChartView;
import com.db.chart.view.ChartView;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.EbicycleIntelligentObject;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.entity.ebicycle.EbicycleDistanceList;
import com.fentarex.niu.entity.ebicycle.EbicycleDistanceObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.MathUtils;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.PickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EbicycleStatisticalActivity extends CommonActivity {

    private static final String TAG = EbicycleStatisticalActivity.class.getSimpleName();

    private TextView dateText;
    private TextView chooseDayBtn, chooseMonthBtn;
    private ViewPager dayPager, monthPager;
    private PopupWindow dayPopup, monthPopup;
    private PickerView yearPickerView, monthPickerView;
    private String pickedYear, pickedMonth;

    private String udid;
    private EbicycleStaticAdapter dayAdapter, monthAdapter;

    private TextView[] statisViews = new TextView[4];  //里程，电量，平均速度，碳减排

    boolean firstLoad = true;

    public EbicycleStatisticalActivity() {
        super(EbicycleStatisticalActivity.class.getSimpleName(), R.string.mileage_statistics, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideFinishEnable(false);
        setContentView(R.layout.ebicycle_statistical_activity);
        // initViews must run first, because showStatistics and onBackPressed use the pagers and
        // popups it creates; udid is read before either request, since both send it.
        initViews();
        Intent intent = getIntent();
        udid = intent.getStringExtra("udid");
        loadDefaultRange();
        loadTotalMileage();
    }

    /**
     * Requests daily data from the 1st of the current month one year back up to today. For
     * example, on the 15th of a month this covers about twelve and a half months.
     */
    private void loadDefaultRange(){
        //初始化为过去一年，将月份日期设为当月1日
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar  = Calendar.getInstance();
        String end = sdf.format(calendar.getTime());
        calendar.add(Calendar.YEAR,-1);
        // The year is subtracted before the day is set, so the start always lands on the 1st of
        // the month a year earlier.
        calendar.set(Calendar.DATE,1);        //设为当前月的1号
        String start = sdf.format(calendar.getTime());
        // Type 0 asks for per-day records, and showStatistics routes them to dayPager.
        loadDistanceData(start, end, 0);
    }

    @Override
    public void onBackPressed() {
        // Back closes whichever popup is showing instead of leaving the screen; only with no popup
        // open does it finish the activity.
        if(dayPopup.isShowing() || monthPopup.isShowing()){
            if(dayPopup.isShowing()){
                dayPopup.dismiss();
            }
            if(monthPopup.isShowing()){
                monthPopup.dismiss();
            }
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Both the success and the error path call showStatistics with the same type, so on failure
     * the pager still gets a new adapter, built from a null list.
     */
    private void loadDistanceData(String start, String end, final int type){
        new EbicycleDataRequest(this, EbicycleStatisticalActivity.class).getTravelByDayOrMonth(udid, start, end, type, new DataRequestListener<EbicycleDistanceList>(){
            @Override
            public void onSuccessResponse(EbicycleDistanceList data, int requestId) {
                showStatistics(data, type);
            }

            @Override
            public boolean onErrorResponse(DataRequestException de, int requestId) {
                showStatistics(null, type);
                return false;
            }
        });
    }

    private void showStatistics(EbicycleDistanceList data, int type){
        //找到里程，能耗，平均速度，碳减排的最大值，再传到adapter
        List<EbicycleDistanceObject> dataList = data == null ? null : data.getData();
        // The maxima start at 0, so an empty, null or all-null list hands the adapter four zeros,
        // and negative values never raise a maximum.
        float mileMax=0, energyMax=0, speedMax=0, redMax=0;
        if(dataList != null && !dataList.isEmpty()){
            Iterator<EbicycleDistanceObject> iter = dataList.iterator();
            while(iter.hasNext()){
                EbicycleDistanceObject obj = iter.next();

                Integer time = obj.getTime();
                Float mile = obj.getMile();
                Float energy = obj.getEnergy();
                Float speed = obj.getSpeed();
                Float red = obj.getReduction();
                if(time == null || (mile == null && energy == null && speed == null && red == null)) {
                    // The record is removed from the list held by the response itself, so the
                    // adapter built below never receives it.
                    iter.remove();  //没有时间或者数据全部为null的，过滤掉
                }

                if(mile != null && mile > mileMax){
                    mileMax = mile;
                }
                if(energy != null && energy > energyMax){
                    energyMax = energy;
                }
                if(speed != null && speed > speedMax){
                    speedMax = speed;
                }
                if(red != null && red > redMax){
                    redMax = red;
                }
            }
        }

        int screenWidth = PhoneInfoUtils.getScreenWidth(this);
        switch (type){
            case 0: {
                dayAdapter = new EbicycleStaticAdapter(dataList, type, screenWidth, mileMax, energyMax, speedMax, redMax, chooseDataCallback);
                dayPager.setOffscreenPageLimit(0);
                dayPager.setAdapter(dayAdapter);
                // The pager only jumps when there are records. Otherwise the new adapter is
                // installed and the summary labels keep their previous text.
                if(dataList != null && !dataList.isEmpty()){
                    int last = dayAdapter.getCount();
                    // For example, 5 pages gives last = 4; a count of 0 is clamped to 0 rather
                    // than -1.
                    last = last <= 0 ? 0 : last-1;   //最后一页
                    dayPager.setCurrentItem(last);
                    // The summary is refreshed explicitly because setCurrentItem reports no page
                    // selection when the index does not change. This happens with a single page,
                    // where a fresh pager is already at 0.
                    updatePageSummary(dayPager, last);
                }
                break;
            }
            // Monthly results go to monthPager; unlike the day pager, no offscreen page limit is
            // set here.
            case 1: {
                monthAdapter = new EbicycleStaticAdapter(dataList, type, screenWidth, mileMax, energyMax, speedMax, redMax, chooseDataCallback);
                monthPager.setAdapter(monthAdapter);
                if(dataList != null && !dataList.isEmpty()){
                    int last = monthAdapter.getCount();
                    last = last <= 0 ? 0 : last-1;   //最后一页
                    monthPager.setCurrentItem(last);
                    updatePageSummary(monthPager, last);
                }
            }
        }

    }

    /**
     * One listener serves the title area, the more-dates button and the controls inside both
     * popups, dispatching on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_container:
                case R.id.moreDateBtn:
                    // The popup is MATCH_PARENT in both directions and is anchored to the decor
                    // view at 0,0, so it covers the whole window.
                    dayPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                    break;
                case R.id.choose_day_btn:
                    //按天统计
                    dayPopup.dismiss();
                    dayPager.setVisibility(View.VISIBLE);
                    monthPager.setVisibility(View.GONE);
                    // Going back to the daily view always issues a new request for the default
                    // range instead of reusing dayAdapter.
                    loadDefaultRange();
                    break;
                case R.id.choose_month_btn:
                    // The day popup is closed before the month popup opens, so at most one of them
                    // is showing at a time.
                    dayPopup.dismiss();
                    monthPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                    break;
                case R.id.confirm_btn: {
                    //按月统计：所选月份及之前一年
                    monthPopup.dismiss();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    Calendar calendar = Calendar.getInstance();
                    // clear() drops the current time of day and the other fields, so only the
                    // picked year, month and day define the dates.
                    calendar.clear();
                    // The picker strings are always decimal text from the lists built in
                    // initViews, so parseInt succeeds. The month text is 1-based while Calendar
                    // months are 0-based, hence the -1.
                    calendar.set(Integer.parseInt(pickedYear), Integer.parseInt(pickedMonth) - 1, 1);
                    // The end is the last day of the picked month. For February of a leap year Y,
                    // end is the 29th; subtracting a year clamps to the 28th of Y-1; setting DATE
                    // to 1 then gives a start of the 1st of that February, covering 13 months.
                    calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                    String end = sdf.format(calendar.getTime());
                    calendar.add(Calendar.YEAR, -1);
                    calendar.set(Calendar.DATE, 1);
                    String start = sdf.format(calendar.getTime());
                    // Visibility is switched before the request goes out so that, when the
                    // response arrives, the visibility check in updatePageSummary lets the month
                    // summary through.
                    dayPager.setVisibility(View.GONE);
                    monthPager.setVisibility(View.VISIBLE);
                    loadDistanceData(start, end, 1);
                    break;
                }
                case R.id.cancel_btn:
                case R.id.space:
                    dayPopup.dismiss();
                    monthPopup.dismiss();
                    break;
            }
        }
    };

    private void initViews(){

        ViewGroup titleContainer=(ViewGroup)findViewById(R.id.title_container);
        titleContainer.setOnClickListener(clickListener);
        dateText = (TextView)findViewById(R.id.date);
        findViewById(R.id.moreDateBtn).setOnClickListener(clickListener);

        statisViews[0] = (TextView)findViewById(R.id.statis_distance);
        statisViews[1] = (TextView)findViewById(R.id.statis_power);
        statisViews[2] = (TextView)findViewById(R.id.statis_speed);
        statisViews[3] = (TextView)findViewById(R.id.statis_reduction);

        // The total distance passed in by the caller is shown at once; loadTotalMileage later
        // replaces it if the server returns a mileage.
        String totalMileage = getIntent().getStringExtra("totalDistance");
        if(!StringUtils.isBlank(totalMileage)){
            ((TextView)findViewById(R.id.total_distance)).setText(totalMileage + "km");
        }

        //选择日期的popup
        View dayContentView = View.inflate(this, R.layout.ebicycle_choose_dayormonth_popupwindow, null);
        dayPopup = new PopupWindow(dayContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dayPopup.setFocusable(true);
        dayPopup.setOutsideTouchable(true);
        // A background drawable is set together with focusable and outside-touchable, so that
        // touches outside and the back key can dismiss the popup.
        dayPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ImageView arrowView = (ImageView) findViewById(R.id.arrow_btn);
        // However the day popup is closed, the title arrow goes back to its down image.
        dayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowView.setImageResource(R.drawable.ebicycle_static_arrow_down);
            }
        });

        chooseDayBtn = (TextView) dayContentView.findViewById(R.id.choose_day_btn);
        chooseDayBtn.setOnClickListener(clickListener);
        chooseMonthBtn = (TextView) dayContentView.findViewById(R.id.choose_month_btn);
        chooseMonthBtn.setOnClickListener(clickListener);

        dayContentView.findViewById(R.id.space).setOnClickListener(clickListener);

        //选择月份的popup
        View monthContentView = View.inflate(this, R.layout.ebicycle_choose_month_popupwindow, null);
        monthPopup = new PopupWindow(monthContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        monthPopup.setFocusable(true);
        monthPopup.setOutsideTouchable(true);
        monthPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        yearPickerView = (PickerView) monthContentView.findViewById(R.id.pv_year);
        monthPickerView = (PickerView) monthContentView.findViewById(R.id.pv_month);

        //设置内容及格式
        ArrayList<String> years = new ArrayList<>((2500-1970) +1);
        for(int i=1970; i<=2500; i++) {
            years.add(String.valueOf(i));
        }
        yearPickerView.setData(years);
        float margin = UIHelper.convertDpToPx(this, 10);
        yearPickerView.setLineMarginLeft(margin);
        ArrayList<String> months = new ArrayList<>(12);
        for(int i=1; i<=12; i++) {
            // Months are zero-padded ("01" to "12"); parseInt in the confirm handler reads them
            // back as 1 to 12.
            months.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        monthPickerView.setData(months);
        monthPickerView.setLineMarginRight(margin);
        // 滚轮先选中第一项，滚动后记下所选的年和月
        pickedYear = years.get(0);
        pickedMonth = months.get(0);
        yearPickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                pickedYear = text;
            }
        });
        monthPickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                pickedMonth = text;
            }
        });

        monthContentView.findViewById(R.id.cancel_btn).setOnClickListener(clickListener);
        monthContentView.findViewById(R.id.confirm_btn).setOnClickListener(clickListener);
        monthContentView.findViewById(R.id.space).setOnClickListener(clickListener);

        dayPager = (ViewPager)findViewById(R.id.view_pager_day);
        dayPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int lastPosition=-1;
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.i("sdfddfdffde", "onPageSelected```: " + i);
                updatePageSummary(dayPager, i);
                // ChartView.currentSetIndex is a static field shared by every chart view. It holds
                // the visible day page index and is reset to 0 in onDestroy.
                ChartView.currentSetIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        monthPager = (ViewPager)findViewById(R.id.view_pager_month);
        monthPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int lastPosition=-1;
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updatePageSummary(monthPager, i);

                // On the first selection lastPosition is -1, so getChildAt returns null and
                // refreshChart does nothing. After that, the chart of the previously selected
                // position is refreshed.
                if(lastPosition != i){
                    refreshChart(monthPager, lastPosition);  //只刷新上一页图表
                    lastPosition = i;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * The position is used as a child index of the pager. A missing child or a child without a
     * line_chart view is skipped.
     */
    private void refreshChart(ViewPager pager, int lastPosition) {
        View lastView = pager.getChildAt(lastPosition);
        if(lastView != null){
            LineChartView chartView = (LineChartView)lastView.findViewById(R.id.line_chart);
            if(chartView != null) {
                chartView.updateClickDotPositions();
            }
        }
    }


    /**
     * 滚动pageChange时刷新底下的统计数字
     */
    private void updatePageSummary(ViewPager pager, int index){
        // Summaries from dayPager pass only while dayPager is visible, and summaries from
        // monthPager only while dayPager is hidden. A response for the hidden mode therefore
        // cannot overwrite the labels of the shown one.
        if((pager != dayPager || dayPager.getVisibility() == View.VISIBLE) && (pager != monthPager || dayPager.getVisibility() != View.VISIBLE)){

            EbicycleDistanceObject data = null;
            String timeLabel = "";
            if(pager == dayPager){
                data = dayAdapter.getPageLastData(index);
                timeLabel = dayAdapter.formatTimeLabel(data.getTime());
            }else if(pager == monthPager){
                data = monthAdapter.getPageLastData(index);
                timeLabel = monthAdapter.formatTimeLabel(data.getTime());
            }

            if (data != null) {
                // Null measures are shown as 0 rather than left blank.
                chooseDataCallback.onChooseData(timeLabel, data.getMile()==null ? 0 : data.getMile(),
                        data.getEnergy()==null ? 0 : data.getEnergy(), data.getSpeed()==null ? 0 : data.getSpeed(),
                        data.getReduction()==null ? 0 : data.getReduction());
            }else{
                //没有有效数据
                Logger.debug(TAG, "pageSelected, 没有有效数据");
                // With no record for the page, the date label is cleared and all four values show
                // 0.
                chooseDataCallback.onChooseData("", 0, 0, 0 ,0);
            }
        }
    }

    /**
     * Handed to both adapters and called by updatePageSummary, so chart taps and page changes
     * update the same labels.
     */
    private EbicycleStaticAdapter.OnChooseDataCallback chooseDataCallback = new EbicycleStaticAdapter.OnChooseDataCallback() {
        @Override
        public void onChooseData(String date, float distance, float power, float speed, float reduction) {
            dateText.setText(date);

            new Float(distance).intValue();
            // Distance goes through String.valueOf, so it shows the full float text (3.0 becomes
            // "3.0"). The other three go through MathUtils with 1 as the digit argument.
            statisViews[0].setText(String.valueOf(distance));  //显示小数
            statisViews[1].setText(MathUtils.formatDecimalToStringRoundForce(power, 1));
            statisViews[2].setText(MathUtils.formatDecimalToStringRoundForce(speed, 1));
            statisViews[3].setText(MathUtils.formatDecimalToStringRoundForce(reduction, 1));
        }
    };

    private void loadTotalMileage(){
        // The map supplies udid, uid and token, the three placeholders named in the request URL.
        HashMap<String,String>map=new HashMap<String,String>();
        map.put("udid", udid);
        UserSession user=UserMemoryCache.getInstance().getUser();
        map.put("uid", user.getUid());
        map.put("token", user.getToken());
        final String url = "https://api.device-service.example/ev/info?token={token}&udid={udid}&uid={uid}";
        newRequestTemplate().getForObject(url, EbicycleIntelligentObject.class,new DefaultHttpListener(this,false){

            @Override
            protected void onResponseNormal(Object data) {
                showMileage((EbicycleIntelligentObject)data);
            }

            protected void showMileage(EbicycleIntelligentObject response){
                EbicycleIntelligentObject.EbicycleIntelligentInner innerData=response.getData();
                // A missing data block or mileage returns quietly, leaving any total shown from
                // the intent extra.
                if (innerData==null) return;
                Float e_bicycle_mileage = innerData.getMileage();
                if (e_bicycle_mileage==null) return;
                ((TextView)findViewById(R.id.total_distance)).setText(e_bicycle_mileage+getString(R.string.vehicle_km));
            }

        },map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same label, so the analytics page time
        // spans resume to pause.
        TCAgent.onPageStart(EbicycleStatisticalActivity.this, getResources().getString(R.string.EbicycleStatisticalActivity_text));
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(EbicycleStatisticalActivity.this, getResources().getString(R.string.EbicycleStatisticalActivity_text));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These ChartView fields are static and outlive the activity; resetting them means the
        // next chart screen starts with no selection and set index 0.
        ChartView.touchDownIndex = 0;
        ChartView.currentSetIndex = 0;
        ChartView.selectedSetIndex = -1;
        ChartView.selectedEntryIndex = 0;
    }
}
