/*
 * Wraps a widget image in a swing or clock animation layout on API 31 and up and shows the single
 * image child that matches the scale type. For clock hands, it rotates that child to the current
 * time once, at construction. Resource ids are looked up by name from the AnimInfo id string, so
 * the layouts must contain ids with those names. setBackWH then sizes the wrapper root.
 */
package com.netease.leihuo.widget.sdk.provider.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.leihuo.widget.sdk.R;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.view.support.AnimInfo;

import java.util.Calendar;

public class MyImgAnim extends MyImg {

    public static final String FIT_XY = "fitXY";
    public static final String CENTER_CROP = "centerCrop";
    public static final String FIT_CENTER = "fitCenter";
    /**
     * Resolved id of the visible image inside the animation layout; 0, also what getIdentifier
     * returns for an unknown name, makes getId fall back to the plain image id.
     */
    private int childId;
    /**
     * Id of the animation layout's root, used both as the RemoteViews view id and by setBackWH.
     */
    private int layoutId;

    public MyImgAnim(Context context, Provider provider, String scaleType) {
        super(context, provider, scaleType);
    }

    /**
     * On API 31+ this replaces the inherited image layout with an animated wrapper whose root view
     * takes the id "<idStr>_layout". Below 31 the plain image layout stays, childId remains 0 and
     * getId gives the inherited image view.
     */
    public MyImgAnim(Context context, Provider provider, String scaleType, AnimInfo animInfo) {
        this(context, provider, scaleType);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String idStr = animInfo.getIdStr();
            layoutId = context.getResources().getIdentifier(idStr + "_layout", "id", context.getPackageName());

            // Swing picks its layout by widget size; a size other than small, medium or large, or
            // an anim other than swing or clock, keeps the inherited image layout.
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

            // Only the child matching the scale type is made visible; any value other than fitXY
            // or centerCrop uses the fitCenter child.
            if (FIT_XY.equals(scaleType)) {
                childId = context.getResources().getIdentifier(idStr + "_img_fitXY", "id", context.getPackageName());
            } else if (CENTER_CROP.equals(scaleType)) {
                childId = context.getResources().getIdentifier(idStr + "_img_centerCorp", "id", context.getPackageName());
            } else {
                childId = context.getResources().getIdentifier(idStr + "_img_fitCenter", "id", context.getPackageName());
            }
            mRemoteViews.setViewVisibility(childId, View.VISIBLE);

            Integer clockType = animInfo.getClockType();
            if (clockType != null) {
                Calendar calendar = Calendar.getInstance();

                // Angles in degrees on a 12-hour dial: at 3:30:15 the hour hand gets (3 + 0.5) *
                // 30 = 105, the minute hand (30 + 0.25) * 6 = 181.5 and the second hand 15 * 6 =
                // 90.
                int hours = calendar.get(Calendar.HOUR_OF_DAY) % 12;
                int minutes = calendar.get(Calendar.MINUTE);
                int seconds = calendar.get(Calendar.SECOND);

                float hoursAngle = (hours + minutes / 60f) * 30f;
                float minutesAngle = (minutes + seconds / 60f) * 6f;
                float secondsAngle = seconds * 6;

                // clockType 0, 1 and 2 choose the hour, minute and second hand; any other value
                // leaves the rotation unset.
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

    /**
     * Sets the wrapper root to backW by backH times scaleFactor in pixels, so 100 x 50 at 1.5
     * becomes 150 x 75 px; below API 31 this does nothing.
     */
    public void setBackWH(float scaleFactor, int backW, int backH) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(layoutId, backW * scaleFactor, TypedValue.COMPLEX_UNIT_PX);
            mRemoteViews.setViewLayoutHeight(layoutId, backH * scaleFactor, TypedValue.COMPLEX_UNIT_PX);
        }
    }
}
