/*
 * A ScrollView that forwards every scroll change, with its new and old offsets, to one optional
 * listener after the superclass has handled it. The move and topHeight values are only stored and
 * read back through their setters, and nothing in this class acts on them.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 车辆页的卡片列表：把滚动位置通知给界面（标题栏渐变）和外层的下拉刷新控件。
 */
public class MyScroll extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private OnScrollListener onScrollListener;
    /** 当前滚动距离 */
    private int move;
    /** 顶部标题栏的高度 */
    private int topHeight;

    public MyScroll(Context context) {
        super(context);
    }

    public MyScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setMonve(int move) {
        this.move = move;
    }

    public int getMonve() {
        return move;
    }

    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only one listener is kept, and setting another replaces it. Without a listener the
        // scroll is simply not reported.
        if (onScrollListener != null) {
            onScrollListener.onScroll(l, t, oldl, oldt);
        }
    }
}
