/*
 * Draws a full-screen overlay with a hole over a target view and places a guide view beside that
 * target. A Builder sets every field of one instance and returns it. show() adds the overlay to
 * the activity's decor view and posts placeGuideView() so the target has been laid out before it
 * is measured. onDraw() fills the background and erases the target's outline. A "shown" flag is
 * kept in SharedPreferences under a key built from the target's id: showOnce() writes it and
 * show() checks it, so the two calls work as a pair.
 */
package com.fentarex.niu.ui.vehicle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 新手引导蒙层：盖在整个界面上，在目标控件处挖出一个圆形（或椭圆）的洞，并把引导图放在目标的指定方向。
 * 点击蒙层回调 OnClickCallback。showOnce() 记下“已显示”，之后 show() 不再显示；记录按目标控件的 id 保存。
 */
public class GuideCustomView extends RelativeLayout implements View.OnClickListener {

    /**
     * The name of the SharedPreferences file that holds the per-target "shown" flags.
     */
    private static final String PREFS = "guide_custom_view";

    /** 引导图相对于目标控件的位置 */
    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    /** 挖洞的形状 */
    public enum MyShape {
        CIRCULAR, ELLIPSE, RECTANGULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private final Context context;
    private View targetView;
    private View customGuideView;
    private Direction direction;
    private MyShape myShape;
    private int backgroundColor;
    private OnClickCallback onclickListener;
    /**
     * True while this overlay is attached to the decor view. It stops show() from adding the
     * overlay twice and stops hide() from removing it when it is not attached.
     */
    private boolean added;
    private final Paint clearPaint;
    private final int[] targetLocation = new int[2];
    private final int[] selfLocation = new int[2];

    public GuideCustomView(Context context) {
        super(context);
        this.context = context;
        // A RelativeLayout, like any ViewGroup, skips onDraw by default; without this line neither
        // the background nor the hole would be drawn.
        setWillNotDraw(false);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The CLEAR paint must erase pixels in this view's own software layer, so it removes only
        // the background colour drawn just before it and leaves what lies under the overlay
        // visible.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setOnClickListener(this);
    }

    private String key() {
        // The key depends only on the target's id, so two targets with the same id share one flag.
        // When there is no target the key ends in 0.
        return "guide_shown_" + (targetView == null ? 0 : targetView.getId());
    }

    /** 是否已经记录为显示过 */
    public boolean hasShown() {
        // With no target there is nothing to point at, so this counts as already shown and show()
        // returns early.
        if (targetView == null) {
            return true;
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key(), false);
    }

    /** 显示引导（已经记录为显示过则什么也不做） */
    public void show() {
        // The overlay goes into the window's decor view, so it needs an Activity context; with any
        // other context show() does nothing.
        if (hasShown() || added || !(context instanceof Activity)) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        added = true;
        // Posting delays placement until after the next layout pass, when the positions on screen
        // and the sizes of both the overlay and the target are valid.
        post(new Runnable() {
            @Override
            public void run() {
                placeGuideView();
            }
        });
    }

    /** 记录为已显示，以后不再显示 */
    public void showOnce() {
        // This only records the flag. It neither shows nor hides the overlay, so the caller
        // decides when to call it relative to show() and hide().
        if (targetView != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key(), true);
            editor.apply();
        }
    }

    public void hide() {
        if (added) {
            ((ViewGroup) getParent()).removeView(this);
            added = false;
        }
    }

