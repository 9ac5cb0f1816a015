/*
 * Builds a GIF view from the GifInfo that the image manager holds for this element id. It extends
 * ImageParser, so its layout goes through that class's clipping setLayout instead of the base one.
 */
package com.netease.leihuo.widget.sdk.provider.parser;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.view.MyGif;
import com.netease.leihuo.widget.sdk.provider.view.MyView;
import com.netease.leihuo.widget.sdk.provider.view.support.GifInfo;
import com.netease.leihuo.widget.sdk.provider.view.support.ViewData;

public class GifParser extends ImageParser {

  public GifParser(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String eId, float scale,
      Provider provider) {
    super(context, appWidgetManager, appWidgetId, eId, scale, provider);
  }

  @Override
  public MyView parse(Context context, ViewData viewData) {
    JSONObject el = viewData.getElement(eId);
    Boolean hide = el.getBoolean("hide");
    if (hide != null && hide) {
      return null;
    }
    GifInfo gifInfo = viewData.getImgManage().getGifInfo(eId);
    Log.d("gifInfo", "gifInfo: " + gifInfo);
    // No GifInfo for this id means no view, the same result as a hidden element.
    if (gifInfo == null) {
      return null;
    }
    String contentMode = el.getString("contentMode");
    MyGif v;
    // Only contentMode "full" stretches with fitXY; any other or missing value uses fitCenter.
    if ("full".equals(contentMode)) {
      v = new MyGif(context, provider, "fitXY", gifInfo);
    } else {
      v = new MyGif(context, provider, "fitCenter", gifInfo);
    }
    setLayout(v, el);
    Float opacity = el.getFloat("opacity");
    // A missing opacity means fully opaque.
    if (opacity == null) {
      opacity = 1.0f;
    }
    v.setOpacity(opacity);
    v.setContent(gifInfo);
    v.setUrl(appWidgetId, el);
    return v;
  }

}
