/*
 * Wraps one element of a home-screen widget drawn through RemoteViews, writing its position and
 * size into the remote layout and remembering them. Layout setters multiply each dp value by a
 * scale factor and write it as a margin or layout size for the view whose id getId returns. Each
 * setter keeps the scaled value so getX, getY, getW and getH can report it. setUrl turns the
 * element's JSON click settings into a PendingIntent for one of two activities, with all settings
 * packed into a single JSON extra. The provider supplies the widget size, app id and size label;
 * mRemoteViews is not set by these constructors and must be assigned before any setter runs.
 */
package com.netease.leihuo.widget.sdk.provider.view;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.WidgetJumpActivity;
import com.netease.leihuo.widget.sdk.WidgetRequestActivity;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.util.ColorUtil;

public class MyView {
    protected Context mContext;
    protected Provider provider;
    public RemoteViews mRemoteViews;

    /**
     * Scaled dp values last written by the layout setters; they stay 0 until a setter runs on API
     * 31 (Android 12) or later.
     */
    private float posX;
    private float posY;
    private float width;
    private float height;

    protected MyView() {
    }

    public MyView(Context context, Provider provider) {
        this.mContext = context;
        this.provider = provider;
    }

    public RemoteViews remoteView() {
        return mRemoteViews;
    }

    /**
     * ui container auto fit
     *
     * @param scale   : scale
     * @param xDpRate : x(dp)
     * @param yDpRate : y(dp)
     */
    public void setXY(float scale, float xDpRate, float yDpRate) {
        // setViewLayoutMargin exists only from API 31, so on older versions nothing is written and
        // posX/posY keep their old values. Example: scale 1.5, xDpRate 20 and yDpRate 8 give a
        // left margin of 30 dp and a top margin of 12 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutMargin(this.getId(), RemoteViews.MARGIN_LEFT, xDpRate * scale, TypedValue.COMPLEX_UNIT_DIP);
            // y:top
            mRemoteViews.setViewLayoutMargin(this.getId(), RemoteViews.MARGIN_TOP, yDpRate * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.posX = xDpRate * scale;
            this.posY = yDpRate * scale;
        }
    }

    public void setX(float scale, float xDpRate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutMargin(this.getId(), RemoteViews.MARGIN_LEFT, xDpRate * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.posX = xDpRate * scale;
        }
    }

    public void setY(float scale, float yDpRate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutMargin(this.getId(), RemoteViews.MARGIN_TOP, yDpRate * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.posY = yDpRate * scale;
        }
    }

    public void setWH(float scale, float width, float height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(this.getId(), width * scale, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(this.getId(), height * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.width = width * scale;
            this.height = height * scale;
        }
    }

    public void setW(float scale, float width) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(this.getId(), width * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.width = width * scale;
        }
    }

    public void setH(float scale, float height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutHeight(this.getId(), height * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.height = height * scale;
        }
    }

    /**
     * Uses the provider's widget width and height in dp, so the view covers the whole widget at
     * the given scale.
     */
    public void setFullScreen(float scale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(this.getId(), provider.getWidth() * scale, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(this.getId(), provider.getHeight() * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.width = provider.getWidth() * scale;
            this.height = provider.getHeight() * scale;
        }
    }

    public void setBackgroundColor(String colorStr) {
        // Parses the hex string with ColorUtil and has RemoteViews call the view's
        // setBackgroundColor; unlike the layout setters this runs on every API level.
        mRemoteViews.setInt(this.getId(), "setBackgroundColor", ColorUtil.hexStr2Rgb(colorStr));
    }

    public void setBackgroundColor(int color) {
        mRemoteViews.setInt(this.getId(), "setBackgroundColor", color);
    }

    public void setOpacity(float opacity) {
        // Calls the view's setAlpha, which expects opacity in the range 0 to 1.
        mRemoteViews.setFloat(this.getId(), "setAlpha", opacity);
    }

    public int getId() {
        // The base class reports id 0; every remote-view call here targets whatever id this
        // returns.
        return 0;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    public float getW() {
        return width;
    }

    public float getH() {
        return height;
    }

    @SuppressLint({"ResourceType", "WrongConstant"})
    public void setUrl(int appWidgetId, JSONObject element) {
        String click = element.getString("click");
        String dataKey = element.getString("dataKey");
        String url = element.getString("url");
        String audioSrc = element.getString("audioSrc");
        // With no "click" value the view gets no click handler; "request" opens
        // WidgetRequestActivity and any other value opens WidgetJumpActivity.
        if (click == null || click.isEmpty()) {
            return;
        }
        Intent intent;
        if ("request".equals(click)) {
            intent = new Intent(mContext, WidgetRequestActivity.class);
        } else {
            intent = new Intent(mContext, WidgetJumpActivity.class);
        }
        putExtraData(intent, provider.getAppId(), provider.getSize(), appWidgetId, url, dataKey, click, audioSrc);
        // REORDER_TO_FRONT brings an existing instance of the target activity to the front instead
        // of starting a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Apps targeting API 31 or later must declare mutability, so FLAG_IMMUTABLE is added
        // there; FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with the new
        // ones.
        int flags = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // PendingIntents with an equal intent and equal code are treated as one. The code is the
        // hash of the extras, so views with differing extras keep them apart.
        int requestCode = intent.getStringExtra("widgetExtra").hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestCode, intent, flags);
        mRemoteViews.setOnClickPendingIntent(getId(), pendingIntent);
    }

    private void putExtraData(Intent intent, String appId, String size, int appWidgetId, String url, String dataKey,
                              String click, String audioSrc) {
        // Packs all click settings into one JSON string under the "widgetExtra" key, which setUrl
        // reads back to derive the request code.
        JSONObject widgetExtra = new JSONObject();
        widgetExtra.put("appId", appId);
        widgetExtra.put("size", size);
        widgetExtra.put("appWidgetId", appWidgetId);
        widgetExtra.put("url", url);
        widgetExtra.put("dataKey", dataKey);
        widgetExtra.put("click", click);
        widgetExtra.put("audioSrc", audioSrc);
        intent.putExtra("widgetExtra", widgetExtra.toJSONString());
    }

}
