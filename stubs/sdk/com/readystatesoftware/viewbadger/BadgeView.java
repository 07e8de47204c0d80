// Stand-in for android-viewbadger (com.readystatesoftware.viewbadger.BadgeView; not served by Maven Central): a small
// text label pinned to the top right corner of a target view. The target is put in a FrameLayout that takes its place
// in its parent, with the badge above it; the badge starts hidden until show().
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private static final int DEFAULT_MARGIN_DIP = 5;
    private static final int DEFAULT_PADDING_DIP = 5;
    private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
    private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

    private int badgeMargin;
    private int badgeColor = DEFAULT_BADGE_COLOR;

    public BadgeView(Context context, View target) {
        super(context);

        badgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);
        int padding = dipToPixels(DEFAULT_PADDING_DIP);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);

        if (target != null) {
            applyTo(target);
        }
    }

    private void applyTo(View target) {
        // The library treats a target inside a TabWidget specially; here every parent is handled
        // alike.
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        int index = parent.indexOfChild(target);
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target);
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        applyMargin();
    }

    public void setBadgeMargin(int badgeMargin) {
        this.badgeMargin = badgeMargin;
        applyMargin();
    }

    public void setBadgeBackgroundColor(int badgeColor) {
        this.badgeColor = badgeColor;
    }

    public void show() {
        int radius = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
        float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.getPaint().setColor(badgeColor);
        // The background is always replaced here; the library keeps a background set earlier and
        // draws its rounded one only when there is none.
        setBackgroundDrawable(background);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyMargin() {
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.setMargins(0, badgeMargin, badgeMargin, 0);
            setLayoutParams(params);
        }
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
