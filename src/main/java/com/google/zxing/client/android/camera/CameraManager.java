/*
 * A process-wide singleton holding at most one PreviewCallback. A scanner calls open with its
 * callback to start receiving frames and close with the same callback to stop. close ignores any
 * callback that is not the current one, so a scanner that closes late cannot cut off one that
 * opened after it. deliverFrame reads the callback under the lock but calls it outside, so a frame
 * can still reach a callback that was closed in between.
 */
package com.google.zxing.client.android.camera;

import android.graphics.Bitmap;

/**
 * The scanner's camera. The preview frames come from the host: whoever plays the camera (a
 * device's camera driver, or the start runner and tests under Robolectric, which have none) hands
 * each frame in with {@link #deliverFrame(Bitmap)}; while the camera is open the frame goes to the
 * scanner that opened it.
 */
public final class CameraManager {

    public interface PreviewCallback {
        void onPreviewFrame(Bitmap frame);
    }

    private static final CameraManager INSTANCE = new CameraManager();
    private PreviewCallback callback;

    private CameraManager() {
    }

    public static CameraManager get() {
        return INSTANCE;
    }

    /**
     * A second open replaces the first callback without telling it.
     */
    public synchronized void open(PreviewCallback callback) {
        this.callback = callback;
    }

    public synchronized void close(PreviewCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public synchronized boolean isOpen() {
        return callback != null;
    }

    /**
     * Hands one preview frame to the open scanner; false when no scanner has the camera open.
     */
    public boolean deliverFrame(Bitmap frame) {
        PreviewCallback target;
        synchronized (this) {
            target = callback;
        }
        // With no open scanner the frame is dropped and the host is told so by false.
        if (target == null) {
            return false;
        }
        // Runs on the caller's thread outside the lock, so a slow callback does not hold up open
        // or close.
        target.onPreviewFrame(frame);
        return true;
    }
}
