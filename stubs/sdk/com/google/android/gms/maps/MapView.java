// Stand-in for Google Play services maps (com.google.android.gms.maps): a real FrameLayout that can be inflated from a layout. It
// draws no map; it holds a GoogleMap (camera, overlays, settings), hands it to getMapAsync callbacks on the main
// thread and turns taps into map clicks.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class MapView extends FrameLayout {

    private GoogleMap map;
    private boolean created;
    private boolean resumed;
    private boolean destroyed;
    private float downX;
    private float downY;
    private long downTime;

    public MapView(Context context) {
        this(context, new GoogleMapOptions());
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        init(options);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(new GoogleMapOptions());
    }

    private void init(GoogleMapOptions options) {
        BitmapDescriptorFactory.setContext(getContext());
        this.map = new GoogleMap(this, options);
        setClickable(true);
    }

    /** The map is handed over on the main thread, after the current message. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Fires even if onCreate was never forwarded; the library's MapView builds its map only
        // after onCreate.
        post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onLowMemory() {
    }

    /**
     * Saves nothing, so the camera and overlays are not restored; the library's MapView stores map
     * state in the bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
        map.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && (oldw == 0 || oldh == 0) && !destroyed) {
            map.onViewSized();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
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
