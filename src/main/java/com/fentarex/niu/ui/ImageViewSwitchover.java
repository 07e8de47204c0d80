/*
 * Cycles an ImageView through drawable ids using a Handler on the main looper. display shows the
 * image at the current index at once and, for two or more ids, posts switchTask, which advances
 * the index modulo the array length and reposts itself every periodMs until stop or the next
 * display removes it.
 */
package com.fentarex.niu.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 让一个 ImageView 依次轮流显示几张图片（例如状态图标闪烁）；只有一张图片时就固定显示它。
 */
public class ImageViewSwitchover {

    private final ImageView imageView;
    private final long periodMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int[] drawableIds;
    private int index;

    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            if (drawableIds == null || drawableIds.length == 0) {
                return;
            }
            // Example with three ids and index 2: (2 + 1) % 3 gives 0, so the cycle wraps back to
            // the first image.
            index = (index + 1) % drawableIds.length;
            imageView.setImageResource(drawableIds[index]);
            handler.postDelayed(this, periodMs);
        }
    };

    /**
     * @param startIndex 先显示的图片序号
     * @param periodMs   切换间隔
     */
    public ImageViewSwitchover(ImageView imageView, int startIndex, int periodMs) {
        this.imageView = imageView;
        this.index = startIndex;
        this.periodMs = periodMs;
    }

    public void display(int[] drawableIds) {
        handler.removeCallbacks(switchTask);
        this.drawableIds = drawableIds;
        if (drawableIds == null || drawableIds.length == 0) {
            return;
        }
        // An index left over from a longer array is reset to 0, e.g. index 3 with only two ids.
        if (index >= drawableIds.length) {
            index = 0;
        }
        imageView.setImageResource(drawableIds[index]);
        if (drawableIds.length > 1) {
            handler.postDelayed(switchTask, periodMs);
        }
    }

    public void stop() {
        handler.removeCallbacks(switchTask);
    }
}
