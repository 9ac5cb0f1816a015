/*
 * Builds a frame-by-frame animated image on API 31 and up. The constructor swaps in a flipper
 * layout timed from the frame rate, and setContent adds one image child per frame in index order.
 * Below API 31 the single-image layout from MyImg stays, and setContent adds nothing and returns
 * false.
 */
package com.netease.leihuo.widget.sdk.provider.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.netease.leihuo.widget.sdk.R;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.view.support.GifInfo;

public class MyGif extends MyImg {

    /**
     * Kept so setContent can pick the matching per-frame layout: only fitXY and centerCrop have
     * their own, and any other value falls back to fitCenter.
     */
    private String scaleType;

    public MyGif(Context context, Provider provider, String scaleType, GifInfo gifInfo) {
        super(context, provider, scaleType);

        this.scaleType = scaleType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int frameRate = gifInfo.getFrameRate();
            // Milliseconds per frame by integer division: 12 fps gives 1000 / 12 = 83 ms, so
            // playback runs slightly faster than the stated rate.
            int frameDuration = 1000 / frameRate;
            Log.d("MyGif", "frameRate: " + frameRate + ",interval:" + frameDuration);

            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_frame_anim_30);
            // getId here resolves to the override below, so the interval is set on the flipper
            // rather than on the inherited image id.
            mRemoteViews.setInt(getId(), "setFlipInterval", frameDuration);
        }
    }

    @Override
    public int getId() {
        return R.id.frame_anim_flipper;
    }

    public boolean setContent(GifInfo gifInfo) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                for (int i = 0; i < gifInfo.getFrameCount(); i++) {
                    RemoteViews oneRemoteViews;
                    if (FIT_XY.equals(scaleType)) {
                        oneRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.one_image_match_fitxy);
                    } else if (CENTER_CROP.equals(scaleType)) {
                        oneRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.one_image_match_centercrop);
                    } else {
                        oneRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.one_image_match_fitcenter);
                    }

                    Uri uri = gifInfo.getUri(i);
                    if (uri != null) {
                        oneRemoteViews.setImageViewUri(R.id.one_image, uri);
                        // A null URI skips that frame instead of failing, so the flipper can end
                        // up with fewer children than getFrameCount reports.
                        mRemoteViews.addView(getId(), oneRemoteViews);
                    } else {
                        Log.e("[widget_sdk]","i="+i+">uriList.size");
                    }
                }

                return true;
            }
        } catch (Exception e) {
            Log.e("[widget_sdk]", "设置图片报错:" + e.getMessage());
        }

        return false;
    }
}