    private void placeGuideView() {
        if (customGuideView == null || targetView == null) {
            return;
        }
        // Clears earlier children so that calling this again leaves only one copy of the guide
        // view.
        removeAllViews();
        targetView.getLocationOnScreen(targetLocation);
        getLocationOnScreen(selfLocation);
        // Both positions are on-screen coordinates, so subtracting gives the target's position
        // inside the overlay. For example, a target at (120, 300) with the overlay at (0, 72)
        // gives left=120 and top=228.
        int left = targetLocation[0] - selfLocation[0];
        int top = targetLocation[1] - selfLocation[1];
        int width = targetView.getWidth();
        int height = targetView.getHeight();
        // Measuring with UNSPECIFIED gives the guide view's natural size, which the direction
        // cases use to place it before or above the target.
        customGuideView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int guideWidth = customGuideView.getMeasuredWidth();
        int guideHeight = customGuideView.getMeasuredHeight();
        int x = left;
        int y = top;
        // A missing direction falls back to BOTTOM, which puts the guide view's top-left corner at
        // the target's bottom-left corner.
        switch (direction == null ? Direction.BOTTOM : direction) {
            case LEFT:
                x = left - guideWidth;
                break;
            case TOP:
                y = top - guideHeight;
                break;
            case RIGHT:
                x = left + width;
                break;
            case BOTTOM:
                y = top + height;
                break;
            case LEFT_TOP:
                x = left - guideWidth;
                y = top - guideHeight;
                break;
            case LEFT_BOTTOM:
                x = left - guideWidth;
                y = top + height;
                break;
            case RIGHT_TOP:
                x = left + width;
                y = top - guideHeight;
                break;
            case RIGHT_BOTTOM:
                x = left + width;
                y = top + height;
                break;
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Negative positions are clamped to 0 so the guide view stays inside the left and top
        // edges. For example, with left=40 and guideWidth=150, LEFT gives x=-110, which becomes a
        // leftMargin of 0. The right and bottom edges are not clamped.
        params.leftMargin = Math.max(0, x);
        params.topMargin = Math.max(0, y);
        // A view can have only one parent, so the guide view is first taken out of any parent it
        // already has.
        if (customGuideView.getParent() != null) {
            ((ViewGroup) customGuideView.getParent()).removeView(customGuideView);
        }
        addView(customGuideView, params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The colour is painted on every draw, even with no target. The hole is erased afterwards,
        // so the order of these steps matters.
        canvas.drawColor(backgroundColor);
        if (targetView == null) {
            return;
        }
        targetView.getLocationOnScreen(targetLocation);
        getLocationOnScreen(selfLocation);
        // The target's position is read again on every draw, so the hole follows the target if it
        // has moved since the guide view was placed.
        float left = targetLocation[0] - selfLocation[0];
        float top = targetLocation[1] - selfLocation[1];
        float width = targetView.getWidth();
        float height = targetView.getHeight();
        if (myShape == MyShape.ELLIPSE) {
            canvas.drawOval(new RectF(left, top, left + width, top + height), clearPaint);
        } else if (myShape == MyShape.RECTANGULAR) {
            canvas.drawRect(left, top, left + width, top + height, clearPaint);
        } else {
            // A null shape, or CIRCULAR, draws a circle whose diameter is the target's longer
            // side. For an 80x40 target the radius is 40, so the hole spreads past the top and
            // bottom of the target.
            float radius = Math.max(width, height) / 2;
            canvas.drawCircle(left + width / 2, top + height / 2, radius, clearPaint);
        }
    }

    @Override
    public void onClick(View v) {
        // The whole overlay is one click target, so a tap anywhere on it reaches the callback.
        // Hiding the overlay is left to the callback.
        if (onclickListener != null) {
            onclickListener.onClickedGuideView();
        }
    }

    /**
     * Every setter writes into the same instance created in the constructor, and build() returns
     * that same instance, so each Builder produces exactly one overlay.
     */
    public static class Builder {
        private final GuideCustomView guiderView;

        private Builder(Context context) {
            guiderView = new GuideCustomView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            guiderView.targetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guiderView.customGuideView = view;
            return this;
        }

        public Builder setDirction(Direction dir) {
            guiderView.direction = dir;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guiderView.myShape = shape;
            return this;
        }

        public Builder setBgColor(int color) {
            guiderView.backgroundColor = color;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            guiderView.onclickListener = callback;
            return this;
        }

        public GuideCustomView build() {
            return guiderView;
        }
    }
}
