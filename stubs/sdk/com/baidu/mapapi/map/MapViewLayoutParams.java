// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): layout of a child view on the map, at a screen point
// (absoluteMode) or at a geographic position (mapMode).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public final class MapViewLayoutParams extends ViewGroup.LayoutParams {

    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 5;
    public static final int ALIGN_CENTER_HORIZONTAL = 1;
    public static final int ALIGN_TOP = 48;
    public static final int ALIGN_BOTTOM = 80;

    public enum ELayoutMode {
        mapMode, absoluteMode
    }

    final ELayoutMode layoutMode;
    final LatLng position;
    final Point point;
    final int alignX;
    final int alignY;
    final int yOffset;

    MapViewLayoutParams(int width, int height, ELayoutMode layoutMode, LatLng position, Point point,
                        int alignX, int alignY, int yOffset) {
        super(width, height);
        this.layoutMode = layoutMode;
        this.position = position;
        this.point = point;
        this.alignX = alignX;
        this.alignY = alignY;
        this.yOffset = yOffset;
    }

    public static final class Builder {
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;
        private ELayoutMode layoutMode = ELayoutMode.absoluteMode;
        private LatLng position;
        private Point point;
        private int alignX = ALIGN_CENTER_HORIZONTAL;
        private int alignY = ALIGN_BOTTOM;
        private int yOffset;

        public Builder() {
        }

        public Builder layoutMode(ELayoutMode mode) {
            this.layoutMode = mode;
            return this;
        }

        public Builder position(LatLng position) {
            this.position = position;
            return this;
        }

        public Builder point(Point point) {
            this.point = point;
            return this;
        }

        public Builder align(int alignX, int alignY) {
            this.alignX = alignX;
            this.alignY = alignY;
            return this;
        }

        public Builder yOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public MapViewLayoutParams build() {
            if (layoutMode == ELayoutMode.mapMode && position == null) {
                throw new IllegalStateException("if it is map mode, you must supply position info");
            }
            if (layoutMode == ELayoutMode.absoluteMode && point == null) {
                throw new IllegalStateException("if it is absolute mode, you must supply point info");
            }
            return new MapViewLayoutParams(width, height, layoutMode, position, point, alignX, alignY, yOffset);
        }
    }
}
