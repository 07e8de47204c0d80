/*
 * A vertical container that inserts a header TextView at index 0, above its content child, and
 * grows the header as the user drags down past the top of the content. onInterceptTouchEvent takes
 * over a gesture only once the finger has moved down beyond the touch slop while the content
 * cannot scroll further up. onTouchEvent then sets the header height to half the drag distance and
 * switches its label. On release the header either snaps to the refresh distance, fires the
 * callback and collapses after a delay, or collapses at once. setShutPullFunction turns all of
 * this off.
 */
package com.fentarex.niu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.R;

/**
 * 下拉刷新容器：内容(布局中的唯一子View，如WebView)滚到顶部后继续下拉，露出顶部的提示条；
 * 拉过一定距离松手即回调 {@link OnRefreshCallback#onRefresh()}，提示条稍后自动收起。
 */
public class PullToRefreshLayout extends LinearLayout {

    /** 松手即刷新的下拉距离，dp */
    private static final int REFRESH_DISTANCE_DP = 60;
    /** 刷新提示显示的时长，毫秒 */
    private static final int REFRESHING_SHOW_MILLIS = 800;

    public interface OnRefreshCallback {
        void onRefresh();
    }

    private final TextView headerView;
    private final int touchSlop;
    /**
     * The refresh threshold in pixels is 60 dp times the density, so 120 px at density 2.
     */
    private final int refreshDistance;

    private OnRefreshCallback refreshCallback;
    private boolean pullShut = false;
    /**
     * True from the move that crossed the slop until release; while it is true the layout
     * intercepts and consumes the gesture.
     */
    private boolean dragging = false;
    private float downY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(0xFF666666);
        // A height of 0 keeps the header hidden until a drag. Index 0 places it above the children
        // inflated from the layout, which is why the content is looked up at index 1.
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setHeadBgColor(int color) {
        headerView.setBackgroundColor(color);
    }

    public void setOnRefreshCallback(OnRefreshCallback callback) {
        this.refreshCallback = callback;
    }

    /**
     * @param shut true 时不能下拉(网页自己处理拖动时)
     */
    public void setShutPullFunction(boolean shut) {
        this.pullShut = shut;
        if (shut) {
            setHeaderHeight(0);
        }
    }

    private View getContentView() {
        // The header is child 0, so the first child from the layout is at index 1. With no content
        // child, the layout treats itself as being at the top.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean contentAtTop() {
        View content = getContentView();
        // canScrollVertically(-1) is false when the content cannot scroll further up, that is,
        // when it is at its top.
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pullShut) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move larger than the slop, made while the content is at its top,
                // starts a pull. Upward moves and scrolling inside the content pass through to the
                // child.
                if (!dragging && ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                }
                break;
        }
        // Once this returns true, the child receives ACTION_CANCEL and the rest of the gesture
        // goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullShut) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This is reached when no child consumed the down event; returning true keeps the
                // move and up events coming to this view.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The header follows half the finger travel, which gives the drag some resistance:
                // a 300 px pull gives a 150 px header, and upward travel is clamped at 0. With a
                // 120 px threshold, the label switches to the release text at 240 px of travel.
                int height = (int) Math.max(0, (ev.getY() - downY) / 2);
                setHeaderHeight(height);
                headerView.setText(height >= refreshDistance ? R.string.refresh_layout_release_label
                        : R.string.refresh_layout_pull_label);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The height reached at the last move decides whether the release counts as a
                // refresh.
                if (headerView.getLayoutParams().height >= refreshDistance) {
                    headerView.setText(R.string.refresh_layout_refreshing_label);
                    // The header is held at exactly the threshold height while the refreshing
                    // label shows.
                    setHeaderHeight(refreshDistance);
                    if (refreshCallback != null) {
                        refreshCallback.onRefresh();
                    }
                    // The callback runs synchronously, and the collapse follows after the fixed
                    // delay no matter what the callback started.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setHeaderHeight(0);
                        }
                    }, REFRESHING_SHOW_MILLIS);
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        lp.height = height;
        // Setting the layout params again triggers a relayout, so the new height takes effect.
        headerView.setLayoutParams(lp);
    }
}
