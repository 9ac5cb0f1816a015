/*
 * Widget click callback that logs the click's details and then passes the click on, unchanged, to
 * the base callback. audioSrc is passed on but left out of the log.
 */
package com.netease.ntunisdk.lhwidget;

import android.content.Context;

import com.netease.leihuo.widget.sdk.callback.BaseOnWidgetClickCallback;
import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * 桌面卡片点击回调，由 WidgetJumpActivity 按类名创建
 */
public class OnVisionWidgetClick extends BaseOnWidgetClickCallback {
    private static final String TAG = "OnVisionWidgetClick";

    @Override
    public void onClick(Context context, int appWidgetId, String appId, String click, String size, String url, String dataKey, String audioSrc) {
        // Logged like the default callback; the base does the dispatch.
        UniSdkUtils.i(TAG, "widget onClick: " + appWidgetId + "_" + appId + "_" + click + "_" + size + "_" + url + "_" + dataKey);
        super.onClick(context, appWidgetId, appId, click, size, url, dataKey, audioSrc);
    }
}
