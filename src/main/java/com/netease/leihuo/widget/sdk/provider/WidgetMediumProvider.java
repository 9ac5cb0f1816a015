/*
 * Medium variant: picks the medium layout in buildRemoteViews and the medium snapshot as its
 * fallback.
 */
package com.netease.leihuo.widget.sdk.provider;

import com.netease.leihuo.widget.sdk.R;

/**
 * 中尺寸配置
 */
public class WidgetMediumProvider extends BaseProvider {
    @Override
    public String getSize() {
        return "medium";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_medium_snapshot;
    }
}
