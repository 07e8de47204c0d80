// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), as the app's modified copy of it: a view
// (getRefreshableView) that the user pulls down at its start or up at its end to refresh it. A pull of more than
// 48 dp, once released, starts the refresh: the loading layout of that side shows, and the OnRefreshListener is
// called; freshFromTopOrEnd() then tells from which side (1 the start, 2 the end), and onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY and deprecated aliases for pulling down and
     * up.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    static final int FROM_NONE = 0;
    static final int FROM_START = 1;
    static final int FROM_END = 2;

    private static final float FRICTION = 2.0f;
    /**
     * The library starts the refresh once the pull passes the loading layout's own height, not a
     * fixed distance.
     */
    private static final int REFRESH_DISTANCE_DIP = 48;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    private final float refreshDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private boolean scrollingWhileRefreshingEnabled = false;
    private OnRefreshListener<T> onRefreshListener;

    private boolean refreshing;
    private int refreshFrom = FROM_NONE;
    private boolean beingDragged;
    private int dragFrom = FROM_NONE;
    private float initialY;
    private float pullDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REFRESH_DISTANCE_DIP,
                context.getResources().getDisplayMetrics());

        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addLoadingLayouts(headerLayout, footerLayout);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Places the loading layouts: by default above and below the refreshable view. */
    void addLoadingLayouts(LoadingLayout header, LoadingLayout footer) {
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        this.scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                headerLayout.setLastUpdatedLabel(label);
                footerLayout.setLastUpdatedLabel(label);
            }
        };
    }

    /** The side of the current (or last) refresh: 1 pulled at the start, 2 pulled at the end. */
    public final int freshFromTopOrEnd() {
        return refreshFrom;
    }

    /**
     * The layouts reset at once here; the library first scrolls the layout back out of sight with
     * an animation.
     */
    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            headerLayout.reset();
            footerLayout.reset();
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing && !scrollingWhileRefreshingEnabled) {
                    return true;
                }
                checkDragStart(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkDragStart(event.getY());
                }
                if (beingDragged) {
                    // A pull here only relabels the loading layout; the library also scrolls the
                    // whole view by the pulled distance, so the layout slides into sight.
                    pullDistance = Math.abs(event.getY() - initialY) / FRICTION;
                    layoutOf(dragFrom).pulled(pullDistance >= refreshDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= refreshDistance
                            && onRefreshListener != null) {
                        startRefreshing(dragFrom);
                    } else {
                        layoutOf(dragFrom).reset();
                    }
                }
                return true;
        }
        return false;
    }

    private void checkDragStart(float y) {
        if (refreshing || beingDragged) {
            return;
        }
        float dy = y - initialY;
        // Sideways movement is not checked here; by default the library also requires the vertical
        // move to exceed the horizontal one.
        if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
            beingDragged = true;
            dragFrom = FROM_START;
        } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            beingDragged = true;
            dragFrom = FROM_END;
        }
        pullDistance = 0;
    }

    private void startRefreshing(int from) {
        refreshing = true;
        refreshFrom = from;
        layoutOf(from).refreshing();
        // The listener is called at once here; the library calls it only after its scroll to the
        // refreshing position ends.
        onRefreshListener.onRefresh(this);
    }

    private LoadingLayout layoutOf(int from) {
        return from == FROM_END ? footerLayout : headerLayout;
    }
}
