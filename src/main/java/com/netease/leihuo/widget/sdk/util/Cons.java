/*
 * Holds the SDK version number that getAppList sends as sdkVersion.
 */
package com.netease.leihuo.widget.sdk.util;

public class Cons {

    public static final int VERSION = 1;
}
