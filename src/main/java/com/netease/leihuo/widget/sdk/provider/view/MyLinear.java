/*
 * Wraps a linear container whose orientation is fixed at construction by picking a horizontal or
 * vertical layout; both layouts are addressed through the same view id when children are added.
 */
package com.netease.leihuo.widget.sdk.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import com.netease.leihuo.widget.sdk.R;
import com.netease.leihuo.widget.sdk.provider.Provider;

public class MyLinear extends MyGroup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int mOrientation = HORIZONTAL;

    /**
     * Without an orientation argument the horizontal layout is used.
     */
    public MyLinear(Context context, Provider provider) {
        super(context, provider);
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_h);
    }

    public MyLinear(Context context, Provider provider, int orientation) {
        super(context, provider);

        mOrientation = orientation;
        // Any value other than HORIZONTAL, not just VERTICAL, selects the vertical layout.
        if (orientation == HORIZONTAL) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_h);
        } else {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_v);
        }
    }

    @Override
    public int getId() {
        return R.id.one_layout_linear;
    }
}
