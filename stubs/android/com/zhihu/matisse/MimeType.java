/*
 * Stand-in for Matisse (com.zhihu.matisse), which no registry serves: the picture types the
 * picker offers.
 */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG, PNG, GIF, BMP, WEBP;

    /**
     * Only image types here; Matisse's ofAll also covers video.
     */
    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }
}
