/*
 * Fits content into a bounding box, and caches the screen density in SharedPreferences, refreshing
 * it once the cached value is a minute old.
 */
package com.netease.leihuo.widget.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;

public class ScreenUtil {
    public static final String DPI_CACHE = "[widget_sdk]dpi_cache";
    /**
     * Returns the scale that fits width by height inside maxWidth by maxHeight without enlarging.
     * For example, 200x100 in 100x100 gives min(0.5, 1.0) = 0.5, a 50x50 item gives 1, and a zero
     * bound falls back to 1.
     */
    public static float getScale(float width, float height, float maxWidth, float maxHeight) {
        float wScale = maxWidth / width;
        float hScale = maxHeight / height;
        float minScale = Math.min(wScale, hScale);
        if (minScale == 0) {
            return 1.0f;
        }
        return Math.min(minScale, 1);
    }

    public static float updateDpi(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DPI_CACHE, Context.MODE_PRIVATE);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        wm.getDefaultDisplay().getMetrics(metrics);
        // density is the scale factor relative to 160 dpi, for example 3.0 on a 480 dpi screen,
        // not the raw dpi.
        float density = metrics.density;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putFloat("dpi", density);
        edit.putLong("update_time", System.currentTimeMillis());
        edit.apply();
        Log.i("[widget_sdk]", "metrics:" + JSONObject.toJSONString(metrics) + ", dpi:" + density);
        return density;
    }

    public static float getDpi(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DPI_CACHE, Context.MODE_PRIVATE);
        float dpi = sharedPreferences.getFloat("dpi", 0f);
        long updateTime = sharedPreferences.getLong("update_time", 0l);
        // 0 means nothing was cached. Otherwise the value is reused for 60000 ms after
        // update_time.
        if (dpi == 0f || (System.currentTimeMillis() - updateTime) >= (1000 * 60)) {
            return updateDpi(context);
        } else return dpi;
    }
}
