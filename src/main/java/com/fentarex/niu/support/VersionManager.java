/*
 * Takes an app update from prompt to installer. alertUpdateTipDialog shows the confirm dialog, and
 * confirming calls startDownload. startDownload sets the shared downloading flag, broadcasts 0,
 * and runs download then install on a background thread. Progress is kept in a static field and
 * broadcast only when the whole percent changes, so showUpdateUi can replay the latest value to a
 * newly opened screen. The flag is cleared in finally after success or failure, so another attempt
 * can start.
 */
package com.fentarex.niu.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.VersionUpgrade;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用升级：提示有新版本，确认后在后台下载安装包并打开安装界面。
 * <p>
 * 下载进度以广播 {@link #ACTION_DOWNLOAD_APK} (int extra {@link #EXTRA_PROGRESS}, 0–100) 通知界面。
 */
public class VersionManager {

    private static final String TAG = VersionManager.class.getSimpleName();

    public static final String ACTION_DOWNLOAD_APK = "com.fentarex.niu.download_apk";
    public static final String EXTRA_PROGRESS = "download_apk_progress";

    /**
     * Read from any thread; set under the class lock in startDownload and cleared by the worker
     * thread.
     */
    private static volatile boolean downloading = false;
    /**
     * Last broadcast percent, replayed by showUpdateUi.
     */
    private static volatile int progress = 0;

    /**
     * 是否正在下载安装包
     */
    public static boolean isDownloading() {
        return downloading;
    }

    /**
     * 下载中打开的界面立即显示当前进度
     */
    public static void showUpdateUi(Activity activity) {
        if (downloading) {
            // Nothing is sent when no download is running.
            sendProgress(activity.getApplicationContext(), progress);
        }
    }

    /**
     * 提示有新版本，确认后开始下载
     */
    public static void alertUpdateTipDialog(final Activity activity, final VersionUpgrade upgrade) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle(activity.getString(R.string.version_update_title));
        dialog.setMessage(activity.getString(R.string.version_update_message));
        dialog.setConfirmButton(activity.getString(R.string.version_update_confirm), new CommonDialog.OnClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialog) {
                dialog.dismiss();
                // Uses the application context, because the worker thread and the broadcasts
                // outlive the dialog's Activity.
                startDownload(activity.getApplicationContext(), upgrade.getUrl());
            }
        });
        dialog.show();
    }

    private static synchronized void startDownload(final Context context, final String url) {
        // Confirmations made while a download runs are ignored; synchronized makes the check and
        // the set atomic.
        if (downloading) {
            return;
        }
        downloading = true;
        progress = 0;
        sendProgress(context, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses internal cache when external cache is unavailable. The fixed file name
                // means each download overwrites the previous file.
                File apk = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                        : context.getCacheDir(), "niu_update.apk");
                try {
                    // install runs only after download returns normally.
                    download(context, url, apk);
                    install(context, apk);
                } catch (IOException e) {
                    Logger.error(TAG, "download failed: " + e.getMessage());
                    // The failure toast is posted to the main looper because this code runs on the
                    // worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastCompat.makeText(context, R.string.version_update_failure, 0).show();
                        }
                    });
                } finally {
                    downloading = false;
                }
            }
        }, "apk-download").start();
    }

    private static void download(Context context, String url, File apk) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            // -1 when the server sends no length; then only the 0 and 100 broadcasts happen.
            int total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            // long, so read * 100 cannot overflow on large files; e.g. 1 MB read of 4 MB total
            // gives 25.
            long read = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                if (total > 0) {
                    int p = (int) (read * 100 / total);
                    // Broadcasts once per whole-percent change, so at most about 101 times per
                    // download.
                    if (p != progress) {
                        progress = p;
                        sendProgress(context, p);
                    }
                }
            }
            // 100 is sent after the stream ends, even when the length was unknown.
            progress = 100;
            sendProgress(context, 100);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
        }
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Required to start an Activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void sendProgress(Context context, int value) {
        Intent intent = new Intent(ACTION_DOWNLOAD_APK);
        intent.putExtra(EXTRA_PROGRESS, value);
        context.sendBroadcast(intent);
    }
}
