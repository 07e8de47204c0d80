package com.fentarex.niu.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * System UI hider for Android 3.0 (Honeycomb) and above.
 * 
 * @see android.view.View#setSystemUiVisibility(int)
 * @see android.view.WindowManager.LayoutParams#FLAG_FULLSCREEN
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase {
    /**
     * Flags for {@link View#setSystemUiVisibility(int)} to use when showing the
     * system UI.
     */
    private int showFlags = 0;

    /**
     * Flags for {@link View#setSystemUiVisibility(int)} to use when hiding the
     * system UI.
     */
    private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * Flags to test against the first parameter in
     * {@link android.view.View.OnSystemUiVisibilityChangeListener#onSystemUiVisibilityChange(int)}
     * to determine the system UI visibility state.
     */
    private int triggerFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * State last reported by the visibility listener; it starts true. hide() and show() never
     * change it, only the listener does.
     */
    private boolean visible2 = true;

    /**
     * this.flags is set by the superclass. A value of 2 passes both tests below, because mask 6
     * includes bit 2, so a fullscreen request also adds the navigation flags.
     */
    protected SystemUiHiderHoneycomb(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);

        // fullscreen bit
        if ((this.flags & 2) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // hide-navigation bits
        if ((this.flags & 6) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // With this bit added, a change that reports only hidden navigation also counts as
            // hidden.
            triggerFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void setup() {
        // Until this runs, isVisible() keeps returning true.
        anchorView.setOnSystemUiVisibilityChangeListener(visibilityListener);
    }

    @Override
    public void hide() {
        anchorView.setSystemUiVisibility(hideFlags);
    }

    @Override
    public void show() {
        anchorView.setSystemUiVisibility(showFlags);
    }

    @Override
    public boolean isVisible() {
        return visible2;
    }

    /**
     * A listener for changes in system UI visibility. Uses the same callback
     * for either flavor of Android's window manipulation APIs.
     */
    private View.OnSystemUiVisibilityChangeListener visibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int vis) {
            // Visible only when vis has none of the trigger bits. For example, with triggerFlags
            // LOW_PROFILE|HIDE_NAVIGATION, a vis of HIDE_NAVIGATION alone means hidden.
            boolean visible = (triggerFlags & vis) == 0;
            if (!visible) {
                // Below API 16 the action bar and the window fullscreen flag are switched by hand.
                if (Build.VERSION.SDK_INT < 16) {
                    activity.getActionBar().hide();
                    activity.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                // The callback runs before visible2 is updated, so isVisible() inside the callback
                // still returns the previous state.
                callback.onVisibilityChange(visible);
                visible2 = visible;
            } else {
                // Reapplies showFlags whenever the system reports the UI as visible, which keeps
                // the layout flags in place.
                anchorView.setSystemUiVisibility(showFlags);
                if (Build.VERSION.SDK_INT < 16) {
                    activity.getActionBar().show();
                    activity.getWindow().setFlags(0,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                callback.onVisibilityChange(visible);
                visible2 = visible;
            }
        }
    };
}
