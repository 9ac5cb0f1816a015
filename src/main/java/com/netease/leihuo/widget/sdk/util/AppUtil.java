/*
 * Builds and sends the widget list request, then keeps widget bookkeeping in two private
 * SharedPreferences files. getAppList merges config, device and auth data into one JSON body,
 * posts it, caches the returned list per size and falls back to that cache when the request fails.
 * The APP_CACHE file holds three kinds of keys side by side: a size string mapping to an app list,
 * a widget id mapping to its config, and an appId mapping to the widget ids that use it.
 * APPID_CACHE maps a widget class name to the appIds cached for it, with the newest last.
 */
package com.netease.leihuo.widget.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AppUtil {

    private static final String APP_CACHE = "[widget_sdk]app_cache";
    public static final String APPID_CACHE = "[widget_sdk]appId_cache";
    private static final String LIST_PATH = "/widget/list";

    /**
     * When the config, device or auth data is empty, this returns an empty array without sending
     * any request, and the caller cannot tell that case from an empty server list.
     */
    public static JSONArray getAppList(Context context, String size) {
        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return new JSONArray();
        }
        JSONObject device = WidgetApiUtil.getDeviceConfig(context);
        if (device.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return new JSONArray();
        }
        JSONObject auth = AuthUtil.getAuthConfig(config.getString("gameId"),
                config.getString("roleId"));
        if (auth.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return new JSONArray();
        }
        // Later putAll calls overwrite earlier keys, so on any shared key auth values win over
        // device values, which win over config values.
        JSONObject body = new JSONObject();
        body.putAll(config);
        body.putAll(device);
        body.putAll(auth);
        body.put("size", size);
        body.put("language", LangUtil.getLang(context));
        body.put("uuid", UuidUtil.getUuid(context));
        // Battery fields are only added when SDK_INT is at least O (26); older devices post the
        // body without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryStatus = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            body.put("batteryLevel", batteryLevel);
            body.put("batteryState", batteryStatus);
        }
        body.put("sdkVersion", Cons.VERSION);
        // Blocks the calling thread for up to about three seconds; a timeout yields null and takes
        // the cache fallback below.
        JSONObject res = HttpUtil.sendPostAsyncBlock(
            config.getString("domain") + LIST_PATH, body.toJSONString(), null);
        // Success is judged by the statusCode field inside the parsed JSON reply; a null reply or
        // any other code returns the last list cached for this size.
        if (res != null && res.containsKey("statusCode") && res.getIntValue("statusCode") == 200) {
            JSONArray data = res.getJSONArray("data");
            cacheAppList(context, size, data);
            return data;
        } else {
            Log.i("[widget_sdk]", "get app list error :" + JSONObject.toJSONString(res));
            return getCachedAppList(context, size);
        }
    }

    /**
     * Stores the list as JSON under the size string itself, replacing the previous list for that
     * size.
     */
    public static void cacheAppList(Context context, String size, JSONArray data) {
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(size, data.toJSONString());
        editor.apply();
    }

    public static JSONArray getCachedAppList(Context context, String size) {
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        // With nothing cached for this size the result is an empty array.
        String res = sp.getString(size, "[]");
        return JSONObject.parseArray(res);
    }

    /**
     * Writes the widget config and the appId index in one editor, so both land with a single
     * apply. Example: widget 7 with appId "a" and a stored "[3]" becomes "[3,7]"; calling again
     * for widget 7 leaves "[3,7]" unchanged.
     */
    public static void setAppWidgetConfig(Context context, int appWidgetId, JSONObject widgetConfig) {
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("" + appWidgetId, widgetConfig.toJSONString());
        String appId = widgetConfig.getString("appId");
        JSONArray array = JSONObject.parseArray(sp.getString(appId, "[]"));
        if (!array.contains(appWidgetId)) {
            array.add(appWidgetId);
            editor.putString(appId, array.toJSONString());
        }
        editor.apply();
    }

    public static JSONObject getAppWidgetConfig(Context context, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        // An unknown widget id yields an empty JSONObject rather than null.
        String config = sp.getString("" + appWidgetId, "{}");
        return JSONObject.parseObject(config);
    }

    /**
     * Reads the index that setAppWidgetConfig builds; an appId never seen gives an empty array.
     */
    public static JSONArray getAppWidgetIds(Context context, String appId) {
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        return JSONObject.parseArray(sp.getString("" + appId, "[]"));
    }

    /**
     * Appends without checking for duplicates, so the same appId can appear several times.
     */
    public static void cacheAppId(Context context, String widgetClassName, String appId) {
        SharedPreferences sp = context.getSharedPreferences(APPID_CACHE, Context.MODE_PRIVATE);
        JSONArray array = JSONObject.parseArray(sp.getString(widgetClassName, "[]"));
        array.add(appId);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(widgetClassName, array.toJSONString());
        editor.apply();
    }

    public static String getCachedAppId(Context context, String widgetClassName) {
        SharedPreferences sp = context.getSharedPreferences(APPID_CACHE, Context.MODE_PRIVATE);
        JSONArray appIdList = JSONObject.parseArray(sp.getString(widgetClassName, "[]"));
        if (appIdList == null || appIdList.isEmpty()) {
            return null;
        }
        // The last entry is the most recently added appId.
        return appIdList.getString(appIdList.size() - 1);
    }

    public static void removeCachedAppId(Context context, String widgetClassName, String appId) {
        SharedPreferences sp = context.getSharedPreferences(APPID_CACHE, Context.MODE_PRIVATE);
        JSONArray appIdList = JSONObject.parseArray(sp.getString(widgetClassName, "[]"));
        if (appIdList == null || appIdList.isEmpty()) {
            return;
        }
        // Removes only the first match. Example: ["a","b","a"] minus "a" is ["b","a"], so
        // getCachedAppId still returns "a".
        appIdList.remove(appId);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(widgetClassName, appIdList.toJSONString());
        editor.apply();
    }

}
