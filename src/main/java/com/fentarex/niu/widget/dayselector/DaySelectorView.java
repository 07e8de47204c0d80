/*
 * Shows a strip of day cells, one TextView per DayInfo in dateList, each labelled with its weekday
 * and day of month and coloured by its enabled and selected state. Tapping an enabled cell makes
 * it the only selected entry, redraws the strip and reports it through OnListener.onItemClick. A
 * horizontal fling builds a new list shifted by seven days, swaps it in, tells the listener and
 * then redraws; a forward shift is refused when its first day lies after maxBeginDate. Nothing is
 * drawn until init or updateView runs, and setCanChooseDay(false) blocks both taps and flings.
 */
package com.fentarex.niu.widget.dayselector;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 一周日期选择条：7个日期格，左右滑动切换上一周/下一周（不超过maxBeginDate所在的周），点击可用的日期选中它
 */
public class DaySelectorView extends LinearLayout {

    /**
     * The scroll callbacks receive the new list after it is installed as dateList but before the
     * cells are redrawn.
     */
    public interface OnListener {
        void scrollToPrev(List<DayInfo> dateList);

        void scrollToNext(List<DayInfo> dateList);

        void onItemClick(DayInfo dayInfo);
    }

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday as 1 through
     * Saturday as 7.
     */
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_DISABLED = Color.parseColor("#BBBBBB");
    private static final int COLOR_SELECTED = Color.parseColor("#3972BE");

    /**
     * Holds the caller's list itself, not a copy, so the selection flags set on tap change the
     * DayInfo objects the caller passed in.
     */
    private List<DayInfo> dateList = new ArrayList<DayInfo>();
    private OnListener listener;
    /**
     * Latest allowed first day of a forward week; null means forward flings are never refused.
     */
    private Date maxBeginDate;
    private boolean canChooseDay = true;
    private final GestureDetector gestureDetector;

    public DaySelectorView(Context context) {
        this(context, null);
    }

    public DaySelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture; without
                // it onFling would never fire.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!canChooseDay || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A mostly vertical swipe is ignored; equal horizontal and vertical distances
                // still count as horizontal.
                if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // A positive dx means the finger moved right, which goes to the earlier week.
                if (dx > 0) {
                    scrollToPrev();
                } else {
                    scrollToNext();
                }
                return true;
            }
        });
    }

    public void setMaxBeginDate(Date maxBeginDate) {
        this.maxBeginDate = maxBeginDate;
    }

    public void setCanChooseDay(boolean canChooseDay) {
        this.canChooseDay = canChooseDay;
    }

    /**
     * The list is used as given, and the first draw of the cells happens here.
     */
    public void init(List<DayInfo> dateList, OnListener listener) {
        this.listener = listener;
        changeDateList(dateList);
        updateView();
    }

    /**
     * Only swaps the reference; callers must call updateView for the cells to change.
     */
    public void changeDateList(List<DayInfo> dateList) {
        this.dateList = dateList;
    }

    /**
     * 按当前日期列表重画7个日期格
     */
    public void updateView() {
        // Cells are rebuilt from scratch on every call, so each redraw also rebinds every click
        // handler to the current DayInfo objects.
        removeAllViews();
        Calendar calendar = Calendar.getInstance();
        for (final DayInfo day : dateList) {
            calendar.setTime(day.getDate());
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            // For a Wednesday the 5th, DAY_OF_WEEK is 4, so the label is WEEK_DAYS[3], a newline
            // and 5.
            String text = WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1] + "\n" + calendar.get(Calendar.DAY_OF_MONTH);
            if (day.isMarked()) {
                text += "\n•";
            }
            cell.setText(text);
            // Disabled wins over selected: a day that is both is drawn in the disabled colour.
            cell.setTextColor(!day.isEnabled() ? COLOR_DISABLED : day.isSelected() ? COLOR_SELECTED : COLOR_NORMAL);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!canChooseDay || !day.isEnabled()) {
                        return;
                    }
                    for (DayInfo other : dateList) {
                        // Comparing by identity keeps exactly one entry selected even if two
                        // entries hold equal dates.
                        other.setSelected(other == day);
                    }
                    updateView();
                    if (listener != null) {
                        listener.onItemClick(day);
                    }
                }
            });
            // Zero width with weight 1 gives every cell an equal share of the row.
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector sees every event headed for the cells, but returning false lets taps still
        // reach them while a fling across them is still caught here.
        gestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles touches that land on the strip itself rather than on a cell.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Makes new DayInfo objects from the shifted dates alone, so marks and flags of the old week
     * are not copied; Calendar.add rolls over months and years, e.g. 28 December plus 7 days gives
     * 4 January.
     */
    private List<DayInfo> shiftWeek(int days) {
        List<DayInfo> list = new ArrayList<DayInfo>(dateList.size());
        Calendar calendar = Calendar.getInstance();
        for (DayInfo day : dateList) {
            calendar.setTime(day.getDate());
            calendar.add(Calendar.DAY_OF_MONTH, days);
            list.add(new DayInfo(calendar.getTime()));
        }
        return list;
    }

    private void scrollToPrev() {
        // With no days there is nothing to shift and no callback is made.
        if (dateList.isEmpty()) {
            return;
        }
        changeDateList(shiftWeek(-7));
        if (listener != null) {
            listener.scrollToPrev(dateList);
        }
        updateView();
    }

    private void scrollToNext() {
        if (dateList.isEmpty()) {
            return;
        }
        List<DayInfo> next = shiftWeek(7);
        // A positive DateUtils.compareDay result leaves the current week in place, with no
        // callback and no redraw.
        if (maxBeginDate != null && DateUtils.compareDay(next.get(0).getDate(), maxBeginDate) > 0) {
            return;
        }
        changeDateList(next);
        if (listener != null) {
            listener.scrollToNext(dateList);
        }
        updateView();
    }
}
