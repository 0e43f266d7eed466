/*
 * Exposes a media item's path, MIME type, added time, dimensions, size and duration.
 */
package com.valsadex.user.utils;

/**
 * 媒体文件信息
 */
public interface GLMedia {
	
	String getPath();

    String getMimeType();


    long getAddTime();


    int getWidth();


    int getHeight();


    long getSize();


    long getDuration();
}
