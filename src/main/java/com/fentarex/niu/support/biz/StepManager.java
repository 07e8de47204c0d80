/*
 * Records phone step counts per day under a yyyyMMdd key and reads them back as an unbroken run of
 * days. addTodaySteps passes today's key and the steps to StepSQLite.store; getLastSteps asks the
 * store for a date range and builds one entry for every day in it, oldest first.
 */
package com.fentarex.niu.support.biz;

import com.fentarex.niu.dao.sqlite.StepSQLite;
import com.fentarex.niu.entity.Step;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 手机计步管理器, 按天(yyyyMMdd)累计步数
 */
public class StepManager {

    private static final String DATE_PATTERN = "yyyyMMdd";

    private StepSQLite stepStore;

    public StepManager() {
        this.stepStore = new StepSQLite();
    }

    /**
     * 累加今天的步数
     */
    public void addTodaySteps(int steps) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        stepStore.store(dateFormat.format(new Date()), steps);
    }

    /**
     * 截至today的最近几天的步数, 日期升序, 每天一条; 没有记录的天步数为null
     *
     * @param today 最后一天
     * @param days  天数
     */
    public List<Step> getLastSteps(Date today, int days) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Moves back days minus one days so the window ends on today, e.g. days 7 on the 10th
        // starts on the 4th.
        calendar.add(Calendar.DAY_OF_MONTH, 1 - days);

        String startDate = dateFormat.format(calendar.getTime());
        String endDate = dateFormat.format(today);
        Map<String, Integer> stepMap = stepStore.getSteps(startDate, endDate);

        List<Step> steps = new ArrayList<Step>(days);
        for (int i = 0; i < days; i++) {
            String date = dateFormat.format(calendar.getTime());
            Step step = new Step();
            step.setDate(date);
            // A day absent from the map gets null steps, because Map.get returns null for a
            // missing key.
            step.setSteps(stepMap.get(date));
            steps.add(step);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return steps;
    }
}
