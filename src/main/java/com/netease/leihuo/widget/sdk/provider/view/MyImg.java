/*
 * Wraps a single widget image whose layout is chosen by scale type, then fills it with a picture
 * URI resolved through ImgManage from a picture id.
 */
package com.netease.leihuo.widget.sdk.provider.view;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.netease.leihuo.widget.sdk.R;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.view.support.ImgManage;

public class MyImg extends MyFrame {

    /**
     * Scale-type names, matched by exact, case-sensitive string comparison in the constructor.
     */
    public static final String FIT_XY = "fitXY";
    public static final String CENTER_CROP = "centerCrop";
    public static final String FIT_CENTER = "fitCenter";
    public static final String CENTER = "center";
    public static final String FIT_START = "fitStart";

    public MyImg(Context context, Provider provider, String scaleType) {
        super(context, provider);

        // Each known type gets its own layout; a null or unrecognised scaleType leaves the frame
        // layout set by the MyFrame constructor in place.
        if (FIT_XY.equals(scaleType)) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_fitxy);
        } else if (CENTER_CROP.equals(scaleType)) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_centercrop);
        } else if (FIT_CENTER.equals(scaleType)) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_fitcenter);
        } else if (CENTER.equals(scaleType)) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_center);
        } else if (FIT_START.equals(scaleType)) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_fitstart);
        }
    }

    public int getId() {
        return R.id.one_image;
    }

    /**
     * Returns true only when ImgManage yields a non-null URI and it is applied; a null URI returns
     * false, and any exception during lookup or setting is logged and also returns false.
     */
    public boolean setContent(String picId, ImgManage imgManage) {
        try {
            Uri uri = imgManage.getPicUri(picId);
            if (uri != null) {
                mRemoteViews.setImageViewUri(getId(), uri);
                return true;
            }
        } catch (Exception e) {
            Log.e("[widget_sdk]", "设置图片报错:" + e.getMessage());
        }

        return false;
    }
}
