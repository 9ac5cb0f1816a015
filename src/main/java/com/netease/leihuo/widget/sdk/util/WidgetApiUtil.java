/*
 * Keeps SDK settings, the click-callback class name and per-role "added" markers in three private
 * SharedPreferences files, and drives home-screen widget redraws and pin requests through
 * AppWidgetManager. The config setters all funnel into setConfig(Context, String), which merges
 * JSON keys into the stored config instead of replacing it, so setUp, setLogin and setEnv each add
 * to what earlier calls stored. To redraw, the update methods look up a provider class name,
 * create a new Provider by reflection with its no-arg constructor and call its update with the
 * widget ids to redraw. Most update paths catch failures and only log them.
 */
package com.netease.leihuo.widget.sdk.util;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.Provider;

import java.util.List;

public class WidgetApiUtil {

    /**
     * Preferences file holding the SDK config keys; getConfig returns its whole content as one
     * JSON object.
     */
    public static final String CONFIG_CACHE = "[widget_sdk]config_cache";
    /**
     * Preferences file holding only the click-callback class name.
     */
    public static final String CALLBACK_CACHE = "[widget_sdk]config_callback";
    /**
     * Preferences file whose entries are markers: values are empty strings and only whether a key
     * exists is checked.
     */
    public static final String WIDGET_ADDED_CACHE = "[widget_sdk]widget_added_cache";

    private static final String TAG = "[widget_sdk]";

    /**
     * Key names used both in the config preferences file and in the JSON that setUp, setLogin and
     * setEnv build.
     */
    private static final String DOMAIN = "domain";
    private static final String ENV = "env";
    private static final String GAME_ID = "gameId";
    private static final String SERVER = "server";
    private static final String ROLE_ID = "roleId";
    private static final String EXTRA = "extra";
    private static final String SDK_VERSION = "sdkVersion";
    private static final String ON_CLICK_CLASS = "onClickClass";

