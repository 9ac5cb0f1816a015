/*
 * Holds process-wide startup counters in static fields. onRestart raises a restart count, and
 * rewrite stores the current time, which stays 0 until the first call. getRecord copies both
 * values into a new JSON object on every call.
 */
package com.netease.ntunisdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动记录：重启次数与最近一次切回前台的时间
 */
public class ExtendStartupRecord {
    private static int restartCount = 0;
    private static long resumeTime = 0;

    /**
     * 游戏重新启动时计数
     */
    public static void onRestart() {
        restartCount++;
    }

    /**
     * 每次切回前台时写入当时的时间（毫秒）
     */
    public static void rewrite() {
        resumeTime = System.currentTimeMillis();
    }

    public static JSONObject getRecord() throws JSONException {
        JSONObject record = new JSONObject();
        record.put("restartCount", restartCount);
        record.put("resumeTime", resumeTime);
        return record;
    }
}
