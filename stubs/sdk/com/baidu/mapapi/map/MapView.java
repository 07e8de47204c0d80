// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a real ViewGroup that can be inflated from a layout. It draws
// no map; it holds a BaiduMap (camera, overlays, settings), lays out the child views added with MapViewLayoutParams
// (at a screen point or at a geographic position through the map's projection) and turns taps into map clicks.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public final class MapView extends ViewGroup {

    // The SDK's starting camera.
    private static final LatLng DEFAULT_TARGET = new LatLng(39.914935, 116.403119);
    private static final float DEFAULT_ZOOM = 12f;

    private BaiduMap map;
    private BaiduMapOptions options;
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;
    private boolean destroyed;
    private float downX;
    private float downY;
    private long downTime;

    public MapView(Context context) {
        this(context, new BaiduMapOptions());
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        init(options);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(new BaiduMapOptions());
    }

    private void init(BaiduMapOptions options) {
        this.options = options;
        this.map = new BaiduMap(this, new MapStatus(DEFAULT_TARGET, DEFAULT_ZOOM, 0, 0));
        this.map.setMapType(options.mapType);
        UiSettings ui = map.getUiSettings();
        ui.setCompassEnabled(options.compassEnabled);
        ui.setOverlookingGesturesEnabled(options.overlookingGesturesEnabled);
        ui.setRotateGesturesEnabled(options.rotateGesturesEnabled);
        ui.setScrollGesturesEnabled(options.scrollGesturesEnabled);
        ui.setZoomGesturesEnabled(options.zoomGesturesEnabled);
        this.scaleControlShown = options.scaleControlEnabled;
        this.zoomControlsShown = options.zoomControlsEnabled;
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        this.scaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        this.zoomControlsShown = show;
    }

    /**
     * Does nothing in this stub, unlike the SDK's MapView, where onResume restarts the map's
     * drawing when the host comes back to the foreground.
     */
    public void onResume() {
    }

    /**
     * Does nothing in this stub, unlike the SDK's MapView, where onPause stops the map's drawing
     * while the host is paused.
     */
    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.clear();
        removeAllViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && !destroyed) {
            map.onViewSized();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            child.measure(childSpec(lp.width, width), childSpec(lp.height, height));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private static int childSpec(int size, int parentSize) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        if (size == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.AT_MOST);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            LayoutParams lp = child.getLayoutParams();
            if (lp instanceof MapViewLayoutParams) {
                MapViewLayoutParams mlp = (MapViewLayoutParams) lp;
                Point anchor = mlp.layoutMode == MapViewLayoutParams.ELayoutMode.mapMode && mlp.position != null
                        ? map.getProjection().toScreenLocation(mlp.position)
                        : (mlp.point != null ? mlp.point : new Point(0, 0));
                int left = anchor.x - alignOffset(mlp.alignX, w, MapViewLayoutParams.ALIGN_LEFT, MapViewLayoutParams.ALIGN_RIGHT);
                int top = anchor.y - alignOffset(mlp.alignY, h, MapViewLayoutParams.ALIGN_TOP, MapViewLayoutParams.ALIGN_BOTTOM)
                        - mlp.yOffset;
                child.layout(left, top, left + w, top + h);
            } else {
                child.layout(0, 0, w, h);
            }
        }
    }

    /* how far the anchor lies inside the child: 0 for the start edge, size for the end edge, half otherwise */
    private static int alignOffset(int align, int size, int start, int end) {
        if (align == start) {
            return 0;
        }
        if (align == end) {
            return size;
        }
        return size / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.onTouch(event);
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                    if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                        map.onLongPress((int) event.getX(), (int) event.getY());
                    } else {
                        map.onTap((int) event.getX(), (int) event.getY(), slop * 3);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
