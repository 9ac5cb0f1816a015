/*
 * Finds the URL schemes, paths and hosts that an installed app declares in the intent filters of
 * one activity, and caches the JSON result in private SharedPreferences. getCachedDeeplink checks
 * the cache and, on a miss, calls getDeeplink. getDeeplink parses the package's APK through the
 * platform's PackageParser class by reflection, using the three generic helpers below. The helpers
 * swallow their exceptions and return null, so a failed step shows up as a null that getDeeplink's
 * own catch turns into a null result.
 */
package com.netease.leihuo.widget.sdk.util;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    private static final String DEEPLINK_CACHE = "[widget_sdk]deeplink";

    /**
     * 从缓存里取deeplink（会引发一次IO读操作）
     * @param ctx ctx
     * @param pkgName packageName
     * @param activityName activityName
     * @return deeplink json string
     */
    public static String getCachedDeeplink(Context ctx, String pkgName, String activityName) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(DEEPLINK_CACHE, Context.MODE_PRIVATE);
        // 按包名和activity分别缓存
        String key = "deeplink_" + pkgName + "/" + activityName;
        // -1 marks a missing key, while an empty string marks a lookup already done that found
        // nothing, so an empty result is stored and not retried.
        String deeplink = sharedPreferences.getString(key, "-1");
        if (deeplink.equals("-1")) { // 无缓存
            String dl = getDeeplink(ctx, pkgName, activityName);
            if (dl == null) {
                dl = "";
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, dl);
            editor.apply();
            deeplink = dl;
        }
        // Both the empty marker and -1 reach the caller as null.
        return deeplink.isEmpty() || deeplink.equals("-1") ? null : deeplink;
    }

    /** 查询并获取deeplink，结果类似于：
     * "[{"scheme":"leihuo","pathPrefix":"/main_activity"}]"
     * 采用反射获取activities里的信息，无需解析xml
     * @param ctx ctx
     * @param pkgName packageName
     * @param activity activityName
     * @return deeplink json string
     */
    private static String getDeeplink(Context ctx, String pkgName, String activity) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo ai = packageManager.getApplicationInfo(pkgName, 0);
            if (ai.sourceDir == null) return null;
            File archive = new File(ai.sourceDir);
            // The parser reads the APK at sourceDir with flags 0. Its activities list holds
            // objects with public className and intents fields.
            Class packageParserClass = Class.forName("android.content.pm.PackageParser");
            Object pkgParser = newInstance(packageParserClass, null, null);
            Object packageObj = invokeMethod(pkgParser, "parsePackage", new Class[]{File.class, int.class}, new Object[]{archive, 0});
            ArrayList activities = (ArrayList) readField(packageObj, "activities");
            List<JSONObject> deeplinks = new ArrayList<>();
            for (Object activityObj : activities) {
                String className = (String) readField(activityObj, "className");
                // Only an exact match on the fully qualified class name is kept.
                if (!activity.equals(className)) continue;
                ArrayList intents = (ArrayList) readField(activityObj, "intents");
                for (Object intent : intents) {
                    IntentFilter intentFilter = (IntentFilter) intent;
                    // Builds one JSON object per intent filter. put overwrites, so when a filter
                    // lists several schemes, paths or hosts only the last of each is kept; for
                    // example, schemes a and b give scheme b.
                    JSONObject deeplink = new JSONObject();
                    for (int i = 0; i < intentFilter.countDataSchemes(); i++) {
                        deeplink.put("scheme", intentFilter.getDataScheme(i));
                    }
                    for (int i = 0; i < intentFilter.countDataPaths(); i++) {
                        deeplink.put("pathPrefix", intentFilter.getDataPath(i).getPath());
                    }
                    for (int i = 0; i < intentFilter.countDataAuthorities(); i++) {
                        deeplink.put("host", intentFilter.getDataAuthority(i).getHost());
                    }
                    deeplinks.add(deeplink);
                }
            }
            // If no activity matches, or the matching one has no filters, the result is null
            // rather than an empty array.
            if (!deeplinks.isEmpty()) {
                return JSONObject.toJSONString(deeplinks);
            }
        } catch (Exception e) {
            Log.e("[widget_sdk]", "getDeepLink failed:" + e);
        }
        return null;
    }

    /**
     * Uses getConstructor, so only public constructors are found; when parameterTypes is null the
     * no-argument constructor is used.
     */
    private static Object newInstance(Class clazz,
                                      Class[] parameterTypes,
                                      Object[] parameterValues) {
        Object instance = null;
        try {
            if (parameterTypes == null) {
                Constructor cs = clazz.getConstructor();
                cs.setAccessible(true);
                instance = cs.newInstance();
            } else {
                Constructor cs = clazz.getConstructor(parameterTypes);
                cs.setAccessible(true);
                instance = cs.newInstance(parameterValues);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return instance;
    }

    /**
     * getField finds public fields only, including inherited ones.
     */
    private static Object readField(Object object, String field) {
        Object value = null;
        try {
            Class classType = object.getClass();
            Field def = classType.getField(field);
            def.setAccessible(true);
            value = def.get(object);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * getMethod finds public methods only, including inherited ones, and the invoked method's
     * return value is passed back.
     */
    private static Object invokeMethod(Object object,
                                       String method,
                                       Class[] parameterTypes,
                                       Object[] parameterValues) {
        Object value = null;
        try {
            Class classType = object.getClass();
            Method declaredMethod = classType.getMethod(method, parameterTypes);
            declaredMethod.setAccessible(true);
            value = declaredMethod.invoke(object, parameterValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }
}
