/*
 * Gives the app one persistent random id, kept in private SharedPreferences.
 */
package com.netease.leihuo.widget.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UuidUtil {

    private static final String UUID_CACHE = "[widget_sdk]uuid_cache";

    /**
     * A random UUID made on the first call and kept, so every later call returns the same one.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UUID_CACHE, Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // value for the next call.
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
