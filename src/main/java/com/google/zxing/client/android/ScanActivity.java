/*
 * Builds the scan screen from capture_activity, adds CaptureFragment on first creation and listens
 * for its ACTION_SCAN_RESULT broadcast, whose "result" extra carries the camera's reading. A
 * picture picked through AlbumHelper comes back in onActivityResult and is decoded with
 * QRCodeDecoder. Both paths meet in handleText, which shows a failure toast for blank text and
 * otherwise passes the trimmed text to the subclass's onScanResult. The receiver lives from
 * onCreate to onDestroy, so results only arrive while the activity exists.
 */
package com.google.zxing.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.BaseActivity;
import com.fentarex.niu.ui.common.AlbumHelper;
import com.fentarex.niu.util.SelectImagePath;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.widget.toastcompat.ToastCompat;
import com.google.zxing.fragment.fragment.CaptureFragment;

/**
 * A full-screen QR scanner: the camera view ({@link CaptureFragment}), a header with back and
 * "album" (read the code from a picture) and a link to type the code instead. Subclasses say what
 * a code read means.
 */
public abstract class ScanActivity extends BaseActivity {
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver scanResultReceiver;

    /**
     * A code was read from the camera or a picture (never blank).
     */
    protected abstract void onScanResult(String text);

    /**
     * The user asked to type the code.
     */
    protected abstract void onInputClick();

    /**
     * String resource shown as the header title.
     */
    protected abstract int getTitleResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        ((TextView) findViewById(R.id.capture_tvTitle)).setText(getTitleResId());
        findViewById(R.id.capture_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.capture_tvAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumHelper.open(ScanActivity.this, getString(R.string.device_choose_qr_code_image));
            }
        });
        findViewById(R.id.capture_tvInput).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputClick();
            }
        });
        // On re-creation the fragment manager restores the existing fragment, so adding it again
        // would stack a second camera view.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.capture_container, CaptureFragment.newInstance()).commit();
        }
        scanResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleText(intent.getStringExtra("result"));
            }
        };
        // The exported flag is available from API 33; RECEIVER_NOT_EXPORTED accepts only
        // broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(scanResultReceiver, new IntentFilter(CaptureFragment.ACTION_SCAN_RESULT),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(scanResultReceiver, new IntentFilter(CaptureFragment.ACTION_SCAN_RESULT));
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the receiver here matches its registration in onCreate; without it the receiver
        // would outlive the activity.
        unregisterReceiver(scanResultReceiver);
        super.onDestroy();
    }

    private void handleText(String text) {
        if (StringUtils.isBlank(text)) {
            ToastCompat.makeText(this, getString(R.string.device_scan_failure), Toast.LENGTH_SHORT).show();
        } else {
            // Trimming happens after the blank check, so subclasses get the text without
            // surrounding whitespace.
            onScanResult(text.trim());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are left alone after super has seen
        // them.
        if (resultCode != RESULT_OK || !AlbumHelper.isOpenActivityResult(requestCode)) {
            return;
        }
        Uri uri = AlbumHelper.getUriFromResult(this, requestCode, data);
        if (uri == null) {
            ToastCompat.makeText(this, getString(R.string.device_get_image_failure), Toast.LENGTH_LONG).show();
            return;
        }
        // The path lookup and the decoding both run here on the main thread; a null path makes
        // decodeFile return null, which ends in the failure toast.
        handleText(QRCodeDecoder.decodeFile(SelectImagePath.getPath(this, uri)));
    }
}
