/*
 * Camera use follows the visible lifecycle: onResume opens the shared CameraManager with this
 * fragment as the preview callback, and onPause closes it again. Every preview frame arrives in
 * onPreviewFrame. A volatile flag lets only one decoded text be broadcast per resume. The
 * broadcast itself is posted to the UI thread and addressed only to this app's package.
 */
package com.google.zxing.fragment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentarex.niu.R;
import com.google.zxing.client.android.QRCodeDecoder;
import com.google.zxing.client.android.camera.CameraManager;

/**
 * The scanning part of a scanner screen: while shown it holds the camera, decodes each preview
 * frame and, on the first QR code read, broadcasts its text as
 * {@link #ACTION_SCAN_RESULT} (extra "result") to the screen that hosts it.
 */
public class CaptureFragment extends Fragment implements CameraManager.PreviewCallback {
    public static final String ACTION_SCAN_RESULT = "com.zxing.fragment.ACTION_SCAN_RESULT";
    /**
     * Written on the thread that delivers frames and reset in onResume, so it is volatile and both
     * sides see the latest value; once true, later frames return before decoding.
     */
    private volatile boolean resultSent;

    public static CaptureFragment newInstance() {
        return new CaptureFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.capture_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the camera opens, so the first frame after a resume is decoded again even
        // if an earlier visit already sent a result.
        resultSent = false;
        CameraManager.get().open(this);
    }

    @Override
    public void onPause() {
        // Closed before the superclass pause runs, matching the open in onResume.
        CameraManager.get().close(this);
        super.onPause();
    }

    @Override
    public void onPreviewFrame(Bitmap frame) {
        if (resultSent) {
            return;
        }
        // Decoding runs on the frame's calling thread; a null result means this frame held no
        // readable code, and the next frame is tried.
        final String text = QRCodeDecoder.decode(frame);
        final Activity activity = getActivity();
        // A detached fragment has no activity to send through, so the text is dropped without
        // setting the flag, and a later frame can still deliver it.
        if (text == null || activity == null) {
            return;
        }
        // Set here rather than inside the runnable, so frames arriving before the posted broadcast
        // runs are already ignored.
        resultSent = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_SCAN_RESULT);
                // Limiting the intent to this package keeps the scanned text from reaching
                // receivers in other apps.
                intent.setPackage(activity.getPackageName());
                intent.putExtra("result", text);
                activity.sendBroadcast(intent);
            }
        });
    }
}
