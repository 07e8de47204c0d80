/*
 * Splits a run of daily or monthly ride records into chart pages for a ViewPager, building each
 * page's line chart only when the pager asks for it. The constructor fixes the paging and the four
 * maxima. instantiateItem scales each record to a percent of its maximum for the chart, and
 * reports the unscaled figures of a tapped entry through the callback. getPageLastData and
 * formatTimeLabel let the caller show the summary of a page's last entry.
 */
package com.fentarex.niu.ui.ebicycle;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.db.chart.b.c;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.ebicycle.EbicycleDistanceObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pages of ride statistics (type 0: seven days a page, type 1: six months a page), the latest
 * page last. Each page charts mileage, power use, average speed and CO2 reduction, each scaled
 * to its maximum; a tap on a day or month reports its figures through the callback.
 */
public class EbicycleStaticAdapter extends PagerAdapter {

    public interface OnChooseDataCallback {
        void onChooseData(String date, float distance, float power, float speed, float reduction);
    }

    private static final int[] COLORS = {
            Color.parseColor("#3972be"), Color.parseColor("#f5a623"),
            Color.parseColor("#7ed321"), Color.parseColor("#9b9b9b")};

    /**
     * Built once in the constructor and never changed afterwards. Each inner list is a copy of a
     * subList, so later changes to the caller's list don't move entries between pages.
     */
    private final List<List<EbicycleDistanceObject>> pages = new ArrayList<List<EbicycleDistanceObject>>();
    private final int type;
    private final int screenWidth;
    private final float[] maxima;
    private final OnChooseDataCallback callback;

    public EbicycleStaticAdapter(List<EbicycleDistanceObject> data, int type, int screenWidth, float mileMax,
                                 float energyMax, float speedMax, float redMax, OnChooseDataCallback callback) {
        this.type = type;
        this.screenWidth = screenWidth;
        // The index order is mile, energy, speed, reduction, the same order that instantiateItem
        // and COLORS use.
        this.maxima = new float[]{mileMax, energyMax, speedMax, redMax};
        this.callback = callback;
        if (data != null && !data.isEmpty()) {
            // Type 0 gives pages of 7 entries; any other type gives 6.
            int pageSize = type == 0 ? 7 : 6;
            // Pages are cut from the end, so the latest page is full; a lone entry left at the
            // start joins the next page.
            int end = data.size();
            while (end > 0) {
                int begin = Math.max(end - pageSize, 0);
                // With 15 daily entries: end 15 gives begin 8, then end 8 gives begin 1, which
                // becomes 0. The pages are [0,8) with 8 entries and [8,15) with 7. With 16 entries
                // the pages are 2, 7 and 7, since begin 2 is kept.
                if (begin == 1) begin = 0;
                pages.add(0, new ArrayList<EbicycleDistanceObject>(data.subList(begin, end)));
                end = begin;
            }
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Returns null for a page index out of range. Every page holds at least one entry, so the last
     * index is valid.
     */
    public EbicycleDistanceObject getPageLastData(int page) {
        if (page < 0 || page >= pages.size()) {
            return null;
        }
        List<EbicycleDistanceObject> list = pages.get(page);
        return list.get(list.size() - 1);
    }

    public String formatTimeLabel(Integer time) {
        if (time == null) {
            return "";
        }
        // The time is in seconds. Multiplying by 1000L makes the product a long, since seconds
        // times 1000 would overflow an int. The date is formatted in the device's default time
        // zone.
        return new SimpleDateFormat(type == 0 ? "yyyy-MM-dd" : "yyyy-MM").format(new Date(time * 1000L));
    }

    private String formatAxisLabel(Integer time) {
        return new SimpleDateFormat(type == 0 ? "MM-dd" : "MM").format(new Date(time * 1000L));
    }

    /**
     * A null figure counts as 0, both on the chart and in the callback.
     */
    private static float value(Float f) {
        return f == null ? 0 : f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so this check compares identity
        // and destroyItem can remove the key directly.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final List<EbicycleDistanceObject> list = pages.get(position);
        View page = View.inflate(container.getContext(), R.layout.ebicycle_static_page, null);
        LineChartView chart = (LineChartView) page.findViewById(R.id.line_chart);

        int size = list.size();
        String[] labels = new String[size];
        float[][] values = new float[4][size];
        for (int i = 0; i < size; i++) {
            EbicycleDistanceObject obj = list.get(i);
            labels[i] = formatAxisLabel(obj.getTime());
            float[] raw = {value(obj.getMile()), value(obj.getEnergy()), value(obj.getSpeed()), value(obj.getReduction())};
            for (int s = 0; s < 4; s++) {
                // Scales each figure to a percent of its maximum: with mileMax 20, a mile of 5
                // plots at 25. A maximum of 0 or less plots 0 and avoids dividing by zero.
                values[s][i] = maxima[s] > 0 ? raw[s] * 100 / maxima[s] : 0;
            }
        }
        // Adds one data set per figure. The index s selects the matching COLORS entry and the
        // matching values row.
        for (int s = 0; s < 4; s++) {
            c set = new c(labels, values[s]);
            set.d(COLORS[s]).b(3f);
            set.b(true);
            chart.addData(set, R.drawable.blue_dot);
        }
        // The axis runs from 0 to 100 in steps of 25, matching the percent scaling, so a figure
        // equal to its maximum reaches the top.
        chart.setAxisRange(0, 100, 25);
        chart.setHideVerLabel(true);
        chart.setNotMeaureInnerChartLeft(true);
        // The selection starts on the page's last entry, which the summary shows.
        chart.setTestX(1);
        chart.setInitCallOnClickDotListener(false);
        // Tapping dots is turned on only when the page has more than one entry.
        chart.setIsShowClickDot(size > 1);
        chart.setOnClickDotListener(new ChartView.OnClickDotListener() {
            @Override
            public void onClickDot(int entryIndex) {
                // entryIndex indexes this page's list, which the listener captures as a final
                // variable.
                EbicycleDistanceObject obj = list.get(entryIndex);
                callback.onChooseData(formatTimeLabel(obj.getTime()), value(obj.getMile()), value(obj.getEnergy()),
                        value(obj.getSpeed()), value(obj.getReduction()));
            }

            @Override
            public void showDot() {
            }
        });
        chart.animateData();
        // Each page is exactly screenWidth wide and fills the container's height.
        container.addView(page, new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
