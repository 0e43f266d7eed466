/*
 * Turns a file or content Uri into a filesystem path. A file Uri gives its own path; any other Uri
 * is queried for the media DATA column, and the Uri's path is the fallback when there is no cursor
 * or no row.
 */
package com.valsadex.user.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri转文件路径（file://或媒体库content://）
 */
public class GetPathFromUri4kitkat {

    public static String getPath(Activity context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }
}
