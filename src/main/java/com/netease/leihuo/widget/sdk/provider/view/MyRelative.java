/*
 * Wraps a relative-layout container; children are nested through MyGroup.addView under the
 * relative layout's view id that getId returns.
 */
package com.netease.leihuo.widget.sdk.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import com.netease.leihuo.widget.sdk.R;
import com.netease.leihuo.widget.sdk.provider.Provider;

public class MyRelative extends MyGroup {

    @Override
    public int getId() {
        return R.id.one_layout_relative;
    }

    public MyRelative(Context context, Provider provider) {
        super(context, provider);
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
    }
}
