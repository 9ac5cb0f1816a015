package com.netease.leihuo.widget.sdk.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.view.support.ViewData;

/**
 * Contract for size-specific widget providers. It covers the JSON view source, RemoteViews
 * building, the design size and refreshing.
 */
public interface Provider {

    /**
     * 构建JSONObject对象
     *
     * @param context 上下文对象
     * @param appWidgetId 小组件ID
     *
     * @return {@link JSONObject} 桌面样式配置
     */
    JSONObject getView(Context context, int appWidgetId);

    /**
     * 生产RemoteViews对象
     *
     * @param context 上下文
     * @param appWidgetManager 桌面组件管理器
     * @param appWidgetId 桌面组件id
     * @param viewData 缓存数据对象
     * @return {@link RemoteViews} 远程组件对象
     */
    RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData viewData);

    /**
     * 设置小组件宽
     *
     * @param width 组件宽
     */
    void setWidth(int width);

    /**
     * 获取小组件宽
     *
     * @return 宽
     */
    int getWidth();

    /**
     * 设置小组件高
     *
     * @param height 高
     */
    void setHeight(int height);

    /**
     * 获取小组件高
     *
     * @return 高
     */
    int getHeight();

    /**
     * 刷新小组件
     *
     * @param context  The Context for operations related to the widget.
     * @param appWidgetManager A {@link AppWidgetManager} object you can call {@link
     *                         AppWidgetManager#updateAppWidget} on.
     * @param appWidgetId      widget ids
     */
    void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetId);

    /**
     * 小组件尺寸
     * @return small,medium,large
     */
    String getSize();

    /**
     * 获取figma布局文件路径
     */
    String getFigmaFilePath();

    /**
     * The static layout shown whenever buildRemoteViews returns null.
     */
    int getDefaultLayout();

    /**
     * Layout asset file names are derived from this id.
     */
    String getAppId();
}
