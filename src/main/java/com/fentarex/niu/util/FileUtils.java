/*
 * Turns an image Uri into a file path. file Uris yield their path directly, and other Uris are
 * looked up in the media store's DATA column by getAbsoluteImagePath.
 */
package com.fentarex.niu.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 由图片Uri取文件路径
 */
public class FileUtils {

    /**
     * file://开头的Uri直接给出路径，content://等标准Uri返回null（需查询媒体库）
     */
    public static String getAbsolutePathIfNotStandardUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * 查询媒体库得到图片的路径，查不到返回null
     */
    public static String getAbsoluteImagePath(Activity activity, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // The query can return null. An empty cursor or a null DATA value also leads to a null
        // result.
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            // Closing in finally releases the cursor on every path, including when
            // getColumnIndexOrThrow throws because the column is missing.
            cursor.close();
        }
    }
}
