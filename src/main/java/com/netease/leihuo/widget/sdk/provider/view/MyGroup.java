/*
 * Base class for container views: addView nests a child's RemoteViews under this group's view id,
 * appending children in the order they are added.
 */
package com.netease.leihuo.widget.sdk.provider.view;

import android.content.Context;

import com.netease.leihuo.widget.sdk.provider.Provider;

public class MyGroup extends MyView {

    public MyGroup(Context context, Provider provider) {
        super(context, provider);
    }

    public void addView(MyView view) {
        mRemoteViews.addView(getId(), view.mRemoteViews);
    }
}
