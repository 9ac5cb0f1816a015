/*
 * Large variant: picks the large layout in buildRemoteViews and the large snapshot as its
 * fallback.
 */
package com.netease.leihuo.widget.sdk.provider;

import com.netease.leihuo.widget.sdk.R;

/**
 * 大尺寸配置
 */
public class WidgetLargeProvider extends BaseProvider {
    @Override
    public String getSize() {
        return "large";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_large_snapshot;
    }
}
