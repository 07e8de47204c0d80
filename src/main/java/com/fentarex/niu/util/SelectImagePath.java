/*
 * Turns a Uri returned by a gallery or document picker into a file path string, or null when no
 * path can be found. getPath sorts the Uri by kind. Document Uris are split by provider authority,
 * and their document id is mapped either straight to a path or to a MediaStore or downloads
 * content Uri. Plain content Uris and file Uris are handled after that. Every content lookup goes
 * through getDataColumn, which reads the MediaStore DATA column of the first matching row.
 */
package com.fentarex.niu.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 从相册/文档选择器返回的Uri得到图片文件的路径
 */
public class SelectImagePath {

    /**
     * @return 文件路径，得不到时为null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Document Uris are checked first because they also use the content scheme; if the order
        // were swapped they would fall through to the generic content query below.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // External storage ids have the form "primary:<relative path>". Only the primary
                // volume is mapped, to the external storage root plus the part after the colon, so
                // "primary:DCIM/a.jpg" gives "<root>/DCIM/a.jpg"; other volumes give null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                long id;
                try {
                    // A downloads id that is not numeric cannot be appended to the public
                    // downloads Uri, so the method gives up with null.
                    id = Long.parseLong(docId);
                } catch (NumberFormatException e) {
                    return null;
                }
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id);
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids have the form "<type>:<row id>". The type picks the video or audio
                // table, and the images table for any other type; the row id is matched against
                // _id.
                String[] split = docId.split(":");
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Queries uri for the single DATA column with the given selection and returns its value from
     * the first row. It returns null when the cursor is null or empty, or when the column is
     * missing, which is logged. The finally block closes the cursor on every path, including the
     * early return.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (IllegalArgumentException e) {
            Logger.warn(SelectImagePath.class.getSimpleName(), "no data column for " + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