    /**
     * Writes all seven values in one apply. Passing null to putString removes that key rather than
     * storing null, so a null argument clears the value stored earlier.
     */
    public static void setConfig(Context context, String domain, String env, String gameId, String server, String roleId, String extra, String sdkVersion) {
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DOMAIN, domain);
        editor.putString(ENV, env);
        editor.putString(GAME_ID, gameId);
        editor.putString(SERVER, server);
        editor.putString(ROLE_ID, roleId);
        editor.putString(EXTRA, extra);
        editor.putString(SDK_VERSION, sdkVersion);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Merges each top-level key of the JSON object into the config file, and keys absent from
     * jsonStr keep their stored values. For example, {"env":"test"} changes only env. Null or
     * empty input changes nothing.
     */
    public static void setConfig(Context context, String jsonStr) {
        Log.i(TAG, String.valueOf(jsonStr));
        if (jsonStr == null || jsonStr.isEmpty()) {
            return;
        }
        // Malformed text makes parseObject throw, and nothing here catches it, so the caller gets
        // the exception.
        JSONObject config = JSONObject.parseObject(jsonStr);

        SharedPreferences preferences = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : config.keySet()) {
            // getString turns numbers and nested objects into text, so every config value is
            // stored as a String.
            editor.putString(key, config.getString(key));
        }
        editor.apply();
    }

    /**
     * Round-trips the preferences map through JSON text to get a JSONObject; an empty file gives
     * an empty object.
     */
    public static JSONObject getConfig(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
        String jsonStr = JSONObject.toJSONString(preferences.getAll());
        return JSONObject.parseObject(jsonStr);
    }

    /**
     * Stores a single class name; a later call replaces it.
     */
    public static void setOnWidgetClickCallback(Context context, String className) {
        SharedPreferences preferences = context.getSharedPreferences(CALLBACK_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ON_CLICK_CLASS, className);
        editor.apply();
    }

    /**
     * Returns "" when no class name has been set.
     */
    public static String getOnWidgetClickCallback(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CALLBACK_CACHE, Context.MODE_PRIVATE);
        return preferences.getString(ON_CLICK_CLASS, "");
    }

    /**
     * Updates each widget id mapped to appId through updateWidgetByWidgetId, so each id goes to
     * its own provider class, which knows its size. A failing id, such as a removed widget's, is
     * only logged there and the rest still update.
     */
    public static void updateWidgetByAppId(Context context, String appId) {
        Log.i(TAG, "updateWidgetByAppId: " + appId);
        try {
            JSONArray appWidgetIds = AppUtil.getAppWidgetIds(context, appId);
            // Null or empty means no widget id is mapped to this appId, so nothing is updated.
            if (appWidgetIds == null || appWidgetIds.isEmpty()) {
                Log.e(TAG, "appId:" + appId + " appWidgetIds is empty");
                return;
            }

            for (int i = 0; i < appWidgetIds.size(); i++) {
                updateWidgetByWidgetId(context, appWidgetIds.getInteger(i));
            }
        } catch (Exception e) {
            Log.e(TAG, "update widget by appId failed :" + e.getMessage());
        }
    }

    /**
     * Finds the provider registered for widgetId, creates that class by reflection and asks it to
     * redraw only this one id. If getAppWidgetInfo returns null, reading info.provider throws
     * inside the try and is only logged.
     */
    public static void updateWidgetByWidgetId(Context context, int widgetId) {
        Log.i(TAG, "updateWidgetByWidgetId: " + widgetId);
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
            String className = info.provider.getClassName();
            Class cls = Class.forName(className);

            // asSubclass throws if the class is not a Provider. The instance is created here and
            // is separate from any the system creates for broadcasts.
            Provider provider = (Provider) cls.asSubclass(Provider.class).newInstance();
            provider.update(context, appWidgetManager, new int[]{widgetId});
        } catch (Exception e) {
            Log.e(TAG, "update widget by appWidgetId failed :" + e.getMessage());
        }
    }

    /**
     * Creates an instance of cls and redraws every id bound to that provider component. When none
     * are placed, update is still called, with an empty array.
     */
    public static void updateWidgetByProviderClass(Context context, Class<? extends Provider> cls) {
        Log.i(TAG, "updateWidgetByProviderClass: " + cls);
        try {
            Provider provider = cls.newInstance();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, provider.getClass()));
            provider.update(context, appWidgetManager, ids);
        } catch (Exception e) {
            Log.e(TAG, "update widget by class failed :" + e.getMessage());
        }
    }

    /**
     * Redraws every placed widget of this package, one provider class at a time, using the map
     * from getWidgetInfo. Below Android 12 (S) that map is empty, so nothing updates. Each
     * provider runs in its own try, so one failing class does not stop the rest.
     */
    public static void updateAll(Context context) {
        Log.i(TAG, "updateAll");
        JSONObject widgetInfo = getWidgetInfo(context);
        Log.i(TAG, widgetInfo.toJSONString());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (String key : widgetInfo.keySet()) {
            try {
                JSONObject value = widgetInfo.getJSONObject(key);
                String className = value.getString("providerClassName");
                // The cast holds because getWidgetInfo puts the int[] object itself into the map,
                // not its JSON text.
                int[] ids = (int[]) value.get("widgetIds");
                Provider provider = Class.forName(className).asSubclass(Provider.class).newInstance();
                provider.update(context, appWidgetManager, ids);
            } catch (Exception e) {
                Log.e(TAG, "update widget all failed:" + LogUtil.errorMsg(e));
            }
        }
    }

    /**
     * Maps each provider class name of this package that has placed widgets to {providerClassName,
     * widgetIds}. For example, {"a.B":{"providerClassName":"a.B","widgetIds":[3,7]}}. Providers
     * are only listed on S and later, so older versions get an empty object.
     */
    public static JSONObject getWidgetInfo(Context context) {
        Log.i(TAG, "getWidgetInfo");
        JSONObject widgetInfo = new JSONObject();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            List<AppWidgetProviderInfo> infoList = appWidgetManager.getInstalledProvidersForPackage(context.getPackageName(), null);
            for (AppWidgetProviderInfo providerInfo : infoList) {
                ActivityInfo activityInfo = providerInfo.getActivityInfo();
                try {
                    Class cls = Class.forName(activityInfo.name);
                    int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, cls));
                    // Providers with no placed widget are left out of the map.
                    if (ids.length > 0) {
                        JSONObject config = new JSONObject();
                        config.put("providerClassName", activityInfo.name);
                        config.put("widgetIds", ids);
                        widgetInfo.put(activityInfo.name, config);
                    }
                } catch (Exception e) {
                    // A provider whose class cannot be loaded is skipped; the others are still
                    // collected.
                    Log.e(TAG, "getWidgetInfo failed:" + LogUtil.errorMsg(e));
                }
            }
        }
        return widgetInfo;
    }

    /**
     * Returns false below Android 8.0 (O) or when the launcher does not support pin requests.
     * requestPinAppWidget returns without waiting for the user, so true does not mean the widget
     * was placed.
     */
    public static boolean addWidget2Desktop(Context context, Class<? extends Provider> cls) {
        Log.i(TAG, "addWidget2Desktop: " + cls);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            boolean isRequestPinAppWidgetSupported = appWidgetManager.isRequestPinAppWidgetSupported();
            if (isRequestPinAppWidgetSupported) {
                Log.i(TAG, "isRequestPinAppWidgetSupported");
                ComponentName componentName = new ComponentName(context, cls);
                return appWidgetManager.requestPinAppWidget(componentName, null, null);
            }
        }
        return false;
    }

    /**
     * Requires S or later. Records appId against the class name of the matching provider through
     * AppUtil.cacheAppId, then asks the launcher to pin that provider.
     */
    public static boolean addWidget2Desktop(Context context, String appId, String size) {
        Log.i(TAG, "addWidget2Desktop: " + appId + "_" + size);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            boolean isRequestPinAppWidgetSupported = appWidgetManager.isRequestPinAppWidgetSupported();
            if (isRequestPinAppWidgetSupported) {
                List<AppWidgetProviderInfo> infoList = appWidgetManager.getInstalledProvidersForPackage(context.getPackageName(), null);
                for (AppWidgetProviderInfo providerInfo : infoList) {
                    ActivityInfo activityInfo = providerInfo.getActivityInfo();
                    String widgetAppId = activityInfo.metaData.getString("appId");
                    String widgetSize = activityInfo.metaData.getString("size");
                    // The match is on size alone, so the first provider in list order whose "size"
                    // meta-data equals size is chosen.
                    if (size.equals(widgetSize)) {
                        try {
                            Class cls = Class.forName(activityInfo.name);
                            ComponentName componentName = new ComponentName(context, cls);
                            String className = componentName.getClassName();
                            // The appId is cached before the pin request, so it stays stored even
                            // if the user declines.
                            AppUtil.cacheAppId(context, className, appId);
                            return appWidgetManager.requestPinAppWidget(componentName,null, null);
                        } catch (Exception e) {
                            Log.e(TAG, "addWidget2Desktop failed:" + LogUtil.errorMsg(e));
                            return false;
                        }
                    }
                }
                // Reached when no provider of this package has the requested size.
                Log.e(TAG, "addWidget2Desktop failed: provider not found");
                return false;
            }
        }
        return false;
    }

    /**
     * Disables the provider component. DONT_KILL_APP keeps the running app process alive, and
     * allowWidget turns the component back on the same way.
     */
    public static void banWidget(Context context, Class<? extends Provider> cls) {
        Log.i(TAG, "banWidget: " + cls);
        ComponentName component = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
    }

    public static void allowWidget(Context context, Class<? extends Provider> cls) {
        ComponentName component = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    }

    public static JSONArray getAppList(Context context, String size) {
        return AppUtil.getAppList(context, size);
    }

    /**
     * Logs the id and config, then hands them to AppUtil unchanged.
     */
    public static void setAppWidgetConfig(Context context, int appWidgetId, JSONObject config) {
        Log.i(TAG, "setAppWidgetConfig: " + appWidgetId + "_" + config);
        AppUtil.setAppWidgetConfig(context, appWidgetId, config);
    }

    public static JSONObject getDeviceConfig(Context context) {
        return DeviceUtil.getDeviceConfig(context);
    }

    /**
     * The key is roleId, prefixed with "server_" when server is non-empty. For example, server
     * "s1" and role "r9" check "s1_r9". Only the key's presence matters.
     */
    public static boolean isWidgetAdded(Context context, String server, String roleId) {
        Log.i(TAG, "isWidgetAdded:" + server + "_" + roleId);
        SharedPreferences preferences = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
        String key = roleId;
        if (server != null && !server.isEmpty()) {
            key = server + "_" + key;
        }
        return preferences.getAll().containsKey(key);
    }

    /**
     * Same key as isWidgetAdded with "_appId" appended. For example, "s1", "r9" and "app2" check
     * "s1_r9_app2".
     */
    public static boolean isWidgetAddedWithAppId(Context context, String server, String roleId, String appId) {
        Log.i(TAG, "isWidgetAddedWithAppId:" + server + "_" + roleId + "_" + appId);
        SharedPreferences preferences = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
        String key = roleId;
        if (server != null && !server.isEmpty()) {
            key = server + "_" + key;
        }
        key = key + "_" + appId;
        return preferences.getAll().containsKey(key);
    }

    /**
     * Writes both the role key and the role-plus-appId key, so isWidgetAdded and
     * isWidgetAddedWithAppId both see the widget. For example, "s1", "r9", "app2" write "s1_r9"
     * and "s1_r9_app2". A null or empty roleId writes nothing.
     */
    public static void updateWidgetAdded(Context context, String server, String roleId, String appId) {
        if (roleId == null || roleId.isEmpty()) {
            return;
        }
        if (server != null && !server.isEmpty()) {
            roleId = server + "_" + roleId;
        }
        SharedPreferences preferences = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(roleId, "");
        editor.putString(roleId + "_" + appId, "");
        editor.apply();
    }

    /**
     * Goes through the JSON merge, so only domain and gameId change and other stored keys stay.
     */
    public static void setUp(Context context, String domain, String gameId) {
        JSONObject config = new JSONObject();
        config.put(DOMAIN, domain);
        config.put(GAME_ID, gameId);
        setConfig(context, config.toString());
    }

    /**
     * Nulls become "", so these keys end up stored as empty strings instead of being removed.
     */
    public static void setLogin(Context context, String server, String roleId, String extra) {
        JSONObject config = new JSONObject();
        config.put(SERVER, (server == null) ? "" : server);
        config.put(ROLE_ID, (roleId == null) ? "" : roleId);
        config.put(EXTRA, (extra == null) ? "" : extra);
        setConfig(context, config.toString());
    }

    public static void setEnv(Context context, String env) {
        Log.d(TAG, "version: 1.0.0-1");
        JSONObject config = new JSONObject();
        config.put(ENV, env);
        setConfig(context, config.toString());
    }

    /**
     * Same as updateAll; isAdded and isAddedWithAppId below are likewise aliases of the two lookup
     * methods.
     */
    public static void refresh(Context context) {
        updateAll(context);
    }

    public static boolean isAdded(Context context, String server, String roleId) {
        return isWidgetAdded(context, server, roleId);
    }

    public static boolean isAddedWithAppId(Context context, String server, String roleId, String appId) {
        return isWidgetAddedWithAppId(context, server, roleId, appId);
    }
}
