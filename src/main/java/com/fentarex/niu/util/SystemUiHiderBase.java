/*
 * Shared state and contract for objects that hide and show the status and navigation bars of an
 * activity; subclasses do the actual work per platform version. The activity, anchor view and
 * flags are fixed at construction. Subclasses report visibility changes through callback, which is
 * never null because it starts as a no-op and setOnVisibilityChangeListener replaces null with
 * another no-op.
 */
package com.fentarex.niu.util;

import android.app.Activity;
import android.view.View;

/**
 * 隐藏/显示系统UI（状态栏、导航栏）的基类，具体做法由子类按系统版本实现
 * （见 {@link SystemUiHiderHoneycomb}）。
 */
public abstract class SystemUiHiderBase {

    /**
     * 隐藏系统UI时同时进入全屏
     */
    public static final int FLAG_FULLSCREEN = 0x2;

    /**
     * 隐藏系统UI时同时隐藏导航栏（包含全屏位）
     */
    public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;

    protected Activity activity;

    /**
     * 用来调用 setSystemUiVisibility 的视图
     */
    protected View anchorView;

    /**
     * Bit set of the FLAG_ constants. FLAG_HIDE_NAVIGATION contains the FLAG_FULLSCREEN bit, so
     * testing flags against FLAG_FULLSCREEN is true when either flag is set.
     */
    protected int flags;

    /**
     * 系统UI可见性变化的回调，默认不做任何事
     */
    protected OnVisibilityChangeListener callback = new OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChange(boolean visible) {
        }
    };

    protected SystemUiHiderBase(Activity activity, View anchorView, int flags) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.flags = flags;
    }

    /**
     * 设置可见性变化的回调；传 null 恢复为默认的空回调
     */
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        // Replacing null with an empty listener keeps callback non-null, so subclasses can call it
        // without a check.
        if (listener == null) {
            listener = new OnVisibilityChangeListener() {
                @Override
                public void onVisibilityChange(boolean visible) {
                }
            };
        }
        this.callback = listener;
    }

    /**
     * 在 Activity 的 onCreate 中调用一次
     */
    public abstract void setup();

    public abstract void hide();

    public abstract void show();

    public abstract boolean isVisible();

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }
}
