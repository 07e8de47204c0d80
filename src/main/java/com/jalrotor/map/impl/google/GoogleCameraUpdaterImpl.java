/*
 * Moves a GoogleMap camera for CCameraUpdater. Every public call builds a Google CameraUpdate and
 * hands it to one of two animate helpers, one with a duration and one without. Null point targets
 * are ignored. Bounds targets go through buildBounds, which drops invalid coordinates and skips
 * the move if none remain. Radius moves become bounds by computing two opposite corners of a
 * square around the center, and every move is animated, never applied instantly.
 */
package com.jalrotor.map.impl.google;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalrotor.map.CCameraUpdater;
import com.jalrotor.map.MapLogger;
import com.jalrotor.map.MapUtils;
import com.jalrotor.map.model.CCameraPosition;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.util.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 谷歌地图的视角移动。目标为null时不移动；范围只由有效的坐标构成。
 */
public class GoogleCameraUpdaterImpl implements CCameraUpdater {
    private static final String TAG = GoogleCameraUpdaterImpl.class.getSimpleName();

    /**
     * The map that updates are applied to; it is supplied at construction and never replaced.
     */
    private GoogleMap googleMap = null;

    public GoogleCameraUpdaterImpl(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @Override
    public void toLatLng(CLatLng ll) {
        if (ll != null) {
            animate(CameraUpdateFactory.newLatLng(DataConvertor.fromLatLng(ll)));
        }
    }

    @Override
    public void toLatLng(CLatLng ll, int durationMs) {
        if (ll != null) {
            animate(CameraUpdateFactory.newLatLng(DataConvertor.fromLatLng(ll)), durationMs);
        }
    }

    @Override
    public void toLatLngRadius(CLatLng pos, float radius) {
        // The radius becomes a two-corner bounds fitted with zero padding, so the square of
        // half-side radius around pos is fitted edge to edge. A null pos produces no corners, so
        // the camera does not move.
        toLatLngBounds(radiusCorners(pos, radius), 0);
    }

    @Override
    public void toLatLngRadius(CLatLng pos, float radius, int durationMs) {
        toLatLngBounds(radiusCorners(pos, radius), 0, durationMs);
    }

    @Override
    public void toCameraPosition(CCameraPosition position) {
        // There is no null check here, so the position must not be null; it is converted directly.
        animate(CameraUpdateFactory.newCameraPosition(DataConvertor.fromCameraPosition(position)));
    }

    @Override
    public void toCameraPosition(CCameraPosition position, int durationMs) {
        animate(CameraUpdateFactory.newCameraPosition(DataConvertor.fromCameraPosition(position)), durationMs);
    }

    @Override
    public void toLatLngBounds(List<CLatLng> locs, int padding) {
        LatLngBounds bounds = buildBounds(locs);
        if (bounds != null) {
            // newLatLngBounds without a size needs the map view to be laid out already. The width
            // and height overloads below pass the size explicitly.
            animate(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }
    }

    @Override
    public void toLatLngBounds(List<CLatLng> locs, int padding, int durationMs) {
        LatLngBounds bounds = buildBounds(locs);
        if (bounds != null) {
            animate(CameraUpdateFactory.newLatLngBounds(bounds, padding), durationMs);
        }
    }

    @Override
    public void toLatLngBounds(List<CLatLng> locs, int width, int height, int padding) {
        LatLngBounds bounds = buildBounds(locs);
        if (bounds != null) {
            animate(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
        }
    }

    @Override
    public void toLatLngBounds(List<CLatLng> locs, int width, int height, int padding, int durationMs) {
        LatLngBounds bounds = buildBounds(locs);
        if (bounds != null) {
            animate(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding), durationMs);
        }
    }

    @Override
    public void toLatLngZoom(CLatLng ll, float zoom) {
        if (ll != null) {
            animate(CameraUpdateFactory.newLatLngZoom(DataConvertor.fromLatLng(ll), zoom));
        }
    }

    @Override
    public void toLatLngZoom(CLatLng ll, float zoom, int durationMs) {
        if (ll != null) {
            animate(CameraUpdateFactory.newLatLngZoom(DataConvertor.fromLatLng(ll), zoom), durationMs);
        }
    }

    @Override
    public void scrollBy(float x, float y) {
        // x and y are screen-pixel scroll distances, passed straight to Google.
        animate(CameraUpdateFactory.scrollBy(x, y));
    }

    @Override
    public void scrollBy(float x, float y, int durationMs) {
        animate(CameraUpdateFactory.scrollBy(x, y), durationMs);
    }

    @Override
    public void zoomTo(float zoom) {
        animate(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public void zoomTo(float zoom, int durationMs) {
        animate(CameraUpdateFactory.zoomTo(zoom), durationMs);
    }

    @Override
    public void zoomBy(float amount) {
        animate(CameraUpdateFactory.zoomBy(amount));
    }

    @Override
    public void zoomBy(float amount, int durationMs) {
        animate(CameraUpdateFactory.zoomBy(amount), durationMs);
    }

    @Override
    public void zoomBy(float amount, Point focus) {
        // focus is the screen point that stays fixed while zooming.
        animate(CameraUpdateFactory.zoomBy(amount, focus));
    }

    @Override
    public void zoomBy(float amount, Point focus, int durationMs) {
        animate(CameraUpdateFactory.zoomBy(amount, focus), durationMs);
    }

    @Override
    public void zoomIn() {
        animate(CameraUpdateFactory.zoomIn());
    }

    @Override
    public void zoomIn(int durationMs) {
        animate(CameraUpdateFactory.zoomIn(), durationMs);
    }

    @Override
    public void zoomOut() {
        animate(CameraUpdateFactory.zoomOut());
    }

    @Override
    public void zoomOut(int durationMs) {
        animate(CameraUpdateFactory.zoomOut(), durationMs);
    }

    private void animate(CameraUpdate update) {
        googleMap.animateCamera(update);
    }

    private void animate(CameraUpdate update, int durationMs) {
        // Because the callback is null, the caller is not told when the animation finishes or is
        // cancelled.
        googleMap.animateCamera(update, durationMs, null);
    }

    /* 以pos为中心、边长2*radius的正方形的两个对角：对角线方向上的距离为radius*√2 */
    private List<CLatLng> radiusCorners(CLatLng pos, float radius) {
        List<CLatLng> locs = new ArrayList<CLatLng>();
        if (pos != null) {
            // For example, radius 1000 gives a diagonal of about 1414.2. Offsetting that far at
            // headings 225 and 45, which are 180 apart, lands on opposite corners of a square
            // roughly 2000 across, centered on pos.
            double diagonal = radius * Math.sqrt(2);
            locs.add(SphericalUtil.computeOffset(pos, diagonal, 225));
            locs.add(SphericalUtil.computeOffset(pos, diagonal, 45));
        }
        return locs;
    }

    /* 只用有效的坐标构成范围，没有有效坐标时返回null */
    private LatLngBounds buildBounds(List<CLatLng> locs) {
        // The builder grows a box around every included point, so a single valid point alone
        // yields a zero-size box.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean empty = true;
        // locs must not be null, because iterating a null list throws.
        for (CLatLng loc : locs) {
            if (MapUtils.isLocationValid(loc)) {
                builder.include(DataConvertor.fromLatLng(loc));
                empty = false;
            }
        }
        // This check is needed because LatLngBounds.Builder.build throws IllegalStateException
        // when no point was included.
        if (empty) {
            MapLogger.warn(TAG, "没有有效的坐标，不移动视角");
            return null;
        }
        return builder.build();
    }
}
