// Stand-in for the channel host's log helper (the host is not rebuilt here).
package com.netease.ntunisdk.base;

import android.util.Log;

public class UniSdkUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
