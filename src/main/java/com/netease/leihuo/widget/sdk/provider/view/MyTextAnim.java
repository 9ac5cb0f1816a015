/*
 * Puts a widget text view inside a swing or clock animation layout on API 31 and up, resolving ids
 * by name from the AnimInfo id string and making the "<idStr>_text" child visible. For clock
 * animations, the text child is rotated once, at construction, to the current hour, minute or
 * second hand angle. Every MyText setter then targets that child through the overridden getId.
 */
package com.netease.leihuo.widget.sdk.provider.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.leihuo.widget.sdk.R;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.parser.BaseParser;
import com.netease.leihuo.widget.sdk.provider.view.support.AnimInfo;

import java.util.Calendar;

public class MyTextAnim extends MyText {

    /**
     * Stays 0 when unresolved, including when getIdentifier finds no such name; either way getId
     * falls back to the MyText view id.
     */
    private int childId;
    /**
     * Root id of the animation layout, passed as the RemoteViews view id.
     */
    private int layoutId;

    /**
     * On API 31+ the text layout from MyText is replaced by an animated wrapper whose root id is
     * "<idStr>_layout". Below 31 the MyText layout stays, childId remains 0 and getId gives the
     * inherited text view.
     */
    public MyTextAnim(Context context, BaseParser parser, Provider provider, String key, int fontType, AnimInfo animInfo) {
        super(context, parser, provider, key, fontType);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String idStr = animInfo.getIdStr();
            layoutId = context.getResources().getIdentifier(idStr + "_layout", "id", context.getPackageName());

            // With an unknown size or anim name the MyText layout remains, yet the child id is
            // still looked up and made visible on it.
            if (animInfo.getAnim().equals("swing")) {
                if ("small".equals(provider.getSize())) {
                    mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_swing_anim_small, layoutId);
                } else if ("medium".equals(provider.getSize())) {
                    mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_swing_anim_medium, layoutId);
                } else if ("large".equals(provider.getSize())) {
                    mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_swing_anim_large, layoutId);
                }
            } else if (animInfo.getAnim().equals("clock")) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_clock_anim, layoutId);
            }
            childId = context.getResources().getIdentifier(idStr + "_text", "id", context.getPackageName());
            mRemoteViews.setViewVisibility(childId, View.VISIBLE);

            Integer clockType = animInfo.getClockType();
            if (clockType != null) {
                Calendar calendar = Calendar.getInstance();

                int hours = calendar.get(Calendar.HOUR_OF_DAY) % 12;
                int minutes = calendar.get(Calendar.MINUTE);
                int seconds = calendar.get(Calendar.SECOND);

                // Same 12-hour dial math as for images: at 9:45:00 the hour angle is (9 + 0.75) *
                // 30 = 292.5 and the minute angle is 45 * 6 = 270.
                float hoursAngle = (hours + minutes / 60f) * 30f;
                float minutesAngle = (minutes + seconds / 60f) * 6f;
                float secondsAngle = seconds * 6;

                if (clockType == 0) {
                    mRemoteViews.setFloat(childId, "setRotation", hoursAngle);
                } else if (1 == clockType) {
                    mRemoteViews.setFloat(childId, "setRotation", minutesAngle);
                } else if (2 == clockType) {
                    mRemoteViews.setFloat(childId, "setRotation", secondsAngle);
                }
            }

        }
    }

    public int getId() {
        return childId != 0 ? childId : super.getId();
    }
}
