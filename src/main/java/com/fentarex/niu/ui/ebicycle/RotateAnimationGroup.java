/*
 * Runs a step-by-step progress display on the main thread. A single Handler-posted Runnable
 * finishes the current item and starts the next, and calls the listener after the last one.
 * Callers set the items, the duration and the listener before start(). current is -1 whenever
 * nothing is running, and continuePlay and fastPlayRemains check for that.
 */
package com.fentarex.niu.ui.ebicycle;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

/**
 * Spins a row of step icons one after another: each item shows its waiting text while its icon
 * turns, then its finish text. The normal duration is shared out between the items;
 * {@link #fastPlayRemains()} finishes the remaining ones quickly.
 */
public class RotateAnimationGroup {

    private static final long FAST_STEP = 300;

    public interface OnFinishListener {
        void onFinish();
    }

    public static class Item {
        View wrapperView;
        View animView;
        TextView animTextView;
        String waittingText;
        String finishText;

        public void setWrapperView(View v) {
            wrapperView = v;
        }

        public void setAnimView(View v) {
            animView = v;
        }

        public void setAnimTextView(TextView v) {
            animTextView = v;
        }

        public void setWaittingText(String text) {
            waittingText = text;
        }

        public void setFinishText(String text) {
            finishText = text;
        }
    }

    /**
     * Bound to the main looper, so each step runs on the UI thread whichever thread started the
     * group.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Item[] items;
    private long normalDuration;
    private OnFinishListener finishListener;
    /**
     * Index of the item that is spinning now, or -1 when idle. next finishes this index before
     * incrementing it, so it must point at a started item whenever next runs.
     */
    private int current = -1;
    private boolean fast;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Stops the item that just ran before the next starts. After the last item, current
            // returns to -1 before the listener runs, so a restart from onFinish begins cleanly.
            finishItem(current);
            current++;
            if (current < items.length) {
                playItem(current);
            } else {
                current = -1;
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }
    };

    public void setItems(Item[] items) {
        this.items = items;
    }

    public void setNormalDuration(long ms) {
        normalDuration = ms;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public void start() {
        // Clearing first cancels a previous run's pending step and hides its items, so two timers
        // never advance the same index.
        clear();
        fast = false;
        current = 0;
        playItem(current);
    }

    /**
     * Shows the running item again (e.g. when its window is shown again).
     */
    public void continuePlay() {
        // Does nothing when idle. Earlier items get their finish text again, and the current item
        // restarts its spin without rescheduling next, so the pending step keeps its timing.
        if (current >= 0) {
            for (int i = 0; i < current; i++) {
                items[i].wrapperView.setVisibility(View.VISIBLE);
                items[i].animTextView.setText(items[i].finishText);
            }
            items[current].wrapperView.setVisibility(View.VISIBLE);
            spin(items[current]);
        }
    }

    public void fastPlayRemains() {
        if (current >= 0) {
            fast = true;
            // Drops the pending normal-length step so only the short one remains. Once fast is
            // set, every later playItem also waits FAST_STEP, until start resets it.
            handler.removeCallbacks(next);
            handler.postDelayed(next, FAST_STEP);
        }
    }

    public void clear() {
        // Cancels the pending step before hiding items, so no late step runs on a cleared group.
        handler.removeCallbacks(next);
        current = -1;
        if (items != null) {
            for (Item item : items) {
                item.animView.clearAnimation();
                item.wrapperView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void playItem(int index) {
        Item item = items[index];
        item.wrapperView.setVisibility(View.VISIBLE);
        item.animTextView.setText(item.waittingText);
        spin(item);
        // The normal duration is shared evenly: 3000 ms with 4 items waits 750 ms per item.
        // Integer division means 1000 ms with 3 items waits 333 ms each.
        handler.postDelayed(next, fast ? FAST_STEP : normalDuration / items.length);
    }

    private void spin(Item item) {
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        // One turn per second, repeated until finishItem or clear stops the animation.
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        item.animView.startAnimation(anim);
    }

    private void finishItem(int index) {
        Item item = items[index];
        item.animView.clearAnimation();
        item.animTextView.setText(item.finishText);
    }
}
