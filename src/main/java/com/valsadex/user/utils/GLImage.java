/*
 * Implements GLMedia for an image file on local storage and works each value out from the path on
 * every call, with no caching. MIME type comes from the file extension, add time and size from the
 * file itself, and width and height from a bounds-only decode.
 */
package com.valsadex.user.utils;

import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 本地图片文件
 */
public class GLImage implements GLMedia {

    private final String path;

    public GLImage(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getMimeType() {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
    }

    @Override
    public long getAddTime() {
        return new File(path).lastModified();
    }

    @Override
    public int getWidth() {
        return bounds().outWidth;
    }

    @Override
    public int getHeight() {
        return bounds().outHeight;
    }

    @Override
    public long getSize() {
        return new File(path).length();
    }

    @Override
    public long getDuration() {
        // Still images have no duration, so zero is reported.
        return 0;
    }

    private BitmapFactory.Options bounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read to fill outWidth and outHeight, so no pixels are allocated; a
        // file that can't be decoded leaves them at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
