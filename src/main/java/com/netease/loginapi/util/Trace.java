/*
 * Writes a formatted debug log line tagged with the given class's simple name.
 */
package com.netease.loginapi.util;

import android.util.Log;

public class Trace {

    /**
     * Logs String.format(format, args) under the simple name of cls.
     */
    public static void p(Class<?> cls, String format, Object... args) {
        Log.d(cls.getSimpleName(), String.format(format, args));
    }
}
