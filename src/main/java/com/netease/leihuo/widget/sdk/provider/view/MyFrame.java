/*
 * Creates a RemoteViews from the frame layout in the app's own package and reports the frame's
 * view id, so callers and container groups can target it.
 */
package com.netease.leihuo.widget.sdk.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import com.netease.leihuo.widget.sdk.R;
import com.netease.leihuo.widget.sdk.provider.Provider;

public class MyFrame extends MyView {

    public MyFrame(Context context, Provider provider) {
        super(context, provider);
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_frame);
    }

    public int getId() {
        return R.id.one_layout_frame;
    }
}
