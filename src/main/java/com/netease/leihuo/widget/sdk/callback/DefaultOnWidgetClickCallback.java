/*
 * Logs each widget tap with its fields joined by underscores, then runs the base dispatch
 * unchanged.
 */
package com.netease.leihuo.widget.sdk.callback;

import android.content.Context;
import android.util.Log;

import com.netease.leihuo.widget.sdk.config.LogTag;

/**
 * 默认点击回调实现
 */
public class DefaultOnWidgetClickCallback extends BaseOnWidgetClickCallback {

    @Override
    public void onClick(Context context, int appWidgetId, String appId, String click, String size, String url, String dataKey, String audioSrc) {
        // audioSrc is not part of this log line.
        Log.i(LogTag.WIDGET, "widget onClick: " + appWidgetId + "_" + appId + "_" + click + "_" + size + "_" + url + "_" + dataKey);
        super.onClick(context, appWidgetId, appId, click, size, url, dataKey, audioSrc);
    }
}
