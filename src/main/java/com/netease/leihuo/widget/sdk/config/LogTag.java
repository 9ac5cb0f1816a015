/*
 * Holds the tag string shared by the SDK's log calls.
 */
package com.netease.leihuo.widget.sdk.config;

public class LogTag {
    public static final String WIDGET = "[widget_sdk]";
}
