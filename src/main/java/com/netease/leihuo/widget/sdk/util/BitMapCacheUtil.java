/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by URL, holding at most 32 entries
 * because each bitmap counts as one.
 */
package com.netease.leihuo.widget.sdk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitMapCacheUtil {
    private static final LruCache<String, Bitmap> bitmapCache = new LruCache<>(32);
    public static Bitmap getBitmap(String url) {
        return bitmapCache.get(url);
    }
    public static void putBitmap(String url, Bitmap bitmap) {
        bitmapCache.put(url, bitmap);
    }
}
