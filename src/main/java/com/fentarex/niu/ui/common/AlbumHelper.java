/*
 * Starts an image picker through a chooser and recognises its result: open picks the intent and
 * request code by API level, isOpenActivityResult matches either code, and getUriFromResult
 * returns the picked Uri only for those codes and a non-null intent. The caller must pass its own
 * onActivityResult arguments through, since this class keeps no state.
 */
package com.fentarex.niu.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * 打开系统相册选一张图片，并从返回结果中取出图片的Uri。
 * 4.4及以上用ACTION_OPEN_DOCUMENT（请求码1234），以下用ACTION_GET_CONTENT（请求码4321）
 */
public class AlbumHelper {
    private static final int REQUEST_CODE_DOCUMENT = 1234;
    private static final int REQUEST_CODE_CONTENT = 4321;

    public static void open(Activity activity, String title) {
        Intent intent;
        int requestCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            // CATEGORY_OPENABLE limits the choice to documents that can be opened as streams.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            requestCode = REQUEST_CODE_DOCUMENT;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            requestCode = REQUEST_CODE_CONTENT;
        }
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }

    public static boolean isOpenActivityResult(int requestCode) {
        return requestCode == REQUEST_CODE_DOCUMENT || requestCode == REQUEST_CODE_CONTENT;
    }

    /**
     * 选中图片的Uri；不是相册的请求或没有选图时为null
     */
    public static Uri getUriFromResult(Activity activity, int requestCode, Intent data) {
        if (!isOpenActivityResult(requestCode) || data == null) {
            return null;
        }
        return data.getData();
    }

    /**
     * 小米手机（MIUI）：保存图片时需直接写入相册目录
     */
    public static boolean isMIUI() {
        // Only the maker name is checked, and matching ignores case.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
