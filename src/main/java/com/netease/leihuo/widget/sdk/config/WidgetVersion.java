/*
 * Version constants: a display string and an integer SDK version.
 */
package com.netease.leihuo.widget.sdk.config;

public class WidgetVersion {
    public static final String VERSION = "1.0.0-1";
    public static final int SDK_VERSION = 2;
}
