/*
 * Maps the device's first locale to the language code sent with the list request, or returns null
 * before Android 7.0 (API 24).
 */
package com.netease.leihuo.widget.sdk.util;

import android.content.Context;
import android.os.Build;

public class LangUtil {

    public static String getLang(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        String language = context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
        if (language.startsWith("zh-Hans") || language.startsWith("zh-CN")) {
            language = "zh-CN";
        } else if (language.startsWith("zh-Hant") || language.startsWith("zh-TW") || language.startsWith("zh-HK")) {
            language = "zh-TW";
        } else {
            // Other tags keep only the language subtag: "en-US" becomes "en", and "zh-SG" becomes
            // "zh".
            language = language.split("-")[0];
        }
        return language;
    }

}
