/*
 * Builds request bodies for a home-screen widget backend and sends them: getView fetches the
 * layout a widget should show, click reports a tapped data key, and jump reports an opened link.
 * All three first gather the stored SDK config, the device config and the auth config for the game
 * and role, and stop early if any of them is empty. They then merge these into one JSON body and
 * add widget-specific fields. The widget's appId comes from the caller or, failing that, from the
 * config stored for the appWidgetId. A private SharedPreferences file caches the last good view
 * and its designId per widget; getView falls back to the cached view, and all three calls send the
 * cached designId back.
 */
package com.netease.leihuo.widget.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class ViewUtil {

    /**
     * Each path is appended to the config's "domain" value to form the endpoint URL.
     */
    public static final String VIEW_PATH = "/widget/view";
    private static final String JUMP_PATH = "/widget/jump";
    private static final String CLICK_PATH = "/widget/click";
    /**
     * Name of the SharedPreferences file that holds both caches: for widget 42 the view JSON is
     * stored under key "42" and its design id under "42_designId".
     */
    private static final String VIEW_CACHE = "[widget_sdk]view_cache";

    /**
     * Return values differ by cause: an empty object when any of the three configs is empty,
     * otherwise the private overload's result, which may also be null. Callers must handle both
     * empty and null.
     */
    public static JSONObject getView(Context context, int appWidgetId, String appId, String size, String widgetClz) {
        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return new JSONObject();
        }
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return new JSONObject();
        }
        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
        if (authConfig.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return new JSONObject();
        }
        return getView(context, config, deviceConfig, authConfig, appWidgetId, appId, size, widgetClz);
    }

    /**
     * Merge order matters because putAll overwrites. On a shared key deviceConfig beats config,
     * authConfig beats both, and a stored extra beats all three. Fields put afterwards, such as
     * appId, size and mode, override everything merged.
     */
    private static JSONObject getView(Context context, JSONObject config, JSONObject deviceConfig,
                                      JSONObject authConfig, int appWidgetId, String appId, String size, String widgetClz) {
        JSONObject data = new JSONObject();
        data.putAll(config);
        data.putAll(deviceConfig);
        data.putAll(authConfig);
        // With no appId from the caller, it is looked up first from the config stored for this
        // appWidgetId, then from an id cached by widget class. If neither has one, a view marked
        // defaultLayout is returned without any request.
        if (appId == null || appId.isEmpty()) {
            // 首先尝试从AppWidgetConfig获取
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            if (appWidgetConfig == null || appWidgetConfig.isEmpty()) {
                Log.i("[widget_sdk]", "AppWidgetConfig is empty");
                // 然后尝试从缓存里获取
                String cachedAppId = AppUtil.getCachedAppId(context, widgetClz);
                if (cachedAppId == null || cachedAppId.isEmpty()) {
                    Log.i("[widget_sdk]", "cachedAppId is empty");
                    // 最后走默认样式
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("defaultLayout", true);
                    return jsonObject;
                } else {
                    // Copies the class-level cached appId onto this appWidgetId so later calls
                    // find it directly, then calls removeCachedAppId for that id.
                    appWidgetConfig = new JSONObject();
                    appWidgetConfig.put("appId", cachedAppId);
                    AppUtil.setAppWidgetConfig(context, appWidgetId, appWidgetConfig);
                    AppUtil.removeCachedAppId(context, widgetClz, cachedAppId);
                }
            }
            // A stored config that lacks appId yields null, not the defaultLayout marker.
            appId = appWidgetConfig.getString("appId");
            if (appId == null || appId.isEmpty()) {
                Log.i("[widget_sdk]", "appId is empty");
                return null;
            }
            if (appWidgetConfig.containsKey("extra")) {
                // extra is stored as a JSON string and parsed here; a null parse result is
                // skipped.
                JSONObject extra = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extra != null) {
                    data.putAll(extra);
                }
            }
        } else {
            // A caller-supplied appId is saved for this appWidgetId. This lets click and jump,
            // which never read the class-level cache, resolve it when they are called without one.
            JSONObject appWidgetConfig = new JSONObject();
            appWidgetConfig.put("appId", appId);
            AppUtil.setAppWidgetConfig(context, appWidgetId, appWidgetConfig);
        }
        data.put("appId", appId);
        // -1 is the missing-value default of getCachedDesignId. So designId is only sent after a
        // successful view response has cached one.
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1) {
            data.put("designId", designId);
        }
        // Makes sure the body always has server and roleId keys, as empty strings when no merged
        // source supplied them.
        if (!data.containsKey("server")) {
            data.put("server", "");
        }
        if (!data.containsKey("roleId")) {
            data.put("roleId", "");
        }
        data.put("size", size);
        data.put("mode", "view");
        data.put("language", LangUtil.getLang(context));
        data.put("uuid", UuidUtil.getUuid(context));
        // BATTERY_PROPERTY_STATUS needs API 26, so on older releases the battery keys are left out
        // of the body.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            //电池剩余电量
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            //电池状态
            int batteryState = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            data.put("batteryLevel", batteryLevel);
            data.put("batteryState", batteryState);
        }
        data.put("sdkVersion", Cons.VERSION);
        // Sends the deeplink cached for the host package and the named deep link activity; the
        // value is logged and sent without checks.
        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        Log.i("[widget_sdk]", "deeplink: " + deeplink);
        data.put("deeplink", deeplink);
        // Called before the view request, whatever its outcome. It uses the raw config's server
        // and roleId, so overrides from authConfig or extra do not reach this call.
        WidgetApiUtil.updateWidgetAdded(context, config.getString("server"), config.getString("roleId"), appId);
        // Unlike click, domain is not removed from config here, so it also travels in the request
        // body.
        String viewUrl = config.getString("domain") + VIEW_PATH;
        Log.i("[widget_sdk]", "getView sendPost body: " + data.toJSONString());
        Log.i("[widget_sdk]", "------------------------------");
        JSONObject json = HttpUtil.sendPost(viewUrl, data.toJSONString(), null);
        // Only code 0 counts as success. A null response, a missing code or any other code falls
        // back to the cached view.
        if (json != null && json.containsKey("code") && json.getIntValue("code") == 0) {
            Log.i("[widget_sdk]", "-------------result ok-----------------");
            JSONObject models = json.getJSONObject("data");
            Log.i("[widget_sdk]", "get view success : view is null ->" + (models.getJSONObject("view") == null));
            // The offline and missing-view cases both return null and leave the cache untouched. A
            // later failed request therefore still falls back to the last cached view.
            if (!models.getBoolean("online")) {
                Log.i("[widget_sdk]", "offline: " + appWidgetId);
                return null;
            }
            JSONObject model = models.getJSONObject("view");
            if (model == null) {
                return null;
            }
            // designId and view are cached together, and only on success, so the designId sent
            // later matches the stored view.
            cacheDesignId(context, appWidgetId, models.getLong("designId"));
            cacheView(context, appWidgetId, model);
            return model;
        } else {
            Log.i("[widget_sdk]", "--------------getCachedView----------------");
            return getCachedView(context, appWidgetId);
        }
    }

    /**
     * Overwrites the previous view for this widget. apply updates memory at once and writes to
     * disk in the background.
     */
    public static void cacheView(Context context, int appWidgetId, JSONObject view) {
        SharedPreferences sp = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(String.valueOf(appWidgetId), view.toJSONString());
        editor.apply();
    }

    /**
     * Because of the "{}" default, this returns an empty object rather than null when nothing was
     * cached.
     */
    public static JSONObject getCachedView(Context context, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        String str = sp.getString(String.valueOf(appWidgetId), "{}");
        return JSONObject.parseObject(str);
    }

    private static void cacheDesignId(Context context, int appWidgetId, Long designId) {
        SharedPreferences prefs = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(appWidgetId + "_designId", designId);
        edit.apply();
    }

    /**
     * Returns -1 when no design id has been stored for this widget.
     */
    public static Long getCachedDesignId(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        return prefs.getLong(appWidgetId + "_designId", -1L);
    }

    /**
     * Follows getView's gathering and merge steps but never falls back to the class-level cached
     * appId. It adds dataKey and mode "click".
     */
    public static void click(Context context, int appWidgetId, String appId, String size, String dataKey) {
        Log.i("[widget_sdk]", "click: " + appWidgetId + "_" + appId + "_" + dataKey);
        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return;
        }
        // domain is taken out of config before merging so it is not sent in the click body.
        String domain = config.getString("domain");
        config.remove("domain");
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return;
        }
        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
        if (authConfig.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return;
        }
        JSONObject data = new JSONObject();
        data.putAll(config);
        data.putAll(deviceConfig);
        data.putAll(authConfig);
        // When no appId is passed, the stored config for the widget must supply one; otherwise
        // nothing is sent.
        if (appId == null || appId.isEmpty()) {
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            if (appWidgetConfig == null || appWidgetConfig.isEmpty()) {
                Log.i("[widget_sdk]", "AppWidgetConfig is empty");
                return;
            }
            appId = appWidgetConfig.getString("appId");
            if (appId == null || appId.isEmpty()) {
                Log.i("[widget_sdk]", "appId is empty");
                return;
            }
            if (appWidgetConfig.containsKey("extra")) {
                JSONObject extra = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extra != null) {
                    data.putAll(extra);
                }
            }
        }
        data.put("appId", appId);
        if (!data.containsKey("server")) {
            data.put("server", "");
        }
        if (!data.containsKey("roleId")) {
            data.put("roleId", "");
        }
        data.put("dataKey", dataKey);
        data.put("mode", "click");
        data.put("size", size);
        data.put("language", LangUtil.getLang(context));
        data.put("uuid", UuidUtil.getUuid(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            //电池剩余电量
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            //电池状态
            int batteryState = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            data.put("batteryLevel", batteryLevel);
            data.put("batteryState", batteryState);
        }
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1) {
            data.put("designId", designId);
        }
        data.put("sdkVersion", Cons.VERSION);
        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        data.put("deeplink", deeplink);
        // sendPostAsyncBlock returns a response, which is only logged; the body itself is logged
        // after the request.
        JSONObject json = HttpUtil.sendPostAsyncBlock(domain + CLICK_PATH, data.toJSONString(), null);
        Log.i("[widget_sdk]", "click sendPost body: " + data.toJSONString());
        Log.i("[widget_sdk]", "------------------------------");
        // Success or failure changes nothing but the log line.
        if (json != null && json.containsKey("code") && json.getIntValue("code") == 0) {
            Log.i("[widget_sdk]", "click success:" + JSONObject.toJSONString(json));
        } else {
            Log.i("[widget_sdk]", "click failed:" + JSONObject.toJSONString(json));
        }
    }

    /**
     * Same gathering and merge as click, but with mode "jump", the opened url, and no size field.
     */
    public static void jump(Context context, int appWidgetId, String appId, String dataKey, String url) {
        Log.i("[widget_sdk]", "jump: " + appWidgetId + "_" + appId + "_" + dataKey);
        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return;
        }
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return;
        }
        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
        if (authConfig.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return;
        }
        JSONObject data = new JSONObject();
        data.putAll(config);
        data.putAll(deviceConfig);
        data.putAll(authConfig);
        if (appId == null || appId.isEmpty()) {
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            if (appWidgetConfig == null || appWidgetConfig.isEmpty()) {
                Log.i("[widget_sdk]", "AppWidgetConfig is empty");
                return;
            }
            appId = appWidgetConfig.getString("appId");
            if (appId == null || appId.isEmpty()) {
                Log.i("[widget_sdk]", "appId is empty");
                return;
            }
            if (appWidgetConfig.containsKey("extra")) {
                JSONObject extra = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extra != null) {
                    data.putAll(extra);
                }
            }
        }
        data.put("appId", appId);
        if (!data.containsKey("server")) {
            data.put("server", "");
        }
        if (!data.containsKey("roleId")) {
            data.put("roleId", "");
        }
        data.put("dataKey", dataKey);
        data.put("mode", "jump");
        data.put("language", LangUtil.getLang(context));
        data.put("uuid", UuidUtil.getUuid(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            //电池剩余电量
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            //电池状态
            int batteryState = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            data.put("batteryLevel", batteryLevel);
            data.put("batteryState", batteryState);
        }
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1) {
            data.put("designId", designId);
        }
        data.put("sdkVersion", Cons.VERSION);
        // strip the "#lhwidget_" suffix from the url before reporting
        data.put("url", (url == null || !url.contains("#lhwidget_")) ? url : url.split("#lhwidget_")[0]);
        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        data.put("deeplink", deeplink);
        Log.i("[widget_sdk]", "jump sendPost body: " + data.toJSONString());
        // The response, if any, is not read here. domain stays in the body because it was never
        // removed from config.
        HttpUtil.sendPostAsync(config.getString("domain") + JUMP_PATH, data.toJSONString(), null);
    }
}
