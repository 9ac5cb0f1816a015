/*
 * Describes the device from android.os.Build values, and can store and reload such a description
 * as JSON in a private SharedPreferences file.
 */
package com.netease.leihuo.widget.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

public class DeviceUtil {

    private static final String DEVICE_CACHE = "[widget_sdk]device_cache";

    public static JSONObject getDeviceConfig(Context context) {
        JSONObject config = new JSONObject();
        String model = Build.MODEL;
        String name = Build.DEVICE;
        int sdkVersion = Build.VERSION.SDK_INT;
        config.put("systemName", "android");
        config.put("deviceModel", model);
        config.put("deviceName", name);
        // The API level is stored as a string, for example "33" rather than 33.
        config.put("systemVersion", sdkVersion + "");
        return config;
    }

    public static void cacheDevice(Context context, JSONObject device) {
        SharedPreferences sp = context.getSharedPreferences(DEVICE_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key reuses the file name, so the file holds one entry and each call replaces the
        // last description.
        editor.putString(DEVICE_CACHE, device.toJSONString());
        editor.apply();
    }

    public static JSONObject getCachedDevice(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DEVICE_CACHE, Context.MODE_PRIVATE);
        // Returns an empty object when nothing has been cached.
        String res = sp.getString(DEVICE_CACHE, "{}");
        return JSONObject.parseObject(res);
    }

}
