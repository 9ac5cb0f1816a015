/*
 * Small variant: picks the small layout in buildRemoteViews and the small snapshot as its
 * fallback.
 */
package com.netease.leihuo.widget.sdk.provider;

import com.netease.leihuo.widget.sdk.R;

/**
 * 小尺寸配置
 */
public class WidgetSmallProvider extends BaseProvider {
    @Override
    public String getSize() {
        return "small";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_small_snapshot;
    }
}
