/*
 * A pull-to-refresh container that moves its first child rather than itself. Interception watches
 * for a downward drag longer than the touch slop while move is at most 0 and no refresh is
 * running. From then on, onTouchEvent makes the content follow the finger at half speed, and on
 * release either starts a refresh or springs back. The caller must keep move in step with the
 * inner list's scroll offset, because this class never measures it. A refresh holds the content
 * down until stopRefresh is called.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 车辆页的下拉刷新容器：内容滚到顶部（setMonve 为0）时向下拖动，超过标题栏高度松手即刷新，
 * 内容停在下拉位置直到 stopRefresh()。
 */
public class PullScrollView extends FrameLayout {

    public interface onRefreshListener {
        void refresh();
    }

    private onRefreshListener refreshListener;
    private int move;
    private int topHeight;
    private float downY;
    private boolean dragging;
    private boolean refreshing;
    /**
     * System distance below which movement is not treated as a drag, so taps and small jitters
     * still reach the children.
     */
    private final int touchSlop;

    public PullScrollView(Context context) {
        this(context, null);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(onRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** 内容的滚动距离 */
    public void setMonve(int move) {
        this.move = move;
    }

    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private int threshold() {
        // 150 px is the fallback while no positive title height has been set.
        return topHeight > 0 ? topHeight : 150;
    }

    /** 开始刷新：内容停在下拉位置并回调 refresh() */
    public void startRefresh() {
        // Repeated calls are ignored, so refresh() runs once per refresh.
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (content() != null) {
            // Holds the content at half the threshold, the same offset a drag has to reach to
            // trigger a refresh.
            content().setTranslationY(threshold() / 2f);
        }
        if (refreshListener != null) {
            refreshListener.refresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        if (content() != null) {
            // Animates back over 200 ms. This may be called without a refresh running; it only
            // resets the flag and the offset.
            content().animate().translationY(0).setDuration(200).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement counts, and only while no refresh is running and the
                // content is at its top. Once dragging becomes true, the rest of the gesture goes
                // to onTouchEvent.
                if (!refreshing && move <= 0 && ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (content != null && !refreshing) {
                    // Half the finger distance and never negative. Pulling 300 px moves the
                    // content 150 px, and moving back above the starting point clamps the offset
                    // to 0.
                    content.setTranslationY(Math.max(0, (ev.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (!refreshing && content != null) {
                    // Example: with a threshold of 150 the content must reach 75 px, which takes a
                    // drag of 150 px. A shorter pull animates back to 0.
                    if (content.getTranslationY() >= threshold() / 2f) {
                        startRefresh();
                    } else {
                        content.animate().translationY(0).setDuration(200).start();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
