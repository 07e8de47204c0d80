/*
 * Describes how a child view is placed on the map view: a horizontal and a vertical alignment, an
 * optional size and an optional vertical offset. By default the view is centred horizontally and
 * aligned to the bottom, and the Integer fields stay null until set.
 */
package com.jalrotor.map;

/**
 * 添加到地图视图上的子View的布局参数
 */
public class CMapViewLayoutParams {

    /**
     * These values equal the android.view.Gravity constants of the same names.
     */
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 5;
    public static final int ALIGN_CENTER_HORIZONTAL = 1;
    public static final int ALIGN_TOP = 48;
    public static final int ALIGN_BOTTOM = 80;
    public static final int ALIGN_CENTER_VERTICAL = 16;

    private int alignX = ALIGN_CENTER_HORIZONTAL;
    private int alignY = ALIGN_BOTTOM;

    // 为null表示未指定
    private Integer width;
    private Integer height;
    private Integer yOffset;

    public CMapViewLayoutParams() {
    }

    public int getAlignX() {
        return alignX;
    }

    public int getAlignY() {
        return alignY;
    }

    /**
     * Both axes are set together; nothing checks that alignX holds a horizontal constant or alignY
     * a vertical one.
     */
    public void setAlign(int alignX, int alignY) {
        this.alignX = alignX;
        this.alignY = alignY;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getYOffset() {
        return yOffset;
    }

    public void setYOffset(Integer yOffset) {
        this.yOffset = yOffset;
    }
}
