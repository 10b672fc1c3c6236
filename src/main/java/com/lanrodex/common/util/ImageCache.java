/*
 * Keeps decoded bitmaps in one process-wide map keyed by string, with every access synchronized on
 * the class.
 */
package com.lanrodex.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ImageCache {
    public static final String DEFAULT_IMAGE_KEY = "default_image";
    private static final Map<String, Bitmap> CACHE;

    static {
        CACHE = new HashMap<String, Bitmap>();
    }

    public static void setDefaultImages(final Resources res) {
    }

    public static synchronized Bitmap getImage(final String key) {
        // Null for an unknown key.
        final Bitmap bmp = CACHE.get(key);
        return bmp;
    }

    public static synchronized void setImage(final String key, final Bitmap bmp) {
        // Null bitmaps are dropped, so hasImage returning true means getImage returns a bitmap.
        if (bmp != null) {
            CACHE.put(key, bmp);
        }
    }

    public static synchronized boolean hasImage(String key) {
        return CACHE.containsKey(key);
    }
}
