/*
 * Provides the shared base for charts built as a RelativeLayout: it holds the data sets, turns
 * them into pixel coordinates through the two axes, and leaves the drawing of the data to
 * subclasses through drawData. Nothing is measured until animateData schedules a one-shot pre-draw
 * pass, which computes the chart bounds, lets the axes narrow the inner area, positions every
 * entry and then adds child views: a thin vertical line (the tooltip), optional per-entry dots and
 * optional click dots. onDraw draws only once that pass has set layoutDone. Touches either move
 * the click dots to a tapped x label and notify OnClickDotListener, or drag the vertical line
 * while finding the nearest entry dot and reporting to OnMoveListener. The three static selection
 * indexes are shared by every instance in the process.
 */
package com.db.chart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.db.chart.ChartUtils;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.listener.OnMoveListener;
import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSeries;
import com.db.chart.model.ChartSet;
import com.db.chart.view.animation.ChartAnimation;
import com.db.library.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ChartView extends RelativeLayout {
    // Log
    private static final String TAG = "chart.view.ChartView";

    /**
     * Static, so shared by every chart in the process; handleClickDot writes the tapped entry
     * index here, and initClickDots reads it when testX is 101.
     */
    public static int selectedEntryIndex;
    public static int currentSetIndex;
    /**
     * Stays -1 until a tap in handleClickDot selects an entry.
     */
    public static int selectedSetIndex = -1;

    // Style
    public enum Orientation {HORIZONTAL, VERTICAL}

    // Data
    ArrayList<ChartSet> data;
    /**
     * Per-set lists of hit regions, replaced during the pre-draw pass by whatever computeRegions
     * returns; the base implementation hands back this same list.
     */
    private ArrayList<ArrayList<Region>> regions;

    // Chart size
    private int chartTop;
    /**
     * Outer chart bounds in pixels, set only in the pre-draw pass from the padding and measured
     * size.
     */
    private int chartBottom;
    private int chartLeft;
    private int chartRight;

    // Inner chart
    private float innerChartTop;
    /**
     * The inner bounds start equal to the outer ones and are narrowed by the axes through the
     * setInnerChart* methods, which only ever shrink the area.
     */
    private float innerChartBottom;
    private float innerChartLeft;
    private float innerChartRight;

    /**
     * Set by subclasses through setOrientation; it chooses which axis is the value axis for
     * getZeroPosition, getStep and setAxisRange.
     */
    private Orientation orientation;

    // Leftmost boundary
    private boolean showLeftBoundary;
    /**
     * Hold values until the pre-draw pass converts them into y pixel positions on the vertical
     * axis; onDraw then uses them as the top and bottom of a band across the inner width.
     */
    private float leftBoundary;
    private float rightBoundary;

    // Border
    private boolean showRangeSpan;
    /**
     * Entry indexes in the first set whose x positions bound the rectangle drawn when
     * showRangeSpan is on.
     */
    private int leftIndex;
    private int rightIndex;

    /**
     * Both reset to -1 by initDefaults.
     */
    private int prevDotIndex;
    private int lastDotIndex;

    private String yUnit;
    private float yUnitTextSize;
    /**
     * Enables layoutCustomDots, which creates one hidden dot view per entry for line charts.
     */
    private boolean drawCustomDots;
    /**
     * When true and click dots exist, every touch goes to handleClickDot instead of dragging the
     * vertical line.
     */
    private boolean showClickDot;
    private List<View> clickDots;
    /**
     * Decides whether initClickDots calls onClickDot with the initial index at the end of each
     * layout pass.
     */
    private boolean initCallOnClickDot = true;
    /**
     * Drawable resource ids matched to sets by list position; sets past the end of the list get
     * the default blue dot.
     */
    private List<Integer> dotColors;

    /**
     * When true, setInnerChartLeft ignores the axes, so innerChartLeft stays at the left padding.
     */
    private boolean notMeasureInnerChartLeft;

    // Axis
    final HorizontalAxis horizontalAxis;
    /**
     * Both axes are built with a reference to this view; they read the chart bounds and narrow the
     * inner ones while measuring.
     */
    final VerticalAxis verticalAxis;

    // Grid
    public enum GridStyle {FULL, VERTICAL, HORIZONTAL, NONE}

    /**
     * Defaults to NONE, and onDraw never calls drawGrid for a LineChartView whatever the style.
     */
    private GridStyle gridStyle;
    private int gridRows;
    private int gridColumns;
    /**
     * Kept here so ChartStyle.initPaints can restore the grid paint after releasePaints has
     * cleared it.
     */
    private Paint gridPaint;

    // Animation
    private ChartAnimation chartAnimation;
    /**
     * False until the first pre-draw pass completes; before that onDraw draws nothing of the
     * chart.
     */
    private boolean layoutDone;

    // Style
    final ChartStyle style;

    // Interaction
    private Tooltip tooltip;
    private Tooltips tooltips;
    /**
     * While dragging it holds the last x seen, and in click-dot mode the x of ACTION_DOWN; -1
     * means no gesture is in progress.
     */
    private float touchDownX = -1;
    /**
     * Static and shared; reset to -1 on every click-dot ACTION_DOWN.
     */
    public static int touchDownIndex = 0;
    private float touchDownY = -1;
    /**
     * Half the width of the vertical line, subtracted from a touch x so the line is centred on it.
     */
    private float tooltipHalfWidth;

    /**
     * setOnClickListener stores the listener here instead of passing it to View, so View's own
     * click handling never gets it.
     */
    private OnEntryClickListener entryClickListener;
    private OnClickDotListener clickDotListener;
    private View.OnClickListener clickListener;

    private boolean isXaxisLabelAlign;
    private float topExtraSpace;
    private boolean showTopExtraSpace;
    private boolean showYminValue; //为true时 可以显示最小值
    private String customFirstYLabel; //自定义的第一个Y轴坐标值
    /**
     * Stored by setCustomLastIndex for use by subclasses.
     */
    private int customLastIndex; //自定义最后一个xValues的下标

    /**
     * Chooses which entry initClickDots places each click dot on: 0 means the first entry, 101 the
     * shared selectedEntryIndex, anything else the initial index.
     */
    private int testX = -1;
    private int testItem = -1;

    private boolean hideHorLabel; //是否隐藏 x 轴的 label
    private boolean hideVerLabel; //是否隐藏 y 轴的 label

    /**
     * Builds both axes and the style with their defaults before initDefaults sets up the data
     * lists.
     */
    public ChartView(Context context) {
        super(context);
        horizontalAxis = new HorizontalAxis(this);
        verticalAxis = new VerticalAxis(this);
        style = new ChartStyle();
        initDefaults();
    }

    /**
     * Each of the three objects receives its own TypedArray from the same attributes, so the axes
     * and the style read their settings independently.
     */
    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalAxis = new HorizontalAxis(this, context.getTheme().obtainStyledAttributes(attrs, R.styleable.ChartAttrs, 0, 0));
        verticalAxis = new VerticalAxis(this, context.getTheme().obtainStyledAttributes(attrs, R.styleable.ChartAttrs, 0, 0));
        style = new ChartStyle(context.getTheme().obtainStyledAttributes(attrs, R.styleable.ChartAttrs, 0, 0));
        initDefaults();
    }

    /**
     * Creates the vertical line once, hidden, as a child view running from the chart top down to
     * the horizontal axis; it reads axisPosition and chartTop, so it has to run inside the
     * pre-draw pass after the axes have measured.
     */
    private void initTooltip() {
        if (tooltip == null) {
            tooltip = new Tooltip(getContext());
            tooltip.setVisibility(INVISIBLE);
            // The 2dp width is rounded to whole pixels and kept at least 1, so the half width is
            // never zero; at a density of 1.5 this gives 3 pixels and a half width of 1.5.
            int width = (int) (ChartUtils.dpToPx(2) + 0.5f);
            if (width <= 0) width = 1;
            tooltipHalfWidth = width / 2f;
            // The line reaches the bottom edge of the axis stroke when the axis is drawn, and only
            // the axis position when it is not.
            float numHeight = horizontalAxis.axisPosition;
            if (horizontalAxis.hasAxis) numHeight += style.axisThickness;
            // getChartTopReal leaves out topExtraSpace, so the line extends into that space; with
            // the axis at 350, thickness 2 and a real top of 20 the height is 332.
            int chartTop = (int) (numHeight - getChartTopReal() + 0.5f);
            LayoutParams tooltipParams = new LayoutParams(width, chartTop);
            tooltipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The line is anchored to the bottom, above the bottom padding RelativeLayout adds, so
            // its bottom edge sits at numHeight. With a height of 400, no padding and an axis at 350
            // of thickness 2, bottomMargin is 48. getHeight() is only meaningful once layout has run.
            tooltipParams.bottomMargin = (int) (getHeight() - getPaddingBottom() - numHeight + 0.5f);

            // Added only on the first pass; later passes keep the existing view, so its size is
            // not recomputed.
            addView(tooltip, tooltipParams);
        }
    }

    /**
     * Half the width of the inner dot; it also serves as the bucket width for dotsByX and as the
     * distance within which a touch or tap counts as hitting a dot.
     */
    private float dotHalfRange; //可点击喻平线上的点的半径
    private OnMoveListener onMoveListener;
    private View selectedDot;
    /**
     * Buckets dot views by (int)(x / dotHalfRange); at a density of 2 the half range is 9.5, so a
     * dot at x 100 goes into bucket 10 and a touch at 104 searches buckets 9 to 11.
     */
    private SparseArray<LinkedList<View>> dotsByX = new SparseArray<LinkedList<View>>();
    /**
     * Set through the public setters and left for subclasses to read.
     */
    protected int validDataStartIndex = -1;
    protected int validDataEndIndex = -1;
    /**
     * Each loop in layoutCustomDots overwrites this with the newest container, so after layout it
     * holds the last entry's dot.
     */
    RelativeLayout dotContainer;
    /**
     * Largest bucket key in use; while it is still -1 the leftward search in handleTouch is
     * skipped.
     */
    private int maxDotKey = -1;
    /**
     * Any negative value selects each set's last entry; otherwise it must be a valid index into
     * every set.
     */
    private int initClickDotIndex = -1; //-1 表示最后一项
    private int lastEntryIndex = -1;
    /**
     * X positions of the first, second, second-last and last entries of the last set laid out,
     * used for the end-of-line fallbacks in handleTouch; -1 means not set.
     */
    private float firstDotX = -1;
    private float secondDotX = -1;
    private float secondLastDotX = -1;
    private float lastDotX = -1;
    /**
     * The dot nearest the last move within dotHalfRange, or null; it is shown on ACTION_DOWN and
     * hidden on ACTION_UP together with the line.
     */
    View activeDot;
    /**
     * X of the vertical line after the last move; the next move searches the dots lying between
     * this and the new x.
     */
    private float activeDotX = -1;
    private int activeDotIndex = -1;
    /**
     * Accepted by setxValues only when its length matches the first set's size and is above 1.
     */
    int[] xValues;

    /**
     * Creates one hidden dot view per entry of each ChartSeries in line charts, tags it with its x
     * as a Float and its entry index under R.id.dot, files it in dotsByX, and finally moves the
     * vertical line to the second entry, or the first when only one exists. It reads the line's
     * layout params, so initTooltip must run first.
     */
    private void layoutCustomDots() {
        // A new layout pass replaces the dots of the previous one.
        for (int k = 0; k < dotsByX.size(); k++) {
            for (View old : dotsByX.valueAt(k)) removeView(old);
        }
        dotsByX.clear();
        if (drawCustomDots && !data.isEmpty() && (this instanceof LineChartView)) {
            // At a density of 2 the outer size is 36 pixels, the inner dot (int)(19.8) = 19, and
            // dotHalfRange 9.5.
            int dotWidth = (int) ChartUtils.dpToPx(18);
            int translucentWidth = (int) (dotWidth * 0.55f);
            dotHalfRange = translucentWidth / 2f;
            int paddingLeft = getPaddingLeft();
            int entryIndex = 0;
            float entryXVal = 0f;
            View lastView = null;
            for (ChartSet set : data) {
                ChartSeries series = (ChartSeries) set;
                int begin = series.getBegin();
                int end = series.getEnd();
                // With several sets, the values here and the four x positions below end up
                // describing the last set processed.
                lastEntryIndex = end - 1;
                for (int i = begin; i < end; i++) {
                    ChartEntry entry = (ChartEntry) series.getEntry(i);
                    float entryX = entry.getX();
                    if (i == begin) {
                        firstDotX = entryX;
                    }
                    if (i == begin + 1) {
                        secondDotX = entryX;
                    }
                    if (i == end - 2) {
                        secondLastDotX = entryX;
                    }
                    if (i == end - 1) {
                        lastDotX = entryX;
                    }
                    RelativeLayout.LayoutParams layoutParams;
                    layoutParams = new RelativeLayout.LayoutParams(dotWidth, dotWidth);
                    // RelativeLayout adds paddingLeft to leftMargin and paddingTop to topMargin, so
                    // both are taken off to centre the dot on the entry in view coordinates.
                    layoutParams.leftMargin = (int) (entryX - dotWidth / 2f) - paddingLeft;
                    layoutParams.topMargin = (int) (entry.getY() - dotWidth / 2f) - getPaddingTop();
                    dotContainer = new RelativeLayout(getContext());
                    dotContainer.setBackgroundResource(R.drawable.translucent_dot);
                    dotContainer.setLayoutParams(layoutParams);
                    View dot = new View(getContext());
                    dot.setBackgroundResource(R.drawable.new_blue_dot);
                    RelativeLayout.LayoutParams params = new LayoutParams(translucentWidth, translucentWidth);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    dotContainer.addView(dot, params);
                    dotContainer.setVisibility(INVISIBLE);
                    // The Float tag is what handleTouch compares with the touch x; the Integer
                    // under R.id.dot is the entry index sent to OnMoveListener.
                    dotContainer.setTag(entryX); //用于比较当前触点与节点xVal的大小
                    dotContainer.setTag(R.id.dot, Integer.valueOf(i));
                    // Example: with dotHalfRange 9.5 an entry at x 100 gets key 10, and maxDotKey
                    // tracks the highest key seen.
                    int key = (int) (entryX / dotHalfRange);
                    if (key > maxDotKey) maxDotKey = key;
                    if (dotsByX.indexOfKey(key) < 0) {
                        LinkedList<View> dotViews = new LinkedList<View>();
                        dotViews.add(dotContainer);
                        dotsByX.put(key, dotViews);
                    } else {
                        LinkedList<View> dotViews = dotsByX.get(key);
                        dotViews.add(dotContainer);
                    }
                    // Overwritten for both the first and the second entry, so the starting dot is
                    // the second one whenever a set has two or more entries.
                    if (i == begin || i == begin + 1) {
                        entryXVal = entryX;
                        lastView = dotContainer;
                        entryIndex = i;
                    }
                    addView(dotContainer);
                }
            }
            // Assumes initTooltip has already added the line, which the pre-draw pass guarantees.
            RelativeLayout.LayoutParams tooltipParams = (RelativeLayout.LayoutParams) tooltip.getLayoutParams();
            if (lastView != null) {
                // The starting dot stays hidden; it becomes selectedDot so the first drag to
                // another dot hides it again.
                lastView.setVisibility(View.INVISIBLE);
                selectedDot = lastView;
                touchDownX = entryXVal;
                activeDotX = entryXVal;
                // Centres the line on the entry after taking off the padding RelativeLayout adds;
                // entry x 100, half width 1.5 and padding 16 give (int)83.0 = 83.
                tooltipParams.leftMargin = (int) (entryXVal - tooltipHalfWidth - paddingLeft + 0.5f);
                tooltip.setLayoutParams(tooltipParams);

                // The listener learns the starting index and x, just as if the user had dragged
                // there.
                if (onMoveListener != null) {
                    onMoveListener.onDotVisible(entryIndex);
                    activeDotIndex = entryIndex;
                    onMoveListener.onMove(entryXVal);
                }
            }
        }
        // Without any custom dots, because they are disabled, the data is empty or the chart is
        // not a line chart, the line stays hidden.
        if (dotsByX.size() <= 0) {
            tooltip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * layoutCustomDots overwrites this when it runs; otherwise a positive value here sets the
     * click-dot size in initClickDots.
     */
    public void setDotHalfRange(float range) {
        dotHalfRange = range;
    }

    /**
     * Creates one click dot per non-empty set at its initial entry, sized from dotHalfRange, and
     * then may report the initial index to the listener.
     */
    private void initClickDots() {
        Log.i(TAG, "initClickDots: tttttt");
        // A new layout pass replaces the click dots of the previous one.
        if (clickDots != null) {
            for (View old : clickDots) removeView(old);
            clickDots.clear();
        }
        if (showClickDot && (this instanceof LineChartView) && data != null && data.size() > 0) {
            int setCount = data.size();
            int customDotColorNum = dotColors == null ? 0 : dotColors.size();
            int dotWidth;
            // With no half range set yet it uses the custom-dot default of 55% of 18dp; otherwise
            // the diameter is twice the half range.
            if (dotHalfRange <= 0f) {
                dotWidth = (int) (ChartUtils.dpToPx(18) * 0.55f);
                dotHalfRange = dotWidth / 2f;
            } else {
                dotWidth = (int) (dotHalfRange * 2f);
            }

            int entryIndex = -1;
            List<Float> initXs = new ArrayList<Float>(setCount);
            for (int i = 0; i < setCount; i++) {
                ChartSeries series = (ChartSeries) data.get(i);
                if (series == null || series.size() <= 0)
                    continue;
                // With initClickDotIndex at -1 and 7 entries the index is 6, the last entry.
                entryIndex = initClickDotIndex >= 0 ? initClickDotIndex : series.size() - 1;
                ChartEntry entry=null;
                // With testX at 0 the first entry is used. At 101 the entry at the shared static
                // selectedEntryIndex is used. Any other value, like the default -1, uses entryIndex.
                if (testX == 0) {
                    entry = (ChartEntry) series.getEntry(0);
                    Log.i(TAG, "initClickDots``: if");
                } else if (testX == 101) {
                    entry = (ChartEntry) series.getEntry(selectedEntryIndex);
                } else {
                    Log.i(TAG, "initClickDots``: else");
                    entry = (ChartEntry) series.getEntry(entryIndex);
                }
                View clickDot = new View(getContext());
                // Colours follow set order: with 3 sets and 2 registered drawables, the third set
                // gets the blue default.
                clickDot.setBackgroundResource(i < customDotColorNum ? dotColors.get(i) : R.drawable.blue_dot);
                LayoutParams dotLayout = new LayoutParams(dotWidth, dotWidth);
                addView(clickDot, dotLayout);
                // Not laid out yet, so setX/setY count from 0; layout then adds the padding, which
                // is taken off here as for the custom dots.
                clickDot.setX(entry.getX() - dotHalfRange - getPaddingLeft());
                clickDot.setY(entry.getY() - dotHalfRange - getPaddingTop());
                if (clickDots == null) clickDots = new ArrayList<View>();
                Log.i(TAG, "initClickDots: " + entryIndex);
                clickDots.add(clickDot);
                initXs.add(series.getValue(1));
            }
            // Reports the index used for the last non-empty set; when all sets are empty
            // entryIndex stays -1 and no call is made.
            if (clickDotListener != null && entryIndex >= 0 && initCallOnClickDot) {
                clickDotListener.onClickDot(entryIndex);
            }
        }
    }

    /**
     * Moves the existing click dots back to the initial entry of each set, matching dots to sets
     * by list position; it does nothing until initClickDots has created the dots.
     */
    public void updateClickDotPositions() {
        if (showClickDot && clickDots != null && !clickDots.isEmpty()
                && (this instanceof LineChartView) && data != null && data.size() > 0) {
            int setCount = data.size();
            for (int i = 0; i < setCount; i++) {
                ChartSeries series = (ChartSeries) data.get(i);
                int entryIndex;
                entryIndex = initClickDotIndex >= 0 ? initClickDotIndex : series.size() - 1;
                ChartEntry entry = (ChartEntry) series.getEntry(entryIndex);
                View clickDot = clickDots.get(i);
                clickDot.setX(entry.getX() - dotHalfRange);
                clickDot.setY(entry.getY() - dotHalfRange);
            }
        }
    }

    public boolean getInitCallOnClickDotListener() {
        return initCallOnClickDot;
    }

    /**
     * Takes effect at the next layout pass, when initClickDots decides whether to call onClickDot.
     */
    public void setInitCallOnClickDotListener(boolean initCallOnClick) {
        this.initCallOnClickDot = initCallOnClick;
    }

    /**
     * Called by both constructors; the 15dp top extra space applies only once
     * setIsShowTopExtraSpace(true) is called.
     */
    private void initDefaults() {
        layoutDone = false;
        prevDotIndex = -1;
        lastDotIndex = -1;

        showLeftBoundary = false;
        showRangeSpan = false;
        drawing = false;

        data = new ArrayList<ChartSet>();
        regions = new ArrayList<ArrayList<Region>>();

        gridStyle = GridStyle.NONE;
        gridRows = 5;
        gridColumns = 5;
        topExtraSpace = ChartUtils.dpToPx(15);
    }

    /**
     * ViewGroups skip onDraw by default, so setWillNotDraw(false) is needed for the chart to draw
     * at all.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setWillNotDraw(false);
        style.initPaints();
    }

    /**
     * The paints are rebuilt on the next attach and in each pre-draw pass.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        style.releasePaints();
    }

    /**
     * An AT_MOST width becomes 200 and an AT_MOST height 100 pixels; other modes pass the given
     * spec values through.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST)
            widthMeasureSpec = 200;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
            heightMeasureSpec = 100;
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Removes itself at once, so each scheduleLayoutPass leads to exactly one recomputation. The
     * order matters: outer bounds, axis prepare, validate and measure (which narrow the inner
     * bounds), boundaries, entry coordinates, the subclass hook, regions, animation, then the
     * line, the custom dots and the click dots.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @SuppressLint("NewApi")
        @Override
        public boolean onPreDraw() {
            getViewTreeObserver().removeOnPreDrawListener(this);

            // Init Paints
            style.initPaints();

            // Calculate inner dimensions of the chart area
            chartTop = getPaddingTop() + (verticalAxis.getLabelHeight() / 2);
            chartTop += hasTopExtraSpace() ? (int) topExtraSpace : 0;
            chartBottom = getMeasuredHeight() - getPaddingBottom();
            chartLeft = getPaddingLeft();
            chartRight = getMeasuredWidth() - getPaddingRight();

            innerChartTop = chartTop;
            innerChartBottom = chartBottom;
            innerChartLeft = chartLeft;
            innerChartRight = chartRight;

            // Prepare and validate axes
            verticalAxis.prepare();
            horizontalAxis.prepare();
            verticalAxis.validate();
            horizontalAxis.validate();
            verticalAxis.measure();
            horizontalAxis.measure();

            // Pre-calculate specific boundaries of the chart.
            if (showLeftBoundary) {
                leftBoundary = verticalAxis.parsePosition(0, leftBoundary);
                rightBoundary = verticalAxis.parsePosition(0, rightBoundary);
            }

            // Coordinates can only be computed once the axes have fixed the inner bounds.
            computeEntryCoordinates();

            onDataPrepared(data);

            // Pre-calculate regions
            regions = computeRegions(data);

            // Start animation or just draw data
            if (chartAnimation != null) {
                data = chartAnimation.prepare(ChartView.this);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                ChartView.this.setLayerType(LAYER_TYPE_SOFTWARE, null);

            // The line must exist before layoutCustomDots, which reads and changes its layout
            // params.
            initTooltip();
            layoutCustomDots();
            initClickDots();

            // Sets layoutDone and returns true so the pending frame goes ahead and onDraw now
            // draws.
            return layoutDone = true;
        }
    };

    /**
     * Uses the first set's size for every set, so there must be at least one set, and no set may
     * be shorter than the first; each entry gets x from the horizontal axis and y from the
     * vertical axis, both from its index and value.
     */
    private void computeEntryCoordinates() {
        // Update data with coordinates for future rendering
        final int nr = data.get(0).size();
        for (ChartSet set : data) {
            for (int j = 0; j < nr; j++) {
                set.getEntry(j).setCoordinates(
                        horizontalAxis.parsePosition(j, set.getValue(j)),
                        verticalAxis.parsePosition(j, set.getValue(j)));
            }
        }
    }

    /**
     * Hook for subclasses, called after coordinates are computed and before regions; empty here.
     */
    void onDataPrepared(ArrayList<ChartSet> data) {
    }

    /**
     * Subclasses override this to build hit regions; the base returns the current list unchanged.
     */
    ArrayList<ArrayList<Region>> computeRegions(ArrayList<ChartSet> data) {
        return regions;
    }

    /**
     * Adds a dataset to the chart
     * 这里改成同一轴的曲线点的数量来源于多条曲线中的第一条曲线
     *
     * @param dataSet - The set with chart data
     */
    public void addData(ChartSet dataSet) {
        // A size mismatch with the first set is only logged, not thrown, and the set is still
        // added.
        if (!data.isEmpty() && dataSet.size() != data.get(0).size())
            Log.e(TAG, "The number of entries between sets doesn't match.", new IllegalArgumentException());
        if (dataSet == null)
            Log.e(TAG, "Chart data set can't be null", new IllegalArgumentException());
        data.add(dataSet);
    }

    /**
     * Colours are matched to sets by position, so mixing this with the one-argument overload
     * shifts later colours onto earlier sets.
     */
    public void addData(ChartSet dataSet, int dotRes) {
        addData(dataSet);
        if (dotColors == null)
            dotColors = new ArrayList<Integer>();
        dotColors.add(dotRes);
    }

    /**
     * Attaches the one-shot listener and then invalidates so a frame runs and triggers it.
     */
    private void scheduleLayoutPass() {
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        postInvalidate();
    }

    /**
     * Makes every set visible and schedules the layout pass; this is what first makes the chart
     * lay out and draw.
     */
    public void animateData() {
        for (ChartSet set : data)
            set.setVisible(true);
        scheduleLayoutPass();
    }

    /**
     * Set custom tooltips
     */
    public void setTooltips(Tooltips tooltipCfg) {
        tooltips = tooltipCfg;
    }

    public boolean isXaxisLabelAlign() {
        return isXaxisLabelAlign;
    }

    public float getTopExtraSpace() {
        return topExtraSpace;
    }

    public void setIsXaxisLabelAlign(boolean isXaxisLabelAlign) {
        this.isXaxisLabelAlign = isXaxisLabelAlign;
    }

    public boolean isHideVerLabel() {
        return hideVerLabel;
    }

    public boolean isHideHorLabel() {
        return hideHorLabel;
    }

    public void setHideVerLabel(boolean hideVerLabel) {
        this.hideVerLabel = hideVerLabel;
    }

    public void setHideHorLabel(boolean hideHorLabel) {
        this.hideHorLabel = hideHorLabel;
    }

    public void setTopExtraSpace(float extraSpace) {
        topExtraSpace = extraSpace;
    }

    public void setIsShowTopExtraSpace(boolean isShowTopExtraSpace) {
        showTopExtraSpace = isShowTopExtraSpace;
    }

    public boolean isShowYminValue() {
        return showYminValue;
    }

    public void setShowYminValue(boolean showMin) {
        showYminValue = showMin;
    }

    public String getCustomFirstYLabel() {
        return customFirstYLabel;
    }

    public void setCustomFirstYLabel(String yLabel) {
        this.customFirstYLabel = yLabel;
    }

    /**
     * Extra space counts only when it is both enabled and positive.
     */
    public boolean hasTopExtraSpace(){
        return showTopExtraSpace && topExtraSpace > 0;
    }

    /**
     * FULL draws both directions; NONE draws nothing.
     */
    protected void drawGrid(Canvas canvas) {
        if (gridStyle == GridStyle.FULL || gridStyle == GridStyle.VERTICAL) drawVerticalGrid(canvas);
        if (gridStyle == GridStyle.FULL || gridStyle == GridStyle.HORIZONTAL)
            drawHorizontalGrid(canvas);
    }

    /**
     * True only while onDraw runs.
     */
    private boolean drawing;

    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        super.onDraw(canvas);

        if (layoutDone) {
            // Draw grid on background
            if (!(this instanceof LineChartView)) {
                drawGrid(canvas);
            }
            // Draws the band between the two converted boundaries across the inner width.
            if (showLeftBoundary){
                drawBorder(canvas, getInnerChartLeft(), leftBoundary,
                        getInnerChartRight(), rightBoundary);
            }
            // Spans the full inner height between the x positions of the first set's entries at
            // leftIndex and rightIndex.
            if (showRangeSpan) {
                drawBorder(canvas, data.get(0).getEntry(leftIndex).getX(), getInnerChartTop(),
                        data.get(0).getEntry(rightIndex).getX(), getInnerChartBottom());
            }
            // Draw chart data
            if (!data.isEmpty()) {
                drawData(canvas, data);
            }

            // Draw axis
            verticalAxis.draw(canvas);
            horizontalAxis.draw(canvas);
        }

        drawing = false;
    }

    /**
     * Draw the chart border
     */
    private void drawBorder(Canvas canvas, float startX, float startY,
                            float stopX, float stopY) {

        // When either dimension is zero a line is drawn, since a rectangle would have no area.
        if (startX == stopX || startY == stopY) {
            canvas.drawLine(startX, startY, stopX, stopY, style.borderPaint);
        } else {
            canvas.drawRect(startX, startY, stopX, stopY, style.borderPaint);
        }
    }

    /**
     * Draw the background columns.
     */
    private void drawVerticalGrid(Canvas canvas) {
        // With an inner area from 40 to 440 and 5 columns the step is 80; when the vertical axis
        // is drawn, the first line goes at 120 so it does not cover the axis.
        float step = (getInnerChartRight() - getInnerChartLeft()) / gridColumns;
        float startX = getInnerChartLeft() + (verticalAxis.hasAxis ? step : 0);

        // Internal columns (if necessary)
        for (float x = startX; x < getInnerChartRight(); x += step) {
            canvas.drawLine(x, getInnerChartTop(), x, getInnerChartBottom(), style.gridPaint);
        }

        // Right border
        canvas.drawLine(getInnerChartRight(), getInnerChartTop(),
                getInnerChartRight(), getInnerChartBottom(), style.gridPaint);
    }

    /**
     * Draw the background rows.
     */
    private void drawHorizontalGrid(Canvas canvas) {
        // Holds the row height: from top 20 to bottom 320 with 5 rows it is 60, so lines go at 20,
        // 80, 140, 200 and 260, and the bottom edge is drawn only when no horizontal axis covers
        // it.
        float startY = (getInnerChartBottom() - getInnerChartTop()) / gridRows;
        ChartUtils.dpToPx(10);

        // Internal rows (if necessary)
        for (float y = getInnerChartTop(); y < getInnerChartBottom(); y += startY) {
            canvas.drawLine(getInnerChartLeft(), y, getInnerChartRight(), y, style.gridPaint);
        }

        // Bottom line
        if (!horizontalAxis.hasAxis) {
            canvas.drawLine(getInnerChartLeft(), getInnerChartBottom(),
                    getInnerChartRight(), getInnerChartBottom(), style.gridPaint);
        }
    }

    /**
     * On touch listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through handleTouch, which subclasses or callers can also call
        // directly.
        return handleTouch(event);
    }

    /**
     * Chooses one of three modes: click-dot taps when click dots exist, the default View handling
     * when there is no line, and otherwise dragging the vertical line; the last two modes claim
     * every event by returning true.
     */
    public boolean handleTouch(MotionEvent event) {
        boolean res = false;
        if (showClickDot && clickDots != null && !clickDots.isEmpty()) {
            handleClickDot(event);
            res = true;
        } else if (tooltip == null) {
            res = super.onTouchEvent(event);
        } else {
            // ACTION_CANCEL and any other unlisted action only reset touchDownX, without hiding
            // the line or the active dot.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    //The vertical line shows the touch position.
                    tooltip.setVisibility(VISIBLE);
                    if (onMoveListener != null)
                        onMoveListener.setTextIsHide(VISIBLE);
                    if (activeDot != null) {
                        activeDot.setVisibility(VISIBLE);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    //The vertical line is hidden when each drag action is done.
                    tooltip.setVisibility(INVISIBLE);
                    if (onMoveListener != null)
                        onMoveListener.setTextIsHide(INVISIBLE);
                    if (activeDot != null) {
                        activeDot.setVisibility(INVISIBLE);

                    }
                    break;
                }

                default:
                    touchDownX = -1;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    //The vertical line shows the touch position.
                    tooltip.setVisibility(VISIBLE);
                    if (onMoveListener != null)
                        onMoveListener.setTextIsHide(VISIBLE);
                    if (activeDot != null) {
                        activeDot.setVisibility(VISIBLE);
                    }
                    Log.i("tzltests", "handleOnTouchEvent: ACTION_MOVE");
                    float x = event.getX();
                    // A move to the same x as the previous one returns at once through the default
                    // handling, skipping every update.
                    if (x == touchDownX) {
                        return super.onTouchEvent(event);
                    }
                    // Moves are handled only while inside the inner width plus half the axis
                    // thickness, and only if the line is not already centred on x.
                    if (tooltip.getX() + tooltipHalfWidth != x &&
                            (x >= getInnerChartLeft() && x <= getInnerChartRight() + style.axisThickness / 2f)) {
                        if (dotsByX.size() > 0) {
                            float min = Float.MAX_VALUE;
                            activeDot = null;
                            // Only the touched bucket and its two neighbours are searched, which
                            // covers every dot within dotHalfRange of x.
                            int startKey = (int)(x / dotHalfRange); //根据最接近，一直遍历找到最近的一个点
                            for (int i = startKey-1; i <= startKey+1; i++) {
                                if (dotsByX.indexOfKey(i) >= 0) {
                                    LinkedList<View> dots = dotsByX.get(i);
                                    for (View dot : dots) {
                                        float diff = Math.abs(x - (Float) dot.getTag());
                                        // A dot qualifies only within dotHalfRange, and the
                                        // closest one wins.
                                        if (diff <= dotHalfRange && diff < min) {
                                            min = diff;
                                            activeDot = dot;
                                        }
                                    }
                                }
                            }
                            // A different dot was reached: the previous one is hidden, the new one
                            // shown and its entry index reported.
                            if (activeDot != null && activeDot != selectedDot) {
                                if (selectedDot != null && selectedDot.getVisibility() != INVISIBLE) {
                                    selectedDot.setVisibility(INVISIBLE);
                                }
                                activeDot.setVisibility(View.VISIBLE);
                                selectedDot = activeDot;
                                if (onMoveListener != null) {
                                    int index = (Integer) activeDot.getTag(R.id.dot);
                                    onMoveListener.onDotVisible(index);
                                    activeDotIndex = index;
                                }
                            } else if (activeDot == null) {
                                if (onMoveListener != null) {
                                    int index = -1;
                                    float dMin = Float.MAX_VALUE;
                                    int key = (int) (activeDotX / dotHalfRange);
                                    if (x > activeDotX) {
                                        // Scans from the touch bucket back to the previous
                                        // position's bucket; with activeDotX 100 and x 140 at a
                                        // half range of 10 it scans buckets 14 down to 10 and
                                        // stops at the first bucket holding a dot.
                                        for (int i = startKey; i >= key; i--) {
                                            if (dotsByX.indexOfKey(i) < 0) continue;
                                            LinkedList<View> dots = dotsByX.get(i);
                                            for (View dot : dots) {
                                                float dx = x - (Float) dot.getTag();
                                                if (dMin >= 0f && dx < dMin) {
                                                    dMin = dx;
                                                    index = (Integer) dot.getTag(R.id.dot);
                                                }
                                            }
                                            if (index >= 0) {
                                                onMoveListener.onDotInVisible(index, 1);
                                                activeDotIndex = index;
                                                break;
                                            }
                                        }
                                        // No dot found: fall back to the dots at either end of the line
                                        if (index < 0) {
                                            // Near the start, leaving the second dot reports index
                                            // 1 and leaving the first reports 0, both moving left;
                                            // near the end, the second-last and last indexes are
                                            // reported moving right.
                                            if (secondDotX >= 0f && x < secondDotX && activeDotX >= secondDotX - dotHalfRange) {
                                                onMoveListener.onDotInVisible(1, -1);
                                            } else if (secondDotX >= 0f && x < secondDotX && activeDotX <= firstDotX + dotHalfRange) {
                                                onMoveListener.onDotInVisible(0, -1);
                                            } else if (secondLastDotX >= 0f && x > secondLastDotX && lastEntryIndex > 0 && activeDotX <= secondLastDotX + dotHalfRange) {
                                                onMoveListener.onDotInVisible(lastEntryIndex - 1, 1);
                                            } else if (secondLastDotX >= 0f && x > secondLastDotX && lastEntryIndex > 0 && activeDotX >= lastDotX - dotHalfRange) {
                                                onMoveListener.onDotInVisible(lastEntryIndex, 1);
                                            }
                                        }
                                    } else if (x < activeDotX && maxDotKey >= 0) {
                                        for (int i = startKey; i <= key; i++) {
                                            if (dotsByX.indexOfKey(i) < 0) continue;
                                            LinkedList<View> dots = dotsByX.get(i);
                                            for (View dot : dots) {
                                                float dx = (Float) dot.getTag() - x;
                                                if (dMin >= 0f && dx < dMin) {
                                                    dMin = dx;
                                                    index = (Integer) dot.getTag(R.id.dot);
                                                }
                                            }
                                            if (index >= 0) {
                                                onMoveListener.onDotInVisible(index, -1);
                                                activeDotIndex = index;
                                                break;
                                            }
                                        }
                                        // No dot found: fall back to the dots at either end of the line
                                        if (index < 0) {
                                            if (secondDotX >= 0f && x < secondDotX && activeDotX >= secondDotX - dotHalfRange) {
                                                onMoveListener.onDotInVisible(1, -1);
                                            } else if (secondDotX >= 0f && x < secondDotX && activeDotX <= firstDotX + dotHalfRange) {
                                                onMoveListener.onDotInVisible(0, -1);
                                            } else if (secondLastDotX >= 0f && x > secondLastDotX && lastEntryIndex > 0 && activeDotX <= secondLastDotX + dotHalfRange) {
                                                onMoveListener.onDotInVisible(lastEntryIndex - 1, 1);
                                            } else if (secondLastDotX >= 0f && x > secondLastDotX && lastEntryIndex > 0 && activeDotX >= lastDotX - dotHalfRange) {
                                                onMoveListener.onDotInVisible(lastEntryIndex, 1);
                                            }
                                        }
                                    }
                                }
                                // With no dot in range, any shown dot is hidden and selectedDot
                                // cleared, so the next dot reached counts as new.
                                if (selectedDot != null && selectedDot.getVisibility() != INVISIBLE) {
                                    selectedDot.setVisibility(INVISIBLE);
                                }
                                selectedDot = null;
                            }
                        }
                        // The line follows the finger, centred on x, and the listener receives the
                        // same x.
                        tooltip.setX(x - tooltipHalfWidth);
                        activeDotX = x;
                        if (onMoveListener != null) {
                            onMoveListener.onMove(x);
                        }
                    }
                    // Remembered even when x was outside the range, so a repeated x is skipped
                    // next time.
                    touchDownX = x;
                    break;
                }
            }
            res = true;
        }

        return res;
    }

    /**
     * Treats an ACTION_UP within dotHalfRange of its ACTION_DOWN in both axes as a tap, finds the
     * x label within 40% of the label spacing with non-blank text, moves each set's click dot to
     * that entry, and reports the index. With labels at 50 and 150 the tolerance is 40, so a tap
     * at 120 selects index 1; with a single label the tolerance is four times dotHalfRange.
     */
    public void handleClickDot(MotionEvent event) {
        if (showClickDot && clickDots != null && !clickDots.isEmpty()
                && data != null && !data.isEmpty()
                && horizontalAxis.labelPositions != null && !horizontalAxis.labelPositions.isEmpty()) {
            float x = event.getX();
            float y = event.getY();
            // Events above or below the inner area are ignored entirely, including ACTION_UP, so
            // the recorded down position is kept.
            if (y < getInnerChartTop() || y > getInnerChartBottom())
                return;
            switch (event.getAction()) {
                default:
                    touchDownY = -1;
                    touchDownX = -1;
                    break;
                case MotionEvent.ACTION_DOWN: {
                    touchDownIndex = -1;
                    Log.i("tzltests", "handleOnClick: ACTION_DOWN");
                    touchDownX = x;
                    touchDownY = y;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // showDot is called on every ACTION_UP inside the vertical range, whether or
                    // not it counts as a tap.
                    if (clickDotListener!=null)
                        clickDotListener.showDot();
                    Log.i("tzltests", "handleOnClick: ACTION_UP");
                    if (x >= touchDownX - dotHalfRange && x <= touchDownX + dotHalfRange
                            && y >= touchDownY - dotHalfRange && y <= touchDownY + dotHalfRange) { //根据最接近的点来判断，从有节点的x轴坐标数据集中离该最接近点最近的
                        int axisCount = horizontalAxis.labelPositions.size();
                        float deltaX = axisCount > 1 ?
                                Math.abs(horizontalAxis.labelPositions.get(1) - horizontalAxis.labelPositions.get(0)) * 0.8f / 2 : dotHalfRange * 4;
                        for (int i = 0; i < axisCount; i++) {
                            float axisX = horizontalAxis.labelPositions.get(i); //数据轴的一组x值
                            String label = horizontalAxis.labels.get(i);
                            if (label != null && label.trim().length() > 0 && x > axisX - deltaX && x < axisX + deltaX) {
                                int setCount = data.size();
                                int clickDotCount = clickDots.size();
                                // One click dot per data set
                                for (int j = 0; j < setCount && j < clickDotCount; j++) {
                                    View clickDot = clickDots.get(j);
                                    // The label index is used as the entry index, so labels and
                                    // entries must line up one to one.
                                    ChartEntry series = (ChartEntry) data.get(j).getEntry(i);
                                    clickDot.setX(series.getX() - dotHalfRange);
                                    clickDot.setY(series.getY() - dotHalfRange);
                                    clickDot.setVisibility(View.VISIBLE);
                                    Log.i(TAG, "handleOnClick: j ====" + j);
                                }
                                // Both selections are static, so other chart instances see them,
                                // and initClickDots reuses the entry index when testX is 101.
                                selectedSetIndex = currentSetIndex;
                                selectedEntryIndex = i;
                                Log.i(TAG, "handleOnClick:i=== " + i);
                                if (clickDotListener != null) {
                                    clickDotListener.onClickDot(i);
                                }
                                break; //已经选中，不必再继续遍历
                            }
                        }
                    }
                }
                // Each ACTION_UP ends the gesture by clearing the recorded down position.
                touchDownY = -1;
                touchDownX = -1;
            }
        }
    }

    /**
     * Hides all click dots.
     */
    public void hideClickDots() {
        if (clickDots!=null) {
            for (int i = 0; i < clickDots.size(); i++) {
                clickDots.get(i).setVisibility(GONE);
                Log.i(TAG, "setDown1: " + i);
            }
        }
    }

    public void setOnClickDotListener(OnClickDotListener l) {
        clickDotListener = l;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public float getInnerChartBottom() {
        return innerChartBottom;
    }

    public float getInnerChartLeft() {
        return innerChartLeft;
    }

    public float getInnerChartRight() {
        return innerChartRight;
    }

    public float getInnerChartTop() {
        return innerChartTop;
    }

    /**
     * Pixel position of the value 0 on whichever axis holds the values.
     */
    public float getZeroPosition() {
        return orientation == Orientation.VERTICAL ? verticalAxis.parsePosition(0, 0)
                : horizontalAxis.parsePosition(0, 0);
    }

    /**
     * Step of the value axis.
     */
    int getStep() {
        return orientation == Orientation.VERTICAL ? verticalAxis.step : horizontalAxis.step;
    }

    /**
     * Unlike getStep, this reads the axis that does not hold the values.
     */
    float getBorderSpacing() {
        return orientation == Orientation.VERTICAL ? horizontalAxis.borderSpacing : verticalAxis.borderSpacing;
    }

    public ArrayList<ChartSet> getData() {
        return data;
    }

    public ChartAnimation getChartAnimation() {
        return chartAnimation;
    }

    int getChartTop() {
        return chartTop;
    }

    /**
     * Takes off the extra top space when it is active: chartTop 50 with 15 extra gives 35.
     */
    int getChartTopReal(){
        return hasTopExtraSpace() ? getChartTop() - (int)topExtraSpace : getChartTop();
    }

    int getChartBottom() {
        return chartBottom;
    }

    int getChartLeft() {
        return chartLeft;
    }

    int getChartRight() {
        return chartRight;
    }

    /**
     * Marks one axis as the value axis; the other keeps whatever flag it already had.
     */
    void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        if (this.orientation == Orientation.VERTICAL) verticalAxis.isValueAxis = true;
        else horizontalAxis.isValueAxis = true;
    }

    /**
     * Only the horizontal axis is switched on or off here.
     */
    public ChartView setAxisEnabled(boolean enabled) {
        horizontalAxis.hasAxis = enabled;
        return this;
    }

    /**
     * Applies to the value axis, so setOrientation must already have been called.
     */
    public ChartView setAxisRange(int min, int max, int edge) {
        if (orientation == Orientation.VERTICAL) verticalAxis.setRange(min, max, edge);
        else horizontalAxis.setRange(min, max, edge);
        return this;
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) {
        entryClickListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    /**
     * The paint is also copied into the style and kept here, so initPaints can restore it after a
     * detach.
     */
    public ChartView setGrid(GridStyle style, @IntRange(from = 1) int rows, @IntRange(from = 1) int cols, Paint paint) {
        if (rows < 1 || cols < 1)
            throw new IllegalArgumentException("Number of rows/columns can't be lesser than 1.");
        gridStyle = style;
        gridRows = rows;
        gridColumns = cols;
        gridPaint = paint;
        this.style.gridPaint = paint;
        return this;
    }

    /**
     * Only moves the top down; several axis calls leave the largest value, so 20 and then 30 gives
     * 30, and 30 and then 20 keeps 30.
     */
    void setInnerChartTop(float pos) {
        if (pos > innerChartTop) innerChartTop = pos;
    }

    /**
     * Only moves the bottom up, keeping the smallest value passed.
     */
    void setInnerChartBottom(float pos) {
        if (pos < innerChartBottom) innerChartBottom = pos;
    }

    /**
     * Only moves the right edge left, keeping the smallest value passed.
     */
    void setInnerChartRight(float pos) {
        if (pos < innerChartRight) innerChartRight = pos;
    }

    /**
     * Ignored entirely when notMeasureInnerChartLeft is set; otherwise it only moves the left edge
     * right.
     */
    void setInnerChartLeft(float pos) {
        if (notMeasureInnerChartLeft) {
            return;
        }
        if (pos > innerChartLeft) innerChartLeft = pos;
    }

    public void setTestItem(int item) {
        this.testItem = item;
    }

    /**
     * Read at the next layout pass by initClickDots: 0 selects the first entry and 101 the shared
     * selectedEntryIndex.
     */
    public void setTestX(int testX) {
        this.testX = testX;
    }

    public String getyUnit() {
        return yUnit;
    }

    public void setyUnit(String yUnit) {
        this.yUnit = yUnit;
    }

    public float getyUnitTextSize() {
        return yUnitTextSize;
    }

    public void setyUnitTextSize(float size) {
        this.yUnitTextSize = size;
    }

    public void setIsDrawCustomDots(boolean drawCustomDots) {
        this.drawCustomDots = drawCustomDots;
    }

    public void setIsShowClickDot(boolean showClickDot) {
        this.showClickDot = showClickDot;
    }

    public boolean getNotMeaureInnerChartLeft() {
        return notMeasureInnerChartLeft;
    }

    public void setNotMeaureInnerChartLeft(boolean isAlignLabelsR2L) {
        this.notMeasureInnerChartLeft = isAlignLabelsR2L;
    }

    public int getInitClickDotIndex() {
        return initClickDotIndex;
    }

    /**
     * Used at the next layout pass and by updateClickDotPositions; any negative value selects the
     * last entry.
     */
    public void setInitClickDotIndex(int index) {
        this.initClickDotIndex = index;
    }

    /**
     * onClickDot receives the entry index of the chosen x label or the initial index; showDot is
     * called on every click-dot ACTION_UP within the vertical range.
     */
    public interface OnClickDotListener {
        void onClickDot(int entryIndex);

        void showDot();
    }

    public void setValidDataStartIndex(int index) {
        validDataStartIndex = index;
    }

    public void setValidDataEndIndex(int index) {
        validDataEndIndex = index;
    }

    public void setCustomLastIndex(int index) {
        customLastIndex = index;
    }

    /**
     * Needs data added first; an array of the wrong length, of length 1 or less, or null is
     * dropped without notice.
     */
    public void setxValues(int[] x) {
        if (data != null && !data.isEmpty() && data.get(0)!=null) {
            if (x != null && data.get(0).size() == x.length && x.length > 1) {
                xValues = x;
            }
        }
    }

    public OnMoveListener getOnMoveListener() {
        return onMoveListener;
    }

    public void setOnMoveListener(OnMoveListener l) {
        onMoveListener = l;
    }

    public int getGridNRows() {
        return gridRows;
    }

    /**
     * Called from onDraw only after layout is done and only when there is at least one set.
     */
    protected abstract void drawData(Canvas canvas, ArrayList<ChartSet> data);

    /**
     * Class that holds the style configuration for the paint tools used.
     * Available properties:
     * -axisColor
     * -axisThickness
     * -labelColor
     * -fontSize
     * -typeface
     */
    class ChartStyle {

        // Chart
        Paint axisPaint;
        /**
         * Null until setGrid supplies a paint.
         */
        Paint gridPaint;
        Paint borderPaint;
        Paint labelPaint;
        int axisColor;
        float axisThickness;
        int labelColor;
        float fontSize;
        Typeface typeface;

        /**
         * Without attributes both colours are black, the axis thickness comes from the
         * grid_thickness dimension, and the typeface stays null, which means the default font.
         */
        ChartStyle() {
            axisColor = Color.BLACK;
            axisThickness = getResources().getDimension(R.dimen.grid_thickness);
            labelColor = Color.BLACK;
            fontSize = getResources().getDimension(R.dimen.font_size);
        }

        /**
         * Falls back to black and the library dimensions when an attribute is missing; a typeface
         * attribute is treated as an asset path.
         */
        ChartStyle(TypedArray typedArray) {
            axisColor = typedArray.getColor(R.styleable.ChartAttrs_chart_axisColor, Color.BLACK);
            axisThickness = typedArray.getDimension(R.styleable.ChartAttrs_chart_axisThickness, getResources().getDimension(R.dimen.axis_thickness));

            labelColor = typedArray.getColor(R.styleable.ChartAttrs_chart_labelColor, Color.BLACK);
            fontSize = typedArray.getDimension(R.styleable.ChartAttrs_chart_fontSize, getResources().getDimension(R.dimen.font_size));

            String tf = typedArray.getString(R.styleable.ChartAttrs_chart_typeface);
            if (tf != null) {
                typeface = Typeface.createFromAsset(getResources().getAssets(), tf);
            }
        }

        /**
         * Only the axis and label paints are built here. The grid paint is the one given to
         * setGrid, put back here after releasePaints.
         */
        private void initPaints() {
            // Axis
            axisPaint = new Paint();
            axisPaint.setColor(axisColor);
            axisPaint.setStyle(Paint.Style.STROKE);
            axisPaint.setStrokeWidth(axisThickness);
            axisPaint.setAntiAlias(true);

            // Chart
            labelPaint = new Paint();
            labelPaint.setColor(labelColor);
            labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            labelPaint.setAntiAlias(true);
            // Labels use fill-and-stroke at the configured size; a null typeface keeps the
            // default.
            labelPaint.setTextSize(fontSize);
            labelPaint.setTypeface(typeface);

            // Grid
            gridPaint = ChartView.this.gridPaint;
        }

        /**
         * Drops all four references when the view is detached; onAttachedToWindow and the pre-draw
         * pass rebuild them, and the grid paint comes back from the view's own field.
         */
        public void releasePaints() {
            axisPaint = null;
            labelPaint = null;
            gridPaint = null;
            borderPaint = null;
        }

    } // End ChartStyle

}
